// Stand-in for the phone's contacts provider (authority com.android.contacts), which the device
// owns: contacts and their phone numbers kept in an in-memory SQLite database, answering the
// queries the app makes.
package org.stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * Answers Contacts.CONTENT_URI, Phone.CONTENT_URI and PhoneLookup.CONTENT_FILTER_URI queries; the
 * caller's projection, selection and sort order run as given against views whose columns have the
 * ContactsContract names (_id, display_name, lookup, has_phone_number; _id, contact_id,
 * display_name, data1 for phones). Register it with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
public class ContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int PHONES = 2;
	private static final int PHONE_LOOKUP = 3;

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		matcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
	}

	private SQLiteDatabase db;

	/**
	 * Adds a contact with its phone numbers through the resolver and returns its _id.
	 */
	public static long addContact(ContentResolver resolver, String displayName, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put(Contacts.DISPLAY_NAME, displayName);
		long id = ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, contact));
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(Phone.CONTACT_ID, id);
			phone.put(Phone.NUMBER, number);
			resolver.insert(Phone.CONTENT_URI, phone);
		}
		return id;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " display_name TEXT COLLATE NOCASE, has_phone_number INTEGER NOT NULL DEFAULT 0)");
		// number_tail holds the digits PhoneLookup matches on (see tail).
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " contact_id INTEGER NOT NULL, data1 TEXT, number_tail TEXT)");
		db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, has_phone_number,"
				+ " CAST(_id AS TEXT) AS lookup FROM contacts");
		db.execSQL("CREATE VIEW phones_view AS SELECT p._id AS _id, p.contact_id AS contact_id,"
				+ " c.display_name AS display_name, p.data1 AS data1, p.number_tail AS number_tail"
				+ " FROM phones p JOIN contacts c ON c._id = p.contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (matcher.match(uri)) {
		case CONTACTS:
			return db.query("contacts_view", projection, selection, selectionArgs, null, null,
					sortOrder);
		case PHONES:
			return db.query("phones_view", projection, selection, selectionArgs, null, null,
					sortOrder);
		case PHONE_LOOKUP:
			return db.query("phones_view", projection, "number_tail = ?",
					new String[] { tail(uri.getLastPathSegment()) }, null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Inserts a contact (display_name) or a phone number (contact_id, data1).
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (matcher.match(uri)) {
		case CONTACTS:
			return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
		case PHONES:
			values.put("number_tail", tail(values.getAsString(Phone.NUMBER)));
			long id = db.insert("phones", null, values);
			db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?",
					new Object[] { values.getAsLong(Phone.CONTACT_ID) });
			return ContentUris.withAppendedId(uri, id);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Throws for every call in this stub, unlike the platform's contacts provider, which updates
	 * and deletes rows.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Gives null for every URI in this stub, unlike the platform's contacts provider, which
	 * returns a MIME type such as Contacts.CONTENT_TYPE.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * The last ten digits of a number, or all of them when there are fewer, so "0817 123 4567"
	 * and "+638171234567" match while short numbers must match whole.
	 */
	private static String tail(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		return digits.substring(Math.max(0, digits.length() - 10));
	}
}
