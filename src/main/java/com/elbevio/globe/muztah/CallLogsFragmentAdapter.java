package com.elbevio.globe.muztah;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.linphone.ChatStorage;

/**
 * Call log rows over the cursor of ChatStorage.getCallLogs(). Each row view keeps its
 * CallLogsFragmentCallLogListItem as its plain tag, so a recycled view is rebound through
 * replaceData instead of building a new item with new popups and dialog.
 */
public class CallLogsFragmentAdapter extends CursorAdapter {

	/**
	 * The single row type handed to the items.
	 */
	public static final int TYPE_CALL_LOG = 0;

	public CallLogsFragmentAdapter(Context context, Cursor c) {
		// Flags 0: no automatic requery or content observer; rows change only through swapCursor.
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		CallLogsFragmentCallLogListItem item = new CallLogsFragmentCallLogListItem(TYPE_CALL_LOG, getNumber(cursor), getNumber(cursor),
				getTime(cursor), getDuration(cursor), getId(cursor), this);
		View view = item.getView(context, null);
		// bindView reads this tag back to rebind the same item.
		view.setTag(item);
		return view;
	}

	/**
	 * The item is given the number as its contact name too: it looks the display name up itself
	 * and dials or messages that value.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CallLogsFragmentCallLogListItem item = (CallLogsFragmentCallLogListItem) view.getTag();
		item.replaceData(TYPE_CALL_LOG, getNumber(cursor), getNumber(cursor), getTime(cursor), getDuration(cursor), getId(cursor), this);
		// Passing the existing view makes the item refill it rather than inflate a new one.
		item.getView(context, view);
	}

	private static String getNumber(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndexOrThrow("number"));
	}

	private static String getId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndexOrThrow("_id"));
	}

	private static long getDuration(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
	}

	/**
	 * Only the time for calls made today, the full date and time otherwise, as in the messages
	 * list.
	 */
	private static String getTime(Cursor cursor) {
		String date = ChatStorage.convertMillisTimeToDate(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
		String today = ChatStorage.convertMillisTimeToDate(String.valueOf(System.currentTimeMillis()));
		// This depends on convertMillisTimeToDate putting the time in characters 0-10 and the date
		// in 12-20; a change to that format breaks the comparison.
		return date.substring(12, 21).equals(today.substring(12, 21)) ? date.substring(0, 11) : date;
	}
}
