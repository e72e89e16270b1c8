/*
 * Dialog button handler that starts the purchase flow on the owning fragment for the product held
 * by the click listener it was built from.
 */
package com.galdador.android.fragment;

import android.content.DialogInterface;

class PurchaseConfirmListener implements DialogInterface.OnClickListener {
    final PurchaseItemClickListener outer;
    PurchaseConfirmListener(PurchaseItemClickListener outer) {

        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.fragment.launchPurchase(outer.product.getExtProductID());
    }
}
