/*
 * Reports a contents load: started, then either the chapter groups with their chapters or an
 * error.
 */
package net.meldelio.library.gui.detail.interfaces;

import java.util.ArrayList;

import net.meldelio.library.entities.Chapter;

/**
 * Callback of LoadChapterTask.
 */
public interface LoadChapterInterface {
	public void onChapterLoadingStarted();

	public void onChapterLoadingError();

	public void onChapterLoaded(ArrayList<Chapter> chapters);
}
