/*
 * Drives one shared layout through three modes: login, register and forgotten password.
 * currentPage picks the mode, and drawViewDetail shows or hides rows, links and buttons to match
 * it. submitAccountForm checks the fields and starts a UserAccountThread on a MyThread. Results
 * come back as Messages to a Handler built for that mode, which closes the progress dialog, shows
 * a dialog and, on success, goes back and schedules refreshPage. isExternalLogin, read from the
 * fragment arguments, chooses which SharedPreferences file and keys hold the remember flag and
 * saved email. initViews (from onViewCreatedBase) must run before drawViewDetail (from
 * onResumeBase), which dereferences several found views without null checks.
 */
package com.galdador.fragments;

import app.text.CommonHelpers;

import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.libs.framworks.MyThread;
import com.galdador.baseObjects.RootActivity;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.tasks.UserAccountThread;
import com.galdador.newoner.android.R;
import com.galdador.util.ImplemetationHolder;
import com.libs.framworks.BaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment registers itself as the click listener for the button, links and remember checkbox,
 * and onClick dispatches on the view id. callAboutUs, refreshPage and setUpAppName are empty here
 * and left for subclasses to override.
 */
public abstract class MemberFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Page ids stored in currentPage and passed to UserAccountThread as the request type.
     */
    public static final int MEMBER_LOGIN = 0;
    public static final int MEMBER_REGISTER = 1;
    public static final int MEMBER_FORGET_PASSWORD = 2;

    /**
     * drawViewDetail resets any value other than the three page ids to MEMBER_LOGIN.
     * submitAccountForm starts nothing for such a value.
     */
    protected int currentPage = MEMBER_LOGIN;

    protected EditText emailField;
    protected EditText usernameField;
    protected EditText passwordField;
    protected Button loginButton;

    /**
     * In onClick, tv_link1 switches to login, tv_link2 to register and tv_link4 to forgotten
     * password. tv_link3 calls callAboutUs.
     */
    protected TextView link1Text;
    protected TextView link2Text;
    protected TextView link4Text;
    protected TextView link3Text;

    protected LinearLayout readAgreementLayout;
    protected CheckBox readAgreementCheckBox;

    /**
     * On the register page this checkbox serves as the terms acknowledgement and gates the submit
     * button. On the other pages it stores the remember-account flag.
     */
    protected CheckBox rememberCheckBox;
    protected View dividerLine1;
    protected View dividerLine2;
    protected TextView notesText;

    protected TableRow accountRow;
    protected TableRow usernameRow;
    protected TableRow passwordRow;

    protected TextView titleText;

    /**
     * Set from the "isExternalLogin" argument in onCreateBase. It selects "ExternalCustPrefs" with
     * the external keys, or "CustPrefs" with the plain keys.
     */
    public boolean isExternalLogin = false;

    /**
     * The saved email (USER_ACCOUNT) and the remember flag (USER_REMEMBER_ACCOUNT) live in the
     * "CustPrefs" file.
     */
    public static final String USER_ACCOUNT = "Account";
    public static final String USER_REMEMBER_ACCOUNT = "RememberAccount";

    /**
     * External counterparts of the keys above, stored in "ExternalCustPrefs".
     */
    public static final String USER_EXTERNALACCOUNT = "ExternalAccount";
    public static final String USER_REMEMBER_EXTERNALACCOUNT = "RememberExternalAccount";


    /**
     * Reapplies visibility, labels and field contents for currentPage without touching the request
     * state. link1Text, link2Text, link4Text and readAgreementLayout are used without null checks,
     * so initViews must have found them.
     */
    public void drawViewDetail() {

        switch (currentPage) {
            case MEMBER_LOGIN: {
                SharedPreferences preferences = null;
                String userSaved = null;
                boolean isRememberAccount = false;
                // Only the external branch hides link3Text and both divider lines; the
                // non-external branch leaves them as they are.
                if (isExternalLogin) {
                    if (titleText != null) {
                        titleText.setText("\u8acb\u767b?\ufffdabStore?\ufffd\u54e1");
                    }
                    link1Text.setVisibility(View.GONE);
                    link2Text.setVisibility(View.VISIBLE);
                    link4Text.setVisibility(View.VISIBLE);
                    if (link3Text != null) {
                        link3Text.setVisibility(View.GONE);
                    }
                    if (dividerLine1 != null) {
                        dividerLine1.setVisibility(View.GONE);
                    }
                    if (dividerLine2 != null) {
                        dividerLine2.setVisibility(View.GONE);
                    }

                    // The remember flag and the saved email are read from the same file, so the
                    // checkbox and the prefilled email stay consistent with each other.
                    preferences = activityRef.get().getSharedPreferences("ExternalCustPrefs", Context.MODE_PRIVATE);
                    isRememberAccount =  preferences.getBoolean(USER_REMEMBER_EXTERNALACCOUNT, false);
                    userSaved = preferences.getString(USER_EXTERNALACCOUNT, null);
                } else {
                    if (titleText != null) {
                        titleText.setText(R.string.account_title_login);
                    }
                    link1Text.setVisibility(View.GONE);
                    link2Text.setVisibility(View.VISIBLE);
                    link4Text.setVisibility(View.VISIBLE);

                    preferences = activityRef.get().getSharedPreferences("CustPrefs", Context.MODE_PRIVATE);
                    isRememberAccount =  preferences.getBoolean(USER_REMEMBER_ACCOUNT, false);
                    userSaved = preferences.getString(USER_ACCOUNT, null);
                }

                readAgreementLayout.setVisibility(View.GONE);

                if (loginButton != null) {
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(R.string.account_btn_login);
                }
                if (accountRow != null) {
                    accountRow.setVisibility(View.VISIBLE);
                }
                if (passwordRow != null) {
                    passwordRow.setVisibility(View.VISIBLE);
                }
                if (usernameRow != null) {
                    usernameRow.setVisibility(View.GONE);
                }
                if (rememberCheckBox != null) {
                    rememberCheckBox.setVisibility(View.VISIBLE);
                    rememberCheckBox.setText("\u8a18\ufffd?\u5e33\ufffd?\u8cc7\ufffd?");
                }
                if (rememberCheckBox != null) {
                    // The checkbox mirrors the stored flag, so the value written in onClick is
                    // restored on the next redraw.
                    rememberCheckBox.setChecked(isRememberAccount);
                }

                if (emailField != null) {
                    // Prefill happens only when remembered: flag true with saved "a@b" shows "a@b"
                    // and moves focus to the password. Flag false clears the field even if an
                    // email is still stored.
                    emailField.setText(isRememberAccount ? userSaved : null);

                    if(!TextUtils.isEmpty(emailField.getText()) && passwordField != null){
                        passwordField.requestFocus();
                    }
                }

                if (notesText != null) {
                    notesText.setVisibility(View.GONE);
                }
            }
            break;
            // titleText is used without a null check here, unlike the other pages.
            case MEMBER_REGISTER: {
                titleText.setText(R.string.account_title_register);
                link1Text.setVisibility(View.VISIBLE);
                link2Text.setVisibility(View.GONE);
                link4Text.setVisibility(View.VISIBLE);

                // Making this layout visible turns on the readAgreementCheckBox check in
                // submitAccountForm.
                readAgreementLayout.setVisibility(View.VISIBLE);

                if (rememberCheckBox != null) {
                    // The checkbox starts unchecked, so the isChecked test below hides the submit
                    // button. onClick shows it again once the box is ticked.
                    rememberCheckBox.setChecked(false);
                    rememberCheckBox.setVisibility(View.VISIBLE);
                    rememberCheckBox.setText("我已閱讀星辰會員權益暨隱私權條款說明");
                    if (loginButton != null) {
                        loginButton.setVisibility(rememberCheckBox.isChecked() ? View.VISIBLE : View.GONE);
                    }
                }
                if (loginButton != null) {
                    loginButton.setText(R.string.account_btn_register);
                }
                if (accountRow != null) {
                    accountRow.setVisibility(View.VISIBLE);
                }
                if (passwordRow != null) {
                    passwordRow.setVisibility(View.VISIBLE);
                }
                if (usernameRow != null) {
                    usernameRow.setVisibility(View.VISIBLE);
                }
                if (emailField != null) {
                    emailField.setText(null);
                }

                if (notesText != null) {
                    notesText.setVisibility(View.GONE);
                }
            }
            break;
            // Only the account row stays visible, because a password reset needs just the email.
            case MEMBER_FORGET_PASSWORD: {
                if (titleText != null) {
                    titleText.setText(R.string.account_forget_pwd);
                }
                link1Text.setVisibility(View.VISIBLE);
                link2Text.setVisibility(View.VISIBLE);
                link4Text.setVisibility(View.GONE);

                readAgreementLayout.setVisibility(View.GONE);

                if (loginButton != null) {
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(R.string.account_btn_forget_pwd);
                }
                if (accountRow != null) {
                    accountRow.setVisibility(View.VISIBLE);
                }
                if (passwordRow != null) {
                    passwordRow.setVisibility(View.GONE);
                }
                if (usernameRow != null) {
                    usernameRow.setVisibility(View.GONE);
                }
                if (rememberCheckBox != null) {
                    rememberCheckBox.setVisibility(View.GONE);
                }

                if (emailField != null) {
                    emailField.setText(null);
                }

                if (notesText != null) {
                    notesText.setVisibility(View.VISIBLE);
                    // Html.fromHtml renders the <u> tag as underlined text. The click listener
                    // covers the whole notes view, not only the underlined words.
                    notesText.setText(Html.fromHtml("密碼將寄送到您的會員帳號Email，若您無法收到密碼通知信，請透過<u>讀者服務信箱</u>，由客服人員為您服務"));
                    notesText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendFeedbackMail();
                        }
                    });
                }
            }
            break;
            // Any unknown page id falls here: it becomes MEMBER_LOGIN and gets the same layout as
            // the login case.
            default: {
                currentPage = MEMBER_LOGIN;
                readAgreementLayout.setVisibility(View.GONE);

                SharedPreferences preferences = null;
                String userSaved = null;
                boolean isRememberAccount = false;
                if (isExternalLogin) {
                    if (titleText != null) {
                        titleText.setText("\u8acb\u767b?\ufffdabStore?\ufffd\u54e1");
                    }
                    link1Text.setVisibility(View.GONE);
                    link2Text.setVisibility(View.VISIBLE);
                    link4Text.setVisibility(View.VISIBLE);

                    if (link3Text != null) {
                        link3Text.setVisibility(View.GONE);
                    }
                    if (dividerLine1 != null) {
                        dividerLine1.setVisibility(View.GONE);
                    }
                    if (dividerLine2 != null) {
                        dividerLine2.setVisibility(View.GONE);
                    }

                    preferences = activityRef.get().getSharedPreferences("ExternalCustPrefs", Context.MODE_PRIVATE);
                    isRememberAccount = preferences.getBoolean(USER_REMEMBER_EXTERNALACCOUNT, false);
                    userSaved = preferences.getString(USER_EXTERNALACCOUNT, null);
                } else {
                    if (titleText != null) {
                        titleText.setText(R.string.account_title_login);
                    }
                    link1Text.setVisibility(View.GONE);
                    link2Text.setVisibility(View.VISIBLE);
                    link4Text.setVisibility(View.VISIBLE);
                    preferences = activityRef.get().getSharedPreferences("CustPrefs", Context.MODE_PRIVATE);
                    isRememberAccount = preferences.getBoolean(USER_REMEMBER_ACCOUNT, false);
                    userSaved = preferences.getString(USER_ACCOUNT, null);
                }

                readAgreementLayout.setVisibility(View.GONE);

                if (loginButton != null) {
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(R.string.account_btn_login);
                }
                if (accountRow != null) {
                    accountRow.setVisibility(View.VISIBLE);
                }
                if (passwordRow != null) {
                    passwordRow.setVisibility(View.VISIBLE);
                }
                if (usernameRow != null) {
                    usernameRow.setVisibility(View.GONE);
                }
                if (rememberCheckBox != null) {
                    rememberCheckBox.setVisibility(View.VISIBLE);
                    rememberCheckBox.setText("\u8a18\ufffd?\u5e33\ufffd?\u8cc7\ufffd?");
                }
                if (rememberCheckBox != null) {
                    rememberCheckBox.setChecked(isRememberAccount);
                }

                if (emailField != null) {
                    emailField.setText(isRememberAccount?userSaved:null);

                    if(!TextUtils.isEmpty(emailField.getText()) && passwordField != null){
                        passwordField.requestFocus();
                    }
                }

                if (notesText != null) {
                    notesText.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    protected ImplemetationHolder getAppImplementationHolder() {
        return (ImplemetationHolder) super.getImplemetationHolder();
    }

    /**
     * Returns a new Handler on each call. The no-argument Handler constructor binds to the calling
     * thread's Looper, so this must be called on the UI thread, as submitAccountForm does from
     * onClick.
     */
    public Handler getLoginHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The progress dialog is closed first, so it disappears on every outcome,
                // including the silent return below.
                dismissProgressDialog();
                // A what of 512 takes the success path; any other value is treated as an error.
                if (msg.what == 512) {
                    if (isExternalLogin) {
                        SharedPreferences pref = ((Activity)activityRef.get()).getSharedPreferences("ExternalCustPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = pref.edit();
                        // The email is written only when the remember flag is already set. It
                        // comes from the user object in getOneConfig, chosen by the same
                        // isExternalLogin test.
                        if (pref.getBoolean(USER_REMEMBER_EXTERNALACCOUNT, false)) {
                            e.putString(USER_EXTERNALACCOUNT, getAppImplementationHolder().getOneConfig().getExternalUser().getEmail());
                            e.commit();
                        }
                    } else {
                        SharedPreferences pref = ((Activity)activityRef.get()).getSharedPreferences("CustPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = pref.edit();
                        if (pref.getBoolean(USER_REMEMBER_ACCOUNT, false)) {
                            e.putString(USER_ACCOUNT, getAppImplementationHolder().getOneConfig().getOneUser().getEmail());
                            e.commit();
                        }
                    }

                    // The greeting text is followed by the logged-in email, using the same
                    // external/plain choice as above.
                    getRootActivity().showSimpleDialog(CommonHelpers.newBuilderFromString("登入成功\n歡迎").append(isExternalLogin ? getAppImplementationHolder().getOneConfig().getExternalUser().getEmail() : getAppImplementationHolder().getOneConfig().getOneUser().getEmail()).toString(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            InputMethodManager inputMethodManager = (InputMethodManager)
                                    ((Activity)activityRef.get()).getSystemService(Context.INPUT_METHOD_SERVICE);
                            // postDelayed here belongs to this Handler, so refreshPage runs about
                            // 100 ms after onBackPressed, which is called right away.
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            postDelayed(new Runnable(){

                                @Override
                                public void run() {
                                    refreshPage();
                                }
                            }, 100);
                            ((Activity)activityRef.get()).onBackPressed();
                        }
                    });

                } else {
                    // An error without a message object returns with no dialog at all.
                    if (msg.obj == null)
                        return;
                    getRootActivity().showSimpleDialog(msg.obj.toString(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Clearing the password makes the user retype it after a failed
                            // attempt.
                            if (passwordField != null) {
                                passwordField.setText("");
                            }
                        }
                    });
                }
            }
        };
    }

    public RootActivity getRootActivity() {
        return (RootActivity) activityRef.get();
    }

    public void callAboutUs() {
    }

    /**
     * The text built in subject holds the issued ID and SDK_INT, followed by a request for device
     * details. It is sent as EXTRA_TEXT, and the real subject comes from a string resource. The
     * message/rfc822 type limits the chooser to apps that handle mail.
     */
    protected void sendFeedbackMail() {
        StringBuffer subject=new StringBuffer().append(CommonHelpers.newBuilderFromString("服務識別碼:").append(this.getAppImplementationHolder().getVariableStore().getIssuedID()).append("\n").toString())
                .append("sdk版本:"+Build.VERSION.SDK_INT+"\n\n")
                .append("＊若使用上有任何問題，請提供目前使用的載具型號、作業系統版本");
                subject.append("").append("");

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_mail)});
        email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.suggestion_mail_subtitle));
        email.putExtra(Intent.EXTRA_TEXT, subject.toString());
        // 需要這行，Android才會跳出清單讓你選擇
        try {
            activityRef.get().startActivity(Intent.createChooser(email, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            // 沒有可寄信的應用程式時忽略
        }
    }

    /**
     * All present fields are sent regardless of page, so a login request also carries Name from
     * the hidden username field. PaymentChannel is "Linking" for external login and "Customer"
     * otherwise.
     */
    protected void submitAccountForm() {
        Map<String, String> params = new HashMap<String, String>();
        if (emailField != null) {
            params.put("Email", emailField.getText().toString());
        }

        if (passwordField != null) {
            params.put("Password", passwordField.getText().toString());
        }

        if (usernameField != null) {
            params.put("Name", usernameField.getText().toString());
        }

        if (isExternalLogin) {
            params.put("PaymentChannel", "Linking");
        } else {
            params.put("PaymentChannel", "Customer");
        }
        Thread thread = null;
        switch (currentPage) {
            case MEMBER_LOGIN: {
                // Each check shows a dialog and breaks out of the switch, which leaves thread null
                // so no request starts. For example, email "a@b" with an empty password stops at
                // the password prompt.
                if (TextUtils.isEmpty(emailField.getText().toString())) {
                    getRootActivity().showSimpleDialog("請輸入Email",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //do nothing
                                }
                            });
                    break;
                }

                if (TextUtils.isEmpty(passwordField.getText().toString())) {
                    getRootActivity().showSimpleDialog("請輸入密碼",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //do nothing
                                }
                            });
                    break;
                }

                UserAccountThread uat = new UserAccountThread(activityRef.get(), getLoginHandler(), MEMBER_LOGIN, params, getAppImplementationHolder());
                // The progress dialog opens before the thread exists. Only the handler's
                // dismissProgressDialog closes it.
                showProgressDialog("查詢中", true, true);
                thread = new MyThread( uat);
            }
            break;
            case MEMBER_REGISTER: {
                if (TextUtils.isEmpty(emailField.getText().toString())) {
                    getRootActivity().showSimpleDialog("請輸入Email",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //do nothing
                                }
                            });
                    break;
                }

                if (TextUtils.isEmpty(passwordField.getText().toString())) {
                    getRootActivity().showSimpleDialog("請輸入密碼",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //do nothing
                                }
                            });
                    break;
                }
                // The terms check applies only while the agreement layout is visible. It reads
                // readAgreementCheckBox, which is separate from rememberCheckBox.
                if (readAgreementLayout.getVisibility() == View.VISIBLE && !readAgreementCheckBox.isChecked()) {
                    getRootActivity().showSimpleDialog(getString(R.string.check_read),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //do nothing
                                }
                            });
                    break;
                }
                // Registration results go to createRegisterHandler, not the login handler.
                UserAccountThread uat = new UserAccountThread(activityRef.get(), createRegisterHandler(), MEMBER_REGISTER, params, getAppImplementationHolder());
                showProgressDialog("查詢中", true, true);
                thread = new MyThread(uat);
            }
            break;
            case MEMBER_FORGET_PASSWORD:
                if (TextUtils.isEmpty(emailField.getText().toString())) {
                    getRootActivity().showSimpleDialog("請輸入Email",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //do nothing
                                }
                            });
                    break;
                }
                UserAccountThread uat = new UserAccountThread(activityRef.get(), createForgetPasswordHandler(), MEMBER_FORGET_PASSWORD, params, getAppImplementationHolder());
                showProgressDialog("查詢中", true, true);
                thread = new MyThread(uat);
                break;
            default:
                break;
        }

        // thread is set only when every check for the current page passed.
        if (thread != null) {
            thread.start();
        }
    }

    /**
     * Success and error handling follow the same pattern as getLoginHandler, but no preferences
     * are written on success.
     */
    protected Handler createForgetPasswordHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissProgressDialog();

                if (msg.what == 512) {
                    // The success dialog's OK runs the same keyboard toggle, delayed refreshPage
                    // and back navigation as after login.
                    getRootActivity().showSimpleDialog("已寄發密碼信。", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            InputMethodManager inputMethodManager = (InputMethodManager)
                                    ((Activity)activityRef.get()).getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                postDelayed(new Runnable(){

                                    @Override
                                    public void run() {
                                        refreshPage();
                                    }
                                }, 100);
                            ((Activity)activityRef.get()).onBackPressed();
                        }
                    });
                } else {
                    // As in the login and register handlers, an error without a message object
                    // ends silently.
                    if (msg.obj == null)
                        return;
                    getRootActivity().showSimpleDialog(msg.obj.toString(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (passwordField != null) {
                                passwordField.setText("");
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Reads only "CustPrefs" and getOneUser, whatever isExternalLogin is. The remember flag
     * checked here is the one stored from the login page, because tapping the checkbox on the
     * register page returns before writing any preference.
     */
    protected Handler createRegisterHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissProgressDialog();

                if (msg.what == 512) {

                    SharedPreferences pref = ((Activity)activityRef.get()).getSharedPreferences("CustPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = pref.edit();
                    if (pref.getBoolean(USER_REMEMBER_ACCOUNT, false)) {
                        e.putString(USER_ACCOUNT, getAppImplementationHolder().getOneConfig().getOneUser().getEmail());
                        e.commit();
                    }

                    // The success text is a resource format string that takes the registered email
                    // as its argument.
                    getRootActivity().showSimpleDialog(String.format(getResources().getString(R.string.msg_user_register_success), getAppImplementationHolder().getOneConfig().getOneUser().getEmail()), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            InputMethodManager inputMethodManager = (InputMethodManager)
                                    ((Activity)activityRef.get()).getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            postDelayed(new Runnable(){

                                @Override
                                public void run() {
                                    refreshPage();
                                }
                            }, 100);
                            ((Activity)activityRef.get()).onBackPressed();
                        }
                    });

                } else {

                    if (msg.obj == null)
                        return;

                    getRootActivity().showSimpleDialog(msg.obj.toString(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (passwordField != null) {
                                passwordField.setText("");
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Looks up all views in getMajorView. emailField, usernameField, passwordField and link3Text
     * are dereferenced without null checks, so both layouts must contain them.
     */
    protected void initViews() {
        accountRow = (TableRow) getMajorView().findViewById(R.id.tr_member_account);
        usernameRow = (TableRow) getMajorView().findViewById(R.id.tr_username);
        passwordRow = (TableRow) getMajorView().findViewById(R.id.tr_password);

        titleText = (TextView) getMajorView().findViewById(R.id.tv_mainTitle);
        notesText = (TextView) getMajorView().findViewById(R.id.notes);

        emailField = (EditText) getMajorView().findViewById(R.id.edt_memberemail);
        usernameField = (EditText) getMajorView().findViewById(R.id.edt_username);
        passwordField = (EditText) getMajorView().findViewById(R.id.edt_memberpwd);

        final InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each touch clears focus and asks the keyboard to show for that field. Returning false
        // lets the EditText still handle the touch itself.
        emailField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emailField.clearFocus();
                inputMethodManager.showSoftInput(emailField, 0);
                return false;
            }
        });

        usernameField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                usernameField.clearFocus();
                inputMethodManager.showSoftInput(usernameField, 0);
                return false;
            }
        });

        passwordField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordField.clearFocus();
                inputMethodManager.showSoftInput(passwordField, 0);
                return false;
            }
        });

        loginButton = (Button) getMajorView().findViewById(R.id.btn_member_login);

        link1Text = (TextView) getMajorView().findViewById(R.id.tv_link1);
        link2Text = (TextView) getMajorView().findViewById(R.id.tv_link2);

        readAgreementLayout = (LinearLayout)getMajorView().findViewById(R.id.layout_chk_read);
        readAgreementCheckBox = (CheckBox)getMajorView().findViewById(R.id.check_read);

        link3Text = (TextView) getMajorView().findViewById(R.id.tv_link3);
        // The label is set in code and overrides whatever text the layout gives tv_link3.
        link3Text.setText("會員權益隱私聲明");
        link4Text = (TextView) getMajorView().findViewById(R.id.tv_link4);

        dividerLine1 = getMajorView().findViewById(R.id.dividerline1);
        dividerLine2 = getMajorView().findViewById(R.id.dividerline2);

        rememberCheckBox = (CheckBox) getMajorView().findViewById(R.id.cb_remember_account);

        // Listeners are attached only to views that exist, so a layout without one of these views
        // silently drops that action.
        if (loginButton != null) {
            loginButton.setOnClickListener(this);
        }
        if (link1Text != null) {
            link1Text.setOnClickListener(this);
        }
        if (link2Text != null) {
            link2Text.setOnClickListener(this);
        }
        if (link4Text != null) {
            link4Text.setOnClickListener(this);
        }
        if (link3Text != null) {
            link3Text.setOnClickListener(this);
        }
        if (rememberCheckBox != null) {
            rememberCheckBox.setOnClickListener(this);
        }
    }

    /**
     * Page links change currentPage first and then fade the content out. The page is redrawn only
     * when the fade-out ends.
     */
    @Override
    public void onClick(View v) {

        final ScrollView scrollView = (ScrollView) getMajorView().findViewById(R.id.sv_mainContent);
        int viewId = v.getId();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // The fade takes 500 ms out and 500 ms back in.
                scrollView.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                drawViewDetail();
                                scrollView.animate()
                                        .alpha(1f)
                                        .setDuration(500)
                                        .setListener(null)
                                        .start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                // do nothing
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                                // do nothing
                            }
                        })
                        .start();
            }
        };

        if (viewId == R.id.btn_member_login) {
            // Submission needs a network connection; without one, only a dialog appears.
            if (com.galdador.logger.Utils.Utils.hasNetwork()) {
                submitAccountForm();
            } else {
                showSimpleDialog("此功能需在網路連線下才能使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }
                });
            }
        } else if (viewId == R.id.tv_link1) {
            currentPage = MEMBER_LOGIN;
            r.run();
        } else if (viewId == R.id.tv_link2) {
            currentPage = MEMBER_REGISTER;
            r.run();
        } else if (viewId == R.id.tv_link4) {
            currentPage = MEMBER_FORGET_PASSWORD;
            r.run();
        } else if (viewId == R.id.tv_link3) {
            callAboutUs();
        } else if (viewId == R.id.cb_remember_account) {
            // On the register page this box only gates the submit button, and ticking it also
            // calls callAboutUs. Elsewhere the flag is saved at once, before any login, while the
            // email itself is saved only by a success handler.
            CheckBox rememberBox = (CheckBox) v;
            // 註冊頁時此勾選框代表已閱讀條款
            if (MEMBER_REGISTER == currentPage) {
                loginButton.setVisibility(rememberBox.isChecked() ? View.VISIBLE : View.GONE);
                if(rememberBox.isChecked()){
                    callAboutUs();
                }
                return;
            }

            SharedPreferences.Editor e;
            if (isExternalLogin) {
                SharedPreferences pref = activityRef.get().getSharedPreferences("ExternalCustPrefs", Context.MODE_PRIVATE);
                e = pref.edit();
                e.putBoolean(USER_REMEMBER_EXTERNALACCOUNT, rememberBox.isChecked());
                e.commit();
            } else {
                SharedPreferences pref = activityRef.get().getSharedPreferences("CustPrefs", Context.MODE_PRIVATE);
                e = pref.edit();
                e.putBoolean(USER_REMEMBER_ACCOUNT, rememberBox.isChecked());
                e.commit();
            }
        }
    }

    @Override
    public void onCreateBase(Bundle savedInstanceState) {
        // A missing argument key yields false from getBoolean. The flag is set before
        // super.onCreateBase runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isExternalLogin = bundle.getBoolean("isExternalLogin");
        }
        super.onCreateBase(savedInstanceState);
        // Options menus are enabled, but both menu callbacks clear the menu, so this fragment
        // shows no items.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenuBase(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is discarded; a phone or tablet layout is inflated instead. Both layouts
        // must provide the ids initViews looks up.
        super.onCreateViewBase(inflater, container, savedInstanceState);
    	View view = null;
        if (Utils.isDevicePhone()){
        	view = LayoutInflater.from(activityRef.get()).inflate(R.layout.member, container, false);
        }else{
        	view = LayoutInflater.from(activityRef.get()).inflate(R.layout.member_tablet, container, false);
        }
        return view;
    }

    @Override
    public void onPauseBase() {
        super.onPauseBase();

        SharedPreferences pref = null;
        SharedPreferences.Editor e = null;
        // If the remember flag is off when the fragment pauses, the stored email is erased.
        // Unchecking the box and leaving therefore drops a previously saved account.
        if (isExternalLogin) {
            pref = activityRef.get().getSharedPreferences("ExternalCustPrefs", Context.MODE_PRIVATE);
            if (!pref.getBoolean(USER_REMEMBER_EXTERNALACCOUNT, false)) {
                e = pref.edit();
                e.putString(USER_EXTERNALACCOUNT, null);
                e.commit();
            }
        } else {
            pref = activityRef.get().getSharedPreferences("CustPrefs", Context.MODE_PRIVATE);
            if (!pref.getBoolean(USER_REMEMBER_ACCOUNT, false)) {
                e = pref.edit();
                e.putString(USER_ACCOUNT, null);
                e.commit();
            }
        }

        if (emailField != null) {
            InputMethodManager imm = (InputMethodManager) activityRef.get().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through emailField's window token. It is skipped if the field
            // was never found.
            imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
        }

    }

    @Override
    public void onPrepareOptionsMenuBase(Menu menu) {
        super.onPrepareOptionsMenuBase(menu);
        menu.clear();
    }

    @Override
    public void onResumeBase() {
        super.onResumeBase();
        // Redrawing on each resume restores the remembered email and reapplies the layout for
        // currentPage.
        drawViewDetail();
    }
    
    @Override
    public void onViewCreatedBase(View view, Bundle savedInstanceState) {
    	super.onViewCreatedBase(view, savedInstanceState);
    	// Runs after the view exists and before onResumeBase, which drawViewDetail depends on.
    	initViews();
    }

    /**
     * Empty hook that the success handlers schedule about 100 ms after navigating back.
     */
    public void refreshPage() {

    }

    @Override
    public void setActionBarInit(){
        super.setActionBarInit();
        // The app name is passed to the hook only while the activity reference is still alive.
        if(this.activityRef != null && this.activityRef.get() != null){
            setUpAppName(getResources().getString(R.string.app_name));
        }
    }

    public void setUpAppName(String appTitle){
    }

    /**
     * Changes the page without redrawing; the new value takes effect on the next drawViewDetail,
     * for example at resume. An unknown id ends up as login.
     */
    public void updateCurrentPage(int pageType){
        currentPage = pageType;
    }
}
