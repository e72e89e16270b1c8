/*
 * Main activity that sets up a left navigation drawer, plays a bundled opening video over the
 * screen on first resume, then shows a login promotion dialog, and swaps pages into the
 * R.id.content container. Starting the video and showing the promotion are each guarded by a
 * static flag, so each happens at most once while the class stays loaded. Completing or pausing
 * the video leads on to the promotion, while a video error does not. Each page call shows a
 * progress dialog, runs its fragment transaction after 500 ms and dismisses the dialog at 1000 ms.
 * Bookmark, search and rank pages share the "functionFragment" back-stack name and first pop back
 * to and including the latest such entry.
 */
package com.galdador.linking.businesstoday.main.activity;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.android.fragment.OnerMainFragment;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.fragment.AboutFragmentBT;
import com.galdador.linking.businesstoday.main.fragment.BookmarkFragmentBT;
import com.galdador.linking.businesstoday.main.fragment.LoginPromoteFragment;
import com.galdador.linking.businesstoday.main.fragment.MemberFragmentBT;
import com.galdador.linking.businesstoday.main.fragment.OnerMainFragmentBT;
import com.galdador.linking.businesstoday.main.fragment.PurchaseFragmentBT;
import com.galdador.linking.businesstoday.main.fragment.RankSwitcherFragmentBT;
import com.galdador.linking.businesstoday.main.fragment.SearchFragmentBT;
import com.galdador.linking.businesstoday.main.fragment.SettingsFragmentBT;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.views.BaseVideoLayout;
import com.galdador.logger.Utils.Utils;
import com.libs.dataBase.BaseDaoManager;
import com.libs.dataBase.ListController;
import com.libs.fragment.ITutorialListener;
import com.libs.framworks.BaseActivity;
import com.libs.framworks.BaseFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivityHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

/**
 * Lint's NewApi check is suppressed for the whole class; the video controller callbacks below act
 * on the BaseVideoLayout that onResume builds with this activity.
 */
