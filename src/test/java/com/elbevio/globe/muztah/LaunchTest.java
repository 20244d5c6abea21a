package com.elbevio.globe.muztah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.linphone.LinphoneService;

public class LaunchTest extends AppTestCase {

	@Test
	public void withoutAccountOpensLogin() {
		MuztahLauncher launcher = open(MuztahLauncher.class);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void withAccountStartsSipAndOpensSplashOnceReady() throws Exception {
		signIn("638171234567", "alice");
		LinphoneService.instance().stopSelf();
		open(MuztahLauncher.class);
		Intent service = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
		assertEquals(LinphoneService.class.getName(), service.getComponent().getClassName());
		idle();
		Intent next = nextStarted();
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
	}
}
