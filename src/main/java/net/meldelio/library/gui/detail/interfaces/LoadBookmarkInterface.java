/*
 * Reports a bookmark load: started, then either the bookmarks or an error.
 */
package net.meldelio.library.gui.detail.interfaces;

import java.util.List;

import net.meldelio.library.Bookmark;

/**
 * Callback of LoadBookmarkTask.
 */
public interface LoadBookmarkInterface {
	public void onBookmarksLoadingStarted();

	public void onBookmarksLoadingError();

	public void onBookmarksLoaded(List<Bookmark> data);
}
