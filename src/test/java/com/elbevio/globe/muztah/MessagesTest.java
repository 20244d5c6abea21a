/*
 * Exercises the messages list, the conversation screen and the new-message screen. Each test signs
 * in and saves or sends messages. It then checks the rows shown, what FarSide reports as sent and
 * to whom, and what App.getChatStorage holds. Numbers are typed in local form and stored in plus
 * form, so stored messages are read back under BOB. The private helpers open screens by intent,
 * fill a field and tap its send button, read text from a view, and find a shown dialog by its
 * title.
 */
package com.elbevio.globe.muztah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.globetel.yo.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.linphone.ChatMessage;
import org.linphone.LinphoneManager;
import org.linphone.core.FarSide;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.stubs.contacts.ContactsProvider;

public class MessagesTest extends AppTestCase {

	private static final String ME = "638171234567";
	private static final String BOB = "+639171234567";

	// 9. Messages tab

	@Test
	public void messagesTabListsConversationsAndOpensOne() throws Exception {
		signIn(ME, "alice");
		// The contact is saved in local form, yet the row still resolves it for messages saved
		// under the plus-form BOB.
		ContactsProvider.addContact(app.getContentResolver(), "Bob", "09171234567");
		App.getChatStorage().saveMessage(BOB, ME, "Hi");
		App.getChatStorage().saveMessage(BOB, ME, "Are you there?");
		ListView list = messagesList();
		View row = list.getAdapter().getView(0, null, list);
		// Two unread messages from BOB put the count in brackets after the contact name, and the
		// preview shows the later message.
		assertEquals("Bob (2)", text(row, R.id.messages_list_list_item_name));
		assertEquals("Are you there?", text(row, R.id.messages_list_list_item_new_message));
		assertEquals(BOB, text(row, R.id.messages_list_list_item_number));
		row.findViewById(R.id.messages_list_list_item_layout).performClick();
		// Tapping the row starts the conversation, passing the plus-form number as the number
		// extra.
		Intent next = nextStarted();
		assertEquals(BOB, next.getStringExtra("number"));
		open(next);
		// Opening the conversation marks its messages read.
		assertEquals(0, App.getChatStorage().getUnreadMessageCount(BOB));
	}

	@Test
	public void longPressDeletesConversationAndUnknownNumberShowsAsName() {
		signIn(ME, "alice");
		// Saved with an empty first argument, this conversation is with a number that has no
		// contact, so its row later shows the number as the name.
		App.getChatStorage().saveMessage("", "+639998887777", "Sent");
		App.getChatStorage().saveMessage(BOB, ME, "Hi");
		ListView list = messagesList();
		assertEquals(2, list.getAdapter().getCount());
		// A press held on the row itself, as a finger does.
		View held = list.getChildAt(0);
		held.dispatchTouchEvent(DialPadTest.touch(MotionEvent.ACTION_DOWN));
		// Holding for a second runs past the long-press timeout before the finger lifts, so the
		// touch counts as a long press, not a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		held.dispatchTouchEvent(DialPadTest.touch(MotionEvent.ACTION_UP));
		assertEquals("Conversation deleted", ShadowToast.getTextOfLatestToast());
		// The long press deletes the conversation without also opening it.
		assertNull(nextStarted());
		assertTrue(App.getChatStorage().getMessages(BOB).isEmpty());
		// Only the other conversation is left, at position 0.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("+639998887777", text(row, R.id.messages_list_list_item_name));
	}

	// 10. Conversation

