/*
 * Static helpers that build and fire intents. They call or text a number through system apps or
 * the app's own call and compose screens, open a web page, and pick, read, edit, delete and add
 * contacts. The contact pickers send the ordinal of PICK_CONTACT_MOBILE_NUMBER, 0, as the request
 * code, and the URI that comes back can be passed to getContactNumbersFromUri to read its number.
 * IntentBuilder collects extras fluently and then starts an activity or service with them.
 */
package com.elbevio.globe.muztah;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import org.holoeverywhere.widget.Toast;

public class IntentUtil {
	/**
	 * Request codes are ordinals, so inserting a constant ahead of an existing one changes the
	 * code it sends.
	 */
	public static enum REQUEST_CODES {
		PICK_CONTACT_MOBILE_NUMBER
	}

	public static void callNumber(Context context, String mobileNumber) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		// ACTION_CALL places the call straight away rather than opening the dialer, and it needs
		// the CALL_PHONE permission.
		callIntent.setData(Uri.parse("tel:" + mobileNumber));
		context.startActivity(callIntent);
	}

	public static void sendMessage(Context context, String mobileNumber) {
		// Builds an sms URI with the number as its body, which a messaging app opens for that
		// recipient.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",
				mobileNumber, null));
		context.startActivity(sendIntent);
	}

	public static void startActivity(Context context, Class<?> cl) {
		Intent myIntent = new Intent(context, cl);
		context.startActivity(myIntent);
	}

	public static void callNumberViaMuztah(Context context, String number,
			boolean isInCall) {
		Intent intent = new Intent(context, CallerScreenActivity.class);
		intent.putExtra("number", number);
		intent.putExtra("inCall", isInCall);
		context.startActivity(intent);
	}

	public static void sendMessageViaMuztah(Context context, String number) {
		Intent msgIntent = new Intent(context, MessageComposeActivity.class);
		msgIntent.putExtra("number", number);
		context.startActivity(msgIntent);
	}

	public static void openWebpage(Context context, String url) {
		// prefix http if not yet provided
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;

		// If no app handles the URL the start throws, and the toast replaces the crash.
		try {
			Intent openLinkIntent = new Intent();
			openLinkIntent.setAction(Intent.ACTION_VIEW);
			openLinkIntent.setData(Uri.parse(url));
			context.startActivity(openLinkIntent);
		} catch (Exception e) {
			Toast.makeText(context, "Failed to open webpage: " + url,
					Toast.LENGTH_LONG).show();
		}
	}

	public static void getContactNumber(Activity context) {
		Intent contactPickIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// setType clears the data URI the constructor set, so the picker is chosen by the phone
		// MIME type alone; this overload and the fragment one differ only in who receives the
		// result.
		contactPickIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		context.startActivityForResult(
				contactPickIntent,
				IntentUtil.REQUEST_CODES.PICK_CONTACT_MOBILE_NUMBER.ordinal());
	}

	public static void getContactNumber(Fragment f) {
		Intent contactPickIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		contactPickIntent
				.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		f.startActivityForResult(
				contactPickIntent,
				IntentUtil.REQUEST_CODES.PICK_CONTACT_MOBILE_NUMBER.ordinal());
	}

	public static String getContactNumbersFromUri(Context context, Uri uri) {
		// Get the URI and query the content provider for the phone number
		String phoneId = uri.getLastPathSegment();
		Cursor c1 = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone._ID + "=?",
				new String[] { String.valueOf(phoneId) }, null);
		// An empty result makes moveToFirst false and getString throw.
		c1.moveToFirst();
		// Index 1 is NUMBER in the projection above.
		String mobileNumber = c1.getString(1);
		c1.close();
		return mobileNumber;
	}

	public static void editContact(Context context, long contactId) {
		// Example: id 7 gives the contacts URI with /7 appended.
		Uri contactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		Intent editIntent = new Intent();
		editIntent.setAction(Intent.ACTION_EDIT);
		editIntent.setData(contactUri);
		context.startActivity(editIntent);
	}

	public static void deleteContact(Context context, long contactId) {
		Uri contactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		Intent deleteIntent = new Intent();
		deleteIntent.setAction(Intent.ACTION_DELETE);
		deleteIntent.setData(contactUri);
		context.startActivity(deleteIntent);
	}

	public static void addContact(Context context) {
		Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
		addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		context.startActivity(addContactIntent);
	}

	/**
	 * Wraps one intent; each putExtra returns the builder for chaining, and a repeated key
	 * overwrites the earlier value.
	 */
	public static class IntentBuilder {
		private Intent intent;
		private Context context;

		public IntentBuilder(Context context) {
			intent = new Intent();
			this.context = context;
		}

		public IntentBuilder(Context context, Class<?> className) {
			intent = new Intent(context, className);
			this.context = context;
		}

		/**
		 * Starts the same intent on each call, so it can be fired repeatedly with the extras
		 * gathered so far.
		 */
		public void startActivity() {
			context.startActivity(intent);
		}

		public void startService() {
			context.startService(intent);
		}

		public IntentBuilder putExtra(String key, CharSequence string) {
			intent.putExtra(key, string);
			return this;
		}

		public IntentBuilder putExtra(String key, String string) {
			intent.putExtra(key, string);
			return this;
		}

		public IntentBuilder putExtra(String key, String[] strings) {
			intent.putExtra(key, strings);
			return this;
		}

		public IntentBuilder putExtra(String key, boolean bln) {
			intent.putExtra(key, bln);
			return this;
		}

		public IntentBuilder putExtra(String key, boolean[] blns) {
			intent.putExtra(key, blns);
			return this;
		}

		public IntentBuilder putExtra(String key, Bundle bdl) {
			intent.putExtra(key, bdl);
			return this;
		}

	}
}
