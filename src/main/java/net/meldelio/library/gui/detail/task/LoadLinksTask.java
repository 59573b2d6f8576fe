/*
 * Builds the tappable link actions of an edition on a background thread. Each link tag becomes a
 * web, gallery, video or sound action with its rectangle, and the actions are grouped per page in
 * a map handed to the callback on the main thread. Any read or parse failure drops the whole map
 * and reports an error instead.
 */
package net.meldelio.library.gui.detail.task;

import android.content.Context;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Xml;

import com.artifex.mupdf.ReaderView;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.gui.detail.interfaces.LoadLinksInterface;
import net.meldelio.library.gui.detail.links.BaseLinkAction;
import net.meldelio.library.gui.detail.links.GalleryLinkAction;
import net.meldelio.library.gui.detail.links.SoundLinkAction;
import net.meldelio.library.gui.detail.links.VideoLinkAction;
import net.meldelio.library.gui.detail.links.WebLinkAction;
import net.meldelio.library.gui.detail.views.DetailActivityViews;

/**
 * Reads the links XML of an edition into link actions keyed by one-based page number:
 * <pre>
 * &lt;links&gt;
 *   &lt;link page="1" type="web" left="60" top="80" right="160" bottom="180" url="http://..."/&gt;
 *   &lt;link page="1" type="gallery" ... folder="gallery"/&gt;
 *   &lt;link page="1" type="video" ... file="video.mp4"/&gt;
 *   &lt;link page="2" type="sound" ... file="sound.mp3"/&gt;
 * &lt;/links&gt;
 * </pre>
 * The rectangle is in PDF page coordinates; folder and file are relative to the edition folder.
 */
public class LoadLinksTask extends AsyncTask<Edition, Void, HashMap<Integer, ArrayList<BaseLinkAction>>> {
	private static final String TAG = LoadLinksTask.class.getName();
	private DetailActivityViews views;
	/**
	 * Every action gets this view's context, and VideoLinkAction casts it to DetailActivity, so it
	 * must be the detail activity.
	 */
	private ReaderView mDocView;
	private Edition mEdition;
	private LoadLinksInterface mCallback;

	public LoadLinksTask(DetailActivityViews views, ReaderView docView, Edition edition) {
		this.views = views;
		mDocView = docView;
		mEdition = edition;
	}

	public void setCallback(LoadLinksInterface callback) {
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		if (mCallback != null)
			mCallback.onLinksLoadingStarted();
	}

	@Override
	protected HashMap<Integer, ArrayList<BaseLinkAction>> doInBackground(Edition... params) {
		// The path ends with the separator, so relative folder and file attributes can be appended
		// directly.
		String editionPath = mEdition.getEditionPath() + File.separator;
		Context context = mDocView.getContext();
		HashMap<Integer, ArrayList<BaseLinkAction>> result = new HashMap<Integer, ArrayList<BaseLinkAction>>();
		InputStream in = null;
		try {
			in = new FileInputStream(editionPath + mEdition.getConfig().getLinksXML());
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Tags other than link, and all non-start events, are skipped, so the root tag
				// needs no handling.
				if (event != XmlPullParser.START_TAG || !parser.getName().equals("link"))
					continue;
				// All four edges must be present and valid floats; a missing one makes parseFloat
				// throw, and that fails the whole file.
				RectF rect = new RectF(Float.parseFloat(parser.getAttributeValue(null, "left")),
						Float.parseFloat(parser.getAttributeValue(null, "top")),
						Float.parseFloat(parser.getAttributeValue(null, "right")),
						Float.parseFloat(parser.getAttributeValue(null, "bottom")));
				String type = parser.getAttributeValue(null, "type");
				BaseLinkAction action;
				if ("web".equals(type))
					action = new WebLinkAction(context, rect, parser.getAttributeValue(null, "url"));
				else if ("gallery".equals(type))
					action = new GalleryLinkAction(context, rect, editionPath + parser.getAttributeValue(null, "folder"));
				else if ("video".equals(type))
					action = new VideoLinkAction(context, views, rect, editionPath + parser.getAttributeValue(null, "file"));
				else if ("sound".equals(type))
					action = new SoundLinkAction(context, rect, editionPath + parser.getAttributeValue(null, "file"));
				else {
					// A link of unknown type is skipped with a warning before its page is read, so
					// its page attribute is never checked.
					MyLog.w(TAG, "unknown link type: " + type);
					continue;
				}
				// Example: two links on page 1 and one on page 2 give key 1 holding two actions in
				// file order and key 2 holding one.
				int page = Integer.parseInt(parser.getAttributeValue(null, "page"));
				ArrayList<BaseLinkAction> pageActions = result.get(page);
				if (pageActions == null) {
					pageActions = new ArrayList<BaseLinkAction>();
					result.put(page, pageActions);
				}
				pageActions.add(action);
			}
		} catch (Exception e) {
			MyLog.e(TAG, "links not readable: " + e.getMessage());
			// Null tells onPostExecute to report an error, so no partly filled map reaches the
			// callback.
			result = null;
		} finally {
			try {
				// Close failures are ignored.
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(HashMap<Integer, ArrayList<BaseLinkAction>> result) {
		if (mCallback != null) {
			if (result != null)
				mCallback.onLinksLoaded(result);
			else
				mCallback.onLinksLoadingError();
		}
	}
}
