/*
 * Shows the change-password screen: onCreate finds the fragment tagged "changePassword" in the
 * support fragment manager and shows it, and the action bar gets a custom view titled "Password".
 * The title is reinstalled on every back-stack change. Taps from the layout are passed on: the
 * change button goes to the fragment, and back and the home item go to onBackPressed.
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

/**
 * Application Activity for changing user's password
 */
@SuppressLint("ValidFragment") 
@ContentView(R.layout.change_password_activity)
public class ChangePasswordActivity extends BaseActivity 
		implements FragmentManager.OnBackStackChangedListener {

	@InjectResource(R.bool.isPhone)     boolean isPhone;
        
	@Inject
    Context context;
	
    private FluxTextView actionbar;
    private FragmentManager manager;
    private ChangePasswordFragment changePassword;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        manager = getSupportFragmentManager();
        // Registering here makes onBackStackChanged rebuild the title for the life of the
        // activity.
        manager.addOnBackStackChangedListener(this);

        changePassword = (ChangePasswordFragment) manager.findFragmentByTag("changePassword");

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        transaction.show(changePassword).commit();

        refreshActivityTitle();
	}
	
	private void refreshActivityTitle() {
		// Custom view only: the default title is hidden and the actionbar_custom layout takes its
		// place.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_custom);
        actionbar = (FluxTextView) findViewById(R.id.action_bar_title);
        actionbar.setText("Password");
	}
	
	@Override
	public void onBackStackChanged() {
		refreshActivityTitle();
	}
	
	/**
	 * Takes a View, as click handlers do, and leaves the work to the fragment.
	 */
	public void onClickChangePwd(View v) {
		changePassword.onClickChangePwd(v);
	}

    public void onClickBack(View v) {
        onBackPressed();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for any item, home or not, reporting it as handled.
        return true;
    }
}
