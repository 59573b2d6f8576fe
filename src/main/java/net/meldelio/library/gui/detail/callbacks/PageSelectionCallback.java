package net.meldelio.library.gui.detail.callbacks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.artifex.mupdf.ReaderView;

/**
 * Shows the page picked in the thumbnail gallery or in one of the reader's dialogs.
 */
public class PageSelectionCallback implements AdapterView.OnItemClickListener {
	private ReaderView mReaderView;
	private Gallery mGallery;

	public PageSelectionCallback(ReaderView readerView, Gallery gallery) {
		mReaderView = readerView;
		mGallery = gallery;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onPageSelected(position);
	}

	/**
	 * @param page zero-based page to show
	 */
	public void onPageSelected(int page) {
		mReaderView.setDisplayedViewIndex(page);
		mGallery.setSelection(mReaderView.getDisplayedViewIndex());
	}
}
