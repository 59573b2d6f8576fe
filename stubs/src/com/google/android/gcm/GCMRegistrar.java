// Stand-in for Google's GCM client library (com.google.android.gcm.GCMRegistrar, gcm.jar), which
// can't be had here. There is no push service: register() only logs and stores nothing. The id
// GCM would keep is kept in the same shared preferences; setRegistrationId lets a test or host
// give one, as the push service would. Own code written from the app's calls.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class GCMRegistrar {
	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Nothing to check: the stand-in runs on any device. */
	public static void checkDevice(Context context) {
	}

	/** The stored registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		return getPrefs(context).getString(PROPERTY_REG_ID, "");
	}

	/** Without a push service no id is ever given, so nothing is stored. */
	public static void register(Context context, String... senderIds) {
		Log.i(TAG, "no push service: registration for " + senderIds.length + " sender(s) is not answered");
	}

	public static void onDestroy(Context context) {
	}

	/** Stores an id as the push service's answer would. */
	public static void setRegistrationId(Context context, String regId) {
		getPrefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
