/*
 * Swaps any typeface set on this Holo-style button for one of two Flux fonts loaded through
 * FontLoader. A bold typeface becomes flux_bold.otf; every other case, including null or italic,
 * becomes flux_normal.otf.
 */
package com.elbevio.globe.muztah.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import base.library.font.FontLoader;

import org.holoeverywhere.widget.Button;

public class FluxButton extends Button {

	/**
	 * Passes null attributes and the platform button style, so the button keeps its standard look.
	 */
	public FluxButton(Context context) {
		this(context, null);
	}

	public FluxButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public FluxButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only the style of the incoming typeface is read; its face is discarded, and exactly BOLD
	 * selects the bold file.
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
