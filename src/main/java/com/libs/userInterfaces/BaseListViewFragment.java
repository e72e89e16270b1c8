/*
 * An abstract fragment base that binds a list view to an adapter, builds each row through the
 * adapter's controller and asks the adapter for more data as the user nears the end.
 * onActivityCreatedBase attaches the footer, adapter, click listener and an EndlessScrollListener;
 * that listener writes scroll speed, the largest visible item count and the scrolling flag back
 * into this fragment's fields. Each row view keeps a MyViewHolder in its tag, shared by the cache
 * accessors, which SetView uses to hold child views and a per-child counter so only the newest
 * delayed update is applied. getListView and getBaseListViewAdaptor must return non-null objects
 * by the time onActivityCreatedBase runs, since it dereferences both directly.
 */
package com.libs.userInterfaces;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.galdador.interfaces.AdapterController;
import com.galdador.interfaces.IViewSetter;
import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.ROLogger;
import com.galdador.logger.Utils.Utils;
import com.libs.R;
import com.libs.dataBase.ListController;
import com.libs.framworks.BaseFragment;
import com.libs.framworks.BaseViewAdapter;
import com.libs.framworks.MyViewHolder;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.Date;

@SuppressLint("NewApi")
public abstract class BaseListViewFragment<T extends BaseDao> extends BaseFragment implements ListController<T>
, AdapterController<T>, Comparator<T>
{
	protected View footerView;
	protected View bottomView;
	private boolean bEdgeShadow = true;
	/**
	 * Items per second, computed by the scroll listener from how far the first visible item moved,
	 * and reset to 0 when scrolling goes idle.
	 */
	protected float scrollSpeed = 0;
	protected Boolean scrolling = false;
	// listView Control
	public Integer listViewPosition = 0;
	/**
	 * Largest visible item count the scroll listener has seen; null before the first sample, and
	 * updatePosition treats null as 0.
	 */
	public Integer listViewVisibleItemCount;
	protected View headerView = null;
	/**
	 * When true, getViewControllerCount reports one row more than the data size, and
	 * getViewController triggers onPrepareContent and loadMoreContents(true) while there is no
	 * header view.
	 */
	protected boolean hasExtraItem = false;
	/**
	 * When true, SetView skips clearView and posts its update after 50 ms instead of 300 ms.
	 */
	private boolean interruptClearView = false;
	private Button btn_backtotop;

	public BaseListViewFragment() {
	}

	public BaseListViewFragment(String name) {
	}


	/**
	 * Returns the cached child view for index, or null if the holder has none. While focused, each
	 * call that clears the view increments the counter stored under "postCommand"+index and posts
	 * a delayed runnable holding that count. Example: two quick calls for the same row give counts
	 * 1 and 2; the first runnable then reads 2, which differs from its 1, so only the second
	 * applies setView.
	 */
	public <Tview extends View> Tview SetView(final int position, final View parentView, final int index, final IViewSetter<Tview> viewSetter)
	{
		final Tview view = (Tview) getCachedView(parentView, index);
		if(view == null) return null;

		Integer count =  (Integer) getCachedObj(parentView, "postCommand"
				+ index);
		if (count == null)
			count = 0;
		// When the fragment is not focused, the view is returned untouched and no update is
		// posted.
		if (isFocused()) {

			if(interruptClearView){

			}else if(viewSetter.clearView(view)){
				count ++;
			}

			putCachedObj(parentView, "postCommand" + index, count);
			final int outterCount = count;

			// Apply the view only if no newer command was posted for the same cached view
			view.postDelayed(new Runnable(){
				int count = outterCount;
					public void run() {
						Integer postCount = (Integer) getCachedObj(parentView, "postCommand"
								+ index);
						if (postCount == null)
							postCount = 0;
						// Integer is unboxed here, so this is a value comparison.
						if (postCount == count) {
							// The position is checked again because the data set may have shrunk
							// during the delay.
							if (getBaseListViewAdaptor().getSourceDataSet().size() > position) {

								BaseDao oriObj = (BaseDao) getCachedObj(parentView, BaseListViewFragment.this.getClass().getName() + "savedContent");
								BaseDao targetObj = (BaseDao) getBaseListViewAdaptor().getSourceDataSet().get(position);
								// If the row now holds an object with a different id than the
								// current item at position, the update is dropped; with no stored
								// object the check is skipped.
								if (oriObj != null	&&  !oriObj.getId().equals(targetObj.getId()))
									return;
								if(isFocused()){
									viewSetter.setView(view);
								}
							}
						}
					}
				}
					, interruptClearView ? 50 : 300);
		}

		return view;

	}


	/**
	 * All three cache accessors create and attach a MyViewHolder when the tag is empty, so each
	 * parent view ends up with one shared holder; any other tag type would throw
	 * ClassCastException on the cast.
	 */
	public <TObj> TObj getCachedObj(View parentView, String key){
		MyViewHolder holder=null;

		if (parentView.getTag() == null) {
			holder = new MyViewHolder();
			parentView.setTag(holder);
		} else {
			holder = (MyViewHolder) parentView.getTag();
		}
		return (TObj) holder.getCachedObj(key);

	}


	public <Tview extends View>Tview  getCachedView(View parentView, int resId){
		MyViewHolder holder;

		if (parentView.getTag() == null) {
			holder = new MyViewHolder();
			parentView.setTag(holder);
		} else {
			holder = (MyViewHolder) parentView.getTag();
		}

		return (Tview) holder.<Tview>getCachedView(parentView, resId);

	}
	public void putCachedObj(View parentView, String key, Object obj){
		MyViewHolder holder;

		if (parentView.getTag() == null) {
			holder = new MyViewHolder();
			parentView.setTag(holder);
		} else {
			holder = (MyViewHolder) parentView.getTag();
		}

		holder.objPointers.put(key, obj);

	}




	protected abstract AbsListView getListView();

	public void drawListViewChild(View convertView)  {

		drawListViewChild(convertView, null);
	}
	@Override
	public void updatePosition(Integer position) {
		// Scrolls only when position lies outside first visible to first visible plus count,
		// aiming to centre it: position 20 with count 8 selects 20-4+1 = 17. Negative results
		// clamp to 0, and the list is hidden for 500 ms while the selection is applied; exceptions
		// are logged.
		try {
			
			int listViewVisibleCount = listViewVisibleItemCount==null ? 0 : listViewVisibleItemCount;
			final int count = listViewVisibleCount;
			
			if(getListView() !=null && ((position < getListView().getFirstVisiblePosition())||  position > (getListView().getFirstVisiblePosition()+count ))){
				Integer listViewPosition = position - count/2+1;
				setListViewPosition(listViewPosition >= 0 ? listViewPosition : 0);
				getListView().setVisibility(View.INVISIBLE);
				getListView().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getListView().setSelection(getListViewPosition());
						getListView().setVisibility(View.VISIBLE);
					}
				},500);
			}
		}catch (Exception e){
			ROLogger.addLog("Content.updatePosition",e,new Date());
		}
	}

	public void drawListViewChild(View convertView, Integer position)  {

	}

	protected void clearAdapter(){
		if(getBaseListViewAdaptor()!=null)
		getBaseListViewAdaptor().clearList();
	}

	/**
	 * Only children that already carry a tag, meaning they went through the holder cache, are
	 * passed to drawListViewChild.
	 */
	protected void redrawVisibleChildren(){
		for(int i=0;i<getListView().getChildCount();i++)
		{
			if(getListView().getChildAt(i).getTag() != null)
				drawListViewChild(getListView().getChildAt(i));
		}
	}

	/**
	 * Inflated once from activityRef and cached for later calls.
	 */
	protected View getBottomView(){
		if(bottomView == null)
			bottomView = LayoutInflater.from(activityRef.get()).inflate(R.layout.list_view_bottom, null);

		
		return bottomView;
	}
	/**
	 * Inflated once; the loading image's rotation is started only at creation.
	 */
	protected View getFooterView(){
		if(footerView == null){
			footerView = LayoutInflater.from(activityRef.get()).inflate(R.layout.list_view_footer, null);
			ImageView imageView = (ImageView) footerView.findViewById(R.id.iv_loading);
			imageView.setImageResource(R.drawable.loading);
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(activityRef.get(), R.anim.rotate);
			imageView.startAnimation(hyperspaceJumpAnimation);
		}
		return footerView;
	}
	
	
	protected void onPrepareContent()
	{

	}


	/**
	 * Holds the fragment through a weak reference so the listener attached to the list does not
	 * keep the fragment reachable.
	 */
	protected static class EndlessScrollListener<T extends BaseDao> implements AbsListView.OnScrollListener {
		WeakReference<BaseListViewFragment<T>> fragmentRef;
		public EndlessScrollListener(BaseListViewFragment<T> fragment) {
			this.fragmentRef = new WeakReference<BaseListViewFragment<T>>(fragment);

		}

		int lastFirstVisibleItem = 0;
		Date lastLoadTime = new Date();
		Date lastSpeedTime;

		public void onScroll(AbsListView view,
				int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			if(this.lastSpeedTime == null)
				this.lastSpeedTime =  new Date();

			// Samples at most every 100 ms. Example: first visible item moving from 10 to 16 over
			// 200 ms gives |6/200|*1000 = 30 items per second, using float division.
			if (System.currentTimeMillis() - this.lastSpeedTime.getTime() > 100)
			{
				this.fragmentRef.get().scrollSpeed = Math.abs((float) (firstVisibleItem - this.lastFirstVisibleItem)
						/ (System.currentTimeMillis() - this.lastSpeedTime.getTime()) * 1000 );
				this.lastFirstVisibleItem = firstVisibleItem;
				this.lastSpeedTime = new Date();
				if(Utils.getDevelopMode())
				new StringBuilder("scroll speed :").append(this.fragmentRef.get().scrollSpeed).toString();


				// Keeps the maximum rather than the latest count.
				if(this.fragmentRef.get().listViewVisibleItemCount == null || this.fragmentRef.get().listViewVisibleItemCount < visibleItemCount)
				{
					this.fragmentRef.get().listViewVisibleItemCount = visibleItemCount;
				}

				// Loads only when the adapter is neither at its end nor already loading.
				if(this.fragmentRef.get().getBaseListViewAdaptor().fetchedToEnd == false  && !this.fragmentRef.get().getBaseListViewAdaptor().contentsLaoding)
				{

					// Triggers one item before the end: first 40, visible 9 and total 50 give
					// 40+9+1 = 50 >= 50, provided 100 ms have passed since the last load.
					if(firstVisibleItem + visibleItemCount + 1 >= totalItemCount &&
							(System.currentTimeMillis() - this.lastLoadTime.getTime()) > 100){
						this.lastLoadTime = new Date();
						if(this.fragmentRef.get().getFooterView() != null)
							this.fragmentRef.get().getFooterView().setVisibility(View.VISIBLE);
						this.fragmentRef.get().getBaseListViewAdaptor().loadMoreContents();

					}
				}
			}
		}


		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Zero is SCROLL_STATE_IDLE: the bottom view returns, speed resets and visible rows
			// are redrawn.
			if(scrollState == 0){
				this.fragmentRef.get().getBottomView().setVisibility(View.VISIBLE);
				this.fragmentRef.get().scrollSpeed = 0;
				this.fragmentRef.get().scrolling = false;
				if(this.fragmentRef.get().scrolling == false) this.fragmentRef.get().redrawVisibleChildren();
				if(Utils.getDevelopMode())
					new StringBuilder("Drawing: ").append(new Date()).toString();

				
				
			}else{
				// During touch or fling scrolling the bottom view is hidden and the adapter is
				// marked as scrolled.
				this.fragmentRef.get().getBottomView().setVisibility(View.GONE);
				this.fragmentRef.get().scrolling = true;
				this.fragmentRef.get().getBaseListViewAdaptor().hadBeenScrolled = true;
			}

			// On every state change, reaching the last adapter row resets fetchedToEnd and
			// requests a load, bypassing onScroll's throttle.
			if (fragmentRef.get().getListView().getLastVisiblePosition() >= fragmentRef.get().getBaseListViewAdaptor().getCount() - 1) 
			{
				fragmentRef.get().getBottomView().setVisibility(View.VISIBLE);
				fragmentRef.get().getBaseListViewAdaptor().fetchedToEnd = false;
				fragmentRef.get().getBaseListViewAdaptor().loadMoreContents();

			}

		}
	}
	public View getHeaderView() {
		return headerView;
	}
	/**
	 * Empties the adapter before requesting a fresh load with false.
	 */
	@Override
	public void callRefresh() {
		super.callRefresh();
		clearAdapter();
		loadMoreContents(false);
	};
	@Override
	public void onActivityCreatedBase(Bundle savedInstanceState) {
		super.onActivityCreatedBase(savedInstanceState);
		// The footer is added only to a ListView, and before setAdapter, which older Android
		// versions require for ListView footers.
		if(getFooterView()!=null && getListView() instanceof ListView)
		((ListView)getListView()).addFooterView(getFooterView(),null,false);
		getListView().setAdapter(getBaseListViewAdaptor());
		getListView().setOnItemClickListener(getOnItemClickListener());
		getListView().setOnScrollListener(new EndlessScrollListener<T> (this));
		getListView().setVerticalFadingEdgeEnabled(bEdgeShadow);
		// setVelocityScale exists only from Honeycomb on, hence the API check.
		if (Utils.checkApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
			getListView().setVelocityScale(1f);
		}
		
		if(getBackToTopView()!=null)
		{
			getBackToTopView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getListView().smoothScrollToPosition(0);
					
				}
			});
		}

	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	@Override
	public int getViewTypeCount() {
		return 0;
	}
	/**
	 * Adds one row for the extra item when hasExtraItem is set.
	 */
	@Override
	public int getViewControllerCount() {
		if(hasExtraItem)
			return getBaseListViewAdaptor().getSourceDataSet().size() + 1;
		else
			return getBaseListViewAdaptor().getSourceDataSet().size();

	}
	@Override
	public int compare(T lhs, T rhs) {
		return 0;
	}

	public void setListViewPosition(Integer listViewPosition) {
		this.listViewPosition = listViewPosition;
	}

	public Integer getListViewPosition() {
		return listViewPosition;
	}

	/**
	 * With a header, position 0 returns it and later positions shift down by one, so list position
	 * 1 maps to item 0. A recycled header is never reused for a data row; a new view is created
	 * through the adapter's controller, then updated with isConvertViewNew telling it which case
	 * applied.
	 */
	@Override
	public View getViewController(int position, View convertView,
			android.view.ViewGroup parent) {

		if (getHeaderView() == null && hasExtraItem) {
			onPrepareContent();
			loadMoreContents(true);
		}
		if (getHeaderView() != null) {
			if (position == 0) {

				return getHeaderView();
			} else {
				position--;
			}
		}
		T recommendBean = getBaseListViewAdaptor().getItem(position);
		// try to recycle an existing view if it is available
		boolean isConvertViewNew = false;
		View returnConvertView = convertView;
		if (convertView == null || convertView == getHeaderView()) {
			returnConvertView = getBaseListViewAdaptor().wrListAdapterController.get().createConvertView(position, parent, recommendBean);
			isConvertViewNew = true;
		}


		long tickTime = System.nanoTime();

		// Update the view with our data
		returnConvertView = getBaseListViewAdaptor().wrListAdapterController.get().updateConvertView(position, parent, returnConvertView, recommendBean, isConvertViewNew);
		if(Utils.getDevelopMode())
			new StringBuilder("workingTime: updateConvertView(").append(position).append(") : ").append((System.nanoTime()-tickTime)/1000000).append("ms").toString();


		return returnConvertView;
	}
	/**
	 * Posts to the main looper so it may be called off the UI thread; also makes the list visible
	 * again.
	 */
	protected void refreshListOnUiThread() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String name = className;
				getBaseListViewAdaptor().notifyDataSetChanged();
				getListView().setVisibility(View.VISIBLE);
			}
		});
	}



	public void setEdgeShadow(boolean bEdgeShadow) {
		this.bEdgeShadow = bEdgeShadow;
	}

	protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

	protected abstract <T extends View> T getBackToTopView();

	/**
	 * Counts as empty only when nothing is loading and the data set has no items.
	 */
	protected boolean isListEmpty() {
		return (!getBaseListViewAdaptor().contentsLaoding && getBaseListViewAdaptor().getSourceDataSet().size() == 0);
	}

	protected abstract BaseViewAdapter<T> getBaseListViewAdaptor();


	@Override
	public T getContentByIndex(Integer position) {
		return getBaseListViewAdaptor().getItem(position);
	}

	public void sort(MyArrayList<T> sourceData, String by) {

	}
	public abstract void sortAdapter(MyArrayList<T> sourceData, String by);




	/**
	 * Saves the first visible position so it can later be restored through getListViewPosition.
	 */
	@Override
	public void onPauseBase()
	{
		super.onPauseBase();
		setListViewPosition(getListView().getFirstVisiblePosition());
	}


	/**
	 * 300 ms after resume, an empty list is cleared and a load requested; nothing is scheduled
	 * when getMajorView is null.
	 */
	@Override
	public void onResumeBase()
	{
		super.onResumeBase();
		if(getMajorView() != null){
			getMajorView().postDelayed(new Runnable() {

				@Override
				public void run() {
					if(isListEmpty() ){
						clearAdapter();
						getBaseListViewAdaptor().loadMoreContents();
					}
				}
			}, 300);
		}
	
	}



}
