/*
 * Holo-style text view that maps every typeface it is given onto the Flux fonts. BOLD selects
 * flux_bold.otf; null, plain or any other style selects flux_normal.otf.
 */
package com.elbevio.globe.muztah.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import base.library.font.FontLoader;

import org.holoeverywhere.widget.TextView;

public class FluxTextView extends TextView {

	public FluxTextView(Context context) {
		this(context, null);
	}

	public FluxTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public FluxTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only the style of the argument is read. For example, a bold-italic typeface does not equal
	 * BOLD, so it gets the normal face.
	 */
	@Override
	public void setTypeface(Typeface tf) {
		if (tf != null && tf.getStyle() == Typeface.BOLD) {
			super.setTypeface(FontLoader.Typefaces.get(getContext(), "flux_bold.otf"));
		} else {
			super.setTypeface(FontLoader.Typefaces.get(getContext(), "flux_normal.otf"));
		}
	}
}
