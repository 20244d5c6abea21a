// Stand-in for the holo widget library's AdapterView: only the selection listener type the app
// implements.
package org.holoeverywhere.widget;

import android.view.View;
import android.widget.Adapter;

/**
 * A view whose children come from an adapter; {@link Spinner} is the one the app uses.
 */
public interface AdapterView<T extends Adapter> {

	/**
	 * Told when the selected item changes or the selection goes away.
	 */
	interface OnItemSelectedListener {

		void onItemSelected(AdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(AdapterView<?> parent);
	}
}
