/*
 * Loads key/value settings once from the bundled asset settings.properties into a single shared
 * instance, then hands them out as strings or yes/no flags. Callers must call init with a Context
 * before reading. Until then, or after releaseProperties, every getter returns its default. The
 * stored Context also serves the device id lookup.
 */
package net.meldelio.library.classes;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.meldelio.library.classes.util.MyLog;

public class ProjectProperties {
	private Properties mProperties;
	private Context mContext;
	private static ProjectProperties instance = null;
	private static final String FILENAME = "settings.properties";
	private static final String TAG = ProjectProperties.class.getName();

	private ProjectProperties(){
	}
	
	public static ProjectProperties getInstance(){
		if(null == instance){
			instance = new ProjectProperties();
		}
		return instance;
	}
	
	public void init(Context context) {
		mContext = context;
		// Only the first init loads the file. Later calls just replace the context, so a reload
		// needs releaseProperties first.
		if (mProperties == null) {
			mProperties = new Properties();
			try {
				InputStream in = mContext.getAssets().open(FILENAME);
				try {
					mProperties.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// If the asset is missing or unreadable, the empty Properties stays in place, so
				// the getters return their defaults instead of failing.
				MyLog.d(TAG, "Error opening asset: " + e.getMessage());
			}
		}
	}

	public void releaseProperties() {
		mProperties = null;
	}

	public String getStringProperty(String key) {
		return mProperties != null ? mProperties.getProperty(key, "") : "";
	}

	public boolean getBooleanProperty(String key) {
		// Only the text "yes", in any case, counts as true. A missing key reads as "no" and gives
		// false.
		return mProperties != null ? mProperties.getProperty(key, "no").equalsIgnoreCase("yes") : false;
	}
	
	/**
	 * Returns an empty string when no context has been supplied through init.
	 */
	public String getAnroidID() {
		String id = "";
		if (mContext == null) {
			MyLog.d(TAG, "no context - no android-id");
		} else {
			id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}
}
