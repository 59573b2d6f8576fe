package net.meldelio.library.backend.billing.service;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.meldelio.library.backend.billing.service.requests.BillingConstants;
import net.meldelio.library.classes.ProjectProperties;
import net.meldelio.library.classes.SettingsConstants;
import net.meldelio.library.classes.util.MyLog;

/**
 * Nonces of the requests sent to the Market, and the check of the Market's signed purchase data
 * against the app's public key (setting PAI, base64).
 */
public class Security {
	private static final String TAG = Security.class.getName();
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Nonces sent and not yet answered. */
	private static HashSet<Long> sKnownNonces = new HashSet<Long>();

	/** One purchase of the signed data. */
	public static class VerifiedPurchase {
		public BillingConstants.PurchaseState purchaseState;
		public String notificationId;
		public String productId;
		public String orderId;
		public long purchaseTime;
		public String developerPayload;

		public VerifiedPurchase(BillingConstants.PurchaseState purchaseState, String notificationId,
				String productId, String orderId, long purchaseTime, String developerPayload) {
			this.purchaseState = purchaseState;
			this.notificationId = notificationId;
			this.productId = productId;
			this.orderId = orderId;
			this.purchaseTime = purchaseTime;
			this.developerPayload = developerPayload;
		}
	}

	public static synchronized long generateNonce() {
		long nonce = RANDOM.nextLong();
		sKnownNonces.add(nonce);
		return nonce;
	}

	public static synchronized void removeNonce(long nonce) {
		sKnownNonces.remove(nonce);
	}

	public static synchronized boolean isNonceKnown(long nonce) {
		return sKnownNonces.contains(nonce);
	}

	/**
	 * Returns the purchases of the signed data, or null when the signature does not verify against
	 * the key in PAI (with no key nothing verifies), the data cannot be read or its nonce is not one
	 * this app sent. An accepted nonce is used up.
	 */
	public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		String base64Key = ProjectProperties.getInstance().getStringProperty(SettingsConstants.PAI);
		if (signedData == null || TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64Key)) {
			MyLog.w(TAG, "no signed data, signature or public key: purchase not verified");
			return null;
		}
		if (!verify(base64Key, signedData, signature)) {
			MyLog.w(TAG, "signature does not match data");
			return null;
		}

		ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
		try {
			JSONObject jObject = new JSONObject(signedData);
			long nonce = jObject.optLong("nonce");
			if (!isNonceKnown(nonce)) {
				MyLog.w(TAG, "nonce not found: " + nonce);
				return null;
			}
			JSONArray jTransactionsArray = jObject.optJSONArray("orders");
			int numTransactions = jTransactionsArray == null ? 0 : jTransactionsArray.length();
			for (int i = 0; i < numTransactions; i++) {
				JSONObject jElement = jTransactionsArray.getJSONObject(i);
				BillingConstants.PurchaseState purchaseState = BillingConstants.PurchaseState.valueOf(jElement
						.getInt("purchaseState"));
				String notifyId = jElement.has("notificationId") ? jElement.getString("notificationId") : null;
				String payload = jElement.has("developerPayload") ? jElement.getString("developerPayload") : null;
				purchases.add(new VerifiedPurchase(purchaseState, notifyId, jElement.getString("productId"),
						jElement.optString("orderId", ""), jElement.getLong("purchaseTime"), payload));
			}
			removeNonce(nonce);
		} catch (JSONException e) {
			MyLog.e(TAG, "JSON exception: " + e);
			return null;
		}
		return purchases;
	}

	private static boolean verify(String base64Key, String signedData, String signature) {
		try {
			PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// A malformed key or signature (bad base64, wrong key format) verifies nothing.
			MyLog.e(TAG, "signature check failed: " + e);
			return false;
		}
	}
}
