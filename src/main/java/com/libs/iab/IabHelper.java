package com.libs.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.galdador.interfaces.OnConsumeFinishedListener;
import com.galdador.interfaces.OnPurFinishedListener;
import com.galdador.interfaces.OnPurSetupFinishedListener;
import com.galdador.interfaces.QueryInventoryFinishedListener;
import com.galdador.logger.Utils.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service (v3). Results reach the listeners as IabResult: 0..8 are the
 * store's response codes, the negative ones are this helper's own. A purchase counts only if its
 * signature verifies against the app's public key.
 */
public class IabHelper {
	static final int API = 3;
	static final String INAPP = "inapp";
	static final String SUBS = "subs";
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	static final int OK = 0;
	static final int USER_CANCELED = 1;
	static final int BILLING_UNAVAILABLE = 3;
	static final int ERROR = 6;
	static final int NOT_SET_UP = -1;
	static final int REMOTE_FAILED = -2;
	static final int BAD_SIGNATURE = -3;

	static final String[] STORE_DESC = { "OK", "User cancelled", "Service unavailable", "Billing unavailable",
			"Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned" };

	Context context;
	String publicKey;
	boolean debug;
	Handler mainHandler = new Handler(Looper.getMainLooper());
	ServiceConnection connection;
	volatile IInAppBillingService service;
	boolean setupDone;
	boolean subsSupported;

