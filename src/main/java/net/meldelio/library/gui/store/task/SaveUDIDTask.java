/*
 * Sends an old and a new device code to the server on a background thread. The new code is stored
 * locally only when the server call succeeds. On failure the task logs and shows an error toast.
 * execute needs at least two strings, with the old code first.
 */
package net.meldelio.library.gui.store.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import net.meldelio.library.R;
import net.meldelio.library.backend.web.ServerCalls;
import net.meldelio.library.backend.web.WebconnectionException;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.classes.util.UtilUDID;

/**
 * execute(oldCode, newCode): saves the new device code on the server and, on success, keeps it.
 */
public class SaveUDIDTask extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = SaveUDIDTask.class.getName();
	private Activity mActivity;
	private String mNewCode;

	public SaveUDIDTask(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// The new code is kept in a field so that onPostExecute, which runs on the main thread,
		// can store it.
		mNewCode = params[1];
		try {
			ServerCalls.saveUDID(mActivity, params[0], mNewCode);
			return true;
		} catch (WebconnectionException e) {
			MyLog.e(TAG, "code not saved: " + e.getMessage());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success) {
			// Storing only after success means a failed call leaves the earlier local code in
			// place.
			UtilUDID.setUDID(mActivity, mNewCode);
		} else {
			Toast.makeText(mActivity, R.string.error, Toast.LENGTH_LONG).show();
		}
	}
}
