// Stand-in for the holo widget library's ProgressDialog: the framework progress dialog.
package org.holoeverywhere.app;

import android.content.Context;

/**
 * Framework progress dialog.
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}
}
