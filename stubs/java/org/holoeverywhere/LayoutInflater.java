// Stand-in for the holo widget library's LayoutInflater: inflates layouts with the framework
// inflater of a context.
package org.holoeverywhere;

import android.content.Context;
import android.view.View;

/**
 * Inflates layouts into new, unattached views.
 */
public class LayoutInflater {

	private final android.view.LayoutInflater inflater;

	private LayoutInflater(Context context) {
		inflater = android.view.LayoutInflater.from(context);
	}

	public static LayoutInflater from(Context context) {
		return new LayoutInflater(context);
	}

	/**
	 * Inflates the layout with no parent.
	 */
	public View inflate(int resource) {
		return inflater.inflate(resource, null);
	}
}
