/*
 * Static helpers over the Android contacts provider. Each get... method runs one query and returns
 * the open cursor, which the caller must close. getLookupKey, getContactId, getLookupUri(Cursor)
 * and getNameFromListOfNamesRow read the current row of such a cursor. The methods that return a
 * count or a name, and deleteContact, open and close their own cursors. Logging goes through log,
 * dlog and plog, gated by the public static debug flags.
 */
package com.elbevio.globe.muztah;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import org.holoeverywhere.widget.Toast;

public class ContactsUtil {
    /**
     * Master switch: when false nothing is logged. DEBUG_DATA additionally gates dlog and
     * DEBUG_PROCEDURAL gates plog. All three are mutable statics shared by every caller.
     */
    public static boolean DEBUG = true;
    public static boolean DEBUG_DATA = true;
    public static boolean DEBUG_PROCEDURAL = true;

    /**
     * Supplies the log tag, the simple name "ContactsUtil".
     */
    private static Class<?> thisClass = ContactsUtil.class;

    public static Cursor getNamesAndNumbers(Context context) {
        // Queries phone data rows, so a contact with three numbers yields three rows, sorted by
        // display name. NUMBER and DATA1 name the same provider column, so it appears twice in the
        // projection.
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DATA,
                ContactsContract.CommonDataKinds.Phone.DATA1,
                ContactsContract.CommonDataKinds.Phone.DATA2,
                ContactsContract.CommonDataKinds.Phone.DATA3,
                ContactsContract.CommonDataKinds.Phone.DATA4,
                ContactsContract.CommonDataKinds.Phone.DATA5,
                ContactsContract.CommonDataKinds.Phone.DATA6,
                ContactsContract.CommonDataKinds.Phone.DATA7,
                ContactsContract.CommonDataKinds.Phone.DATA8,
                ContactsContract.CommonDataKinds.Phone.DATA9,
                ContactsContract.CommonDataKinds.Phone.DATA10,
                ContactsContract.CommonDataKinds.Phone.DATA11,
                ContactsContract.CommonDataKinds.Phone.DATA12,
                ContactsContract.CommonDataKinds.Phone.DATA13,
                ContactsContract.CommonDataKinds.Phone.DATA14,
                ContactsContract.CommonDataKinds.Phone.MIMETYPE,
        };
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        Cursor people = context.getContentResolver().query(uri, projection, null, null, sortOrder);

