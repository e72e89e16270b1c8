/*
 * Shows a section's articles as a list and customizes how each row looks and what tapping it does.
 * Each row is filled in by drawListViewChild: a section icon and name, a title colour based on
 * read state, a label for the access level, and an abstract. A refresh with rows already present
 * fetches only newer contents, starting from a reference article. Tapping a row marks it read and
 * saves that locally, then opens a ContentFragment on top of the list. That fragment holds a weak
 * reference back to this list so it can reach it.
 */
package com.galdador.android.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.custmizeUI.fragments.SectionDetailFragment;
import com.galdador.customize.ImplemetationHolder;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.libs.dataBase.ListController;
import com.libs.framworks.ElasticListView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public class SectionDetailFragmentForBW extends SectionDetailFragment implements
		ListController<ROContent> {
	/**
	 * Read when a row is tapped and passed to the opened ContentFragment as its highlighted
	 * string.
	 */
	protected String highlightKeyword;
	/**
	 * The one cached view for the featured layout at position 0; it is inflated once and then
	 * reused instead of being recycled.
	 */
	View featuredView;

	@Override
	protected View createItemView(int position, ViewGroup parent) {
		// Position 0 gets the featured layout only when findFirstImagePosition gives a non-null
		// value other than -1. Since this class's version returns -1, every position falls through
		// to a fresh article1 row.
		if (position != 0
				|| findFirstImagePosition() == null
				|| findFirstImagePosition() == -1) {
			return LayoutInflater.from(activityRef.get()).inflate(
					R.layout.phone_section_article1, parent, false);
		}
		if (featuredView == null) {
			featuredView = LayoutInflater.from(activityRef.get()).inflate(
					R.layout.phone_section_article2, parent, false);
		}
		return featuredView;
	}

	@Override
	protected View prepareConvertView(int position, ViewGroup parent,
			View convertView) {
		// Uses the same test as createItemView, so that at position 0 the cached featured view
		// replaces any recycled view.
		if (featuredView != null && position == 0
				&& findFirstImagePosition() != null
				&& findFirstImagePosition() != -1) {
			return featuredView;
		}
		return convertView;
	}

	@Override
	protected Boolean isLocalFetchAllowed(ROSection currentSection) {
		// Sections of type 2 never load from local storage, even when the base class would allow
		// it.
		return super.isLocalFetchAllowed(currentSection) 
				&& currentSection.getType() != 2;
	}

	@Override
	protected LinkedHashMap<String, ROContent> fetchNewContents(
			Boolean localFetchresultIfAny) {

		// Only a non-empty result from the base fetch triggers the second query below; a null or
		// empty result is returned unchanged.
		LinkedHashMap<String, ROContent> newFetchedResult = super
				.fetchNewContents(localFetchresultIfAny);

		// 已有顯示，往回抓更新的
		if (newFetchedResult != null && newFetchedResult.size() > 0) {
			String contentID = "";
			String orderBy = "";
			// In rank mode the reference article is the first row and rows are ordered by ID.
			// Otherwise it is the last row of the data set, ordered by date and then ID, both
			// descending.
			if (isShowRank()) {
				contentID = getContentByIndex(0).getContentID();
				orderBy = "ID";
			} else {
				contentID = getContentByIndex(
						getBaseListViewAdaptor().getSourceDataSet().size() - 1)
						.getContentID();
				orderBy = "DateTime DESC, ID DESC";
			}
			// If the query throws, the assignment never happens, so the base fetch's result is
			// returned.
			try {
				newFetchedResult = ((ImplemetationHolder) getImplemetationHolder())
						.getROContentManager().getNewerContentsByContent(
								getSection().getSectionID(), contentID,
								orderBy);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return newFetchedResult;
	}

	@Override
	public void addPages(MyArrayList<ROContent> newContents,
			String highlightKeyword, String faverouteID) {
		super.addPages(newContents, highlightKeyword, faverouteID);
	}

	@Override
	public void setRegularLayout(SectionDetailAdapter.ViewHolder holder) {
		//Do nothing
	}

	@Override
	@TargetApi(16)
	public void drawListViewChild(View view, Integer idexInListView) {
		super.drawListViewChild(view, idexInListView);
		// The holder comes from the view's tag. When an index is given and does not match the
		// holder's workerID, the row is skipped, since it no longer belongs to that index.
		final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder)view.getTag();
		if(idexInListView != null && 
					(idexInListView != holder.workerID)) return;

		// Rows are only redrawn while this fragment is focused and attached to a live activity.
		if(this.isFocused()){
			if(activityRef != null && 
					activityRef.get() != null && 
					holder.iv_backview != null &&
					isAdded() && holder.iv_backview != null){
				// No target means no section. Otherwise the fragment's own section is used if it
				// has one, or else the target's section is looked up by ID.
				ROSection section = holder.target == null ? null : 
					(getSection() == null ? 
							getImplemetationHolder().getSectionByID(holder.target.getSectionID())
							: getSection());

				// Section IDs "1" to "12" and "14" each map to their own icon. Any other ID with
				// type 3 gets the special icon, and the rest keep the default. For example, ID
				// "13" with type 3 gives bw_icon_special, while ID "13" with type 1 stays
				// bw_icon_alive.
				int photo = R.drawable.bw_icon_alive;
				if(section != null){
					if (section.getSectionID().equals("1")) {
						photo = R.drawable.bw_icon_tw_cn;
					} else if (section.getSectionID().equals("2")) {
						photo = R.drawable.bw_icon_cover;
					} else if (section.getSectionID().equals("3")) {
						photo = R.drawable.bw_icon_industry;
					} else if (section.getSectionID().equals("4")) {
						photo = R.drawable.bw_icon_people;
					} else if (section.getSectionID().equals("5")) {
						photo = R.drawable.bw_icon_workplace;
					} else if (section.getSectionID().equals("6")) {
						photo = R.drawable.bw_icon_finance;
					} else if (section.getSectionID().equals("7")) {
						photo = R.drawable.bw_icon_alive;
					} else if (section.getSectionID().equals("8")) {
						photo = R.drawable.bw_icon_study;
					} else if (section.getSectionID().equals("9")) {
						photo = R.drawable.bw_icon_focus;
					} else if (section.getSectionID().equals("10")) {
						photo = R.drawable.bw_icon_day;
					} else if (section.getSectionID().equals("11")) {
						photo = R.drawable.bw_icon_week;
					} else if (section.getSectionID().equals("12")) {
						photo = R.drawable.bw_icon_month;
					} else if (section.getSectionID().equals("14")) {
						photo = R.drawable.bw_icon_free;
					} else if (section.getType() == 3) {
						photo = R.drawable.bw_icon_special;
					}

					BitmapDrawable targetDrable = holder.iv_backview.getBackground() instanceof BitmapDrawable
							? (BitmapDrawable)holder.iv_backview.getBackground() : null;
					BitmapDrawable newDrable = (BitmapDrawable)this.getResources().getDrawable(photo);
					// The background is replaced only when its bitmap differs from the new icon's,
					// so redrawing an unchanged row does not reset it.
					if(targetDrable == null || !(newDrable.getBitmap().equals(targetDrable.getBitmap()))){
						holder.iv_backview.setDrawingCacheEnabled(true);
						// setBackground exists from API 16; older devices use
						// setBackgroundDrawable.
						if(Utils.checkApiLevel(Build.VERSION_CODES.JELLY_BEAN)){
							holder.iv_backview.setBackground(newDrable);
						}else{
							holder.iv_backview.setBackgroundDrawable(newDrable);
						}

					}

					// The section name is set only when it is empty or different, and only then is
					// the cached text size reapplied.
					if(holder.tvSectionName != null && (TextUtils.isEmpty(holder.tvSectionName.getText())||
							!holder.tvSectionName.getText().equals(section.getSectionName()))){
						holder.tvSectionName.setText(section.getSectionName());
						applyCachedSize("holder.tvSectionName", holder.tvSectionName);
					}
				}else{
					// With no section, the default icon is set as the image rather than the
					// background.
					holder.iv_backview.setImageResource(photo);
				}
			}

			//Title
			if(holder.tvTitle != null){
				// Read articles show their title and source in gray; unread ones use the article
				// colour.
				if (holder.target != null && "true".equals(holder.target.getIsRead())) {
					if(this.getResources() != null){
						holder.tvTitle.setTextColor(this.getResources().getColor(R.color.text_gray));
						if (holder.tvArticleSource != null) {
							holder.tvArticleSource.setTextColor(this.getResources().getColor(R.color.text_gray));
						}
					}

					
				} else {
					holder.tvTitle.setTextColor(this.getResources().getColor(R.color.text_article));
					if (holder.tvArticleSource != null) {
						holder.tvArticleSource.setTextColor(this.getResources().getColor(R.color.text_article));
					}
				}
			}

			//Type Label
			if(isAdded() && holder.tvType != null && holder.target != null){
				// A non-empty link URL takes priority over the type level. For example, a link URL
				// with type "1" shows the network label in the free colour. Types "1", "2" and "3"
				// map to subscriber, member and guest. Any other value leaves the text empty and
				// colorID at -1.
				String contentLvel = holder.target.getType();
				int colorID = -1;
				String newText = "";
				if (holder.target != null
						&& !TextUtils.isEmpty(holder.target.getLinkUrl())) {
					newText = this.getResources().getString(R.string.article_type_network);
					colorID = this.getResources().getColor(R.color.image_article_type_free);
				} else if ("1".equals(contentLvel)) {
					newText = this.getResources().getString(R.string.article_type_subscriber);
					colorID = this.getResources().getColor(R.color.image_article_type_pay);
				} else if ("2".equals(contentLvel)) {
					newText = this.getResources().getString(R.string.article_type_member);
					colorID = this.getResources().getColor(R.color.image_article_type_member);
				} else if ("3".equals(contentLvel)) {
					newText = this.getResources().getString(R.string.article_type_guest);
					colorID = this.getResources().getColor(R.color.image_article_type_free);
				}

				// The label text, the block colour and the cached size are only touched when the
				// label text changes.
				if(!newText.equals(holder.tvType.getText())){
					holder.tvType.setText(newText);
					holder.vTypeBlock.setBackgroundColor(colorID);
					applyCachedSize("holder.tvType", holder.tvType);
				}
			}

			//Abstract
			if (holder.tvAbstract != null && holder.target != null) {
				// Newlines become spaces and two ideographic spaces are appended, so "a\nb"
				// becomes "a b" followed by two full-width spaces. The same string is used for the
				// comparison below, so an unchanged abstract is not set again.
				String newTextValue = (holder.target.getSubtitle() == null ? "" : holder.target.getSubtitle()).replace('\n', ' ')
						+ "\u3000\u3000";
				if(TextUtils.isEmpty(holder.tvAbstract.getText()) || 
						!holder.tvAbstract.getText().toString().equals(newTextValue)){
					holder.tvAbstract.setText(newTextValue);
					applyCachedSize("holder.tvAbstract", holder.tvAbstract);
				}
			}
		}
	}

	@Override
	public MyArrayList<ROContent> getContentsFromLocal(Integer start, Integer count) {
		return super.getContentsFromLocal(start, count);
	}

	@Override
	public MyArrayList<ROContent> getContentsFromRest(Integer start, Integer count) {
		return super.getContentsFromRest(start, count);
	}

	@Override
	public ImplemetationHolder getImplemetationHolder() {
		// Narrows the return type so callers get ImplemetationHolder without casting it
		// themselves.
		return (ImplemetationHolder)super.getImplemetationHolder();
	}

	private ElasticListView lv_article_list;

	@Override
	public AbsListView getListView() {
		// The list view is looked up from the major view on the first call and cached;
		// getMajorView must already be inflated by then.
		if (lv_article_list == null) {
			lv_article_list = (ElasticListView) getMajorView().findViewById(
					R.id.lv_article_list);
		}
		return lv_article_list;
	}

	@Override
	public MyArrayList<ROContent> getUpdatedContentsFromRest() {
		return super.getUpdatedContentsFromRest();
	}

	@SuppressLint("NewApi")
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try{
					// When a header is present, the position drops by one so it matches the
					// adapter's index. If the list is not a ListView, the cast fails, the error is
					// printed, and the position stays as it was.
					if((getHeaderView() != null && hasExtraItem)
							|| ((ListView)getListView()).getHeaderViewsCount() > 0){
						position --;
					}
				}catch(ClassCastException e){ e.printStackTrace(); }
				final ROContent content = (ROContent) getBaseListViewAdaptor().getItem(position);

				// The read flag is set and saved locally only on the first tap, so later taps do
				// not write again.
				if (!"true".equals(content.getIsRead())) {
					content.setIsRead("true");
					getImplemetationHolder().getROContentManager().updateLocal(content, true, false);
				}

				// Show the title as read
				if ("true".equals(content.getIsRead())) {
					// The tapped row's title turns gray straight away instead of waiting for the
					// next drawListViewChild pass.
					SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) v
							.getTag();
					if (holder != null && holder.tvTitle != null && getResources() != null) {
						holder.tvTitle.setTextColor(getResources().getColor(R.color.text_gray));
						holder.tvTitle.invalidate();
					}
				}

				// The current content fragment is hidden and the new one added in the same
				// transaction. Putting it on the back stack means Back shows the list again.
				FragmentManager manager = getFragmentManager();
				FragmentTransaction transition = manager.beginTransaction();

				Fragment f = manager.findFragmentById(R.id.content);
				if (f != null) {
					transition.hide(f);
				}
				ContentFragment contentFragment = getImplemetationHolder().getContentFragmentInstence();

				ROSection section = null;
				// Without a section of its own, the fragment looks up the content's section. If
				// that lookup fails, setSection is skipped.
				if(getSection() == null){
					section = getImplemetationHolder().getSectionByID(content.getSectionID());
					if(section != null) contentFragment.setSection(section);
				}else{
					section = getSection();
					contentFragment.setSection(section);
				}

				String highlightString = highlightKeyword;
				contentFragment.setContent(content);
				contentFragment.highLightedString = highlightString;
				// A weak reference lets the content fragment call back into this list without
				// keeping it alive.
				contentFragment.listController = new WeakReference<ListController<ROContent>>(SectionDetailFragmentForBW.this);

				transition.add(R.id.content, contentFragment, "ContentFragment");
				// Here, this is the anonymous listener, so the back-stack name is the listener
				// class's name.
				transition.addToBackStack(this.getClass().getName());
				transition.commit();
			}
		};
	}

	@Override
	public void onActivityCreatedBase(Bundle savedInstanceState) {
		super.onActivityCreatedBase(savedInstanceState);
		// Called after the base setup so that the list view already exists when its fading edge is
		// turned off.
		getListView().setVerticalFadingEdgeEnabled(false);
	}

	@Override
	public void onCreateBase(Bundle savedInstanceState) {
		// Options-menu support is enabled before the base onCreate runs.
		this.setHasOptionsMenu(true);
		super.onCreateBase(savedInstanceState);
	}
	
	

	@Override
	public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenuBase(menu, inflater);
		// Whatever the base class added is cleared, so only the main menu's items appear.
		menu.clear();
		inflater.inflate(R.menu.main, menu);
		menu.findItem(R.id.action_refresh);
	}

	@Override
	protected Integer findFirstImagePosition() {
		// Returning -1 turns off the featured first row in createItemView and prepareConvertView.
		return -1;
	}

	@Override
	public void setActionBarInit() {
		super.setActionBarInit();
		// Nothing happens without a section or a live activity. Otherwise the host is cast to
		// OnerMainBW, which it must be, and given the section name.
		if(getSection() == null ||
				activityRef == null || activityRef.get() == null) return;
		((OnerMainBW)activityRef.get()).setPageUI(
				false, getSection().getSectionName());
	}
}
