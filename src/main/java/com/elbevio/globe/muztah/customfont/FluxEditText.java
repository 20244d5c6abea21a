/*
 * Platform EditText that swaps any typeface it is given for a Flux font. Bold loads flux_bold.otf
 * straight from the assets folder, and other styles use FontLoader's normal face.
 */
package com.elbevio.globe.muztah.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import base.library.font.FontLoader;

public class FluxEditText extends EditText {

	public FluxEditText(Context context) {
		this(context, null);
	}

	public FluxEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public FluxEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A bold request builds a new Typeface from assets/fonts/flux_bold.otf on each call, while
	 * other styles get the normal face through FontLoader.
	 */
	@Override
	public void setTypeface(Typeface tf) {
		if (tf != null && tf.getStyle() == Typeface.BOLD) {
			super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
					"fonts/flux_bold.otf"));
		} else {
			super.setTypeface(FontLoader.Typefaces.get(getContext(), "flux_normal.otf"));
		}
	}
}
