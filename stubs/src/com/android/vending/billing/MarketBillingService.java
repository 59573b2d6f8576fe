// Stand-in for the Android Market's in-app billing service (version 2), which lives in the
// Market app and can't be had here. Tests give it as the host's side of the app's bind:
//   shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
//       new Intent(MarketBillingService.ACTION_BIND), MarketBillingService.COMPONENT, new MarketBillingService(context));
// It records every request, reports billing supported and answers a purchase request with a buy
// page that ends unpaid: a RESPONSE_CODE broadcast with RESULT_USER_CANCELED. Nothing here makes a
// purchase succeed. Own code written from the app's requests.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarketBillingService extends IMarketBillingService.Stub {
	public static final String ACTION_BIND = "com.android.vending.billing.MarketBillingService.BIND";
	public static final ComponentName COMPONENT = new ComponentName("com.android.vending",
			MarketBillingService.class.getName());
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	private final Context mContext;
	private final List<Bundle> mRequests = Collections.synchronizedList(new ArrayList<Bundle>());
	private long mNextRequestId = 100;

	public MarketBillingService(Context context) {
		mContext = context;
	}

	/** Every request bundle sent, in order. */
	public List<Bundle> requests() {
		return mRequests;
	}

	@Override
	public synchronized Bundle sendBillingRequest(Bundle request) {
		mRequests.add(new Bundle(request));
		String method = request.getString("BILLING_REQUEST");
		Bundle response = new Bundle();
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_OK);
			return response;
		}
		if (!"REQUEST_PURCHASE".equals(method) && !"RESTORE_TRANSACTIONS".equals(method)
				&& !"GET_PURCHASE_INFORMATION".equals(method) && !"CONFIRM_NOTIFICATIONS".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
		long requestId = mNextRequestId++;
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestId);
		if ("REQUEST_PURCHASE".equals(method)) {
			// The buy page: the user leaves it without paying.
			Intent page = new Intent("com.android.vending.billing.RESPONSE_CODE")
					.setPackage(request.getString("PACKAGE_NAME"))
					.putExtra("ITEM_ID", request.getString("ITEM_ID"))
					.putExtra("DEVELOPER_PAYLOAD", request.getString("DEVELOPER_PAYLOAD"))
					.putExtra("request_id", requestId)
					.putExtra("response_code", RESULT_USER_CANCELED);
			response.putParcelable("PURCHASE_INTENT",
					PendingIntent.getBroadcast(mContext, (int) requestId, page, PendingIntent.FLAG_IMMUTABLE));
		}
		return response;
	}
}
