/*
 * Holds one purchase record parsed from a JSON string together with its item type and signature,
 * and can post it to the server. The constructor reads fields with opt* calls, so missing keys
 * yield "" or 0 and only malformed JSON throws. addPurchase sends every field plus the customer
 * through Net and reports whether the server answered with success.
 */
package com.galdador.logger.Utils;

import app.text.CommonHelpers;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase extends BaseObject {
	public String mItemType;
	String mOrderId;
	String mPackageName;
	String mSku;
	long mPurchaseTime;
	int mPurchaseState;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature)
			throws JSONException {
		this.mItemType = itemType;
		this.mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(this.mOriginalJson);
		this.mOrderId = o.optString("orderId");
		this.mPackageName = o.optString("packageName");
		this.mSku = o.optString("productId");
		this.mPurchaseTime = o.optLong("purchaseTime");
		this.mPurchaseState = o.optInt("purchaseState");
		this.mDeveloperPayload = o.optString("developerPayload");
		// Takes "token" if present, otherwise "purchaseToken", otherwise "".
		this.mToken = o.optString("token", o.optString("purchaseToken"));
		this.mSignature = signature;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	/**
	 * The developer payload serves as this object's id.
	 */
	@Override
	public String getId() {
		return getDeveloperPayload();
	}

	public String getItemType() {
		return this.mItemType;
	}

	public String getOrderId() {
		return this.mOrderId;
	}

	public String getOriginalJson() {
		return this.mOriginalJson;
	}

	public String getPackageName() {
		return this.mPackageName;
	}

	public int getPurchaseState() {
		return this.mPurchaseState;
	}

	public long getPurchaseTime() {
		return this.mPurchaseTime;
	}

	public String getSignature() {
		return this.mSignature;
	}

	public String getSku() {
		return this.mSku;
	}

	public String getToken() {
		return this.mToken;
	}

	@Override
	public String toString() {
		return CommonHelpers.newBuilderFromString("PurchaseInfo(type:")
				.append(mItemType).append("):")
				.append(mOriginalJson)
				.toString();
	}

	public boolean addPurchase(ImplemetationHolder implement ) {
		boolean success = false;
		// Without a network, nothing is sent and false is returned.
		if (Utils.hasNetwork()) {
			Net net = Net.getInstance(implement);
			// The endpoint is the store domain followed by "Purchases/AddAndr".
			net.setUrl(implement.getVariableStore().getDomain() + "Purchases/AddAndr");

			net.setData("Cust", implement.getVariableStore().getCust());

			net.setData("PurchaseTime",
					String.valueOf(this.getPurchaseTime()));
			net.setData("PurchaseState",
					String.valueOf(this.getPurchaseState()));

			net.setData("DeveloperPayload",
					String.valueOf(this.getDeveloperPayload()));
			net.setData("ItemType", String.valueOf(this.getItemType()));
			net.setData("OrderId", String.valueOf(this.getOrderId()));

			net.setData("OriginalJson",
					String.valueOf(this.getOriginalJson()));

			net.setData("PackageName",
					String.valueOf(this.getPackageName()));

			net.setData("Signature", String.valueOf(this.getSignature()));

			net.setData("Sku", String.valueOf(this.getSku()));

			net.setData("Token", String.valueOf(this.getToken()));

			// True only when the response is valid and its "success" value parses as true in
			// ROJson.
			if (new ROJson(net.getDataWithAuth()).getSuccess()) {
				success = true;
			}
		}
		return success;

	}
	/**
	 * A list of purchases whose save writes the whole list to preferences.
	 */
	public static class Purchases extends MyArrayList<Purchase> {

		private static final long serialVersionUID = 1L;

		@Override
		protected void save() {

			MyArrayList.saveToPref(this);
		}

	}
}
