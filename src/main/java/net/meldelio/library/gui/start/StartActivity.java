/*
 * Launches the app by applying the theme, optionally showing a splash layout and fetching the
 * store list on a background thread when a store-switch URL is set. It then starts either the
 * single-store screen or the store screen and finishes itself. The background fetch hands its
 * result, which may be null, to openStore on the main thread. So the next screen opens only after
 * the fetch has returned or failed.
 */
package net.meldelio.library.gui.start;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import net.meldelio.library.R;
import net.meldelio.library.backend.web.ServerCalls;
import net.meldelio.library.backend.web.WebconnectionException;
import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.SettingsConstants;
import net.meldelio.library.classes.ThemeManager;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.entities.StoreSwitchResult;
import net.meldelio.library.gui.singlestore.SingleStoreActivity;
import net.meldelio.library.gui.store.StoreActivity;

/**
 * The launcher: shows the splash, loads the store list when a store switch is set up, then opens
 * the store.
 */
public class StartActivity extends Activity {
	private static final String TAG = StartActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it is in place when the window is
		// created.
		ThemeManager.setTheme(this);
		super.onCreate(savedInstanceState);
		ProjectProperties properties = ProjectProperties.getInstance();
		if (properties.getBooleanProperty(SettingsConstants.ShowSplash)) {
			setContentView(R.layout.activity_splash);
		}
		new AsyncTask<Void, Void, ArrayList<StoreSwitchResult>>() {
			@Override
			protected ArrayList<StoreSwitchResult> doInBackground(Void... params) {
				// An empty StoreSwitchUrl means no store switch, so null is returned without a
				// network call and openStore passes null as the stores extra.
				if (ProjectProperties.getInstance().getStringProperty(SettingsConstants.StoreSwitchUrl).length() == 0) {
					return null;
				}
				try {
					return ServerCalls.getStores(StartActivity.this);
				} catch (WebconnectionException e) {
					// A failed fetch is only logged and also yields null, so the app still goes on
					// to open a store screen.
					MyLog.e(TAG, "store list: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<StoreSwitchResult> stores) {
				openStore(stores);
			}
		}.execute();
	}

	private void openStore(ArrayList<StoreSwitchResult> stores) {
		Intent intent;
		// Only StoreActivity receives the list under "stores"; the single-store screen gets no
		// extra.
		if (ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.SingleStoreView)) {
			intent = new Intent(this, SingleStoreActivity.class);
		} else {
			intent = new Intent(this, StoreActivity.class);
			intent.putParcelableArrayListExtra("stores", stores);
		}
		startActivity(intent);
		// finish removes the launcher from the back stack, so pressing back does not return to the
		// splash.
		finish();
	}
}
