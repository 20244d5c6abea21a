package com.elbevio.globe.muztah;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

import org.linphone.core.LinphoneCore;

/**
 * Base of the app's activities: a RoboGuice-injected (@ContentView, @InjectView, @InjectResource,
 * @Inject) fragment activity with the ActionBarSherlock action bar.
 */
public class BaseActivity extends RoboSherlockFragmentActivity {

	/**
	 * Called with the SIP account's registration state; does nothing unless a subclass overrides it.
	 */
	public void onRegistrationStateChanged(LinphoneCore.RegistrationState state, String message) {
	}
}
