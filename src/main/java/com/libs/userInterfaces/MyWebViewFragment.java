package com.libs.userInterfaces;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.libs.framworks.BaseFragment;

public class MyWebViewFragment extends BaseFragment {
    public WebView getWebView() {
        return mIsWebViewAvailable ? mWebView : null;
    }

    private String url;

    /**
     * Called to instantiate the view. Creates and returns the
     * WebView.
     */
    @Override
    public View onCreateViewBase(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = new WebView(getActivity());
        mIsWebViewAvailable = true;
        if(url != null && !url.isEmpty()){
            mWebView.loadUrl(url);
        }
        return mWebView;
    }

    private WebView mWebView;

    private boolean mIsWebViewAvailable;

    /**
     * Called when the fragment is no longer resumed. Pauses the WebView.
     */
    @Override
    public void onPauseBase() {
        super.onPauseBase();
        mWebView.onPause();
    }

    /**
     * Called when the WebView has been detached from the fragment.
     * The WebView is no longer available after this time.
     */
    @Override
    public void onDestroyViewBase() {
        mIsWebViewAvailable = false;
        super.onDestroyViewBase();
    }

    /**
     * Called when the fragment is no longer in use. Destroys
     * the internal state of the WebView.
     */
    @Override
    public void onDestroyBase() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyBase();
    }

    /**
     * Called when the fragment is visible to the user and
     * actively running. Resumes the WebView.
     */
    @Override
    public void onResumeBase() {
        mWebView.onResume();
        super.onResumeBase();
    }

}
