/*
 * Drives a subscription screen: drawUI fills the purchase layout from overridable text getters and
 * sets the buy button to one of two states, a live purchase button or an inert purchased label.
 * The state depends on the recorded purchases and the external user's level. A purchase starts in
 * purchaseAllChannels through the billing proxy. Every completion callback, whether from a
 * purchase or from a test-only consumption, calls drawUI again, as does onResume, so the screen is
 * rebuilt from current holder state rather than patched.
 */
package com.galdador.newone.android.ui.phone;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdador.baseObjects.RootActivity;
import com.galdador.logger.Utils.Purchase;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;

@SuppressLint("NewApi")
public abstract class PurchaseActivity extends RootActivity {

	/**
	 * The purchase callbacks report STATE_CHANGE + 1, so the caller of this activity receives
	 * result code 1 after a completed purchase flow.
	 */
	static public final int STATE_CHANGE = 0;

	/**
	 * Looks up the SKU stored under the key "SkuAllChannels" and starts a billing flow for it with
	 * the same tag and the same redraw-and-set-result callback in both branches.
	 */
	protected void purchaseAllChannels() {
		final String sku = getImplemetationHolder().getVariableStore().getSkusDefined().get("SkuAllChannels");
		// Only the reserved static test product id goes through the one-time purchase flow; any
		// other SKU is bought as a subscription.
		if ("android.test.purchased".equals(sku)) {
			getBillingProxy().launchPurchaseFlow(sku, (int) (Math.random()), "SkuAllChannels", new Runnable() {
				@Override
				public void run() {
					drawUI();
					setResult(PurchaseActivity.STATE_CHANGE + 1);
				}
			});
		} else {
			getBillingProxy().launchSubscriptionPurchaseFlow(sku, (int) (Math.random()), "SkuAllChannels", new Runnable() {
				@Override
				public void run() {
					drawUI();
					setResult(PurchaseActivity.STATE_CHANGE + 1);
				}
			});
		}
	}

	/**
	 * Default wording for the screen; subclasses can override these getters to change texts
	 * without touching drawUI.
	 */
	protected String getCopyrightNote() {
		return "因文章版權使用範圍限制，本服務不含部分外稿或專欄文章，如您同意訂閱本產品，即表示您同意本產品服務條款，訂購前請詳細閱讀，訂閱後如需取消訂閱，可透過 Google Wallet 帳戶內的訂閱項目進行取消。";
	}

	protected String getDescriptionText() {
		return CommonHelpers.newBuilderFromString("本產品整合《").append(getResources().getString(R.string.name_about))
				.append("》近五年報導文章，每週四更新最新一期文章。").toString();
	}

	protected String getPurchasedPriceLabel() {
		return "月付 NT$180(已購買)";
	}

