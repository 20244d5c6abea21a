/*
 * Drives the Recent tab of the main screen for a signed-in account. Each test writes call-log rows
 * straight into the chat storage, opens the tab, builds rows from the list's adapter and works the
 * dialog a row click shows. The storage is seeded before recentList opens the activity, so the
 * list is built from rows that already exist. recentList, openRowDialog and text are the shared
 * steps the tests chain together.
 */
package com.elbevio.globe.muztah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.globetel.yo.R;

import org.junit.Test;
import org.linphone.ChatStorage;
import org.robolectric.shadows.ShadowDialog;
import org.stubs.contacts.ContactsProvider;

public class CallLogTest extends AppTestCase {

	/**
	 * Stored in local form for both the contact and the call log, so the row can show the
	 * contact's name instead of the number.
	 */
	private static final String BOB = "09171234567";

	@Test
	public void recentTabShowsCallAndItsDialogCallsBack() {
		signIn("638171234567", "alice");
		ContactsProvider.addContact(app.getContentResolver(), "Bob", BOB);
		// saveCallLog returns the new row's id, which setCallLogDuration needs to reach that row.
		int id = App.getChatStorage().saveCallLog(null, BOB, CallLog.Calls.OUTGOING_TYPE);
		App.getChatStorage().setCallLogDuration(id, 65);
		ListView list = recentList();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bob", text(row, R.id.call_logs_fragment_list_item_name));
		// The duration is shown after the number as hours, minutes and seconds: 65 s becomes
		// 00:01:05.
		assertEquals(BOB + " (00:01:05)", text(row, R.id.call_logs_fragment_list_item_number));
		// A call saved just now shows a 12-hour clock time, while the older row in the next test
		// shows a date instead.
		assertTrue(text(row, R.id.call_logs_fragment_list_item_time).matches("\\d\\d:\\d\\d:\\d\\d [AP]M"));
		Dialog dialog = openRowDialog(row);
		assertEquals(BOB, text(dialog.getWindow().getDecorView(), R.id.tv_call_number));
		// The call button starts the caller screen with inCall set and dismisses the dialog.
		dialog.findViewById(R.id.button_call).performClick();
		Intent next = nextStarted();
		assertEquals(CallerScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(BOB, next.getStringExtra("number"));
		assertTrue(next.getBooleanExtra("inCall", false));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rowDialogMessagesSavesAndDeletesAndOlderCallShowsItsDate() {
		signIn("638171234567", "alice");
		App.getChatStorage().saveCallLog(null, "+639998887777", CallLog.Calls.MISSED_TYPE);
		// Runs between the two saves, so only the missed call gets the old date (86400000 ms after
		// the epoch) and the incoming call keeps the current time.
		App.getChatStorage().getWritableDatabase().execSQL("UPDATE call_log SET date = 86400000");
		App.getChatStorage().saveCallLog(null, BOB, CallLog.Calls.INCOMING_TYPE);
		ListView list = recentList();
		assertEquals(2, list.getAdapter().getCount());
		// The older call sits at position 1, so the list puts the newest call first.
		View older = list.getAdapter().getView(1, null, list);
		// No contact matches this number, so the name field falls back to the raw number.
		assertEquals("+639998887777", text(older, R.id.call_logs_fragment_list_item_name));
		// The expected date comes from the same ChatStorage helper, so the check does not depend
		// on the test machine's time zone or locale.
		assertEquals(ChatStorage.convertMillisTimeToDate("86400000"), text(older, R.id.call_logs_fragment_list_item_time));

		View row = list.getAdapter().getView(0, null, list);
		// openRowDialog is called again before each button, so every button is pressed on a dialog
		// that the row click has just shown.
		openRowDialog(row).findViewById(R.id.button_message).performClick();
		Intent next = nextStarted();
		assertEquals(MessageComposeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(BOB, next.getStringExtra("number"));
		openRowDialog(row).findViewById(R.id.button_save).performClick();
		next = nextStarted();
		// Save hands the number to the system's show-or-create-contact screen as a tel: URI.
		assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, next.getAction());
		assertEquals("tel:" + BOB, next.getDataString());
		openRowDialog(row).findViewById(R.id.button_call_log_delete).performClick();
		// Delete updates both the adapter and the storage: two rows become one.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, App.getChatStorage().getCallLogs().getCount());
	}

	private ListView recentList() {
		MainNavigationActivityNew main = open(MainNavigationActivityNew.class);
		// Selecting the tab and then idling lets the tab's fragment build its view before the list
		// is looked up.
		main.mTabHost.setCurrentTabByTag("Recent");
		idle();
		return (ListView) main.findViewById(R.id.call_logs_fragment_list);
	}

	private static Dialog openRowDialog(View row) {
		row.performClick();
		// If the click showed nothing, the latest dialog would be an older, dismissed one, so the
		// isShowing check catches it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * A missing id or a view that is not a TextView fails here with an exception rather than an
	 * assertion.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
