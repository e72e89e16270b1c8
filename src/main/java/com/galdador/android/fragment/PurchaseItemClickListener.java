package com.galdador.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.galdador.logger.Utils.ROProduct;
import com.galdador.logger.Utils.Utils;

/**
 * Click handler for an unbought product's button. It holds that row's fragment and product.
 */
class PurchaseItemClickListener implements View.OnClickListener {
    final PurchaseFragment fragment;
    final ROProduct product;

    PurchaseItemClickListener(PurchaseFragment fragment, ROProduct product) {
        this.fragment = fragment;
        this.product = product;
    }
    public void onClick(View v) {
        // Without network only a notice is shown, and no purchase starts.
        if( Utils.hasNetwork() == false ) {
            fragment.showSimpleDialog("此功能需在網路連線下才能使用", new PurchaseDismissListener(this) );
        }else{
            String bodyText = null;
            // An external user whose level is not "1" is sent to the com.galdador.newsstand app, or
            // nothing happens if it has no launch intent. bodyText stays null and no purchase
            // starts, because the last branch requires no external user.
            if(fragment.getImplemetationHolder().getOneConfig().getExternalUser()!=null && !fragment.getImplemetationHolder().getOneConfig().getExternalUser().getLevel().equals("1")){
                Intent intent = fragment.getActivity().getPackageManager().getLaunchIntentForPackage("com.galdador.newsstand");
                if (intent != null) {
                    intent.putExtra("channel","linking");
                    fragment.startActivity(intent);
                }
                // 償費會員提醒 確定後進入 GP 購買
            }else if(fragment.getImplemetationHolder().isPayUser()){
                // Paying members must confirm before buying. Other users without an external
                // account buy directly, and external users at level "1" get nothing.
                bodyText = "您為付費會員，是否仍繼續進行Google play購買";
            }
            if(bodyText!=null){
                // Show alert to comfirm and quite
                fragment.showSimpleDialog( bodyText, new PurchaseConfirmListener(this), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing
                    }
                });
            }else if (fragment.getImplemetationHolder().getOneConfig().getExternalUser() == null) {
                fragment.launchPurchase(product.getExtProductID());
            }
        }
    }
}
