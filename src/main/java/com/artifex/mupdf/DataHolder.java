package com.artifex.mupdf;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;

import net.meldelio.library.Notes;
import net.meldelio.library.gui.detail.links.BaseLinkAction;

/**
 * Singleton shared by the reader activity and the page views: the action links and notes of the
 * open edition, and the rectangles (view coordinates) where the page views drew them, so that a
 * tap can be matched. The n-th rectangle of a page belongs to the n-th link or note of that page.
 */
public class DataHolder {
	private static DataHolder instance;
	/** links by one-based page */
	private HashMap<Integer, ArrayList<BaseLinkAction>> mActionLinks;
	/** link rectangles by zero-based page */
	private HashMap<Integer, ArrayList<Rect>> mClickCoordRects = new HashMap<Integer, ArrayList<Rect>>();
	/** notes by one-based page */
	private HashMap<Integer, ArrayList<Notes>> mNotes = new HashMap<Integer, ArrayList<Notes>>();
	/** note rectangles by one-based page */
	private HashMap<Integer, ArrayList<Rect>> mNotesClickCoordRects = new HashMap<Integer, ArrayList<Rect>>();

	private DataHolder() {
	}

	public static synchronized DataHolder getInstance() {
		if (instance == null) {
			instance = new DataHolder();
		}
		return instance;
	}

	/** Links of a new edition; the rectangles of the former one are dropped. May be null. */
	public void setActionLinks(HashMap<Integer, ArrayList<BaseLinkAction>> actionLinks) {
		mActionLinks = actionLinks;
		mClickCoordRects.clear();
	}

	public HashMap<Integer, ArrayList<BaseLinkAction>> getActionLinks() {
		return mActionLinks;
	}

	public HashMap<Integer, ArrayList<Rect>> getClickCoordRects() {
		return mClickCoordRects;
	}

	/** Notes of a new edition; null counts as none. */
	public void setNotes(HashMap<Integer, ArrayList<Notes>> notes) {
		mNotes = notes != null ? notes : new HashMap<Integer, ArrayList<Notes>>();
		mNotesClickCoordRects.clear();
	}

	public HashMap<Integer, ArrayList<Notes>> getNotes() {
		return mNotes;
	}

	public void addNote(int page, Notes note) {
		ArrayList<Notes> list = mNotes.get(page);
		if (list == null) {
			list = new ArrayList<Notes>();
			mNotes.put(page, list);
		}
		list.add(note);
	}

	public HashMap<Integer, ArrayList<Rect>> getNotesClickCoordRects() {
		return mNotesClickCoordRects;
	}
}
