/*
 * Shows the FAQ screen inside the layout injected by ContentView. onCreate finds the fragment
 * tagged "faq" in the support fragment manager, shows it, and sets a custom action bar titled
 * "FAQ" with an up affordance. The title is reapplied on every back stack change. The back button
 * view and the home menu item both go to onBackPressed.
 */
package com.elbevio.globe.muztah;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.globetel.yo.R;
import com.google.inject.Inject;
import com.elbevio.globe.muztah.customfont.FluxTextView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;

@ContentView(R.layout.faq_activity)
@SuppressLint({"ValidFragment","InlinedApi"})
public class FAQActivity extends BaseActivity implements
		FragmentManager.OnBackStackChangedListener{

	private FragmentManager manager;
	private FAQFragment faq;
	private FluxTextView actionbar;

	@InjectResource(R.bool.isPhone)
	boolean isPhone;
	@Inject
	Context context;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		manager = getSupportFragmentManager();
		manager.addOnBackStackChangedListener(this);

		faq = (FAQFragment) manager.findFragmentByTag("faq");
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		
		transaction.show(faq).commit();
		refreshActivityTitle();
	}

	@SuppressLint("InlinedApi")
	private void refreshActivityTitle() {
		// Home-as-up makes the home item appear, and onMenuItemSelected maps it to back.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
		getSupportActionBar().setCustomView(R.layout.actionbar_custom);
			String title = "FAQ";
			actionbar = (FluxTextView) findViewById(R.id.action_bar_title);
			actionbar.setText(title);
	}

	@Override
	public void onBackStackChanged() {
		refreshActivityTitle();
	}
	
	public void onClickBack(View v){
		onBackPressed();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home: {
			onBackPressed();
			break;
		}
		}
		// Every item is reported handled, so none reaches the superclass.
		return true;
	}
}
