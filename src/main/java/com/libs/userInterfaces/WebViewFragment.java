/*
 * A page fragment showing a MyWebView that loads the URL given to initializePage 800 ms after the
 * view is created, with a progress dialog from page start until page finish. Links stay in the
 * view only for hosts on the stored customer domain; any other link goes to an ACTION_VIEW intent
 * and the page is popped. Back first dismisses a fullscreen custom view, then walks the web
 * history before deferring to the parent.
 */
package com.libs.userInterfaces;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import navigation.ui.PageFragment;

public abstract class WebViewFragment extends PageFragment {

    public MyWebView wv_tobw_web;
    myWebChromeClient chromeClient;

    /**
     * Returns false after hiding a showing fullscreen custom view, true otherwise; chromeClient is
     * only set once the view has been created.
     */
    @Override
    public boolean fragmentback() {
        if (chromeClient.myCallback != null) {
            chromeClient.onHideCustomView();
            return false;
        }

        return true;
    }

    /**
     * args[0] must be the URL as a String; it is read when the delayed load runs.
     */
    @Override
    public void initializePage(Object... args) {
        url = (String) args[0];
    }

    String url;

    @Override
    public View onCreateViewPageFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        chromeClient = new myWebChromeClient();
        chromeClient.webChromeClientCallback = new myWebChromeClient.WebChromeClientCallback() {

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            }

            @Override
            public void onHideCustomView() {

            }
        };
        wv_tobw_web = new MyWebView(activityRef.get());
        wv_tobw_web.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        wv_tobw_web.setOverScrollMode(View.OVER_SCROLL_NEVER);
        wv_tobw_web.getSettings().setJavaScriptEnabled(true);
        wv_tobw_web.getSettings().setUseWideViewPort(true);
        wv_tobw_web.getSettings().setLoadWithOverviewMode(true);
        // With wide viewport and overview mode, the page opens zoomed out at 30 percent, with
        // pinch zoom and built-in controls enabled.
        wv_tobw_web.setInitialScale(30);
        wv_tobw_web.getSettings().setSupportZoom(true);
        wv_tobw_web.getSettings().setBuiltInZoomControls(true);
        wv_tobw_web.setWebChromeClient(chromeClient);
        wv_tobw_web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewFragment.this.dismissProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebViewFragment.this.showProgressDialog("載入中", true, true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An empty customer domain sends every link out. Returning true keeps the WebView
                // from loading the link, and the page is popped even when no app can open it;
                // returning false lets the WebView load it.
                if (TextUtils.isEmpty(WebViewFragment.this.getImplemetationHolder().getVariableStore().getCustDomain()) || !isOnCustDomain(url, WebViewFragment.this.getImplemetationHolder().getVariableStore().getCustDomain())) {
                    Uri address = Uri.parse(url);
                    Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
                    try {
                        startActivity(openlinkIntent);
                    } catch (ActivityNotFoundException e) {
                        // no installed app can open this link
                    }
                    WebViewFragment.this.popPageFragment();
                    return true;
                } else {
                    return false;
                }
            }
        });
        wv_tobw_web.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The url field is read when this runs, not when it is scheduled.
                if(!TextUtils.isEmpty(url)){
                    wv_tobw_web.loadUrl(url);
                }
            }
        },800);

        return wv_tobw_web;
    }

    private static boolean isOnCustDomain(String url, String domain) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        String domainHost = Uri.parse(domain.contains("://") ? domain : "//" + domain).getHost();
        if (domainHost == null) {
            domainHost = domain;
        }
        host = host.toLowerCase();
        domainHost = domainHost.toLowerCase();
        return host.equals(domainHost) || host.endsWith("." + domainHost);
    }

    /**
     * Stores and loads the URL unless it is empty; withFlush first loads about:blank and clears
     * history. The web view must already have been created.
     */
    public void loadUrl(String url, boolean withFlush) {
        this.url = url;
        if (!TextUtils.isEmpty(this.url)) {
            if(withFlush){
                wv_tobw_web.loadUrl("about:blank");
                wv_tobw_web.clearHistory();
            }
            wv_tobw_web.loadUrl(this.url);
        }
    }

    @Override
    public void onDetachBase() {
        super.onDetachBase();
    }

    @Override
    public void onViewCreatedPage(View view, Bundle savedInstanceState) {
        super.onViewCreatedPage(view, savedInstanceState);

    }

    /**
     * Steps back in the web history while there is any; otherwise defers to the parent.
     */
    @Override
    public boolean onBackPressed() {
        if (wv_tobw_web.canGoBack()) {
            wv_tobw_web.goBack();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

}
