/*
 * Keeps two independent registries behind one lock: a map from string identifiers to views, and a
 * list of edition ids whose download is running. Every method is synchronized on the same
 * instance, so callers on different threads see consistent contents. clear only empties the views,
 * and deleteEditionsInDownload only empties the edition ids.
 */
package net.meldelio.library.gui.store.helper;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.meldelio.library.classes.util.MyLog;

public class ViewHolderHelper {
	private final static String TAG = ViewHolderHelper.class.getName();
	
	private HashMap<String,View> mViews;
	private Vector<String> mEditionDownloadRunning;
	
	public ViewHolderHelper(){
		mViews = new HashMap<String,View>();
		mEditionDownloadRunning = new Vector<String>();
	}
	
	/**
	 * The first registration wins: a later call with an identifier already present keeps the
	 * original view and ignores v.
	 */
	public synchronized void addView(String identifier, View v) {
		if (!mViews.containsKey(identifier)) {
			mViews.put(identifier, v);
		}
	}

	public synchronized void removeView(String identifier) {
		mViews.remove(identifier);
	}
	
	public synchronized View getView(String identifier){
		return mViews.get(identifier);
	}
	
	/**
	 * Builds a new list on each call, so changing it leaves the map untouched; its order follows
	 * HashMap iteration, which is not defined.
	 */
	public synchronized ArrayList<View> getViews(){
		ArrayList<View> res = new ArrayList<View>();
		for(Iterator<String> it = mViews.keySet().iterator(); it.hasNext(); ){
			String key = it.next();
			res.add(mViews.get(key));
		}
		return res;
	}
	
	public synchronized void clear(){
		mViews.clear();
	}
	
	/**
	 * Duplicates are skipped, so each id appears at most once and a single removeEditionInDownload
	 * call fully clears it.
	 */
	public synchronized void addEditionInDownload(String id){
		if (!mEditionDownloadRunning.contains(id))
			mEditionDownloadRunning.add(id);
	}
	
	public synchronized void removeEditionInDownload(String id){
		mEditionDownloadRunning.remove(id);
	}
	
	public synchronized boolean isEditionInDownload(String id){
		MyLog.d(TAG, mEditionDownloadRunning.size() + " editions in download");
		MyLog.d(TAG, "edition "+id+" downloading: "+mEditionDownloadRunning.contains(id));
		return mEditionDownloadRunning.contains(id);
	}
	
	public synchronized void deleteEditionsInDownload(){
		mEditionDownloadRunning.clear();
	}
}
