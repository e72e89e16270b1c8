/*
 * Specializes the bookmark list screen. List rows get their title and a one-time access-type
 * label, and row images are sized from the window and the density. The activity names ContentBT
 * and SettingsBT as its content and settings pages. The menu adds a refresh action and swallows
 * the home button, and the action bar shows the home icon with no title. Entry and exit use
 * opposite slide animation pairs, applied right after the content view is set and after back is
 * handled.
 */
package com.galdador.linking.businesstoday.main.ui.phone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.newone.android.ui.phone.BookmarkDetail;
import com.libs.userInterfaces.BaseViewHolder;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BookmarkDetailBT extends BookmarkDetail {

	/**
	 * Minimum image side in dp; setImageLayout multiplies it by the device density to get pixels.
	 * The height minimum reuses the same value, so the floor is a square.
	 */
	final Integer minImageWidthDp = 100;
	final Integer minImageHeightDp = minImageWidthDp;

	@Override
	public void drawListViewChild(View aView,Double currentPositionY,Boolean ignoreHiddenAnim,Boolean actin_down,Boolean action_move) {
		// super draws the row first. The view's tag must be a SectionDetailAdapter.ViewHolder or
		// the cast throws.
		super.drawListViewChild(aView, currentPositionY, ignoreHiddenAnim, actin_down,action_move);

		SectionDetailAdapter.ViewHolder vh = (SectionDetailAdapter.ViewHolder)aView.getTag();

		// Title and type label are rewritten only when the hidden animation is ignored or
		// the scroll speed is below 20.
		if(ignoreHiddenAnim || scrollSpeed < 20f){
            vh.tvTitle.setText(vh.target.getTitle());
			// The label is filled only while it is empty, so a recycled row keeps its first label.
			// Types 1, 2 and 3 map to the subscriber, member and guest strings; any other type
			// leaves the label empty but still gets the pay icon background.
			if((vh.tvType!=null) &&(vh.tvType.getText()!=null) && vh.tvType.getText().length()==0){
                String type = vh.target.getType();
				if( "1".equals(type) ){
                    vh.tvType.setText(getResources().getString(R.string.article_type_subscriber));
				} else if( "2".equals(type) ){
                    vh.tvType.setText(getResources().getString(R.string.article_type_member));
				} else if( "3".equals(type) ){
                    vh.tvType.setText(getResources().getString(R.string.article_type_guest));
				}
                vh.vTypeBlock.setBackgroundResource(R.drawable.pay_icon);
			}
		}

	}

	@Override
	protected Class<?> getContentPage(){
		return ContentBT.class;
	}

	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return Utils.getImplemetationHolder();
	}

	@Override
	protected Class<?> getSettingPage() {
		return SettingsBT.class;
	}

	@Override
	public void init(Bundle savedInstanceState){
        super.init(savedInstanceState);
        // Overlay style draws the scroll bar at the view edge over the rows without adding
        // padding.
        this.getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Called after super.onBackPressed so the finishing activity leaves with this slide pair.
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		if (menuInflater != null) {
			// Cleared before inflating so repeated calls don't stack duplicate items; true is
			// returned even when no inflater was available.
			menu.clear();
			menuInflater.inflate(R.menu.base, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_refresh) {
			callRefresh(null);
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			return true; // do nothing
		}
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);

	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void setActionBarInit() {

		// Action bar calls run only from Honeycomb on, and a theme without an action bar yields
		// null.
		if( com.galdador.logger.Utils.Utils.checkApiLevel(Build.VERSION_CODES.HONEYCOMB) ){
            ActionBar actionBar = this.getActionBar();

			if (actionBar != null) {
				// The home icon is shown but has no up arrow and is not clickable.
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setDisplayShowHomeEnabled(true);

				actionBar.setTitle("");

				actionBar.setHomeButtonEnabled(false);
			}
		}
	}

	@Override
	protected void setThisContentView() {
		super.setThisContentView();
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	@Override
	public void setImageLayout(View aView) {

		BaseViewHolder vh = (SectionDetailAdapter.ViewHolder) aView.getTag();

		// Width starts at 30% and height at 10% of the window; each is then raised to at least 100
		// dp in pixels, and the width is capped at 1.5 times the height. Example: a 1440x800
		// window at density 2 gives 432 and 80; the height is raised to 200; the ratio 2.16
		// exceeds 1.5, so the width becomes 300.
		Integer iw = (int) (com.galdador.logger.Utils.Utils.getWindowSize().x * 0.3);
		Integer ih = (int) (com.galdador.logger.Utils.Utils.getWindowSize().y * 0.1);

		if (iw < (this.minImageWidthDp * com.galdador.logger.Utils.Utils.getDeviceDensity())) {
			iw = (int) (this.minImageWidthDp * com.galdador.logger.Utils.Utils.getDeviceDensity());
		}

		if (ih < (this.minImageHeightDp * com.galdador.logger.Utils.Utils.getDeviceDensity())) {
			ih = (int) (this.minImageHeightDp * com.galdador.logger.Utils.Utils.getDeviceDensity());
		}

		if ((float) iw.intValue() / ih.intValue() > 1.5) {
			iw = (int) (ih * 1.5);
		}

		// The existing layout params are changed in place, so the new size applies when the image
		// is next laid out.
		vh.image.getLayoutParams().width = iw;
		vh.image.getLayoutParams().height = ih;

	}

}
