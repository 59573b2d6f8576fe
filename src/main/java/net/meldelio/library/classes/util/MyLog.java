/*
 * Forwards each level to android.util.Log and writes stack traces at error level under the tag
 * "MyLog".
 */
package net.meldelio.library.classes.util;

import android.util.Log;

/**
 * The app's logging front over android.util.Log.
 */
public class MyLog {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it is logged.
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void printStackTrace(Throwable t) {
		Log.e("MyLog", Log.getStackTraceString(t));
	}
}
