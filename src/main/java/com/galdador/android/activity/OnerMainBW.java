/*
 * Hosts the app's content frame and a sliding behind menu, and switches pages by placing fragments
 * (home, bookmark, search, purchase, content, section and others) through addFragmentByTag. Tab
 * clicks, back-stack changes and menu closing all go through changeBackgroundByResource, which
 * keeps currentSelectedItem matched to the highlighted tab view. Launch and new intents are read
 * by execExternalAppIntentAction, which may open the purchase page, a section or an article.
 * Section and article lookups run on MyThread workers and hand their fragment back through the
 * posted two-argument addFragmentByTag. Token-based article requests share tokenRequestTime so
 * that only the newest request fetches, and pending ROEvents are saved as JSON in
 * onSaveInstanceState and restored in onCreatedRoot.
 */
package com.galdador.android.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.android.fragment.AboutUsFragment;
import com.galdador.android.fragment.BookmarkFragment;
import com.galdador.android.fragment.MemberFragmentBW;
import com.galdador.android.fragment.OnerMainFragment;
import com.galdador.android.fragment.PurchaseFragment;
import com.galdador.android.fragment.SearchFragment;
import com.galdador.android.fragment.SettingsFragment;
import com.libs.framworks.MyThread;
import com.galdador.baseObjects.RootSlidingActivity;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.custmizeUI.fragments.SectionDetailFragment;
import com.galdador.customize.ImplemetationHolder;
import com.galdador.facebook.FacebookManager;
import com.galdador.fragments.BaseSectionLoaderFragment;
import com.galdador.fragments.MemberFragment;
import com.galdador.fragments.WebPageLoadFragment;
import com.galdador.logger.Utils.Utils;
import com.libs.dataBase.BaseDaoManager;
import com.libs.dataBase.ListController;
import com.libs.events.MyNotificationManager;
import com.libs.framworks.BaseActivity;
import com.libs.framworks.BaseFragment;
import com.slidingmenu.lib.SlidingMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROEvent;
import org.pribeno.rodata.ROSection;

