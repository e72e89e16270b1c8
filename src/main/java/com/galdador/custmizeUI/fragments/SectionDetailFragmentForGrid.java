/*
 * Lays out a section's articles as a grid. The major view is inflated once from the grid layout,
 * and the GridView is looked up inside it on first request. Each cell comes from the grid item
 * layout, and setImageLayout sizes each cell and its image from the screen and window sizes. The
 * screen size is captured in onCreateViewBase before the base view creation runs.
 */
package com.galdador.custmizeUI.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;

import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.libs.userInterfaces.BaseViewHolder;

public abstract class SectionDetailFragmentForGrid extends SectionDetailFragment {
	private GridView gv_article_grid;
	private int heightOfScreen = 0;
	private int widthOfScreen = 0;
	/**
	 * Minimum image sizes in dp. setImageLayout multiplies them by the device density to get pixel
	 * floors for the target width and height.
	 */
	final Integer minWidthDp = 0;
	final Integer minHeightDp = 0;

	@Override
	protected View createItemView(int index, ViewGroup vg) {
		// Inflated with no parent, so the cell gets no parent-derived layout params;
		// setImageLayout supplies AbsListView ones.
		return LayoutInflater.from(activityRef.get()).inflate(R.layout.pad_article_grid_item, null);
	}

	@Override
	public void drawListViewChild(View parent) {
		super.drawListViewChild(parent);
	}

	@Override
	public GridView getListView() {
		if (gv_article_grid == null)
			gv_article_grid = (GridView) getMajorView().findViewById(R.id.gv_article_grid);
		return gv_article_grid;
	}

	@Override
	public View getMajorView() {
		if (majorView == null) {
			majorView = LayoutInflater.from(activityRef.get()).inflate(R.layout.pad_article_grid, null);
		}
		return majorView;
	}

	@Override
	public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Screen pixels are stored before super runs, so later setImageLayout calls see nonzero
		// sizes. Until then both stay 0, and cells keep their own height.
		DisplayMetrics outMetrics = new DisplayMetrics();
		((WindowManager) this.getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(outMetrics);
		heightOfScreen = outMetrics.heightPixels;
		widthOfScreen = outMetrics.widthPixels;
		return super.onCreateViewBase(inflater, container, savedInstanceState);
	}

	@Override
	public void setImageLayout(View item) {
		// The item's tag must be the adapter's ViewHolder, or this cast throws ClassCastException.
		BaseViewHolder holder = (SectionDetailAdapter.ViewHolder) item.getTag();

		if (widthOfScreen != 0 && heightOfScreen != 0)
			item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (heightOfScreen / 100 * 45)));

		Integer targetWidth = (int) (Utils.getWindowSize().x * 0.5);
		Integer targetHeight = (int) (Utils.getWindowSize().y * 0.2);

		if (targetWidth < minWidthDp * Utils.getDeviceDensity()) {
			targetWidth = (int) (minWidthDp * Utils.getDeviceDensity());
		}

		if (targetHeight < minHeightDp * Utils.getDeviceDensity()) {
			targetHeight = (int) (minHeightDp * Utils.getDeviceDensity());
		}

		// Caps the width-to-height ratio at 1.5 by raising the height. A 1920x1080 window gives
		// 960 x 216, a ratio of about 4.4, so the height becomes 960 / 1.5 = 640. A 1080x1920
		// window gives 540 x 384, a ratio of about 1.4, which is left unchanged.
		if (((float) targetWidth.intValue() / (float) targetHeight.intValue()) > 1.5) {
			targetHeight = (int) (targetWidth.intValue() / 1.5);
		}

		holder.image.getLayoutParams().width = targetWidth;
		holder.image.getLayoutParams().height = targetHeight;
	}

	@Override
	public void setListView(AbsListView gv_article_grid) {
		this.gv_article_grid = (GridView) gv_article_grid;
	}

}
