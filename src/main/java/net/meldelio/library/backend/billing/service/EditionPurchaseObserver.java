/*
 * Receives billing events as a PurchaseObserver bound to an activity and handler, and logs
 * purchase state changes, purchase request results and restore-transaction results without acting
 * on them further. Its one outward effect is in onBillingSupported, which passes the support flag
 * to the callback given at construction, so the store screen can react to whether in-app billing
 * is available.
 */
package net.meldelio.library.backend.billing.service;

import android.app.Activity;
import android.os.Handler;

import net.meldelio.library.backend.billing.service.requests.BillingConstants;
import net.meldelio.library.backend.billing.service.requests.PurchaseRequest;
import net.meldelio.library.backend.billing.service.requests.RestoreTransactionRequest;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.gui.store.interfaces.IBillingSupportedInterface;

public class EditionPurchaseObserver extends PurchaseObserver {
   
	private final static String TAG = EditionPurchaseObserver.class.getName();
	private IBillingSupportedInterface mBillingSupportedCallback;
    /**
     * The activity and handler go to PurchaseObserver; the callback is kept here and is only used
     * by onBillingSupported.
     */
    public EditionPurchaseObserver(Activity activity, IBillingSupportedInterface callback, Handler handler) {
        super(activity, handler);
        mBillingSupportedCallback = callback;
    }

    @Override
    public void onPurchaseStateChange(BillingConstants.PurchaseState purchaseState,
                                      String itemId, int quantity, long purchaseTime, String developerPayload) {
    	
    	MyLog.d(TAG,"onPurchaseStateChange");
    	
    }

    @Override
    public void onRequestPurchaseResponse(PurchaseRequest request,
            BillingConstants.ResponseCode responseCode) {
        MyLog.d(TAG, request.getProductID() + ": " + responseCode);
        
        // Three cases: RESULT_OK, a user cancel, and everything else, which is logged as a failed
        // purchase.
        if(responseCode == BillingConstants.ResponseCode.RESULT_OK){
        	MyLog.i(TAG, "purchase was successfully sent to server");
        } else if(responseCode == BillingConstants.ResponseCode.RESULT_USER_CANCELED){
        	MyLog.i(TAG, "user canceled purchase");
        }else{
        	MyLog.i(TAG, "purchase failed");
        }
    }

    @Override
    public void onRestoreTransactionsResponse(RestoreTransactionRequest request,
            BillingConstants.ResponseCode responseCode) {
    	MyLog.d(TAG, "onRestoreTransactionResponse");
        // Only RESULT_OK counts as completed; every other code is logged with its value.
        if (responseCode == BillingConstants.ResponseCode.RESULT_OK) {
        	MyLog.d(TAG, "completed RestoreTransactions request");
           
        } else {
        	MyLog.d(TAG, "RestoreTransactions error: " + responseCode);
        }
    }
    
    @Override
    public void onBillingSupported(boolean supported) {
        MyLog.d(TAG, "billingSupported: "+supported);
        // The callback is called on every report, so a later false result overrides an earlier
        // true one.
        mBillingSupportedCallback.setBillingSupported(supported);
    }
}
