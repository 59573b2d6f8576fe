package net.meldelio.library.backend.billing.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import net.meldelio.library.backend.billing.service.requests.BillingConstants;
import net.meldelio.library.backend.billing.service.requests.PurchaseRequest;
import net.meldelio.library.backend.billing.service.requests.RestoreTransactionRequest;
import net.meldelio.library.classes.util.MyLog;

/**
 * A screen's side of billing: gets the Market's answers through ResponseHandler and starts the buy
 * page from its activity.
 */
public abstract class PurchaseObserver {
	private static final String TAG = PurchaseObserver.class.getName();
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(BillingConstants.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(PurchaseRequest request,
			BillingConstants.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactionRequest request,
			BillingConstants.ResponseCode responseCode);

	/**
	 * Starts the Market's buy page with the activity, so the page runs in the activity's task.
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			MyLog.e(TAG, "error starting the buy page: " + e);
		}
	}

	/**
	 * Purchase-state changes may arrive off the UI thread, so they are posted to the handler.
	 */
	void postPurchaseStateChange(final BillingConstants.PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
