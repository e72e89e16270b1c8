/*
 * Shows three tabs that switch a single WebView between three HTML pages bundled in the app's
 * assets. Each button is tagged with one of the page constants. A click reads that tag, stores it
 * in defaultPage and calls drawUI, which marks the matching button selected and loads the matching
 * asset URL. drawUI also runs on every resume, so a page chosen through setDefaultPage before the
 * fragment resumes is the one shown first. The options menu is emptied, and the action bar title
 * is set to the app name.
 */
package com.galdador.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.RootFragment;
import com.galdador.customize.ImplemetationHolder;
import com.galdador.customize.Utils;

public class AboutUsFragment extends RootFragment implements View.OnClickListener{
	public static final int ABOUT_US_ABOUT = 0;
	public static final int ABOUT_US_PRIVATE = 1;
	public static final int ABOUT_US_RULE = 2;
	private Button btnAboutUs;
	private Button btnPrivate;
	private Button btnRule;
	private WebView myWebView;
	
	/**
	 * Holds one of the three ABOUT_US_* values. It is both the selected tab and the page that is
	 * loaded, and it starts on the about page.
	 */
	private int defaultPage = ABOUT_US_ABOUT; 

	
	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return Utils.getImplemetationHolder();
	}
	
	@Override
	public void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.aboutus, container, false);
	}
	
	@Override
	public void onViewCreatedBase(View view, Bundle savedInstanceState) {
		super.onViewCreatedBase(view, savedInstanceState);
		btnAboutUs = ((Button)view.findViewById(R.id.btn_aboutus));
		btnPrivate = ((Button)view.findViewById(R.id.btn_private));
		btnRule = ((Button)view.findViewById(R.id.btn_rule));
		if(btnAboutUs != null){
			btnAboutUs.setOnClickListener(this);
			// The tag is what onClick turns back into a page number, so each button must carry
			// exactly one of the three constants.
			btnAboutUs.setTag(ABOUT_US_ABOUT);
		}
		if(btnPrivate != null){
			btnPrivate.setOnClickListener(this);
			btnPrivate.setTag(ABOUT_US_PRIVATE);
		}
		if(btnRule != null){
			btnRule.setOnClickListener(this);
			btnRule.setTag(ABOUT_US_RULE);
		}
		
		myWebView = (WebView) view.findViewById(R.id.wv_aboutus);
		if(myWebView != null){
			myWebView.setBackgroundColor(Color.TRANSPARENT);
			// Setting the background alpha to 0 on top of the transparent colour lets the layout
			// behind show through the page.
			myWebView.getBackground().setAlpha(0);
			myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	
	
	}
	
	@Override
	public void onPrepareOptionsMenuBase(Menu menu) {
		super.onPrepareOptionsMenuBase(menu);
		// Clearing the menu in both the prepare and create callbacks keeps this screen free of the
		// menu items inherited from elsewhere.
		menu.clear();
	}

	@Override
	public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenuBase(menu, inflater);
		menu.clear();
	}
	

	@Override
	public void onResumeBase() {
		super.onResumeBase();
		drawUI();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getTag() != null){
			int pos = (Integer) v.getTag();
			// Redraws only when the page actually changes, so tapping the tab that is already
			// selected does not reload the WebView.
			if(pos != defaultPage){
				defaultPage = pos;
				drawUI();
			}
		}
	}
	
	
	public void drawUI() {
		// When defaultPage is 0, 1 or 2, exactly one of these flags is true. Any other value
		// leaves all three false and no button selected.
		boolean isAboutUs = ABOUT_US_ABOUT == defaultPage ? true : false;
		boolean isPrivate = ABOUT_US_PRIVATE == defaultPage ? true : false;
		boolean isRule = ABOUT_US_RULE == defaultPage ? true : false;
		
		if(btnAboutUs != null){
			btnAboutUs.setSelected(isAboutUs);
		}
		if(btnPrivate != null){
			btnPrivate.setSelected(isPrivate);
		}
		if(btnRule != null){
			btnRule.setSelected(isRule);
		}
		
		if(myWebView != null){
			// If no flag is set, this initial value is passed to loadUrl unchanged.
			String url = "";
			if(isAboutUs){
				url = "file:///android_asset/about.html";
			}else if(isPrivate){
				url = "file:///android_asset/private.html";
			}else if(isRule){
				url = "file:///android_asset/rule.html";
			}
			
			myWebView.loadUrl(url);
		}
	}
	
	@Override
	public void setActionBarInit(){
		super.setActionBarInit();
			// Checks both the holder and its target before casting to OnerMainBW and passing false
			// plus the app name to setPageUI.
			if (activityRef != null && activityRef.get() != null){
				((OnerMainBW)activityRef.get()).setPageUI(false,getResources().getString(R.string.app_name));
		}
	}
	
	/**
	 * The Integer is auto-unboxed into the int field, so passing null throws a
	 * NullPointerException.
	 */
	public void setDefaultPage(Integer defaultPage) {
		this.defaultPage = defaultPage;
	}
	
	public Integer getDefaultPage() {
		return defaultPage;
	}
}
