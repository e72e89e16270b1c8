package com.libs.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galdador.interfaces.OnConsumeFinishedListener;
import com.galdador.interfaces.OnPurFinishedListener;
import com.galdador.interfaces.OnPurSetupFinishedListener;
import com.galdador.interfaces.QueryInventoryFinishedListener;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Purchase;
import com.galdador.logger.Utils.ROProduct;
import com.android.vending.billing.IInAppBillingService;
import com.libs.iab.IabHelper;
import com.libs.iab.IabResult;
import com.libs.iab.Inventory;
import com.libs.iab.SkuDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseBillingProxy {
	public static IabHelper mHelper;

	
	
	public final String TAG = BaseBillingProxy.class.getName();
	ImplemetationHolder holder;
	
	public BaseBillingProxy(ImplemetationHolder holder) {
		this.holder=holder;
	}

	
	
	Runnable purchaseCallback;

	
	Runnable consumeCallback;
	/**
	 * 使用品項.
	 */
	public void consumeAsync(Purchase purchase,Runnable consumeCallback){
		
		if(mHelper==null){
			 initInAppBilling();
		 }
		this.consumeCallback=consumeCallback;
		mHelper.consumeAsync(purchase, mConsumeFinishedListener);		
	}
	public void destroy() {
		try {
			com.galdador.logger.Utils.Utils.getAppContext().unbindService(mServiceConn);
			if (mHelper != null) mHelper.dispose();
			mHelper = null;
		}catch (Exception e) {}
	}
	

	Date lastQueryTime; 
	boolean inventoryQueried=false;
	public void initInAppBilling(){
		if(mHelper !=null) return;
		
		Intent serviceIntent =
	    new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		com.galdador.logger.Utils.Utils.getAppContext().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
		String base64EncodedPublicKey=holder.getVariableStore().getAppToken();
		
	    // Create the helper, passing it our context and the public key to verify signatures with
	    
	    mHelper = new IabHelper(com.galdador.logger.Utils.Utils.getAppContext(), base64EncodedPublicKey);

	    // enable debug logging (for a production application, you should set this to false).
	    mHelper.enableDebugLogging(true);
	    mHelper.startSetup( new OnPurSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					
					if (!result.isSuccess()) {
						return;
					}
					
						
		            if (mHelper == null) return;

		            mHelper.queryInventoryAsync(true,getSkus(),mGotInventoryListener);
		            lastQueryTime= new Date();
				}
		});
	}
	private List<String> getSkus() {
		ArrayList<ROProduct>ps=holder.getProducts();
		List<String> consumableSkus=new ArrayList<String>();
        for(ROProduct p:ps){
        	if("0".equals(p.getStatus())) continue;
        	consumableSkus.add(p.getExtProductID());
        }
		return consumableSkus;
	}
	public ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       IInAppBillingService.Stub.asInterface(service);
	   }
	};


	public boolean isInventoryQueried() {
		return inventoryQueried;
	}


	public void updateUi() {
		
	}

	public QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				return;
			}
			{
				holder.setSkus(inventory.getAllOwnedSkus());
				boolean updated=false;
				for(ROProduct p:holder.getProducts()){
					String extId=p.getExtProductID();
					SkuDetails s=inventory.getSkuDetails(extId);
					if(s!=null){
						p.setPlayPrice(s.getCurrencyCode()+" "+s.getPrice());
						updated=true;
					}
					
				}
				if(updated){
					holder.getProducts().notifyItemChang();
				}
			}
			{
				MyArrayList<Purchase> previousPurchases=new Purchase.Purchases();
				previousPurchases.addAll(holder.getPurchases());
				holder.getPurchases().clear();
				for(Purchase p:inventory.getAllPurchases()){
					Purchase old=previousPurchases.get(p.getId());
					if(old==null||p.getPurchaseState()!=old.getPurchaseState()){
						holder.getPurchasesToAdd().put(p.getId(), p);
					}									
					holder.getPurchases().put(p.getId(), p);
				}
			}
			updateUi();
			inventoryQueried=true;
		}
	};

	public void launchPurchaseFlow(String id, int requestCodePurchase) {
		mHelper.launchPurchaseFlow(
				(Activity) Utils.getCurrentActivityWkRef().get(),
                id, requestCodePurchase, 
                purchaseListener, "UserEmail");
		
	}
	public void launchPurchaseFlow(String id, int requestCodePurchase,String userId,Runnable purchaseCallback) {
		if(mHelper==null){
			 initInAppBilling();
		 }
		this.purchaseCallback=purchaseCallback;
		mHelper.launchPurchaseFlow(
				(Activity) Utils.getCurrentActivityWkRef().get(),
                id, requestCodePurchase, 
                purchaseListener, userId);
		
	}
	public void launchSubscriptionPurchaseFlow(String id, int requestCodePurchase,String userId,Runnable purchaseCallback) {
		if(mHelper==null){
			 initInAppBilling();
		 }
		this.purchaseCallback=purchaseCallback;
		mHelper.launchSubscriptionPurchaseFlow(
				(Activity) Utils.getCurrentActivityWkRef().get(),
                id, requestCodePurchase, 
                purchaseListener, userId);
		
	}


	public void setWaitScreen(boolean b) {
		
	}
	
	OnPurFinishedListener purchaseListener = new OnPurFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			
			StringBuffer content=new StringBuffer();
			if (result.isFailure()) {
				if(result.getResponse() == 7){
					content.append("您已購買本產品，不須重複進行付費。");
				}else{
					content.append(result.toString());
				}
				
			}else{
				content.append("購買成功！！購買的產品資訊如下：\n");
				content.append("  PackageName: (" + purchase.getPackageName() + ")\n");
		        content.append("  ProductId: (" + purchase.getSku() + ")\n");
		        content.append("  OrderId: (" + purchase.getOrderId() + ")\n");
		        content.append("  PurchaseState: (" + purchase.getPurchaseState() + ")\n");
		        content.append("  PurchaseTime: (" + purchase.getPurchaseTime() + ")\n");
		        content.append("  DeveloperPayload: (" + purchase.getDeveloperPayload() + ")\n");
		        content.append("  ItemType: (" + purchase.getItemType() + ")\n");
		        content.append("  Token: (" + purchase.getToken() + ")\n");
		        content.append("  Signature: (" + purchase.getSignature() + ")\n");
				holder.getPurchases().put(purchase.getId(), purchase);
		        holder.getPurchasesToAdd().put(purchase.getId(),purchase);
		        holder.getSkus().add(purchase.getSku());
			}
			if(purchaseCallback!=null) purchaseCallback.run();
			if (com.galdador.logger.Utils.Utils.getDevelopMode()) {
				com.galdador.logger.Utils.Utils.toastText(content.toString(),true);
			}
		}
	};
	public OnConsumeFinishedListener mConsumeFinishedListener = new OnConsumeFinishedListener() {
		   public void onConsumeFinished(Purchase purchase, IabResult result) {
		       
		       if (result.isSuccess()) {
		         
		      
		    	    holder.getPurchases().remove(purchase.getOrderId());
				    holder.getSkus().remove(purchase.getSku());    
				    holder.getPurchases().clear();		
				    holder.getSkus().clear();
				    com.galdador.logger.Utils.Utils.toastText("產品用畢", true);	
				    if(consumeCallback!=null)consumeCallback.run();
		         
		       } else {
		    	   com.galdador.logger.Utils.Utils.toastText("作業錯誤："+result,true);
		       }
		   }
	};

	public void onStop() {
        try{
        	com.galdador.logger.Utils.Utils.getAppContext().unbindService(mServiceConn);
        }catch(Exception e){
        	
        }
		
	}

	public void reQueryInventoryAsync() {
		try{
			boolean shouldQuery=true;
			if(lastQueryTime!=null){
				Date now=new Date();
				long sec=now.getTime()-lastQueryTime.getTime();
				if(sec>5*1000){
					shouldQuery=true;
				}else{
					shouldQuery=false;
				}
			}			
			if(shouldQuery){
				lastQueryTime=new Date();
				if(mHelper!=null)mHelper.queryInventoryAsync(true,getSkus(),mGotInventoryListener);
				else{
					 initInAppBilling();
				}
			}
		}catch(Exception e){
			
		}		
	}

}
