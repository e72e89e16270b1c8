package com.galdador.interfaces;

import com.libs.iab.IabResult;
import com.libs.iab.Inventory;

/**
 * The inventory is passed alongside the result of the query.
 */
public interface QueryInventoryFinishedListener {   
	/**
     * Called to notify that an inventory query operation completed.
     *
     * @param result The result of the operation.
     * @param inv The inventory.
     */
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
}
