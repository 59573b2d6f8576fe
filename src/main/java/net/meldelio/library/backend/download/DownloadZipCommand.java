/*
 * Downloads one zip archive from the store and unpacks its entries into the edition folder under
 * LOCAL_PATH/categoryID/editionID. The outcome goes to EditionDownloadService: success counts one
 * more page for the edition through updateStatus, and failure, timeout or interrupt all end in
 * downloadFaild. downloadFaild returns at once for an edition that is no longer in download, so
 * several failure reports for the same edition act only once.
 */
package net.meldelio.library.backend.download;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.meldelio.library.backend.download.network.ILongRunningCommand;
import net.meldelio.library.classes.Constants;
import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.SettingsConstants;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.classes.util.UtilFile;
import net.meldelio.library.entities.File;

/**
 * Downloads a zip file of an edition and unpacks it into the edition folder. The entries keep
 * their paths, so "thumbs/thumb_0001.jpg" lands in the edition's thumbs folder.
 */
public class DownloadZipCommand implements ILongRunningCommand {

	private static final String TAG = DownloadZipCommand.class.getName();
	private File mFile;
	private String mCategoryID;
	private String mEditionID;
	/**
	 * Read once when the command is built, so the URL of the queued command stays fixed even if
	 * the setting changes later.
	 */
	private String mBaseUrl;
	/**
	 * mCurPage is handed on as the page number the callback is told about; mPageCount is the count
	 * that lets updateStatus decide whether this page finishes the edition.
	 */
	private int mCurPage;
	private int mPageCount;

	public DownloadZipCommand(File f, String categoryID, String editionID, int curPage, int pageCount) {
		mFile = f;
		mCategoryID = categoryID;
		mEditionID = editionID;
		mBaseUrl = ProjectProperties.getInstance().getStringProperty(SettingsConstants.StoreUrl);
		mCurPage = curPage;
		mPageCount = pageCount;
	}

	@Override
	public void run() throws IOException {
		String url = mBaseUrl + mFile.getUrl();
		// The same path downloadFaild deletes, so a failed download also removes whatever this
		// archive had already unpacked.
		String editionPath = Constants.LOCAL_PATH + java.io.File.separator + mCategoryID + java.io.File.separator + mEditionID;
		MyLog.d(TAG, "download zip " + url + " to " + editionPath);
		// Exactly one status call per run: updateStatus on success, downloadFaild on failure.
		if (unzipFromUrl(url, editionPath)) {
			EditionDownloadService.updateStatus(mEditionID, mCurPage, mPageCount);
		} else {
			EditionDownloadService.downloadFaild(mEditionID, mCategoryID);
		}
	}

	/**
	 * @return false if the download failed or an entry would leave the edition folder
	 */
	private boolean unzipFromUrl(String url, String editionPath) {
		ZipInputStream zip = null;
		try {
			zip = new ZipInputStream(new URL(url).openConnection().getInputStream());
			// One buffer is reused for every entry of the archive.
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				java.io.File target = new java.io.File(editionPath, entry.getName());
				// ".." or an absolute name must not leave the folder.
				if (!DownloadFileCommand.isInsideFolder(editionPath, target.getPath())) {
					MyLog.d(TAG, "entry outside of edition folder: " + entry.getName());
					return false;
				}
				// A directory entry is its own folder, while a file entry needs its parent, so
				// archives without directory entries still get their folders created on demand.
				java.io.File folder = entry.isDirectory() ? target : target.getParentFile();
				if (!folder.exists()) {
					folder.mkdirs();
					// mkdirs may create several levels, but only the deepest folder gets
					// createNoMediaFile; later entries find it existing and skip the call.
					UtilFile.createNoMediaFile(folder.getPath());
				}
				if (!entry.isDirectory()) {
					OutputStream out = new FileOutputStream(target);
					try {
						int length;
						// On a ZipInputStream, read returns -1 at the end of the current entry,
						// not of the archive, so this loop copies exactly one entry.
						while ((length = zip.read(buffer)) > -1) {
							out.write(buffer, 0, length);
						}
					} finally {
						// Closed in finally so a failed write still releases the file; the
						// IOException then reaches the catch below and the method returns false.
						out.close();
					}
				}
			}
			return true;
		} catch (IOException e) {
			MyLog.d(TAG, "Error: " + e);
			// Any IOException, whether on connecting or on any single entry, fails the whole
			// archive.
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					MyLog.printStackTrace(e);
				}
			}
		}
	}

	@Override
	public void onIOException(IOException e) {
		MyLog.d(TAG, "onIOException");
		// Same outcome as a failed unzip; a repeated failure report for the edition is ignored by
		// downloadFaild.
		EditionDownloadService.downloadFaild(mEditionID, mCategoryID);
	}

	@Override
	public void onInterrupt() {
		EditionDownloadService.downloadFaild(mEditionID, mCategoryID);
	}
}
