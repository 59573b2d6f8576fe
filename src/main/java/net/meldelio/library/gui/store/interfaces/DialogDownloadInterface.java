package net.meldelio.library.gui.store.interfaces;

/**
 * Implemented by the activities that show the download dialogs.
 */
public interface DialogDownloadInterface {
	public void onDownloadSelected();

	public void onBuySelected();
}
