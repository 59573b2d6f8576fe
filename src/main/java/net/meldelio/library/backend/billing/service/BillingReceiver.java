package net.meldelio.library.backend.billing.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.meldelio.library.backend.billing.service.requests.BillingConstants;
import net.meldelio.library.classes.util.MyLog;

/**
 * Receives the Market's broadcasts and hands them to KioskBillingService as started-service
 * intents with the extras its handleCommand reads.
 */
public class BillingReceiver extends BroadcastReceiver {
	private static final String TAG = BillingReceiver.class.getName();
	private static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	private static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	private static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MyLog.d(TAG, "received: " + action);
		// A notification only carries its id: the service asks the Market for the purchase behind
		// it. The other two keep their action and extras (inapp_signed_data and inapp_signature,
		// request_id and response_code).
		if (ACTION_NOTIFY.equals(action)) {
			action = BillingConstants.ACTION_GET_PURCHASE_INFORMATION;
		} else if (!ACTION_PURCHASE_STATE_CHANGED.equals(action) && !ACTION_RESPONSE_CODE.equals(action)) {
			MyLog.w(TAG, "unexpected action: " + action);
			return;
		}
		Intent service = new Intent(action, null, context, KioskBillingService.class);
		service.putExtras(intent);
		context.startService(service);
	}
}
