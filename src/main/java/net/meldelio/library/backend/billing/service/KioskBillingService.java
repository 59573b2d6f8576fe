/*
 * Runs as an Android service that queues billing requests, binds itself as the connection to the
 * Market billing service and dispatches the Market's broadcast intents. Request objects are handed
 * this service through setBillingService and run; requests that cannot run yet sit in the static
 * pendingRequests queue, which runPendingRequests drains once onServiceConnected has stored the
 * binder. Requests sent to the Market are looked up by request id in the static sentRequests map
 * when a RESPONSE_CODE intent arrives, and removed after one response. Purchase-state intents are
 * checked by Security.verifyPurchase, passed to ResponseHandler, and their notification ids
 * confirmed back.
 */
package net.meldelio.library.backend.billing.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import net.meldelio.library.backend.billing.service.requests.BillingConstants;
import net.meldelio.library.backend.billing.service.requests.BillingRequest;
import net.meldelio.library.backend.billing.service.requests.CheckBillingAvailableRequest;
import net.meldelio.library.backend.billing.service.requests.ConfirmNotificationsRequest;
import net.meldelio.library.backend.billing.service.requests.GetPurchaseInformationRequest;
import net.meldelio.library.backend.billing.service.requests.PurchaseRequest;
import net.meldelio.library.backend.billing.service.requests.RestoreTransactionRequest;
import net.meldelio.library.classes.util.MyLog;

public class KioskBillingService extends Service implements ServiceConnection {
	private final static String TAG = KioskBillingService.class.getName();

	/**
	 * Both collections are static, so every instance of this service shares the same queue and the
	 * same id-to-request map.
	 */
	private static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
	private static HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();

	private IMarketBillingService billingService;

	@Override
	public IBinder onBind(Intent intent) {
		// Callers do not bind to this service; it only binds outward to the Market service.
		return null;  // no binding will be provided
	}

	public boolean bindToMarketBillingService() {
		boolean bindResult;
		try {
			MyLog.i(TAG,"binding to Market billing service");
			

			// The application context does the binding so the connection is not tied to a
			// shorter-lived context; the result only says whether the bind was started, and the
			// binder arrives later in onServiceConnected.
			bindResult = getApplicationContext().bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND"), this, Context.BIND_AUTO_CREATE); // note: service connection is the class (KioskBillingService)

			if (bindResult) {
				
				MyLog.d(TAG, "Bind ok");
			} else {
				MyLog.e(TAG, "Could not bind to service.");
			}
		} catch (SecurityException e) {
			// A SecurityException means the bind was refused, which is reported the same way as a
			// failed bind.
			MyLog.e(TAG, "Security exception: " + e);
			return false;
		}

		return bindResult;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		MyLog.d(TAG, "onStart");
		handleCommand(intent, startId);
	}

