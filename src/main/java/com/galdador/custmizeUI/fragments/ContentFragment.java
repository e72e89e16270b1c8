/*
 * Abstract article page that holds the current content and its section, plus a weak reference to a
 * ListController that supplies neighbouring articles, the current index and further pages. Views
 * are looked up in onViewCreatedBase; optional ones are looked up only when their resource id
 * exists, so those fields may stay null. setAdMode shows or hides the ad layout and filters
 * touches on mainScrollView. Bookmarking writes to the local database, and sharing checks network,
 * purchase state and a server quota before reaching the onShareConfirmed hook. Subclasses fill in
 * the empty hooks (handleSwipe, onToggleFlag, onShareConfirmed, onLayoutUpdated, setSwipe) and
 * assign mainScrollView and smoothScrollView.
 */
package com.galdador.custmizeUI.fragments;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.ROJson;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;
import com.galdador.newone.android.ui.BaseContentView;
import com.galdador.newoner.android.R;
import com.libs.dataBase.BaseDaoManager;
import com.libs.dataBase.ListController;
import com.libs.framworks.BaseFragment;
import com.slidingmenu.lib.SlidingMenu;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;
import org.json.JSONException;

/**
 * 文章內頁，可從左右邊看到下一篇與上一篇
 *
 */
public abstract class ContentFragment extends BaseContentFragment implements View.OnTouchListener,SlidingMenu.OnOpenedListener{

	/**
	 * 已訂閱文下的一般內文
	 */
	protected static String subscriberAuthText;
	/**
	 * 已登入文下的一般內文
	 */
	protected static String memberAuthText;
	/**
	 * 未登入文下的一般內文
	 */
	protected static String guestAuthText;
	protected ScrollView scrollView;
	protected Button button;
	protected static Integer delayMillis = 300;
	protected static Date createdDate = new Date();
	protected String purchaseState;
	/**
	 * These lists are static, so they are shared by every ContentFragment instance and grow on
	 * each view creation; weak references do not keep the fragments or views alive.
	 */
	static ArrayList<WeakReference<Object>> weakObjects = new ArrayList<WeakReference<Object>>();
	static ArrayList<WeakReference<ContentFragment>> weakFragments = new ArrayList<WeakReference<ContentFragment>>();
	static ArrayList<WeakReference<ScrollView>> contentScrollViews1 = new ArrayList<WeakReference<ScrollView>>();
	static ArrayList<WeakReference<ScrollView>> contentScrollViews2 = new ArrayList<WeakReference<ScrollView>>();
	static ArrayList<WeakReference<BaseContentView>> contentViews1 = new ArrayList<WeakReference<BaseContentView>>();
	static ArrayList<WeakReference<BaseContentView>> contentViews2 = new ArrayList<WeakReference<BaseContentView>>();

	protected int displayMode;

	/**
	 * Does nothing until onViewCreatedBase has found the ViewSwitcher; the index selects which of
	 * its children is shown.
	 */
	protected void showViewAt(int index){
		if (contentSwitcher != null)
			contentSwitcher.setDisplayedChild(index);
	}

	/**
	 * When set to 1, the next handled back press asks whether to add a bookmark; fragmentback
	 * resets it to 0 before showing the dialog.
	 */
	public int IsShareArticle = 0;


	BaseContentView currentContentView;

	/**
	 * Type 0 limits the share chooser to facebook and type 1 to line and mail; any other type does
	 * nothing.
	 */
	protected void shareVia(int type, String onShare) {
		switch (type) {
		case 0:
			String[] allowedSharingKind = { "facebook" };
			shareContent(allowedSharingKind, onShare);
			break;

		case 1:
			String[] allowedSharingKind2 = { "line", "mail" };
			shareContent(allowedSharingKind2, onShare);
			break;
		}
	}

