/*
 * A WebView that exposes a JSInterface object to page scripts under the name Android from each
 * constructor, and ties its fullscreen custom view and timers to its window's visibility. When the
 * window becomes GONE it hides the chrome client's custom view, pauses the view and its timers,
 * stops loading and sets is_gone; becoming VISIBLE resumes them. A later detach while is_gone is
 * set blanks and destroys the view. While the read_mode preference matches the night-mode string
 * id, each draw injects a style that inverts images.
 */
package com.libs.userInterfaces;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galdador.logger.R;
import com.galdador.logger.Utils.Utils;
import com.libs.utils.JSInterface;

import java.lang.reflect.Method;

public class MyWebView extends WebView {

    private int NORMAL_MODE = 0;
    private int BLACK_WHITE_MODE = 1;
    public int WEB_VIEW_MODE = NORMAL_MODE;
    private int LAST_SELECTED_MODE = NORMAL_MODE;
    public boolean is_gone = false;
    myWebChromeClient chromeClient;
    public JSInterface JSInterface = new JSInterface(getContext());

    public MyWebView(Context context) {
        super(context);
        addJavascriptInterface(JSInterface, "Android");
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(JSInterface, "Android");
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addJavascriptInterface(JSInterface, "Android");
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        addJavascriptInterface(JSInterface, "Android");
    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * True while a chrome client is set and its myCallback is non-null.
     */
    public boolean isFullScreenVideoOn() {
        return chromeClient != null && chromeClient.myCallback != null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The custom view is hidden before detaching; destroy runs only if the window went GONE first,
     * and any exception from it is ignored.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
        if (is_gone) {
            try {
                loadUrl("about:blank");
                destroy();
            } catch (Exception e) {
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onPause() {
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // onPause is called directly when Utils.checkApiLevel passes for HONEYCOMB and again
        // through a reflective lookup of WebView.onPause, whose failures are ignored; pauseTimers
        // acts on every WebView in the process, not only this one.
        if (visibility == View.GONE) {
            if (chromeClient != null) {
                chromeClient.onHideCustomView();
            }
            if (Utils.checkApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
                this.onPause();
            }
            try {
                Method method = WebView.class.getMethod("onPause");
                method.invoke(this);
            } catch (Exception e) {
            }
            pauseTimers();
            stopLoading();
            is_gone = true;
        } else if (visibility == VISIBLE) {
            if (Utils.checkApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
                this.onResume();
            }
            try {
                Method method = WebView.class.getMethod("onResume");
                method.invoke(this);
            } catch (Exception e) {
            }
            resumeTimers();
            is_gone = false;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty read_mode preference means normal mode; otherwise its text is parsed as an
        // integer and compared with the resource id R.string.read_mode_night.
        boolean is_night_mode = !TextUtils.isEmpty(Utils.getPrefValue("read_mode"))
                && R.string.read_mode_night == Integer.parseInt(Utils.getPrefValue("read_mode"));
        if (is_night_mode) {
            injectCSS();
        }
        super.onDraw(canvas);
    }

    /**
     * Appends a style element to the page head that inverts every img, using a javascript: URL.
     */
    private void injectCSS() {
        try {
            loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = 'img { -webkit-filter: invert(1);  filter: invert(1); }';" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only myWebChromeClient instances are accepted; any other client fails the cast before it
     * reaches WebView.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        this.chromeClient = (myWebChromeClient) client;
        super.setWebChromeClient(client);
    }

}
