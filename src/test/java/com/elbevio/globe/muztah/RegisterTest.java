/*
 * Covers account registration from the login screen. One test follows a sign-up that ends in an
 * automatic sign-in and the welcome page; the other walks the form's local and server-side checks.
 * fill puts a valid form in place, and check breaks one field at a time and restores it. create
 * taps Create Account inside the fragment tagged register, and message reads the latest alert's
 * text.
 */
package com.elbevio.globe.muztah;

import static com.elbevio.globe.muztah.LoginTest.assertToast;
import static com.elbevio.globe.muztah.LoginTest.awaitToast;
import static com.elbevio.globe.muztah.LoginTest.button;
import static com.elbevio.globe.muztah.LoginTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbevio.globe.muztah.WelcomePageFragment.WelcomePageActivity;
import com.globetel.yo.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RegisterTest extends AppTestCase {

	@Test
	public void newAccountSignsInFromTheLoginScreen() throws Exception {
		LoginActivity a = open(LoginActivity.class);
		a.findViewById(R.id.login_Textview_Register).performClick();
		idle();
		// The register link shows the register fragment within the same activity.
		assertTrue(register(a).isVisible());
		fill(a, "bob@mail.example", "bobby1", "pass1");
		create(a);
		// The success alert names the new account number, which becomes the stored username below.
		await(() -> "Registration successful with Yo! number 638170000001".equals(message()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The new login screen signs in by itself once the SIP service it starts is ready.
		LoginActivity login = open(started(LoginActivity.class));
		// The SIP service is started and the looper run for 200 ms before waiting, so the new
		// login screen can finish by itself.
		startLinphone();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		await(login::isFinishing);
		// The stored SIP username is the number, while App.getUsername gives the chosen name.
		assertEquals("638170000001", LoginTest.pref(R.string.pref_username_key));
		assertEquals("bobby1", App.getUsername());
		// The fromRegister flag is cleared after this sign-in, and the welcome page is started.
		assertFalse(app.getSharedPreferences("rememberedCredentials", 0).getBoolean("fromRegister", true));
		started(WelcomePageActivity.class);
	}

	@Test
	public void registerChecks() throws Exception {
		LoginActivity a = open(LoginActivity.class);
		fill(a, "bob@mail.example", "bobby1", "pass1");
		// Each check breaks one field of an otherwise valid form and expects that field's error
		// toast.
		check(a, R.id.register_fragment_Email, "", R.string.error_01_002);
		check(a, R.id.register_fragment_Email, "bob@", R.string.error_01_001);
		check(a, R.id.register_fragment_username, "bob", R.string.error_username_less_than_four);
		check(a, R.id.register_fragment_username, "bob.by", R.string.login_error_incorrect_username_format);
		check(a, R.id.register_fragment_Password, "abc", R.string.error_password_less_than_four);
		check(a, R.id.register_fragment_PasswordConfirm, "", R.string.error_01_005);
		check(a, R.id.register_fragment_PasswordConfirm, "pass2", R.string.error_01_006);
		check(a, R.id.register_fragment_SecretAnswer, "", R.string.error_01_008);
		CheckBox terms = (CheckBox) a.findViewById(R.id.register_fragment_checkbox);
		Spinner location = (Spinner) a.findViewById(R.id.register_fragment_Location);
		// An unchecked terms box gives error_01_009; with terms checked, location position 0 gives
		// error_01_010.
		terms.setChecked(false);
		create(a);
		assertToast(R.string.error_01_009);
		terms.setChecked(true);
		location.setSelection(0);
		create(a);
		assertToast(R.string.error_01_010);

		// A username already taken passes every local check. The server refuses it with a toast,
		// and the Loading alert shown during the request is dismissed.
		LoginTest.register("other@mail.example", "bobby1", "pass1");
		location.setSelection(1);
		create(a);
		awaitToast("Username is not unique");
		assertEquals("Loading", message());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Sets field to value, taps Create Account and expects the error, then restores the field. */
	private void check(LoginActivity a, int field, String value, int error) {
		TextView view = (TextView) a.findViewById(field);
		// Copied to a String before the field is edited, so the restored value is not the live
		// text being changed.
		CharSequence valid = view.getText().toString();
		view.setText(value);
		create(a);
		assertToast(error);
		// Restoring keeps every later check down to exactly one invalid field.
		view.setText(valid);
	}

	private static void fill(LoginActivity a, String email, String username, String password) {
		((TextView) a.findViewById(R.id.register_fragment_Email)).setText(email);
		((TextView) a.findViewById(R.id.register_fragment_username)).setText(username);
		((TextView) a.findViewById(R.id.register_fragment_Password)).setText(password);
		((TextView) a.findViewById(R.id.register_fragment_PasswordConfirm)).setText(password);
		((Spinner) a.findViewById(R.id.register_fragment_Location)).setSelection(1);
		((CheckBox) a.findViewById(R.id.register_fragment_checkbox)).setChecked(true);
	}

	/**
	 * Looks for the Create Account button only inside the register fragment's view.
	 */
	private static void create(LoginActivity a) {
		button(register(a).getView(), "Create Account").performClick();
	}

	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown yet, so await keeps polling.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static Fragment register(LoginActivity a) {
		return a.getSupportFragmentManager().findFragmentByTag("register");
	}
}
