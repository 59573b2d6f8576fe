/*
 * Small Android helpers: looking up switch_ drawables by name, reading the device language code
 * and checking network connectivity.
 */
package net.meldelio.library.classes.util;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.Locale;

public class Util {
	private static final String TAG = Util.class.getName();

	public static int getSwitchDrawable(Context context, String name) {
		// Looks up a drawable named switch_ plus the given name, so "de" looks up "switch_de".
		// getIdentifier returns 0 when no such drawable exists, so callers must handle 0.
		return context.getResources().getIdentifier("switch_" + name, "drawable", context.getPackageName());
	}

	public static String getLanguageString() {
		String lang = Locale.getDefault().getLanguage().trim();
		MyLog.d(TAG, "language string: " + lang);
		return lang;
	}

	public static boolean isOnline(Context c) {
		boolean possible = false;

		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Counts as online only when an active network exists and is both available and connected.
		// With no active network the first check fails and the later calls are skipped.
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
			possible = true;
		} else {
			MyLog.i(TAG, "Internet Connection not Present");
			possible = false;
		}
		return possible;
	}

}
