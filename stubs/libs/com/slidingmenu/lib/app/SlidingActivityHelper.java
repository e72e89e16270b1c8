// Stand-in for SlidingMenu (com.slidingmenu.lib); not the real library; puts an activity's content view into a SlidingMenu with the menus it is given.
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

/**
 * The activity forwards its calls here. From onPostCreate on, the registered content view (or,
 * with the sliding action bar enabled, the whole window content) sits inside the SlidingMenu; a
 * content view registered later takes the old one's place there. Back closes an open menu.
 */
public class SlidingActivityHelper {
	private final Activity activity;
	private final SlidingMenu slidingMenu;
	private View aboveView;
	private boolean slidingActionBarEnabled = true;
	private boolean attached;

	public SlidingActivityHelper(Activity activity) {
		this.activity = activity;
		slidingMenu = new SlidingMenu(activity);
	}

	/** Nothing is restored: the menu starts closed. */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onPostCreate(Bundle savedInstanceState) {
		attached = true;
		attach();
	}

	public void registerAboveContentView(View view, ViewGroup.LayoutParams layoutParams) {
		aboveView = view;
		if (attached && !slidingActionBarEnabled)
			attach();
	}

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		slidingMenu.setMenu(view);
	}

	public void setSecondContentView(View view, ViewGroup.LayoutParams layoutParams) {
		slidingMenu.setSecondaryMenu(view);
	}

	/** Takes effect when the content is put into the menu, at onPostCreate. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		this.slidingActionBarEnabled = slidingActionBarEnabled;
	}

	public View findViewById(int id) {
		return slidingMenu.findViewById(id);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return false;
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void toggleSecond() {
		if (slidingMenu.isMenuShowing())
			slidingMenu.showContent();
		else
			slidingMenu.showSecondaryMenu();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		slidingMenu.showSecondaryMenu();
	}

	/** Replaces the view to slide in its parent by the SlidingMenu, which then holds it. */
	private void attach() {
		View target;
		if (slidingActionBarEnabled) {
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			target = decor.getChildCount() > 0 ? decor.getChildAt(0) : null;
		} else {
			target = aboveView;
		}
		if (target == null || target == slidingMenu || !(target.getParent() instanceof ViewGroup))
			return;
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
		parent.removeView(target);
		if (slidingMenu.getParent() instanceof ViewGroup)
			((ViewGroup) slidingMenu.getParent()).removeView(slidingMenu);
		slidingMenu.setContent(target);
		parent.addView(slidingMenu, index, layoutParams);
	}
}