        return people;
    }

    public static Cursor getListOfNames(Context context) {
        plog("Getting names");
        // One row per aggregated contact, including contacts with no phone number. There is no
        // LOOKUP_KEY column, so getLookupKey cannot read this cursor.
        Uri uri = ContactsContract.Contacts.CONTENT_URI;

        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME};

        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME;

        Cursor people = context.getContentResolver().query(uri, projection, null, null, sortOrder);
        return people;
    }

    public static Cursor getListOfNamesWithMobileNumbers(Context context) {
        plog("Getting names");
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME};

        // Keeps contacts with at least one phone number of any type; the provider stores the flag
        // as 1 or 0, bound here as the string "1".
        String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?";
        String[] selectionArgs = new String[]{"1"};
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME;
        Cursor people = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        return people;
    }

    public static Cursor getListOfNamesBasedOnCharacters(Context context, String prefix) {
        plog("Getting names");
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME
        };

        // The prefix is bound as a LIKE pattern: "jo" becomes "jo%" and matches "John" and "Joan".
        // SQLite LIKE ignores ASCII case, and a % or _ in the prefix acts as a wildcard. With no
        // sort order the provider's default order applies.
        String DATA_WHERE_CONSTRAINT =
                ContactsContract.Contacts.DISPLAY_NAME +
                        " like " +
                        "?" +
                        " AND " +
                        ContactsContract.Contacts.HAS_PHONE_NUMBER +
                        " = " +
                        "?";


        String selection = DATA_WHERE_CONSTRAINT;
        String[] selectionArgs = new String[]{prefix + "%",
                "1"};
        String sortOrder = null;
        Cursor people = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        return people;
    }

    public static Uri getLookupUri(long ContactId, String LookupKey) {
        return ContactsContract.Contacts.getLookupUri(ContactId, LookupKey);
    }

    /**
     * Of this class's queries, only getListOfNamesWithMobileNumbers and
     * getListOfNamesBasedOnCharacters return both LOOKUP_KEY and _ID. These readers and
     * getLookupUri(Cursor) need a cursor from one of them, positioned on a row.
     */
    public static String getLookupKey(Cursor contactUsingNameQuery) {
        return contactUsingNameQuery.getString(contactUsingNameQuery.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
    }

    public static long getContactId(Cursor contactUsingNameQuery) {
        return contactUsingNameQuery.getLong(contactUsingNameQuery.getColumnIndex(ContactsContract.Contacts._ID));
    }

    public static Uri getLookupUri(Cursor contactUsingNameQuery) {
        return getLookupUri(getContactId(contactUsingNameQuery), getLookupKey(contactUsingNameQuery));
    }

    public static String getNameFromListOfNamesRow(Cursor listOfNamesRow) {
        // Reads the DISPLAY_NAME column of the current row; the conditional yields that column's
        // index on both branches.
        return listOfNamesRow.getString(listOfNamesRow.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME) != -1 ?
                listOfNamesRow.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME) :
                listOfNamesRow.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
    }

    public static String getFirstAndLastNameUsingNumber(Context c, String number) {
        // Uri.encode escapes characters such as + and space so the number stays one path segment;
        // "+63 917" becomes "%2B63%20917".
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = c.getContentResolver().query(uri, projection, null, null, null);
        // Returns the first match's display name whole as stored, or the number itself when no
        // contact has it.
        String name = (cursor.moveToFirst()) ? cursor.getString(0) : number;
        cursor.close();
        return name;
    }

    public static int countYoNumbers(Context c) {
        //	Set dataUri  to filter phoneNumbers
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        /*	Set projection to display phone numbers  */
        String projection[] = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};

        /*	Set filterExpression for phone numbers  */
        String[] selectionArgs = new String[]{"+63817%", "63817%", "0817%", "817%"};
        // Builds one "number like ?" term per selectionArgs entry, joined by OR, so adding a
        // prefix needs only a new array entry. The count is of phone rows, so one contact with two
        // matching numbers counts twice.
        StringBuilder filterExpression = new StringBuilder();
        for (int x = 0; x < selectionArgs.length; x++) {
            if (x == 0) {
                filterExpression.append(ContactsContract.CommonDataKinds.Phone.NUMBER).append(" like ?");
            } else {
                filterExpression.append(" OR ").append(ContactsContract.CommonDataKinds.Phone.NUMBER).append(" like ?");
            }
        }

        Cursor cur = c.getContentResolver().query(
                uri,   /*  URI to query  */
                projection,/*  columns to return  */
                filterExpression.toString(), /* filter text */
                selectionArgs, /* filter text */
                null   /*  default sort order  */
        );
        int count = cur.getCount();
        cur.close();
        return count;
    }

    public static void deleteContact(Context c, String Name) {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String projection[] = new String[]{ContactsContract.Contacts.LOOKUP_KEY};
        String filterExpression = ContactsContract.Contacts.DISPLAY_NAME + " = ?";
        String[] selectionArgs = new String[]{Name};

        // The name is matched exactly; when several contacts share it, only the contact in the
        // first returned row is deleted.
        Cursor cur = c.getContentResolver().query(
                uri,   /*  URI to query  */
                projection,/*  columns to return  */
                filterExpression, /* filter text or filter columns  */
                selectionArgs, /* filter text  or filter arguments*/
                null   /*  default sort order  */
        );

        // With no contact of that name there is nothing to delete.
        if (!cur.moveToFirst()) {
            cur.close();
            return;
        }

        String lookup = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        cur.close();

        // The lookup URI addresses the whole aggregated contact, so the delete below removes it
        // together with all its raw contacts.
        uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup);

        cur = c.getContentResolver().query(uri, null, null, null, null);
        // moveToFirst followed by moveToPrevious leaves the cursor before the first row, so the
        // moveToNext loop visits every row from the first.
        cur.moveToFirst();
        cur.moveToPrevious();
        // Before deleting, the row count is shown in a toast and each row is logged with its
        // column values separated by tabs.
        Toast.makeText(c, "Number of items: " + cur.getCount(), Toast.LENGTH_LONG).show();
        StringBuilder sb = new StringBuilder();
        while (cur.moveToNext()) {
            sb.delete(0, sb.length());
            for (int x = 0; x < cur.getColumnCount(); x++) {
                sb.append(cur.getString(x) + "\t ");
            }
            Log.v("ContactsUtil", sb.toString());
        }
        cur.close();
        c.getContentResolver().delete(uri, null, null);
    }

    public static Cursor getAccountNamesAndTypes(Context context) {
        plog("Getting account names and types");
        // One row per raw contact, so an account appears once for every contact stored in it.
        Uri uri = ContactsContract.RawContacts.CONTENT_URI;

        String[] projection = new String[]{
                RawContacts._ID,
                RawContacts.ACCOUNT_NAME,
                RawContacts.ACCOUNT_TYPE};

        String sortOrder = RawContacts.ACCOUNT_NAME;

        Cursor people = context.getContentResolver().query(uri, projection, null, null, sortOrder);
        return people;
    }

    public static Cursor getContactsForContactId(Context context, String contactId) {
        plog("Getting contacts for Name");
        dlog("Name: " + contactId);
        // Returns the raw contacts merged into the aggregated contact with the given id, one row
        // per source account.
        Uri uri = RawContacts.CONTENT_URI;
        String[] projection = new String[]{
                RawContacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,

                RawContacts.ACCOUNT_NAME,
                RawContacts.ACCOUNT_TYPE,
                RawContacts.CONTACT_ID};

        String selection = RawContacts.CONTACT_ID + " = ?";
        String[] selectionArgs = new String[]{contactId};

        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME;

        Cursor people = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        return people;
    }

    public static String rowToString(Cursor cursor, int row) {
        StringBuilder sb = new StringBuilder();
        // Saves and restores the cursor position so a caller iterating the cursor is not
        // disturbed. The output is one "column: value" line per column, e.g. "_id:
        // 5\ndisplay_name: Ann\n".
        int lastPosition = cursor.getPosition();
        cursor.moveToPosition(row);
        int colCount = cursor.getColumnCount();
        for (int x = 0; x < colCount; x++) {
            sb.append(cursor.getColumnName(x) + ": " + cursor.getString(x) + "\n");
        }
        cursor.moveToPosition(lastPosition);
        return sb.toString();
    }

    public static void printRowData(Cursor cursor, int row) {
        // Writes through log, so nothing appears while DEBUG is false.
        log("Row Number: " + row);
        log(rowToString(cursor, row));
    }


    public static void saveContact(Context c, String number) {
        // SHOW_OR_CREATE_CONTACT with a tel: URI opens the matching contact if one exists, and
        // otherwise offers to create one with that number.
        Intent i = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + number));
        c.startActivity(i);
    }

    private static void log(String s) {
        if (DEBUG) Log.v(thisClass.getSimpleName(), s);
    }

    private static void dlog(String s) {
        if (DEBUG) if (DEBUG_DATA) Log.d(thisClass.getSimpleName(), "\t" + s);
    }

    private static void plog(String s) {
        if (DEBUG) if (DEBUG_PROCEDURAL) Log.i(thisClass.getSimpleName(), s);
    }
}