	/**
	 * Each optional TextView is filled only if the layout contains it, but btn_purchaseAll and
	 * btn_reset are dereferenced directly, so the layout must provide both.
	 */
	public void drawUI() {
		TextView desc1 = (TextView) findViewById(R.id.tv_desc1);
		if (desc1 != null) {
			desc1.setText(getDescriptionText());
		}

		TextView title2 = (TextView) findViewById(R.id.tv_title2);
		if (title2 != null) {
			title2.setText(getPlanTitle());
		}

		TextView purchaseAll_desc1 = (TextView) findViewById(R.id.tv_purchaseAllDesc1);
		if (purchaseAll_desc1 != null) {
			purchaseAll_desc1.setText(getUnlimitedReadText());
		}

		TextView purchaseAll_desc2 = (TextView) findViewById(R.id.tv_purchaseAllDesc2);
		if (purchaseAll_desc2 != null) {
			purchaseAll_desc2.setText(getSubscribeAllText());
			// The text is set and then hidden, so the view keeps its content while staying out of
			// sight.
			purchaseAll_desc2.setVisibility(View.GONE);
		}

		Button btn_purchaseAll = (Button) findViewById(R.id.btn_purchaseAll);
		final Context context = btn_purchaseAll.getContext();

		// The buy button is live only when no "SkuAllChannels" purchase is recorded and the user
		// is not an external user of level "1". Examples: no external user and no purchase gives
		// the buy button; an external user at level "1" gives the purchased label; an external
		// user at level "2" gives the buy button.
		if (!getImplemetationHolder().getPurchases().containsKey("SkuAllChannels")
				&& (getImplemetationHolder().getOneConfig().getExternalUser() == null || !getImplemetationHolder()
						.getOneConfig().getExternalUser().getLevel().equals("1"))) {

			btn_purchaseAll.setText(getMonthlyPriceLabel());
			btn_purchaseAll.setBackgroundResource(android.R.drawable.btn_default);
			btn_purchaseAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String alertMessage = null;
					// An external user below level "1" is sent to the com.galdador.newsstand app with
					// channel=linking instead of Play billing. If that app is missing, nothing
					// happens. This branch never starts a purchase.
					if (getImplemetationHolder().getOneConfig().getExternalUser() != null
							&& !getImplemetationHolder().getOneConfig().getExternalUser().getLevel().equals("1")) {
						Intent i = context.getPackageManager().getLaunchIntentForPackage("com.galdador.newsstand");
						if (i != null) {
							i.putExtra("channel", "linking");
							startActivity(i);
						}
					} else if (getImplemetationHolder().isPayUser()) {
						alertMessage = "您為付費會員，是否仍繼續進行Google play購買";
					}

					if (alertMessage != null) {
						showSimpleDialog(alertMessage, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								purchaseAllChannels();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
					} else if (getImplemetationHolder().getOneConfig().getExternalUser() == null) {
						purchaseAllChannels();
					}

				}
			});
		} else {
			btn_purchaseAll.setText(getPurchasedPriceLabel());
			btn_purchaseAll.setBackgroundResource(R.drawable.btn_white);

			// Clearing the listener stops the purchased label from restarting a purchase.
			btn_purchaseAll.setOnClickListener(null);
		}

		TextView footerNote = (TextView) findViewById(R.id.tv_footerNote);
		if (footerNote != null) {
			// External users see an empty footer instead of the terms note.
			footerNote.setText(getImplemetationHolder().getOneConfig().getExternalUser() != null ? "" : getCopyrightNote());
		}

		Button btn_reset = (Button) findViewById(R.id.btn_reset);
		// The reset button appears only in develop mode and when at least one defined SKU is the
		// reserved test product id.
		if (Utils.getDevelopMode() && getImplemetationHolder().getVariableStore().getSkusDefined().values().contains("android.test.purchased")) {
			btn_reset.setText(getResetPurchaseLabel());
			btn_reset.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!(getImplemetationHolder().getPurchases().size() > 0)) {
						alertMessage("您尚未訂閱任何產品", 1000);
					} else {
						// Each recorded purchase is consumed separately, and each completion
						// redraws, so n purchases cause n calls to drawUI.
						for (Purchase p : getImplemetationHolder().getPurchases().values())
							getBillingProxy().consumeAsync(p, new Runnable() {

								@Override
								public void run() {
									drawUI();
								}
							});
					}
				}
			});
		} else {
			btn_reset.setVisibility(View.GONE);
		}
		setActionBarInit();
	}

	protected String getMonthlyPriceLabel() {
		return "月付 NT$180";
	}

	protected String getSubscribeAllText() {
		return "訂閱所有頻道文章";
	}

	protected String getUnlimitedReadText() {
		return "我要無限閱讀所有頻道文章";
	}

	protected String getResetPurchaseLabel() {
		return "重設購買(測試用)";
	}

	protected String getPlanTitle() {
		return CommonHelpers.newBuilderFromString("【").append(getResources().getString(R.string.app_name)).append("】月租方案").toString();
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The cart item is consumed with no action.
		case R.id.action_cart:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing on every resume reflects purchase state that changed while the screen was
		// away.
		drawUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected Boolean onSwipeRight() {
		super.onSwipeRight();
		// A right swipe acts like the back key.
		onBackPressed();
		return true;
	}

	@Override
	protected void setActionBarInit() {
		super.setActionBarInit();

	}

	@Override
	public void setThisContentView() {
		setContentView(R.layout.purchase);
	}
}
