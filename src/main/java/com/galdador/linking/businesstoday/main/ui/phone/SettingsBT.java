/*
 * Settings screen whose drawPage builds the panel and wires each row: logout dialogs or login
 * redirects for two kinds of member, bundled HTML pages, an opening toggle kept in shared
 * preferences, purchase and cache clearing. All navigation goes through finished, which closes
 * this activity before starting the next one, so settings does not stay underneath. Logging out
 * clears the user in the holder's config and calls drawPage again to redraw every label. isClick
 * lets the HTML rows launch only once until onResume clears it.
 */
package com.galdador.linking.businesstoday.main.ui.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.ui.phone.Settings;

@SuppressLint("NewApi")
public class SettingsBT extends Settings {
	/**
	 * Set in drawPage and used as the context for the intents it starts.
	 */
	private Context m_context;
	/**
	 * Blocks repeat launches from the about, privacy and terms rows; cleared in onResume.
	 */
	private Boolean isClick = false;

	/**
	 * These layout hooks are empty here, so the panel keeps its layout as inflated.
	 */
	@Override
	public void ApiLevelFormask(LinearLayout layout) {
	}

	@Override
	public void ApiLevelForpanal(LinearLayout layout) {
	}

	@Override
	public void layoutwidth(LinearLayout panal) {
	}
	
