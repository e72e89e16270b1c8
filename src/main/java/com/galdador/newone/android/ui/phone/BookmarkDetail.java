package com.galdador.newone.android.ui.phone;

import android.annotation.SuppressLint;
import android.view.View;

import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;

import java.util.LinkedHashMap;

import org.pribeno.rodata.ROContent;

/**
 * The bookmarked articles, read from the local database. With isBookmarkList false it lists the
 * articles received from other readers instead, which also come from the server.
 */
@SuppressLint("NewApi")
public abstract class BookmarkDetail extends SectionDetail {

	/**
	 * Set by whoever opens this page: true for the bookmarks, false for the received articles.
	 */
	public static boolean isBookmarkList = true;

	/**
	 * The adapter passes the page size first and the start second, the order the manager's
	 * readers take them in.
	 */
	@Override
	public MyArrayList<ROContent> getContentsFromLocal(Integer count, Integer start) {
		final MyArrayList<ROContent> contentList = new MyArrayList<ROContent>();
		final LinkedHashMap<String, ROContent> contentMap = isBookmarkList
				? getImplemetationHolder().getROContentManager().getBookmarkContentsFromLocal(count, start)
				: getImplemetationHolder().getROContentManager().getReceivedArticlesFromLocal(count, start);
		for (ROContent content : contentMap.values()) {
			// A bookmark removed by a signed-in reader stays, with status "0", until it is synced.
			if (!isBookmarkList || "1".equals(content.getBookmarkStatus())) {
				contentList.add(content);
			}
		}
		return contentList;
	}

	/**
	 * Bookmarks are local only; received articles are fetched while the list is still empty.
	 */
	@Override
	public MyArrayList<ROContent> getContentsFromRest(Integer count, Integer start) {
		if (!isBookmarkList && getViewAdapter().getSourceDataSet().size() == 0) {
			return getReceivedContentsFromRest();
		}
		return new MyArrayList<ROContent>();
	}

	@Override
	public MyArrayList<ROContent> getUpdatedContentsFromRest() {
		if (!isBookmarkList) {
			return getReceivedContentsFromRest();
		}
		return new MyArrayList<ROContent>();
	}

	/**
	 * The articles received since the last fetch, stored locally as well. Null when the fetch
	 * failed.
	 */
	private MyArrayList<ROContent> getReceivedContentsFromRest() {
		String updateTimeKey = "ReceivedArticlesUpdateTime";
		if (getImplemetationHolder().getOneConfig().getOneUser() != null) {
			updateTimeKey = getImplemetationHolder().getOneConfig().getOneUser().getId() + "_" + updateTimeKey;
		}
		final LinkedHashMap<String, ROContent> contentMap = getImplemetationHolder().getROContentManager()
				.getReceivedContentsFromNetwork("2", 1, 999, 0, Utils.getPrefValue(updateTimeKey));
		if (contentMap == null) {
			return null;
		}
		if (contentMap.size() > 0) {
			getImplemetationHolder().getROContentManager().updateReceivedArticles(contentMap, true);
		}
		final MyArrayList<ROContent> contentList = new MyArrayList<ROContent>();
		contentList.addAll(contentMap.values());
		return contentList;
	}

	/**
	 * Removes the row's article from the bookmarks, or from the received articles.
	 */
	@Override
	protected View.OnClickListener getDeleteClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete button's tag is the row view, and the row's tag is its ViewHolder.
				final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) ((View) v.getTag()).getTag();
				final String contentId = holder.target.getContentID();
				long removed;
				if (isBookmarkList) {
					removed = getImplemetationHolder().getROContentManager().deleteBookmark(contentId);
				} else {
					final OneDbAdapter dbAdapter = getImplemetationHolder().getOneDbAdapter();
					try {
						dbAdapter.open();
						removed = dbAdapter.ReceiveArticlesDelete(contentId);
					} finally {
						dbAdapter.close();
					}
				}
				if (removed > 0) {
					getViewAdapter().getSourceDataSet().remove(contentId);
					getViewAdapter().notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * The list keeps the order it was saved in.
	 */
	@Override
	protected Integer findFirstPositionWithImage() {
		return null;
	}

	/**
	 * There are no sections to swipe through here.
	 */
	@Override
	protected boolean onSwipe(Boolean swipeToNext) {
		return false;
	}
}
