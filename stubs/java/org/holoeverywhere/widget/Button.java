// Stand-in for the holo widget library's Button: the framework Button.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Framework Button, the base of the app's flux-font widget.
 */
public class Button extends android.widget.Button {

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
