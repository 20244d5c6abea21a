/*
 * Covers forgot-password reset and change-password, reusing LoginTest's register, toast and button
 * helpers. Reset is reached from the login screen's having-problem link and Continue button, and
 * from HavingProblemActivity. Each test fills the reset or change fields through the private
 * helpers. It then either expects a validation toast at once or awaits the server's answer. The
 * change tests check that the new password lands in both the default preferences and
 * rememberedCredentials, even when the screen is destroyed and the SIP core is gone mid-change.
 */
package com.elbevio.globe.muztah;

import static com.elbevio.globe.muztah.LoginTest.assertToast;
import static com.elbevio.globe.muztah.LoginTest.awaitToast;
import static com.elbevio.globe.muztah.LoginTest.button;
import static com.elbevio.globe.muztah.LoginTest.pref;
import static com.elbevio.globe.muztah.LoginTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.elbevio.globe.muztah.HavingProblemFragment.HavingProblemActivity;
import com.globetel.yo.R;

import org.junit.Test;
import org.linphone.LinphoneManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTestCase {

	@Test
	public void forgotPasswordSendsANewOne() throws Exception {
		register("alice@mail.example", "alice", "secret1");
		LoginActivity a = open(LoginActivity.class);
		a.findViewById(R.id.login_having_problem_signin).performClick();
		idle();
		// The link swaps in the fragment tagged resetPassword within the same activity.
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("resetPassword").isVisible());
		reset(a, "alice@mail.example", "alice");
		// The reply is awaited rather than expected after a single idle().
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New password was sent to your email address", shadowOf(sent).getMessage().toString());
		sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the alert returns to the login fragment without finishing the activity.
		assertFalse(a.isFinishing());
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("login").isVisible());
	}

	@Test
	public void havingProblemLeadsToResetWithItsChecks() throws Exception {
		register("alice@mail.example", "alice", "secret1");
		LoginActivity a = open(LoginActivity.class);
		// LoginActivity holds both fragments under the tags Continue looks up.
		a.havingProblem.continueButton.performClick();
		idle();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("resetPassword").isVisible());
		// An empty email gives error_03_002 and a malformed one gives error_03_001. Only a
		// well-formed email reaches the server, which answers an unknown one with a toast and no
		// alert.
		reset(a, "", "alice");
		assertToast(R.string.error_03_002);
		reset(a, "alice@", "alice");
		assertToast(R.string.error_03_001);
		reset(a, "bob@mail.example", "alice");
		awaitToast("Email or parrot id is not found");
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// Its own host too shows reset password on Continue.
		HavingProblemActivity h = open(HavingProblemActivity.class);
		((HavingProblemFragment) h.getSupportFragmentManager().findFragmentByTag("havingProblem")).continueButton.performClick();
		idle();
		assertTrue(h.getSupportFragmentManager().findFragmentByTag("resetPassword").isVisible());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenOpensOnHavingProblemWhoseContinueShowsReset() {
		// With the large qualifier, the login screen starts on the having-problem fragment;
		// Continue hides it and shows reset password.
		LoginActivity a = open(LoginActivity.class);
		assertTrue(a.havingProblem.isVisible());
		a.havingProblem.continueButton.performClick();
		idle();
		assertFalse(a.havingProblem.isVisible());
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("resetPassword").isVisible());
	}

	@Test
	public void changePasswordStoresTheNewOne() throws Exception {
		String number = register("alice@mail.example", "alice", "secret1");
		signIn(number, "alice");
		ChangePasswordActivity a = open(ChangePasswordActivity.class);
		// An accepted change finishes the screen, and the test waits for that before reading the
		// stores.
		change(a, "secret1", "secret2", "secret2");
		await(a::isFinishing);
		assertEquals("Password was changed successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals("secret2", pref(R.string.pref_passwd_key));
		assertEquals("secret2", app.getSharedPreferences("rememberedCredentials", 0).getString("password", null));
		// Left while the change runs, and with the SIP core gone: both stores still take it.
		ActivityController<ChangePasswordActivity> left = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
		// A second screen is set up, then torn down right after the tap, and the SIP core
		// destroyed, all before the change completes.
		change(left.get(), "secret2", "secret3", "secret3");
		left.pause().stop().destroy();
		LinphoneManager.destroy();
		// Waits on rememberedCredentials; the default preference is checked only once that value
		// has arrived.
		await(() -> "secret3".equals(app.getSharedPreferences("rememberedCredentials", 0).getString("password", null)));
		assertEquals("secret3", pref(R.string.pref_passwd_key));
	}

	@Test
	public void changePasswordChecksAndWrongOldPassword() throws Exception {
		String number = register("alice@mail.example", "alice", "secret1");
		signIn(number, "alice");
		ChangePasswordActivity a = open(ChangePasswordActivity.class);
		// Checks run in order: empty old password, a three-character new one, empty confirmation,
		// then a mismatch. Each is answered with its own toast.
		change(a, "", "secret2", "secret2");
		assertToast(R.string.error_08_003);
		change(a, "secret1", "abc", "abc");
		assertToast(R.string.error_password_less_than_four);
		change(a, "secret1", "secret2", "");
		assertToast(R.string.error_08_006);
		change(a, "secret1", "secret2", "secret3");
		assertToast(R.string.error_08_007);
		// A wrong old password passes the local checks and is refused by the server; the screen
		// stays open and the stored password is unchanged.
		change(a, "wrong1", "secret2", "secret2");
		awaitToast("Specified old password do not match");
		assertFalse(a.isFinishing());
		assertEquals("secret1", pref(R.string.pref_passwd_key));
	}

	/**
	 * Fills the reset form's email and number fields, then submits.
	 */
	private static void reset(Activity a, String email, String user) {
		((TextView) a.findViewById(R.id.reset_password_fragment_email)).setText(email);
		((TextView) a.findViewById(R.id.reset_password_fragment_muztaNumber)).setText(user);
		a.findViewById(R.id.reset_password_fragment_submitButton).performClick();
	}

	/**
	 * Fills the three password fields and taps the button labelled Change Password, found by its
	 * text.
	 */
	private static void change(Activity a, String old, String password, String confirm) {
		((TextView) a.findViewById(R.id.change_password_fragment_oldPassword)).setText(old);
		((TextView) a.findViewById(R.id.change_password_fragment_newPassword)).setText(password);
		((TextView) a.findViewById(R.id.change_password_fragment_newPasswordConfirm)).setText(confirm);
		button(a.getWindow().getDecorView(), "Change Password").performClick();
	}
}
