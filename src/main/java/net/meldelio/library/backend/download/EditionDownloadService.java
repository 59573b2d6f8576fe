package net.meldelio.library.backend.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.meldelio.library.classes.Constants;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.classes.util.UtilFile;
import net.meldelio.library.entities.Edition;

/**
 * Downloads editions one command at a time on a single worker thread. Each edition given in an
 * intent is prepared by an EditionDownloadPreparer, which queues one command per file.
 */
public class EditionDownloadService extends Service {

	private static final String TAG = EditionDownloadService.class.getName();
	public static final String EXTRA_EDITION = "edition";
	public static final int ERROR_DOWNLOAD_FAILED = 1;

	private static final ThreadPoolExecutor sWorker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());
	/** The edition of the command running on the worker; commands it queues belong to it too. */
	private static final ThreadLocal<String> sCurrentEdition = new ThreadLocal<String>();
	/** Editions in download, with the number of their pages that have arrived. Guarded by the class. */
	private static final HashMap<String, Integer> sPagesDone = new HashMap<String, Integer>();
	private static volatile IDownloadCallback sCallback;
	private static EditionDownloadService sService;
	private static int sLastStartId;

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (EditionDownloadService.class) {
			sService = this;
		}
	}

	@Override
	public void onDestroy() {
		synchronized (EditionDownloadService.class) {
			sService = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Edition edition = intent != null ? intent.getParcelableExtra(EXTRA_EDITION) : null;
		synchronized (EditionDownloadService.class) {
			sLastStartId = startId;
			if (edition == null || sPagesDone.containsKey(edition.getID())) {
				MyLog.d(TAG, "nothing to start");
				stopIfIdle();
				return START_NOT_STICKY;
			}
			sPagesDone.put(edition.getID(), 0);
		}
		MyLog.d(TAG, "download edition " + edition.getID());
		sWorker.execute(new Job(edition.getID(), new EditionDownloadPreparer(this, edition)));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static void setCallback(IDownloadCallback callback) {
		sCallback = callback;
	}

	/**
	 * Queues a command on the worker thread. A command queued by another command of the worker
	 * belongs to the same edition and is dropped when that edition fails.
	 */
	public static void executeCommand(Runnable command) {
		sWorker.execute(new Job(sCurrentEdition.get(), command));
	}

	/**
	 * Reports that page curPage of the edition has arrived; once pageCount pages are in, the
	 * download is finished. Editions that are not in download (failed ones) are ignored.
	 */
	public static void updateStatus(final String editionId, final int curPage, int pageCount) {
		boolean finished;
		synchronized (EditionDownloadService.class) {
			Integer done = sPagesDone.get(editionId);
			if (done == null) {
				return;
			}
			finished = done + 1 >= pageCount;
			if (finished) {
				sPagesDone.remove(editionId);
			} else {
				sPagesDone.put(editionId, done + 1);
			}
		}
		final boolean last = finished;
		report(new Runnable() {

			@Override
			public void run() {
				IDownloadCallback callback = sCallback;
				if (callback != null) {
					callback.onDownloadPartComplete(editionId, curPage);
					if (last) {
						callback.onDownloadFinished(editionId);
					}
				}
			}
		});
		if (finished) {
			stopIfIdle();
		}
	}

	/**
	 * Ends the download of the edition: drops its queued commands, deletes its partial folder
	 * and reports the error once.
	 */
	public static void downloadFaild(final String editionId, String categoryId) {
		synchronized (EditionDownloadService.class) {
			if (sPagesDone.remove(editionId) == null) {
				return;
			}
			sWorker.getQueue().removeIf(r -> editionId.equals(((Job) r).mEditionId));
		}
		MyLog.d(TAG, "download failed: " + editionId);
		UtilFile.deleteDir(new java.io.File(Constants.LOCAL_PATH + java.io.File.separator + categoryId + java.io.File.separator + editionId));
		report(new Runnable() {

			@Override
			public void run() {
				IDownloadCallback callback = sCallback;
				if (callback != null) {
					callback.onError(editionId, ERROR_DOWNLOAD_FAILED);
				}
			}
		});
		stopIfIdle();
	}

	/**
	 * Hands a report to the UI thread. The posts keep the order of the calls, and the screen that
	 * is bound when a report runs gets it.
	 */
	private static void report(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static synchronized void stopIfIdle() {
		if (sPagesDone.isEmpty() && sService != null) {
			// Stops only if no later start has arrived.
			sService.stopSelf(sLastStartId);
		}
	}

	private static class Job implements Runnable {
		private final String mEditionId;
		private final Runnable mCommand;

		Job(String editionId, Runnable command) {
			mEditionId = editionId;
			mCommand = command;
		}

		@Override
		public void run() {
			sCurrentEdition.set(mEditionId);
			try {
				mCommand.run();
			} finally {
				sCurrentEdition.remove();
			}
		}
	}
}
