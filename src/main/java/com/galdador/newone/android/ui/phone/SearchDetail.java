/*
 * Shows keyword search results in the SectionDetail list. search() validates the typed keyword,
 * stores it in highlightedString, resets the adapter and asks it to load more. The adapter's
 * paging calls getContentsFromRest, which queries the content manager by keyword, offset and
 * count. Pages come back through addPages, which filters them, appends them and decides whether to
 * fetch again or mark the end. The local and update sources return empty lists, so keyword search
 * is the only data source, and drawListViewChild paints every keyword match in titles yellow.
 */
package com.galdador.newone.android.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;

import java.util.LinkedHashMap;

import org.pribeno.rodata.ROContent;

public abstract class SearchDetail extends SectionDetail {

	/**
	 * Bound in init; the keyword is read from this field.
	 */
	protected EditText searchInput;

	/**
	 * Returns whether the editor action was handled. The length check uses the parameter, but the
	 * keyword comes from the field; both are the same view when called from the editor listener.
	 * For example, "a" is rejected and "ab" is searched.
	 */
	protected boolean search(TextView searchInput) {
		boolean handled = false;

		if (!Utils.hasNetwork()) { // 聯網搜尋
			alertMessage("搜尋雲端書庫需要網路連線，請連結網路後再試一次。");
		} else if (searchInput.getText().length() < 2) {
			alertMessage("搜尋關鍵字最少要輸入兩個字元，請修改字串後後再試一次。");
			handled = true;
		} else {
			// The adapter is reset before the new keyword is stored and loading begins.
			resetAdapter();
			highlightedString = this.searchInput.getText().toString();
			// The footer stays visible while pages load and is hidden once paging ends.
			getFooterView().setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(highlightedString)) {
				getViewAdapter().loadMoreContents();
			}

			// Hides the keyboard so the results are visible.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			handled = true;
		}
		return handled;
	}

	/**
	 * Drops items whose status is "0". Titles are trimmed unless the item has type "1" and the app
	 * was not installed from the market. For example, a type "1" item on a sideloaded install
	 * keeps its untrimmed title.
	 */
	@Override
	public void addPages(final MyArrayList<ROContent> result, String direction, String msg) {

		Boolean isInstalledFromMarket = Utils.isInstalledFromMarket();
		MyArrayList<ROContent> tmpResult = null;
		if (result != null && !result.isEmpty()) {

			tmpResult = new MyArrayList<ROContent>();
			ROContent tmp;
			for (ROContent content : result) {
				if (!"0".equals((tmp = content).getStatus())) {
					if (!"1".equals(tmp.getType()) || isInstalledFromMarket) {
						tmp.setTitle(tmp.getTitle().trim());
					}
					tmpResult.add(tmp);
				}
			}
		}

		if ("Success".equals(msg)) {
			// Only the "loadRestMore" direction changes the list; other directions are ignored.
			if ("loadRestMore".equals(direction)) {
				if (result != null) {
					if (result.size() > 0) {
						if (tmpResult != null && tmpResult.size() > 0) {
							getViewAdapter().getSourceDataSet().addAll(tmpResult);
							reloadList();
							// A page with fewer than 6 raw results triggers the next load at once.
							// For example, 4 results are appended and another fetch starts.
							if (result.size() < 6) {
								getViewAdapter().loadMoreContents();
							}
						}
					} else if (result.size() == 0) {

						if (result.size() > 0) {
							getViewAdapter().loadMoreContents();
						} else {
							// An empty page marks the adapter as fetched to the end and hides the
							// footer.
							getViewAdapter().fetchedToEnd = true;
							getFooterView().setVisibility(View.GONE);
						}
					}
				} else {
					// A null result ends paging the same way.
					getViewAdapter().fetchedToEnd = true;
					getFooterView().setVisibility(View.GONE);
				}
			}
		} else if ("NoInternetAccess".equals(msg) || "Error".equals(msg)) {
			getViewAdapter().fetchedToEnd = true;
			getFooterView().setVisibility(View.GONE);
		}
		// The progress dialog is dismissed only once the list holds at least one item.
		if (getContentList().size() > 0) {
			dismissProgressDialog();
		}
	}

	@Override
	public void drawListViewChild(View view, Double movingSpeedAbs, Boolean mStoped, Boolean mFling, Boolean mBusy) {

		super.drawListViewChild(view, movingSpeedAbs, mStoped, mFling, mBusy);

		SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) view.getTag();

		// The title is rewritten only when it is empty or differs from the target title. The
		// spannable's text equals the title, so rows that are already highlighted are skipped on
		// later redraws.
		if (isFocused() && holder.target != null) {
			if (holder.tvTitle != null
					&& (TextUtils.isEmpty(holder.tvTitle.getText()) || !holder.tvTitle.getText().toString().equals(holder.target.getTitle()))) {
				if (highlightedString == null) {
					holder.tvTitle.setText(holder.target.getTitle());
				} else {
					Spannable text = Spannable.Factory.getInstance().newSpannable(holder.target.getTitle());
					// Each returned start position gets a yellow span as long as the keyword. For
					// example, title "abcab" with keyword "ab" gives spans [0,2) and [3,5).
					for (Integer pos : Utils.findStringPosition(holder.target.getTitle(), highlightedString)) {
						BackgroundColorSpan backgroundPaint = new BackgroundColorSpan(Color.YELLOW);
						text.setSpan(backgroundPaint, pos, pos + highlightedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.tvTitle.setText(text);
				}
			}
		}
	}

	@Override
	protected boolean isDataEmpty() {
		return false;
	}

	@Override
	public MyArrayList<ROContent> getContentsFromLocal(Integer from, Integer numbers) {
		MyArrayList<ROContent> result = new MyArrayList<ROContent>();
		return result;
	}

	@Override
	public MyArrayList<ROContent> getContentsFromRest(Integer from, Integer numbers) {
		LinkedHashMap<String, ROContent> newData;

		MyArrayList<ROContent> result = new MyArrayList<ROContent>();

		if (highlightedString != null && highlightedString.length() > 0) {
			newData = null;

			try {
				newData = getImplemetationHolder().getROContentManager().getContentsBySearchKeyWord(highlightedString, from, numbers);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (newData != null) {
				result.addAll(newData.values());
			}

			// A null response shows the network toast; result has already been built and stays
			// empty.
			if (newData == null) {
				Utils.toastText("網路狀態異常，請確認連線後再試一次", true);
				newData = new LinkedHashMap<String, ROContent>();
			} else if (newData.size() == 0) {

				// Tips are shown only while this window has focus.
				if (hasWindowFocus()) {
					String tip;
					// If the list is empty, a no-results tip is shown. If the last row is not yet
					// visible, the method returns silently. Otherwise, an end-of-results tip is
					// shown.
					if (getContentList().size() == 0) {
						tip = "搜尋不到關鍵字資料";
					} else if (getListView().getLastVisiblePosition() < getViewAdapter().getCount() - 1) {
						return result;
					} else {
						tip = "以上已是全部的搜尋結果";
					}
					Utils.toastText(tip, true);
				}

			}
		}
		return result;
	}

	@Override
	public MyArrayList<ROContent> getUpdatedContentsFromRest() {
		return new MyArrayList<ROContent>();
	}

	@Override
	protected void getExtrasFromIntent() {
		super.getExtrasFromIntent();
		// The intent extra "searchKeyWord" is used only if no keyword has been set yet, so a
		// keyword already in place wins.
		if (TextUtils.isEmpty(highlightedString)) {
			if (getIntent() != null) {
				highlightedString = (String) getIntent().getSerializableExtra("searchKeyWord");
			}
		}
	}

	@Override
	protected Intent getIntentToContent(ROContent target, String newsId, String title, int resultCode) {
		// The result code is always 3, whatever the caller passed.
		return super.getIntentToContent(target, newsId, title, 3);
	}

	@Override
	protected View.OnClickListener getDeleteClickListener() {
		return null;
	}

	@Override
	protected Integer findFirstPositionWithImage() {
		return null;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Pan mode moves the window instead of resizing it when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The footer stays hidden until a search starts.
		getFooterView().setVisibility(View.GONE);

		searchInput = (EditText) findViewById(R.id.et_search);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a non-null key event whose key is not Enter, combined with a non-search
				// action, is passed on as unhandled. For example, IME_ACTION_DONE with a null
				// event still runs search.
				if (actionId != EditorInfo.IME_ACTION_SEARCH && event != null && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
					return false;
				}
				return (search(v));
			}
		});
		TextView title = (TextView) findViewById(R.id.tv_section_name);
		if (title != null) {
			title.setText("");
		}
	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard before leaving so it does not remain over the previous screen.
		if (getRootView() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getRootView().getWindowToken(), 0);
		}
		super.onBackPressed();
		finish();
	}

	@Override
	protected Boolean onSwipeRight() {
		super.onSwipeRight();
		onBackPressed();
		return true;
	}

	@Override
	protected boolean onSwipe(Boolean right) {
		// Generic swipes are disabled; only a right swipe, handled above, navigates back.
		return false;
	}

	@Override
	protected Boolean onSwipeLeft() {
		return false;
	}

	@Override
	protected void setThisContentView() {
		setContentView(R.layout.phone_search_list);
	}

	@Override
	protected void openSettingsPage() {
		super.openSettingsPage();
		// Transition (0, 0) opens the settings page with no animation.
		overridePendingTransition(0, 0);
	}
}
