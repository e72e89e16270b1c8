/*
 * Lays out every type-1 section as a grid of SectionViewBT tiles inside a TableLayout. After the
 * view is created, a Handler polls until the container has a size and then builds rows whose
 * column count comes from the width divided by 250 dp. A configuration change rebuilds the grid
 * after 2000 ms. Tiles fade in one after another and load their images after their animation ends.
 * A click disables every tile and opens SectionDetailBT; onResumeBase re-enables the tiles and
 * refreshes their images.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.galdador.baseObjects.RootActivity;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.ui.phone.SectionDetailBT;
import com.galdador.linking.businesstoday.main.views.SectionViewBT;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.ui.BaseSectionView;
import com.libs.framworks.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.pribeno.rodata.ROSection;

public class BlockSectionFragment extends BaseFragment implements BaseSectionView.onClickHandler {
	ViewGroup container;
	@Override
	public View onCreateViewBase(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateViewBase(inflater, container, savedInstanceState);
		// Kept so the runnable can check whether the container has been measured yet.
		this.container = container;
		setMajorView(LayoutInflater.from(activityRef.get()).inflate(R.layout.pad_block_view, container, false));
		mHandler = new Handler();
		mHandler.post(runnable);
		return getMajorView();
	}

	private Handler mHandler;
	/**
	 * portraitRadio scales the window height in portrait; landscapeRatio scales the width in
	 * landscape.
	 */
	private double portraitRadio = 0.49;
	private double landscapeRatio = 0.4;
	
	// Waits until the container has been laid out before drawing the sections
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Zero in both dimensions means the container is not laid out yet, so the check
			// retries every 1000 ms.
			if ( container.getWidth() == 0 && container.getHeight() == 0 )
			{
				mHandler.postDelayed(runnable, 1000);
			}
			else
			{
				drawThisSectionView(getSectionList());
			}
		}
	};
	
	protected List<ROSection> getSectionList()
	{
		return getImplemetationHolder().getSectionListByType(1);
	}
	
	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return com.galdador.linking.businesstoday.main.others.Utils.getImplemetationHolder();
	}
	
	@Override
	public void onConfigurationChangedBase(Configuration newConfig) {
		super.onConfigurationChangedBase(newConfig);
		
        getMajorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				drawThisSectionView(getSectionList());
			}
		}, 2000);
	}
	
	public RootActivity  getRootActivity() {
		return (RootActivity)activityRef.get();
	}
	
	List<BaseSectionView> sectionViews = new ArrayList<BaseSectionView>();

	private void drawThisSectionView(List<ROSection> sectionList) {
		final TableLayout country_view =  (TableLayout)getMajorView().findViewById(R.id.country_table);
		// Removing old rows and tiles first keeps a redraw from duplicating tiles.
		country_view.removeAllViews();
		sectionViews.clear();
		country_view.setStretchAllColumns(true);
		Integer width = Utils.getWindowSize().x;
		Integer height = Utils.getWindowSize().y;
		Integer columnWidth = 250; //dp
		// This is integer division, so it is true only when width >= height. For 1920x1080: width
		// becomes 768 and height 960. For 1080x1920: height becomes 940 - 50 = 890.
		if( width / height >= 1 ) {
			width = (int)(width * landscapeRatio);
			height = height - 120;
		}else {		
			height = (int)(height * portraitRadio) - 50;
		}
		Integer maxHeight = height;				
		// A measured container width replaces the window-based estimate.
		if( container.getWidth() > 0 ) 
		{
		    width = Integer.valueOf(container.getWidth());
		}
		// Example: a width of 1200 px at density 2.0 gives floor(1200 / 500) = 2 columns. Under
		// 250 dp, maxColumns is 0, so every tile starts a new row and the first row stays empty.
		int maxColumns = (int) Math.floor(width / ((1f * columnWidth) * Utils.getDeviceDensity()));
		
		Context context = activityRef.get();
		TableRow tr_img = new TableRow(context);
		country_view.addView(tr_img);
		int rowColumns = 0;
		for (int index = 0; index < getSectionList().size(); index++) {
			if(rowColumns >= maxColumns) {
				tr_img = new TableRow(getRootActivity());
				country_view.addView(tr_img);
				rowColumns = 0;
			}
			Integer span = 1;
			// Only the last tile may span, widening to fill its row. Example: with 3 columns and 5
			// sections, the fifth tile lands in a row with 1 child (1 + 1 < 3), so its span is 2.
			if((getSectionList().size() == index + 1) && (tr_img.getChildCount() + 1 < maxColumns )){
				span = maxColumns - tr_img.getChildCount(); //last row columns ++
			}
			rowColumns += span;
			
			final SectionViewBT bt = new SectionViewBT( this, getRootActivity(), getSectionList().get(index), 100, 100, R.layout.article_block_section, 0.1, getImplemetationHolder() );
			// Height is 250 dp times the span, so a spanning last tile is also taller; its width
			// of 0 leaves sizing to the stretched columns.
			int height2Span = (int)(columnWidth * Utils.getDeviceDensity()) * span; 
			TableRow.LayoutParams params = new TableRow.LayoutParams(0, height2Span);
			params.span = span;
			tr_img.addView(bt, params);
			
			sectionViews.add(bt);
			
			Animation animation = AnimationUtils.loadAnimation(getRootActivity(), R.anim.fade_in);
			// Fade-ins start 150 ms apart by index.
			animation.setStartOffset(index * 150);
			final int delayIndex = index;
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					bt.onResume();
					// Image loads are staggered by 500 ms per index plus 100 ms (index 2 waits
					// 1100 ms) and are skipped if the tile already has content.
					bt.postDelayed(new Runnable() {
						@Override
						public void run() {
							if ( bt.getFirstImageContent() == null )
							{
								bt.updateImage();
							}
						}
					}, delayIndex * 500 + 100);
				}
			});
			bt.setAnimation(animation);
		}
	}
	@Override
	public void onResumeBase() {
		super.onResumeBase();
		// Re-enables the clicks that onBaseSectionViewClick disabled and reloads every tile's
		// image.
		for(BaseSectionView view :sectionViews) {
			view.disableClick = false;
			view.updateImage();
    	}
	}
	

	@Override
	public void onBaseSectionViewClick(BaseSectionView view) {
		// Every tile is disabled, not just the clicked one, until onResumeBase re-enables them.
		for(BaseSectionView subView :sectionViews) {
			subView.disableClick = true;
    	}
		ROSection sectionData = view.getSectionData();
		Intent intent = new Intent(view.getContext(), SectionDetailBT.class);
		intent.putExtra("listTitleName",sectionData.getSectionName());
		intent.putExtra("SECTIONID", sectionData.getSectionID());
		
		view.getContext().startActivity(intent);
	}
}
