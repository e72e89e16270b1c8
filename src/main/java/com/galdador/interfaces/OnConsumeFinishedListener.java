package com.galdador.interfaces;

import com.galdador.logger.Utils.Purchase;
import com.libs.iab.IabResult;

/**
 * Single-purchase counterpart of OnConsumeMultiFinishedListener.
 */
public interface OnConsumeFinishedListener {
	/**
     * Callback that notifies when a consumption operation finishes.
     *
     * @param purchase The purchase that was (or was to be) consumed.
     * @param result The result of the consumption operation.
     */
    public void onConsumeFinished(Purchase purchase, IabResult result);
}
