package net.meldelio.library.backend.download;

/**
 * Receives the progress of the edition downloads. EditionDownloadService makes the calls on the
 * UI thread.
 */
public interface IDownloadCallback {

	void onError(String editionId, int errorCode);

	/**
	 * @param curPage
	 *            the page number of the file that has just arrived
	 */
	void onDownloadPartComplete(String editionId, int curPage);

	void onDownloadFinished(String editionId);

	/**
	 * Called by EditionDownloader.bindCallback once the callback gets the download events.
	 */
	void onBindCallbackFinished();
}
