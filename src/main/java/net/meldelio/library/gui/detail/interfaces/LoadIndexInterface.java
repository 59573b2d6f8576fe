/*
 * Reports an index load: started, then either all index entries with their pages or an error.
 */
package net.meldelio.library.gui.detail.interfaces;

import java.util.ArrayList;

import net.meldelio.library.entities.detail.IndexObject;

/**
 * Callback of LoadSearchIndexDataTask.
 */
public interface LoadIndexInterface {
	public void onIndexLoadingStarted();

	public void onIndexLoadingError();

	public void onIndexLoaded(ArrayList<IndexObject> indexData);
}
