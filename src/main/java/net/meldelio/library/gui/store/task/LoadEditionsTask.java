/*
 * Loads the editions from the server on a background thread and reports to an optional callback:
 * onLoadStart before the request, then onLoadFinished with the result or onError. The category
 * list is always sorted, and when the server sends none, all editions are wrapped in one
 * synthesized category. The callback and switch value are plain fields, so they should be set
 * before execute.
 */
package net.meldelio.library.gui.store.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;

import net.meldelio.library.backend.web.ServerCalls;
import net.meldelio.library.backend.web.WebconnectionException;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.entities.Category;
import net.meldelio.library.entities.Editions;

public class LoadEditionsTask extends AsyncTask<Void, String, Editions> {

	private final static String TAG = LoadEditionsTask.class.getName();

	private Context mContext;
	private String mSwitchValue;
	private OnLoadEditionsInterface mCallback;

	public LoadEditionsTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mCallback != null)
			mCallback.onLoadStart();
	}

	@Override
	protected Editions doInBackground(Void... params) {
		Editions obj = null;
		try {
			// mSwitchValue is passed unchanged and is null if setSwitchValue was never called.
			obj = ServerCalls.getEditions(mContext, mSwitchValue);
			if (obj.getCategory() != null) {
				Collections.sort(obj.getCategory());
			} else {
				// no categories delivered: wrap all editions in a single category
				Category cat = new Category();
				cat.setEdition(obj.getEdition());
				ArrayList<Category> catList = new ArrayList<Category>();
				catList.add(cat);
				obj.setCategory(catList);
				Collections.sort(obj.getCategory());
			}
		} catch (WebconnectionException e) {
			MyLog.d(TAG, "Error: " + e.getMessage());
			// The message is published so that onError runs on the UI thread; obj stays null, so
			// onPostExecute then calls onError again with "result is null", giving the callback
			// two errors for one failure.
			publishProgress(e.getMessage());
		}
		return obj;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Only one message is ever published per call, so values[0] holds it.
		if (mCallback != null)
			mCallback.onError(values[0]);
	}

	@Override
	protected void onPostExecute(Editions result) {
		super.onPostExecute(result);
		// Without a callback, the loaded editions are simply dropped.
		if (mCallback != null) {
			if (result != null)
				mCallback.onLoadFinished(result);
			else
				mCallback.onError("result is null");
		}
	}

	public OnLoadEditionsInterface getCallback() {
		return mCallback;
	}

	public void setCallback(OnLoadEditionsInterface mCallback) {
		this.mCallback = mCallback;
	}

	public String getSwitchValue() {
		return mSwitchValue;
	}

	public void setSwitchValue(String mSwitchValue) {
		this.mSwitchValue = mSwitchValue;
	}

	public interface OnLoadEditionsInterface {
		public void onLoadStart();

		public void onLoadFinished(Editions result);

		public void onError(String message);
	}

}
