package net.meldelio.library.gui.detail.interfaces;

import java.util.ArrayList;
import java.util.HashMap;

import net.meldelio.library.gui.detail.links.BaseLinkAction;

public interface LoadLinksInterface {
	public void onLinksLoadingStarted();

	/**
	 * @param data the link actions keyed by one-based page number
	 */
	public void onLinksLoaded(HashMap<Integer, ArrayList<BaseLinkAction>> data);

	public void onLinksLoadingError();
}
