package net.meldelio.library.entities;

import android.graphics.RectF;

/**
 * The hits of a full-text search on one page.
 */
public class SearchResult {
	private String mText;
	/** zero-based */
	private int mPage;
	/** hits in page coordinates */
	private RectF[] mSearchBoxes;

	public SearchResult(String text, int page, RectF[] searchBoxes) {
		mText = text;
		mPage = page;
		mSearchBoxes = searchBoxes;
	}

	public String getText() {
		return mText;
	}

	public int getPage() {
		return mPage;
	}

	public RectF[] getSearchBoxes() {
		return mSearchBoxes;
	}
}
