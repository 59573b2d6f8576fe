/*
 * Reads an asset named by a setting into a string, for display as HTML.
 */
package net.meldelio.library.classes.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.SettingsConstants;

public class UtilInfo {
	private static final String TAG = UtilInfo.class.getName();

	/**
	 * The HTML of the asset that setting StoreDetailsFile names; "" when it cannot be read.
	 */
	public static String getInfoFileData(Context context) {
		// The asset name comes from the StoreDetailsFile setting and is opened through the app's
		// AssetManager.
		String name = ProjectProperties.getInstance().getStringProperty(SettingsConstants.StoreDetailsFile);
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The bytes are decoded as UTF-8 in one step after the whole asset has been read.
			return out.toString("UTF-8");
		} catch (IOException e) {
			MyLog.e(TAG, "info file not readable: " + name);
			// A missing or unreadable asset gives "" and an error log entry instead of an
			// exception.
			return "";
		}
	}
}
