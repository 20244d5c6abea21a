package com.elbevio.globe.muztah;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.globetel.yo.R;

import java.util.Locale;

import org.linphone.ChatStorage;

/**
 * The application: holds the signed-in user's chat storage, the state of the current call and the
 * phone number helpers the screens share. All members are static; the instance is kept from
 * onCreate.
 */
public class App extends Application {

	/**
	 * Start of the current call, set when its streams start running; the caller screen counts the
	 * shown duration from it.
	 */
	public static long currentCallStartMillis;

	/**
	 * Call-log row of the call this app placed, as ChatStorage.saveCallLog returned it; -1 when no
	 * row waits for its duration.
	 */
	public static int currentCallId = -1;

	/**
	 * Set once in onCreate; every static helper that reads prefs or resources goes through it, so
	 * none may run before Application.onCreate.
	 */
	private static App instance;
	private static ChatStorage chatStorage;
	/**
	 * Number the current storage was opened for; getChatStorage compares it on every call to catch
	 * a change of signed-in number.
	 */
	private static String chatStorageOwner;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// A new application opens its own storage and has logged no call yet.
		chatStorage = null;
		currentCallId = -1;
		// Keeps MessageComposeActivity.hasNetwork in step with the connection for both message
		// screens; it is read once now, since no broadcast may come before the first send.
		BroadcastReceiver networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MessageComposeActivity.refreshNetworkState(context);
			}
		};
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		MessageComposeActivity.refreshNetworkState(this);
	}

	/**
	 * @return the chat storage of the signed-in number, made on first use and made anew when
	 *         another number has signed in
	 */
	public static synchronized ChatStorage getChatStorage() {
		String owner = getUserNumber();
		// A sign-out changes the owner too, so the next call opens a storage for the number read
		// then.
		if (chatStorage == null || !owner.equals(chatStorageOwner)) {
			chatStorage = new ChatStorage(instance, owner);
			chatStorageOwner = owner;
		}
		return chatStorage;
	}

	/**
	 * Switches to the chat storage of the number that has just signed in (activity: the login
	 * screen).
	 */
	public static synchronized void swapChatStorage(Activity activity) {
		// Clearing forces a new ChatStorage even when the same number signs in again, which the
		// owner check alone would not do.
		chatStorage = null;
		getChatStorage();
	}

	/**
	 * @return the signed-in SIP number (e.g. "63817xxxxxxx"), or "" when no one is signed in
	 */
	public static String getUserNumber() {
		return PreferenceManager.getDefaultSharedPreferences(instance).getString(instance.getString(R.string.pref_username_key), "");
	}

	/**
	 * @return the remembered username, or "" when none is remembered
	 */
	public static String getUsername() {
		return instance.getSharedPreferences("rememberedCredentials", Context.MODE_PRIVATE).getString("username", "");
	}

	/**
	 * Whether number is in the app's own number range: "817" and seven more digits, written bare or
	 * after "0", "63" or "+63", e.g. 08171234567, 8171234567, 638171234567, +638171234567.
	 */
	public static boolean isYoNumber(String number) {
		// matches() needs the whole string to fit, so "0817 123 4567" with spaces is false; pass
		// it through cleanNumber first when that can occur.
		return number != null && number.matches("(\\+63|63|0)?817\\d{7}");
	}

	/**
	 * The number with the country code and no plus: 0817..., 817..., +63817... give 63817....
	 */
	public static String toNumberWithAreaCode(String number) {
		number = toNumberInPlusFormat(number);
		return number.startsWith("+") ? number.substring(1) : number;
	}

	/**
	 * The number in plus format: a leading 0 becomes +63, 817... and 63... get the missing +63 or
	 * +; a number already starting with + is kept. Spaces, dashes and brackets are dropped first.
	 */
	public static String toNumberInPlusFormat(String number) {
		number = cleanNumber(number);
		// A number already starting with "+" matches none of these prefixes and comes back cleaned
		// but unchanged, as does any other form, e.g. "12345".
		if (number.startsWith("0")) return "+63" + number.substring(1);
		if (number.startsWith("817")) return "+63" + number;
		if (number.startsWith("63")) return "+" + number;
		return number;
	}

	/**
	 * @return "sip:" + number + "@webcall.example"
	 */
	public static String toSipUriWithWebcall(String number) {
		return "sip:" + number + "@webcall.example";
	}

	/**
	 * Drops the spaces, dashes and brackets a contact's number may hold, e.g. "(0817) 123-4567"
	 * gives "08171234567". A missing number gives "".
	 */
	public static String cleanNumber(String number) {
		return number == null ? "" : number.replaceAll("[\\s()\\[\\]-]", "");
	}

	/**
	 * Formats a duration, e.g. 3725 seconds gives "01:02:05".
	 */
	public static String toHMSFormat(long seconds) {
		// Hours are not capped at 24, e.g. 90000 seconds gives "25:00:00".
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Runs r on the main thread.
	 */
	public static void post(Runnable r) {
		// Always queued, even from the main thread, so r runs after the caller returns.
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Shows a long toast from any thread.
	 */
	public static void safeToast(final Context context, final String text) {
		post(new Runnable() {
			@Override
			public void run() {
				// context is used when the post runs, so it must still be usable then.
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
