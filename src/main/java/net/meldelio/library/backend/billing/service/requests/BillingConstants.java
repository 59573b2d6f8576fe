package net.meldelio.library.backend.billing.service.requests;

/**
 * Actions, ids and codes of the Market's in-app billing (version 2).
 */
public class BillingConstants {
	/** Started-service action: confirm the notification ids of the "notification_id" string array. */
	public static final String ACTION_CONFIRM_NOTIFICATION = "net.meldelio.library.CONFIRM_NOTIFICATION";
	/** Started-service action: ask the Market for the purchase behind the "notification_id" string. */
	public static final String ACTION_GET_PURCHASE_INFORMATION = "net.meldelio.library.GET_PURCHASE_INFORMATION";
	/** The request id of a request the Market did not accept. */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;

	/**
	 * The Market's response codes. The ordinal is the Market's numeric code, so the order must not
	 * change.
	 */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/** An unknown code gives RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	/** The Market's purchase states; the ordinal is the Market's numeric state. */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		/** An unknown state gives CANCELED. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}
}
