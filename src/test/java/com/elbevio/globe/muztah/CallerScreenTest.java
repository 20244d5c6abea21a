/*
 * Exercises the in-call screen for outgoing calls, incoming calls, the in-call keypad and failed
 * calls. FarSide reports what was dialled and sent, and it rings, hangs up or fails calls from the
 * remote end. call opens CallerScreenActivity with only a number extra. An incoming screen is
 * opened from the intent the app started itself after FarSide rings. The call log is read back
 * from the chat storage to check the number, type and duration written for each call.
 */
package com.elbevio.globe.muztah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import com.globetel.yo.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.linphone.LinphoneManager;
import org.linphone.core.FarSide;
import org.linphone.core.LinphoneCall;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.stubs.contacts.ContactsProvider;

public class CallerScreenTest extends AppTestCase {

	@Test
	public void outgoingCallIsPlacedLoggedTimedAndHungUp() throws Exception {
		signIn("638171234567", "alice");
		long before = System.currentTimeMillis();
		CallerScreenActivity screen = call("09171234567");
		// The number is dialled as typed, inside a SIP URI.
		assertEquals("sip:09171234567@webcall.example", FarSide.lastDialled());
		Cursor log = App.getChatStorage().getCallLogs();
		assertTrue(log.moveToFirst());
		// The log keeps the number in international form: 09171234567 is stored as +639171234567.
		assertEquals("+639171234567", log.getString(log.getColumnIndex("number")));
		assertEquals(CallLog.Calls.OUTGOING_TYPE, log.getInt(log.getColumnIndex("type")));
		// The start time is taken during this test, at or after the moment before was read.
		assertTrue(App.currentCallStartMillis >= before);
		// Moving the start back 65 s lets the next timer tick show 00:01:05 without waiting 65 s.
		App.currentCallStartMillis = System.currentTimeMillis() - 65000; // the streams have run for 65 s
		// One second of looper time lets the duration timer run at least once.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("00:01:05", text(screen, R.id.caller_screen_duration));
		// Reported again, e.g. after a call update: the count goes on.
		LinphoneManager.getInstance().callState(LinphoneManager.getLc().getCurrentCall(), LinphoneCall.State.StreamsRunning, "Streams running");
		// The second StreamsRunning report must keep the original start time, so the display still
		// reads 00:01:05 and does not restart from zero.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("00:01:05", text(screen, R.id.caller_screen_duration));
		// Cancel ends the call and closes the screen, and the log row gets its duration from the
		// start time.
		screen.findViewById(R.id.caller_screen_fragment_cancel).performClick();
		assertNull(LinphoneManager.getLc().getCurrentCall());
		assertTrue(screen.isFinishing());
		log = App.getChatStorage().getCallLogs();
		log.moveToFirst();
		// The duration is stored in whole seconds: 65.
		assertEquals(65, log.getInt(log.getColumnIndex("duration")));
	}

	@Test
	public void incomingCallIsAnsweredOrRejected() throws Exception {
		signIn("638171234567", "alice");
		ContactsProvider.addContact(app.getContentResolver(), "Bob", "09171234567");
		FarSide.ringFrom("09171234567");
		idle();
		// Ringing alone makes the app start the caller screen, carrying the caller's number.
		Intent ring = nextStarted();
		assertEquals("09171234567", ring.getStringExtra("number"));
		CallerScreenActivity screen = open(ring);
		// The name comes from the contact added above, matched on the number.
		assertEquals("Bob", text(screen, R.id.caller_screen_name));
		assertEquals("09171234567", text(screen, R.id.caller_screen_number));
		// Before answering, the cancel button reads Reject. After accepting, it reads Cancel and
		// the accept button is hidden.
		assertEquals("Reject", text(screen, R.id.caller_screen_fragment_cancel));
		View accept = screen.findViewById(R.id.caller_screen_fragment_accept);
		accept.performClick();
		assertEquals(LinphoneCall.State.StreamsRunning, LinphoneManager.getLc().getCurrentCall().getState());
		assertEquals(View.GONE, accept.getVisibility());
		assertEquals("Cancel", text(screen, R.id.caller_screen_fragment_cancel));
		FarSide.hangUp();
		idle();
		assertTrue(screen.isFinishing());
		// No call-log row is written for this answered incoming call.
		assertFalse(App.getChatStorage().getCallLogs().moveToFirst());

		// The second ring is rejected with the same button, which also ends the call and closes
		// the screen.
		FarSide.ringFrom("09171234567");
		idle();
		screen = open(nextStarted());
		screen.findViewById(R.id.caller_screen_fragment_cancel).performClick();
		assertNull(LinphoneManager.getLc().getCurrentCall());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void keypadSendsDtmf() throws Exception {
		signIn("638171234567", "alice");
		CallerScreenActivity screen = call("09171234567");
		View keypad = screen.findViewById(R.id.caller_screen_dialpad);
		// The toggle shows the keypad and hides the call details in their place.
		screen.findViewById(R.id.caller_screen_fragment_dialpad_toggle_button).performClick();
		assertEquals(View.VISIBLE, keypad.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.caller_screen_details_layout).getVisibility());
		// Each key typed is sent as DTMF and also echoed in the number field.
		DialPadTest.type(keypad, "12*#0");
		assertEquals("12*#0", FarSide.dtmfSent());
		assertEquals("12*#0", text(screen, R.id.dialpad_number_field));
	}

	@Test
	public void failedCallsShowTheirMessage() throws Exception {
		signIn("638171234567", "alice");
		// Each failure reason sets the toast: Forbidden and Busy Here get their own messages,
		// Server internal error gets none. All three close the screen.
		FarSide.failNextCall("Forbidden");
		assertTrue(call("09171234567").isFinishing());
		assertEquals("Account is logged in on a different device.", ShadowToast.getTextOfLatestToast());
		FarSide.failNextCall("Busy Here");
		assertTrue(call("09171234567").isFinishing());
		assertEquals("Please Try Again.", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts first lets shownToastCount count only what the third failure shows.
		ShadowToast.reset();
		FarSide.failNextCall("Server internal error");
		assertTrue(call("09171234567").isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	private CallerScreenActivity call(String number) throws Exception {
		return open(new Intent(app, CallerScreenActivity.class).putExtra("number", number));
	}

	private static String text(CallerScreenActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
