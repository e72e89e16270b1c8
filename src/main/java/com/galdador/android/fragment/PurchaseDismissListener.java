/*
 * Dialog button handler that only dismisses the fragment's open dialog, which it reaches through
 * the click listener it was built from.
 */
package com.galdador.android.fragment;

import android.content.DialogInterface;

class PurchaseDismissListener implements DialogInterface.OnClickListener {
    final PurchaseItemClickListener outer;

    PurchaseDismissListener(PurchaseItemClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.fragment.dismissDialog();
    }
}
