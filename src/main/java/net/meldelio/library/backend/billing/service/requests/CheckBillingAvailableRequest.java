/*
 * Asks the billing service whether in-app billing is supported and passes the answer to
 * ResponseHandler.checkBillingSupportedResponse. Unlike the other requests, run sends the request
 * itself and reports through the handler rather than through a request ID from the service.
 */
package net.meldelio.library.backend.billing.service.requests;

import android.os.Bundle;
import android.os.RemoteException;

import net.meldelio.library.backend.billing.service.ResponseHandler;
import net.meldelio.library.classes.util.MyLog;

/**
 * Checks whether billing is supported and reports the result
 */
public class CheckBillingAvailableRequest extends BillingRequest {
    // Log
    private static final String TAG = CheckBillingAvailableRequest.class.getName();

    @Override
    long run() {
        boolean billingSupported = false;
        MyLog.d(TAG, "run");
        // Binding is attempted even though runIfConnected only calls run once a service is
        // present; if binding fails, nothing is reported at all.
        boolean bindingSuccessfull = myBillingService.bindToMarketBillingService();

        try {
            if (bindingSuccessfull) {
                Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");

                if (myBillingService != null && myBillingService.getBillingService() == null) {
                    ResponseHandler.checkBillingSupportedResponse(false);
                } else {
                    Bundle response = myBillingService.getBillingService().sendBillingRequest(request);

                    if (response != null) {
                        int responseCode = response.getInt("RESPONSE_CODE");
                        MyLog.i(TAG, "CheckBillingSupported response code: " + responseCode);
                        // The int code is compared with the enum's ordinal, so ResponseCode's
                        // declaration order must match the service's numeric codes.
                        if (responseCode == BillingConstants.ResponseCode.RESULT_OK.ordinal()) {
                            billingSupported = true;
                        }
                    }

                    ResponseHandler.checkBillingSupportedResponse(billingSupported);
                }
            }
        } catch (RemoteException e) {
            onRemoteException(e);
        }

        // The constant 1 is non-negative, so runIfConnected stores this request in the
        // sent-requests map under ID 1.
        return 1L;
    }

}
