package com.utils;

/**
 * Logging entry point of the application: the part of {@link android.util.Log}
 * that the application uses, passed through unchanged. A null tag is accepted
 * and handed on as is.
 */
public class Log {

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}

	public static boolean isLoggable(String tag, int level) {
		return android.util.Log.isLoggable(tag, level);
	}

	public static int println(int priority, String tag, String msg) {
		return android.util.Log.println(priority, tag, msg);
	}
}
