/*
 * Customizes the settings list: each row's icon, label and right-hand status are chosen from its
 * preference key, and taps on the opening-video and login rows change stored or account state. The
 * opening-video flag is kept in the "CustPrefs" shared preferences under "OPENING_STATE".
 * bindMenuItemView reads that flag and onItemClick flips it, then asks the adapter to redraw.
 * Login state comes from the holder's configured user, and showLoginInfo shows or hides the
 * account block with member level and email. Clearing the cache goes through a confirmation
 * dialog, then a progress dialog, then a short delayed task.
 */
package com.galdador.linking.businesstoday.main.fragment;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.android.fragment.SettingsFragment;
import com.galdador.baseObjects.RootActivity;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.logger.Utils.Utils;
import com.galdador.baseObjects.AlertDialogBuilder;
import com.libs.framworks.BaseActivity;
import com.libs.framworks.ProgressDialogBuilder;

import org.apache.http.util.TextUtils;

public class SettingsFragmentBT extends SettingsFragment {
    /**
     * Looked up again on each showLoginInfo call rather than cached once.
     */
    TextView loginAccountView, loginTypeView;
    LinearLayout loginInfoLayout;

    @Override
    protected MemberFragmentBT createMemberFragment() {
        return new MemberFragmentBT();
    }

    @Override
    public void setActionBarInit() {
    }

    @Override
    protected View bindMenuItemView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or recycles the row first; this method only changes icon and
        // texts for the keys it recognizes.
        View rowView = super.bindMenuItemView(position, convertView, parent);
        // String.valueOf turns a null item into "null", which matches no branch, so such a row
        // keeps what the base bound.
        String key = String.valueOf(getSettingAdapter().getItem(position));
        ImageView iv_left = (ImageView) rowView.findViewById(R.id.iv_left);
        TextView tv_left = (TextView) rowView.findViewById(R.id.tv_left);
        TextView tv_right = (TextView) rowView.findViewById(R.id.tv_right);
        ImageView iv_right = (ImageView) rowView.findViewById(R.id.iv_right);


        String menuText = null;
        String rightText = null;
        // -1 means no icon was chosen; the positive-id check below leaves the recycled icon in
        // place for unknown keys.
        int iconId = -1;
        if (key.equals("play_opening")) {
            menuText = getResources().getString(R.string.setting_menu_open_video);
            iconId = R.drawable.setting_video;
            SharedPreferences pre = getActivity().getSharedPreferences("CustPrefs", Context.MODE_PRIVATE);
            // A missing OPENING_STATE counts as 1, so the video is treated as enabled until the
            // user turns it off; the disabled status text is drawn at half opacity.
            if (pre.getInt("OPENING_STATE", 1) == 1) {
                rightText = "開啟";
                if (tv_right != null) tv_right.setAlpha(1F);
            } else {
                if (tv_right != null) tv_right.setAlpha(0.5F);
                rightText = "關閉";
            }
        } else if (key.equals("btlogin")) {
            // Binding this row also refreshes the account block, so the login info follows every
            // redraw, for example after notifyDataSetChanged.
            if (getImplemetationHolder().getOneConfig().getOneUser() != null) {
                showLoginInfo(true);
                menuText = getResources().getString(R.string.title_account_logout);
            } else {
                menuText = getResources().getString(R.string.setting_account_login);
                showLoginInfo(false);
            }

            iconId = R.drawable.setting_member;
            if (iv_right != null) iv_right.setVisibility(View.VISIBLE);
        }


        // For these keys only the arrow's visibility changes, and the "release" row hides it;
        // their text and icon stay as the base set them.
        if (key.equals("about")) {
            if (iv_right != null) iv_right.setVisibility(View.VISIBLE);
        } else if (key.equals("release")) {
            if (iv_right != null) iv_right.setVisibility(View.GONE);

        } else if (key.equals("encourage_us")) {
            if (iv_right != null) iv_right.setVisibility(View.VISIBLE);
        } else if (key.equals("feedback")) {
            if (iv_right != null) iv_right.setVisibility(View.VISIBLE);
        }

        if (iv_left != null && iconId > 0) {
            iv_left.setImageResource(iconId);
        }
        // A null or empty text leaves the recycled view's previous text untouched.
        if (tv_left != null && !TextUtils.isEmpty(menuText)) {
            tv_left.setText(menuText);

        }
        if (tv_right != null && !TextUtils.isEmpty(rightText)) {
            tv_right.setText(rightText);
        }

