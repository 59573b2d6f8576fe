package net.meldelio.library.gui.start.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import net.meldelio.library.R;
import net.meldelio.library.backend.web.ServerCalls;
import net.meldelio.library.backend.web.WebconnectionException;
import net.meldelio.library.classes.util.MyLog;

/**
 * Sends the push id (execute(pushId)) to the push server.
 */
public class StorePushIDTask extends AsyncTask<String, Void, Boolean> {
	private final static String TAG = StorePushIDTask.class.getName();
	private Context mContext;
	private boolean mShowError;

	/**
	 * @param showError true when started from a screen: a failed send is shown as a toast. Otherwise
	 *            it is only logged.
	 */
	public StorePushIDTask(Context context, boolean showError) {
		mContext = context;
		mShowError = showError;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			ServerCalls.storePushID(mContext, params[0]);
			return true;
		} catch (WebconnectionException e) {
			MyLog.e(TAG, "push id not stored: " + e.getMessage());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!result && mShowError) {
			Toast.makeText(mContext, mContext.getString(R.string.push_id) + ": " + mContext.getString(R.string.error),
					Toast.LENGTH_LONG).show();
		}
	}
}
