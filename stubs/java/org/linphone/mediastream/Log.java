/*
 * Stand-in for the SIP library's org.linphone.mediastream.Log: joins its arguments into one line and
 * hands it to android.util.Log under the tag set by the constructor.
 */
package org.linphone.mediastream;

/**
 * Static logging helpers; creating an instance sets the tag every later line uses.
 */
public final class Log {
	private static String tag = "SIP";

	public Log(String tag) {
		Log.tag = tag;
	}

	public static void d(Object... objects) {
		android.util.Log.d(tag, join(objects));
	}

	public static void i(Object... objects) {
		android.util.Log.i(tag, join(objects));
	}

	public static void w(Object... objects) {
		android.util.Log.w(tag, join(objects));
	}

	public static void e(Object... objects) {
		android.util.Log.e(tag, join(objects));
	}

	public static void e(Throwable t, Object... objects) {
		android.util.Log.e(tag, join(objects), t);
	}

	private static String join(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			sb.append(o);
		}
		return sb.toString();
	}
}