	/**
	 * A confirmation dialog comes first. Confirming shows a progress dialog, then clears the
	 * database cache and cached files, then shows a success dialog whose button closes settings.
	 */
	@Override
	protected void ClearCache(View.OnLayoutChangeListener mlayoutListener){
		LinearLayout frm_clearcache = (LinearLayout) findViewById(R.id.frm_clearcache);
		frm_clearcache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSimpleDialog("是否確定要清除暫存資料，釋放儲存空間？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int idLinearLayout) {
						showProgressDialog("清除中，請稍待。。。。。");
						// The delayed post runs on the main thread after 100 ms, giving the
						// progress dialog a chance to draw before the clearing work starts.
						getRootView().postDelayed(new Runnable() {

							@Override
							public void run() {
								getImplemetationHolder().getROContentManager()
										.clearDbCache(getOneDbadapter());
								getImplemetationHolder().purgeCachedFile();
								showSimpleDialog("資料清除成功！", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// A null intent just closes settings.
										finished(null);
									}
								});
							}
						}, 100);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int idLinearLayout) {
					}
				});
			}
		});
	}
	
	/**
	 * Each label shows the logged-in user's email, or a default string when that user is null.
	 */
	protected void refreshLoginLabels() {
		// member account txt
		final TextView tv_member_acctount_text = (TextView) findViewById(R.id.tv_login_text);
		if (getImplemetationHolder().getOneConfig().getOneUser() != null) {
			String acctountText = "會員帳號：\n" + getImplemetationHolder().getOneConfig().getOneUser().getEmail() + "\n範例週報會員登出";
			tv_member_acctount_text.setText(acctountText);
		} else {
			tv_member_acctount_text.setText(R.string.title_account);
		}

		final TextView tv_external_member_acctount_text = (TextView) findViewById(R.id.tv_externallogin_text);
		if (getImplemetationHolder().getOneConfig().getExternalUser() != null) {
			String acctountText = "會員帳號：\n"
					+ getImplemetationHolder().getOneConfig().getExternalUser().getEmail() + "\n"
					+ getResources().getString(R.string.title_externalaccount_logout);
			tv_external_member_acctount_text.setText(acctountText);
		} else {
			tv_external_member_acctount_text
					.setText(R.string.title_externalaccount_login);
		}
	}
	
	@Override
	protected void callPurchasePage() {
		Intent in = new Intent(getApplicationContext(), PurchaseActivityBT.class);
		// Settings closes first, then the purchase page opens.
		finished(in);
	}

	@Override
	public void drawPage() {
		// The theme is applied before setContentView so the inflated layout uses it.
		setTheme(R.style.Transparent);
		setContentView(R.layout.setting_bw);
		m_context = this;
		SetSwitchPage();
		// setting panal
		LinearLayout panal = (LinearLayout) findViewById(R.id.ll_content_panal);

		if (Utils.checkApiLevel(14)) {
			ApiLevelForpanal(panal);
		}

		LinearLayout version = (LinearLayout) findViewById(R.id.ll_version);
		version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context = view.getContext();
				// The toast shows the issued ID from the holder's variable store.
				String toastStr = "服務識別碼： "
						+ getImplemetationHolder().getVariableStore().getIssuedID();
				Toast.makeText(context, toastStr, Toast.LENGTH_LONG).show();
			}
		});
		// refresh login member labels
		refreshLoginLabels();
		// member page
		LinearLayout frm_member = (LinearLayout) findViewById(R.id.frm_member);
		View.OnLayoutChangeListener mlayoutListener = new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// Keeps the view one fifth as tall as it is wide, so a 1000 px width gives 200 px.
				v.getLayoutParams().height = v.getWidth() / 5;

			}
		};
		frm_member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login state is checked at tap time, not when the page was drawn.
				if (getImplemetationHolder().getOneConfig().getOneUser() != null) {
					showSimpleDialog("是否確定要登出範例週報會員",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int idLinearLayout) {
									getImplemetationHolder().getOneConfig().setOneUser(null);
									// Redrawing runs refreshLoginLabels, so the label switches
									// back to its login text.
									drawPage();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int idLinearLayout) {
									dismissAlertDialog();
								}
							});
				} else {
					// redirect to member page
					Intent i = new Intent(m_context, MemberBT.class);
					// Both member rows open MemberBT; this flag tells it which kind of login to
					// show.
					i.putExtra(
							"isExternalLogin",
							false);
					finished(i);
				}
			}
		});

		// external member email
		LinearLayout frm_externalmember = (LinearLayout) findViewById(R.id.frm_externalmember);

		frm_externalmember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getImplemetationHolder().getOneConfig().getExternalUser() != null) {
					showSimpleDialog("是否確定登出示範商城會員",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int idLinearLayout) {
									getImplemetationHolder().getOneConfig().setExternalUser(null);
									drawPage();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int idLinearLayout) {
									dismissAlertDialog();
								}
							});
				} else {
					// redirect to member page
					Intent i = new Intent(m_context, MemberBT.class);
					i.putExtra(
							"isExternalLogin",
							true);
					finished(i);
				}
			}
		});
		// about us
		LinearLayout frm_about = (LinearLayout) findViewById(R.id.frm_about);
		frm_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The first tap wins; isClick stays true until onResume.
				if(!isClick){
					Intent i = new Intent(m_context, AboutUsBT.class);
					i.putExtra("url", "file:///android_asset/about.html");
					finished(i);
				}
				isClick = true;
			}
		});
		// service privacy
		LinearLayout frm_privacy = (LinearLayout) findViewById(R.id.frm_member_privacy);
		frm_privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!isClick){
					Intent i = new Intent(m_context, AboutUsBT.class);
					i.putExtra("url", "file:///android_asset/private.html");
					finished(i);
				}
				isClick = true;
			}
		});
		// service terms
		LinearLayout frm_payment = (LinearLayout) findViewById(R.id.frm_payment);
		frm_payment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!isClick){
					Intent i = new Intent(m_context, AboutUsBT.class);
					i.putExtra("url", "file:///android_asset/rule.html");
					finished(i);
				}
				isClick = true;
			}
		});

		final LinearLayout ll_opening = (LinearLayout) findViewById(R.id.ll_setting_opening);
		final TextView openingStateView = (TextView) findViewById(R.id.tv_opening_state);
		final SharedPreferences prefs = getSharedPreferences("CustPrefs", Context.MODE_PRIVATE);
		// A missing value defaults to 1. Only 1 counts as on and any other value as off.
		final int opening_state = prefs.getInt("OPENING_STATE", 1);
		if(opening_state == 1){
			openingStateView.setText("開啟");
			openingStateView.setAlpha(1.0f);
		}else{
			openingStateView.setText("關閉");
			openingStateView.setAlpha(0.5f);
		}
		ll_opening.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor ed = prefs.edit();
				// The value is read again on every tap, so repeated toggles flip the saved value
				// rather than the one captured when the page was drawn.
				if(prefs.getInt("OPENING_STATE", 1) == 1){
					openingStateView.setText("關閉");
					openingStateView.setAlpha(0.5f);
					ed.putInt("OPENING_STATE", 0);
				}else{
					openingStateView.setText("開啟");
					openingStateView.setAlpha(1.0f);
					ed.putInt("OPENING_STATE", 1);
				}
				// commit writes the change synchronously before returning.
				ed.commit();
			}
		});

		LinearLayout purchaseLayout = (LinearLayout) findViewById(R.id.ll_purchase);
		purchaseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPurchasePage();
			}
		});
		
		ClearCache(mlayoutListener);
		
		// version info
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		// The version label is optional in the layout, so it is filled only when present.
		if (tv_version != null)
			tv_version.setText(Utils.getAppversion());
	}
	
	@Override
	public void finished(Intent itent){
		// finish runs before startActivity; the fade-in and slide-out transition applies to
		// leaving this screen.
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.slide_right_out);
		if(itent!=null)
			startActivity(itent);
	}
	
	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return com.galdador.linking.businesstoday.main.others.Utils.getImplemetationHolder();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Calls init again after the configuration change is handled.
		init();
	}

	@Override
	protected void onResume() {
		Utils.getDeviceDensity();
		super.onResume();
		// Cleared on every return so the HTML rows respond again.
		isClick = false;
	}
	
	@Override  
    protected void onStop() {  
        super.onStop();
    }

	@Override
	protected void setThisContentView() {
		super.setThisContentView();
		// The slide-in transition is used when this screen appears.
		overridePendingTransition(R.anim.slide_right_in, R.anim.fade_out);
	}
}