@SuppressLint("NewApi")
public class OnerMainBT extends OnerMainBW implements BaseVideoLayout.VideoController,
        ITutorialListener {
    /**
     * Left drawer that toggle() opens and closes; it is looked up in onCreatedRoot, so toggle()
     * must not run before that.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Drawer listener that refreshes the options menu whenever the drawer finishes opening or
     * closing.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Static handle, set in onCreatedRoot to the most recently created instance.
     */
    public static OnerMainBT instance;
    /**
     * The opening video view while one exists; it is null before onResume creates it and after
     * completion, error or destroy tears it down, and several methods test it against null to
     * decide whether a video is active.
     */
    private BaseVideoLayout openingVideo;
    /**
     * Container for the video, looked up in onCreatedRoot; when the layout lacks it, onResume
     * neither plays the video nor shows the promotion.
     */
    private FrameLayout flVideoRegion;
    /**
     * Static, so it survives activity recreation; it is set when the video is started and never
     * reset here, so the video plays at most once while the class is loaded.
     */
    private static boolean isVideoShown = false;
    /**
     * Static guard for showLoginPromote; it is set before the dialog is shown, so a show that
     * fails is not retried.
     */
    private static boolean isPromoteShown = false;
    /**
     * Login promotion dialog, created on the first promotion and dropped in onDestroy.
     */
    private LoginPromoteFragment lpf;
    private long prevRefreshTime = 0;

    @Override
    public ImplemetationHolder getImplemetationHolder() {
        return com.galdador.linking.businesstoday.main.others.Utils.getImplemetationHolder();
    }

    @Override
    protected AboutFragmentBT createAboutUsFragment() {
        return new AboutFragmentBT();
    }

    @Override
    protected MemberFragmentBT createMemberFragment() {
        return new MemberFragmentBT();
    }

    @Override
    protected PurchaseFragmentBT createPurchaseFragment() {
        return new PurchaseFragmentBT();
    }

    @Override
    protected SettingsFragmentBT createSettingsFragment() {
        return new SettingsFragmentBT();
    }

    @Override
    protected OnerMainFragment createHomeFragment() {
        return new OnerMainFragmentBT();
    }

    @Override
    public void execAfterDemo() {
    }

    @Override
    public String getVideoPath() {
        return null;
    }

    @Override
    public Uri getVideoUrl() {
        Uri videoUri = Uri.parse(CommonHelpers.newBuilderFromString("android.resource://")
                .append(getPackageName()).append("/")
                .append(R.raw.opening).toString());
        return videoUri;
    }

    @Override
    protected SlidingActivityHelper getSlidingHelper() {
        return null;
    }

    @Override
    public void onPauseVideo() {
    }

    @Override
    public void onStopVideo() {
    }

    @Override
    public void onPreStart() {
    }

    /**
     * Restores the action bar, hides the video region and releases the player, then offers the
     * login promotion; onPause also routes here when it interrupts playback.
     */
    @Override
    public void onCompletionVideo() {
        if (getActionBar() != null)
            getActionBar().show();
        if (flVideoRegion != null) {
            flVideoRegion.setVisibility(View.GONE);
            // The video is stopped before its views are removed, and the field is cleared so
            // onBackPressed, onPause and onResume no longer treat a video as active.
            if (openingVideo != null) {
                openingVideo.stopVideo();
                flVideoRegion.removeAllViews();
                openingVideo = null;
            }
        }
        showLoginPromote();
    }

    /**
     * Reads OPENING_STATE from the private CustPrefs file; a missing value defaults to 1, so the
     * video is on unless some other integer has been stored.
     */
    protected boolean isOpeningVideoEnabled() {
        return getSharedPreferences("CustPrefs", MODE_PRIVATE).getInt(
                "OPENING_STATE", 1) == 1;
    }

    /**
     * Same teardown as onCompletionVideo, but no login promotion follows an error.
     */
    @Override
    public void onErrorOccur() {
        if (getActionBar() != null)
            getActionBar().show();
        if (flVideoRegion != null) {
            flVideoRegion.setVisibility(View.GONE);
            if (openingVideo != null) {
                openingVideo.stopVideo();
                flVideoRegion.removeAllViews();
                openingVideo = null;
            }
        }
    }

    /**
     * Runs after the base root setup, so the views looked up here must already be in the layout;
     * tv_rank is made visible, and taps on it are handled in onClickEvent.
     */
    @Override
    public void onCreatedRoot(Bundle savedInstanceState) {
        super.onCreatedRoot(savedInstanceState);
        instance = this;
        findViewById(R.id.tv_rank).setVisibility(View.VISIBLE);

        flVideoRegion = (FrameLayout) findViewById(R.id.fl_opening_video);
        if (flVideoRegion != null) {
            // swallow clicks so they don't reach the views under the video
            flVideoRegion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        mDrawerLayout =(DrawerLayout) findViewById(R.id.drawer_layout);
        // The two string resources are passed as the drawer's open and close accessibility
        // descriptions; each finished open or close invalidates the options menu so
        // onPrepareOptionsMenu runs again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.ab_add_bookmark, R.string.msg_content_remove) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        // Only a registered toggle receives the drawer events; without this line the overridden
        // callbacks would never fire.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Inflates the base menu and keeps two items in static fields, both starting hidden; the
     * animation item is used without a null check, so R.menu.base must define action_animation,
     * while action_settings_close may be absent.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base, menu);

        animationMenuItem = menu.findItem(R.id.action_animation);
        animationMenuItem.setVisible(false);
        MenuItem setting = menu.findItem(R.id.action_settings);
        settingsCloseMenuItem = menu.findItem(R.id.action_settings_close);
        if (settingsCloseMenuItem != null)
            settingsCloseMenuItem.setVisible(false);

        return true;
    }

    @Override
    protected void setThisContentView() {
    }

    /**
     * Turns off the up arrow, title and home icon, but only when the level check against Honeycomb
     * passes and an action bar exists.
     */
    @Override
    protected void setActionBarInit() {
        if (Utils.checkApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
            final ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(false);
                ab.setDisplayShowTitleEnabled(false);
                ab.setDisplayShowHomeEnabled(false);
            }
        }
    }

    /**
     * On success the Authed code picks the article mode: "0" calls showArticleFragment with 1 and
     * "1" calls it with 0, and any other code falls through to a fixed toast. On failure the
     * server message is toasted. Authed must be non-null on success, since equals is called on it.
     */
    @Override
    protected void handleReceiveResult(BaseDaoManager.RORestResult<ROContent> result) {
        String errorMessage;

        if (result.successful) {
            if (result.Authed.equals("0")) {
                showArticleFragment(result.getRoObject(), 1);
                return;
            } else if (result.Authed.equals("1")) {
                showArticleFragment(result.getRoObject(), 0);
                return;
            } else {
                errorMessage = "免費閱讀贈品已領取";
            }
        } else {
            // An empty failure message gives the user no toast; only develop mode shows a
            // diagnostic one.
            if (TextUtils.isEmpty(result.message)) {
                if (Utils.getDevelopMode()) {
                    Utils.toastText("OnerMainBW: Error Place", true);
                }
                return;
            }
            errorMessage = result.message;
        }

        Utils.toastText(errorMessage, true, this);
    }

    /**
     * Each call returns a new Handler bound to the Looper of the calling thread. Every message
     * dismisses the progress dialog; only what == 512 shows a dialog greeting the external user by
     * email.
     */
    @Override
    public Handler getLoginHandler() {
        // The root view's context is later cast to BaseActivity to show the dialog, so it must be
        // that activity type.
        final Context context = getRootView().getContext();

        return new Handler() {
            @Override
            public void handleMessage(Message object) {
                dismissProgressDialog();
                if (object.what == 512) {
                    // getOneConfig().getExternalUser() must be set when 512 arrives; the email is
                    // appended after the greeting line.
                    String message = CommonHelpers.newBuilderFromString("登入成功\n歡迎")
                            .append(getImplemetationHolder().getOneConfig()
                                    .getExternalUser().getEmail()).toString();
                    ((BaseActivity) context).showSimpleDialog(message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    }, 100);
                                }
                            });
                }
            }
        };
    }

    /**
     * Handles the rank tab only when it is not already selected: it records the Rank tab, opens
     * the rank page and moves the highlight from the previous item to tv_rank. Example: when
     * currentSelectedItem already equals tv_rank, a tap skips this block and goes to the base
     * handler, as taps on all other views do.
     */
    @Override
    public void onClickEvent(View v) {
        int _id = v.getId();
        if (_id == R.id.tv_rank) {
            if (currentSelectedItem == null || _id != currentSelectedItem) {
                currTAB = BaseActivity.CurrTAB.Rank;
                showRankPage();
                changeBackgroundByResource(currentSelectedItem, _id);
                return;
            }
        }
        super.onClickEvent(v);
    }

    /**
     * Static, so they point at the items of the last menu created by any instance.
     */
    static MenuItem settingsCloseMenuItem, animationMenuItem;
    /**
     * True from the settings action until the sliding menu reports that it has closed.
     */
    boolean settingsMenuOpened = false;

    /**
     * The settings action remembers the selected tab in currentItemBeforeToggle, hooks the close
     * listener when a sliding menu exists, refreshes the options menu and toggles the drawer;
     * other items go to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            settingsMenuOpened = true;
            currentItemBeforeToggle = currentSelectedItem;
            SlidingMenu tmpSM = getSlidingMenu();
            if (tmpSM != null) {
                tmpSM.setOnClosedListener(new SlidingMenu.OnClosedListener() {

                    @Override
                    public void onClosed() {
                        settingsMenuOpened = false;
                    }
                });
            }

            invalidateOptionsMenu();
            toggle();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Always returns true, so the menu is displayed whatever the base class returns.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Interrupting playback counts as completion, which tears the video down and requests the
     * promotion; the promotion dialog, if one exists, is then dismissed, and any exception from
     * dismiss is printed and ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (openingVideo != null && openingVideo.isPlaying()) {
            openingVideo.stopVideo();
            onCompletionVideo();
        }
        if (lpf != null) {
            try {
                lpf.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses once between the opening video and the promotion: with the video enabled and not yet
     * shown, it hides the action bar, shows the region, creates and attaches the video view if
     * needed and starts it; otherwise it goes straight to showLoginPromote, which does nothing
     * after its first run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (flVideoRegion != null) {
            if (isOpeningVideoEnabled() && !isVideoShown) {
                // The flag is set before playback starts, so a later resume after a pause or
                // recreation never restarts the video.
                isVideoShown = true;
                if (getActionBar() != null)
                    getActionBar().hide();
                flVideoRegion.setVisibility(View.VISIBLE);
                if (openingVideo == null) {
                    openingVideo = new BaseVideoLayout(this);
                    // Leftover children are cleared so only the new video view occupies the
                    // region.
                    flVideoRegion.removeAllViews();
                    flVideoRegion.addView(openingVideo);
                }

                if (openingVideo != null) {
                    openingVideo.startVideo();
                }
            } else {
                showLoginPromote();
            }
        }
    }

    /**
     * The show is posted to a Handler on the calling thread's Looper, so it runs after the current
     * callback returns; exceptions from show are printed and swallowed.
     */
    protected void showLoginPromote() {
        if (!isPromoteShown) {
            isPromoteShown = true;
            if (lpf == null)
                lpf = new LoginPromoteFragment();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        lpf.show(fragmentManager, "LoginPromote");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the opening video plays
        if (openingVideo != null) {
            // Once the video view exists but has stopped playing, back goes to the base class as
            // usual.
            if (openingVideo.isPlaying()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * After the base teardown, stops and removes any remaining video and drops the promotion
     * dialog reference; the static flags stay set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flVideoRegion != null) {
            flVideoRegion.setVisibility(View.GONE);
            if (openingVideo != null) {
                openingVideo.stopVideo();
                flVideoRegion.removeAllViews();
                openingVideo = null;
            }
        }
        if (lpf != null) {
            lpf = null;
        }
    }

    /**
     * Opens the left drawer when it is closed and closes it when it is open; mDrawerLayout must
     * already be set by onCreatedRoot.
     */
    @Override
    public void toggle() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Maps the rank switcher, bookmark and search fragments to their tab ids; any other fragment
     * is resolved by the base class. Example: a BookmarkFragmentBT yields R.id.tv_bookmark.
     */
    @Override
    protected Integer getTabIdByFragment(Fragment frag) {
        int id;
        if (frag instanceof RankSwitcherFragmentBT) {
            id = R.id.tv_rank;
        } else if (frag instanceof BookmarkFragmentBT) {
            id = R.id.tv_bookmark;
        } else if (frag instanceof SearchFragmentBT) {
            id = R.id.tv_search;
        } else {
            return super.getTabIdByFragment(frag);
        }

        return id;
    }

    /**
     * Opens an article on top of the current page. The dialog dismissal at 1000 ms and the
     * transaction at 500 ms both run on the main Looper, so the dialog stays up about 500 ms after
     * the page is added.
     */
    @Override
    public void callContentPage(final ListController<ROContent> list,
            final ROContent content, final String sectionID,
            final String highLightedString, final int layout) {
        showProgressDialog("載入中。。。", true);
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        dismissDialog();
                    }
                }, 1000);

        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        FragmentManager mFragManager = getSupportFragmentManager();
                        FragmentTransaction mFragTransaction = mFragManager
                                .beginTransaction();
                        Fragment toHideFrag = mFragManager
                                .findFragmentById(R.id.content);
                        if (toHideFrag != null) {
                            mFragTransaction.hide(toHideFrag);
                        }
                        // The content fragment gets its section by ID lookup, the article, the
                        // highlight text only when it is non-empty, and a weak reference to the
                        // list, which does not keep the list alive.
                        ContentFragment cf = getImplemetationHolder()
                                .getContentFragmentInstence();
                        cf.setSection(getImplemetationHolder().getSectionByID(
                                sectionID));
                        cf.setContent(content);
                        if (!TextUtils.isEmpty(highLightedString)) {
                            cf.highLightedString = highLightedString;
                        }
                        if (list != null) {
                            cf.listController = new WeakReference<ListController<ROContent>>(
                                    list);
                        }
                        // The current page is hidden rather than removed, and the back-stack entry
                        // is named by the fragment's tag, so back shows the hidden page again.
                        mFragTransaction.add(R.id.content, cf,
                                "ContentFragmentBT");

                        mFragTransaction.addToBackStack(cf.getTAG());
                        // commitAllowingStateLoss lets the delayed commit run even if the activity
                        // state was saved during the 500 ms wait, at the cost of that change not
                        // being restored with the state.
                        mFragTransaction.commitAllowingStateLoss();
                    }
                }, 500);
    }

    /**
     * Same timing as callContentPage; the section list fragment comes from the implementation
     * holder and is stacked under ArticlesListFragmentBT.
     */
    @Override
    public void callSectionPage(final ROSection section) {
        showProgressDialog("載入中。。。", true);
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        dismissDialog();
                    }
                }, 1000);

        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        FragmentManager mFragManager = getSupportFragmentManager();
                        FragmentTransaction mFragTransaction = mFragManager
                                .beginTransaction();
                        // The fragment in R.id.content is cast to BaseFragment, so only
                        // BaseFragment pages may occupy it when this runs; an article page is also
                        // detached, which releases its view, while other pages are only hidden.
                        BaseFragment toHideFrag = (BaseFragment) mFragManager
                                .findFragmentById(R.id.content);
                        if (toHideFrag != null) {
                            mFragTransaction.hide(toHideFrag);
                            if (toHideFrag instanceof ContentFragment) {
                                mFragTransaction.detach(toHideFrag);
                            }
                        }
                        Fragment targetFrag = getImplemetationHolder()
                                .getSectionDetailFragment(section);
                        mFragTransaction.add(R.id.content, targetFrag,
                                "ArticlesListFragmentBT");

                        mFragTransaction.addToBackStack("ArticlesListFragmentBT");
                        mFragTransaction.commitAllowingStateLoss();
                    }
                }, 500);
    }

    @Override
    public void callBookmarkPage(final int _where) {
        showProgressDialog("載入中。。。", true);
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        dismissDialog();
                    }
                }, 1000);

        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        FragmentManager mFragManager = getSupportFragmentManager();
                        FragmentTransaction mFragTransaction = mFragManager
                                .beginTransaction();
                        // The pop runs at once, before the lookup below, so the page that gets
                        // hidden is the one left after the earlier function page and everything
                        // above it are removed.
                        mFragManager.popBackStackImmediate(
                                "functionFragment",
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        BaseFragment toHideFrag = (BaseFragment) mFragManager
                                .findFragmentById(R.id.content);
                        if (toHideFrag != null) {
                            mFragTransaction.hide(toHideFrag);
                            if (toHideFrag instanceof ContentFragment) {
                                mFragTransaction.detach(toHideFrag);
                            }
                        }
                        Fragment targetFrag = new BookmarkFragmentBT();
                        mFragTransaction.add(R.id.content, targetFrag,
                                "bookmarkFragment");
                        mFragTransaction.show(targetFrag);
                        mFragTransaction.addToBackStack("functionFragment");
                        // A plain commit followed by executePendingTransactions applies the page
                        // at once; unlike the content and section paths, this commit does not
                        // allow state loss.
                        mFragTransaction.commit();
                        mFragManager.executePendingTransactions();
                    }
                }, 500);
    }

    /**
     * Same sequence as callBookmarkPage, with a new search page tagged searchFragment.
     */
    @Override
    protected void callSearchPage() {
        showProgressDialog("載入中。。。", true);
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        dismissDialog();
                    }
                }, 1000);

        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        FragmentManager mFragManager = getSupportFragmentManager();
                        FragmentTransaction mFragTransaction = mFragManager
                                .beginTransaction();

                        mFragManager.popBackStackImmediate(
                                "functionFragment",
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        BaseFragment toHideFrag = (BaseFragment) mFragManager
                                .findFragmentById(R.id.content);
                        if (toHideFrag != null) {
                            mFragTransaction.hide(toHideFrag);
                            if (toHideFrag instanceof ContentFragment) {
                                mFragTransaction.detach(toHideFrag);
                            }
                        }
                        Fragment targetFrag = new SearchFragmentBT();
                        mFragTransaction.add(R.id.content, targetFrag,
                                "searchFragment");
                        mFragTransaction.show(targetFrag);

                        mFragTransaction.addToBackStack("functionFragment");
                        mFragTransaction.commit();
                        mFragManager.executePendingTransactions();
                    }
                }, 500);
    }

    /**
     * Loads the sections of type 4 from the holder and, if there are any, opens a rank switcher
     * under the shared functionFragment back-stack name; an empty list only shows a toast.
     */
    protected void showRankPage() {
        showProgressDialog("載入中。。。", true);
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        dismissDialog();
                    }
                }, 1000);

        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        // The debounce check runs when the delayed task fires, not at tap time.
                        // Example: tasks firing at 1000 ms and 1250 ms differ by 250, which is not
                        // above 299, so the second is dropped; one firing at 1400 ms differs by
                        // 400 and runs.
                        long currentTime = System.currentTimeMillis();
                        // ignore repeated taps within 300 ms
                        if (lastClickTime == 0
                                || currentTime - lastClickTime > 299) {
                            ArrayList<ROSection> reSectionList = getImplemetationHolder()
                                    .getSectionListByType(4);
                            // lastClickTime is updated on both branches, so an empty result also
                            // starts a new 300 ms window.
                            if (reSectionList.size() > 0) {
                                FragmentManager mFragManager = getSupportFragmentManager();
                                FragmentTransaction mFragTransaction = mFragManager
                                        .beginTransaction();

                                mFragManager.popBackStackImmediate(
                                        "functionFragment",
                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                BaseFragment toHideFrag = (BaseFragment) mFragManager
                                        .findFragmentById(R.id.content);
                                if (toHideFrag != null) {
                                    mFragTransaction.hide(toHideFrag);
                                    if (toHideFrag instanceof ContentFragment) {
                                        mFragTransaction.detach(toHideFrag);
                                    }
                                }
                                RankSwitcherFragmentBT rs = new RankSwitcherFragmentBT();
                                // The first section is preselected, and the full list is handed
                                // over as well.
                                rs.setSection(reSectionList.get(0));
                                rs.setSectionlist(reSectionList);
                                mFragTransaction.add(R.id.content, rs,
                                        "RankListFragment");

                                mFragTransaction
                                        .addToBackStack("functionFragment");
                                mFragTransaction.commitAllowingStateLoss();
                            } else {
                                Utils.toastText("尚無提供排行內容，請稍後再試。",
                                        true);
                            }
                            lastClickTime = currentTime;
                        }
                    }
                }, 500);
    }

    @Override
    public void reFreshConnectedLight() {
    }
}