/**
 * Receives SlidingMenu open and close callbacks; configureSlidingMenu registers this activity as
 * the open and close listener.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class OnerMainBW extends RootSlidingActivity implements SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener, SlidingMenu.OnOpenedListener
{

	/**
	 * Receives forwarded activity results in onActivityResult and performs the Facebook article
	 * share.
	 */
	FacebookManager facebookManager = new FacebookManager(this);
	/**
	 * currentSelectedItem is the view id of the highlighted tab, or null when none is, and is
	 * assigned only in changeBackgroundByResource; currentItemBeforeToggle is the tab that onClose
	 * highlights again after the menu closes.
	 */
	public Integer currentSelectedItem, currentItemBeforeToggle;

	/**
	 * Time of the last accepted onClickEvent; 0 means no click has been accepted yet, so the first
	 * click always passes the debounce.
	 */
	protected long lastClickTime = 0;
	/**
	 * Time of the last accepted callRefresh, used to throttle refreshes; 0 lets the first call
	 * through.
	 */
	private long prevRefreshTime = 0;
	/**
	 * Reached when the user confirms leaving in the dialog from onBackPressed; System.exit(0) ends
	 * the process.
	 */
	protected void Exit()
	{
		super.onBackPressed();
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		System.exit(0);

		this.finish();

	}

	@Override protected Boolean TraceLog()
	{
		return false;
	}

	/**
	 * Always passes isPopToHome true, so every two-argument add first pops back to the home entry.
	 * Because the work is posted, the fragment is not yet added when this returns, even on the UI
	 * thread.
	 */
	@Override public void addFragmentByTag(final Fragment fragment, final String tag)
	{
		// loadContentById and loadSectionById call in from their worker threads
		runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				addFragmentByTag(fragment, tag, true);
			}
		});
	}

	/**
	 * A null fragment pops only the top back-stack entry. Otherwise, when isPopToHome is set,
	 * every entry above the one named after OnerMainFragment's class is popped (flag 0 keeps that
	 * entry itself). The add is skipped when a fragment with the same tag and exact class already
	 * exists; for example, callHomePage after popping to home finds the home fragment and adds
	 * nothing.
	 */
	public void addFragmentByTag(Fragment fragment, String tag, boolean isPopToHome)
	{
		FragmentManager manager = this.getSupportFragmentManager();

		if (fragment == null)
		{
			manager.popBackStackImmediate();
			return;
		}

		Fragment addedFragment;
		if (isPopToHome)
		{
			// pop the back stack back to the home fragment
			manager.popBackStackImmediate(OnerMainFragment.class.getName(), OnerMainFragment.class.isAssignableFrom(fragment.getClass()) ? 0 : 0);
		}

		addedFragment = manager.findFragmentByTag(tag);
		// Matches on the exact class, so a fragment of a subclass under the same tag does not
		// block the add.
		if (addedFragment != null && addedFragment.getClass() == fragment.getClass())
		{
			return;
		}
		super.addFragmentByTag(fragment, tag);
	}

	protected AboutUsFragment createAboutUsFragment()
	{
		return new AboutUsFragment();
	}

	protected BookmarkFragment createBookmarkFragment()
	{
		return new BookmarkFragment();
	}

	@Override protected void execExternalAppIntentAction()
	{
		// Passes the login handler, so a 512 message delivered to it shows the login-success
		// dialog.
		super.execExternalAppIntentAction(getLoginHandler());

		String sectionID = null;
		String contentID = null;

		Intent intent = this.getIntent();
		// targetFrame picks the action: "purchase" opens the purchase page, "channel" reads
		// SECTIONID, and "article" reads CONTENTID. Any other or missing value reads BookID and
		// ArticleID, and both may be set, so a section and then an article are loaded.
		if (intent.getExtras() != null)
		{
			if ("purchase".equals(intent.getExtras().getString("targetFrame")))
			{
				callPurchasePage();
			}
			else if ("channel".equals(intent.getExtras().getString("targetFrame")))
			{
				if (intent.getExtras().getString("SECTIONID") != null)
					sectionID = intent.getExtras().getString("SECTIONID");

			}
			else if ("article".equals(intent.getExtras().getString("targetFrame")))
			{
				if (intent.getExtras().getString("CONTENTID") != null)
				{
					contentID = intent.getExtras().getString("CONTENTID");
				}

			}
			else
			{
				if (intent.getExtras().getString("BookID") != null)
				{
					sectionID = intent.getExtras().getString("BookID");
				}
				if (intent.getExtras().getString("ArticleID") != null)
				{
					contentID = intent.getExtras().getString("ArticleID");
				}
			}

			if (sectionID != null)
			{
				final String finalSectionId = sectionID;

				// The section load is deferred by 150 ms on the root view; loadSectionById then
				// runs on the UI thread and starts its own worker.
				getRootView().postDelayed(new Runnable()
				{
					@SuppressLint("NewApi") @Override public void run()
					{
						loadSectionById(finalSectionId);
					}
				}, 150);

			}

			if (contentID != null)
			{
				// The progress dialog is shown before the worker starts; loadContentById dismisses
				// it when the lookup returns no content.
				showProgressDialog("載入中", true, true);
				final String finalContentId = contentID;

				loadContentById(finalContentId);

			}
		}
	}

	@Override public void finish()
	{
		super.finish();
	}

	/**
	 * 依目前的 fragment 取得對應的 tab id，首頁 fragment 會一併更新看板狀態
	 * 
	 * @param fragment
	 * @return tab id，無對應時為 null
	 */
	protected Integer getTabIdByFragment(Fragment fragment)
	{
		Integer id;

		if (fragment instanceof OnerMainFragment)
		{
			id = R.id.tv_home;

			OnerMainFragment homeFragment = (OnerMainFragment) fragment;
			// The home state is refreshed only when the fragment is attached and visible.
			if (homeFragment != null && homeFragment.isAdded() && homeFragment.isVisible())
			{
				homeFragment.refreshSectionState();
			}
		}
		else if (fragment instanceof BookmarkFragment)
		{
			id = R.id.tv_bookmark;
		}
		else if (fragment instanceof SearchFragment)
		{
			id = R.id.tv_search;
		}
		else if (fragment instanceof PurchaseFragment)
		{
			id = R.id.tv_purchase;
		}
		else
		{
			// Fragments without a tab, such as content or section pages, give null, which makes
			// changeBackgroundByResource clear every tab highlight.
			id = null;
		}
		return id;
	}

	@Override public ImplemetationHolder getImplemetationHolder()
	{
		return com.galdador.customize.Utils.getImplemetationHolder();
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
	 * thread that has one. The root view's context is cast to OnerMainBW when the dialog is shown.
	 */
	public Handler getLoginHandler()
	{
		final Context context = this.getRootView().getContext();

		Handler loginHandler = new Handler()
		{
			@Override public void handleMessage(Message msg)
			{
				// The progress dialog is dismissed for every message; only what == 512 does
				// anything further.
				dismissProgressDialog();
				switch (msg.what)
				{
					case 512:

						SharedPreferences preferences;
						SharedPreferences.Editor editor;

						preferences = context.getSharedPreferences("ExternalCustPrefs", Context.MODE_PRIVATE);

						editor = preferences.edit();

						Boolean rememberAccount = preferences.getBoolean("RememberExternalAccount", false);
						// The email is stored under "ExternalAccount" in ExternalCustPrefs only
						// when RememberExternalAccount is true; the welcome dialog is shown either
						// way.
						if (rememberAccount)
						{
							editor.putString("ExternalAccount", getImplemetationHolder().getOneConfig().getExternalUser().getEmail());
							editor.commit();
						}

						String dialogMessage = "登入成功\n歡迎" + getImplemetationHolder().getOneConfig().getExternalUser().getEmail();

						((OnerMainBW) context).showSimpleDialog(dialogMessage, new DialogInterface.OnClickListener()
						{
							@Override public void onClick(DialogInterface dialog, int whichButton)
							{
								postDelayed(new Runnable()
								{
									@Override public void run()
									{

									}
								}, 100);
							}
						});

						break;
				}
			}
		};
		return loginHandler;
	}

	/**
	 * Runs on the main thread, posted from loadContentByToken. Authed "0" opens the article with
	 * free-reading hint 1, and "1" opens the bookmark page in state 1 and highlights the bookmark
	 * tab. Any other value shows a toast that the free-reading gift was already claimed. On
	 * failure, the server message is shown when present, or a debug toast in develop mode.
	 */
	protected void handleReceiveResult(BaseDaoManager.RORestResult<ROContent> result)
	{
		if (result.successful)
		{
			if (result.Authed.equals("0"))
			{
				showArticleFragment(result.getRoObject(), 1);

			}
			else if (result.Authed.equals("1"))
			{
				callBookmarkPage(1);
				changeBackgroundByResource(R.id.tv_home, R.id.tv_bookmark);
				// Stored so that closing the menu later highlights the bookmark tab and not an
				// older one.
				currentItemBeforeToggle = R.id.tv_bookmark;
			}
			else
			{
				Utils.toastText("免費閱讀贈品已領取", true, this);
			}
		}
		else
		{
			if (!TextUtils.isEmpty(result.message))
			{
				Utils.toastText(result.message, true, this);
			}
			else
			{
				if (Utils.getDevelopMode())
				{
					Utils.toastText("OnerMainBW: Error Place", true);
				}
			}
		}

	}

	protected OnerMainFragment createHomeFragment()
	{
		return new OnerMainFragment();
	}

	/**
	 * 依 content id 載入文章並開啟內容頁
	 * 
	 * @param contentId
	 */
	protected void loadContentById(final String contentId)
	{
		if (TextUtils.isEmpty(contentId))
		{
			System.out.println("目前 content id =null    ");
			return;
		}
		System.out.println("目前 content id:  " + contentId);
		new MyThread(new Runnable()
		{

			@Override public void run()
			{

				ROContent content = null;
				try
				{
					content = getImplemetationHolder().getROContentManager().getContentsByContentID(contentId);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (content == null)
				{
					Utils.toastText("請稍後再試。", true);
					runOnUiThread(new Runnable()
					{
						@Override public void run()
						{
							dismissProgressDialog();
						}
					});
				}
				else
				{
					/**
					 * 拿掉空白
					 */
					content.setTitle(content.getTitle().trim());
					callContentPage(null, content, content.getSectionID(), null, -1);
				}
			}
		}).start();
	}

	protected PurchaseFragment createPurchaseFragment()
	{
		return new PurchaseFragment();
	}

	protected SearchFragment createSearchFragment()
	{
		return new SearchFragment();
	}

	protected SettingsFragment createSettingsFragment()
	{
		return new SettingsFragment();
	}

	@Override public ActionBar getActionBar()
	{
		return super.getActionBar();
	}

	/**
	 * Width of the open menu is 0.90 of the window width, for example 1080 px gives 972 px. The
	 * behind offset is 85, the fade degree 0.35 and the mode 0, and this activity is set as the
	 * open and close listener.
	 */
	protected void configureSlidingMenu()
	{
		setSlidingActionBarEnabled(false);
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		if (sm != null)
		{
			sm.setBehindOffset(85); // 更改後方移動焦距
			sm.setFadeDegree(0.35f);
			sm.setMode(0);
			sm.setOnOpenListener(this);
			sm.setOnCloseListener(this);

			/**
			 * 防止前面的view viewpager 偵測到 ontouchListener
			 */
			sm.setTouchModeAbove(2);

			/**
			 * 設定menu 展開的大小
			 */
			int twoThird = (int) (Utils.getWindowSize().x * 0.90);
			sm.setBehindWidth(twoThird);
		}
	}

	@Override protected void init()
	{
		super.init();
	}

	/**
	 * token is inherited and is read here and in the worker. Each call stamps tokenRequestTime and
	 * keeps its own copy, and the worker fetches after 500 ms only if no newer call changed the
	 * shared stamp. For example, with calls at t=0 and t=200 ms, the first worker wakes at 500 ms,
	 * sees the newer stamp and skips the fetch. Its result stays null, so it still posts the
	 * no-connection toast.
	 */
	@Override protected void loadContentByToken()
	{
		if (Utils.getDevelopMode())
		{
			Utils.toastText("loadContentByToken", true);
		}

		if (TextUtils.isEmpty(token))
		{
			System.out.println("目前 token null    ");
			return;
		}

		System.out.println("目前 token   " + token);

		// Written before the worker starts so that an earlier worker still sleeping will see the
		// change.
		tokenRequestTime = new Date();
		final Date requestTime = tokenRequestTime;

		showProgressDialog("載入中", true);

		new MyThread(new Runnable()
		{
			@Override public void run()
			{
				BaseDaoManager.RORestResult<ROContent> restResult = null;
				try
				{

					/**
					 * Delay 500 ms
					 */
					Thread.sleep(500);

					/**
					 * 只有當此次請求仍是使用者最後一次的 token 請求時才回傳結果，反之回傳 null
					 */
					if (requestTime.getTime() == tokenRequestTime.getTime())
					{
						restResult = getImplemetationHolder().getROContentManager().ReceiveArticle(token);
					}
					else
					{
						restResult = null;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				finally
				{
					// The token is cleared only by the latest request, whether it failed or
					// succeeded; skipped requests leave it for the newer one.
					if (requestTime.getTime() == tokenRequestTime.getTime())
					{
						// Only the newest request clears the token, whether its fetch succeeded or
						// failed.
						token = null;
					}
				}

				// Copied into a final local so the posted Runnable can read it.
				final BaseDaoManager.RORestResult<ROContent> resultCopy = restResult;
				// A main-looper Handler puts the dialog and result handling on the UI thread,
				// whichever thread the worker uses.
				Handler uiHandler = new Handler(Looper.getMainLooper());
				uiHandler.post(new Runnable()
				{
					@Override public void run()
					{
						// Dismissed before the null check so that the dialog closes on both
						// outcomes.
						dismissProgressDialog();
						if (resultCopy == null)
						{
							Utils.toastText("目前尚無連線，請稍後再試。", true);
							return;
						}
						handleReceiveResult(resultCopy);
					}
				});
			}
		}).start();
	}

	/**
	 * 依 section id 載入看板
	 * 
	 * @param sectionID
	 */
	protected void loadSectionById(final String sectionID)
	{
		// Only null is rejected; an empty id goes on to the lookup. The worker loops until
		// BaseSectionLoaderFragment.isSectionListGet is set before calling getSectionByID. A null
		// section gives a toast; otherwise callSectionPage runs from the worker and reaches the UI
		// thread through the posted addFragmentByTag.
		if (sectionID == null)
		{
			System.out.println("目前 sectionID =null    ");
			return;
		}
		System.out.println("目前 sectionID:  " + sectionID);
		new MyThread(new Runnable()
		{

			@Override public void run()
			{

				ROSection section = null;
				try
				{
					while (!BaseSectionLoaderFragment.isSectionListGet)
					{
						// wait for the section list to be loaded
					}
					section = getImplemetationHolder().getSectionByID(sectionID);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (section == null)
				{
					Utils.toastText("請稍後再試。", true);
				}
				else
				{
					callSectionPage(section);
				}
			}
		}).start();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The Facebook manager sees the result before the base activity handles it.
		facebookManager.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * If the fragment tagged "ContentFragment" exists and its fragmentback() returns false, that
	 * fragment has handled the back press and nothing else happens. With more than one back-stack
	 * entry, the normal pop runs. Otherwise the last entry is never popped: an exit dialog
	 * appears, and its positive button calls Exit while its negative button does nothing.
	 */
	@Override public void onBackPressed()
	{
		dismissDialog();
		// let's see if we can back to previous page under this category
		BaseFragment cfh = (BaseFragment) getSupportFragmentManager().findFragmentByTag("ContentFragment");
		if (cfh != null)
		{
			if (!cfh.fragmentback())
			{
				return;
			}
		}
		int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
		if (backStackEntryCount > 1)
		{
			super.onBackPressed();
		}
		else
		{
			showSimpleDialog("是否要離開 『" + Utils.getAppNameDesc() + "』", new DialogInterface.OnClickListener()
			{
				@Override public void onClick(DialogInterface dialog, int which)
				{
					Exit();
				}
			}, new DialogInterface.OnClickListener()
			{
				@Override public void onClick(DialogInterface dialog, int which)
				{
				}
			});
		}
	}

	/**
	 * Ignores a click within 299 ms of the last accepted one; for example, after 1000, a click at
	 * 1250 is dropped and one at 1300 passes. A tab opens its page only when it differs from
	 * currentSelectedItem. tv_more saves the current tab and toggles the menu. Every accepted
	 * click, including a repeat tap on the current tab, updates the highlight and lastClickTime.
	 */
	public void onClickEvent(View v)
	{
		long currTime = System.currentTimeMillis();

		if (lastClickTime != 0 && currTime - lastClickTime <= 299)
		{
			return;
		}

		if (v.getId() == R.id.tv_home && (currentSelectedItem == null || v.getId() != currentSelectedItem))
		{
			currTAB = BaseActivity.CurrTAB.Home;
			callHomePage();
		}
		else if (v.getId() == R.id.tv_bookmark && (currentSelectedItem == null || v.getId() != currentSelectedItem))
		{
			currTAB = BaseActivity.CurrTAB.BookMark;
			callBookmarkPage(0);
		}
		else if (v.getId() == R.id.tv_search && (currentSelectedItem == null || v.getId() != currentSelectedItem))
		{
			currTAB = BaseActivity.CurrTAB.Search;
			callSearchPage();
		}
		else if (v.getId() == R.id.tv_purchase && (currentSelectedItem == null || v.getId() != currentSelectedItem))
		{
			currTAB = BaseActivity.CurrTAB.Purchase;
			callPurchasePage();
		}
		else if (v.getId() == R.id.tv_more)
		{
			currentItemBeforeToggle = currentSelectedItem;
			toggle();
		}

		// For tv_more this highlights the more button itself until onClose moves the highlight
		// back.
		changeBackgroundByResource(currentSelectedItem, v.getId());
		// 保證切換tab 時要有一個flag
		lastClickTime = currTime;

	}

	/**
	 * Hides the menu shadow and moves the highlight from tv_more back to the tab saved before the
	 * menu was toggled.
	 */
	@Override public void onClose()
	{
		ImageView imageView = ((ImageView) findViewById(R.id.iv_menu_shadow));
		if (imageView != null)
		{
			imageView.setVisibility(View.GONE);
		}
		changeBackgroundByResource(R.id.tv_more, currentItemBeforeToggle);
	}

	/**
	 * Clears selection on oldItem and on the currently recorded tab, then selects newItem. Ids
	 * without a view are skipped, but currentSelectedItem is still set to newItem, so a null
	 * newItem leaves no tab selected.
	 */
	public void changeBackgroundByResource(Integer oldItem, Integer newItem)
	{

		if (oldItem != null)
		{
			View oldView = findViewById(oldItem);
			if (oldView != null)
			{
				oldView.setSelected(false);
			}
		}

		Integer historyItem = currentSelectedItem;
		if (historyItem != null)
		{

			View historyView = findViewById(historyItem);
			if (historyView != null)
			{
				historyView.setSelected(false);
			}
		}

		if (newItem != null)
		{
			View newView = findViewById(newItem);
			if (newView != null)
			{
				newView.setSelected(true);
			}
		}

		currentSelectedItem = newItem;

	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override public void onCreatedRoot(Bundle savedInstanceState)
	{
		super.onCreatedRoot(savedInstanceState);

		setContentView(R.layout.frame_content);
		setNoMenu();

		final FragmentManager fragmentManager = getSupportFragmentManager();

		// Registered before the first fragment is added, so the home page's own commit already
		// triggers the tab sync.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
		{

			@Override public void onBackStackChanged()
			{
				invalidateOptionsMenu();

				// The cast assumes every fragment in the content frame is a BaseFragment.
				BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentById(R.id.content);
				if (fragment != null && fragment.getClass() != null)
				{
					Integer id = getTabIdByFragment(fragment);

					// 改變tab背景 selected 狀態
					changeBackgroundByResource(currentSelectedItem, id);

					// ActionBar Customize
					fragment.setActionBarInit();
				}
			}
		});

		// The behind view is set before configureSlidingMenu reads and adjusts the sliding menu,
		// and the home tab is highlighted before any page exists.
		setMenuContentView();
		configureSlidingMenu();
		changeBackgroundByResource(null, R.id.tv_home);

		if (savedInstanceState != null)
		{
			/**
			 * Recover Savedevent
			 */
			ArrayList<String> recoverPendingROEvents = savedInstanceState.getStringArrayList("savedEventList");
			if (recoverPendingROEvents != null)
			{
				for (String event : recoverPendingROEvents)
				{
					// Each saved JSON string is parsed back into an ROEvent and appended to the
					// static pending list; the list is not cleared first.
					ROEvent.getPendingEvents().add(Utils.fromJson(event, ROEvent.class, true));
					String content = "ClickContent " + event;
				}
			}
		}

		// Only a fresh start adds the home page (posted) and the settings menu fragment; state
		// loss is allowed, and the commit is skipped when the activity is finishing.
		if (savedInstanceState == null)
		{

			// first time create

			/**
			 * 初始化 第一個頁面
			 */
			callHomePage();

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.menu, createSettingsFragment(), "SettingsFragment");
			if (!isFinishing())
			{
				transaction.commitAllowingStateLoss();
			}
		}

		// Runs on both fresh and restored starts, so the launch intent's extras are applied again
		// after recreation.
		execExternalAppIntentAction();
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}

	@Override protected void onNewIntent(Intent intent)
	{
		// The intent must be set first, because execExternalAppIntentAction reads extras through
		// getIntent().
		setIntent(intent);
		execExternalAppIntentAction();
		super.onNewIntent(intent);
	}

	/**
	 * Shows the menu shadow and makes sure a SettingsFragment sits in the menu frame. It is
	 * created when missing, or otherwise detached and reattached in one transaction, and then its
	 * list is scrolled to its first row.
	 */
	@Override public void onOpen()
	{
		// if menu open!!
		ImageView imageView = ((ImageView) findViewById(R.id.iv_menu_shadow));
		if (imageView != null)
		{
			imageView.setVisibility(View.VISIBLE);
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		SettingsFragment fragment = (SettingsFragment) fragmentManager.findFragmentByTag("SettingsFragment");
		if (fragment == null)
		{
			fragment = new SettingsFragment();
			transaction.replace(R.id.menu, fragment, "SettingsFragment");
		}
		else
		{
			transaction.detach(fragment);
			transaction.attach(fragment);
		}

		transaction.show(fragment);
		transaction.commitAllowingStateLoss();
		fragment.lvSettingMenu.setSelection(0);

	}

	@Override public void onOpened()
	{
		// Passes the menu-opened event on only when the content frame currently shows a
		// ContentFragment.
		BaseFragment content = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		if (content instanceof ContentFragment)
		{
			ContentFragment contentFragment = (ContentFragment) content;
			contentFragment.onOpened();
		}

	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		else if (itemId == R.id.action_refresh)
		{
			callSearchPage();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override protected void onPause()
	{
		super.onPause();
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu)
	{

		return super.onPrepareOptionsMenu(menu);
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override protected void onResume()
	{
		super.onResume();

	}

	/**
	 * Each pending ROEvent is stored as a JSON string under "savedEventList", the key that
	 * onCreatedRoot reads back.
	 */
	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		/**
		 * Save Last Event
		 * 維持crash => onresume 後event的連續性
		 */
		ArrayList<String> pendingROEvents = new ArrayList<String>();
		for (ROEvent roEvent : ROEvent.getPendingEvents())
		{
			pendingROEvents.add(Utils.toJson(roEvent, true));
		}
		outState.putStringArrayList("savedEventList", pendingROEvents);
	}

	@Override protected void setActionBarInit()
	{
		super.setActionBarInit();
		// Runs after the base setup, so the up arrow stays hidden on this activity.
		getActionBar().setDisplayHomeAsUpEnabled(false);
	}

	protected void setMenuContentView()
	{
		setBehindContentView(R.layout.frame_menu);
	}

	/**
	 * Night mode applies only when doChangeLayout is true and the "read_mode" preference parses to
	 * the integer R.string.read_mode_night; a non-numeric value makes parseInt throw
	 * NumberFormatException. Mode sets the settings table colour, the tab backgrounds (missing
	 * views are skipped), the action bar background and the title colour. The custom action bar's
	 * back icon toggles the menu.
	 */
	public void setPageUI(Boolean doChangeLayout, String title)
	{
		Boolean isNight = doChangeLayout ? (!TextUtils.isEmpty(Utils.getPrefValue("read_mode")) && R.string.read_mode_night == Integer.parseInt(Utils.getPrefValue("read_mode"))) : false;

		TableLayout tableLayout = (TableLayout) OnerMainBW.this.findViewById(R.id.tl_main_settings);

		Integer textColor, iconColor;
		ArrayList<TextView> iconlist = new ArrayList<TextView>();
		iconlist.add((TextView) this.findViewById(R.id.tv_home));
		iconlist.add((TextView) this.findViewById(R.id.tv_bookmark));
		iconlist.add((TextView) this.findViewById(R.id.tv_search));
		iconlist.add((TextView) this.findViewById(R.id.tv_purchase));
		iconlist.add((TextView) this.findViewById(R.id.tv_more));

		if (isNight)
		{
			textColor = R.color.tv_read_mode_dark;
			iconColor = R.color.black;

			if (tableLayout != null)
			{
				tableLayout.setBackgroundColor(Color.BLACK);
			}

			for (TextView htnv : iconlist)
			{
				if (htnv != null)
					htnv.setBackgroundResource(R.drawable.icon_click_state_background_night);
			}

		}
		else
		{
			textColor = R.color.tv_read_mode_light;
			iconColor = R.color.white;
			if (tableLayout != null)
			{
				tableLayout.setBackgroundColor(Color.WHITE);
			}
			for (TextView htnv : iconlist)
			{
				if (htnv != null)
					htnv.setBackgroundResource(R.drawable.icon_click_state_background);

			}

		}

		ActionBar bar = getActionBar();

		if (iconColor != null)
		{
			bar.setBackgroundDrawable(getResources().getDrawable(iconColor));
		}

		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayHomeAsUpEnabled(false);

		bar.setCustomView(R.layout.actionbar_custom_title);
		View view = bar.getCustomView();

		ImageView tv = (ImageView) view.findViewById(R.id.iv_ab_back);

		if (tv != null)
		{
			tv.setOnClickListener(new View.OnClickListener()
			{

				@Override public void onClick(View v)
				{
					toggle();
				}
			});
		}

		if ((title != null || textColor != null))
		{
			TextView titleView = (TextView) view.findViewById(R.id.tv_ab_custom_title);
			if (titleView != null)
			{
				if (textColor != null)
					titleView.setTextColor(getResources().getColor(textColor));
				if (title != null)
				{
					titleView.setText(title);

					// center the title horizontally in the window
					int win = Utils.getWindowSize().x;

					// measure(0, 0) means UNSPECIFIED in both dimensions, giving the title's
					// natural width for the centring.
					titleView.measure(0, 0);
					int titleWidth = titleView.getMeasuredWidth();

					RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					// Centres the title in the window: leftMargin = win/2 − titleWidth/2, floored
					// at 0; for example, a 1080 px window and a 300 px title give 540 − 150 = 390.
					int activity = win / 2;
					int iconWidth = 0;
					int paddingLeft = activity - iconWidth - titleWidth / 2;
					lParam.leftMargin = paddingLeft > 0 ? paddingLeft : 0;

					titleView.setLayoutParams(lParam);

				}
			}
		}

		bar.setCustomView(view);

	}

	/**
	 * Stores the type with ",promote" appended when hasPromote is true; for example, "weekly" and
	 * true give "weekly,promote". Nothing is stored when the combined string is empty.
	 */
	private void savePushMessageSetting(String type, boolean hasPromote)
	{
		String pushMessageType = type + (hasPromote ? ",promote" : "");
		if (!StringUtils.isEmpty(pushMessageType))
		{
			getImplemetationHolder().getVariableStore().setPushMessageType(pushMessageType);
		}

	}

	/**
	 * Keeps the current type and changes only the promote flag.
	 */
	public void setPushPromote(boolean hasPromote)
	{
		savePushMessageSetting(getPushType(), hasPromote);
	}

	/**
	 * Keeps the current promote flag and changes only the type.
	 */
	public void setPushType(String type)
	{
		savePushMessageSetting(type, getPushPromote());
	}

	@Override protected void setThisContentView()
	{
	}

	@Override public void reFreshConnectedLight()
	{

	}

	public boolean shareArticleByFacebook(String name, String caption, String description, String linkName, String articleUrl, String message)
	{
		return facebookManager.shareArticleByFacebook(name, caption, description, linkName, articleUrl, message);
	}

	/**
	 * True only when one of the comma-separated tokens is exactly "promote"; an empty stored value
	 * gives false.
	 */
	public boolean getPushPromote()
	{
		String type = getImplemetationHolder().getVariableStore().getPushMessageType();
		if (!StringUtils.isEmpty(type))
		{
			List<String> list = Arrays.asList(type.split(","));
			return list.contains("promote");
		}
		return false;
	}

	/**
	 * Removes the first "promote" token and returns the first token left. "daily,promote" gives
	 * "daily", while an empty value or just "promote" falls back to "weekly".
	 */
	public String getPushType()
	{
		String type = getImplemetationHolder().getVariableStore().getPushMessageType();
		if (!StringUtils.isEmpty(type))
		{
			List<String> list = new ArrayList<String>(Arrays.asList(type.split(",")));
			list.remove("promote");
			if (list.size() > 0)
			{
				return list.get(0);
			}
		}
		return "weekly";
	}

	@Override public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException
	{
		super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
	}

	@Override public void toggle()
	{
		super.toggle();
	}

	/**
	 * The hint is stored in IsShareArticle; the add goes through the posted overload and pops to
	 * home first.
	 */
	protected void showArticleFragment(ROContent content, final int FreeReadingHint)
	{
		final ContentFragment cf = getImplemetationHolder().getContentFragmentInstence();
		cf.setContent(content);
		cf.IsShareArticle = FreeReadingHint;
		this.addFragmentByTag(cf, ContentFragment.class.getName());
	}

	public void callHomePage()
	{
		this.addFragmentByTag(createHomeFragment(), OnerMainFragment.class.getName());
	}

	public void callBookmarkPage(int state)
	{
		BookmarkFragment book = createBookmarkFragment();
		// The state is set statically on the class before the add, so the new instance can read it
		// once it is shown.
		BookmarkFragment.setState(state);
		this.addFragmentByTag(book, BookmarkFragment.class.getName());
	}

	/**
	 * Can run on a worker thread, as from loadContentById; the section is resolved by id there. A
	 * highlight string is set only when non-empty. The list controller is held through a
	 * WeakReference, so the fragment does not keep it alive.
	 */
	@Override public void callContentPage(ListController<ROContent> contentListController, ROContent ro, String sectionId, String highLightedString, int MypageIndex)
	{
		ContentFragment cf = getImplemetationHolder().getContentFragmentInstence();
		cf.setSection(getImplemetationHolder().getSectionByID(sectionId));
		cf.setContent(ro);
		if (!TextUtils.isEmpty(highLightedString))
		{
			cf.highLightedString = highLightedString;
		}
		if (contentListController != null)
		{
			cf.listController = new WeakReference<ListController<ROContent>>(contentListController);
		}
		this.addFragmentByTag(cf, ContentFragment.class.getName());
	}

	protected void callSearchPage()
	{
		this.addFragmentByTag(createSearchFragment(), SearchFragment.class.getName());

	}

	public void callSectionPage(ROSection section) // show the section page based on the section
	{
		Fragment s = getImplemetationHolder().getSectionDetailFragment(section);
		this.addFragmentByTag(s, SectionDetailFragment.class.getName());
	}

	public void callWebView(String url)
	{
		this.addFragmentByTag(new WebPageLoadFragment(url), WebPageLoadFragment.class.getName());
	}

	@Override public void callPurchasePage()
	{
		// When log mode is on, a notification log entry naming this class and method is added
		// before the page opens.
		if (getLogMode())
		{
			MyNotificationManager.addNotificateLog(Utils.getAppContext(), getClass().getName() + "(callPurchasePage)", null);
		}
		this.addFragmentByTag(createPurchaseFragment(), PurchaseFragment.class.getName());
	}

	/**
	 * Uses isPopToHome false, so the reading settings stack on the current page, and the add runs
	 * directly on the calling thread; it is skipped if a SettingsFragment with this tag is already
	 * present.
	 */
	public void callReadingSettingPage()
	{
		this.addFragmentByTag(new SettingsFragment(R.array.setting_sub_key), SettingsFragment.class.getName(), false);
	}

	/**
	 * Added without popping to home, and updateCurrentPage is called right after the add call
	 * returns.
	 */
	public void callMemberFragment(int shouldLoadGiftPage)
	{
		MemberFragment mem = createMemberFragment();
		this.addFragmentByTag(mem, MemberFragment.class.getName(), false);
		mem.updateCurrentPage(shouldLoadGiftPage);
	}

	/**
	 * Like callMemberFragment: no pop to home, and setDefaultPage is called right after the add
	 * call.
	 */
	public void callAboutFragment(final int shouldLoadVideoList)
	{
		AboutUsFragment mem = createAboutUsFragment();
		this.addFragmentByTag(mem, AboutUsFragment.class.getName(), false);
		mem.setDefaultPage(shouldLoadVideoList);
	}

	protected MemberFragment createMemberFragment()
	{
		return new MemberFragmentBW();
	}

	/**
	 * Accepts a call only when more than 999 ms have passed since the last accepted one; for
	 * example, after 5000, a call at 5900 is dropped and one at 6000 runs. The shown content
	 * fragment is refreshed in place, or the home fragment is placed and highlighted when the
	 * frame is empty. The menu's SettingsFragment is always replaced.
	 */
	public void callRefresh()
	{
		long currTime = System.currentTimeMillis();

		if (prevRefreshTime == 0 || currTime - prevRefreshTime > 999)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			BaseFragment mainFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.content);
			if (mainFragment != null)
			{
				mainFragment.callRefresh();
			}
			else
			{
				transaction.replace(R.id.content, createHomeFragment(), OnerMainFragment.class.getName());
				changeBackgroundByResource(currentSelectedItem, R.id.tv_home);
			}

			transaction.replace(R.id.menu, createSettingsFragment(), "SettingsFragment");

			transaction.commitAllowingStateLoss();
			prevRefreshTime = currTime;
		}
	}

	/**
	 * Stamp of the newest loadContentByToken call, shared between the UI thread and its workers;
	 * set at construction, so it is never null.
	 */
	Date tokenRequestTime = new Date();

}
