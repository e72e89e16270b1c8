// Stand-in for SlidingMenu (com.slidingmenu.lib); not the real library; what an activity with a sliding menu offers.
package com.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {

	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	void setBehindContentView(View view);

	void setBehindContentView(int layoutResID);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
