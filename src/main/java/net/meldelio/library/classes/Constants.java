package net.meldelio.library.classes;

import android.os.Environment;

import java.io.File;

public class Constants {
	/** The manifest package of the app. */
	public static final String APP_PACKAGE_NAME = "de.meldelio.realdriving";
	/** The folder on external storage that holds the downloaded editions. */
	public static final String LOCAL_PATH = Environment.getExternalStorageDirectory() + File.separator + APP_PACKAGE_NAME;
	public static final String RECEIVER_ITEM_BOUGHT = "net.meldelio.library.ITEM_BOUGHT";
	public static final String RECEIVER_ITEM_REFUNDED = "net.meldelio.library.ITEM_REFUNDED";
}
