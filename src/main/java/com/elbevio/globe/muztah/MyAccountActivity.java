/*
 * Hosts the account screen's fragment and its custom action bar title. onCreate takes the fragment
 * with the tag "myAccount" from the fragment manager and shows it, so the layout must already have
 * added it. Every back stack change re-runs refreshActivityTitle, which restores the custom action
 * bar view with the "My Account" title. Button and menu clicks are passed on to that fragment or
 * to back navigation.
 */
package com.elbevio.globe.muztah;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.globetel.yo.R;
import com.google.inject.Inject;
import com.elbevio.globe.muztah.customfont.FluxTextView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;

@ContentView(R.layout.my_account_activity)
@SuppressLint("ValidFragment")
public class MyAccountActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {
	
	private FluxTextView actionbar;
	private FragmentManager manager;
	private MyAccountFragment myAccount;
	@Inject
	Context context;
	@InjectResource(R.bool.isPhone) boolean isPhone;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		manager = getSupportFragmentManager();
		manager.addOnBackStackChangedListener(this);
		
		// A null result here would make the show transaction fail.
		myAccount = (MyAccountFragment) manager.findFragmentByTag("myAccount");
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.show(myAccount).commit();
		
		refreshActivityTitle();
	}
	
	/**
	 * Shows the custom action bar with the activity title
	 * */
	@SuppressLint("InlinedApi")
	private void refreshActivityTitle() {
		
		// Only the custom view is displayed, so the title comes from the action_bar_title view
		// inside actionbar_custom.
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_custom);
		
		String title = "My Account";
				
		actionbar = (FluxTextView)findViewById(R.id.action_bar_title);
		actionbar.setText(title);
	}

	/**
	 * Triggered when the fragment back stack changes
	 * */
	@Override
	public void onBackStackChanged() {
		
		refreshActivityTitle();
	}

	/**
	 * Passes the click through to the fragment, using the reference looked up in onCreate.
	 */
	public void onClickChangePwd(View v) {
		myAccount.onClickChangePwd(v);
	}
	
	public void onClickBack(View v){
	onBackPressed();
	}
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		int itemId = item.getItemId();
		
		// Home acts as back; every item, handled or not, returns true.
		switch (itemId) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		
		return true;
	}
	
}
