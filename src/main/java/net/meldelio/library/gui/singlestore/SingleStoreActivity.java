/*
 * Single-edition store screen built on StoreBaseActivity, which loads editions into mDataset and
 * calls buildList. onCreate turns on billing, push registration and an ad only when the matching
 * ProjectProperties flags are set. A click on the edition button takes the first edition: if it is
 * already available it opens DetailActivity, otherwise a download dialog appears whose download
 * choice starts EditionDownloader. downloadCallback then reports progress, completion and errors,
 * and each report updates the progress bar on the UI thread. onResume binds that same callback
 * again each time the screen returns.
 */
package net.meldelio.library.gui.singlestore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.ads.AdRequest;

import net.meldelio.library.R;
import net.meldelio.library.backend.download.EditionDownloader;
import net.meldelio.library.backend.download.IDownloadCallback;
import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.SettingsConstants;
import net.meldelio.library.classes.util.EditionUtil;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.Editions;
import net.meldelio.library.gui.detail.DetailActivity;
import net.meldelio.library.gui.singlestore.views.SingleStoreActivityViews;
import net.meldelio.library.gui.store.fragments.SingleStoreDownloadDialog;
import net.meldelio.library.gui.store.interfaces.DialogDownloadInterface;

public class SingleStoreActivity extends StoreBaseActivity implements DialogDownloadInterface {

	private static final String TAG = SingleStoreActivity.class.getName();
	private SingleStoreActivityViews views;
	private boolean mUsesInAppBilling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView: Android rejects window features
		// requested after content is set, and the base onCreate already starts a load that shows
		// this spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_store);

		views = new SingleStoreActivityViews(this);

		setActionbar();

		// Kept in a field; the flag is read once per creation.
		mUsesInAppBilling = ProjectProperties.getInstance()
				.getBooleanProperty(SettingsConstants.UsesInAppBilling);
		if (mUsesInAppBilling) {
			setupBilling();
		}

		if (ProjectProperties.getInstance().getBooleanProperty(
				SettingsConstants.UsesPushNotifications)) {
			registerPush();
		}

		if (ProjectProperties.getInstance()
				.getBooleanProperty(SettingsConstants.ShowSingleStoreAd)) {
			loadAd();
		} else {
			// Without the ad flag the ad container is removed from the layout entirely.
			views.llAd.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// binding the download reference
		EditionDownloader.bindCallback(downloadCallback, this);
	}

	/**
	 * loads an ad
	 */
	private void loadAd() {
		views.adView.setVisibility(View.VISIBLE);
		views.adView.loadAd(new AdRequest());
	}

	/**
	 * callback from buy/download buttons
	 * 
	 * @param v
	 */
	public void onEditionClicked(View v) {
		// With no data or no first edition, a click only reloads; the user has to click again
		// after loading finishes.
		if (mDataset == null || mDataset.getEdition() == null || mDataset.getEdition().isEmpty()
				|| mDataset.getEdition().get(0) == null) {
			startLoading();
		} else {
			// Only the first edition is used; any further editions in the dataset are ignored
			// here.
			mSelectedEdition = mDataset.getEdition().get(0);
			if (EditionUtil.isEditionAvailable(mSelectedEdition)) {
				openDetail();
			} else {
				showDownloadDialog();
			}
		}
	}

	private void setActionbar() {
		getActionBar().setTitle(R.string.app_name);
	}

	private void openDetail() {
		Intent detailIntent = new Intent(getApplicationContext(), DetailActivity.class);
		// DetailActivity receives the whole edition under the key "extra_edition_object".
		detailIntent.putExtra("extra_edition_object", mSelectedEdition);
		startActivity(detailIntent);
	}

	/**
	 * shows the download dialog fragment
	 */
	private void showDownloadDialog() {
		SingleStoreDownloadDialog newFragment = SingleStoreDownloadDialog.newInstance(mSelectedEdition
				.getTitle());
		// Shown with the tag "downloadDialog"; its download choice returns through
		// onDownloadSelected.
		newFragment.show(getFragmentManager(), "downloadDialog");
	}

	@Override
	public void buildList(Editions result) {
		// This screen displays nothing from the list; it only hides the spinner, posted to the UI
		// thread whatever thread delivers the result.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setProgressBarIndeterminateVisibility(false);
			}
		});
	}

	/**
	 * Buying has no action on this screen.
	 */
	@Override
	public void onBuySelected() {
	}

	/**
	 * callback after the download button is clicked in download dialog
	 */
	@Override
	public void onDownloadSelected() {
		// Uses mSelectedEdition, set in onEditionClicked or restored by the base onCreate after
		// recreation.
		EditionDownloader.startDownloadEdition(downloadCallback, this, mSelectedEdition);
	}

	/**
	 * callback for download process
	 */
	private IDownloadCallback downloadCallback = new IDownloadCallback() {

		@Override
		public void onError(String edition_id, int error_code) {
			MyLog.d(TAG, "errorCode: " + error_code);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(SingleStoreActivity.this, R.string.error_download, Toast.LENGTH_LONG)
							.show();
					// After an error the bar is hidden, but its last value is left as it was.
					views.progress.setVisibility(View.INVISIBLE);
				}
			});

		}

		@Override
		public void onDownloadPartComplete(String edition_id, final int curPage) {
			MyLog.d(TAG, "page finished: " + edition_id + " - " + curPage);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// curPage is used directly as the progress value, so the bar's maximum must
					// match the edition's page count.
					views.progress.setProgress(curPage);
					views.progress.setVisibility(View.VISIBLE);
				}
			});

		}

		@Override
		public void onDownloadFinished(String edition_id) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					views.progress.setVisibility(View.INVISIBLE);
				}
			});

		}

		@Override
		public void onBindCallbackFinished() {
			// Binding completion is only logged.
			MyLog.d(TAG, "bindCallbackFinished");

		}
	};

}
