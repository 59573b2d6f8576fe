/*
 * Starts the purchase of one product: run sends REQUEST_PURCHASE with the item ID and optional
 * payload, and if the service returns a PURCHASE_INTENT it hands that to ResponseHandler to show
 * the buy page. Later response codes are forwarded to ResponseHandler together with this request,
 * whose product ID stays readable through getProductID.
 */
package net.meldelio.library.backend.billing.service.requests;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import net.meldelio.library.backend.billing.service.ResponseHandler;
import net.meldelio.library.classes.util.MyLog;

/**
 * Requests the purchase of a product and opens the buy page
 */
public class PurchaseRequest extends BillingRequest {
    private static final String TAG = PurchaseRequest.class.getName();

    private final String productID;
    private final String developerPayload;

    public PurchaseRequest(String p_id, String payload) {
        productID = p_id;
        developerPayload = payload;
    }

    @Override
    long run() throws RemoteException {
        MyLog.d(TAG, "run");
        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", productID);
        // The payload key is left out of the bundle entirely when no payload is given.
        if (developerPayload != null) {
            request.putString("DEVELOPER_PAYLOAD", developerPayload);
        }

        MyLog.d(TAG, "product id: " + productID);

        Bundle response = myBillingService.getBillingService().sendBillingRequest(request);
        PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
        // Without a purchase intent no buy page is opened and the invalid-ID constant is returned,
        // whatever REQUEST_ID the reply holds.
        if (pendingIntent == null) {
            MyLog.e(TAG, "Error with requestPurchase");
            return BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID;
        } else {
            MyLog.d(TAG, "call buy page");
            Intent intent = new Intent();
            // A new empty Intent is passed to the handler along with the pending intent.
            ResponseHandler.buyPageIntentResponse(pendingIntent, intent);
            return response.getLong("REQUEST_ID", BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }
    }

    @Override
    public void responseCodeReceived(BillingConstants.ResponseCode responseCode) {
        ResponseHandler.responseCodeReceived(myBillingService, this, responseCode);
    }

    public String getProductID() {
        return productID;
    }
}
