/*
 * Lays out a grid of section tiles and routes taps, swipes and menu items to the detail, search
 * and bookmark screens. drawSectionView clears the table, takes the section list from the
 * implementation holder and picks a column count from the screen width. It then fills TableRows,
 * giving the first tile a full row and letting the last tile stretch over the free columns. Each
 * tile is kept in sectionViews, so pause, resume, click blocking and image reloads reach all of
 * them. Back asks for confirmation before ending the process.
 */
package com.galdador.newone.android.ui.phone;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.galdador.baseObjects.ElasticScrollView;
import com.galdador.interfaces.OnCustomEventListener;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.ui.BaseMain;
import com.galdador.newone.android.ui.BaseSectionView;
import com.galdador.newoner.android.R;

import java.util.ArrayList;
import java.util.List;

import org.pribeno.rodata.ROSection;

@SuppressLint("NewApi")
public abstract class OneMain extends BaseMain implements BaseSectionView.onClickHandler {
	private final String TAG = OneMain.class.getSimpleName();
	protected BaseSectionView currentSectionView;
	private Boolean hadBeenScrolled = false;
	protected List<BaseSectionView> sectionViews = new ArrayList<BaseSectionView>();
	
	/**
	 * Runs the default back handling and finish(), then ends the whole process with
	 * System.exit(0).
	 */
	private void Exit(){
		super.onBackPressed();
		finish();
		System.exit(0);
	}
	
	/** Dimension scaling function */
	protected int scaleDimension(int demension, float ratio){
		// The cast truncates toward zero, for example 360 × 0.66 = 237.6 becomes 237.
		return (int) (demension * ratio);
	}
	/* The first section spans the whole row; the last one fills the remaining columns of its row */
	protected int computeSpan(int columnIndex, int columnSpan, int columnCount, int sectionCount, int totalSpan){
		// Index 0 always gets the full columnCount. A later tile gets 1, unless it is the last one
		// and its row still has room. For example, with 3 columns and 3 sections, section 1 starts
		// a new row with span 1, and section 2 sees totalSpan 1, where 1 + 1 < 3 holds, so it
		// spans 3 − 1 = 2.
		if(columnIndex != 0){
			if(sectionCount == columnIndex + 1 && totalSpan + 1 < columnCount){
				columnCount -= totalSpan;
			} else {
				columnCount = 1;
			}
		}
		return columnCount;
	}
	protected void createSectionView(List<ROSection> sectionList, int sectionIndex){
		// The new view is left in currentSectionView, which drawSectionView adds to the current
		// row; only the first section keeps its title visible.
		currentSectionView = new BaseSectionView(
			this,
			this,
			sectionList.get(sectionIndex), 
			100,
			100,
			R.layout.section,
			1.0,
			getImplemetationHolder()
		);
		if(sectionIndex != 0){
			currentSectionView.tv_title_name.setVisibility(View.GONE);
		}
	}
	/**
	 * Called after the section list is loaded and before any row is built, so subclasses can
	 * prepare.
	 */
	protected void onBeforeSectionsDrawn(){
		/** Override this method in implementation class */
	}

