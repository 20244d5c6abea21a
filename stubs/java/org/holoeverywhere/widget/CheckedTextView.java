// Stand-in for the holo widget library's CheckedTextView: the framework CheckedTextView.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Framework CheckedTextView, the base of the app's flux-font widget.
 */
public class CheckedTextView extends android.widget.CheckedTextView {

	public CheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
