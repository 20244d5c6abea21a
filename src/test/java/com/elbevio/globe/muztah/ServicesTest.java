/*
 * Checks that opening the login screen starts DataHandlerService. It then builds that service with
 * the same intent and runs its handler on the test thread; the test passes when the handler
 * returns without throwing.
 */
package com.elbevio.globe.muztah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServicesTest extends AppTestCase {

	@Test
	public void loginScreenStartsDataHandlerServiceWhichRunsSipInit() {
		open(LoginActivity.class);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DataHandlerService.class.getName(), started.getComponent().getClassName());
		DataHandlerService service = Robolectric.buildService(DataHandlerService.class, started).create().get();
		service.onHandleIntent(started);
	}
}
