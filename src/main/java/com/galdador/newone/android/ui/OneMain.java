/*
 * Abstract base activity that lays sections out in a three-column table, wires the refresh and
 * settings buttons, and runs a subscription purchase for the infinite gas SKU through iabHelper.
 * onSubscribeBtnClicked shows the wait screen and launches the purchase flow; onActivityResult
 * hands results to iabHelper, which reports to purchaseFinishedListener, and that listener hides
 * the wait screen again. iabHelper must be set before either method runs, since both dereference
 * it.
 */
package com.galdador.newone.android.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.galdador.interfaces.OnPurFinishedListener;
import com.galdador.logger.Utils.Purchase;
import com.galdador.newoner.android.R;
import com.libs.iab.IabHelper;
import com.libs.iab.IabResult;

import java.util.List;

import org.pribeno.rodata.ROSection;

public abstract class OneMain extends BaseMain implements BaseSectionView.onClickHandler{
	final String TAG= OneMain.class.getSimpleName();
	
    // request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
    // SKU for our subscription (infinite gas)
    String mInfiniteGasSku = "infinite_gas";
	
	/**
	 * GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
	 */
	protected void showWaitScreen(boolean show) {
		findViewById(R.id.screen_wait).setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	void showError(String msg) {
		String errMsg = "**** TrivialDrive Error: " + msg;
		alert("Error: " + msg);
	}
	
	/**
	 * Empty hook called after inventory and purchase results; subclasses may override it to show
	 * subscription state.
	 */
	public void updateUi() {
	}
	
	private OnClickListener settingClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent settingIntent = new Intent(OneMain.this,com.galdador.newone.android.ui.Settings.class);
			startActivity(settingIntent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
	};
	
	private OnClickListener refreshClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			reload(false);
        }
	};
	
	@Override
	protected void drawSectionView(List<ROSection> layerData) {
		
		ImageButton ib_refresh = (ImageButton)findViewById(R.id.btn_refresh);
		ImageButton ib_setting = (ImageButton)findViewById(R.id.btn_setting);
		ib_setting.setOnClickListener(settingClickListener);
		ib_refresh.setOnClickListener(refreshClickListener);
		
		
		TableLayout countryTab = (TableLayout)findViewById(R.id.country_table);
		countryTab.getWidth();

		int bannerHeight = 100 ;
		countryTab.setStretchAllColumns(true);
		
		// Rows are built from a clone of the holder's section list, not from the layerData
		// argument.
		List<ROSection> layerDataClone = getImplemetationHolder().getSectionListClone();
		
		// three sections per table row
		for(int i = 0 ; i< layerDataClone.size() ; i+=3){
			TableRow tr = new TableRow(this);
			tr.addView(new BaseSectionView(this, layerDataClone.get(i+0), 100, bannerHeight, R.layout.section,getImplemetationHolder()));
			// The i+1 and i+2 guards handle a short last row; e.g. seven sections give i = 0, 3, 6
			// and rows of 3, 3 and 1.
			if(i+1 < layerDataClone.size()) tr.addView(new BaseSectionView(this, layerDataClone.get(i+1), 100, bannerHeight, R.layout.section,getImplemetationHolder()));
			if(i+2 < layerDataClone.size()) tr.addView(new BaseSectionView(this, layerDataClone.get(i+2), 100, bannerHeight, R.layout.section,getImplemetationHolder()));
			countryTab.addView(tr);
		}
		
	}
	
	IabHelper iabHelper;
	/**
	 * A failed result or a failed verification shows an error, hides the wait screen and returns;
	 * on success only a purchase whose SKU equals mInfiniteGasSku gets the thank-you alert,
	 * updateUi and the hidden wait screen.
	 */
	OnPurFinishedListener purchaseFinishedListener = new OnPurFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result,	Purchase purchase) {
			if (result.isFailure()) {
				showError("Error purchasing: " + result);
		 		showWaitScreen(false);
				return;
			}
			
			if (!verifyPurchase(purchase)) {
				showError("Error purchasing. Authenticity verification failed.");
		 		showWaitScreen(false);
				return;
			}

			if (purchase.getSku().equals(mInfiniteGasSku)) {
	            alert("Thank you for subscribing to infinite gas!");
	            updateUi();
	    		showWaitScreen(false);
			}
			
		}
	};
	
	/**
	 * Reads the developer payload, then returns true, so every purchase passes the checks in both
	 * listeners.
	 */
	boolean verifyPurchase(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String Log = "onActivityResult("+requestCode+","+resultCode+","+data ;
		
		// iabHelper gets the result first; only results it does not handle reach the superclass.
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBaseSectionViewClick(BaseSectionView baseSectionView) {
		baseSectionView.getSectionData();
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
	}
    
    public void onSubscribeBtnClicked(View arg0) {
		// Returns before the wait screen is shown if subscriptions are unsupported.
		if(!iabHelper.subscriptionsSupported()) {
			showError("Subscriptions not supported on your device yet. Sorry!");
			return;
		}
		showWaitScreen(true);
		String payload = "";
		// Uses the "subs" item type and RC_REQUEST; onActivityResult passes the reply to
		// iabHelper, which calls purchaseFinishedListener.
		iabHelper.launchPurchaseFlow(this, mInfiniteGasSku, "subs", RC_REQUEST, purchaseFinishedListener, payload);
	}
	
	/**
	 * 
	 * RefreshButton
	 * 
	 */
	private class RefreshButton extends Button {
		private BaseMain baseMain;
		
		/**
		 * A button labelled refresh whose click calls reload(false) on the given BaseMain, as the
		 * refresh image button does.
		 */
		public RefreshButton(BaseMain baseMain) {
			super(baseMain);
			this.baseMain = baseMain;
			setText("refresh");
			setOnClickListener(onButtonClickListener);
		}
		
		private OnClickListener onButtonClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				baseMain.reload(false);
			}
		};
	}

}
