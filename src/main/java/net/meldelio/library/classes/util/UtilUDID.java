/*
 * Stores and reads a device identifier string in the app's default shared preferences under one
 * fixed key. getUDID returns an empty string until setUDID has stored a value.
 */
package net.meldelio.library.classes.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UtilUDID {

    private static final String PREFS_UDID = "prefs_udid";

    public static String getUDID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_UDID, "");
    }
    
    public static void setUDID(Context context, String udid) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously and returns a success flag, which is ignored here.
        prefs.edit().putString(PREFS_UDID, udid).commit();
    }
}
