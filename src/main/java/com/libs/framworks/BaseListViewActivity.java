package com.libs.framworks;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galdador.interfaces.AdapterController;
import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.ROLogger;
import com.libs.R;
import com.libs.dataBase.ListController;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Activity counterpart of BaseListViewFragment: a list screen whose rows come from a
 * BaseViewAdapter that pages items in from local storage and from REST. It is the ListController
 * that a content page walks through.
 */
@SuppressLint("NewApi")
public abstract class BaseListViewActivity<T extends BaseDao> extends BaseActivity implements ListController<T>,
		AdapterController<T> {
	protected View footerView;
	protected float scrollSpeed = 0;
	protected Integer listViewVisibleItemCount;
	protected String listTitleName;

	protected abstract BaseViewAdapter<T> getViewAdapter();

	protected abstract AbsListView getListView();

	protected abstract AdapterView.OnItemClickListener getItemClickListener();

	/**
	 * Holds the activity weakly, so the list's listener does not keep it alive.
	 */
	protected static class EndlessScrollListener<T extends BaseDao> implements AbsListView.OnScrollListener {
		WeakReference<BaseListViewActivity<T>> activityRef;
		int lastFirstVisibleItem = 0;
		Date lastLoadTime = new Date();
		Date lastSpeedTime;

		public EndlessScrollListener(BaseListViewActivity<T> activity) {
			this.activityRef = new WeakReference<BaseListViewActivity<T>>(activity);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			BaseListViewActivity<T> activity = activityRef.get();
			if (activity == null)
				return;
			if (lastSpeedTime == null)
				lastSpeedTime = new Date();

			// Samples at most every 100 ms. Speed is in items per second, e.g. 5 items over 200 ms
			// gives 25.
			if (System.currentTimeMillis() - lastSpeedTime.getTime() > 100) {
				activity.scrollSpeed = Math.abs((float) (firstVisibleItem - lastFirstVisibleItem)
						/ (System.currentTimeMillis() - lastSpeedTime.getTime()) * 1000);
				lastFirstVisibleItem = firstVisibleItem;
				lastSpeedTime = new Date();

				// Keeps the largest visible count seen, which updatePosition uses as its window.
				if (activity.listViewVisibleItemCount == null || activity.listViewVisibleItemCount < visibleItemCount)
					activity.listViewVisibleItemCount = visibleItemCount;

				// Asks for more when within one item of the end, at most once per 100 ms, and not
				// while loading or after the end was reached.
				BaseViewAdapter<T> adapter = activity.getViewAdapter();
				if (!adapter.fetchedToEnd && !adapter.contentsLaoding
						&& firstVisibleItem + visibleItemCount + 1 >= totalItemCount
						&& System.currentTimeMillis() - lastLoadTime.getTime() > 100) {
					lastLoadTime = new Date();
					activity.getFooterView().setVisibility(View.VISIBLE);
					adapter.loadMoreContents();
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			BaseListViewActivity<T> activity = activityRef.get();
			if (activity == null)
				return;
			// Rows bound only partly while scrolling are drawn in full once the list is idle.
			if (scrollState == SCROLL_STATE_IDLE) {
				activity.scrollSpeed = 0;
				activity.redrawVisibleChildren();
			} else {
				activity.getViewAdapter().hadBeenScrolled = true;
			}
		}
	}

	@Override
	protected void getExtrasFromIntent() {
		super.getExtrasFromIntent();
		if (getIntent() != null && TextUtils.isEmpty(listTitleName)) {
			listTitleName = getIntent().getStringExtra("listTitleName");
		}
	}

	@Override
	protected void onCreatedBase(Bundle savedInstanceState) {
		super.onCreatedBase(savedInstanceState);
		init(savedInstanceState);
	}

	/**
	 * Joins the list to its adapter. Loading starts from onResume, once the list is found empty.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		if (!TextUtils.isEmpty(listTitleName))
			setTitle(listTitleName);
		// The footer goes in before setAdapter and is not selectable. A grid has no footer row.
		if (getListView() instanceof ListView)
			((ListView) getListView()).addFooterView(getFooterView(), null, false);
		getListView().setAdapter(getViewAdapter());
		getListView().setOnItemClickListener(getItemClickListener());
		getListView().setOnScrollListener(new EndlessScrollListener<T>(this));
	}

	/**
	 * Inflated once, with the loading rotation started at creation.
	 */
	protected View getFooterView() {
		if (footerView == null) {
			footerView = LayoutInflater.from(this).inflate(R.layout.list_view_footer, null);
			ImageView imageView = (ImageView) footerView.findViewById(R.id.iv_loading);
			imageView.setImageResource(R.drawable.loading);
			imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
		}
		return footerView;
	}

	/**
	 * Empties the list and its paging state, so the next load starts again from the first page.
	 */
	protected void resetAdapter() {
		getViewAdapter().clearList();
		getViewAdapter().notifyDataSetChanged();
	}

	/**
	 * Redraws the rows from the adapter's data and shows the list again.
	 */
	protected void reloadList() {
		getViewAdapter().notifyDataSetChanged();
		getListView().setVisibility(View.VISIBLE);
	}

	/**
	 * An empty list that is still loading is not treated as empty.
	 */
	protected boolean isDataEmpty() {
		return !getViewAdapter().contentsLaoding && getViewAdapter().getSourceDataSet().size() == 0;
	}

	@Override
	public boolean isFocused() {
		return !isFinishing() && !isDestroyed();
	}

	/**
	 * Hook for drawing one row. The third argument asks for a full draw, whatever the scroll
	 * speed.
	 */
	public void drawListViewChild(View child, Double scale, Boolean scrolling, Boolean visible, Boolean drawImage) {
	}

	protected void redrawVisibleChildren() {
		for (int i = 0; i < getListView().getChildCount(); i++) {
			// Rows without a tag, such as the footer, are skipped.
			if (getListView().getChildAt(i).getTag() != null)
				drawListViewChild(getListView().getChildAt(i), 1.0, true, true, true);
		}
	}

	@Override
	public void updatePosition(Integer position) {
		try {
			int count = listViewVisibleItemCount == null ? 0 : listViewVisibleItemCount;
			// Only jumps when the position is outside the visible window, and then centres it,
			// e.g. position 20 with 10 visible gives 16.
			if (position != null && getListView() != null
					&& (position < getListView().getFirstVisiblePosition() || position > getListView().getFirstVisiblePosition() + count)) {
				final int target = Math.max(position - count / 2 + 1, 0);
				getListView().setSelection(target);
			}
		} catch (Exception e) {
			ROLogger.addLog(getClass().getName() + ".updatePosition", e, new Date());
		}
	}

	@Override
	public T getContentByIndex(Integer index) {
		return getViewAdapter().getItem(index);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 0;
	}

	@Override
	public int getViewControllerCount() {
		return getViewAdapter().getSourceDataSet().size();
	}

	@Override
	public View getViewController(int position, View convertView, ViewGroup parent) {
		T item = getViewAdapter().getItem(position);
		boolean isNew = convertView == null;
		View view = isNew ? createConvertView(position, parent, item) : convertView;
		return updateConvertView(position, parent, view, item, isNew);
	}

	/**
	 * Reloads from scratch 300 ms after resume, but only when nothing is loaded or loading.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getListView().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFocused() && isDataEmpty()) {
					resetAdapter();
					getViewAdapter().loadMoreContents();
				}
			}
		}, 300);
	}
}
