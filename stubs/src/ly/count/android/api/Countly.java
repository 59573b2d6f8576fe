// Stand-in for the Countly Android SDK (ly.count.android.api.Countly), which can't be had here: a
// small working replacement. It sends sessions and events by HTTP GET to
// <serverURL>/i?app_key=..&device_id=..&timestamp=.. plus begin_session=1, end_session=1 or
// events=<JSON array of {key, count, timestamp}>, one request at a time on a background thread.
// Own code written from StatisticsWrapper's calls.
package ly.count.android.api;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Countly {
	private static final String TAG = "Countly";
	private static Countly sInstance;
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private String mServerURL;
	private String mAppKey;
	private String mDeviceId;

	public static synchronized Countly sharedInstance() {
		if (sInstance == null) {
			sInstance = new Countly();
		}
		return sInstance;
	}

	public synchronized void init(Context context, String serverURL, String appKey) {
		mServerURL = serverURL;
		mAppKey = appKey;
		mDeviceId = String.valueOf(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}

	public void onStart() {
		send("begin_session=1");
	}

	public void onStop() {
		send("end_session=1");
	}

	public void recordEvent(String key, int count) {
		try {
			JSONObject event = new JSONObject();
			event.put("key", key);
			event.put("count", count);
			event.put("timestamp", System.currentTimeMillis() / 1000);
			send("events=" + encode(new JSONArray().put(event).toString()));
		} catch (JSONException e) {
			Log.e(TAG, "event not recorded: " + e);
		}
	}

	/** Nothing is sent before init. */
	private synchronized void send(String data) {
		if (mServerURL == null) {
			Log.w(TAG, "not initialised: " + data);
			return;
		}
		final String url = mServerURL + "/i?app_key=" + encode(mAppKey) + "&device_id=" + encode(mDeviceId)
				+ "&timestamp=" + System.currentTimeMillis() / 1000 + "&" + data;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					int code = connection.getResponseCode();
					connection.disconnect();
					Log.d(TAG, "sent (" + code + "): " + url);
				} catch (IOException e) {
					Log.w(TAG, "not sent: " + url + ": " + e);
				}
			}
		});
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
