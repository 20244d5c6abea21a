// Stand-in for the holo widget library's Spinner: the framework spinner taking the holo selection
// listener.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * Framework spinner, inflated from layouts as org.holoeverywhere.widget.Spinner.
 */
public class Spinner extends android.widget.Spinner implements AdapterView<SpinnerAdapter> {

	public Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passes the framework's selection callbacks on to the listener, with this spinner as the
	 * parent.
	 */
	public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
		super.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view,
					int position, long id) {
				listener.onItemSelected(Spinner.this, view, position, id);
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {
				listener.onNothingSelected(Spinner.this);
			}
		});
	}
}
