/*
 * Covers the main screen's Settings tab and the screens it opens. It checks account details and
 * balance refresh, balance replies, call forwarding via presence, the auto sign-in switch and
 * logout, plus the profile, account and FAQ screens. Each test signs in and opens a screen into
 * main, then taps and reads views through click and text, which act on whatever main holds.
 * Preferences are read from the default store and from rememberedCredentials, and what goes out
 * over SIP is read back from FarSide.
 */
package com.elbevio.globe.muztah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.globetel.yo.R;

import org.junit.Test;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.FarSide;
import org.linphone.core.OnlineStatus;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

	/**
	 * The screen under test; openSettings or a test sets it before click, text or assertOpens is
	 * used.
	 */
	private Activity main;

	@Test
	public void settingsTabShowsAccountAndRefreshesBalance() {
		signIn("638171234567", "alice");
		// The main screen opens on the Settings tab, so no tab switch is needed.
		openSettings();
		assertEquals("638171234567", text(R.id.my_account_number_text));
		assertEquals("alice", text(R.id.my_account_username_text));
		// With no stored balance the field shows P0.00.
		assertEquals("P0.00", text(R.id.settings_fragment_balance));
		click(R.id.settings_fragment_refresh);
		// Refresh asks for the balance by sending BAL to number 222.
		assertEquals("sip:222@webcall.example", FarSide.lastMessageTo());
		assertEquals("BAL", FarSide.lastSentMessage());
		// The amount, P12.50, is picked out of the reply text, then both shown and stored under
		// balance.
		FarSide.sendMessageFrom("sip:GLOBE@sip-domain.example", "Your balance as of 01/02 is P12.50 as of today");
		idle();
		assertEquals("P12.50", text(R.id.settings_fragment_balance));
		assertEquals("P12.50", prefs().getString("balance", null));
	}

	@Test
	public void balanceReplyOnlyFromGlobeAndStoredBalanceShown() {
		signIn("638171234567", "alice");
		prefs().edit().putString("balance", "P3.00").commit();
		openSettings();
		assertEquals("P3.00", text(R.id.settings_fragment_balance));
		// The same reply from an ordinary number is ignored, so the stored P3.00 shown on open
		// stays.
		FarSide.sendMessageFrom("sip:09171234567@sip-domain.example", "Your balance as of 01/02 is P99.00 as of today");
		idle();
		assertEquals("P3.00", text(R.id.settings_fragment_balance));
	}

	@Test
	public void callForwardingOnAndOff() {
		signIn("638171234567", "alice");
		openSettings();
		// A number sets presence to StatusMoved with a contact built from it, and an empty number
		// sets presence back to Online. The row shows the target, or a note that calls will not be
		// forwarded.
		forwardTo("09171234567");
		assertEquals(OnlineStatus.StatusMoved, FarSide.presence());
		assertEquals("sip:09171234567@webcall.example", FarSide.presenceContact());
		assertEquals("Call forward enabled", ShadowToast.getTextOfLatestToast());
		assertEquals("Call Forward\n09171234567", text(R.id.my_account_forward));
		forwardTo("");
		assertEquals(OnlineStatus.Online, FarSide.presence());
		assertEquals("Call forward disabled", ShadowToast.getTextOfLatestToast());
		assertEquals("Call Forward\nCalls will not be forwarded", text(R.id.my_account_forward));
	}

	@Test
	public void autoSignInOnlyWithRememberMe() {
		signIn("638171234567", "alice");
		SharedPreferences remembered = app.getSharedPreferences("rememberedCredentials", 0);
		openSettings();
		Checkable auto = (Checkable) main.findViewById(R.id.settings_fragment_auto_signin);
		// Without displayOnLaunch in rememberedCredentials, the switch stays off, autoSign stays
		// false and a toast explains why. Once displayOnLaunch is set, each tap toggles autoSign.
		click(R.id.settings_fragment_auto_signin);
		assertFalse(auto.isChecked());
		assertFalse(remembered.getBoolean("autoSign", false));
		assertEquals("You need to check Login remember to enable Auto sign in", ShadowToast.getTextOfLatestToast());
		remembered.edit().putBoolean("displayOnLaunch", true).commit();
		click(R.id.settings_fragment_auto_signin);
		assertTrue(auto.isChecked());
		assertTrue(remembered.getBoolean("autoSign", false));
		click(R.id.settings_fragment_auto_signin);
		assertFalse(remembered.getBoolean("autoSign", true));
	}

	@Test
	public void rowsOpenTheirScreens() {
		signIn("638171234567", "alice");
		openSettings();
		assertOpens(R.id.settings_myProfile, MyProfileActivity.class.getName());
		assertOpens(R.id.settings_fragment_update_username, ChangeUsernameFragment.ChangeUsernameActivity.class.getName());
		assertOpens(R.id.settings_fragment_update_password, ChangePasswordActivity.class.getName());
		assertOpens(R.id.settings_fAQ, FAQActivity.class.getName());
		assertOpens(R.id.settings_explore, ExploreFragment.ExploreActivity.class.getName());
		// Top up opens a view intent on a web address rather than an app screen.
		click(R.id.my_account_topup);
		Intent topUp = nextStarted();
		assertEquals(Intent.ACTION_VIEW, topUp.getAction());
		assertEquals("http://shop.example/onlineloading", topUp.getDataString());
	}

	@Test
	public void logoutClearsAccountAndReturnsToLauncher() {
		signIn("638171234567", "alice");
		prefs().edit().putString("balance", "P3.00").commit();
		openSettings();
		// Logout sets presence Offline, stops LinphoneService and clears the username, password
		// and balance preferences. It also sets fromLogout and starts the launcher.
		click(R.id.settings_logout);
		assertEquals(OnlineStatus.Offline, FarSide.presence());
		assertTrue(main.isFinishing());
		assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(prefs().getString(app.getString(R.string.pref_username_key), null));
		assertNull(prefs().getString(app.getString(R.string.pref_passwd_key), null));
		assertNull(prefs().getString("balance", null));
		assertTrue(app.getSharedPreferences("rememberedCredentials", 0).getBoolean("fromLogout", false));
		assertEquals(MuztahLauncher.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void myProfileShowsUsernameAndNumber() throws Exception {
		signIn("638171234567", "alice");
		openSettings();
		click(R.id.settings_myProfile);
		MyProfileActivity profile = open(nextStarted());
		assertEquals("alice", ((TextView) profile.findViewById(R.id.my_profile_username_text)).getText().toString());
		// The profile shows the number without its 63 prefix: 638171234567 becomes 8171234567.
		assertEquals("8171234567", ((TextView) profile.findViewById(R.id.my_profile_number_text)).getText().toString());
		assertEquals("My Profile", ((TextView) profile.findViewById(R.id.action_bar_title)).getText().toString());
		// The Back button is found by its label and finishes the screen.
		LoginTest.button(profile.getWindow().getDecorView(), "Back").performClick();
		assertTrue(profile.isFinishing());
	}

	@Test
	public void myAccountShowsAndOpens() {
		signIn("638171234567", "alice");
		prefs().edit().putString("balance", "P3.00").commit();
		// main now points at the account screen, so click and text act on it.
		main = open(MyAccountActivity.class);
		assertEquals("My Account", text(R.id.action_bar_title));
		assertEquals("alice", text(R.id.my_account_username_new));
		assertEquals("P3.00", text(R.id.my_account_balance_digit));
		click(R.id.my_account_get_balance_new);
		assertEquals("BAL", FarSide.lastSentMessage());
		assertEquals("sip:222@webcall.example", FarSide.lastMessageTo());
		// With the SIP core gone, the tap sends nothing and the screen stays.
		LinphoneManager.destroy();
		// With the SIP core destroyed, the second tap sends nothing, so FarSide still counts one
		// message.
		click(R.id.my_account_get_balance_new);
		assertEquals(1, FarSide.sentMessages().size());
		assertOpens(R.id.my_acctount_update_username, ChangeUsernameFragment.ChangeUsernameActivity.class.getName());
		assertOpens(R.id.my_account_update_password_new, ChangePasswordActivity.class.getName());
	}

	@Test
	public void faqOpensFromSettings() throws Exception {
		signIn("638171234567", "alice");
		openSettings();
		click(R.id.settings_fAQ);
		FAQActivity faq = open(nextStarted());
		assertTrue(faq.getSupportFragmentManager().findFragmentByTag("faq").isVisible());
		assertEquals("FAQ", ((TextView) faq.findViewById(R.id.action_bar_title)).getText().toString());
		// The FAQ body is the faq_text string resource as it stands.
		assertEquals(app.getString(R.string.faq_text), ((TextView) faq.findViewById(R.id.faq_fragment_text)).getText().toString());
	}

	private void openSettings() {
		main = open(MainNavigationActivityNew.class);
	}

	/**
	 * Taps the forward row, types number into the alert's EditText and confirms; an empty number
	 * turns forwarding off.
	 */
	private void forwardTo(String number) {
		click(R.id.my_account_forward);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Taps id and compares the next started activity's class name.
	 */
	private void assertOpens(int id, String activity) {
		click(id);
		assertEquals(activity, nextStarted().getComponent().getClassName());
	}

	/**
	 * Every tap is followed by idle(), so callers can read results straight after.
	 */
	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Balance and account keys live in the default preferences; the remembered-credential flags
	 * are read from rememberedCredentials.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}
}
