/*
 * Shows a section's articles in a grid whose position 0 is a swipeable header of up to three
 * randomly chosen articles that have an image, while every other position goes to the superclass
 * shifted down by one index. After each page of articles arrives, addPagesArticlesListFragment
 * tops up the header list and refreshes the header view, and getView builds one header page per
 * entry. A forced refresh clears the header list, so the next page load draws new articles.
 * Tapping a header page or a banner marks the article read and opens a ContentFragment over
 * R.id.content. Banner changes switch which of three dot images is lit.
 */
package com.galdador.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.customize.ContentSwipeViewBW;
import com.galdador.interfaces.SwipeViewController;
import com.galdador.logger.Utils.BaseBitmapDrawable;
import com.galdador.logger.Utils.BaseObject;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.libs.framworks.ManagedImageView;
import com.libs.userInterfaces.AutoFitTextView;
import com.libs.userInterfaces.BaseSwipeView;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public class SectionDetailFragmentByHeaderGridItem extends SectionDetailFragmentForBWGridItem implements ArticleBannerCollection.OnClickListenerForBanner, ArticleBannerCollection.OnChangeListenerForBanner, SwipeViewController {

	/**
	 * Built lazily by getHeaderView and returned as the item for position 0, so the same header
	 * instance is reused for the life of the fragment.
	 */
	BaseSwipeView headerView2;
	
	
	/**
	 * The three dot images are looked up again on each onChangeForBanner call and set to null by a
	 * forced header reset.
	 */
	ImageView topBannerDot;
	ImageView middleBannerDot;
	ImageView bottomBannerDot;
	/**
	 * Holds at most three header articles; always read through getHeaderContentList, which creates
	 * it when it is null.
	 */
	private MyArrayList<ROContent> headerContentList;
	/**
	 * Read only in onCreateViewBaseGridView, so setShowHeaderSpace has an effect only if it is
	 * called before the view is created.
	 */
	private boolean isShowHeaderSpace = false;
	
	/**
	 * Does something only when isForceCreate is true and a bottom view exists: it empties the
	 * header list and drops the dot references, so the next page load picks articles again; a call
	 * with false changes nothing.
	 */
	private void showHeaderView(boolean isForceCreate){
		if(getBottomView() != null && (isForceCreate == true)){
			getHeaderContentList().clear();
			topBannerDot = null;
			middleBannerDot = null;
			bottomBannerDot = null;
		}
	}
	
	@Override
	protected View inflateItemView(int position, ViewGroup parent) {
		View v = null;
		// Position 0 gets the shared header view instead of an inflated article cell.
		if(position == 0){
			v =  getHeaderView();
		} else {
			v = super.inflateItemView(position, parent);
		}
		return v;
	}

	@Override
	protected void onItemClick(View v, ROContent content, int position) {
		// Taps on the header row are ignored here because each header page sets its own click
		// listener in getView.
		if(position > 0) {
			super.onItemClick(v, content, position);
		}
	}
	
	@Override
	public void addPagesArticlesListFragment(MyArrayList<ROContent> result, String lastContentID, String SectionID) {
		super.addPagesArticlesListFragment(result, lastContentID, SectionID);
		
		// The header is topped up only while it holds fewer than three articles. Candidates come
		// from a copy of the adapter's data, so removing drawn items leaves the adapter untouched.
		// For example, with five articles of which two lack an image, at most five draws happen
		// and the header ends up with the three that have an image.
		if(getHeaderContentList() != null && getHeaderContentList().size() < 3){
			MyArrayList<ROContent> templist =   new MyArrayList<ROContent> ();
			templist.addAll(getViewAdapter().getSourceDataSet());
			ROContent temp = null;
			Random r = new Random();
			// pick random articles with an image until the header holds three
			while(getHeaderContentList().size() < 3 && templist != null && templist.size() > 0){
				temp = (ROContent) templist.get(r.nextInt(templist.size()));
				if(!TextUtils.isEmpty(temp.getImgURL()) && !(getHeaderContentList().contains(temp))){
					((MyArrayList) getHeaderContentList()).add((BaseObject) temp);
				}
				// Each drawn article is removed whether it was accepted or not, so every pass
				// shrinks the candidate list and the loop always ends.
				boolean isremoved = templist.remove(temp);
				System.out.println(temp.getContentID() + " is removed : " + isremoved);
			}
			showHeaderView(false);
		}
		
		// The header is refreshed only when the new page actually brought articles.
		if(getHeaderView() != null && result != null && result.size() > 0){ 
			getHeaderView().notifyDataSetChanged(false);
		}
	}
	
	@Override
	public void callRefresh() {
		super.callRefresh();
		// Runs after the superclass refresh and forces a header reset, so the next
		// addPagesArticlesListFragment fills the header from the new data.
		showHeaderView(true);	
	}
	
	@Override
	public View createConvertViewBaseGridView(int position, ViewGroup parent, ROContent data) {
		View convertView = null;
		// For position 0 the header view comes through inflateItemView; all other positions use
		// the superclass cell.
		if(position == 0){
			convertView = inflateItemView(position, parent);
		} else {
			return super.createConvertViewBaseGridView(position, parent, data);
		}
		return convertView;
	}
	
	@Override
	public View updateConvertViewBaseGridView(int position, ViewGroup parent, View convertView, ROContent data) {
		View v = null;
		if(position == 0){
			// The header view is passed back unchanged, because its pages are refreshed through
			// notifyDataSetChanged on the header instead.
			v = convertView;
		} else {
			v = super.updateConvertViewBaseGridView(position, parent, convertView, data);
		}
		return v;
	}
	
	@Override
	public ROContent getContentByIndex(Integer Index) {
		// Index 0 is the header and has no content. Index n maps to the superclass's content n-1;
		// for example, index 3 returns content 2.
		if(Index > 0){
			return super.getContentByIndex(Index - 1);
		} else {
			return null;
		}
	}

	@Override
	public ContentFragment getContentFragmentInstence() {
		return getImplemetationHolder().getContentFragmentInstence();
	}

	public BaseSwipeView getHeaderView(){
		if(headerView2 == null){
			// The header is built with the activity held by the weak activityRef.
			Activity activity = activityRef.get();
			headerView2 = new ContentSwipeViewBW(activity, this);
			headerView2.setStopState(-1.0f, 0, 0, 1.0f, 1.0f);
			if(getActivity() != null){
				Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				int height = display.getHeight();
				// The header height is 35% of the display height; for example, 1920 px gives 672
				// px.
				headerView2.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)(height * 0.35)));
			}
		}

		return headerView2;
	}

	@Override
	public View getView(int position) {
		// Inflates a fresh page on every call without recycling. The position indexes the header
		// list, not the grid.
		View convertView = LayoutInflater.from(activityRef.get()).inflate(R.layout.phone_section_article2, null);
		ROSection section = null;
		final ROContent content = (ROContent) getHeaderContentList().get(position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The read flag is set and saved locally only once per article, and the grid is
				// then redrawn so it shows the read state.
				if(content != null && !"true".equals(content.getIsRead())){
					content.setIsRead("true");
					getImplemetationHolder().getROContentManager().updateLocal(content, true, false);
					getViewAdapter().notifyDataSetChanged();
				}
				// The current fragment in R.id.content is hidden rather than replaced, and the
				// article fragment is added on the back stack under this class name, so Back
				// brings the list back.
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Fragment frist = fm.findFragmentById(R.id.content);
				if (frist != null) {
					ft.hide(frist);
				}
				ContentFragment fragment = getContentFragmentInstence();
				fragment.setSection(getSection());
				fragment.setContent(content);
				// Gives the article fragment a weak link back to this list.
				fragment.listController = new WeakReference<>(SectionDetailFragmentByHeaderGridItem.this);
				ft.add(R.id.content, fragment, "ContentFragment");
				ft.addToBackStack(getClass().getName());
				ft.commit();
			}
		});
		ImageView iv_shadow = (ImageView) convertView.findViewById(R.id.iv_shadow);
		final ManagedImageView iv_checked = (ManagedImageView) convertView.findViewById(R.id.iv_checked);
		TextView tv_content_title = (TextView) convertView.findViewById(R.id.tv_content_title);
		final ManagedImageView iv_checked_back = (ManagedImageView) convertView.findViewById(R.id.iv_checked_back);
		ImageView iv_backview = (ImageView) convertView.findViewById(R.id.iv_backview);
		// Uses the fragment's own section, and looks up the section by the article's section ID
		// only when the fragment has none.
		if(content != null){
			if(getSection() == null){
				section = getImplemetationHolder().getSectionByID(content.getSectionID());
			} else {
				section = getSection();
			}
		}
		// Section IDs are compared as strings against fixed values; the type-3 icon applies only
		// when no listed ID matches, and any other section keeps the default icon.
		int iconResId = R.drawable.bw_icon_alive;
		if(section != null){
			if(section.getSectionID().equals("1")){
				iconResId = R.drawable.bw_icon_tw_cn;
			} else if(section.getSectionID().equals("2")){
				iconResId = R.drawable.bw_icon_cover;
			} else if(section.getSectionID().equals("3")){
				iconResId = R.drawable.bw_icon_industry;
			} else if(section.getSectionID().equals("4")){
				iconResId = R.drawable.bw_icon_people;
			} else if(section.getSectionID().equals("5")){
				iconResId = R.drawable.bw_icon_workplace;
			} else if(section.getSectionID().equals("6")){
				iconResId = R.drawable.bw_icon_finance;
			} else if(section.getSectionID().equals("7")){
				iconResId = R.drawable.bw_icon_alive;
			} else if(section.getSectionID().equals("8")){
				iconResId = R.drawable.bw_icon_study;
			} else if(section.getSectionID().equals("9")){
				iconResId = R.drawable.bw_icon_focus;
			} else if(section.getSectionID().equals("10")){
				iconResId = R.drawable.bw_icon_day;
			} else if(section.getSectionID().equals("11")){
				iconResId = R.drawable.bw_icon_week;
			} else if(section.getSectionID().equals("12")){
				iconResId = R.drawable.bw_icon_month;
			} else if(section.getSectionID().equals("14")){
				iconResId = R.drawable.bw_icon_free;
			} else if(section.getType() == 3){
				iconResId = R.drawable.bw_icon_special;
			}
			// When the back image already shows the icon's bitmap, the icon is set as its image;
			// otherwise the icon is set as its background, with the API-level check choosing
			// between setBackground and setBackgroundDrawable.
			BitmapDrawable currentDrawable = (BitmapDrawable) iv_backview.getDrawable();
			BitmapDrawable iconDrawable = (BitmapDrawable) getResources().getDrawable(iconResId);
			if(currentDrawable != null && iconDrawable.getBitmap().equals(currentDrawable.getBitmap())){
				iv_backview.setImageResource(iconResId);
			} else {
				iv_backview.setDrawingCacheEnabled(true);
				if(Utils.checkApiLevel(16)){
					iv_backview.setBackground(iconDrawable);
				} else {
					iv_backview.setBackgroundDrawable(iconDrawable);
				}
			}
		}
		// The exact-class test skips subclasses of AutoFitTextView. Setting the minimum and
		// maximum to the same 23 sp fixes the title size.
		if(tv_content_title != null && tv_content_title.getClass() == AutoFitTextView.class){
			AutoFitTextView autoFitTitle = (AutoFitTextView) tv_content_title;
			autoFitTitle.maxSizeSp = 23;
			autoFitTitle.minSizeSp = 23;
			tv_content_title.setEllipsize(TextUtils.TruncateAt.END);
		}
		if(iv_shadow != null){
			iv_shadow.setVisibility(View.VISIBLE);
		}
		// The title is set only when it is empty or differs from the article's title, which avoids
		// a redundant setText.
		if(tv_content_title != null && content != null
				&& (TextUtils.isEmpty(tv_content_title.getText()) || !tv_content_title.getText().toString().equals(content.getTitle()))){
			tv_content_title.setText(content.getTitle());
		}
		// The delay is position × 1000 ms, so page 0 loads at once and page 2 after two seconds.
		if(iv_checked != null && content != null && !TextUtils.isEmpty(content.getImgURL())){
			// stagger the image downloads by page position
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// Portrait bitmaps are fitted whole and all others are cropped to fill; for
					// example, 600×800 gets FIT_CENTER and 800×600 gets CENTER_CROP.
					content.downloadImage(iv_checked, content.getImgURL(), new com.galdador.logger.Utils.ManagedImageView.I_ManagedImageCallbacks() {
						@Override
						public void onComplete(BaseBitmapDrawable drawable) {
							if(drawable != null){
								Bitmap bitmap = drawable.getBitmap();
								if(bitmap != null){
									if(bitmap.getHeight() > bitmap.getWidth()){
										iv_checked.setScaleType(ImageView.ScaleType.FIT_CENTER);
									} else {
										iv_checked.setScaleType(ImageView.ScaleType.CENTER_CROP);
									}
								}
							}
						}
					}, getImplemetationHolder());
					if(iv_checked_back != null){
						// The back image loads the same URL but without the scale-type callback.
						content.downloadImage(iv_checked_back, content.getImgURL(), getImplemetationHolder());
					}
				}
			}, position * 1000);
		}
		return convertView;
	}

	@Override
	public int getViewControllerCount() {
		// One row more than the data set, for the header at position 0.
		return getViewAdapter().getSourceDataSet().size() + 1;
	}

	@Override
	public int getViewCount() {
		// The header has as many swipe pages as the header list holds articles, from zero to
		// three.
		return getHeaderContentList().size();
	}

	@Override
	public MyArrayList<ROContent> getContentList() {
		return super.getContentList();
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is the header and type 0 an article cell; both must stay below getViewTypeCount.
		int viewtype = 0;
			if(position == 0){
				viewtype = 1;
			} else {
				viewtype = 0;
			}
		return viewtype;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void onResumeBase() {
		super.onResumeBase();
		// Passing false leaves the header list as it is on resume.
		showHeaderView(false);
	}

	@Override
	public void onResumeFragment() {
		// The header pages are redrawn before the superclass resume runs.
		if(getHeaderView() != null){ 
			getHeaderView().notifyDataSetChanged(false);
		}
		super.onResumeFragment();
	}

	@Override
	public View onCreateViewBaseGridView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateViewBaseGridView(inflater, container, savedInstanceState);

		FrameLayout fl_headerContents =(FrameLayout) getMajorView().findViewById(R.id.fl_header_contents);
		if(fl_headerContents != null){
			fl_headerContents.setVisibility(isShowHeaderSpace?View.VISIBLE:View.GONE);
		}
		
		// When the fragment is restored from saved state, the major view is also added to the
		// container before it is returned.
		if(savedInstanceState != null){
			container.addView(getMajorView());
		}
		return getMajorView();
	}

	@Override
	public void onCreateBase(Bundle b) {
		super.onCreateBase(b);
	}

	@Override
	public void onClickForBanner(ROContent content) {
		// If the adapter holds an article with the same content ID, that instance is used, so the
		// read flag lands on the object the list shows; otherwise the banner's object is used.
		if(getViewAdapter().getSourceDataSet().get(content.getContentID()) != null){
			content = (ROContent)getViewAdapter().getSourceDataSet().get(content.getContentID());
		}
		
		if(content != null && !"true".equals(content.getIsRead())){
			content.setIsRead("true");
			getImplemetationHolder().getROContentManager().updateLocal(content, true, false);
		}
		// Same transaction as the header pages use, but the grid is not redrawn here.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment frist = fm.findFragmentById(R.id.content);
		if (frist != null) {
			ft.hide(frist);
		}
		ContentFragment fragment = getContentFragmentInstence();
		fragment.setSection(getSection());
		fragment.setContent(content);
		fragment.listController = new WeakReference<>(this);
		ft.add(R.id.content, fragment, "ContentFragment");
		ft.addToBackStack(getClass().getName());
		ft.commit();
	}

	@Override
	public void onChangeForBanner(int position) {
		// The dots are found in the activity's layout on each change. All three are switched off,
		// then the one for the position is lit; positions 0, 1 and 2 map to top, middle and
		// bottom, and any other value lights the top dot.
		topBannerDot = (ImageView)activityRef.get().findViewById(R.id.imageView11);
		middleBannerDot = (ImageView)activityRef.get().findViewById(R.id.imageView22);
		bottomBannerDot = (ImageView)activityRef.get().findViewById(R.id.imageView33);
		
		topBannerDot.setImageResource(R.drawable.main_header_section_dot_off);
		middleBannerDot.setImageResource(R.drawable.main_header_section_dot_off);
		bottomBannerDot.setImageResource(R.drawable.main_header_section_dot_off);
		
		ImageView targetDot = null;
		
		switch(position){
		case 0:
			targetDot = topBannerDot;
			break;
		case 1:
			targetDot = middleBannerDot;
			break;
		case 2:
			targetDot = bottomBannerDot;
			break;
		default:
			targetDot = topBannerDot;
			break;
		}
		targetDot.setImageResource(R.drawable.main_header_section_dot_on);
	}
	
	/**
	 * Created on first use, so callers never receive null.
	 */
	protected MyArrayList<ROContent> getHeaderContentList(){
		if(headerContentList == null){
			headerContentList = new MyArrayList<ROContent>();
		}
		return headerContentList;
	}

	public void setShowHeaderSpace(boolean isShowHeaderSpace) {
		this.isShowHeaderSpace = isShowHeaderSpace;
	}

	@Override
	public void onViewSwitching(int position) {
	}

	@Override
	public void onViewSwitched(int position) {
	}
	
}