	int purchaseRequestCode;
	String purchaseType;
	OnPurFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.publicKey = base64PublicKey;
	}

	public static String getResponseDesc(int code) {
		if (code >= 0 && code < STORE_DESC.length)
			return STORE_DESC[code];
		if (code == NOT_SET_UP)
			return "Billing not set up";
		if (code == REMOTE_FAILED)
			return "Store call failed";
		if (code == BAD_SIGNATURE)
			return "Purchase signature not valid";
		return "Unknown response " + code;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	/** Binds the store's billing service; without one the result is "Billing unavailable". */
	public void startSetup(final OnPurSetupFinishedListener listener) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				if (service == null) {
					result = new IabResult(BILLING_UNAVAILABLE, "No billing service");
				} else {
					try {
						int code = service.isBillingSupported(API, context.getPackageName(), INAPP);
						subsSupported = service.isBillingSupported(API, context.getPackageName(), SUBS) == OK;
						setupDone = code == OK;
						result = new IabResult(code, setupDone ? "Setup done" : "In-app billing not supported");
					} catch (Exception e) {
						result = new IabResult(REMOTE_FAILED, "Setup failed");
					}
				}
				log(result.toString());
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		boolean bound;
		try {
			bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			bound = false;
		}
		if (!bound) {
			connection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "No billing service"));
		}
	}

	public boolean subscriptionsSupported() {
		return subsSupported;
	}

	public void dispose() {
		setupDone = false;
		service = null;
		purchaseListener = null;
		if (connection != null) {
			try {
				context.unbindService(connection);
			} catch (Exception e) {
			}
			connection = null;
		}
	}

	/** Owned purchases of both kinds and, if asked, the details of the given skus; off the main thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
			final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				int code = queryPurchases(inventory, INAPP);
				if (code == OK && subsSupported)
					code = queryPurchases(inventory, SUBS);
				if (code == OK && querySkuDetails && skus != null && !skus.isEmpty()) {
					code = queryDetails(inventory, INAPP, skus);
					if (code == OK && subsSupported)
						code = queryDetails(inventory, SUBS, skus);
				}
				final IabResult result = new IabResult(code, code == OK ? "Inventory queried" : "Inventory query failed");
				log(result.toString());
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	int queryPurchases(Inventory inventory, String type) {
		IInAppBillingService s = service;
		if (!setupDone || s == null)
			return NOT_SET_UP;
		String token = null;
		try {
			do {
				Bundle answer = s.getPurchases(API, context.getPackageName(), type, token);
				int code = responseOf(answer);
				if (code != OK)
					return code;
				ArrayList<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; data != null && i < data.size(); i++) {
					String signature = signatures != null && i < signatures.size() ? signatures.get(i) : null;
					if (!verify(data.get(i), signature))
						return BAD_SIGNATURE;
					Purchase p = new Purchase(type, data.get(i), signature);
					inventory.purchases.put(p.getSku(), p);
				}
				token = answer.getString("INAPP_CONTINUATION_TOKEN");
			} while (token != null && token.length() > 0);
		} catch (Exception e) {
			return REMOTE_FAILED;
		}
		return OK;
	}

	int queryDetails(Inventory inventory, String type, List<String> skus) {
		IInAppBillingService s = service;
		if (!setupDone || s == null)
			return NOT_SET_UP;
		try {
			Bundle asked = new Bundle();
			asked.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
			Bundle answer = s.getSkuDetails(API, context.getPackageName(), type, asked);
			int code = responseOf(answer);
			if (code != OK)
				return code;
			ArrayList<String> list = answer.getStringArrayList("DETAILS_LIST");
			for (int i = 0; list != null && i < list.size(); i++) {
				SkuDetails d = new SkuDetails(list.get(i));
				inventory.details.put(d.sku, d);
			}
		} catch (Exception e) {
			return REMOTE_FAILED;
		}
		return OK;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnPurFinishedListener listener, String developerPayload) {
		launchPurchaseFlow(activity, sku, INAPP, requestCode, listener, developerPayload);
	}

	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
			OnPurFinishedListener listener, String developerPayload) {
		launchPurchaseFlow(activity, sku, SUBS, requestCode, listener, developerPayload);
	}

	/** Asks the store for a buy intent and starts it; the outcome comes through handleActivityResult. */
	public void launchPurchaseFlow(Activity activity, String sku, String type, int requestCode,
			OnPurFinishedListener listener, String developerPayload) {
		IInAppBillingService s = service;
		if (!setupDone || s == null) {
			listener.onIabPurchaseFinished(new IabResult(NOT_SET_UP, "Cannot buy " + sku), null);
			return;
		}
		if (SUBS.equals(type) && !subsSupported) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, "Subscriptions not supported"), null);
			return;
		}
		try {
			Bundle answer = s.getBuyIntent(API, context.getPackageName(), sku, type, developerPayload);
			int code = responseOf(answer);
			PendingIntent buyIntent = code == OK ? (PendingIntent) answer.getParcelable("BUY_INTENT") : null;
			if (buyIntent == null) {
				listener.onIabPurchaseFinished(new IabResult(code == OK ? ERROR : code, "Cannot buy " + sku), null);
				return;
			}
			purchaseRequestCode = requestCode;
			purchaseType = type;
			purchaseListener = listener;
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(REMOTE_FAILED, "Cannot buy " + sku), null);
		}
	}

	/** True when the result belongs to the purchase flow started here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode)
			return false;
		OnPurFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onIabPurchaseFinished(new IabResult(USER_CANCELED, "Purchase not completed"), null);
			return true;
		}
		int code = responseOf(data.getExtras());
		String json = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (code != OK || json == null) {
			listener.onIabPurchaseFinished(new IabResult(code == OK ? ERROR : code, "Purchase not completed"), null);
			return true;
		}
		if (!verify(json, signature)) {
			listener.onIabPurchaseFinished(new IabResult(BAD_SIGNATURE, "Purchase not completed"), null);
			return true;
		}
		try {
			listener.onIabPurchaseFinished(new IabResult(OK, "Purchase done"), new Purchase(purchaseType, json, signature));
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(ERROR, "Purchase data not readable"), null);
		}
		return true;
	}

	/** Consumes an owned item off the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IInAppBillingService s = service;
				int code;
				if (!setupDone || s == null) {
					code = NOT_SET_UP;
				} else if (purchase.getToken() == null || purchase.getToken().length() == 0) {
					code = ERROR;
				} else {
					try {
						code = s.consumePurchase(API, context.getPackageName(), purchase.getToken());
					} catch (Exception e) {
						code = REMOTE_FAILED;
					}
				}
				final IabResult result = new IabResult(code, code == OK ? "Consumed " + purchase.getSku() : "Cannot consume " + purchase.getSku());
				log(result.toString());
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/** The store leaves the code out when it is OK. */
	static int responseOf(Bundle answer) {
		if (answer == null)
			return ERROR;
		Object code = answer.get(RESPONSE_CODE);
		if (code == null)
			return OK;
		return code instanceof Number ? ((Number) code).intValue() : ERROR;
	}

	/** SHA1withRSA over the purchase JSON with the app's public key; no key or no signature fails. */
	boolean verify(String json, String signature) {
		if (publicKey == null || publicKey.length() == 0 || signature == null || signature.length() == 0)
			return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(json.getBytes(StandardCharsets.UTF_8));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	void log(String message) {
		if (debug)
			Log.d("IabHelper", message);
	}
}
