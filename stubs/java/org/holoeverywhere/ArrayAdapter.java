// Stand-in for the holo widget library's ArrayAdapter: the framework array adapter.
package org.holoeverywhere;

import android.content.Context;

/**
 * Framework array adapter.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

	public ArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
}
