/*
 * Loads an edition's configuration on a background thread by passing the path of its config.xml to
 * ServerCalls.getConfig. The parsed config, or an error, then goes to the callback on the main
 * thread.
 */
package net.meldelio.library.gui.detail.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import net.meldelio.library.backend.web.ServerCalls;
import net.meldelio.library.backend.web.WebconnectionException;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.EditionConfig;
import net.meldelio.library.gui.detail.interfaces.LoadEditionConfigInterface;

/**
 * Reads config.xml of a downloaded edition's folder (the context is not needed for that).
 */
public class LoadEditionConfigTask extends AsyncTask<Void, Void, EditionConfig> {
	private static final String TAG = LoadEditionConfigTask.class.getName();
	private static final String CONFIG_FILE = "config.xml";
	private Edition mEdition;
	private LoadEditionConfigInterface mCallback;

	public LoadEditionConfigTask(Context context, Edition edition) {
		mEdition = edition;
	}

	public void setCallback(LoadEditionConfigInterface callback) {
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		if (mCallback != null)
			mCallback.onEditionConfigLoadingStarted();
	}

	@Override
	protected EditionConfig doInBackground(Void... params) {
		try {
			// Example: with "/" as separator, an edition path ed1 gives ed1/config.xml.
			return ServerCalls.getConfig(mEdition.getEditionPath() + File.separator + CONFIG_FILE);
		} catch (WebconnectionException e) {
			MyLog.e(TAG, "config not readable: " + e.getMessage());
			// A WebconnectionException is logged and turned into null, which onPostExecute reports
			// as a loading error.
			return null;
		}
	}

	@Override
	protected void onPostExecute(EditionConfig result) {
		if (mCallback != null) {
			if (result != null)
				mCallback.onEditionConfigLoaded(result);
			else
				mCallback.onEditionConfigLoadingError();
		}
	}
}
