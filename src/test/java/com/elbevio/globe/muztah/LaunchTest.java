/*
 * Checks where MuztahLauncher goes. Without a stored account it opens the login screen. With one,
 * it starts LinphoneService and only opens the splash screen after the service exists.
 */
package com.elbevio.globe.muztah;

import static com.elbevio.globe.muztah.LoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.globetel.yo.R;

import java.time.Duration;

import org.junit.Test;
import org.linphone.LinphoneService;

public class LaunchTest extends AppTestCase {

	@Test
	public void withoutAccountOpensLogin() {
		MuztahLauncher launcher = open(MuztahLauncher.class);
		started(LoginActivity.class);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void withAccountStartsSipAndOpensSplashOnceReady() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_username_key), "638171234567")
				.putString(app.getString(R.string.pref_passwd_key), "secret1").commit();
		MuztahLauncher launcher = open(MuztahLauncher.class);
		assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		// Nothing is opened yet. Creating the service and giving the looper 200 ms makes the
		// splash screen appear.
		assertNull(nextStarted());
		startLinphone();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		started(SplashScreenActivity.class);
	}
}
