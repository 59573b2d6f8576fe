/*
 * Parses the edition's index XML on a background thread into a flat list of term and page pairs,
 * in file order. The list, or an error, goes to the callback on the main thread. The callback
 * hears the start in onPreExecute only if it was set before execute.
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
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.detail.IndexObject;
import net.meldelio.library.gui.detail.interfaces.LoadIndexInterface;

/**
 * Reads the edition's index XML (named by the config, in the edition folder):
 * &lt;index&gt;&lt;entry term=".." page="1"/&gt;..&lt;/index&gt;, pages one-based.
 */
public class LoadSearchIndexDataTask extends AsyncTask<Void, Void, ArrayList<IndexObject>> {
	private static final String TAG = LoadSearchIndexDataTask.class.getName();
	private Edition mEdition;
	private LoadIndexInterface mCallback;

	public LoadSearchIndexDataTask(Edition edition) {
		mEdition = edition;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mCallback != null)
			mCallback.onIndexLoadingStarted();
	}

	@Override
	protected ArrayList<IndexObject> doInBackground(Void... params) {
		// The file name comes from the edition's config and is resolved inside the edition folder.
		File file = new File(mEdition.getEditionPath(), mEdition.getConfig().getIndexXML());
		ArrayList<IndexObject> result = new ArrayList<IndexObject>();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Only entry start tags are read; everything else, including the root, passes
				// through.
				if (event == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
					// The term is stored as read, which is null if the attribute is absent. A
					// missing or non-numeric page throws and fails the whole load.
					result.add(new IndexObject(parser.getAttributeValue(null, "term"),
							Integer.parseInt(parser.getAttributeValue(null, "page"))));
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, "index xml " + file + ": " + e);
			// Any failure discards the entries read so far; the callback sees either the full list
			// or an error.
			result = null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				MyLog.printStackTrace(e);
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(ArrayList<IndexObject> result) {
		super.onPostExecute(result);
		if (mCallback != null) {
			if (result != null)
				mCallback.onIndexLoaded(result);
			else
				mCallback.onIndexLoadingError();
		}
	}

	public void setCallback(LoadIndexInterface callback) {
		mCallback = callback;
	}
}
