package net.meldelio.library.backend.billing.service.requests;

import android.os.Bundle;
import android.os.RemoteException;

import net.meldelio.library.backend.billing.service.ResponseHandler;
import net.meldelio.library.backend.billing.service.Security;
import net.meldelio.library.classes.util.MyLog;

/**
 * Asks the Market for every item the user owns. The Market answers with purchase-state changes.
 */
public class RestoreTransactionRequest extends BillingRequest {
	private static final String TAG = RestoreTransactionRequest.class.getName();
	private long mNonce;

	@Override
	long run() throws RemoteException {
		MyLog.d(TAG, "restore transactions");
		// The answer's signed data must carry this nonce, or Security refuses it.
		mNonce = Security.generateNonce();
		Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", mNonce);

		Bundle response = myBillingService.getBillingService().sendBillingRequest(request);
		return response.getLong("REQUEST_ID", BillingConstants.BILLING_RESPONSE_INVALID_REQUEST_ID);
	}

	@Override
	protected void onRemoteException(RemoteException e) {
		super.onRemoteException(e);
		Security.removeNonce(mNonce);
	}

	@Override
	public void responseCodeReceived(BillingConstants.ResponseCode responseCode) {
		ResponseHandler.responseCodeReceived(myBillingService, this, responseCode);
	}
}