	/**
	 * Besides becoming the current view, it is recorded weakly in the static contentViews1 list.
	 */
	protected void setCurrentBaseContentView(BaseContentView baseContentView) {
		contentViews1.add(new WeakReference<BaseContentView>(baseContentView));
		currentContentView = baseContentView;
	}

	protected void setOtherBaseContentView(BaseContentView baseContentView) {
		contentViews2.add(new WeakReference<BaseContentView>(baseContentView));
		otherContentView = baseContentView;
	}

	/**
	 * mainScrollView and adLayout must already be set, and smoothScrollView must be set when
	 * adMode is true; adMode is unboxed, so a null value throws. True hides the ad layout and
	 * enables smooth scrolling, false shows the ad layout.
	 */
	protected void setAdMode(final Boolean adMode) {
		mainScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				// Only for the cust value checked here, the touch is consumed while ads show
				// (adMode false), which stops the scroll view from reacting; other custs never
				// consume it.
				if ("BWOner".equals(getImplemetationHolder().getVariableStore().getCust())) {

					return !adMode;

				}
				return false;
			}
		});

		if (adMode) {
			if (adLayout.getVisibility() != View.GONE) {
				adLayout.setVisibility(View.GONE);
			}
			smoothScrollView.setSmoothScrollingEnabled(true);
		} else {
			if (adLayout.getVisibility() != View.VISIBLE) {
				adLayout.setVisibility(View.VISIBLE);
			}
		}

		// Runs after the visibility change so subclasses can re-lay out; it is a no-op in this
		// class.
		onLayoutUpdated();
	}

	/**
	 * Three outcomes: with no shareResult (confirmShare clears it), an unsupported toast; with a
	 * result lacking a payload, the server's message; otherwise the share chooser, with a no-app
	 * toast if ShareIntent throws.
	 */
	protected void shareContent(String[] shareTypes, String onShare) {
		if (shareResult != null) {
			if (shareResult.getRoObject() == null) {
				Utils.toastText(shareResult.message, true, this.activityRef.get());
			} else {
				try {
					getImplemetationHolder().getShareApp().ShareIntent(activityRef.get(), shareTypes, "分享方式：", onShare,
							shareResult.getRoObject());
				} catch (Exception e) {
					Utils.toastText("此裝置無對應程式", true, this.activityRef.get());
				}

			}
		} else {
			Utils.toastText("此裝置不支援此功能", true, this.activityRef.get());
		}

	}

	protected void onToggleFlag(Boolean isReload) {

	}

	/**
	 * isRight is true when called from onSwipeLeft and false from onSwipeRight; callers here
	 * ignore the result.
	 */
	protected boolean handleSwipe(Boolean isRight) {
		return false;
	}

	/**
	 * onToggleFlag receives null here, and both content views redraw so a refresh reaches the
	 * visible and the off-screen article.
	 */
	@Override
	public void callRefresh() {
		super.callRefresh();
		onToggleFlag(null);
		if (getCurrentBaseContentView() != null)
			getCurrentBaseContentView().redrawContentDetail();
		if (getOtherBaseContentView() != null)
			getOtherBaseContentView().redrawContentDetail();
	}

	@SuppressWarnings("deprecation")
	protected void showMessage(String readShare) {
		alertMessage(readShare);
	}

	protected Integer cachedSpeedStep;
	protected Integer cachedSpeedFactor;

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Back counts as handled (true) when there is no backFragment or that fragment handled it;
	 * only then can the bookmark prompt appear, and true is still returned while the dialog is
	 * open.
	 */
	@Override
	public boolean fragmentback() {
		if (backFragment == null || backFragment.fragmentback()) {
			if (IsShareArticle == 1) {
				IsShareArticle = 0;
				showSimpleDialog("是否要加入書籤", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						addBookmark();

					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
			}
			return true;
		}
		return false;
	}
	protected BaseFragment backFragment;

	public ROContent getContent() {
		return content;
	}

	/**
	 * Returns null when no controller was set or it has been garbage-collected.
	 */
	protected MyArrayList<ROContent> getContentList() {
		if (listController != null && listController.get() != null) {
			return listController.get().getContentList();
		}
		return null;
	}

	public BaseContentView getCurrentBaseContentView() {
		return currentContentView;
	}

	public BaseContentView getOtherBaseContentView() {
		return otherContentView;
	}

	public ROSection getSection() {
		return section;
	}

	/**
	 * Reads the preference once and caches it. The key is the concrete class name plus
	 * "_speedFactor", so each subclass has its own value. When the preference is absent, 55 is
	 * stored and used; a stored non-numeric value makes parseInt throw.
	 */
	public int getSpeedFactor() {// 預設值55
		if (cachedSpeedFactor == null) {
			if (Utils.getPrefValue(speedFactorKey) == null) {
				cachedSpeedFactor = defaultSpeedFactor;
				Utils.setPrefValue(speedFactorKey, String.valueOf(defaultSpeedFactor));
			} else {
				cachedSpeedFactor = Integer.parseInt(Utils.getPrefValue(speedFactorKey));
			}
		}
		return cachedSpeedFactor;
	}

	/**
	 * Same caching scheme as getSpeedFactor, with key suffix "_speedStep" and default 1.
	 */
	public int getSpeedStep() {
		if (cachedSpeedStep == null) {
			if (Utils.getPrefValue(speedStepKey) == null) {
				cachedSpeedStep = 1;
				Utils.setPrefValue(speedStepKey, String.valueOf(1));
			} else {
				cachedSpeedStep = Integer.parseInt(Utils.getPrefValue(speedStepKey));
			}
		}
		return cachedSpeedStep;
	}

	protected Menu menu;
	/** The article type that cannot be sent as a gift: free articles. */
	public static final String NO_PRESENT_TYPE = "0";

	BaseContentView otherContentView;

	protected BaseDaoManager.RORestResult<String> shareResult;

	public String highLightedString;





	/**
	 * A negative row id is treated as a failed insert. In that case an existing row with status
	 * "0" is reactivated and reported as added, and any other status reports that the bookmark
	 * already exists. If no row exists, or anything throws, the failure text is kept; the adapter
	 * is closed in every case.
	 */
	protected void addBookmark() {
		String msg = "書籤新增失敗";
		OneDbAdapter oneDbAdapter = getImplemetationHolder().getOneDbAdapter();
		final ContentValues initialValues = new ContentValues();

		initialValues.put("ContentID", content.getContentID());
		initialValues.put("BookmarkStatus", "1");
		initialValues.put("newUpdate", "1");
		initialValues.put("SectionID", content.getSectionID());
		// The timestamp is local time in the pattern yyyy-MM-dd HH:mm:ss.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String DateTime = sdf.format(new Date());
		initialValues.put("DateTime", DateTime);

		try {
			oneDbAdapter.open();
			long rowId = 0;

			rowId = oneDbAdapter.insert("ArticleBookmarks", initialValues);
			if (rowId < 0) {
				if (oneDbAdapter.isIdExists("ArticleBookmarks", "CONTENTID", content.getContentID())) {
					String bChk = oneDbAdapter.BookmarkcontentStatus(content.getContentID());
					if (bChk.equals("0")) {

						final ContentValues initialValues2 = new ContentValues();

						initialValues2.put("BookmarkStatus", "1");
						initialValues2.put("newUpdate", "1");

						oneDbAdapter.update("ArticleBookmarks", initialValues2, content.getContentID());

						msg = "書籤新增成功";
					} else {
						msg = "書籤已存在";
					}
				}
			} else {
				msg = "書籤新增成功";
			}

		} catch (Exception e) {

		} finally {
			oneDbAdapter.close();
		}
		showMessage(msg);

	}

	/**
	 * purchaseState must be non-null. With no network, an info dialog is shown. For "1", the user
	 * needs a purchased article, a paid account or a logged-in user, and the server quota query
	 * then decides. Any other state goes straight to onShareConfirmed.
	 */
	protected void confirmShare() {

		shareResult = null;
		DialogInterface.OnClickListener yseListener;
		String msg = "";
		if (!Utils.hasNetwork()) {
			msg = "此功能需在網路連線下才能使用";
			yseListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog();
				}
			};
		} else if (purchaseState.equals("1")) {
			// getCurrentBaseContentView must be non-null here.
			if (getCurrentBaseContentView().isPurchased() || getImplemetationHolder().isPayUser()|| getImplemetationHolder().getOneConfig().getOneUser() != null) {
				showProgressDialog("查詢中。。。");
				new AsyncTask<Void, Void, ROJson>() {
					@Override
					protected ROJson doInBackground(Void... params) {
						ROJson json = null;
						try {
							Net net = Net.getInstance(getImplemetationHolder());
							// Asks the host's Contents/ShareArticleQuery with Cust and Version 2;
							// any failure leaves json null.
							net.setUrl(getImplemetationHolder().getROConfig().getHost() + "Contents/ShareArticleQuery");

							net.setData("Cust", getImplemetationHolder().getVariableStore().getCust());
							net.setData("Version", "2");
							String str = net.getDataWithAuth();
							json = new ROJson(str);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return json;
					}

					@Override
					protected void onPostExecute(ROJson result) {
						// With no result, gifting is allowed with the default prompt. With a
						// result, exceeded must be exactly "0" to allow it, and the server message
						// replaces the prompt. If reading exceeded throws, bUse stays true with
						// the default text.
						boolean bUse = true;
						String msg = "是否確認要贈送？";
						if (result != null) {
							try {

								bUse = "0".equals(result.getData().getString("exceeded"));
								msg = result.getData().getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (bUse) {
							showSimpleDialog(msg, "確定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onShareConfirmed();
								}
							}, "取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dismissDialog();
								}
							});
						} else {
							showSimpleDialog(msg,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dismissDialog();
								}
							});
						}
						super.onPostExecute(result);
					}
				}.execute();
				// The dialog is shown from onPostExecute, so the shared showSimpleDialog below
				// must be skipped.
				return;
			} else {
				msg = "此功能需付費購買方可使用";
				yseListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog();
					}
				};
			}
		} else {
			onShareConfirmed();
			return;
		}
		showSimpleDialog(msg, yseListener);
	}

	protected void onShareConfirmed() {

	}

	/**
	 * Claims every gesture by returning true without acting on any of them.
	 */
	class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}

	/**
	 * Cached by getCurrentIndex; null until computed or set.
	 */
	protected Integer currIndex;

	protected ROSection section;

	public WeakReference<ListController<ROContent>> listController;

	protected ROContent content;

	protected ScrollView mainScrollView;
	protected Runnable pendingTask;

	protected int pageIndex = 0;


	ViewSwitcher contentSwitcher;
	protected ScrollView contentScrollView1;
	protected ScrollView contentScrollView2;

	protected LinearLayout adLayout;

	protected TextView textView;

	protected Button buyButton;
	protected Button useQuotaButton;

	protected ViewGroup adBlock;
	protected ViewGroup adBlock2;
	protected View descLine;

	protected ScrollView smoothScrollView;

	/**
	 * Computed at most once from the controller and then cached, so a later setContent does not
	 * change it unless setCurrIndex is also called; stays null if the controller is gone.
	 */
	protected Integer getCurrentIndex() {
		if (currIndex == null) {
			if (listController != null && listController.get() != null) {
				currIndex = listController.get().getCurrIndex(content);
			}
		}
		return currIndex;
	}

	protected ROContent getNextContent2() {
		if (listController != null && listController.get() != null) {
			return listController.get().getNextContent(content);
		}
		return null;
	}

	protected void loadMoreContents(Boolean isDesc) {
		if (listController != null && listController.get() != null) {
			listController.get().loadMoreContents(isDesc);
		}
	}

	/**
	 * Title fallback order: the section's name, then the content's external section name, then the
	 * section looked up by the content's section ID, then the app name. content must be non-null
	 * once the first check fails.
	 */
	protected String getSectionTitle() {
		if (getSection() != null && !TextUtils.isEmpty(getSection().getSectionName()))
			return getSection().getSectionName();
		if (!TextUtils.isEmpty(content.getExternalSectionName()))
			return content.getExternalSectionName();
		if (getImplemetationHolder().getSectionByID(content.getSectionID()) != null)
			return getImplemetationHolder().getSectionByID(content.getSectionID()).getSectionName();
		return Utils.getAppName();
	}

	protected ROContent getPrevContent2() {
		if (listController != null && listController.get() != null) {
			return listController.get().getPrevContent(content);
		}
		return null;
	}

	protected Boolean adShown = true;

	/**
	 * adHidden is only ever set to true here; adShown tracks the current visibility of adLayout.
	 */
	protected void updateAdVisibility() {
		if (adLayout.getVisibility() != View.VISIBLE) {
			adShown = false;
			adHidden = true;
		} else {
			adShown = true;
		}
	}
	
	
	

	/**
	 * The texts are static, so each created fragment overwrites them for all instances.
	 */
	@Override
	public void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);
		if (getResources() != null) {
			subscriberAuthText = getResources().getString(R.string.authrize_subscriber);
			memberAuthText = getResources().getString(R.string.authrize_member);
			guestAuthText = getResources().getString(R.string.authrize_guest);
		}
	}

	@Override
	public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.phone_article, container, false);
	}

	/**
	 * Empties the ad container so its child views are released with the fragment's view.
	 */
	@Override
	public void onDestroyViewBase() {
		super.onDestroyViewBase();
		if (adBlock != null) {
			adBlock.removeAllViews();
		}
	}

	@Override
	public void onOpened() {
		if (currentContentView != null) {
			currentContentView.onOpened();
		}
	}





	/**
	 * Reports the current index back to the controller, which may be null if it was never
	 * resolved.
	 */
	@Override
	public void onPauseBase() {
		super.onPauseBase();
		if (listController != null && listController.get() != null) {
			listController.get().updatePosition(getCurrentIndex());
		}
		dismissProgressDialog();
	}

	/**
	 * Empty or missing IDs are not written, so a restored bundle may lack either key.
	 */
	@Override
	public void onSaveInstanceStateBase(Bundle outState) {
		super.onSaveInstanceStateBase(outState);
		if (outState != null) {
			if (content != null && !TextUtils.isEmpty(content.getContentID())) {
				outState.putString(BaseContentFragment.CONTENT_ID, content.getContentID());
			}
			if (section != null && !TextUtils.isEmpty(section.getSectionID())) {
				outState.putString(BaseContentFragment.SECTION_ID, section.getSectionID());
			}
		}
	}

	/**
	 * Always reports the swipe as consumed, whatever handleSwipe returns.
	 */
	@Override
	public Boolean onSwipeLeft() {
		super.onSwipeLeft();
		handleSwipe(true);
		return true;
	}

	@Override
	public Boolean onSwipeRight() {
		super.onSwipeRight();
		handleSwipe(false);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Each view creation adds entries to the static weak lists. The ad and quota views are looked
	 * up only if Utils.checkResourceId finds the id name in R.id, so layouts without them leave
	 * those fields null.
	 */
	@Override
	public void onViewCreatedBase(View view, Bundle savedInstanceState) {
		super.onViewCreatedBase(view, savedInstanceState);
		weakObjects.add(new WeakReference<Object>(new Object()));
		weakFragments.add(new WeakReference<ContentFragment>(this));

		contentSwitcher = (ViewSwitcher) view.findViewById(R.id.vs_content);
		contentScrollView1 = (ScrollView) view.findViewById(R.id.sv_content1);
		contentScrollViews1.add(new WeakReference<ScrollView>(contentScrollView1));
		contentScrollView2 = (ScrollView) view.findViewById(R.id.sv_content2);
		contentScrollViews2.add(new WeakReference<ScrollView>(contentScrollView2));

		if (Utils.checkResourceId(R.id.class, "btn_use_quota")) {
			useQuotaButton = (Button) view.findViewById(R.id.btn_use_quota);
		}

		if (Utils.checkResourceId(R.id.class, "ll_ad")) {
			adLayout = (LinearLayout) view.findViewById(R.id.ll_ad);
		}

		if (Utils.checkResourceId(R.id.class, "btn_gobuy")) {
			buyButton = (Button) view.findViewById(R.id.btn_gobuy);
		}

		if (Utils.checkResourceId(R.id.class, "rl_ad_block")) {
			adBlock = (ViewGroup) view.findViewById(R.id.rl_ad_block);
		}

		if (Utils.checkResourceId(R.id.class, "rl_ad_block2")) {
			adBlock2 = (ViewGroup) view.findViewById(R.id.rl_ad_block2);
		}

		descLine = (View) view.findViewById(R.id.v_desc_part_line);

	}

	protected void onLayoutUpdated() {

	}

	protected ViewGroup containerGroup;
	protected Boolean adHidden = true;

	/**
	 * Walks the whole view tree depth first. Casting a child that is not a ViewGroup throws, and
	 * the exception is caught and logged, which ends recursion at leaves. WebView.pauseTimers acts
	 * on all WebViews in the process, not just the one found.
	 */
	public void pauseWebView(ViewGroup container) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			Class<?> cls = child.getClass();
			if (child instanceof WebView) {
				(((WebView) child)).pauseTimers();
			}
			try {
				this.pauseWebView((ViewGroup) child);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors pauseWebView, calling resumeTimers on each WebView in the tree.
	 */
	public void resumeWebView(ViewGroup container) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			Class<?> cls = child.getClass();
			if (child instanceof WebView) {
				(((WebView) child)).resumeTimers();
			}
			try {
				this.resumeWebView((ViewGroup) child);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies only on API level 14 and above, and only when the activity and its action bar exist;
	 * the title comes from getSectionTitle.
	 */
	@Override
	public void setActionBarInit() {
		super.setActionBarInit();
		if (Utils.checkApiLevel(14)) {
			if (getActivity() != null && getActivity().getActionBar() != null) {
				ActionBar actionBar = getActivity().getActionBar();
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setTitle(getSectionTitle());
			}
		}
	}

	protected Boolean adShowable = false;

	/**
	 * Built from the runtime class name, so each subclass keeps separate speed preferences.
	 */
	final String speedStepKey = this.getClass().getName() + "_" + "speedStep";
	int defaultSpeedFactor = 55;
	final String speedFactorKey = this.getClass().getName() + "_" + "speedFactor";

	public void setContent(ROContent content) {
		this.content = content;
	}

	public void setCurrIndex(Integer currIndex) {
		this.currIndex = currIndex;
	}

	/**
	 * Applies the size in dip and a 1.3 line-spacing multiplier to both the current and the other
	 * view, skipping whichever is null.
	 */
	public void setFontSize(float fontSize) {
		if (getCurrentBaseContentView() != null) {
			getCurrentBaseContentView().tv_full_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			getCurrentBaseContentView().tv_full_text.setLineSpacing(0f, 1.3f);
			getCurrentBaseContentView().setFontSize(fontSize);
		}
		if (getOtherBaseContentView() != null) {
			getOtherBaseContentView().tv_full_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			getOtherBaseContentView().tv_full_text.setLineSpacing(0f, 1.3f);
			getOtherBaseContentView().setFontSize(fontSize);
		}
	}

	public void setSection(ROSection section) {
		this.section = section;
	}

	public void setSwipe() {

	}


}
