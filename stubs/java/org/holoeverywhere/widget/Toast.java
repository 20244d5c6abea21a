// Stand-in for the holo widget library's Toast: the framework toast.
package org.holoeverywhere.widget;

import android.content.Context;

/**
 * Framework toast; makeText and LENGTH_LONG are inherited.
 */
public class Toast extends android.widget.Toast {

	private Toast(Context context) {
		super(context);
	}
}