        return rowView;
    }

    @Override
    protected void confirmClearCache(View.OnLayoutChangeListener onLayoutChangeListener) {
        // Confirmation dialog; its negative listener is empty, and all the work sits behind the
        // positive button.
        final AlertDialogBuilder builder = new AlertDialogBuilder(activityRef.get());
        builder.setMessage("是否確定要清除暫存資料，釋放儲存空間？").setCancelable(true);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.dismiss();
                // The stop flag stays set for the whole clear and is reset only inside the delayed
                // task after every step has run.
                getImplemetationHolder().setStopDataAccess(true);

                // Non-cancelable, so the user cannot dismiss it while the cache is being cleared.
                final ProgressDialogBuilder asyncDialog = new ProgressDialogBuilder((BaseActivity) activityRef.get());
                asyncDialog.setTitle("").setMessage("清除中，請稍待。。。。。").setIndeterminate(false)
                        .setCancelable(false).setOnCancelListener(null).show();

                ((BaseActivity) activityRef.get()).getRootView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Order of the clear: database cache through the activity's db adapter,
                        // then the BookmarkUpdateTime preference, then cached files.
                        getImplemetationHolder().getROContentManager().clearDbCache(((RootActivity) activityRef.get()).getOneDbadapter());
                        Utils.setPrefValue("BookmarkUpdateTime", null);
                        getImplemetationHolder().purgeCachedFile();

                        //清除完畢
                        asyncDialog.cancel();

                        final AlertDialogBuilder builder = new AlertDialogBuilder((Context) activityRef.get());
                        ((OnerMainBW)activityRef.get()).callHomePage();
                        builder.setMessage("資料清除成功！").setCancelable(true);
                        getImplemetationHolder().setStopDataAccess(false);

                        builder.setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                builder.dismiss();
                            }
                        });


                        builder.show();
                    }
                }, 100);

            }
        });
        builder.setNegativeButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        builder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The base handling runs first; this override only adds behavior for two keys.
        super.onItemClick(parent, view, position, id);

        String key = String.valueOf(getSettingAdapter().getItem(position));
        if (key.equals("play_opening")) {
            SharedPreferences pre = getActivity().getSharedPreferences("CustPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pre.edit();
            // Uses the same default of 1 as bindMenuItemView, so the first tap on a fresh install
            // stores 0. commit writes synchronously, so the rebind triggered next already reads
            // the new value.
            if (pre.getInt("OPENING_STATE", 1) == 1) {
                edit.putInt("OPENING_STATE", 0);
            } else {
                edit.putInt("OPENING_STATE", 1);
            }
            edit.commit();
            getSettingAdapter().notifyDataSetChanged();
        }

        if (key.equals("btlogin")) {
            toggleLogin();
        }
    }

    @Override
    public void onViewCreatedBase(View view, Bundle savedInstanceState) {
        super.onViewCreatedBase(view, savedInstanceState);
        // Sets the account block's initial state when the view is created, before any row is
        // bound.
        showLoginInfo(getImplemetationHolder().getOneConfig().getOneUser() != null);
    }

    @Override
    public void showLoginInfo(boolean show){
        // Needs getView() to be non-null, so this must run only after the fragment's view exists.
        loginInfoLayout = (LinearLayout)getView().findViewById(R.id.ll_login_info);
        if(show){
            if(loginInfoLayout != null){
                loginInfoLayout.setVisibility(View.VISIBLE);
            }

            // The level label depends on isPayUser; a paying user sees "身份：付費會員".
            String levelStr = getImplemetationHolder().isPayUser() ? "付費會員":"一般會員";
            // Needs a non-null user when show is true; the callers in this class pass true only
            // after checking getOneUser() is non-null.
            String emailStr = getImplemetationHolder().getOneConfig().getOneUser().getEmail();
            String levelText = CommonHelpers.joinStrings("身份：", levelStr);
            String emailText = emailStr;
            loginTypeView = (TextView)getView().findViewById(R.id.tv_login_type);
            loginAccountView = (TextView)getView().findViewById(R.id.tv_login_account);
            if(loginTypeView != null){
                loginTypeView.setText(levelText);
            }
            if(loginAccountView != null){
                loginAccountView.setText(emailText);
            }

        }else{
            if(loginInfoLayout != null){
                loginInfoLayout.setVisibility(View.GONE);
            }
        }
    }
}
