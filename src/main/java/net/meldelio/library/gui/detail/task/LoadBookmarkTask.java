/*
 * Loads an edition's bookmarks on a background thread and reports back on the main thread.
 * onPreExecute announces the start, doInBackground queries the DAO session of the application
 * object, and onPostExecute delivers the list, or an error if null came back. The callback has to
 * be set before execute to hear the start.
 */
package net.meldelio.library.gui.detail.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import net.meldelio.library.Bookmark;
import net.meldelio.library.BookmarkDao;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.gui.MyApplication;
import net.meldelio.library.gui.detail.interfaces.LoadBookmarkInterface;

/**
 * Loads the bookmarks of one edition from the database, ordered by page.
 */
public class LoadBookmarkTask extends AsyncTask<Void, Void, List<Bookmark>> {
	private static final String TAG = LoadBookmarkTask.class.getName();
	private Context mContext;
	private Edition mEdition;
	private LoadBookmarkInterface mCallback;

	public LoadBookmarkTask(Context context, Edition edition) {
		// Only the application context is kept, because doInBackground casts it to MyApplication
		// to reach the DAO session.
		mContext = context.getApplicationContext();
		mEdition = edition;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mCallback != null)
			mCallback.onBookmarksLoadingStarted();
	}

	@Override
	protected List<Bookmark> doInBackground(Void... params) {
		try {
			return ((MyApplication) mContext).getDaoSession().getBookmarkDao().queryBuilder()
					.where(BookmarkDao.Properties.EditionID.eq(mEdition.getID()))
					.orderAsc(BookmarkDao.Properties.Page).list();
		} catch (RuntimeException e) {
			MyLog.e(TAG, "loading bookmarks: " + e);
			// Null marks failure for onPostExecute. An edition without bookmarks yields an empty
			// list, which is reported as loaded, not as an error.
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<Bookmark> result) {
		super.onPostExecute(result);
		if (mCallback != null) {
			if (result != null)
				mCallback.onBookmarksLoaded(result);
			else
				mCallback.onBookmarksLoadingError();
		}
	}

	public void setCallback(LoadBookmarkInterface callback) {
		mCallback = callback;
	}
}
