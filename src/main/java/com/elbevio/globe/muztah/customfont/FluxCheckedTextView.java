/*
 * Holo-style checked text view that applies flux_normal.otf through FontLoader once, at
 * construction.
 */
package com.elbevio.globe.muztah.customfont;

import android.content.Context;
import android.util.AttributeSet;

import base.library.font.FontLoader;

import org.holoeverywhere.widget.CheckedTextView;

public class FluxCheckedTextView extends CheckedTextView {

	public FluxCheckedTextView(Context context) {
		this(context, null);
	}

	public FluxCheckedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	/**
	 * The font is loaded after super returns, so it overrides any typeface set while the base
	 * constructor read attributes.
	 */
	public FluxCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontLoader.loadFont(this, "flux_normal.otf");
	}
}
