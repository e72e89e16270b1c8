package com.galdador.interfaces;

import com.galdador.logger.Utils.Purchase;
import com.libs.iab.IabResult;

import java.util.List;

/**
 * The two lists are parallel: the result at index i belongs to the purchase at index i.
 */
public interface OnConsumeMultiFinishedListener {
	/**
     * Callback that notifies when a multi-consumption operation finishes.
     *
     * @param purchases The purchases that were (or were to be) consumed.
     * @param results The results of each consumption operation, corresponding to each
     *     purchase.
     */
    void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
}
