/*
 * Hosts the login, register, reset password and having-problem fragments, found by tag, and shows
 * one at a time with hide and show transactions. On phones, onCreate restores which screen was
 * shown, pushing any screen but login onto the back stack so Back returns to login. Every back
 * stack change reruns refreshActivityTitle, which hides the action bar on login and titles the
 * other screens. Creation also starts DataHandlerService.
 */
package com.elbevio.globe.muztah;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.globetel.yo.R;
import com.elbevio.globe.muztah.customfont.FluxTextView;

import org.holoeverywhere.app.ProgressDialog;
import org.linphone.core.LinphoneCore;

import roboguice.inject.InjectResource;

@SuppressLint("ValidFragment")
public class LoginActivity extends BaseActivity implements
		LoginFragment.OnClickLoginButtonsListener, FragmentManager.OnBackStackChangedListener {
	/**
	 * Bundle key under which the shown screen is saved and read back; both sides use this field.
	 */
	private String KEY_CURRENT_ACTIVE_FRAGMENT;

	private enum ShownFragment {
		LOGIN, RESET, REGISTER, HAVINGPROBLEM
	}

	public HavingProblemFragment havingProblem;
	private FragmentManager manager;
	private LoginFragment login;
	private RegisterFragment register;
	private ResetPasswordFragment resetPassword;
	private ShownFragment activeFragment;
	private FluxTextView actionbar;

	@InjectResource(R.bool.isPhone)
	boolean isPhone;
	private Context context;
	public ProgressDialog progress;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.login_activity);

		progress = new ProgressDialog(this);
		progress.setMessage("Please wait...");

		activeFragment = savedInstanceState == null ? null
				: (ShownFragment) savedInstanceState
						.getSerializable(KEY_CURRENT_ACTIVE_FRAGMENT);
		// Example: a first launch on a phone has no bundle, so the value is null and becomes
		// LOGIN; on a non-phone it becomes RESET.
		activeFragment = activeFragment == null ? (isPhone ? ShownFragment.LOGIN
				: ShownFragment.RESET) : activeFragment;

		manager = getSupportFragmentManager();
		manager.addOnBackStackChangedListener(this);
		resetPassword = (ResetPasswordFragment) manager
				.findFragmentByTag("resetPassword");
		login = (LoginFragment) manager.findFragmentByTag("login");
		register = (RegisterFragment) manager.findFragmentByTag("register");
		havingProblem = (HavingProblemFragment) manager
				.findFragmentByTag("havingProblem");

		// Only phones switch fragments here; elsewhere no transaction runs.
		if (isPhone) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			switch (activeFragment) {
			case LOGIN:
				// Not added to the back stack, so Back from login leaves the activity.
				transaction.hide(resetPassword).hide(register)
						.hide(havingProblem).commit();
				break;
			case RESET:
				// The back stack entry records hiding login and showing reset, so popping it
				// restores login; the other two are hidden in the same commit.
				transaction
				.hide(login).show(resetPassword)
				.addToBackStack("showResetPassword");
				transaction.hide(register).hide(havingProblem)
				.commit();
				break;
			case REGISTER:
				transaction.hide(login).show(register)
				.addToBackStack("showRegister");
				transaction.hide(resetPassword)
				.hide(havingProblem)
				.commit();
				break;
				
			case HAVINGPROBLEM:
				transaction.hide(login)
				.show(havingProblem)
				.addToBackStack("showHavingProblem");
				transaction.hide(register)
				.hide(resetPassword)
				.commit();
				break;
			}
		}
		startService(new Intent(this, DataHandlerService.class));

		refreshActivityTitle();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// popBackStack only enqueues the pops, so the visibility checks below still see the screen
		// shown now, and onCreate rebuilds the entry on restore.
		int c = manager.getBackStackEntryCount();
		for (int i = 0; i < c; i++) {
			manager.popBackStack();
		}

		// Reset is checked first, then register; anything else, the having-problem screen
		// included, is saved as LOGIN.
		outState.putSerializable(KEY_CURRENT_ACTIVE_FRAGMENT,
				resetPassword.isVisible() ? ShownFragment.RESET
						: register.isVisible() ? ShownFragment.REGISTER
								: ShownFragment.LOGIN);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClickLoginButton() {
		IntentUtil
				.startActivity(context, MainNavigationActivityNew.class);
	}

	@Override
	public void onClickRegisterButton() {
		if (isPhone) {
			// Only phones switch screens; the back stack entry lets Back return to login.
			manager.beginTransaction()
					.setCustomAnimations(android.R.anim.fade_in,
							android.R.anim.fade_out)
					.hide(login)
					.show(register)
					.addToBackStack("showingResetPassword")
					.commit();
		}
	}

	@Override
	public void onClickResetPasswordButton() {
		if (isPhone) {
			manager.beginTransaction()
					.setCustomAnimations(
							android.R.anim.fade_in,
							android.R.anim.fade_out
					)
					.hide(login)
					.show(resetPassword)
					.addToBackStack("showingResetPassword")
					.commit();
		}
	}

	@SuppressLint("InlinedApi")
	private void refreshActivityTitle() {
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_custom);
		// Checks run login, reset, register, then having problem; if none is visible the bar is
		// hidden. setCustomView must come before the title lookup so the title view exists.
		if (login.isVisible()) {
			getSupportActionBar().hide();
		} else {
			String title = "";
			if (resetPassword.isVisible()) {
				getSupportActionBar().show();
				title = "Forgot Password";
				actionbar = (FluxTextView) findViewById(R.id.action_bar_title);
				actionbar.setText(title);
			} else if (register.isVisible()) {
				getSupportActionBar().show();

				title = "Create Account";
				actionbar = (FluxTextView) findViewById(R.id.action_bar_title);
				actionbar.setText(title);
			} else if (havingProblem.isVisible()) {
				getSupportActionBar().show();

				title = "Having Problem";
				actionbar = (FluxTextView) findViewById(R.id.action_bar_title);
				actionbar.setText(title);
			} else {
				
				getSupportActionBar().hide();
			}
		}
	}

	@Override
	public void onRegistrationStateChanged(LinphoneCore.RegistrationState state,
			String message) {

	}

	@Override
	public void onBackStackChanged() {
		refreshActivityTitle();
	}

	public void onClickRegisterButton(View v) {
		// Forwards the layout's click to the register fragment.
		register.onClickRegisterButton(v);
	}

	public void onClickTerms(View v) {

		View terms = findViewById(R.id.register_fragment_terms);

		// VISIBLE becomes GONE, and any other state, INVISIBLE included, becomes VISIBLE.
		int visibility = terms.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE;
		terms.setVisibility(visibility);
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
