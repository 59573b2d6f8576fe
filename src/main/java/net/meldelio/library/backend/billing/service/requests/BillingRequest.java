package net.meldelio.library.backend.billing.service.requests;

import android.os.Bundle;
import android.os.RemoteException;

import net.meldelio.library.backend.billing.service.KioskBillingService;
import net.meldelio.library.classes.Constants;
import net.meldelio.library.classes.util.MyLog;

/**
 * Basic class for request. Contains only global informations
 */

public abstract class BillingRequest {
    // Log
    private static final String TAG = BillingRequest.class.getName();

    protected KioskBillingService myBillingService;

    /**
     * ID of the request returned by the billing service. A negative value
     * means that the billing service did not accept the request.
     */
    private long requestID;

    public void setBillingService(KioskBillingService billingService) {
        myBillingService = billingService;
    }

    public KioskBillingService getBillingService() {
        return myBillingService;
    }

    /**
     * Called when the response code for the request is received.
     *
     * @param responseCode {@link BillingConstants.ResponseCode} for the request.
     */
    public void responseCodeReceived(BillingConstants.ResponseCode responseCode) {
    }

    /**
     * Sends the request to the billing service. Subclasses implement the
     * request logic here.
     *
     * @return the request id returned by the billing service
     * @throws RemoteException if a remote exception happens
     */
    abstract long run() throws RemoteException;

    /**
     * Runs the request. If we're not connected to the billing service yet,
     * the service gets bound and the request is put in the pending requests.
     *
     * @return false if the billing service could not be bound
     */
    public boolean runRequest() {
        // A request that can run now is sent at once; binding is only started when there is no
        // live service connection.
        if (runIfConnected()) {
            return true;
        }

        if (myBillingService.bindToMarketBillingService()) {
            // We're not connected to the service, but we've initiated our
            // connection. Put this request in the pending requests
            // list.
            MyLog.d(TAG, "Service not binded. Add to pending requests");
            // The request goes into the shared static pending list and is not run again here, so
            // it must stay usable until it is taken from that list.
            KioskBillingService.getPendingRequests().add(this);
            return true;
        }

        // The MarketBillingService is apparently not available.
        return false;
    }

    /**
     * Runs the request if we're connected to the MarketBillingService. If we're
     * not connected, this returns false.
     */
    public boolean runIfConnected() {
        MyLog.d(TAG, this.getClass().getSimpleName());
        // A null inner service means "not connected". Returning false makes runRequest start a
        // bind.
        if (myBillingService.getBillingService() != null) {
            try {
                // Send the request to the MarketBillingService
                requestID = run();

                MyLog.d(TAG, "request id: " + requestID);

                // If the request ID is invalid, then the MarketBillingService
                // did not accept our request.
                // Otherwise, keep track of which request we sent.
                if (requestID >= 0) {
                    // Put this request in the running requests map so we
                    // can find it later.
                    KioskBillingService.getSentRequests().put(requestID, this);
                }
                // Returns true even for a negative id: the call reached the service, so runRequest
                // does not also queue it.
                return true;
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        }
        return false;
    }

    /**
     * Called when a remote exception occurs while trying to execute the
     * {@link #run()} method. The default implementation logs a warning and
     * drops the billing service.
     *
     * @param e the exception thrown from {@link #run()}.
     */
    protected void onRemoteException(RemoteException e) {
        MyLog.w(TAG, "remote billing service crashed");
        // Only this request loses its reference; it needs setBillingService before it can run
        // again.
        myBillingService = null;
    }

    /**
     * Creates a bundle with the basic request information.
     *
     * @param method the billing method for the request
     * @return a bundle with the basic request information added
     */
    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        // Every request carries API version 2 and the app package name; subclasses add their own
        // keys to this bundle.
        request.putInt("API_VERSION", 2);
        request.putString("PACKAGE_NAME", Constants.APP_PACKAGE_NAME);
        return request;
    }

    /**
     * @return the requestID
     */
    public long getRequestID() {
        return requestID;
    }
}
