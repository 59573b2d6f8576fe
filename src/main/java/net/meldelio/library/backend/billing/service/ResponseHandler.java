package net.meldelio.library.backend.billing.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.meldelio.library.backend.billing.service.requests.BillingConstants;
import net.meldelio.library.backend.billing.service.requests.PurchaseRequest;
import net.meldelio.library.backend.billing.service.requests.RestoreTransactionRequest;
import net.meldelio.library.backend.billing.service.task.StoreItemTask;
import net.meldelio.library.classes.util.MyLog;

/**
 * Passes the Market's answers on: to the registered observer (the screen) and, for purchase-state
 * changes, to the server through StoreItemTask.
 */
public class ResponseHandler {
	private static final String TAG = ResponseHandler.class.getName();

	/** The one observer; answers that arrive while none is registered are only logged. */
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onBillingSupported(supported);
		}
	}

	/**
	 * The Market's buy page is started from the observer's activity, so it belongs to the screen
	 * the user bought from.
	 */
	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		if (sPurchaseObserver == null) {
			MyLog.e(TAG, "no observer: the buy page cannot be started");
			return;
		}
		sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
	}

	/**
	 * A verified purchase-state change: stored on the server, which broadcasts the edition as
	 * bought or refunded, and told to the observer.
	 */
	public static void purchaseResponse(Context context, BillingConstants.PurchaseState purchaseState,
			String productId, String orderId, long purchaseTime, String developerPayload) {
		new StoreItemTask(context, developerPayload, purchaseState.ordinal(), productId, orderId, purchaseTime)
				.execute();
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
		}
	}

	public static void responseCodeReceived(Context context, PurchaseRequest request,
			BillingConstants.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

	public static void responseCodeReceived(Context context, RestoreTransactionRequest request,
			BillingConstants.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}
}
