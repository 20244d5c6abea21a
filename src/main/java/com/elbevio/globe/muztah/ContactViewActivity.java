/*
 * Hosts the contact details screen. The layout comes from the ContentView annotation, and the
 * action bar is replaced with a custom view titled "Details".
 */
package com.elbevio.globe.muztah;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.globetel.yo.R;
import com.elbevio.globe.muztah.customfont.FluxTextView;

import roboguice.inject.ContentView;

@ContentView(R.layout.contact_view_activity)
public class ContactViewActivity extends BaseActivity {

	private FluxTextView actionbar;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The action bar is set up after super.onCreate, which here also handles the content view
		// injection.
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_custom);
		actionbar = (FluxTextView) findViewById(R.id.action_bar_title);
		actionbar.setText("Details");
	}

	/**
	 * Target for a back control in the custom layout; it acts like the system back key.
	 */
	public void onClickBack(View v) {
		onBackPressed();
	}
}
