/*
 * Search-result list page for the phone UI, built on the shared SearchDetail. It routes the
 * parent's content and settings navigation to ContentBT and SettingsBT. It restyles each row's
 * type label and type block, fills the label text from the article type, sizes thumbnails from the
 * window size, and slides in on open and out on back.
 */
package com.galdador.linking.businesstoday.main.ui.phone;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.newone.android.ui.phone.SearchDetail;

import org.pribeno.rodata.ROContent;

@SuppressLint("NewApi")
public class SearchDetailBT extends SearchDetail {

	/**
	 * Both values are 100 dp and are multiplied by device density in setImageLayout: the first is
	 * the width floor and the second is the height floor.
	 */
	final Integer minImageSizeDp = 100;
    final Integer minImageSize = minImageSizeDp;

	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return Utils.getImplemetationHolder();
	}

	@Override
	protected void setActionBarInit() {
		// getActionBar exists only from API level 11, so older devices skip the setup.
		if (com.galdador.logger.Utils.Utils.checkApiLevel(11)) {

			final ActionBar actionBar = getActionBar();
			if (actionBar != null) {
	            actionBar.setDisplayHomeAsUpEnabled(false);
	            actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setTitle("");
	            actionBar.setHomeButtonEnabled(false);
	        }
		}
    }

	@Override
	protected Class<?> getContentPage() {
		return ContentBT.class;
	}

	@Override
	protected Class<?> getSettingPage() {
		return SettingsBT.class;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        if (inflater != null) {
	        // Clearing the menu first keeps a repeated inflate from adding the base items twice.
	        menu.clear();
	        inflater.inflate(R.menu.base, menu);
        }
		return true;
	}


	 @Override
	 public boolean onOptionsItemSelected(MenuItem item)
	 {
		switch(item.getItemId()) {
			case R.id.action_refresh:
               // Refresh is handled here and consumed. The home item is consumed with no action,
               // and other items go to the parent.
               callRefresh(null);
			   return true;
	        case android.R.id.home:
	        	 return true;
	        default:
	        	 return super.onOptionsItemSelected(item);
		}
	 }

	 @Override
    protected void openSettingsPage() {
    	super.openSettingsPage();
    }

	@Override
	public View updateConvertView(int position, ViewGroup parent, View convertView,
			ROContent data, boolean isImageMode) {
		// The returned row's tag must be a SectionDetailAdapter.ViewHolder; the cast relies on the
		// parent setting it.
		View showView = super.updateConvertView(position, parent, convertView, data, isImageMode);
		SectionDetailAdapter.ViewHolder viewHolder = (SectionDetailAdapter.ViewHolder) showView.getTag();

		if (viewHolder.tvType!=null) {
			viewHolder.tvType.setTextColor(getResources().getColor(R.color.text_red_dark));
		}

		if (viewHolder.vTypeBlock!=null) {
			viewHolder.vTypeBlock.setBackgroundResource(R.drawable.pay_icon);
		}

		return showView;
	}

	@Override
	public void drawListViewChild(View convertView, Double scrollSpeed,
			Boolean isFirstInit, Boolean scrollStop, Boolean hasTag) {
		super.drawListViewChild(convertView, scrollSpeed, isFirstInit, scrollStop, hasTag);

		// Handle tags/labels
		final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) convertView.getTag();
		// Labels are filled on first draw or when the scrollSpeed field is below 20, not the
		// scrollSpeed argument.
		if (isFirstInit || this.scrollSpeed < 20.0F) {

			// Text is set only while the label is empty, so a filled label is never overwritten.
			// Types "1", "2" and "3" map to the subscriber, member and guest strings, and any
			// other type leaves the label blank.
			if (holder.tvType != null && holder.tvType.getText()!=null && holder.tvType.getText().length() == 0) {
				final String type = holder.target.getType();
				if ("1".equals(type)) {
					holder.tvType.setText(this
							.getResources().getString(
									R.string.article_type_subscriber));
				} else if ("2".equals(type)) {
					holder.tvType.setText(this.getResources()
							.getString(R.string.article_type_member));
				} else if ("3".equals(type)) {
					holder.tvType.setText(this.getResources()
							.getString(R.string.article_type_guest));
				}
			}
		}

	}

	@Override
    public void setImageLayout(View convertView) {
		final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) convertView.getTag();

		// The target is 30% of the window width and 10% of the window height, raised to the
		// density floors, then capped at a 1.5 width-to-height ratio. For a 1080x1920 window at
		// density 3, that gives 324x192. The height rises to 300, and 324/300 = 1.08 stays under
		// the cap, so the result is 324x300.
		Integer targetWidth = (int) (com.galdador.logger.Utils.Utils.getWindowSize().x * 0.3);
    	Integer targetHeight = (int) (com.galdador.logger.Utils.Utils.getWindowSize().y * 0.1);

    	if (targetWidth < minImageSizeDp * com.galdador.logger.Utils.Utils.getDeviceDensity())
    		targetWidth = (int) (minImageSizeDp * com.galdador.logger.Utils.Utils.getDeviceDensity());

    	if (targetHeight < minImageSize * com.galdador.logger.Utils.Utils.getDeviceDensity())
    		targetHeight = (int) (minImageSize * com.galdador.logger.Utils.Utils.getDeviceDensity());

    	// Float division avoids integer truncation of the ratio. For example, a 600x100 target
    	// becomes 150x100.
    	if (((float) targetWidth) / targetHeight > 1.5)
    		targetWidth = (int) (targetHeight * 1.5);

    	holder.image
    			.getLayoutParams().width = targetWidth;

    	holder.image
    			.getLayoutParams().height = targetHeight;
    }

	@Override
	protected void setThisContentView() {
		super.setThisContentView();
        // Slides in from the right when the page opens.
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        // The reverse slide is applied after the parent handles back, matching the opening
        // animation.
        overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_right_out);
	}

}
