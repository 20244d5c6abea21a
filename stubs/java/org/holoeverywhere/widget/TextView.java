// Stand-in for the holo widget library's TextView: the framework TextView.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Framework TextView, the base of the app's flux-font widget.
 */
public class TextView extends android.widget.TextView {

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
