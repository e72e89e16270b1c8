// Stand-in for Google Play in-app billing (the store's v3 service interface); not the real service; it answers unpaid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The store calls that com.libs.iab.IabHelper makes. Answers carry "RESPONSE_CODE" (0 = OK). */
public interface IInAppBillingService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** skusBundle holds "ITEM_ID_LIST"; the answer holds "DETAILS_LIST" (one JSON text per known item). */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** The answer holds "BUY_INTENT" (a PendingIntent) when the item can be bought. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** The answer holds "INAPP_PURCHASE_DATA_LIST" and "INAPP_DATA_SIGNATURE_LIST" of the owned items. */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/** The binder side. No store app exists here: any binder handed in is answered by the unpaid stand-in. */
	abstract class Stub extends Binder implements IInAppBillingService {
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			return new UnpaidBillingService();
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
