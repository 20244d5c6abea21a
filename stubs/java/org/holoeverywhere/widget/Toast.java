// Stand-in for the holo widget library's Toast: the framework toast, plus the makeText_2 factory
// the app calls.
package org.holoeverywhere.widget;

import android.content.Context;

/**
 * Framework toast; makeText and LENGTH_LONG are inherited.
 */
public class Toast extends android.widget.Toast {

	private Toast(Context context) {
		super(context);
	}

	/**
	 * Same as makeText: a framework toast showing text for the given duration.
	 */
	public static android.widget.Toast makeText_2(Context context, CharSequence text, int duration) {
		return makeText(context, text, duration);
	}
}
