/*
 * Downloads one file of an edition from the store URL into the edition's local folder and reports
 * the outcome to EditionDownloadService. run builds the target path, rejects paths that resolve
 * outside the edition folder, then streams the file through downloadFromUrl. Success updates the
 * page progress, while a rejected path, a failed download, an IOException or an interrupt each
 * call downloadFaild.
 */
package net.meldelio.library.backend.download;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.meldelio.library.backend.download.network.ILongRunningCommand;
import net.meldelio.library.classes.Constants;
import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.SettingsConstants;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.classes.util.UtilFile;
import net.meldelio.library.entities.File;

/**
 * Downloads a single file of an edition
 */
public class DownloadFileCommand implements ILongRunningCommand {

    private static final String TAG = DownloadFileCommand.class.getName();
    private File mFile;
    private String mCategoryID;
    private String mEditionID;
    private String mLocalPath;
    private String mBaseUrl;
    private int mPageCount;
    private int mCurPage;

    /**
     * 
     * @param f
     *            the file to download
     * @param categoryID
     * @param localPath
     *            sub folder inside the edition folder
     * @param editionID
     * @param curPage
     * @param pageCount
     */
    public DownloadFileCommand(File f, String categoryID, String localPath, String editionID, int curPage, int pageCount) {
	this.mFile = f;
	mLocalPath = localPath;
	this.mCategoryID = categoryID;
	this.mEditionID = editionID;
	// The base URL is read once at construction, so a changed StoreUrl setting only affects
	// commands created afterwards.
	mBaseUrl = ProjectProperties.getInstance().getStringProperty(SettingsConstants.StoreUrl);
	mCurPage = curPage;
	mPageCount = pageCount;
    }

    @Override
    public void run() throws IOException {
	MyLog.d(TAG, "start a file download. run()");
	// The file's URL is appended to the base URL as is, with no separator added between them.
	String fileURLString = mBaseUrl + mFile.getUrl();

	// Example: category "7", edition "42", local path "img" and name "a.png" give
	// LOCAL_PATH/7/42/img/a.png; a null or empty local path puts the file directly into
	// LOCAL_PATH/7/42.
	String editionPath = Constants.LOCAL_PATH + java.io.File.separator + this.mCategoryID + java.io.File.separator + mEditionID;
	String filePath = editionPath;
	if (mLocalPath != null && mLocalPath.length() > 0) {
	    filePath += java.io.File.separator + mLocalPath;
	}
	String fileName = mFile.getLocalName();

	MyLog.d(TAG, "filepath: " + filePath);
	MyLog.d(TAG, "filename: " + fileName);
	String fullFileName = filePath + java.io.File.separator + fileName;
	// Canonical paths resolve ".." segments, so a local name such as "../../x.png" lands outside
	// the edition folder and the download is reported as failed instead of being written.
	if (!isInsideFolder(editionPath, fullFileName)) {
	    MyLog.d(TAG, "file outside of edition folder: " + fullFileName);
	    EditionDownloadService.downloadFaild(mEditionID, mCategoryID);
	    return;
	}
	boolean success = downloadFromUrl(fileURLString, filePath, fullFileName);

	if (success) {
	    // STATUS UPDATE
	    EditionDownloadService.updateStatus(mEditionID, mCurPage, mPageCount);
	} else {
	    EditionDownloadService.downloadFaild(mEditionID, mCategoryID);
	}
    }

    /**
     * The separator is appended to the base so a sibling such as .../420 does not count as inside
     * .../42, and the folder itself is not inside either. getCanonicalPath may throw IOException,
     * which propagates out of run.
     */
    static boolean isInsideFolder(String folder, String path) throws IOException {
	String base = new java.io.File(folder).getCanonicalPath();
	String target = new java.io.File(path).getCanonicalPath();
	return target.startsWith(base + java.io.File.separator);
    }

    @Override
    public void onIOException(IOException e) {
	MyLog.d(TAG, "onIOException");
	EditionDownloadService.downloadFaild(mEditionID, mCategoryID);
    }

    @Override
    public void onInterrupt() {
	EditionDownloadService.downloadFaild(mEditionID, mCategoryID);
    }

    /**
     * Download a file from url and store it in folder / filename
     * 
     * @param fileURLString
     * @param filePath
     *            the folder of the file
     * @param filename
     *            the full path of the file
     * @return false if the download failed
     */
    public boolean downloadFromUrl(String fileURLString, String filePath, String filename) {
	final String LOG_TAG = "Downloader";
	try {

	    URL url = new URL(fileURLString); // Create the url
	    java.io.File folder = new java.io.File(filePath);

	    // The no-media file is created only when the folder is new, not for folders that already
	    // exist.
	    if (!folder.exists()) {
		folder.mkdirs();
		UtilFile.createNoMediaFile(filePath);
	    }
	    java.io.File file = new java.io.File(filename);
	    file.createNewFile();
	    // start downloadtime
	    long startDate = System.currentTimeMillis();

	    MyLog.d("ImageManager", "download begining");
	    MyLog.d("ImageManager", "download url:" + url);
	    MyLog.d("ImageManager", "downloaded file name:" + filename);
	    URLConnection ucon = url.openConnection();

	    InputStream is = ucon.getInputStream();
	    try {
		byte[] buffer = new byte[8192];
		int length;
		int bytesSum = 0;

		FileOutputStream outStream = new FileOutputStream(filename);
		try {
		    while ((length = is.read(buffer)) > -1) {
			outStream.write(buffer, 0, length);
			bytesSum += length;
			// flush every megabyte
			if (bytesSum > 1048576) {
			    // The counter restarts only after exceeding 1048576 bytes, so flushes come a
			    // little more than a megabyte apart.
			    bytesSum = 0;
			    outStream.flush();
			}
		    }
		} finally {
		    // close result, also when the download fails
		    outStream.close();
		}
	    } finally {
		is.close();
	    }
	    MyLog.d(LOG_TAG, "download ready in" + ((System.currentTimeMillis() - startDate) / 1000) + " sec");
	} catch (IOException e) {
	    // Every IOException in the try, including those from creating the file or opening the
	    // connection, ends here, so run sees only false and never the exception.
	    e.printStackTrace();
	    MyLog.d(LOG_TAG, "Error: " + e);
	    return false;
	}
	return true;
    }
}
