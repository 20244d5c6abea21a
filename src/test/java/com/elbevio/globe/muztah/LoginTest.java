/*
 * Tests the login screen: logging in by username through the account service, logging in by number
 * through SIP registration, field checks, refusal messages, and leaving before the SIP service
 * exists. signInWith fills the form, checks that the login asked for LinphoneService, creates the
 * service, then polls until the screen closes. register, Result, started, pref and the toast
 * checks are static helpers used here and, for started, by LaunchTest. The account service is
 * reset before each test, so the only users are those registered here.
 */
package com.elbevio.globe.muztah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elbevio.globe.muztah.WelcomePageFragment.WelcomePageActivity;
import com.elbevio.globe.muztah.wsclient.OnAsyncTaskFinishedListener;
import com.elbevio.globe.muztah.wsclient.RegisterAsyncTask;
import com.globetel.yo.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.FarSide;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

	@Test
	public void usernameLoginOpensWelcomeFirstThenMainScreen() throws Exception {
		// register returns the number the account service assigned. The login stores that number,
		// not the username, under pref_username_key.
		String number = register("alice@mail.example", "alice", "secret1");
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
		signInWith(first.get(), "alice", "secret1");
		assertEquals(number, pref(R.string.pref_username_key));
		started(WelcomePageActivity.class);
		// The second login runs on a new LoginActivity but keeps the preferences of the first, and
		// this time it opens the main screen instead of the welcome page.
		first.destroy();

		LoginActivity later = open(LoginActivity.class);
		signInWith(later, "alice", "secret1");
		started(MainNavigationActivityNew.class);
	}

	@Test
	public void yoNumberRegistersWithoutTheAccountService() throws Exception {
		// The account service knows no user, so only the direct SIP path can succeed.
		signInWith(open(LoginActivity.class), "08171234567", "secret1");
		// The entered 08171234567 is stored as 638171234567, and the proxy identity uses that same
		// number.
		assertEquals("638171234567", pref(R.string.pref_username_key));
		assertEquals("sip:638171234567@sip-domain.example", LinphoneManager.getLc().getDefaultProxyConfig().getIdentity());
		started(WelcomePageActivity.class);
	}

	@Test
	public void fieldErrorsStopTheLogin() {
		LoginActivity a = open(LoginActivity.class);
		// Each field check shows its own message: an empty number, a username containing a dot,
		// and an empty password.
		tryLogin(a, "", "secret1");
		assertToast(R.string.login_error_no_number);
		tryLogin(a, "alice.b", "secret1");
		assertToast(R.string.login_error_incorrect_username_format);
		tryLogin(a, "alice", "");
		assertToast(R.string.login_error_no_password);
		// asked drains the started-service queue, so false means none of the three tries requested
		// the SIP service.
		assertFalse(asked(LinphoneService.class));
	}

	@Test
	public void refusalsShowTheirMessage() throws Exception {
		register("alice@mail.example", "alice", "secret1");
		LoginActivity a = open(LoginActivity.class);
		// The service is created before the first try, so the SIP side is ready for every refusal
		// below.
		startLinphone();
		tryLogin(a, "alice", "wrong1");
		// awaitToast polls because the account service answers from a background web call.
		awaitToast("Invalid Username or Password. Please try again.");
		FarSide.refuseNextRegistration("Forbidden");
		tryLogin(a, "alice", "secret1");
		awaitToast(app.getString(R.string.login_error_incorrect_number_or_password));
		// A Forbidden registration shows the wrong-number-or-password message and stores no
		// account.
		assertNull(pref(R.string.pref_username_key));
		FarSide.refuseNextRegistration("Service Unavailable");
		tryLogin(a, "alice", "secret1");
		awaitToast("Service Unavailable");
		// Any other reason is shown as it stands, and the screen stays open with nothing started.
		assertFalse(a.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void leavingBeforeTheServiceIsReadyLogsNothingIn() {
		ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class).setup();
		tryLogin(left.get(), "08171234567", "secret1");
		// The activity is gone before the service exists. Even after the service is created and
		// the looper runs 11 s, no account is stored.
		left.pause().stop().destroy();
		startLinphone();
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertNull(pref(R.string.pref_username_key));
	}

	/** Logs in from the login screen, creating the SIP service it asks for, until the screen closes. */
	private void signInWith(LoginActivity a, String user, String password) throws Exception {
		tryLogin(a, user, password);
		// This check runs before startLinphone, so the service must have been requested by the
		// login itself, not by the test.
		assertTrue(asked(LinphoneService.class));
		startLinphone();
		// Polls with AppTestCase.await, which idles the main looper between checks so the login
		// can finish.
		await(a::isFinishing);
	}

	private static void tryLogin(Activity a, String user, String password) {
		((TextView) a.findViewById(R.id.login_fragment_username)).setText(user);
		((TextView) a.findViewById(R.id.login_fragment_password)).setText(password);
		a.findViewById(R.id.login_fragment_login).performClick();
	}

	/** The default preference under key's name. */
	static String pref(int key) {
		Application app = RuntimeEnvironment.getApplication();
		// Returns null when the key is absent, which the refusal tests use to show nothing was
		// stored.
		return PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(key), null);
	}

	/** Checks that the latest screen the app started is type; returns its intent. */
	static Intent started(Class<?> type) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A null intent is compared as a null class name, so a missing start fails the assertion
		// with the expected name instead of throwing.
		assertEquals(type.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	/** Whether the app started service since the last look. */
	boolean asked(Class<?> service) {
		boolean found = false;
		// Drains every start queued since the last call, so a later call sees only newer starts.
		// The |= keeps a match found anywhere in the queue.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			found |= i.getComponent().getClassName().equals(service.getName());
		return found;
	}

	static void assertToast(int text) {
		assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
	}

	static void awaitToast(String text) throws Exception {
		// await allows 500 rounds of 20 ms sleep, about 10 s, before it fails.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The button showing text under root. */
	static Button button(View root, String text) {
		// A depth-first search that returns the first Button whose text matches exactly, or null
		// if there is none.
		if (root instanceof Button && text.equals(((Button) root).getText().toString())) return (Button) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			Button b = button(((ViewGroup) root).getChildAt(i), text);
			if (b != null) return b;
		}
		return null;
	}

	/** Registers a user directly with the account service; returns the number it gave. */
	static String register(String email, String username, String password) throws Exception {
		Result r = new Result();
		// The parameters are positional. r receives onSuccess or onFailure, and the context is set
		// before execute.
		new RegisterAsyncTask().setParams(email, username, "First", "Last", "63", "", password, "Top-up",
				"What is 1 + 1?", "2", r).setContext(RuntimeEnvironment.getApplication()).execute();
		r.await();
		// The service's message is the assertion text, so a failure shows its answer. On success
		// that message is the assigned number.
		assertTrue(r.message, r.ok);
		return r.message;
	}

	/** What a web-service task answered. */
	static class Result implements OnAsyncTaskFinishedListener {
		/**
		 * null means no answer yet. The volatile fields make the callback's writes visible to the
		 * polling loop.
		 */
		volatile Boolean ok;
		volatile String message;

		public void onSuccess(String msg) {
			message = msg;
			// message is written before ok, so once ok is non-null the volatile ordering
			// guarantees that message is already set.
			ok = true;
		}

		public void onFailure(String msg) {
			message = msg;
			ok = false;
		}

		void await() throws Exception {
			// Idles the main looper while waiting, so the task's callback can be delivered.
			AppTestCase.await(() -> ok != null);
		}
	}
}
