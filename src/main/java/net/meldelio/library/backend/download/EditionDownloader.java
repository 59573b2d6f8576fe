package net.meldelio.library.backend.download;

import android.content.Context;
import android.content.Intent;

import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.entities.Edition;

/**
 * Entry point of the screens into the download service.
 */
public class EditionDownloader {

	private static final String TAG = EditionDownloader.class.getName();

	/**
	 * Makes callback the receiver of the download events and starts the download service for the
	 * edition.
	 */
	public static void startDownloadEdition(IDownloadCallback callback, Context context, Edition edition) {
		MyLog.d(TAG, "start download of edition " + edition.getID());
		EditionDownloadService.setCallback(callback);
		Intent intent = new Intent(context, EditionDownloadService.class);
		intent.putExtra(EditionDownloadService.EXTRA_EDITION, edition);
		context.startService(intent);
	}

	/**
	 * Makes callback (the screen being resumed) the receiver of the events of downloads in
	 * progress, then calls its onBindCallbackFinished.
	 */
	public static void bindCallback(IDownloadCallback callback, Context context) {
		EditionDownloadService.setCallback(callback);
		callback.onBindCallbackFinished();
	}
}
