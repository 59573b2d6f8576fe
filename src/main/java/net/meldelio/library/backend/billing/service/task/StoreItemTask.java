/*
 * Records a purchase-state change on the server in the background and broadcasts the resulting
 * edition. The constructor takes category and edition IDs from the payload; doInBackground sends
 * the order data through ServerCalls.storeIAPItem, fills the first returned edition with those IDs
 * and broadcasts it as bought or refunded depending on the state.
 */
package net.meldelio.library.backend.billing.service.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import net.meldelio.library.backend.web.ServerCalls;
import net.meldelio.library.backend.web.WebconnectionException;
import net.meldelio.library.classes.Constants;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.entities.Edition;
import net.meldelio.library.entities.Editions;
import net.meldelio.library.entities.File;

/**
 * The purchase state of an order has changed. Save it on the server asynchronously
 */
public class StoreItemTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = StoreItemTask.class.getName();
    private Context mContext;
    private String mEditionID;
    private String mCategoryID;
    private String mProductID;
    private String mOrderID;
    private int mState;
    private long mTime;

    /**
     * The payload is split on every hyphen: "12-34" gives category 12 and edition 34, "12-34-5"
     * ignores the 5, and a payload without a hyphen throws ArrayIndexOutOfBoundsException here.
     */
    public StoreItemTask(Context context, String payload, int purchaseState, String productId, String orderId,
	    long purchaseTime) {
	// payload format: categoryID-editionID
	String[] payloadSplit = payload.split("-");
	mTime = purchaseTime;
	mState = purchaseState;
	mEditionID = payloadSplit[1];
	mCategoryID = payloadSplit[0];
	mOrderID = orderId;
	mProductID = productId;
	mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
	MyLog.d(TAG, "productID: " + mProductID);
	MyLog.d(TAG, "orderID: " + mOrderID);
	MyLog.d(TAG, "state: " + mState);
	MyLog.d(TAG, "time: " + mTime);
	MyLog.d(TAG, "editionID: " + mEditionID);
	try {

	    Editions editions = ServerCalls.storeIAPItem(mContext, mEditionID, mOrderID, mProductID, mTime, mState);

	    // Only the first returned edition is used, and its category and ID are overwritten with
	    // the values taken from the payload.
	    Edition newEdition = editions.getEdition().get(0);
	    newEdition.setCategoryID(mCategoryID);
	    newEdition.setID(mEditionID);

	    Intent intent = new Intent();
	    // State 0 (purchased) is broadcast as bought; cancelled (1) and refunded (2) as a refund.
	    if (mState == 0) {
		intent.setAction(Constants.RECEIVER_ITEM_BOUGHT);
	    } else {
		intent.setAction(Constants.RECEIVER_ITEM_REFUNDED);
	    }
	    intent.putExtra("edition", newEdition);
	    for (File f : newEdition.getFile()) {
		MyLog.d(TAG, "file: " + f.getUrl());
	    }
	    mContext.sendBroadcast(intent);
	} catch (WebconnectionException e) {
	    // On a server error the exception is only printed, so no broadcast is sent.
	    e.printStackTrace();
	}
	return null;
    }

}
