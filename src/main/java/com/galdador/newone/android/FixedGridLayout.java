/*
 * Lays out children in a grid of fixed-size cells, centring each child in its cell and filling
 * rows left to right. Grid order comes from the views list, not the ViewGroup's child order, and
 * addView(View, int), removeView and setPosition keep that list in step. Cell width must be
 * non-zero before measure and layout, since the column count divides by it. getIndexOfPosition
 * repeats the layout walk to map a rectangle back to a child.
 */
package com.galdador.newone.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/*		
 * section view which hold section list and display the cell 
 */
public class FixedGridLayout extends ViewGroup {
	/**
	 * addView(View, int) appends here whatever index it is given, so grid order can differ from
	 * child order.
	 */
	ArrayList<View> views = new ArrayList<View>();
	private int mCellWidth;
	private int mCellHeight;
	
	public FixedGridLayout(Context context) {
		super(context);
	}
	
	@Override
	public void addView(View v, int index){
		super.addView(v, index);	
		views.add(v);	
	}
	
	public int getCellHeight() {
		return mCellHeight;
	}
	
	public int getCellWidth() {
		return mCellWidth;
	}
	
	public View getChild(int index) {
		return views.get(index);
	}
	
	public int getIndexOfPosition( int left, int top, int right, int bottom ) {
		if ( views.size() == 0 ) return -1;
		int cellWidth = mCellWidth;
		int cellHeight = mCellHeight;
		// A width of 350 with cells of 100 gives 3 columns. A width below one cell gives 0, and
		// then every child gets its own row.
		int columns = getWidth() / cellWidth;
		if (columns < 0) columns = 1;

		int x = 0;
		int y = 0;
		int acrossCount = 0;
		
		int sz = views.size();
		for (int i=0 ; i<sz; i++) {
			View v = views.get(i);
			int width = v.getMeasuredWidth();
			int height = v.getMeasuredHeight();

			int l = x + ((cellWidth-width)/2);
			int t = y + ((cellHeight-height)/2);
			// Matches the first child whose centre lies within half its width and half its height
			// of the rectangle's centre. For example, with cells of 100, a child of width 80 in
			// column 1 has l 110 and centre 150. A rectangle from 120 to 200 has centre 160, and
			// it matches because |300-320| = 20 < 80.
			if (Math.abs( l+width-right+(l-left)) < width && Math.abs( t+height-bottom+(t-top)) < height ) {
				return i;
			}
			if (acrossCount >= columns-1) {
				x = 0;
				y += cellHeight;
				acrossCount = 0;
			} else {
				acrossCount++;
				x += cellWidth;
			}
		}
		return -1;
	}

	public int getIndexOfView(View view) {
		return views.indexOf(view);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int cellWidth = mCellWidth;
		int cellHeight = mCellHeight;
		
		int columns = (right-left) / cellWidth;
		if (columns < 0) columns = 1;

		int x = 0;
		int y = 0;
		int acrossCount = 0;
		
		int sz = views.size();
		for (int i=0 ; i<sz; i++) {
			View v = views.get(i);
			int width = v.getMeasuredWidth();
			int height = v.getMeasuredHeight();

			int l = x + ((cellWidth-width)/2);
			int t = y + ((cellHeight-height)/2);
			v.setAnimation(getAnimation());
			v.layout(l, t, l+width, t+height);

			if (acrossCount >= columns-1) {
				x = 0;
				y += cellHeight;
				acrossCount = 0;
			} else {
				acrossCount++;
				x += cellWidth;
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, 
				MeasureSpec.AT_MOST);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, 
				MeasureSpec.AT_MOST);				
		
		int count = views.size();
		for (int j = 0; j < count; j++) {
			View view = views.get(j);
			view.measure(cellWidthSpec, cellHeightSpec);
		}		
		setMeasuredDimension(
				resolveSize(mCellWidth*count, widthMeasureSpec),
				resolveSize(mCellHeight*count, heightMeasureSpec));
	}
	
	@Override
	public void removeView(View v){
		int idx = views.indexOf(v);
		if ( idx > -1 ) views.remove(idx);
		super.removeView(v);		
	}
	
	public void setCellHeight(int cellHeight) {
		mCellHeight = cellHeight;
		requestLayout();
	}
	
	public void setCellWidth(int cellWidth) {
		mCellWidth = cellWidth;
		requestLayout();
	}
	
	public void setEditMode(boolean enabled) {
		for (int i = 0; i < this.getChildCount(); i++) {
			// Every child must be a SectionView, or this cast throws.
			SectionView sectionView = (SectionView)getChildAt(i);
				sectionView.setDeleteMode(enabled);
		}
	}
	
	public void setPosition(View view, int position) {
		if (position > -1) {
			int index = views.indexOf(view);
			if (index > -1) {
				// The view is removed before it is inserted, so position must be at most the list
				// size minus one.
				views.remove(index);
				views.add(position, view);
			}
		}

		getLayoutTransition().showChild(this, view);
		requestLayout();
	}
}
