/*
 * Subscription screen for the phone UI, built on the shared PurchaseActivity, which is expected to
 * call setThisContentView and then drawUI. drawUI fills the headings and description text, and
 * sets up two buttons. The purchase button's state depends on the purchases map and the external
 * user level held by the ImplemetationHolder from Utils. The member-login button's state depends
 * on whether a user is logged in. The open and back transitions use a fade, and the section id is
 * read from the launching intent only when it is not already set.
 */
package com.galdador.linking.businesstoday.main.ui.phone;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.newone.android.ui.phone.PurchaseActivity;
import com.libs.dataBase.ROUser;

import java.util.List;

@SuppressLint("NewApi")
public class PurchaseActivityBT extends PurchaseActivity  {

    /**
     * Starts as null and is changed only through setSectionProductsList; the getter returns the
     * held reference as is.
     */
    private List<String> sectionProductsList = null;
    protected String sectionId = null;

    private TextView layo;

    @Override
    protected String getCopyrightNote() {
        // Fixed terms text; drawUI shows it in the footer only when there is no external user, and
        // leaves the footer blank otherwise.
        return "因文章授權的限制，本服務不含部分外稿或專欄文章。購前請詳細閱讀本產品服務條款，如您訂購本產品，即表示您同意本產品服務條款。本服務具有自動續訂功能，訂閱後如需取消訂閱，可透過 Google Wallet 帳戶內的訂閱項目進行取消；或是從 Google Play 晨光行動報頁面點選取消按鈕。";
    }

    @Override
    protected String getDescriptionText() {
        // Built on every call, so the inserted R.string.name_about value follows the current
        // resources.
        return CommonHelpers.newBuilderFromString("本產品集結《")
                .append(getResources().getString(R.string.name_about))
                .append("》601期至最新的文章，以及官方網站上獨有的免費內容，每周四更新一期最新文章。每個月付NT$180元即可在當月閱讀所有晨光財經的文章與每周最新出刊的文章內容。")
                .toString();
    }

    @Override
    public void reFreshConnectedLight() {

    }

    @Override
    public ImplemetationHolder getImplemetationHolder() {
        return Utils.getImplemetationHolder();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the about-us menu show.
        getMenuInflater().inflate(R.menu.aboutus, menu);
        return true;
    }

