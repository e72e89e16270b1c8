package com.libs.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item as the store describes it (one JSON text of getSkuDetails' "DETAILS_LIST").
 */
public class SkuDetails {
	String sku;
	String price;
	String currencyCode;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.optString("productId");
		price = o.optString("price");
		currencyCode = o.optString("price_currency_code");
	}

	public String getPrice() {
		return price;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}
}
