/*
 * Hosts the profile screen. RoboGuice sets the layout named in @ContentView, and onCreate finds
 * the profile fragment by its "myProfile" tag and shows it. The action bar gets a custom view
 * whose title is set to "My Profile", and that title is set again on every back-stack change. The
 * home item and the onClickBack handler both lead to onBackPressed.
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

@ContentView(R.layout.my_profile_activity)
@SuppressLint("ValidFragment")
public class MyProfileActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {
	
	private FragmentManager manager;
	private MyProfileFragment 					myProfile;
	@Inject Context 								context;
	private FluxTextView actionbar;
	
	
	@InjectResource(R.bool.isPhone) boolean isPhone;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		manager = getSupportFragmentManager();
		manager.addOnBackStackChangedListener(this);

		// The fragment is not created here, so it must already exist under this tag once the
		// layout is inflated.
		myProfile 		= (MyProfileFragment) 		manager.findFragmentByTag("myProfile");

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.show(myProfile).commit();
		
		refreshActivityTitle();
	}
	
	private void refreshActivityTitle() {
		// Home-as-up shows the back arrow, whose taps arrive as android.R.id.home in
		// onMenuItemSelected.
		this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM| ActionBar.DISPLAY_HOME_AS_UP);
		this.getSupportActionBar().setCustomView(R.layout.actionbar_custom);
		String titleBar = "My Profile";
		// The title view exists only after setCustomView has inflated the custom layout, so this
		// lookup must come after it.
		actionbar = (FluxTextView)findViewById(R.id.action_bar_title);
		actionbar.setText(titleBar);

	}
	
	@Override
	public void onBackStackChanged() {
		refreshActivityTitle();
	}

	/**
	 * Public and taking a View, so it can serve as a click handler for a view.
	 */
	public void onClickBack(View v){
		onBackPressed();
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				onBackPressed();
			break;
			default:
			break;
		}
		// Every item is reported as handled, including ids other than home, so none are passed on
		// to other handlers.
		return true;
	}

}
