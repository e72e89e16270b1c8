/*
 * Subscription screen that rebuilds a table of products on each resume or refresh. Each row is
 * marked owned or buyable by matching the holder's purchases against the product's external ID.
 * Buyable rows get a PurchaseItemClickListener, which checks network and member state and then
 * calls launchPurchase, either directly or through a confirm dialog that uses
 * PurchaseConfirmListener. Billing callbacks set isPurchaseStateChanged and redraw, and the end of
 * drawUI then refreshes the ContentFragment once and clears the flag. In develop or preview mode a
 * reset button consumes all purchases.
 */
package com.galdador.android.fragment;

import app.text.CommonHelpers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.custmizeUI.fragments.RootFragment;
import com.galdador.logger.Utils.ImplemetationHolder;
import com.galdador.logger.Utils.Purchase;
import com.galdador.logger.Utils.ROProduct;
import com.galdador.logger.Utils.Utils;
import com.libs.framworks.BaseActivity;

public class PurchaseFragment extends RootFragment {
    /**
     * Set by billing callbacks and read at the end of drawUI, which clears it after refreshing the
     * ContentFragment, so each state change leads to one content refresh.
     */
    private boolean isPurchaseStateChanged = false;

    @Override
    public void callRefresh() {
        super.callRefresh();
        // Redraws after the base refresh so the product rows reflect any new product or purchase
        // data.
        drawUI();
    }

