/*
 * Robolectric tests of the account flows: the splash notice and what each of its buttons does, the
 * change-username screen's local checks and service refusals, and the countries and
 * secret-question service tasks. LoginTest supplies the helpers that register accounts, wait for a
 * toast and check which activity was started. splash opens the splash screen, expects a fresh
 * notice and answers it. rename fills in the change-username form and submits it.
 */
package com.elbevio.globe.muztah;

import static com.elbevio.globe.muztah.LoginTest.awaitToast;
import static com.elbevio.globe.muztah.LoginTest.register;
import static com.elbevio.globe.muztah.LoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.elbevio.globe.muztah.ChangeUsernameFragment.ChangeUsernameActivity;
import com.elbevio.globe.muztah.LoginTest.Result;
import com.elbevio.globe.muztah.wsclient.GetCountriesAsyncTask;
import com.elbevio.globe.muztah.wsclient.GetSecretQuestionAsyncTask;
import com.globetel.yo.R;

import org.junit.Test;
import org.linphone.core.FarSide;
import org.linphone.core.OnlineStatus;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {

	@Test
	public void splashOkayOpensTheAccountTabOnce() throws Exception {
		signIn("638170000001", "alice");
		// The positive button opens the main screen on tab 4, the account settings page.
		assertEquals(4, splash(DialogInterface.BUTTON_POSITIVE).getIntExtra("tab", 0));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		open(SplashScreenActivity.class);
		// The latest dialog is still the same object, which shows that the splash put up no new
		// notice this time.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		started(MainNavigationActivityNew.class);
	}

	@Test
	public void splashNotNowNoThanksAndOkayWithoutUsername() throws Exception {
		signIn("638170000001", "alice");
		// The neutral answer opens the main screen with no tab extra. The next splash call below
		// still expects a new notice.
		assertFalse(splash(DialogInterface.BUTTON_NEUTRAL).hasExtra("tab"));
		splash(DialogInterface.BUTTON_NEGATIVE); // asked again: Not now marked nothing
		// After the negative answer, the splash no longer puts up the notice.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		open(SplashScreenActivity.class);
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		started(MainNavigationActivityNew.class);

		// Another number, and no remembered username: Okay signs out and goes to the launcher only.
		signIn("638170000002", "");
		open(SplashScreenActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		started(MuztahLauncher.class);
		assertNull(nextStarted());
		assertEquals("Please log in again to change your username.", ShadowToast.getTextOfLatestToast());
		assertNull(LoginTest.pref(R.string.pref_username_key));
		assertEquals(OnlineStatus.Offline, FarSide.presence());
	}

	@Test
	public void changeUsernameStoresTheNewOne() throws Exception {
		register("alice@mail.example", "alice", "secret1");
		// The remembered username is what the form pre-fills as the old username.
		app.getSharedPreferences("rememberedCredentials", 0).edit().putString("username", "alice").commit();
		ChangeUsernameActivity a = open(ChangeUsernameActivity.class);
		assertEquals("alice", text(a, R.id.change_username_fragment_old_username));
		rename(a, "alice@mail.example", "alice", "alicia");
		// The activity finishes only after the service reports success, so the test has to wait
		// for it.
		await(a::isFinishing);
		assertEquals("Username was changed successfully.", ShadowToast.getTextOfLatestToast());
		// App.getUsername reads the rememberedCredentials preferences, so this checks that the new
		// name is stored there.
		assertEquals("alicia", App.getUsername());
	}

	@Test
	public void changeUsernameChecksAndRefusals() throws Exception {
		register("alice@mail.example", "alice", "secret1");
		register("bob@mail.example", "bobby", "secret1");
		signIn("638170000001", "");
		ChangeUsernameActivity a = open(ChangeUsernameActivity.class);
		// No remembered username: the number stands in as the old one.
		assertEquals("638170000001", text(a, R.id.change_username_fragment_old_username));
		// Each case is {old username, new username, expected toast}. The toast is read straight
		// after the click, with no wait. The long name has 33 characters, and "ALICE" is refused
		// as the same name as "alice", so the comparison ignores case.
		String[][] cases = {
				{ "alice", "", "Username must not be empty." },
				{ "alice", "a12345678901234567890123456789012", "Username must not be longer than 32 characters." },
				{ "alice", "ali", "Username must be at least 4 characters." },
				{ "alice", "ali.cia", app.getString(R.string.login_error_incorrect_username_format) },
				{ "", "alicia", "Old username must not be empty." },
				{ "alice", "ALICE", "Please provide a different username from the current one." } };
		for (String[] c : cases) {
			rename(a, "alice@mail.example", c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// "bobby" is already registered, so the service refuses it; the answer arrives later,
		// hence awaitToast.
		rename(a, "alice@mail.example", "alice", "bobby");
		awaitToast("Username is not unique.");
		// The email belongs to another account.
		rename(a, "bob@mail.example", "alice", "alicia");
		awaitToast("Username and email do not match.");
		assertFalse(a.isFinishing());
		// After a refusal the screen stays open and no username is remembered.
		assertEquals("", App.getUsername());
	}

	@Test
	public void countriesAndSecretQuestionComeFromTheService() throws Exception {
		String number = register("alice@mail.example", "alice", "secret1");
		Result countries = new Result();
		new GetCountriesAsyncTask().setParams(countries).setContext(app).execute();
		countries.await();
		assertEquals(Boolean.TRUE, countries.ok);
		// Each case is {email, number or username, expected question}. The question is found by
		// number or by username; a wrong email gives a failed result and no message.
		String[][] cases = { { "alice@mail.example", number, "What is 1 + 1?" }, { "alice@mail.example", "alice", "What is 1 + 1?" },
				{ "bob@mail.example", "alice", null } };
		for (String[] c : cases) {
			Result question = new Result();
			new GetSecretQuestionAsyncTask().setParams(c[0], c[1], question).setContext(app).execute();
			question.await();
			// The task succeeds exactly when a question is expected.
			assertEquals(c[2] != null, question.ok);
			assertEquals(c[2], question.message);
		}
	}

	/** Opens the splash, expects a new notice and answers it; returns the main screen it opens (the latest). */
	private Intent splash(int button) {
		// Captured first, so the notice can be told apart from a dialog shown earlier.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		open(SplashScreenActivity.class);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, notice);
		notice.getButton(button).performClick();
		// Lets the work started by the click run before the started activity is checked.
		idle();
		return started(MainNavigationActivityNew.class);
	}

	private static void rename(Activity a, String email, String old, String name) {
		((TextView) a.findViewById(R.id.change_username_fragment_email)).setText(email);
		((TextView) a.findViewById(R.id.change_username_fragment_old_username)).setText(old);
		((TextView) a.findViewById(R.id.change_username_fragment_new_username)).setText(name);
		a.findViewById(R.id.change_username_fragment_submit_button).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
