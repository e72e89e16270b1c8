/*
 * Reacts to an in-app billing inventory query for OneMain: a failed query shows an error and
 * stops, otherwise it checks the infinite-gas purchase, refreshes the UI and hides the wait
 * screen.
 */
package com.galdador.newone.android.ui;

import app.text.CommonHelpers;

import com.galdador.interfaces.QueryInventoryFinishedListener;
import com.galdador.logger.Utils.Purchase;
import com.libs.iab.IabResult;
import com.libs.iab.Inventory;

	class InventoryListener implements QueryInventoryFinishedListener {
		/**
		 * Must be assigned before the callback fires, since both branches call into it.
		 */
		OneMain oneMain;
			
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			// is it a failure?
			if (result.isFailure()) {
				oneMain.showError("Failed to query inventory: " + result);
				return;
			}
			
			// Do we have the infinite gas subscription?
			Purchase gasPurchase = inventory.getPurchase(oneMain.mInfiniteGasSku);
			boolean isInfiniteGasBought = (gasPurchase != null && oneMain.verifyPurchase(gasPurchase));
			CommonHelpers.newBuilderFromString("User ")
				.append(isInfiniteGasBought ? "HAS" : "DOES NOT HAVE")
				.append(" infinite gas subscription.")
				.toString();
	
			oneMain.updateUi();
			oneMain.showWaitScreen(false);
		}   
	}