	public void handleCommand(Intent intent, int startId) {
		// A missing intent or action is only logged, so the start does nothing.
		if (intent == null || intent.getAction() == null) {
			MyLog.d(TAG, "handleCommand has a Null!!");
		} else {
			String action = intent.getAction();
			MyLog.i(TAG, "handleCommand() action: " + action);

			if (BillingConstants.ACTION_CONFIRM_NOTIFICATION.equals(action)) {
				String[] notifyIds = intent.getStringArrayExtra("notification_id");
				confirmNotifications(startId, notifyIds);
			} else if (BillingConstants.ACTION_GET_PURCHASE_INFORMATION.equals(action)) {
				String notifyId = intent.getStringExtra("notification_id");
				// A single notification id is wrapped in a one-element array so the same request
				// type serves both this action and batch confirmations.
				getPurchaseInformation(startId, new String[] { notifyId });
			} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
				String signedData = intent.getStringExtra("inapp_signed_data");
				String signature = intent.getStringExtra("inapp_signature");
				purchaseStateChanged(startId, signedData, signature);
			} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
				// A missing request id reads as -1 and a missing response code as the ordinal of
				// RESULT_ERROR, so an incomplete intent is still handled as an error for some
				// lookup.
				long requestId = intent.getLongExtra("request_id", -1);
				int responseCodeIndex = intent.getIntExtra("response_code",
						BillingConstants.ResponseCode.RESULT_ERROR.ordinal());
				
				MyLog.d(TAG,"response code index: "+responseCodeIndex);
				
				BillingConstants.ResponseCode responseCode = BillingConstants.ResponseCode.valueOf(responseCodeIndex);
				checkResponseCode(requestId, responseCode);
			}
		}
	}

	private boolean confirmNotifications(int startId, String[] notifyIds) {
		ConfirmNotificationsRequest request = new ConfirmNotificationsRequest(notifyIds);
		request.setBillingService(this);
		return request.runRequest();
	}

	private boolean getPurchaseInformation(int startId, String[] notifyIds) {
		GetPurchaseInformationRequest request = new GetPurchaseInformationRequest(notifyIds);
		request.setBillingService(this);
		return request.runRequest();
	}

	private void purchaseStateChanged(int startId, String signedData, String signature) {
		MyLog.d(TAG,"purchaseStateChanged");
		// A null result means the signed data was not accepted, and then no purchase is passed on
		// and nothing is confirmed.
		ArrayList<Security.VerifiedPurchase> purchases = Security.verifyPurchase(signedData, signature);
		if(purchases != null ){
			MyLog.d(TAG, "purchases not null; " + purchases.size());
			ArrayList<String> notifyList = new ArrayList<String>();
			for (Security.VerifiedPurchase vp : purchases) {
				if (vp.notificationId != null) {
					notifyList.add(vp.notificationId);
				}
				ResponseHandler.purchaseResponse(this, vp.purchaseState, vp.productId, vp.orderId,
						vp.purchaseTime, vp.developerPayload);
			}
			// All ids are confirmed in one request after every purchase has been dispatched; for
			// example three purchases of which two carry ids give one confirm request with two
			// ids.
			if (!notifyList.isEmpty()) {
				String[] notifyIds = notifyList.toArray(new String[ notifyList.size() ] );
				confirmNotifications(startId, notifyIds);
			}
		}else{
			MyLog.d(TAG,"purchases == null");
		}
	}

	private void checkResponseCode(long requestId, BillingConstants.ResponseCode responseCode) {
		// The request is removed even when no object is found, so each request id is handled at
		// most once.
		BillingRequest request = sentRequests.get(requestId);		

		if (request != null) {
			MyLog.d(TAG, request.getClass().getSimpleName() + ": " + responseCode); // just for debugging
			request.responseCodeReceived(responseCode);
		}else{
			MyLog.e(TAG, "request object is null");
		}
		sentRequests.remove(requestId);
		
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		MyLog.i(TAG, "MarketBillingService connected.");
		// Storing the binder before draining the queue lets queued requests see a connected
		// service.
		billingService = IMarketBillingService.Stub.asInterface(service);
		runPendingRequests();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		MyLog.i(TAG, "MarketBillingService disconnected");
		billingService = null;
	}

	public void setContext(Context context) {
		// The base context is attached only once, because a ContextWrapper refuses a second base
		// context.
		if (getBaseContext() == null) {
			attachBaseContext(context);
		}
	}
	
	public static HashMap<Long, BillingRequest> getSentRequests() {
		return sentRequests;
	}

	/**
	 * Replaces the shared queue for all instances; later requests queue into the list passed in.
	 */
	public static void setPendingRequests(LinkedList<BillingRequest> mPendingRequests) {
		pendingRequests = mPendingRequests;
	}
	
	public static LinkedList<BillingRequest> getPendingRequests() {
		return pendingRequests;
	}

	public IMarketBillingService getBillingService() {
		return billingService;
	}



	public boolean checkBillingSupported() {
		CheckBillingAvailableRequest request = new CheckBillingAvailableRequest();
		request.setBillingService(this);
		return request.runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		PurchaseRequest request = new PurchaseRequest(productId, developerPayload);
		request.setBillingService(this);
		return request.runRequest();
	}

	public boolean restoreTransactions() {
		
		MyLog.d(TAG, "restoreTransactions");
		
		RestoreTransactionRequest request = new RestoreTransactionRequest();
		request.setBillingService(this);
		return request.runRequest();
	}


	
	private void runPendingRequests() {
		MyLog.d(TAG,"run pending requests");
		
		MyLog.d(TAG,"Pending requests count: "+ pendingRequests.size());
		
		// Requests run strictly in queue order: the head is removed only after it ran, so a
		// failure keeps it and everything behind it waiting.
		while (true) {
			BillingRequest request = pendingRequests.peek();
			if (request == null) {
				// all pending requests are done
				MyLog.i(TAG, "Stop the service");
				// An empty queue means there is nothing left to send, so the service stops itself.
				stopSelf();
				return;
			}
			if (request.runIfConnected()) {
				pendingRequests.remove();
			} else {
				break;
			}
		}
		// a request could not run: not connected, bind again
		bindToMarketBillingService();
	}

}