    @Override
    protected void setActionBarInit() {
        // getActionBar exists only from API level 11, so older devices skip this setup.
        if (com.galdador.logger.Utils.Utils.checkApiLevel(11)) {
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                // Shows the home icon with no up arrow and no click handling, and clears the
                // title.
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setTitle("");
                actionBar.setHomeButtonEnabled(false);
            }
        }
    }

    @Override
    public void setThisContentView() {
        super.setThisContentView();
        // Runs after the parent sets the layout, so the fade applies to the opening of this
        // screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void drawUI() {
        super.drawUI();

        // Each view lookup is checked for null, so a layout without that view is skipped and does
        // not throw.
        TextView title1 = (TextView) findViewById(R.id.tv_title1);
        if (title1 != null)
            title1.setText("訂閱說明");

        TextView descTitle = (TextView) findViewById(R.id.tv_desc_title);
        if (descTitle != null)
            descTitle.setText("一、產品說明");

        TextView authorize_Title = (TextView) findViewById(R.id.tv_authorize_title);
        if (authorize_Title != null)
            authorize_Title.setText("二、權限說明");

        TextView authorize_subtitle_purchase = (TextView) findViewById(R.id.tv_authorize_subtitle_purchase);
        if (authorize_subtitle_purchase != null) {
            authorize_subtitle_purchase.setText("1.晨光行動報月租訂閱：");
        }

        TextView authorize_description_purchase = (TextView) findViewById(R.id.tv_authorize_description_purchase);
        if (authorize_description_purchase != null) {
            authorize_description_purchase.setText("看所有頻道文章");
        }

        Button btn_Purchase_Price = (Button) findViewById(R.id.btn_purchase_price);
        if (btn_Purchase_Price != null) {
            final Context context = btn_Purchase_Price.getContext();
            // The purchase is offered only when the "SkuAllChannels" SKU is absent and the
            // external user is missing or has a level other than "1". For example, if the SKU is
            // already owned, the else branch shows the bought label instead.
            if (!getImplemetationHolder().getPurchases().containsKey("SkuAllChannels")
                    &&
                    ((getImplemetationHolder().getOneConfig().getExternalUser()==null )
                            || (!getImplemetationHolder().getOneConfig().getExternalUser().getLevel().equals("1")))
                    ) {
                btn_Purchase_Price.setText("一個月NT$180元");
                btn_Purchase_Price.setEnabled(true);
                btn_Purchase_Price.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String alertMessage=null;

                        // Three cases. An external user with a level other than "1" gets the other
                        // app opened and no purchase. A pay user is asked to confirm through a
                        // dialog. Anyone else with no external user buys directly.
                        if ((getImplemetationHolder().getOneConfig().getExternalUser()!=null) && (!getImplemetationHolder().getOneConfig().getExternalUser().getLevel().equals("1"))) {
                            Intent intent = context.getPackageManager()
                                    .getLaunchIntentForPackage(
                                            "com.galdador.newsstand");
                            // The newsstand app may not be installed
                            if (intent != null) {
                                // When no launch intent exists, nothing happens, because
                                // alertMessage stays null and the external user is not null.
                                intent.putExtra("channel","linking");
                                startActivity(intent);
                            }
                        }
                        else if (getImplemetationHolder().isPayUser()){
                            alertMessage = "您為付費會員，是否仍繼續進行Google play購買";
                        }

                        if (alertMessage!=null)
                            showSimpleDialog(alertMessage,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // Only the positive choice buys; the negative listener
                                        // just returns, and the dialog closes without a purchase.
                                        purchaseAllChannels();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        return;
                                    }
                                });
                        else if (getImplemetationHolder().getOneConfig().getExternalUser()==null)
                            purchaseAllChannels();
                    }

                });
            } else {
                btn_Purchase_Price.setText("一個月NT$180元(已購買)");
                btn_Purchase_Price.setEnabled(false);
                // Clears any listener so the disabled button has no click handler.
                btn_Purchase_Price.setOnClickListener(null);
            }
        }

        TextView authorize_subtitle_member = (TextView) findViewById(R.id.tv_authorize_subtitle_member);
        if (authorize_subtitle_member != null) {
            authorize_subtitle_member.setText("2.晨光財經會員：");
        }

        TextView authorize_description_member = (TextView) findViewById(R.id.tv_authorize_description_member);
        if (authorize_description_member != null) {
            authorize_description_member.setText("可閱讀「會員開放」及「本文開放」之所有文章");
        }

        final Button btn_Member_Login = (Button) findViewById(R.id.btn_member_login);
        if (btn_Member_Login != null) {
            // A non-null user means someone is logged in, so login is turned off. The button is
            // forced visible in both states.
            ROUser user = getImplemetationHolder().getOneConfig().getOneUser();
            btn_Member_Login.setVisibility(View.VISIBLE);

            if (user!=null) {
                btn_Member_Login.setText("已登入");
                btn_Member_Login.setEnabled(false);
                btn_Member_Login.setOnClickListener(null);
            } else {
                btn_Member_Login.setText("會員登入");
                btn_Member_Login.setEnabled(true);
                btn_Member_Login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(
                                getApplicationContext(),
                                MemberBT.class);
                        // Passes false, so the member page treats this as an in-app login rather
                        // than an external one.
                        intent.putExtra("isExternalLogin", false);
                        startActivity(intent);
                    }
                });
            }
        }

        TextView title2 = (TextView) findViewById(R.id.tv_title2);
        if (title2 != null)
            title2.setText("備註：");

        TextView footerNote1 = (TextView) findViewById(R.id.tv_footernote_1);
        if (footerNote1 != null)
            footerNote1.setText("請先在”晨光財經官網”或直接點選「會員登入」註冊成為網路會員，享有隨身讀上的『網路會員』權益");

        TextView footerNote= (TextView) findViewById(R.id.tv_footerNote);
        if (footerNote!=null)
            footerNote.setText((getImplemetationHolder().getOneConfig().getExternalUser() != null)?"":getCopyrightNote());
    }

    public List<String> getSectionProductsList() {
        return sectionProductsList;
    }
    public void setSectionProductsList(List<String> sectionProductsList) {
  	   this.sectionProductsList = sectionProductsList;
  	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void getExtrasFromIntent() {
        super.getExtrasFromIntent();

        // The getIntent result is checked for null before reading extras.
        if (null!=getIntent()) {

            // Keeps a section id that is already set, and reads "SECTIONID" from the intent only
            // when the current value is null or empty.
            if (TextUtils.isEmpty(sectionId))
                sectionId = getIntent().getStringExtra("SECTIONID");
        }

    }

}
