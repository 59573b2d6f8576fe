/*
 * Fetches purchase details for the given notification IDs, tagging the request with a fresh nonce
 * from Security. If sending throws a RemoteException, the base handling runs and the nonce is then
 * handed back to Security.removeNonce.
 */
package net.meldelio.library.backend.billing.service.requests;

import android.os.Bundle;
import android.os.RemoteException;

import net.meldelio.library.backend.billing.service.Security;
import net.meldelio.library.classes.util.MyLog;

/**
 * Requests the purchase information for the given notifications
 */
public class GetPurchaseInformationRequest extends BillingRequest {
    // Log
    private static final String TAG = GetPurchaseInformationRequest.class.getName();
    private final String[] notifyIDs;
    private long nounce;

    public GetPurchaseInformationRequest(String[] nIDs) {
        notifyIDs = nIDs;
    }

    @Override
    public long run() throws RemoteException {
        MyLog.d(TAG, "get purchase informations");

        // The nonce is kept in the field before sending so that onRemoteException removes the
        // value belonging to the call that failed.
        nounce = Security.generateNonce();
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nounce);
        request.putStringArray("NOTIFY_IDS", notifyIDs);

        Bundle response = myBillingService.getBillingService().sendBillingRequest(request);
        return response.getLong("REQUEST_ID", BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID);
    }

    @Override
    protected void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        Security.removeNonce(nounce);
    }

}