	@Override
	protected void drawSectionView(List<ROSection> sectionList){		
        // Any scroll sets hadBeenScrolled; the scroll bars are hidden just below.
        ElasticScrollView scrollview = (ElasticScrollView) findViewById(R.id.ScrollView11);
        scrollview.setOnScrollChanged(
			new OnCustomEventListener(){
				@Override
				public void onEvent(){
					hadBeenScrolled = true;
				}
			}
        );
		
		scrollview.setVerticalScrollBarEnabled(false);
		scrollview.setHorizontalScrollBarEnabled(false);		
		TableLayout table = (TableLayout) findViewById(R.id.country_table);
		// The table and sectionViews are cleared together, so a redraw leaves no old tiles
		// receiving lifecycle calls.
		table.removeAllViews();
		sectionViews.clear();
		table.setStretchAllColumns(true);
		
		int columnCount = computeColumnCount();
		int columnIndex = 0;
		int sectionCount;
		
		/** Get data */
		sectionList = getImplemetationHolder().getSectionListClone();
		sectionCount = sectionList.size();
	    
	    onBeforeSectionsDrawn();
	    
	    // One row exists before the loop, and a new one is added once columnIndex reaches
	    // columnCount. After the full-width first tile, the next tile therefore always starts a
	    // new row.
	    TableRow row = new TableRow(this);
	    table.addView(row);
	    /* run through and add the sections, starting a new row when the current one is full */
	    for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
	    	if (columnIndex >= columnCount) {
	    		row = new TableRow(this);
	    		table.addView(row);
	    		columnIndex = 0;
	    	}
	      	// Receives the section index rather than columnIndex, plus the number of tiles already
	      	// in the row, which computeSpan uses as the space already taken.
	      	Integer columnSpan = computeSpan(sectionIndex, 1, columnCount, sectionList.size(), row.getChildCount());
	      	// Gives each column an equal share of the window width, for example 1080 / 3 = 360
	      	// pixels.
	      	int itemMaxWidth = Utils.getWindowSize().x / columnCount;			      	
	      	int layoutWidth = 0;
	      	
	      	/* increase columnIndex */
	      	columnIndex += columnSpan;
	      	
	      	createSectionView(sectionList, sectionIndex);
	      	
	      	// The height is about two thirds of the tile's width, capped at 70% of the window
	      	// height. With 360-pixel columns, span 1 gives 237 and span 3 gives 712, and a
	      	// 1920-high window caps both at 1344.
	      	int layoutHeight = scaleDimension(itemMaxWidth * columnSpan, 0.66f);
	      	if(layoutHeight > ((int) (Utils.getWindowSize().y * 0.7f))){
	      		layoutHeight = (int) (Utils.getWindowSize().y * 0.7f);
	      	}
	      
	        // A width of 0 together with span lets the stretch-all-columns table decide the real
	        // width.
	        TableRow.LayoutParams params = new TableRow.LayoutParams(
	    		layoutWidth,
	    		layoutHeight
	        );
	        // Adds a margin of 2 dp on every side, converted with the device density.
	        params.setMargins((int) (2 * Utils.getDeviceDensity()), (int)(2 * Utils.getDeviceDensity()), (int)(2 * Utils.getDeviceDensity()), (int)(2 * Utils.getDeviceDensity()));
	        params.span = columnSpan;
	        
	        /* add section view to row */
	        row.addView(currentSectionView, params);
	        
	        sectionViews.add(currentSectionView);
	    }
	}
	protected int computeColumnCount(){
		/* Calculate columnCount */
        Float defaultUnitSize = 200f;
        int scrollWidth = Utils.getWindowSize().x;
        // Fits 200 dp units across the window. For example, 1440 / (200 × 2 + 0.5) = 3.59 gives 3
        // columns, while 1080 / 600.5 gives 1, which is raised to 2.
        Integer columnCount = (int) (scrollWidth / ((defaultUnitSize * Utils.getDeviceDensity()) + 0.5f)); 
        if(columnCount < 2){ //2 ~ N columns
        	columnCount = 2;
        }
        return columnCount;
	}
	
	@Override
	public void enableSectionViews(){
		for (BaseSectionView sectionView : sectionViews) {
			// Undoes the click block set in onBaseSectionViewClick; onResume calls it when the
			// user returns.
			sectionView.disableClick = false;
		}
	}
	@Override
  	public void init(){
    	super.init();
    	// getActionBar() is available only from API level 11, so older devices skip this step.
    	if (Utils.checkApiLevel(11)) {
    		ActionBar actionBar = this.getActionBar();
    		if (actionBar != null) {
    			actionBar.setDisplayHomeAsUpEnabled(false);
    		}
    	}
	}
  	@Override
  	public void onBackPressed() {
  	    // 離開確認彈跳小視窗
		DialogInterface.OnClickListener listnerButtonLeft = new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	      	// When an external user is configured, another installed app is opened with tag
	      	// "bookshelf" before exiting; if that app is not installed, the app only exits.
	      	if(getImplemetationHolder().getOneConfig().getExternalUser() != null) {
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.galdador.newsstand");
				if (launchIntent != null) {
					launchIntent.putExtra("tag", "bookshelf");
					startActivity(launchIntent);
				}
			}
	      	Exit();
	      }
	    };

	    // Has no action of its own, so choosing it keeps the app running.
	    DialogInterface.OnClickListener listnerButtonRight = new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	       
	      }
	    };
    
    	showSimpleDialog("是否要離開 『" + Utils.getAppNameDesc() + "』", listnerButtonLeft, listnerButtonRight);
  	}
	@Override
	public void onBaseSectionViewClick(BaseSectionView baseSectionView) {
		// Every tile is blocked from taking clicks until onResume re-enables them, so repeated
		// taps cannot open several detail screens.
		for (BaseSectionView sectionView : sectionViews) {
			sectionView.disableClick = true;
		}
		ROSection sectionData = baseSectionView.getSectionData();

		/* Jump into section detail page */
		Intent detailIntent = new Intent(baseSectionView.getContext(), SectionDetail.class);
		detailIntent.putExtra("listTitleName", sectionData.getSectionName());
		// SectionDetail receives both the display name and the ID of the tapped section.
		detailIntent.putExtra("SECTIONID", sectionData.getSectionID());
		baseSectionView.getContext().startActivity(detailIntent);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.channelspage, menu);
		return true;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId() == R.id.action_search){
			openSearch();
			return true;
		} else if(item.getItemId() == R.id.action_bookmark){
			// The static flag is set before opening BookmarkDetail, matching the swipe-right path
			// below.
			BookmarkDetail.isBookmarkList = true;
			openBookmark();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
  	}
  	@Override
	protected void onPause(){
		super.onPause();
		for (BaseSectionView sectionView : sectionViews) {
			sectionView.onPause();
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		enableSectionViews();
		for (BaseSectionView sectionView : sectionViews) {
			// A tile reloads its image only when it has no first image yet, and then every tile is
			// resumed.
			if (sectionView.getFirstImageContent() == null) {
				sectionView.updateImage();
			}
			sectionView.onResume();
		}
	}
	@Override
	protected void onStop(){
		super.onStop();
	}
	@Override
	protected Boolean onSwipeLeft(){
		openSearch();
		return true;
	}
	@Override
	protected Boolean onSwipeRight(){
		BookmarkDetail.isBookmarkList = true;
		openBookmark();
		return true;
	}
	protected void openBookmark(){
		Intent bookmarkIntent = new Intent(this, BookmarkDetail.class);
		// When getResources() returns null, the title extra is null instead of the bookmark page
		// name.
		bookmarkIntent.putExtra("listTitleName", (getResources() != null ? getResources().getString(R.string.bookmark_page_name) : null));
		startActivity(bookmarkIntent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	protected void openSearch(){
		Intent searchIntent = new Intent(this, SearchDetail.class);
		searchIntent.putExtra("listTitleName", "雲端書庫");
		startActivity(searchIntent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	@Override
	public void setThisContentView() {
		setContentView(R.layout.phone_one_main);
	}
}