    /**
     * Rebuilds the footer, the product table and the reset button from the holder's current data,
     * and can be called repeatedly because the table is emptied first.
     */
    public void drawUI(){
        TextView tv_footerNote = (TextView) getMajorView().findViewById(R.id.tv_footerNote);
        if (tv_footerNote != null) {
            // The suggestion text is shown only when no external user is configured; with one, the
            // footer is blanked.
            tv_footerNote.setText(getImplemetationHolder().getOneConfig().getExternalUser()!=null?"":getResources().getString(R.string.purchase_tv_suggestion));
        }

        TableLayout tl_purchase_list = (TableLayout) getMajorView().findViewById(R.id.tl_purchase_list);
        // Rows are inflated from getContext, so the table is built only while the fragment has an
        // activity.
        if (tl_purchase_list != null && getActivity()!=null) {
            // Clearing first keeps repeated redraws from stacking duplicate rows.
            tl_purchase_list.removeAllViews();
            ImplemetationHolder.ROProducts localProducts = getImplemetationHolder().getProducts();

            // Products are fetched from the section manager only when the holder's list is empty,
            // then stored back so later draws reuse them; if the manager returns nothing, the
            // fetch repeats on every draw.
            if (localProducts.size() == 0) {
                localProducts.addAll( getImplemetationHolder().getROSectionManager().getProductsByCust() );
                getImplemetationHolder().setProducts(localProducts);
            }

            localProducts.sortArray();

            for(ROProduct product : localProducts ) {
                // Products with status "0" get no row at all.
                if("0".equals(product.getStatus())){
                    continue;
                }

                Purchase purchase = null;
                // Linear search for the purchase whose ID equals this product's external ID; the
                // first match wins, and null means the product is not owned.
                for (Purchase item : getImplemetationHolder().getPurchases()) {
                    if (item.getId().equals( product.getExtProductID() )) {
                        purchase = item;
                        break;
                    }
                }
                // Inflating with the table as parent gives the row its layout params, while
                // attachToRoot false leaves the attaching to addView.
                TableRow item = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.purchase_item, tl_purchase_list, false);
                tl_purchase_list.addView(item);

                TextView productName     = (TextView) item.findViewById(R.id.tv_purchase_lists_title);
                TextView productPrice    = (TextView) item.findViewById(R.id.tv_purchaseAllDesc1);
                TextView btn_purchaseAll = (TextView) item.findViewById(R.id.btn_purchaseAll);
                TextView expiredDate     = (TextView) item.findViewById(R.id.tv_expire_date);

                if(expiredDate!=null){
                    // A positive purchase time is shown as a date. A purchase with time 0 shows
                    // today's abbreviated date only in develop or preview mode; otherwise the
                    // label keeps its inflated visibility. When there is no purchase, the label is
                    // hidden.
                    if (purchase!=null) {
                        long expireTime = purchase.getPurchaseTime();
                        if( expireTime >0 ) {
                            String finalFormattedDate = DateUtils.formatDateTime(getContext(), expireTime, DateUtils.FORMAT_SHOW_DATE);
                            expiredDate.setText(finalFormattedDate);
                            expiredDate.setVisibility(View.VISIBLE);
                        }else if(Utils.getDevelopMode()|| getImplemetationHolder().getVariableStore().getForcePreviewMode()){
                            String finalFormattedDate = DateUtils.formatDateTime(Utils.getAppContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                            expiredDate.setText(finalFormattedDate);
                            expiredDate.setVisibility(View.VISIBLE);
                         }
                    }else {
                        expiredDate.setVisibility(View.GONE);
                    }
                }

                if (productName != null) {
                    productName.setText(product.getProductName());
                }
                if (productPrice != null) {
                    productPrice.setText(product.getPlayPrice());
                }

                if (btn_purchaseAll != null) {
                    // Owned rows are dimmed to 0.4 alpha and get no click listener, and since rows
                    // are freshly inflated on each draw, no listener from an earlier draw remains.
                    if (purchase!=null) {
                        btn_purchaseAll.setText("已訂閱");
                        btn_purchaseAll.setAlpha(0.4f);
                    } else {
                        btn_purchaseAll.setText("訂閱");
                        // The listener keeps this fragment and the product, and on click it checks
                        // network and member state before reaching launchPurchase.
                        btn_purchaseAll.setOnClickListener( new PurchaseItemClickListener(this, product) );
                    }
                }
            }

        }

        final Button resetButton  = (Button) getMajorView().findViewById(R.id.btn_reset);
        // The reset button appears only in preview or develop mode, and only when the
        // android.test.purchased ID is among the defined SKU values.
        if((getImplemetationHolder().getVariableStore().getForcePreviewMode() || Utils.getDevelopMode()) &&
        getImplemetationHolder().getVariableStore().getSkusDefined().values().contains("android.test.purchased")){
            ((Button)resetButton).setVisibility(View.VISIBLE);

            ((Button)resetButton).setText("重設購買(測試用)");
            ((Button)resetButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With no purchases an alert is shown instead; otherwise the button is hidden
                    // so it cannot be tapped again while the consumes are pending.
                    if(getImplemetationHolder().getPurchases().size() >0) {
                        resetButton.setVisibility(View.GONE);
                        for (Purchase purchase : getImplemetationHolder().getPurchases().values()) {
                            ((BaseActivity) activityRef.get()).getBillingProxy().consumeAsync(purchase, new Runnable() {
                                @Override
                                public void run() {
                                    isPurchaseStateChanged = true;
                                    // Posting to the main looper keeps drawUI on the UI thread
                                    // whatever thread runs the callback, and the redraw runs 300
                                    // ms later.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        public void run() {
                                            drawUI();
                                        }
                                    },300);
                                }
                            });
                        }
                    }else{
                        ((BaseActivity) activityRef.get()).alertMessage("您尚未訂閱任何產品", 1000);
                    }
                }
            });
        }else{
            ((Button)resetButton).setVisibility(View.GONE);
        }

        // Runs after every redraw, but refreshes the ContentFragment found by tag only when a
        // billing callback set the flag; the held activity must be an OnerMainBW for this cast.
        ContentFragment contentFragment = (ContentFragment) ((OnerMainBW)activityRef.get()).getSupportFragmentManager().findFragmentByTag("ContentFragment");
        if( contentFragment!=null && isPurchaseStateChanged == true ){
            isPurchaseStateChanged = false;
            contentFragment.callRefresh();
        }
    }

    protected void launchPurchase(String extProductID){
        if(Utils.getDevelopMode()) {
            CommonHelpers.formatPair(extProductID, "<<");
        }
        // Does nothing for a null ID.
        if(extProductID!=null) {

            // In develop mode, or for the test ID itself, the normal flow is launched with
            // android.test.purchased as its product and the real ID as the third argument;
            // otherwise the subscription flow uses the real ID. Either callback sets the flag and
            // redraws at once, without posting.
            if(Utils.getDevelopMode()||"android.test.purchased".equals(extProductID)) {
                ((BaseActivity) activityRef.get()).getBillingProxy().launchPurchaseFlow("android.test.purchased", (int) Math.random(), extProductID, new Runnable() {
                    @Override
                    public void run() {
                        isPurchaseStateChanged = true;
                        drawUI();
                    }
                });
            }else{
                ((BaseActivity) activityRef.get()).getBillingProxy().launchSubscriptionPurchaseFlow(extProductID, (int) Math.random(), extProductID, new Runnable() {
                    @Override
                    public void run() {
                        isPurchaseStateChanged = true;
                        drawUI();
                    }
                });
            }
        }
    }

    @Override
    public com.galdador.customize.ImplemetationHolder getImplemetationHolder() {
        // Narrows the holder to the customize subclass so this fragment and
        // PurchaseItemClickListener can use its extra methods, such as isPayUser.
        return (com.galdador.customize.ImplemetationHolder) super.getImplemetationHolder();
    }

    @Override
    public void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        // Set this to true so that onCreateOptionsMenu() gets called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenuBase(menu, inflater);
        // Clearing the menu in both create and prepare leaves this screen with no option items,
        // even if the base added some.
        menu.clear();
    }

    @Override
    public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateViewBase(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.purchase_fragment, container, false);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenuBase(Menu menu) {
        super.onPrepareOptionsMenuBase(menu);
        menu.clear();
    }

    @Override
    public void onResumeBase() {
        super.onResumeBase();
        // Redraws on every resume so purchase changes made while the screen was away are shown.
        drawUI();
    }

    @Override
    public void setActionBarInit() {
        super.setActionBarInit();
        // Returns early when no activity is held, before the title is set.
        if( activityRef == null || activityRef.get() == null){
            return;
        }
        ((OnerMainBW)activityRef.get()).setPageUI(false,"訂閱");
    }
}
