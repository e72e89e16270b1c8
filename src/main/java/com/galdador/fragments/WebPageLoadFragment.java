/*
 * Hosts a full-screen web view that loads a page and keeps link navigation within the customer's
 * domain. onCreateViewBase restores the url, shows a progress dialog, builds and configures a
 * MyWebView, and loads the url or, failing that, the domain from the variable store. Each finished
 * page dismisses the dialog and rebuilds the action bar. Links to other hosts open in an external
 * app and pop this fragment off the back stack. The action bar carries back and forward arrows
 * dimmed by whether the web view can move that way, and a back press first closes any open
 * full-screen custom view.
 */
package com.galdador.fragments;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galdador.custmizeUI.fragments.RootFragment;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.libs.userInterfaces.MyWebView;
import com.libs.userInterfaces.myWebChromeClient;

import org.apache.commons.lang.StringUtils;

public class WebPageLoadFragment extends RootFragment {

    public MyWebView wv_tobw_web;
    /**
     * Read by fragmentback, which checks its myCallback to tell whether a full-screen custom view
     * is open.
     */
    myWebChromeClient webChromeClient;

    String url;
    ImageView previousView;
    ImageView nextView;

    /**
     * Cookie acceptance is set on the process-wide CookieManager before any page loads.
     */
    public WebPageLoadFragment() {
        super();
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * Android recreates fragments through the no-argument constructor, so after recreation the url
     * comes back only through saved state under pageUrlKey.
     */
    public WebPageLoadFragment(String url) {
        super();
        CookieManager.getInstance().setAcceptCookie(true);
        this.url = url;
    }

    static String pageUrlKey = CommonHelpers.appendClassName(
            WebPageLoadFragment.class, new StringBuilder(), "_pageUrl");

    /**
     * Returns false after closing an open full-screen custom view and true when none is open. A
     * non-null myCallback marks that a custom view is shown.
     */
    @Override
    public boolean fragmentback() {
        if (webChromeClient.myCallback != null) {
            webChromeClient.onHideCustomView();
            return false;
        } else {
            return true;
        }
    }

    protected int getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * Falls back to the variable store's domain. It returns null when that domain is empty, and
     * then no page is loaded.
     */
    protected String getDefaultUrl() {

        if (!StringUtils.isEmpty(getImplemetationHolder().getVariableStore().getDomain())) {
            return getImplemetationHolder().getVariableStore().getDomain();

        } else {
            return null;
        }
    }

    @Override
    public void onCreateOptionsMenuBase(Menu menu,
                                        MenuInflater menuInflater)
    {
        super.onCreateOptionsMenuBase(menu, menuInflater);

        menuInflater.inflate(R.menu.webpage, menu);

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateViewBase(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState)
    {
        if (savedInstanceState != null
                && savedInstanceState.containsKey(pageUrlKey))
        {
            url = savedInstanceState.getString(pageUrlKey);
        }

        // The dialog is dismissed in onPageFinished.
        showProgressDialog("載入中", true, true);
        webChromeClient = new myWebChromeClient();

        // Hides the main toolbar when the page goes full-screen. onHideCustomView does not show it
        // again, and onViewCreatedBase hides it as well.
        webChromeClient.webChromeClientCallback = new myWebChromeClient.WebChromeClientCallback() {

            @Override
            public void onShowCustomView(View view,
                                         WebChromeClient.CustomViewCallback callback) {

                View toolbar = ((Activity) activityRef.get()).findViewById(
                        R.id.tl_main_settings);
                if (toolbar != null) {
                    toolbar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onHideCustomView() {
            }
        };

        // The web view is itself the fragment's root view. It is built in code and sized to fill
        // its parent.
        wv_tobw_web = new MyWebView(activityRef.get());

        // From Lollipop on, third-party cookies are off by default, so they are turned on here for
        // this web view.
        if (Utils.checkApiLevel(Build.VERSION_CODES.LOLLIPOP))
            CookieManager.getInstance().setAcceptThirdPartyCookies(wv_tobw_web, true);

        wv_tobw_web.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        wv_tobw_web.setBackgroundColor(getBackgroundColor());
        wv_tobw_web.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        wv_tobw_web.getSettings().setJavaScriptEnabled(true);
        // A wide viewport plus overview mode lays the page out at its declared width and zooms out
        // to fit, starting at 100 percent with pinch and built-in zoom controls on.
        wv_tobw_web.getSettings().setUseWideViewPort(true);
        wv_tobw_web.getSettings().setLoadWithOverviewMode(true);
        wv_tobw_web.setInitialScale(100);
        wv_tobw_web.getSettings().setSupportZoom(true);
        wv_tobw_web.getSettings().setBuiltInZoomControls(true);
        wv_tobw_web.setWebChromeClient(webChromeClient);

        wv_tobw_web.setWebViewClient(new WebViewClient() {

            // Runs for every finished page, so the action bar arrows are rebuilt against the
            // current history each time.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setActionBarInit();
                dismissProgressDialog();
            }


            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Returning false lets the web view load the link itself. With custDomain
            // "example.com", both "example.com" and "m.example.com" stay inside, but
            // "badexample.com" does not, because the suffix check includes the leading dot.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlSet) {

                // stay inside the web view only for the customer's own domain
                String host = Uri.parse(urlSet).getHost();
                if (host != null && (host.equalsIgnoreCase(getImplemetationHolder().getVariableStore().getCustDomain())
                        || host.toLowerCase().endsWith(
                        "." + getImplemetationHolder().getVariableStore().getCustDomain().toLowerCase())))
                {
                    return false;
                }
                // Other hosts, and links with no host, open through ACTION_VIEW. If no app can
                // handle the link, it is dropped and the fragment stays.
                Uri uri = Uri.parse(urlSet);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return true;
                }
                // After handing the link off, this fragment leaves the back stack.
                getFragmentManager().popBackStack();
                return true;
            }

        });
        // The given or restored url takes priority over the default domain.
        if (!TextUtils.isEmpty(url)) {
            wv_tobw_web.loadUrl(url);
        } else {
            if (!StringUtils.isEmpty(getDefaultUrl())) {
                wv_tobw_web.loadUrl(getDefaultUrl());
            }
        }
        return wv_tobw_web;
    }

    @Override
    public void onDetachBase() {
        super.onDetachBase();

    }

    @Override
    public Boolean onOptionsItemSelectedBase(MenuItem item)
    {

        // The close item goes back through the activity's onBackPressed, the same path as the
        // system back key.
        if (item.getItemId() == R.id.action_close)
        {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelectedBase(item);
    }

    @Override
    public void onPrepareOptionsMenuBase(Menu menu)
    {
        if (activityRef != null && activityRef.get() != null)
        {
            MenuInflater mi = activityRef.get().getMenuInflater();

            if (mi != null)
            {
                // Clears the menu and re-inflates the webpage menu on each prepare, so only this
                // menu's items appear.
                menu.clear();
                mi.inflate(R.menu.webpage, menu);
            }
        }
    }

    @Override
    public void onSaveInstanceStateBase(Bundle outState) {
        super.onSaveInstanceStateBase(outState);

        // Saves the starting url, not the page now shown, so recreation reopens the first page.
        outState.putString(pageUrlKey, this.url);
    }

    @Override
    public void onViewCreatedBase(View view, Bundle savedInstanceState)
    {
        super.onViewCreatedBase(view, savedInstanceState);

        // Hides the activity's main toolbar while this page is shown.
        if (activityRef != null && activityRef.get() != null) {
            View toolbar = activityRef.get().findViewById(R.id.tl_main_settings);

            if(toolbar != null){
                toolbar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs after every page load and only while the fragment is attached. It replaces the action
     * bar content with a custom title layout holding back and forward arrows.
     */
    @Override
    public void setActionBarInit()
    {
        super.setActionBarInit();

        if(isAdded() && (activityRef != null && activityRef.get() != null)){

            ActionBar mActionBar = activityRef.get().getActionBar();

            mActionBar.setBackgroundDrawable(getResources().
                    getDrawable(R.color.white));
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setDisplayHomeAsUpEnabled(false);

            mActionBar.setCustomView(R.layout.webpage_actionbar_custom_title);

            View customView = mActionBar.getCustomView();


            previousView = (ImageView)customView.
                    findViewById(R.id.iv_ab_previous);

            Drawable drawable;

            // Alpha is out of 255: 200 shows the arrow as usable, 50 shows it dimmed.
            if(wv_tobw_web.canGoBack()){
                drawable = previousView.getDrawable();
                drawable.setAlpha(200);
            }
            else{
                drawable = previousView.getDrawable();
                drawable.setAlpha(50);
            }

            previousView.setImageDrawable(drawable);

            // Padding is given in dp and scaled by density. At density 2.0, 15 becomes 30 px and
            // 10 becomes 20 px.
            previousView.setPadding(
                    (int)(15 * Utils.getDeviceDensity()),
                    (int)(15 * Utils.getDeviceDensity()),
                    (int)(10 * Utils.getDeviceDensity()),
                    (int)(15 * Utils.getDeviceDensity()));

            previousView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks canGoBack again at click time, since history may change after the bar
                    // was drawn.
                    if(wv_tobw_web.canGoBack()){
                        wv_tobw_web.goBack();
                    }

                }
            });

            nextView = (ImageView)customView.
                    findViewById(R.id.iv_ab_next);

            if(wv_tobw_web.canGoForward()){
                drawable = nextView.getDrawable();
                drawable.setAlpha(200);
            }
            else{
                drawable = nextView.getDrawable();
                drawable.setAlpha(50);
            }

            nextView.setImageDrawable(drawable);

            nextView.setPadding(
                    0,
                    (int)(15 * Utils.getDeviceDensity()),
                    (int)(15 * Utils.getDeviceDensity()),
                    (int)(15 * Utils.getDeviceDensity()));

            nextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks canGoForward again at click time for the same reason as the back
                    // arrow.
                    if(wv_tobw_web.canGoForward()){
                        wv_tobw_web.goForward();
                    }

                }
            });

            mActionBar.setCustomView(customView);

        }

    }

}