	@Test
	public void conversationSendsShortMessage() throws Exception {
		signIn(ME, "alice");
		// Opened with the local number; the address checked below is built from the plus form.
		Activity screen = conversation("09171234567");
		send(screen, R.id.message_conversation_fragment_message_field, "Hello", R.id.message_conversation_fragment_send);
		assertEquals("Hello", FarSide.lastSentMessage());
		assertEquals("sip:" + BOB + "@voip.example", FarSide.lastMessageTo());
		// Stored messages and the list are read only after idle().
		idle();
		List<ChatMessage> stored = App.getChatStorage().getMessages(BOB);
		assertEquals("Hello", stored.get(0).getMessage());
		// A sent message is stored as outgoing.
		assertFalse(stored.get(0).isIncoming());
		assertEquals(1, ((ListView) screen.findViewById(R.id.message_conversation_fragment_compose_list)).getAdapter().getCount());
		// The field is cleared once the message goes out.
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.message_conversation_fragment_message_field));
	}

	@Test
	public void longMessageOutsideYoRangeGoesInNumberedPartsAfterConfirmation() throws Exception {
		signIn(ME, "alice");
		StringBuilder b = new StringBuilder();
		while (b.length() < 400) b.append("word").append(b.length()).append(' ');
		String longText = b.toString().trim();
		send(conversation("09171234567"), R.id.message_conversation_fragment_message_field, longText, R.id.message_conversation_fragment_send);
		// Nothing goes out before the user confirms the split.
		assertTrue(FarSide.sentMessages().isEmpty());
		AlertDialog confirm = dialogTitled("Sending multiple messages.");
		assertEquals("Your message will be sent in 3 parts. Additional charges may apply. Please confirm.", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		List<String> parts = FarSide.sentMessages();
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			String prefix = "(" + (i + 1) + "/3)";
			// Each part starts with its (i/3) prefix and is at most 159 characters, prefix
			// included. A 5-character prefix leaves 154 for text, so two parts hold at most 308
			// characters and text of 399 or more needs three.
			assertTrue(parts.get(i), parts.get(i).startsWith(prefix) && parts.get(i).length() <= 159);
			joined.append(parts.get(i).substring(prefix.length()));
		}
		// Stripping the prefixes and joining the parts gives back the text exactly, so the split
		// loses no spaces or characters.
		assertEquals(longText, joined.toString());
		// Each part is stored as a message of its own.
		assertEquals(3, App.getChatStorage().getMessages(BOB).size());
		// A Yo number gets the same text whole, without asking.
		send(conversation("08171234567"), R.id.message_conversation_fragment_message_field, longText, R.id.message_conversation_fragment_send);
		assertEquals(longText, FarSide.lastSentMessage());
	}

	@Test
	public void notDeliveredIsRetriedAndGivenUpAfterFiveTries() throws Exception {
		signIn(ME, "alice");
		Activity screen = conversation("09171234567");
		// Only the first attempt is refused, so the retry goes through: two sends and one stored
		// message.
		FarSide.refuseNextMessage("Busy");
		send(screen, R.id.message_conversation_fragment_message_field, "Once", R.id.message_conversation_fragment_send);
		idle();
		assertEquals(2, FarSide.sentMessages().size());
		assertEquals(1, App.getChatStorage().getMessages(BOB).size());

		// FarSide's send count starts again from zero; the stored Once message remains.
		FarSide.reset();
		FarSide.refuseNextMessage("Busy");
		send(screen, R.id.message_conversation_fragment_message_field, "Never", R.id.message_conversation_fragment_send);
		// Each pass queues one more refusal while i attempts have been made. It then runs
		// main-looper tasks one at a time, at most 20, until the retry shows up as attempt i + 1.
		// After the loop, all five attempts have been refused.
		for (int i = 1; i < 5; i++) {
			FarSide.refuseNextMessage("Busy");
			for (int n = 0; n < 20 && FarSide.sentMessages().size() == i; n++) shadowOf(Looper.getMainLooper()).runOneTask();
		}
		idle();
		assertEquals(5, FarSide.sentMessages().size());
		assertEquals("Failed to send message", ShadowToast.getTextOfLatestToast());
		// The undelivered message is not stored; only Once is there.
		assertEquals(1, App.getChatStorage().getMessages(BOB).size());
	}

	@Test
	public void incomingMessageShowsInOpenConversationAsRead() throws Exception {
		signIn(ME, "alice");
		Activity screen = conversation("09171234567");
		// A message arrives from the number of the open conversation.
		FarSide.sendMessageFrom("09171234567", "Hi back");
		idle();
		assertEquals(1, ((ListView) screen.findViewById(R.id.message_conversation_fragment_compose_list)).getAdapter().getCount());
		assertEquals("Hi back", App.getChatStorage().getMessages(BOB).get(0).getMessage());
		// It shows in the open list and is stored already read.
		assertEquals(0, App.getChatStorage().getUnreadMessageCount(BOB));
	}

	// 11. New message

	@Test
	public void newMessageSendsToTypedNumber() {
		signIn(ME, "alice");
		MessageComposeActivity screen = open(MessageComposeActivity.class);
		((TextView) screen.findViewById(R.id.message_compose_fragment_number_field)).setText("0917 123 4567");
		// The spaces in the typed number are dropped, and the message is sent in plus form.
		send(screen, R.id.message_compose_fragment_message_field, "Hello", R.id.message_compose_fragment_send);
		// The new-message screen addresses a different SIP domain from the one the conversation
		// screen uses.
		assertEquals("sip:" + BOB + "@g-webcall.com", FarSide.lastMessageTo());
		idle();
		assertEquals("Hello", App.getChatStorage().getMessages(BOB).get(0).getMessage());
		assertEquals("Successfuly sent message", ShadowToast.getTextOfLatestToast());
		// On success the screen toasts and closes.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutSipCoreBothMessageScreensReportTheFailure() throws Exception {
		signIn(ME, "alice");
		Activity screen = conversation("09171234567");
		MessageComposeActivity compose = open(new Intent(app, MessageComposeActivity.class).putExtra("number", "09171234567"));
		// Both screens are open before the SIP core is destroyed, so each must cope with it going
		// away.
		LinphoneManager.destroy();
		send(screen, R.id.message_conversation_fragment_message_field, "Hi", R.id.message_conversation_fragment_send);
		// The conversation reports the failure at once, without idle(); the new-message screen is
		// checked after idle().
		assertEquals("Failed to send message", ShadowToast.getTextOfLatestToast());
		// Cleared so the next check cannot pass on the earlier toast.
		ShadowToast.reset();
		send(compose, R.id.message_compose_fragment_message_field, "Hi", R.id.message_compose_fragment_send);
		idle();
		assertEquals("Failed to send message", ShadowToast.getTextOfLatestToast());
		// On failure the new-message screen stays open, and neither screen stores the message.
		assertFalse(compose.isFinishing());
		assertTrue(App.getChatStorage().getMessages(BOB).isEmpty());
	}

	@Test
	public void noNetworkAlertsOnBothMessageScreens() throws Exception {
		signIn(ME, "alice");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a disconnected Wi-Fi one, then broadcasts the change so the
		// static hasNetwork flag turns false.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(MessageComposeActivity.hasNetwork);
		// The conversation alerts and does not send.
		send(conversation("09171234567"), R.id.message_conversation_fragment_message_field, "Hi", R.id.message_conversation_fragment_send);
		assertEquals("There seems to be no internet connection. Are you sure you are connected to the internet?",
				shadowOf(dialogTitled("Sending fail")).getMessage());
		assertTrue(FarSide.sentMessages().isEmpty());
		// So does the new-message screen.
		ShadowDialog.reset();
		// ShadowDialog.reset forgets the first alert, so the lookup below can only match one
		// raised by this screen.
		MessageComposeActivity compose = open(new Intent(app, MessageComposeActivity.class).putExtra("number", "09171234567"));
		send(compose, R.id.message_compose_fragment_message_field, "Hi", R.id.message_compose_fragment_send);
		assertNotNull(dialogTitled("Sending fail"));
		assertTrue(FarSide.sentMessages().isEmpty());
	}

	/**
	 * Opens the main screen, switches to the Messages tab and returns its list view.
	 */
	private ListView messagesList() {
		MainNavigationActivityNew main = open(MainNavigationActivityNew.class);
		main.mTabHost.setCurrentTabByTag("Messages");
		idle();
		return (ListView) main.findViewById(R.id.messages_list_fragment_list);
	}

	private Activity conversation(String number) throws Exception {
		return open(new Intent(app, MessageConversationActivity.class).putExtra("number", number));
	}

	/**
	 * Types text into field and taps button without idling; callers idle when they need the
	 * outcome.
	 */
	private static void send(Activity screen, int field, String text, int button) {
		((TextView) screen.findViewById(field)).setText(text);
		screen.findViewById(button).performClick();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Searches every dialog shown so far, not only the latest, comparing titles as strings; the
	 * test fails when none matches.
	 */
	private static AlertDialog dialogTitled(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
		}
		throw new AssertionError("no dialog " + title);
	}
}
