/*
 * Stand-in for the SIP library's ChatStorage: one SQLite database per signed-in number holding its
 * chat messages, call log and favourite numbers.
 *
 * A conversation is keyed by the other party's number as the conversation screens pass it (plus
 * form, e.g. "+639171234567"): a sent message is saved as saveMessage("", key, text), a received
 * one as saveMessage(key, owner, text).
 */
package org.linphone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatStorage extends SQLiteOpenHelper {
	private static final String CHAT = "chat";
	private static final String CALL_LOG = "call_log";
	private static final String FAVORITE = "favorite";

	private final String owner;

	/**
	 * @param owner the signed-in number; the database is "chat_" + owner + ".db"
	 */
	public ChatStorage(Context context, String owner) {
		super(context, "chat_" + owner + ".db", null, 1);
		this.owner = owner;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + CHAT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, remote TEXT, sender TEXT, receiver TEXT,"
				+ " message TEXT, time INTEGER, incoming INTEGER, read INTEGER)");
		db.execSQL("CREATE TABLE " + CALL_LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, type INTEGER,"
				+ " date INTEGER, duration INTEGER)");
		db.execSQL("CREATE TABLE " + FAVORITE + " (number TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Saves a message stamped now. It is incoming (and unread) when from is neither empty nor the
	 * owner; its conversation is then from, otherwise to.
	 *
	 * @return the message id
	 */
	public int saveMessage(String from, String to, String message) {
		boolean incoming = from != null && from.length() > 0 && !from.equals(owner);
		ContentValues values = new ContentValues();
		values.put("remote", incoming ? from : to);
		values.put("sender", from);
		values.put("receiver", to);
		values.put("message", message);
		values.put("time", System.currentTimeMillis());
		values.put("incoming", incoming ? 1 : 0);
		values.put("read", incoming ? 0 : 1);
		return (int) getWritableDatabase().insert(CHAT, null, values);
	}

	/**
	 * @return the conversation, oldest first
	 */
	public List<ChatMessage> getMessages(String key) {
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		Cursor c = getReadableDatabase().query(CHAT, new String[] { "message", "time", "incoming" }, "remote = ?",
				new String[] { key }, null, null, "time, id");
		while (c.moveToNext()) {
			messages.add(new ChatMessage(c.getString(0), String.valueOf(c.getLong(1)), c.getInt(2) == 1));
		}
		c.close();
		return messages;
	}

	/**
	 * @return the conversation keys, the one with the newest message first
	 */
	public ArrayList<String> getChatList() {
		ArrayList<String> keys = new ArrayList<String>();
		Cursor c = getReadableDatabase().rawQuery("SELECT remote FROM " + CHAT + " GROUP BY remote ORDER BY MAX(time) DESC, MAX(id) DESC", null);
		while (c.moveToNext()) {
			keys.add(c.getString(0));
		}
		c.close();
		return keys;
	}

	public int getUnreadMessageCount(String key) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + CHAT + " WHERE remote = ? AND incoming = 1 AND read = 0",
				new String[] { key });
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	/**
	 * @return the newest message's text, or "" without messages
	 */
	public String getLastTextMessageForContact(String key) {
		String last = last(key, "message");
		return last == null ? "" : last;
	}

	/**
	 * @return the newest message's time in milliseconds, or "0" without messages
	 */
	public String getLastDateForContact(String key) {
		String last = last(key, "time");
		return last == null ? "0" : last;
	}

	private String last(String key, String column) {
		Cursor c = getReadableDatabase().query(CHAT, new String[] { column }, "remote = ?", new String[] { key }, null, null,
				"time DESC, id DESC", "1");
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	/**
	 * Marks every message received in the conversation as read.
	 */
	public void markAllMessagesFromUserAsMarked(String key) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		getWritableDatabase().update(CHAT, values, "remote = ? AND incoming = 1", new String[] { key });
	}

	public void markMessageAsRead(int id) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		getWritableDatabase().update(CHAT, values, "id = ?", new String[] { String.valueOf(id) });
	}

	public void removeDiscussion(String key) {
		getWritableDatabase().delete(CHAT, "remote = ?", new String[] { key });
	}

	/**
	 * Logs a call made now, with duration 0 until setCallLogDuration.
	 *
	 * @param type android.provider.CallLog.Calls INCOMING_TYPE, OUTGOING_TYPE or MISSED_TYPE
	 * @return the row id
	 */
	public int saveCallLog(String name, String number, int type) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("number", number);
		values.put("type", type);
		values.put("date", System.currentTimeMillis());
		values.put("duration", 0L);
		return (int) getWritableDatabase().insert(CALL_LOG, null, values);
	}

	public void setCallLogDuration(int id, long seconds) {
		ContentValues values = new ContentValues();
		values.put("duration", seconds);
		getWritableDatabase().update(CALL_LOG, values, "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * @return columns _id, name, number, type, date (millis), duration (seconds); newest first
	 */
	public Cursor getCallLogs() {
		return getReadableDatabase().query(CALL_LOG, new String[] { "_id", "name", "number", "type", "date", "duration" }, null, null,
				null, null, "date DESC, _id DESC");
	}

	/**
	 * @return the number of rows removed
	 */
	public int removeCallLog(String id) {
		return getWritableDatabase().delete(CALL_LOG, "_id = ?", new String[] { id });
	}

	public void saveFavoriteNumber(String number) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		getWritableDatabase().insertWithOnConflict(FAVORITE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Formats as "hh:mm:ss aa, dd/MM/yy", e.g. "03:04:05 PM, 31/12/24": [0, 11) is the time of
	 * day and [12, 21) the day.
	 */
	public static String convertMillisTimeToDate(String millis) {
		return new SimpleDateFormat("hh:mm:ss aa, dd/MM/yy", Locale.US).format(new Date(Long.parseLong(millis)));
	}
}
