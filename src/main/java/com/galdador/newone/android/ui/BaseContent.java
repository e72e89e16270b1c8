package com.galdador.newone.android.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.galdador.baseObjects.RootActivity;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.galdador.util.ImplemetationHolder;
import com.libs.dataBase.ListController;
import com.libs.framworks.BaseOnTouchListener;

import java.lang.ref.WeakReference;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROContentManager;

/**
 * Base of the article screen. It shows the article handed over in the intent, walks the list it
 * was opened from to the next or previous article on a swipe, and passes the page's touches to
 * the gesture hooks.
 */
@SuppressLint("NewApi")
public abstract class BaseContent extends RootActivity {
	/**
	 * The list the article was opened from. List screens and fragments set it before they open an
	 * article; it is held weakly so the article screen does not keep the list alive.
	 */
	@SuppressWarnings("rawtypes")
	public static WeakReference<? extends ListController> listController;

	protected ROContent content;
	/**
	 * The words to highlight, from the intent's "highLightedString".
	 */
	protected String contentExtra;
	protected ViewGroup contentContainer;
	protected ScrollView currentScrollView;
	private BaseOnTouchListener gestureListener;

	public abstract BaseContentView getCurrentBaseContentView();

	public abstract BaseContentView getOtherBaseContentView();

	/**
	 * Shows content in the content views. Called for the first article and after each switch.
	 */
	protected abstract void switchContentView();

	public ROContent getContent() {
		return content;
	}

	/**
	 * Null when no list is set or it has been collected.
	 */
	@SuppressWarnings("unchecked")
	private ListController<ROContent> getListController() {
		return listController == null ? null : listController.get();
	}

	protected MyArrayList<ROContent> getContentList() {
		ListController<ROContent> controller = getListController();
		return controller == null ? null : controller.getContentList();
	}

	@Override
	protected void getExtrasFromIntent() {
		super.getExtrasFromIntent();
		if (getIntent() != null) {
			content = (ROContent) getIntent().getSerializableExtra("CONTENT");
			contentExtra = getIntent().getStringExtra("highLightedString");
		}
	}

	@Override
	protected void init() {
		super.init();
		contentContainer = (ViewGroup) findViewById(R.id.ll_content_container);
		currentScrollView = (ScrollView) findViewById(R.id.sv_collection);
		gestureListener = new BaseOnTouchListener(getRootView()) {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return BaseContent.this.onDoubleTap(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return BaseContent.this.onFling(e1, e2, velocityX, velocityY);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return BaseContent.this.onSingleTapConfirmed(e);
			}

			@Override
			public Boolean onSwipeLeft() {
				return BaseContent.this.onSwipeLeft();
			}

			@Override
			public Boolean onSwipeRight() {
				return BaseContent.this.onSwipeRight();
			}

			@Override
			public boolean onZoomPinchStart(MotionEvent e) {
				return BaseContent.this.onZoomPinchStart(e);
			}

			@Override
			public boolean onZoomPinching(MotionEvent e, float toTimes, float changedSpace) {
				return BaseContent.this.onZoomPinching(e, toTimes, changedSpace);
			}

			@Override
			public boolean onZoomPinchEnd(MotionEvent e, float toTimes, float changedSpace) {
				return BaseContent.this.onZoomPinchEnd(e, toTimes, changedSpace);
			}
		};
	}

	/**
	 * Runs after init, so the subclass has found its views before the first article is drawn.
	 */
	@Override
	protected void onCreatedRoot(Bundle savedInstanceState) {
		super.onCreatedRoot(savedInstanceState);
		switchContent();
		initForContentChange(null);
	}

	/**
	 * @param sideLeft null for the first article, true after a swipe to the next one, false after
	 *                 a swipe to the previous one
	 */
	protected void initForContentChange(Boolean sideLeft) {
		currentScrollView.scrollTo(0, 0);
	}

	protected void switchContent() {
		switchContentView();
		switchFontSize(false, true);
	}

