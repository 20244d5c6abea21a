/*
 * Binds contact rows from a cursor into list items. It shows a letter header above the first row
 * of each initial, and a banner beside names that have a phone number starting with 0817, +63817
 * or 817. refresh supplies the cursor and the search flag, and also swaps the cursor into the
 * adapter. bindView then reads the previous row through that stored cursor to decide on headers,
 * and getPositionForSection scans the same cursor to map a letter to its first row. Each bound row
 * runs its own phone query against the contacts provider.
 */
package com.elbevio.globe.muztah;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.globetel.yo.R;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ContactsListFragmentAdapter extends CursorAdapter implements
        SectionIndexer {

    /**
     * Same cursor that refresh hands to swapCursor. It is assigned only there, so the
     * constructor's cursor never reaches it. refresh must run before non-search rows past the
     * first are bound or sections are looked up.
     */
    private Cursor c;

    /**
     * When true, bindView hides every section header.
     */
    private boolean isSearch;
    private float mLastX;

    public ContactsListFragmentAdapter(Context context, Cursor c,
                                       boolean autoQuery) {
        super(context, c, autoQuery);

    }

    /**
     * Stores the cursor before swapping it in, so bindView and getPositionForSection read the rows
     * the adapter displays.
     */
    public void refresh(Cursor newCursor, boolean isSearch) {
        this.c = newCursor;
        this.isSearch = isSearch;
        swapCursor(newCursor);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        LinearLayout header = (LinearLayout) view.findViewById(R.id.section);
        TextView name = (TextView) view
                .findViewById(R.id.contacts_list_list_item_name);

        System.out.println("cursor->" + cursor);
        TextView tvheader = (TextView) view.findViewById(R.id.text_header);

        // Captured before c is moved to the previous row below; once refresh has run, c and this
        // cursor are the same object.
        int position = cursor.getPosition();

        String nameString = ContactsUtil.getNameFromListOfNamesRow(cursor);
        System.out.println("nameString->" + nameString);
        // A header shows when the row is first or its uppercased initial differs from the previous
        // row's. For example, previous "anna" and current "Alex" both give 'A', so the header is
        // hidden. An empty display name would make charAt(0) throw.
        if (!isSearch) {

            char firstChar = nameString.toUpperCase(Locale.getDefault())
                    .charAt(0);

            if (position == 0) {
                setSection(header, tvheader, nameString, context);

            } else {
                // Moves the shared cursor off the row being bound; nameString and position were
                // read beforehand, so the rest of this row's work does not use the cursor.
                c.moveToPosition(position - 1);
                String preLabel = ContactsUtil.getNameFromListOfNamesRow(c);
                System.out.println("preLabel->" + preLabel);
                char preFirstChar = preLabel.toUpperCase(Locale.getDefault())
                        .charAt(0);

                System.out.println("preFirstChar->" + preFirstChar);
                if (firstChar != preFirstChar) {

                    setSection(header, tvheader, nameString, context);
                } else {
                    header.setVisibility(View.GONE);

                }
            }
        } else {

            header.setVisibility(View.GONE);
        }


        Uri mContactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String mProjection[] = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};

        String mSelection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?";

        // Phone rows are matched by exact display name, so two contacts with the same name get the
        // same banner result.
        String mSelectionArgs[] = {nameString};

        Cursor mCursor = context.getContentResolver().query(
                mContactsUri,
                mProjection,
                mSelection,
                mSelectionArgs,
                null);

        // Cleared first, since a recycled row may still show the banner of an earlier contact.
        view.findViewById(R.id.image_yo_banner).setVisibility(View.GONE);
        name.setPadding(0, 0, 0, 0);
        mCursor.moveToFirst();
        // Stops at the first number with one of the three prefixes, showing the banner and
        // indenting the name by 10 pixels; with no such number the cleared state set above stays.
        while (mCursor.isAfterLast() == false) {
            String phoneNumber = mCursor.getString(mCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
            if (phoneNumber.startsWith("0817") || phoneNumber.startsWith("+63817") || phoneNumber.startsWith("817")) {
                view.findViewById(R.id.image_yo_banner).setVisibility(View.VISIBLE);
                name.setPadding(10, 0, 0, 0);
                break;
            } else {
                view.findViewById(R.id.image_yo_banner).setVisibility(View.GONE);
                name.setPadding(0, 0, 0, 0);
            }
            mCursor.moveToNext();
        }
        mCursor.close();


        name.setText(nameString);

    }

    /**
     * Shows the label's first character as stored, not uppercased, so "alex" heads its section
     * with "a" even though bindView compared 'A'.
     */
    private void setSection(LinearLayout ly, TextView view, String label,
                            Context context) {
        view.setTextColor(Color.BLACK);
        view.setText(label.substring(0, 1));
        view.setTextSize(18);
        view.setTypeface(null, Typeface.BOLD);
        view.setPadding(0, 0, 0, 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        ly.setVisibility(View.VISIBLE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup arg2) {

        return LayoutInflater.from(context).inflate(
                R.layout.contacts_list_list_item, null);
    }

    /**
     * section is treated as a character code. '#' maps to row 0; otherwise rows are scanned from
     * the top for the first name whose uppercased initial equals it, and -1 means none. For
     * example, section 'B' over "Alice", "bob" returns 1. The scan leaves the shared cursor on the
     * last row it read.
     */
    @Override
    public int getPositionForSection(int section) {
        // @TODO: Add code to get indices
        if (section != '#') {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                String name = ContactsUtil.getNameFromListOfNamesRow(c);
                char firstChar = name.toUpperCase(Locale.getDefault()).charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        } else {
            return 0;
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int arg0) {
        // @TODO: Add code to get indices

        return 0;
    }

    /**
     * Returns no section array, so no section labels are offered.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

}
