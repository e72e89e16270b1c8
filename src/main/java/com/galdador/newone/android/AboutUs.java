/*
 * Activity that shows a web page in a WebView. The url comes from the intent's "url" extra unless
 * it already holds a value. The content view is set in onCreatedRoot through setupWebView, and the
 * options menu's settings item acts as a back press.
 */
package com.galdador.newone.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.galdador.baseObjects.RootActivity;
import com.galdador.newoner.android.R;

public class AboutUs extends RootActivity {

	@Override
	public com.galdador.util.ImplemetationHolder getImplemetationHolder() {
		return com.galdador.newoner.android.Utils.getImplemetationHolder();
	}

    private final String TAG =  AboutUs.class.getSimpleName();
    protected WebView webView;
    protected String url = "";
    
    /**
     * Sets the layout, enlarges the default font to 30, enables zoom controls and loads whatever
     * url holds at call time.
     */
    protected void setupWebView(){
        setContentView(R.layout.aboutus);
        webView = (WebView) findViewById(R.id.wv_rule);
        webView.getSettings().setDefaultFontSize(30);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl(url);
    }
    
    @Override
    protected void getExtrasFromIntent() {
        super.getExtrasFromIntent();
        // Fills url only while it is empty, so a value a subclass sets beforehand is kept.
        if(getIntent()!=null && TextUtils.isEmpty(url)){
            url = (String) getIntent().getSerializableExtra("url");
        }
    }


    @Override
    protected void init() {
        super.init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.aboutus, menu);
        return true;
    }
    /**
     * Left empty because setupWebView sets the content view itself.
     */
    @Override
    protected void setThisContentView() {
    }
    @Override
    public void onCreatedRoot(Bundle savedInstanceState) {
        super.onCreatedRoot(savedInstanceState);
        setupWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    
}
