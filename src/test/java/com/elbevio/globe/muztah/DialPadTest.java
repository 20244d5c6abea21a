/*
 * Covers the keypad fragment on the main screen's Keypad tab and in DialPadActivity: typing, the
 * delete key with its held repeat, contact suggestions and the refusal of the signed-in user's own
 * number. type, click and touch are package-visible, so CallerScreenTest can drive its in-call
 * keypad with them. type maps each character through KEYS to the button id at the same index in
 * IDS. click idles after every press, so work the fragment posts has run before the next check.
 */
package com.elbevio.globe.muztah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.globetel.yo.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.stubs.contacts.ContactsProvider;

public class DialPadTest extends AppTestCase {

	@Test
	public void keypadTabDialsNumberAndClearsOnceConnected() throws Exception {
		signIn("638171234567", "alice");
		View pad = keypad();
		type(pad, "09171234567");
		assertEquals("09171234567", field(pad));
		click(pad, R.id.dialpad_button_call);
		Intent call = nextStarted();
		assertEquals(CallerScreenActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("09171234567", call.getStringExtra("number"));
		open(call);
		// Once the caller screen opens, the keypad field is cleared.
		assertEquals("", field(pad));
	}

	@Test
	public void editingKeys() {
		signIn("638171234567", "alice");
		View pad = keypad();
		// A long press on 0 and then the keys 0639*# leave +639*#: a plus in front and one 0 fewer
		// than typed.
		pad.findViewById(R.id.dialpad_button_0).performLongClick();
		type(pad, "0639*#");
		assertEquals("+639*#", field(pad));
		View delete = pad.findViewById(R.id.dialpad_button_delete);
		delete.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		idle();
		// A tap (down, then up) deletes one character: +639*# becomes +639*.
		delete.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		idle();
		assertEquals("+639*", field(pad));
		// Held 560 ms: one digit at once, then at 200, 350 and 500 ms.
		delete.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		// Advancing the clock 560 ms runs the posted repeats, so four deletions take +639* (five
		// characters) down to +.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(560));
		delete.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		idle();
		assertEquals("+", field(pad));
		// A cancelled touch stops the repeat as a lifted finger does.
		type(pad, "639");
		delete.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		// The down deletes one character, giving +63. The cancel stops the repeat, so 560 ms later
		// the field still reads +63.
		delete.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(560));
		assertEquals("+63", field(pad));
	}

	@Test
	public void suggestionFromContacts() {
		signIn("638171234567", "alice");
		ContactsProvider.addContact(app.getContentResolver(), "Bob", "09171234567");
		View pad = keypad();
		type(pad, "0917");
		TextView shown = (TextView) pad.findViewById(R.id.dialpad_number_show);
		// The prefix 0917 matches Bob's number, so the full number is offered.
		assertEquals("09171234567", shown.getText().toString());
		shown.performClick();
		assertEquals("09171234567", field(pad));
		// The field becomes 091712345678, which no contact matches, so the suggestion is cleared.
		type(pad, "8");
		assertEquals("", shown.getText().toString());
	}

	@Test
	public void callToOwnNumberIsRefused() {
		signIn("638171234567", "alice");
		View pad = keypad();
		// 08171234567 is the local form of the signed-in number 638171234567, so the toast is
		// shown and nothing is started.
		type(pad, "08171234567");
		click(pad, R.id.dialpad_button_call);
		assertEquals("This call is not permitted.", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		// With no own number stored there is nothing to refuse.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove(app.getString(R.string.pref_username_key)).commit();
		click(pad, R.id.dialpad_button_call);
		assertEquals("08171234567", nextStarted().getStringExtra("number"));
	}

	@Test
	public void dialPadActivityOpensCallerScreen() {
		signIn("638171234567", "alice");
		DialPadActivity activity = open(DialPadActivity.class);
		// DialPadActivity adds the keypad fragment under the tag dialPad, and its call sets
		// inCall.
		View pad = activity.getSupportFragmentManager().findFragmentByTag("dialPad").getView();
		type(pad, "09171234567");
		click(pad, R.id.dialpad_button_call);
		Intent call = nextStarted();
		assertEquals(CallerScreenActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("09171234567", call.getStringExtra("number"));
		assertTrue(call.getBooleanExtra("inCall", false));
	}

	private View keypad() {
		MainNavigationActivityNew main = open(MainNavigationActivityNew.class);
		main.mTabHost.setCurrentTabByTag("Keypad");
		idle();
		return main.getSupportFragmentManager().findFragmentByTag("Keypad").getView();
	}

	/**
	 * KEYS and IDS line up by index, so '*' (index 10) presses the asterisk button and '#' (index
	 * 11) presses the number button. A character outside KEYS gives index -1, and the array lookup
	 * throws.
	 */
	private static final String KEYS = "0123456789*#";
	private static final int[] IDS = { R.id.dialpad_button_0, R.id.dialpad_button_1, R.id.dialpad_button_2, R.id.dialpad_button_3,
			R.id.dialpad_button_4, R.id.dialpad_button_5, R.id.dialpad_button_6, R.id.dialpad_button_7, R.id.dialpad_button_8,
			R.id.dialpad_button_9, R.id.dialpad_button_asterisk, R.id.dialpad_button_number };

	static void type(View pad, String keys) {
		for (char c : keys.toCharArray()) click(pad, IDS[KEYS.indexOf(c)]);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	private static String field(View pad) {
		return ((TextView) pad.findViewById(R.id.dialpad_number_field)).getText().toString();
	}

	/**
	 * The event is at (0, 0) and takes its time from SystemClock, whose clock idleFor moves
	 * forward.
	 */
	static MotionEvent touch(int action) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 0, 0, 0);
	}
}
