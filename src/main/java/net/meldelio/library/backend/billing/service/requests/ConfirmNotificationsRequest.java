/*
 * Tells the billing service that the given notification IDs have been handled, sending them under
 * NOTIFY_IDS in a CONFIRM_NOTIFICATIONS request.
 */
package net.meldelio.library.backend.billing.service.requests;

import android.os.Bundle;
import android.os.RemoteException;

import net.meldelio.library.classes.util.MyLog;

/**
 * Confirms the received notifications
 */
public class ConfirmNotificationsRequest extends BillingRequest {
    private final String TAG = ConfirmNotificationsRequest.class.getName();

    private final String[] notifyIDs;

    public ConfirmNotificationsRequest(String[] nIDs) {
        notifyIDs = nIDs;
    }

    @Override
    long run() throws RemoteException {

        MyLog.d(TAG, "confirm notifications");

        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIDs);

        Bundle response = myBillingService.getBillingService().sendBillingRequest(request);

        // Without a REQUEST_ID in the reply the invalid-ID constant is returned; runIfConnected
        // stores the request only when the ID is non-negative.
        return response.getLong("REQUEST_ID", BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID);
    }
}
