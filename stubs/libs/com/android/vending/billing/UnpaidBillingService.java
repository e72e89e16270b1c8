// Stand-in for Google Play in-app billing; not the real service; it answers unpaid.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Billing is supported, nothing is owned, no item is known (so no details and no price), every buy
 * intent is refused with "item unavailable" and every consume with "item not owned".
 */
final class UnpaidBillingService extends IInAppBillingService.Stub {
	static final int OK = 0;
	static final int ITEM_UNAVAILABLE = 4;
	static final int ITEM_NOT_OWNED = 8;

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = answer(OK);
		answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		return answer(ITEM_UNAVAILABLE);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = answer(OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return ITEM_NOT_OWNED;
	}

	private static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}
}
