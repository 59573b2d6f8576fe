/*
 * Abstract base for store screens: it loads editions with LoadEditionsTask, keeps them in mDataset
 * and hands them to the subclass's buildList. onCreate restores the selected edition and starts a
 * load, since mDataset is not kept across recreation. Subclasses call setupBilling and
 * registerPush when their settings ask for them. loadCallback drives the indeterminate spinner: on
 * at load start, while the subclass turns it off in buildList and the error path turns it off
 * here. An optional info menu item opens a managed dialog showing HTML in a WebView.
 */
package net.meldelio.library.gui.singlestore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import net.meldelio.library.R;
import net.meldelio.library.backend.billing.service.EditionPurchaseObserver;
import net.meldelio.library.backend.billing.service.KioskBillingService;
import net.meldelio.library.backend.billing.service.ResponseHandler;
import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.SettingsConstants;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.classes.util.UtilInfo;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.Editions;
import net.meldelio.library.gui.MainActivity;
import net.meldelio.library.gui.start.task.StorePushIDTask;
import net.meldelio.library.gui.store.interfaces.IBillingSupportedInterface;
import net.meldelio.library.gui.store.task.LoadEditionsTask;

public abstract class StoreBaseActivity extends MainActivity implements IBillingSupportedInterface {

	private static final String TAG = StoreBaseActivity.class.getName();
	protected Edition mSelectedEdition;
	protected KioskBillingService mBillingService;
	private Handler mBillingResponseHandler;

	private EditionPurchaseObserver mBillingObserver;

	private static final int DIALOG_INFO = 1;
	protected Editions mDataset;
	protected boolean mIsBillingSupported;

	/**
	 * Passed to every LoadEditionsTask; null unless a subclass sets it.
	 */
	protected String mCurrentSwitchValue = null;
	private static final int MENU_INFO = 11;

	private LoadEditionsTask.OnLoadEditionsInterface loadCallback = new LoadEditionsTask.OnLoadEditionsInterface() {

		@Override
		public void onLoadStart() {
			MyLog.d(TAG, "onLoadStart");
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onLoadFinished(Editions result) {
			// Stored before buildList so the subclass and later clicks read the same dataset.
			mDataset = result;
			buildList(result);
		}

		@Override
		public void onError(String msg) {
			MyLog.d(TAG, "onError");
			Toast.makeText(getApplicationContext(), R.string.error_refresh_store, Toast.LENGTH_LONG)
					.show();
			// A failed load leaves the previous mDataset untouched.
			setProgressBarIndeterminateVisibility(false);
		}

	};

	/**
	 * Implement if there is a connection to the backend or you want to set any
	 * editions to the gui. the implementation should get the dataset and set it
	 * to the gui components
	 * 
	 * @param dataset
	 */
	public abstract void buildList(Editions dataset);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A download dialog restored after a rotation calls back for the edition chosen before it.
		if (savedInstanceState != null) {
			mSelectedEdition = savedInstanceState.getParcelable("selected_edition");
		}

		// mDataset is not saved in the bundle, so after recreation it is null here and the
		// editions load again.
		if (mDataset == null) {
			startLoading();
		} else {
			buildList(mDataset);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves null when nothing was selected, and the restore then yields null.
		outState.putParcelable("selected_edition", mSelectedEdition);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Called on every destroy, whether or not registerPush ran.
		GCMRegistrar.onDestroy(this);
	}

	protected void setupBilling() {
		// Reset to false until a result comes in through setBillingSupported.
		mIsBillingSupported = false;
		mBillingService = new KioskBillingService();
		mBillingService.setContext(this);

		// Created on the thread running setupBilling, the UI thread when called from onCreate, so
		// responses posted to it run there.
		mBillingResponseHandler = new Handler();
		mBillingObserver = new EditionPurchaseObserver(this, this, mBillingResponseHandler);
		ResponseHandler.register(mBillingObserver);

		mBillingService.checkBillingSupported();
	}

	protected void registerPush() {
		GCMRegistrar.checkDevice(this);

		final String id = GCMRegistrar.getRegistrationId(this);
		MyLog.d(TAG, "id: " + id);
		// GCMRegistrar returns an empty string when the device is not yet registered; only then
		// does registration start, otherwise the existing id is sent with StorePushIDTask.
		if (id.equals("")) {
			MyLog.d(TAG, "register a push id");
			MyLog.d(TAG, "push project id: " + getString(R.string.c2dm_email));
			GCMRegistrar.register(this, getString(R.string.c2dm_email));
		} else {
			new StorePushIDTask(this, true).execute(id);
		}
	}

	/**
	 * calls the service to connect to the backend
	 */
	public void startLoading() {
		MyLog.d(TAG, "start loading");
		LoadEditionsTask task = new LoadEditionsTask(this);
		task.setCallback(loadCallback);
		task.setSwitchValue(mCurrentSwitchValue);
		task.execute();
	}

	@Override
	public void setBillingSupported(boolean result) {
		mIsBillingSupported = result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean useInfoButton = ProjectProperties.getInstance().getBooleanProperty(SettingsConstants.USE_INFO_BUTTON);
		if (useInfoButton){
			// Item with an empty title shown only as an icon, always in the action bar.
			menu.add(0, MENU_INFO, 1, "").setIcon(android.R.drawable.ic_menu_info_details)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		MyLog.d(TAG, "optinos: " + item.getItemId());
		switch (item.getItemId()) {
			case MENU_INFO:
				MyLog.d(TAG, "show info dialogxx");
				// The Bundle variant of showDialog reaches onCreateDialog(int, Bundle), which
				// passes on to onCreateDialog(int).
				showDialog(DIALOG_INFO, null);
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	protected Dialog onCreateDialog(int id, Bundle args) {
		// Delegates so the dialog is built in one place, whichever showDialog variant is used.
		return onCreateDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret = null;
		MyLog.d(TAG, "create dialog ");
		switch (id) {
			case DIALOG_INFO:
				View dialogView = View.inflate(this, R.layout.dialog_info, null);
				WebView web = (WebView) dialogView.findViewById(R.id.webInfo);
				// The HTML from UtilInfo is loaded with no base URL, as UTF-8 text.
				web.loadDataWithBaseURL(null, UtilInfo.getInfoFileData(this), "text/html", "UTF-8", null);
				boolean useDark = ProjectProperties.getInstance().getBooleanProperty(
						SettingsConstants.USES_DARK_STORE_VIEW);

				if (useDark) {
					// Matches the dark store theme; otherwise the WebView keeps its default
					// background.
					web.setBackgroundColor(Color.BLACK);
				}

				MyLog.d(TAG, "return dialog");
				ret = new AlertDialog.Builder(this).setTitle(R.string.app_name).setView(dialogView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								// dismissDialog keeps the managed dialog cached, so later
								// showDialog calls reuse it without calling onCreateDialog again.
								dismissDialog(DIALOG_INFO);

							}
						}).create();
				break;
			default:
				ret = super.onCreateDialog(id);
				break;
		}
		return ret;
	}
}