	/**
	 * Applies the stored font size. The size is kept as a dimen resource id under FONT_SIZE_KEY in
	 * "CustPrefs", as the settings page keeps it.
	 *
	 * @param toggle          first moves to the next size: smallest, smaller, normal, bigger, then
	 *                        back to smallest
	 * @param currentViewOnly leaves the other content view as it is
	 */
	protected void switchFontSize(boolean toggle, boolean currentViewOnly) {
		SharedPreferences prefs = getSharedPreferences("CustPrefs", 0);
		int sizeResid = prefs.getInt(ImplemetationHolder.FONT_SIZE_KEY, R.dimen.font_smaller_dp);
		if (toggle) {
			if (sizeResid == R.dimen.font_smallest_dp) {
				sizeResid = R.dimen.font_smaller_dp;
			} else if (sizeResid == R.dimen.font_smaller_dp) {
				sizeResid = R.dimen.font_normal_dp;
			} else if (sizeResid == R.dimen.font_normal_dp) {
				sizeResid = R.dimen.font_bigger_dp;
			} else if (sizeResid == R.dimen.font_bigger_dp) {
				sizeResid = R.dimen.font_smallest_dp;
			} else {
				sizeResid = R.dimen.font_smaller_dp;
			}
			prefs.edit().putInt(ImplemetationHolder.FONT_SIZE_KEY, sizeResid).commit();
		}
		try {
			float fontSize = getResources().getDimension(sizeResid) / Utils.getDeviceDensity();
			applyFontSize(getCurrentBaseContentView(), fontSize);
			if (!currentViewOnly) {
				applyFontSize(getOtherBaseContentView(), fontSize);
			}
		} catch (Exception e) {
			// a stored id that no longer resolves leaves the font as it is
		}
	}

	private void applyFontSize(BaseContentView view, float fontSize) {
		if (view != null) {
			view.tv_full_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			view.tv_full_text.setLineSpacing(0f, 1.3f);
			view.setFontSize(fontSize);
		}
	}

	protected void addBookmark() {
		ROContentManager.BookmarkStatus status = getImplemetationHolder().getROContentManager().addBookmark(content);
		if (status == ROContentManager.BookmarkStatus.SUCCEED) {
			alertMessage("書籤新增成功");
		} else if (status == ROContentManager.BookmarkStatus.EXISTED) {
			alertMessage("書籤已存在");
		} else {
			alertMessage("書籤新增失敗");
		}
	}

	/**
	 * The banner shown in the ad block of a locked article; none by default.
	 */
	protected View getImAdBanner() {
		return null;
	}

	/**
	 * Moves to the next article of the list; false when there is none.
	 */
	protected Boolean onSwipeLeft() {
		ListController<ROContent> controller = getListController();
		return switchTo(controller == null ? null : controller.getNextContent(content), true);
	}

	/**
	 * Moves to the previous article of the list; false when there is none.
	 */
	protected Boolean onSwipeRight() {
		ListController<ROContent> controller = getListController();
		return switchTo(controller == null ? null : controller.getPrevContent(content), false);
	}

	private Boolean switchTo(ROContent target, boolean sideLeft) {
		if (target == null) {
			return false;
		}
		content = target;
		switchContent();
		initForContentChange(sideLeft);
		return true;
	}

	protected boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	protected boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	public boolean onZoomPinchStart(MotionEvent e) {
		return false;
	}

	public boolean onZoomPinching(MotionEvent e, float toTimes, float changedSpace) {
		return false;
	}

	public boolean onZoomPinchEnd(MotionEvent e, float toTimes, float changedSpace) {
		return false;
	}

	/**
	 * A view that takes a touch keeps it from onTouchEvent, so it is passed there here as well:
	 * the gestures see every touch of the page, once.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		if (handled) {
			onTouchEvent(ev);
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureListener != null) {
			gestureListener.onTouch(getRootView(), event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Leaves the list at the article read last.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ListController<ROContent> controller = getListController();
		if (controller != null) {
			controller.updatePosition(controller.getCurrIndex(content));
		}
	}
}
