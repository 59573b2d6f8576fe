package net.meldelio.library.entities;

import java.util.ArrayList;

/**
 * An entry of an edition's contents XML. A group holds its chapters in getChapters(); a chapter
 * has a title and a one-based page.
 */
public class Chapter {
	private String mTitle;
	private int mPage;
	private ArrayList<Chapter> mChapters = new ArrayList<Chapter>();

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getPage() {
		return mPage;
	}

	public void setPage(int page) {
		mPage = page;
	}

	public ArrayList<Chapter> getChapters() {
		return mChapters;
	}
}
