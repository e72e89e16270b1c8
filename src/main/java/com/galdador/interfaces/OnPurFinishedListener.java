package com.galdador.interfaces;

import com.galdador.logger.Utils.Purchase;
import com.libs.iab.IabResult;

/**
 * Argument order is result first, then purchase info.
 */
public interface OnPurFinishedListener {  
	/**
     * Called to notify that an in-app purchase finished.
     *
     * @param result The result of the purchase.
     * @param info The purchase information.
     */
	public void onIabPurchaseFinished(IabResult result, Purchase info);
}
