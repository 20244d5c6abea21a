package com.elbevio.globe.muztah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.globetel.yo.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.FarSide;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.stubs.account.AccountService;
import org.stubs.contacts.ContactsProvider;

/**
 * Runs the app as its host does: the account service and the contacts provider stand in for the
 * operator and the phone, and the test creates the services that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Application app;
	private ServiceController<LinphoneService> linphone;

	@Before
	public void startHost() {
		app = RuntimeEnvironment.getApplication();
		// Clearing the account service makes each test start with no registered users.
		AccountService.start().reset();
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		// Clears what the previous test left queued on the far side, such as a refused
		// registration or a failed call.
		FarSide.reset();
	}

	@After
	public void stopHost() {
		// Only a service this test created is destroyed. The manager is torn down after it, so the
		// next test's service builds a fresh one.
		if (linphone != null) linphone.destroy();
		LinphoneManager.destroy();
	}

	/** Creates LinphoneService, as the system does once the app has started it. */
	protected void startLinphone() {
		// Creates the service at most once per test, so later calls change nothing.
		if (linphone == null) linphone = Robolectric.buildService(LinphoneService.class).create();
	}

	/** Signs number in as the login leaves it: the account in the preferences and SIP registered. */
	protected void signIn(String number, String username) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_username_key), number)
				.putString(app.getString(R.string.pref_passwd_key), "secret1")
				.putString(app.getString(R.string.pref_domain_key), "sip-domain.example").commit();
		// The username goes into a separate preferences file from the number, password and domain.
		app.getSharedPreferences("rememberedCredentials", 0).edit().putString("username", username).commit();
		startLinphone();
		idle();
	}

	/**
	 * Runs every task already posted to the main looper.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until condition holds, while background work (web calls) goes on. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// Gives up after 500 tries of 20 ms each, about 10 s in all.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		// The condition is checked once more after the loop, so it still passes if it first holds
		// after the last idle.
		if (!condition.call()) throw new AssertionError("timed out");
	}

	/** The next activity the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the activity that intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		// The intent must name a component. Its class is loaded by that name.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T open(Class<T> type) {
		T activity = Robolectric.buildActivity(type).setup().get();
		idle();
		return activity;
	}
}
