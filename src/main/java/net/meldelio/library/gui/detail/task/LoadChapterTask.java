/*
 * Parses the edition's contents XML into chapter groups on a background thread. Each group tag
 * starts a new top-level entry, and each chapter tag is appended to the most recent group.
 * onPreExecute reports the start, and onPostExecute hands the groups or an error to the callback
 * on the main thread.
 */
package net.meldelio.library.gui.detail.task;

import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.entities.Chapter;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.gui.detail.interfaces.LoadChapterInterface;

/**
 * Reads the edition's contents XML (named by the config, in the edition folder):
 * &lt;contents&gt;&lt;group title=".."&gt;&lt;chapter title=".." page="1"/&gt;..&lt;/group&gt;..&lt;/contents&gt;,
 * pages one-based.
 */
public class LoadChapterTask extends AsyncTask<Void, Void, ArrayList<Chapter>> {
	private static final String TAG = LoadChapterTask.class.getName();
	private Edition mEdition;
	private LoadChapterInterface mCallback;

	public LoadChapterTask(Edition edition) {
		mEdition = edition;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mCallback != null)
			mCallback.onChapterLoadingStarted();
	}

	@Override
	protected ArrayList<Chapter> doInBackground(Void... params) {
		// Both the edition path and its config must be set, since the file name comes from the
		// config.
		File file = new File(mEdition.getEditionPath(), mEdition.getConfig().getContentsXML());
		ArrayList<Chapter> result = new ArrayList<Chapter>();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			Chapter group = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Only start tags matter; text, end tags and other events are skipped.
				if (event != XmlPullParser.START_TAG)
					continue;
				if ("group".equals(parser.getName())) {
					group = new Chapter();
					group.setTitle(parser.getAttributeValue(null, "title"));
					result.add(group);
				} else if ("chapter".equals(parser.getName())) {
					// A chapter before any group tag leaves group null, so the add throws and the
					// catch turns the whole load into an error.
					Chapter chapter = new Chapter();
					chapter.setTitle(parser.getAttributeValue(null, "title"));
					// A missing or non-numeric page attribute also throws, and it fails the whole
					// load rather than just this chapter.
					chapter.setPage(Integer.parseInt(parser.getAttributeValue(null, "page")));
					group.getChapters().add(chapter);
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, "contents xml " + file + ": " + e);
			// Any failure, including a missing file, discards the groups parsed so far, so the
			// callback sees either complete data or an error.
			result = null;
		} finally {
			try {
				// The stream is closed on success and failure alike; a close error is only logged.
				if (in != null)
					in.close();
			} catch (Exception e) {
				MyLog.printStackTrace(e);
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(ArrayList<Chapter> result) {
		super.onPostExecute(result);
		if (mCallback != null) {
			if (result != null)
				mCallback.onChapterLoaded(result);
			else
				mCallback.onChapterLoadingError();
		}
	}

	public void setCallback(LoadChapterInterface callback) {
		mCallback = callback;
	}
}
