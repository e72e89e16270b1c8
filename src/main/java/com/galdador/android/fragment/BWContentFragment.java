/*
 * Drives the article reading screen, showing one article at a time in one of two alternating
 * scroll views and moving to the next or previous article on swipe. Around that it adds banner and
 * interstitial ads, an inline audio player for the article's audio URL, text-to-speech from the
 * menu, sharing, bookmarks, font size cycling and a free-quota unlock panel. An accepted swipe
 * goes through handleSwipe, which replaces content and calls switchScrollView to flip the two
 * views and redraw one. It then calls onToggleFlag to refresh font, menu, ads, click tracking and
 * the audio player. The MediaPlayer, its Timer and the seek bar share state across callbacks and
 * are released on detach, while much of the rest (content, section, scroll views, ad containers)
 * is inherited from ContentFragment.
 */
package com.galdador.android.fragment;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.android.container.ContentViewBW;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.customize.AutoSwipeDownViewOnTouchListener;
import com.galdador.customize.ImplemetationHolder;
import com.galdador.fragments.WebPageLoadFragment;
import com.galdador.interfaces.PlayingStatus;
import com.galdador.logger.Utils.Aes;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.ui.BaseContentView;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.libs.framworks.BaseActivity;
import com.libs.framworks.BaseConfig;
import com.libs.framworks.MyThread;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROEvent;
import org.pribeno.rodata.ROSection;
import org.pribeno.rodata.ROSectionManager;
import org.json.JSONException;

public class BWContentFragment extends ContentFragment {
    /**
     * Counts updateContentView calls; on non-phone devices every fifth call loads an interstitial,
     * e.g. calls 5 and 10.
     */
    int displayCount = 0;
    /**
     * Captured in onPrepareOptionsMenuBase so onToggleFlag can later set the gift item's
     * visibility; null until the menu is first prepared.
     */
    Menu optionsMenu;
    TextView descText;
    /**
     * Read by the auto-scroll task; while true the task skips its scroll step but keeps
     * rescheduling itself.
     */
    boolean swipeEnabled;
    /**
     * Built lazily by getBannerAdView and stays null while no phone banner token is configured.
     */
    PublisherAdView bannerAdView = null;

    PublisherInterstitialAd interstitialAd = null;
    private Button btnPlayPause;
    /**
     * Content id recorded by updateArticleView just before it schedules delayed click tracking.
     */
    String clickedContentId = "";
    /**
     * True while the user drags the seek bar, so the timer task stops overwriting the thumb
     * position during the drag.
     */
    private boolean isChanging = false;
    /**
     * Inline audio player; created by initialMediaPlay, and released and set to null by
     * shutdownMediaPlay(true).
     */
    private MediaPlayer mp;
    MenuItem playMenuItem;
    private RelativeLayout rlMediaPlay;
    private SeekBar sbMusic;
    /**
     * Timer and task push the player position into the seek bar once per second; both are created
     * on first play and cancelled in onDetachBase.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Called from onDestroyBase before the base teardown; it goes through getBannerAdView, which
     * builds the banner on demand when a phone token is set.
     */
    private void destroyAdView() {
        if (getBannerAdView() != null) {
            getBannerAdView().destroy();
        }
    }
    /**
     * Creates the player only once and wires its listeners. Then, on every call, it resets the
     * seek bar to 0 of 100 and disables the play button with the preparing label until onPrepared
     * enables it again.
     */
    private void initialMediaPlay() {
        if (mp == null) {
            mp = new MediaPlayer();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    if (rlMediaPlay != null) {
                        // The audio bar is hidden when the current article has no audio URL; if
                        // content is null, the bar is shown.
                        if (getContent()!=null&&TextUtils.isEmpty(getContent().getAudioUrl())) {
                            rlMediaPlay.setVisibility(View.GONE);
                        } else {
                            rlMediaPlay.setVisibility(View.VISIBLE);
                        }
                    }
                    if (sbMusic != null) {
                        // The seek bar max is the duration in milliseconds, so the timer's
                        // getCurrentPosition values use the same unit.
                        sbMusic.setMax(player.getDuration());
                        sbMusic.setVisibility(View.VISIBLE);
                    }
                    if (btnPlayPause != null) {
                        btnPlayPause.setText("播放");
                        btnPlayPause.setEnabled(true);
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (btnPlayPause != null) {
                        btnPlayPause.setText("播放");
                    }
                    // A completion reported at least one second before the end is treated as a
                    // dropped stream, and the player is prepared again if the network is up; e.g.
                    // duration 180000 and position 150000 gives 30000 ≥ 1000.
                    if ((player.getDuration() - player.getCurrentPosition()) >= 1000) {
                        if (Utils.hasNetwork()) {
                            prepareMediaPlay();
                        }
                    }
                }
            });
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer player, int percent) {
                    if (sbMusic != null) {
                        // Scales the buffered percent to the seek bar range; with max 180000 and
                        // 40 percent, secondary progress becomes 72000.
                        sbMusic.setSecondaryProgress((sbMusic.getMax() * percent) / 100);
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener after an
                    // error, which can lead to the re-prepare check above.
                    return false;
                }
            });
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    System.out.println();
                }
            });
        }
        // Runs even when the player already existed, so each prepare starts the bar from zero.
        if (sbMusic != null) {
            sbMusic.setMax(100);
            sbMusic.setProgress(0);
            sbMusic.setSecondaryProgress(0);
        }
        if (btnPlayPause != null) {
            btnPlayPause.setText("準備");
            btnPlayPause.setEnabled(false);
        }
    }
    /**
     * Returns the view's on-screen bounds in pixels, or null for a null view or when
     * getLocationOnScreen throws a NullPointerException; e.g. a 200x50 view at (10, 300) gives
     * left 10, top 300, right 210, bottom 350.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) {
            return null;
        }
        Rect location = null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return location;
        }
        location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }
    /**
     * Makes sure a player exists, pauses any current playback, then resets it and starts
     * asynchronous preparation from the article's audio URL; onPrepared later enables the button.
     * With no audio URL the bar is hidden; when offline, a dialog is shown and the bar is hidden.
     */
    private void prepareMediaPlay() {
        initialMediaPlay();
        shutdownMediaPlay(false);
        if (mp != null) {
            if (getContent() != null &&!TextUtils.isEmpty(getContent().getAudioUrl())) {
                // reset returns the player to the idle state so setDataSource may be called again
                // after an earlier prepare.
                mp.reset();
                // Any failure in this block is only logged, leaving the button disabled with the
                // preparing label set by initialMediaPlay.
                try {
                    // no local audio file is used, so the stream URL is always taken
                    String audioLocalFile = "";
                    if (!TextUtils.isEmpty(audioLocalFile)) {
                        mp.setDataSource(audioLocalFile);
                        mp.prepareAsync();
                        if (rlMediaPlay == null) {
                            return;
                        }
                        rlMediaPlay.setVisibility(View.VISIBLE);
                    } else if (Utils.hasNetwork()) {
                        String url = getContent().getAudioUrl();
                        mp.setDataSource(url);
                        // prepareAsync returns at once; the onPrepared callback signals when the
                        // stream can be started.
                        mp.prepareAsync();
                        if (rlMediaPlay == null) {
                            return;
                        }
                        rlMediaPlay.setVisibility(View.VISIBLE);
                    } else {
                        showSimpleDialog("此首歌曲無法離線收聽，請開啟網路後再試一次");
                        if (rlMediaPlay != null) {
                            rlMediaPlay.setVisibility(View.GONE);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e2) {
                    e2.printStackTrace();
                } catch (IllegalStateException e3) {
                    e3.printStackTrace();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            } else if (rlMediaPlay != null) {
                rlMediaPlay.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Pauses playback if it is running. With bDestroy it also stops and releases the player and
     * clears the field, so the next initialMediaPlay builds a new one.
     */
    private void shutdownMediaPlay(boolean bDestroy) {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
                if (btnPlayPause != null) {
                    btnPlayPause.setText("播放");
                }
            }
            if (bDestroy) {
                mp.stop();
                mp.release();
                mp = null;
            }
        }
    }
    /**
     * Pauses if playing; otherwise starts playback, sets the pause label and makes sure the
     * progress timer is running. With no player it prepares one and calls itself again, and the
     * second call takes the non-null branch.
     */
    private void toggleAudioPlay() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
                if (btnPlayPause != null) {
                    btnPlayPause.setText("播放");
                }
                return;
            }
            mp.start();
            if (btnPlayPause != null) {
                btnPlayPause.setText("暫停");
            }
            // The timer is created once and keeps running across pauses, so later plays reuse it.
            if (mTimer == null) {
                mTimer = new Timer();
                if (mTimerTask == null) {
                    mTimerTask = new TimerTask() {
                        public void run() {
                            // Skipped while the user drags the seek bar so the thumb is not pulled
                            // back mid-drag.
                            if (isChanging) return;
                            if (mp != null &&sbMusic != null) {
                                sbMusic.setProgress(mp.getCurrentPosition());
                            }
                        }
                    };
                }
                // Runs at once and then every 1000 ms on the Timer's own background thread.
                mTimer.schedule(mTimerTask, 0, 1000);
            }
        } else {
            prepareMediaPlay();
            toggleAudioPlay();
        }
    }
    /**
     * Chooses adBlock when enable is true and adBlock2 otherwise, moves the banner into it and
     * requests a fresh ad.
     */
    @Override
    protected void setAdMode(Boolean enable) {
        super.setAdMode(enable);
        ViewGroup containerGroup = enable ? adBlock : adBlock2;
        if (containerGroup != null && isAdded() && getBannerAdView() != null) {
            // getChildAt returns null for an out-of-range index, so with childCount 0 the index -1
            // gives null and the banner is added only to an empty container.
            if (containerGroup.getChildAt(containerGroup.getChildCount() - 1) == null) {
                // A view can have only one parent and addView throws if the banner is still
                // attached elsewhere, so it is detached first.
                if (getBannerAdView().getParent() != null) {
                    ((ViewGroup) getBannerAdView().getParent()).removeView(getBannerAdView());
                }
                containerGroup.addView(getBannerAdView());
                if (getBannerAdView() != null) {
                    getBannerAdView().loadAd(new PublisherAdRequest.Builder().build());
                }
            }
        }
    }
    /**
     * Gates sharing. When offline it shows a dialog and stops. The gift path requires a purchased
     * article or a paying user. The plain path checks whether the Facebook share dialog can be
     * presented and shows a notice when it cannot, then still proceeds to confirmShare.
     */
    protected void shareArticle(boolean sendPresent) {
        if (!Utils.hasNetwork()) {
            showSimpleDialog("此功能需在網路連線下才能使用", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog();
                }
            });
            return;
        }
        if (sendPresent) {
            boolean isPurchasedArticle;
            if (getCurrentBaseContentView().isPurchased() || getCustomizeHolder().isPayUser()) {
                isPurchasedArticle = true;
            } else {
                isPurchasedArticle = false;
            }
            if (!isPurchasedArticle) {
                showSimpleDialog("使用此功能需已付費或為登入為付費會員", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }
                });
                return;
            }
            // purchaseState is sent with the share request in onShareConfirmed, and displayMode
            // picks the channel in showShareResult.
            purchaseState = "1";
            displayMode = 1;
        } else if (FacebookDialog.canPresentShareDialog(activityRef.get(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            purchaseState = "0";
            displayMode = 0;
        } else {
            showSimpleDialog("無 Facebook APP，\n您必須要安裝 Facebook APP 才能使用此功能。", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog();
                }
            });
            purchaseState = "0";
            displayMode = 0;
        }
        confirmShare();
    }
    /**
     * Reapplies everything tied to the current article: font size, click tracking and ads, the
     * web-link button, gift-item visibility and the audio player. direction is null on first
     * layout, which makes updateArticleView skip click tracking.
     */
    @Override
    protected void onToggleFlag(Boolean direction) {
        super.onToggleFlag(direction);
        applyFontSize();
        updateArticleView(direction);
        if (button != null) {
            // The read-on-web button is shown only when the article has a link URL.
            if (TextUtils.isEmpty(content.getLinkUrl())) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
            }
        }
        if (optionsMenu != null) {
            if (content != null) {
                MenuItem payMenu = optionsMenu.findItem(R.id.ab_send_present);
                if (payMenu != null) {
                    // The gift item is hidden when the content type is empty or equals
                    // NO_PRESENT_TYPE.
                    payMenu.setVisible(TextUtils.isEmpty(content.getType()) || content.getType().equals(ContentFragment.NO_PRESENT_TYPE) ? false : true);
                }
            }
        }
        // Prepares audio for the new article, pausing whatever was playing before.
        prepareMediaPlay();
    }

    /**
     * Moves to the next (true) or previous article and returns true only when the article changed.
     * Attempts within delayMillis of createdDate are ignored, and createdDate is reset on every
     * accepted attempt, even one that finds no article.
     */
    @Override
    protected boolean handleSwipe(Boolean next)
    {
        boolean ret = false;
        long millisec = CommonHelpers.currentTimeMillis() - createdDate.getTime();
        if (millisec > delayMillis)
        {
            if (next && getCurrentIndex() != null && getContentList() != null)
            {
                // Prefetches when within ten items of the list end; e.g. index 41 in a 50-item
                // list gives 51 > 50, so more contents are loaded.
                if ((getCurrentIndex()+10) > getContentList().size())
                    loadMoreContents(false);
            }
            createdDate = new Date();
            if (listController!=null)
            {
                ROContent newContent;
                if (next)
                    newContent = getNextContent2();
                else
                    newContent = getPrevContent2();

                // null means the edge of the list was reached; an equal id means the neighbour is
                // the article already shown.
                if (newContent == null)
                {
                    String alertText = (next) ? "已經是最後一篇文章。" : "已經是第一篇文章。";
                    Utils.toastText(alertText,false);
                }
                else if (newContent.getId().equals(content.getId()))
                {
                    Utils.toastText("沒有其他文章。",false);
                }
                else
                {
                    // Marks the article read and saves it locally only when it is not yet marked,
                    // so repeat visits skip the write.
                    if (!"true".equals(newContent.getIsRead()))
                    {
                        newContent.setIsRead("true");
                        getCustomizeHolder().getROContentManager().updateLocal(newContent, true, false);
                    }

                    // Gets pageIndex before switchScrollView flips it, so it receives the index
                    // set by the previous flip.
                    showViewAt(pageIndex);

                    // content is replaced before switchScrollView, whose updateContentView draws
                    // getContent() into the page it selects.
                    content = newContent;

                    // update the pagination range
                    int cult = (next) ? getCurrentIndex()+1 : getCurrentIndex()-1;
                    // e.g. index 7 becomes 8 on next and 6 on previous.
                    setCurrIndex(cult);

                    switchScrollView();

                    // Passing a non-null direction lets updateArticleView schedule click tracking
                    // for the new article.
                    onToggleFlag(next);
                    setActionBarInit();
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Refreshes through the base class, then re-titles the action bar for the current section.
     */
    @Override
    public void callRefresh()
    {
        super.callRefresh();
        setActionBarInit();
        System.out.println("DEBUG: call contentfarment");
    }
    /**
     * Passes the authorisation flag straight to setAdMode, which uses it to choose the ad
     * container.
     */
    protected void loadBannerAd(Boolean isPass) {
        setAdMode(isPass);
    }
    /**
     * Requests an interstitial, which the listener in getInterstitialAd shows as soon as it loads;
     * does nothing when no interstitial token is set.
     */
    public void displayInterstitial() {
        if (getInterstitialAd() != null) {
            getInterstitialAd().loadAd(new PublisherAdRequest.Builder().build());
        }
    }
    /**
     * With a non-null direction it schedules click tracking five seconds later. On API 11 and up
     * it starts the auto-scroll loop once. It then refreshes the current page view and places its
     * banner.
     */
    protected void updateArticleView(Boolean next) {
        if (next != null) {
            clickedContentId = content.getContentID();
            // After 5000 ms on the scroll view's handler it queues a ClickContent event and sends
            // an analytics event for whatever article is current at that moment.
            mainScrollView.postDelayed(new Runnable() {
                public void run() {
                    if (clickedContentId.equals(content.getContentID())) {
                        ROEvent click = new ROEvent();
                        click.setEventtype("ClickContent");
                        click.setId(content.getContentID());
                        click.setKeyy(content.getContentID());
                        click.setValue("1");
                        // Added to a shared pending list rather than sent at once.
                        ROEvent.getPendingEvents().add(click);
                    }
                    if (getCustomizeHolder() != null) {
                        getCustomizeHolder().sendGAEvent(null,"Page_ArticleList", "OnArticleClick", content.getTitle(),1L);
                    }
                }
            }, 5000);
        }
        if (Utils.checkApiLevel(11)) {
            // pendingTask is created once and then reposts itself, so later calls never start a
            // second loop.
            if (pendingTask == null) {
                pendingTask = new Runnable() {
                    public void run() {
                        // Scrolls down getSpeedStep pixels per tick unless an ad is shown or
                        // hidden or swipeEnabled is set.
                        if (!(adShown || swipeEnabled || adHidden)) {
                            smoothScrollView.scrollTo(smoothScrollView.getScrollX(), smoothScrollView.getScrollY() + getSpeedStep());
                        }
                        // Reposting stops once the activity is gone or finishing; each tick waits
                        // getSpeedFactor milliseconds.
                        if (!(activityRef == null || activityRef.get() == null || activityRef.get().isFinishing())) {
                            smoothScrollView.postDelayed(pendingTask, (long) getSpeedFactor());
                        }
                    }
                };
                if (smoothScrollView != null) {
                    smoothScrollView.postDelayed(pendingTask, 0);
                }
            }
        }
        if (getCurrentBaseContentView() != null){
            getCurrentBaseContentView().refreshContent();
            // The banner goes into adBlock when the page reports an authorised pass, otherwise
            // into adBlock2.
            loadBannerAd(getCurrentBaseContentView().isAuthrizedPass());
        }

    }
    /**
     * Factory hook for the fragment that opens the article's link URL.
     */
    protected WebPageLoadFragment createWebPageFragment(String url) {
        return new WebPageLoadFragment(url);
    }
    @Override
    public ContentViewBW getCurrentBaseContentView() {
        // Narrowing cast that throws ClassCastException if the base holds another view type.
        return (ContentViewBW) super.getCurrentBaseContentView();
    }
    /**
     * Returns the base holder cast to the customised type; getImplemetationHolder below returns
     * this, so both names yield one object.
     */
    protected ImplemetationHolder getCustomizeHolder() {
        return (ImplemetationHolder) super.getImplemetationHolder();
    }
    @Override
    public com.galdador.util.ImplemetationHolder getImplemetationHolder() {
        return getCustomizeHolder();
    }
    @Override
    public ContentViewBW getOtherBaseContentView() {
        return (ContentViewBW) super.getOtherBaseContentView();
    }
    /**
     * When no section is set, builds one named after the app and caches it in the field.
     */
    @Override
    public ROSection getSection() {
        if (section == null) {
            section = new ROSection();
            section.setSectionName(getResources().getString(R.string.app_name));
        }
        return section;
    }
    /**
     * Shows a progress dialog, calls the share API off the main thread, then on the main thread
     * opens the channel chosen by displayMode or reports failure. shareResult is null after a
     * JSONException, which leads to the connection-failure toast.
     */
    @Override
    protected void onShareConfirmed() {
        showProgressDialog("載入中", true, true);

        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    // Runs on the AsyncTask worker; shareResult is a field that onPostExecute
                    // later reads on the main thread.
                    shareResult = getCustomizeHolder().getROContentManager().ShareArticle("2", content.getContentID(), purchaseState);
                } catch (JSONException e) {
                    e.printStackTrace();
                    shareResult = null;
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                showShareResult();
            }

            protected void showShareResult() {
                if (shareResult == null) {
                    Utils.toastText("連線失敗，請稍後再試一次。", true);
                } else if (shareResult.successful && isAdded()) {
                    if (displayMode == 0) {
                        //facebook
                        boolean startedActivity = ((OnerMainBW) activityRef.get()).shareArticleByFacebook(getResources().getString(R.string.fb_app_name), content.getTitle(), content.getSubtitle(), content.getImgURL(), getCustomizeHolder().getShareApp().GoogleStoreAdress + "token=" + (String) shareResult.getRoObject() + "&cust=" + getCustomizeHolder().getVariableStore().getCust(), content.getAbstract());
                        // startedActivity is false when no app accepted the share. The link passed
                        // in is built from the store address, the token in shareResult and the
                        // cust value.
                        if (!startedActivity){
                            Utils.toastText("此裝置無對應程式",true);
                        }
                    } else {
                        //share via line
                        shareVia(displayMode, content.getTitle());
                    }
                } else {
                    // Reached on an unsuccessful result or when detached. The limit message gets
                    // an extra qualifier only for one particular cust value.
                    String limitText = CommonHelpers.appendTwoStrings(CommonHelpers.newBuilderFromString("已超過"),
                            "BWOner".equals(getCustomizeHolder().getVariableStore().getCust()) ? "每月":"", "每週上限");

                    Utils.toastText(limitText, true);
                }
                // Reached after all three outcomes, so the progress dialog is closed in each case.
                dismissProgressDialog();
            }
        }.execute(new Void[0]);
    }
    /**
     * When the fragment is re-created, it reloads the article from local storage by the saved
     * "ContentID" and the section from the holder by "SectionID", but only for fields that are
     * still null.
     */
    @Override
    public void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);
        if (savedInstanceState != null) {
            if (content == null) {
                content = getCustomizeHolder().getROContentManager().getContentFromLocal(savedInstanceState.getString("ContentID"));
            }
            if (section == null) {
                section = getCustomizeHolder().getSectionByID(savedInstanceState.getString("SectionID"));
            }
        }
    }
    /**
     * Inflates the article menu on top of the base menu; onPrepareOptionsMenuBase later clears it
     * and inflates it again.
     */
    @Override
    public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenuBase(menu, inflater);
        inflater.inflate(R.menu.contentspage, menu);
    }
    @Override
    public void onDestroyBase() {
        destroyAdView();
        super.onDestroyBase();
    }

    /**
     * Releases the inline player and cancels its timer. A cancelled Timer cannot schedule again,
     * so both fields are set to null and toggleAudioPlay can create new ones; purge drops
     * cancelled tasks.
     */
    @Override
    public void onDetachBase() {
        super.onDetachBase();
        shutdownMediaPlay(true);
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
    /**
     * Handles the popup, text-to-speech, share, gift, bookmark and auto-scroll items. The popup
     * and play branches do not return, so they also reach the final base call.
     */
    @Override
    public Boolean onOptionsItemSelectedBase(MenuItem item) {
        if (item.getItemId() == R.id.action_pop_menu) {
            PopupWindow pp = popupDisplay();
            View anchorView = getMajorView().findViewById(R.id.v_interval_top);
            pp.setAnimationStyle(0);
            // Below API 24 the popup drops down under the anchor; from 24 it is placed at the
            // anchor's screen coordinates. Above 24 its height is clamped when it is match-parent
            // (-1) or not smaller than the major view; e.g. view 1800 and anchor 120 gives 1680.
            if (Build.VERSION.SDK_INT < 24) {
                pp.showAsDropDown(anchorView);
            } else {
                int[] a = new int[2];
                anchorView.getLocationOnScreen(a);
                if (Build.VERSION.SDK_INT > 24) {
                    int height = pp.getHeight();
                    if (height == -1 || getMajorView().getHeight() <= height) {
                        pp.setHeight(getMajorView().getHeight() - anchorView.getHeight());
                    }
                }
                // Gravity 0 with absolute screen coordinates: x is the anchor's left, y is the
                // anchor's top plus its height, just below it.
                pp.showAtLocation(anchorView, 0, a[0], a[1] + anchorView.getHeight());
            }
        } else if (item.getItemId() == R.id.action_play) {
            // Kept so the playback callbacks can change this item's icon.
            if (playMenuItem == null) {
                playMenuItem = item;
            }
            // The first press requests server TTS audio for this article; later presses switch
            // between pause and resume.
            if (getCurrentPlayingStatus() != PlayingStatus.nonInitialized) {
                if (getCurrentPlayingStatus() == PlayingStatus.isPlaying) {
                    pausePlay();
                } else {
                    resumePlay();
                }
            } else {
                playAudio(getCustomizeHolder().getVariableStore().getDomain() + "/Contents/GetTTSAudioByContentID?cust=" + getCustomizeHolder().getVariableStore().getCust() + "&Version=2&ArticleID=" + getContent().getContentID() + "&FieldNames=title,abstract,imgdesc,contenthtml");
            }
            // Separately toggles on-device speech: stop if speaking, otherwise speak the article
            // text, or go straight to onPlayCompletion when there is no HTML.
            if (isSpeaking()) {
                stopSpeaking();
            } else if (!TextUtils.isEmpty(getContent().getContentHtml())) {
                // Tries Aes.decrypt keyed by the title first; defaultString falls back to the raw
                // HTML when decrypt returns null, and Html.fromHtml strips markup before speaking.
                speak(Html.fromHtml(StringUtils.defaultString(Aes.decrypt(getContent().getContentHtml(), getContent().getTitle()), getContent().getContentHtml())).toString());
            } else {
                onPlayCompletion();
            }
        }
        if (item.getItemId() == R.id.ab_share) {
            shareArticle(false);
            return true;
        } else if (item.getItemId() == R.id.ab_send_present) {
            shareArticle(true);
            return true;
        } else if (item.getItemId() == R.id.ab_add_bookmark) {
            addBookmark();
            return true;
        } else if (item.getItemId() == R.id.action_autoSwipe) {
            // Flips a global static flag, so the change holds for every screen that reads
            // BaseConfig.AUTO_SWIPE.
            BaseConfig.AUTO_SWIPE = !BaseConfig.AUTO_SWIPE;
            DialogInterface.OnClickListener onYesClickListener;
            String alertText;
            if (BaseConfig.AUTO_SWIPE) {
                onYesClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }
                };
                alertText = "自動捲動功能開啟\n單點螢幕可《啟動/關閉》捲動功能！\n上下快速刷動螢幕可《增加/減慢》文章捲動速度";
            } else {
                onYesClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }
                };
                alertText = "自動捲動功能關閉";
            }
            showSimpleDialog(alertText, onYesClickListener);
            return true;
        }
        return super.onOptionsItemSelectedBase(item);
    }
    /**
     * Pauses the banner and its web view, and pauses inline audio without releasing the player.
     */
    @Override
    public void onPauseBase() {
        super.onPauseBase();
        if (getBannerAdView() != null) {
            getBannerAdView().pause();
            pauseWebView(getBannerAdView());
        }
        shutdownMediaPlay(false);
    }
    /**
     * Shows the prepare icon while TTS is paused.
     */
    @Override
    public void onPausePlay() {
        if (playMenuItem != null) {
            playMenuItem.setIcon(R.drawable.icon_play_prepare_32);
        }
    }
    /**
     * In "multiple" TTS mode, finishing an article swipes to the next one and, if the swipe
     * succeeds, starts its TTS audio 5000 ms later. If the swipe fails, nothing more plays. In any
     * other mode the icon is reset to off.
     */
    @Override
    public void onPlayCompletion() {
        super.onPlayCompletion();
        if ("multiple".equals(getCustomizeHolder().getVariableStore().getTssType())) {

            if(handleSwipe(true)) {
                // new Handler() binds to the calling thread's Looper, so this callback must run on
                // a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playAudio(getCustomizeHolder().getVariableStore().getDomain() + "/Contents/GetTTSAudioByContentID?cust=" + getCustomizeHolder().getVariableStore().getCust() + "&Version=2&ArticleID=" + getContent().getContentID() + "&FieldNames=title,abstract,imgdesc,contenthtml");
                    }
                }, 5000);
            }
        } else if (playMenuItem != null) {
            playMenuItem.setIcon(R.drawable.icon_play_off_32);
        }
    }
    /**
     * Both error callbacks reset the icon to off; the exception variant also closes the progress
     * alert.
     */
    @Override
    public void onPlayError(MediaPlayer mediaPlayer, int i, int i2) {
        super.onPlayError(mediaPlayer, i, i2);
        if (playMenuItem != null) {
            playMenuItem.setIcon(R.drawable.icon_play_off_32);
        }
    }
    @Override
    public void onPlayError(Exception e) {
        super.onPlayError(e);
        if (playMenuItem != null) {
            playMenuItem.setIcon(R.drawable.icon_play_off_32);
        }
        dismissAlertDialog();
    }
    /**
     * Shows the prepare icon and a progress alert, which onPlayStart and onPlayError(Exception)
     * later dismiss.
     */
    @Override
    public void onPlayPrepare() {
        super.onPlayStart();
        if (playMenuItem != null) {
            playMenuItem.setIcon(R.drawable.icon_play_prepare_32);
        }
        alertMessage("處理中，請稍待", false);
    }
    @Override
    public void onPlayPrepared() {
        super.onPlayPrepared();
    }
    @Override
    public void onPlayStart() {
        super.onPlayStart();
        if (playMenuItem != null) {
            playMenuItem.setIcon(R.drawable.icon_play_32);
        }
        dismissAlertDialog();
    }
    /**
     * Stores the menu. While attached, it clears the menu and inflates the article menu again,
     * replacing what the base added, then sets gift-item visibility from the content type the same
     * way onToggleFlag does.
     */
    @Override
    public void onPrepareOptionsMenuBase(Menu menu) {
        optionsMenu = menu;
        super.onPrepareOptionsMenuBase(menu);
        if (isAdded() && activityRef != null && activityRef.get() != null) {
            MenuInflater inflater = activityRef.get().getMenuInflater();
            if (inflater != null) {
                menu.clear();
                inflater.inflate(R.menu.contentspage, menu);
                if (optionsMenu != null) {
                    if (content != null) {
                        MenuItem payMenu = optionsMenu.findItem(R.id.ab_send_present);
                        if (payMenu != null) {
                            payMenu.setVisible(TextUtils.isEmpty(content.getType()) || content.getType().equals(ContentFragment.NO_PRESENT_TYPE) ? false : true);
                        }
                    }
                }
                menu.findItem(R.id.action_play);
            }
        }
    }
    /**
     * Resumes the banner and the web views of both pages: the current page and the page held by
     * scrollView.
     */
    @Override
    public void onResumeBase() {
        super.onResumeBase();
        if (getBannerAdView() != null) {
            getBannerAdView().resume();
            resumeWebView(getBannerAdView());
        }
        if (getCurrentBaseContentView() != null) {
            getCurrentBaseContentView().resumeWebView();
        }
        // After switchScrollView, scrollView holds the other page; its first child is cast to
        // ContentViewBW, so it must be that type.
        if (scrollView != null && scrollView.getChildAt(0) != null) {
            ((ContentViewBW) scrollView.getChildAt(0)).resumeWebView();
        }
    }
    @Override
    public void onResumePlay() {
        super.onResumePlay();
        if (playMenuItem != null) {
            playMenuItem.setIcon(R.drawable.icon_play_32);
        }
    }
    /**
     * Binds the optional views, wires the player button, seek bar and web-link button, then builds
     * the first page with switchScrollView and onToggleFlag(null). The player views must be bound
     * first because onToggleFlag prepares audio and updates them.
     */
    @Override
    public void onViewCreatedBase(View view, Bundle savedInstanceState) {
        super.onViewCreatedBase(view, savedInstanceState);
        setSwipeInterceptDirection(1);
        RelativeLayout metaBanner = (RelativeLayout) view.findViewById(R.id.phone_article_layout);
        mainScrollView = (ScrollView) view.findViewById(R.id.sv_collection);
        descText = (TextView) view.findViewById(R.id.tv_ad_desc);
        // checkResourceId guards each lookup, so a layout without that id leaves the field null.
        if (Utils.checkResourceId(R.id.class, "ll_Ad_Title")) {
            containerGroup = (ViewGroup) view.findViewById(R.id.ll_Ad_Title);
        }
        if (Utils.checkResourceId(R.id.class, "btn_read_web")) {
            button = (Button) view.findViewById(R.id.btn_read_web);
        }
        if (Utils.checkResourceId(R.id.class, "v_desc_part_line")) {
            view.findViewById(R.id.v_desc_part_line);
        }
        if (Utils.checkResourceId(R.id.class, "btn_play_pause")) {
            btnPlayPause = (Button) view.findViewById(R.id.btn_play_pause);
        }
        if (Utils.checkResourceId(R.id.class, "sb_music")) {
            sbMusic = (SeekBar) view.findViewById(R.id.sb_music);
        }
        if (Utils.checkResourceId(R.id.class, "rl_media_play")) {
            rlMediaPlay = (RelativeLayout) view.findViewById(R.id.rl_media_play);
        }
        if (btnPlayPause != null) {
            btnPlayPause.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleAudioPlay();
                }
            });
        }
        if (sbMusic != null) {
            sbMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    System.out.println();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    isChanging = true;
                }

                // Seeks only when the drag ends; progress is in milliseconds because onPrepared
                // set the max to the duration.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    isChanging = false;
                    if (mp != null) {
                        mp.seekTo(seekBar.getProgress());
                    }
                }
            });
        }
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    if (!Utils.hasNetwork()) {
                        showSimpleDialog("此功能需在網路連線下才能使用", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dismissDialog();
                            }
                        });
                        return;
                    }
                    // Adds the web page over the article in R.id.content and pushes a back-stack
                    // entry, so Back returns to the article.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.content, createWebPageFragment(content.getLinkUrl()), "webViewFragment");
                    transaction.addToBackStack(getClass().getName());
                    transaction.commit();
                }
            });
        }
        switchScrollView();
        onToggleFlag(null);
    }

    /**
     * Fills the free-quota panel. A worker thread requests the quota; for a logged-in user with no
     * cached quota, the calling thread waits for it with join. No user gives a login prompt; zero
     * quota leaves only purchase; a positive quota offers reading with the remaining count; an
     * unknown quota shows generic unlock text.
     */
    @Override
    protected void onLayoutUpdated() {
        Thread t = new MyThread(new Runnable() {
            public void run() {
                getCustomizeHolder().getROSectionManager().AcquireFreeQuota("1", true);
            }
        });
        t.start();
        if (descText != null) {
            // null means no quota is known yet.
            Integer acquiredQuota = getCustomizeHolder().getROSectionManager().getFreeArticleQuota();
            // a logged-in user without a cached quota waits for the quota request
            if (getCustomizeHolder().getOneConfig().getOneUser() != null && acquiredQuota == null) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                acquiredQuota = getCustomizeHolder().getROSectionManager().getFreeArticleQuota();
            }
            if (containerGroup != null) {
                containerGroup.setVisibility(View.VISIBLE);
            }
            if (buyButton != null) {
                buyButton.setVisibility(View.VISIBLE);
            }
            if (useQuotaButton != null) {
                useQuotaButton.setVisibility(View.VISIBLE);
            }

            if (useQuotaButton != null) {
                useQuotaButton.setText("免費閱讀");
            }
            if (getCustomizeHolder().getOneConfig().getOneUser() == null) {
                if (useQuotaButton != null) {
                    useQuotaButton.setText("登入會員");
                }
                descText.setText(Html.fromHtml("您尚未登入晨光會員，請先登入會員，晨光會員每月可免費閱讀4篇文章。付費會員則可無限閱讀！"));
            } else if (acquiredQuota != null) {
                if (acquiredQuota == 0) {
                    descText.setText(Html.fromHtml("您這個月的免費閱讀已達上限，請參考付費方案，可無限閱讀"));
                    if (containerGroup != null) {
                        containerGroup.setVisibility(View.GONE);
                    }
                    if (buyButton != null) {
                        buyButton.setVisibility(View.VISIBLE);
                    }
                    if (useQuotaButton != null) {
                        useQuotaButton.setVisibility(View.GONE);
                    }
                } else {
                    // e.g. a quota of 3 puts 3 into the remaining-count text, hides the buy button
                    // and relabels the quota button to read this article.
                    descText.setText(Html.fromHtml("您的免費閱讀文章數尚餘" + acquiredQuota + "篇"));
                    if (containerGroup != null) {
                        containerGroup.setVisibility(View.GONE);
                    }
                    if (buyButton != null) {
                        buyButton.setVisibility(View.GONE);
                    }
                    if (useQuotaButton != null) {
                        useQuotaButton.setVisibility(View.VISIBLE);
                    }
                    if (useQuotaButton != null) {
                        useQuotaButton.setText("閱讀本篇文章");
                    }
                }
            } else {
                descText.setText(Html.fromHtml("請點擊下方免費閱讀以解鎖文章"));
            }
        }
        if (buyButton != null) {
            buyButton.setText("付費方案");
            buyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showPurchasePage();
                }
            });
        }
        // Sends users who are not logged in to the member screen. Otherwise, when online, it
        // spends one free read on a worker thread and handles the result on the main thread.
        if (useQuotaButton != null) {
                useQuotaButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (getCustomizeHolder().getOneConfig().getOneUser() == null) {
                            ((OnerMainBW) getActivity()).callMemberFragment(0);
                        } else if (Utils.hasNetwork()) {
                            showSimpleDialog("連結中，請稍待", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissDialog();
                                }
                            });
                            new MyThread(new Runnable() {
                                public void run() {
                                    try {
                                        // Blocking network request, run on the MyThread worker
                                        // rather than the main thread.
                                        final ROSectionManager.ROArticleQuota quotaResult = getCustomizeHolder().getROSectionManager().AcquireFreeQuota("1", false);
                                        dismissDialog();
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            public void run() {
                                                // A "NotLogin" detail sends the user to the member
                                                // screen just like a missing user; any other
                                                // non-empty detail is shown in a dialog.
                                                if (getCustomizeHolder().getOneConfig().getOneUser() == null || "NotLogin".equals(quotaResult.messageDetail)) {
                                                    ((OnerMainBW) getActivity()).callMemberFragment(0);
                                                } else if (StringUtils.isNotEmpty(quotaResult.messageDetail)) {
                                                    showSimpleDialog(quotaResult.messageDetail, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dismissDialog();
                                                        }
                                                    });
                                                }
                                                // exceeded equal to 0 means the read was granted:
                                                // the expiry is stored on the article, saved
                                                // locally, and the screen refreshed one second
                                                // later.
                                                if (quotaResult.exceeded == 0) {
                                                    getContent().setFreeQuotaDate(quotaResult.expiredTime);
                                                    getCustomizeHolder().getROContentManager().updateLocal(getContent(), true);
                                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            callRefresh();
                                                        }
                                                    }
                                                            , 1000);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        // Any exception from the request or the post reports a
                                        // connection failure.
                                        showSimpleDialog("連線失敗，請稍後再試一次。", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dismissDialog();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } else {
                            showSimpleDialog("無網路連線，請開啟網路後再重試一次。", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissDialog();
                                }
                            });
                        }
                    }
                });
        }
        TextUtils.isEmpty(content.getType());
    }

    /**
     * Builds a full-screen, focusable settings popup that closes when its backdrop is tapped. The
     * fl_line_share and speech entries are dimmed with a closed lock unless the article is
     * purchased or the user pays (share) or the page reports an authorised pass (speech); the
     * locked speech entry gets no click handler.
     */
    public PopupWindow popupDisplay() {
        final PopupWindow popupWindow = new PopupWindow(getContext());
        View layout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_setting_content_page, null);
        FrameLayout flAddBMark = (FrameLayout) layout.findViewById(R.id.fl_add_book_mark);
        FrameLayout flLineShare = (FrameLayout) layout.findViewById(R.id.fl_line_share);
        FrameLayout flSpeakArticle = (FrameLayout) layout.findViewById(R.id.fl_speak_article);
        ImageView ivLockSpeakArticle = (ImageView) layout.findViewById(R.id.iv_lock_speak_article);
        FrameLayout flFBShare = (FrameLayout) layout.findViewById(R.id.fl_fb_share);
        ImageView ivLockLineShare = (ImageView) layout.findViewById(R.id.iv_lock_line_share);
        TextView tvSpeakArticle = (TextView) layout.findViewById(R.id.tv_speak_article);
        TextView tvLineSHare = (TextView) layout.findViewById(R.id.tv_line_share);
        layout.findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ImageView ivPlayingSpeakArticle = (ImageView) layout.findViewById(R.id.iv_playing_speak_article);
        // The icon reflects the current TTS state: pause while playing, otherwise play.
        ivPlayingSpeakArticle.setBackgroundResource(getCurrentPlayingStatus() == PlayingStatus.isPlaying ? R.drawable.ic_pause_black_24dp : R.drawable.ic_play_arrow_black_24dp);
        boolean lockLineShare = true;
        // lockLineShare ends up true for a purchased article or paying user, and true selects full
        // opacity with the open lock.
        if (getCurrentBaseContentView().isPurchased() || getCustomizeHolder().isPayUser()) {
            lockLineShare = true;
        } else {
            lockLineShare = false;
        }
        if (lockLineShare) {
            tvLineSHare.setAlpha(1.0f);
            ivLockLineShare.setBackgroundResource(R.drawable.ic_lock_open_black_24dp);
        } else {
            tvLineSHare.setAlpha(0.5f);
            ivLockLineShare.setBackgroundResource(R.drawable.ic_lock_outline_black_24dp);
        }
        boolean lockSpeakArticle = true;
        if (getCurrentBaseContentView().isAuthrizedPass()) {
            lockSpeakArticle = true;
        } else {
            lockSpeakArticle = false;
        }
        if (lockSpeakArticle) {
            tvSpeakArticle.setAlpha(1.0f);
            ivPlayingSpeakArticle.setVisibility(View.VISIBLE);
            ivLockSpeakArticle.setBackgroundResource(R.drawable.ic_lock_open_black_24dp);
            flSpeakArticle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Toggles at once when already playing or when network type 1
                    // (ConnectivityManager.TYPE_WIFI) is connected. Otherwise it asks before using
                    // mobile data, and the negative button does nothing.
                    if ((getCurrentPlayingStatus() != PlayingStatus.nonInitialized && getCurrentPlayingStatus() == PlayingStatus.isPlaying) || ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(1).isConnected()) {
                        toggleTtsPlayback();
                    } else {
                        showSimpleDialog("您目前未連接Wifi，朗讀功能將會使用行動數據用量，可能造成電信費用產生，請確定是否要啟用朗讀服務？", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                toggleTtsPlayback();
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                    // The popup closes right away, before the user answers the data dialog.
                    popupWindow.dismiss();
                }
            });
        } else {
            tvSpeakArticle.setAlpha(0.5f);
            ivPlayingSpeakArticle.setVisibility(View.GONE);
            ivLockSpeakArticle.setBackgroundResource(R.drawable.ic_lock_outline_black_24dp);
        }
        flAddBMark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addBookmark();
                popupWindow.dismiss();
            }
        });
        flFBShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareArticle(false);
                popupWindow.dismiss();
            }
        });
        flLineShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareArticle(true);
                popupWindow.dismiss();
            }
        });
        // Focusable, so the popup receives Back and outside touches; -1 is
        // ViewGroup.LayoutParams.MATCH_PARENT for both dimensions.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(-1);
        popupWindow.setHeight(-1);
        popupWindow.setContentView(layout);
        return popupWindow;
    }
    /**
     * Hides whatever fragment fills R.id.content and adds the purchase fragment over it on the
     * back stack, so Back shows the hidden fragment again.
     */
    protected void showPurchasePage() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment f = fragmentManager.findFragmentById(R.id.content);
        if (f != null) {
            transaction.hide(f);
        }
        transaction.add(R.id.content, createPurchaseFragment(), "PurchaseFragment");
        transaction.addToBackStack(getClass().getName());
        transaction.commit();
    }

    /**
     * Builds the banner lazily: BANNER size with the phone token on phones, LEADERBOARD with the
     * pad token otherwise. Creation requires a non-empty phone token on every device type.
     */
    protected PublisherAdView getBannerAdView() {
        if (bannerAdView == null && !TextUtils.isEmpty(getCustomizeHolder().getVariableStore().getDFPPhoneBannerToken())) {
            bannerAdView = new PublisherAdView(activityRef.get());
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Brings the banner above sibling views once an ad arrives.
                    bannerAdView.bringToFront();
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            if (Utils.isDevicePhone()) {
                bannerAdView.setAdSizes(AdSize.BANNER);
                bannerAdView.setAdUnitId(getCustomizeHolder().getVariableStore().getDFPPhoneBannerToken());
            } else {
                bannerAdView.setAdSizes(AdSize.LEADERBOARD);
                bannerAdView.setAdUnitId(getCustomizeHolder().getVariableStore().getDFPPadBannerToken());
            }
        }
        return bannerAdView;
    }
    /**
     * Builds the interstitial lazily when a token is set. onAdLoaded shows it at once, so each
     * displayInterstitial call both loads and shows.
     */
    protected PublisherInterstitialAd getInterstitialAd() {
        if (interstitialAd == null && !TextUtils.isEmpty(getCustomizeHolder().getVariableStore().getDFPInterstitialToken())) {
            interstitialAd = new PublisherInterstitialAd(activityRef.get());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    getInterstitialAd().show();
                }

                @Override
                public void onAdClosed() {
                }
            });
            interstitialAd.setAdUnitId(getCustomizeHolder().getVariableStore().getDFPInterstitialToken());
        }
        return interstitialAd;
    }
    /**
     * Titles the page with the name of the section whose id matches the article's section id, else
     * with the fragment's own section name; nothing is set if neither gives a name.
     */
    @Override
    public void setActionBarInit(){
        super.setActionBarInit();
        String secName = "";
        if (content!=null)
        {
            // Prefixing "-" and then removing every dash strips any dash inside the id before
            // comparing; e.g. id 12 becomes "-12" and then "12".
            StringBuilder sb = CommonHelpers.newBuilderFromString("-");
            sb.append(content.getSectionID());
            String sectionID = sb.toString();

            for (ROSection section2 : getCustomizeHolder().getSectionList()) {
                System.out.println("目前 content.getSectionID()   " + sectionID +"       "+ section2.getSectionID());
                if (sectionID.replace("-", "").equals(section2.getSectionID())) {
                    secName = section2.getSectionName();
                    break;
                }

            }
        }
        if (TextUtils.isEmpty(secName)) {
            if (getSection()!=null)
                secName = getSection().getSectionName();
        }
        if (!TextUtils.isEmpty(secName) && activityRef != null && activityRef.get() != null) {
            ((OnerMainBW) activityRef.get()).setPageUI(true, secName);
        }
    }

    /**
     * Installs one touch listener on the outer scroll view and on the current page's content
     * layout. Left and right swipes clear the start-swipe flag and delegate to this fragment.
     * Called from every updateContentView, so each page switch installs a fresh listener.
     */
    @Override
    public void setSwipe() {

        if (mainScrollView != null) {
            final AutoSwipeDownViewOnTouchListener swipeDownViewOnTouchListener;
            swipeDownViewOnTouchListener = new AutoSwipeDownViewOnTouchListener(mainScrollView, (BaseActivity) activityRef.get()) {
                public Boolean onSwipeRight() {
                    setStartSwipe(false);
                   return BWContentFragment.this.onSwipeRight();
                }
                public Boolean onSwipeLeft() {
                    setStartSwipe(false);
                    return BWContentFragment.this.onSwipeLeft();
                }
            };
            if (getCurrentBaseContentView() != null) {
                getCurrentBaseContentView().ll_contents.setOnTouchListener(swipeDownViewOnTouchListener);
                mainScrollView.setOnTouchListener(swipeDownViewOnTouchListener);
            }
        }
    }
    protected PurchaseFragment createPurchaseFragment() {
        return new PurchaseFragment();
    }
    /**
     * In this class it is called only when smoothScrollView has no child yet.
     */
    protected BaseContentView createContentView(){
        return new ContentViewBW(activityRef.get(),getContent(),highLightedString,getCustomizeHolder());
    }
    /**
     * Reads the stored dimen resource id from CustPrefs (default font_smaller_dp), converts it to
     * pixels and divides by density to get dp; e.g. 24 px at density 1.5 gives 16. Any exception
     * is swallowed and the size stays as it was.
     */
    protected void applyFontSize() {
        if (isAdded()) {
            int defaultSizeResid = activityRef.get().getSharedPreferences("CustPrefs", 0).getInt(com.galdador.util.ImplemetationHolder.FONT_SIZE_KEY, R.dimen.font_smaller_dp);
            try {
                setFontSize(activityRef.get().getResources().getDimension(defaultSizeResid) / Utils.getDeviceDensity());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cycles smallest → smaller → normal → bigger → smallest and saves the choice; any other
     * stored id restarts at smaller.
     */
    protected void toggleFontSize() {
        if (isAdded()) {
            int newSizeResid;
            SharedPreferences settings = activityRef.get().getSharedPreferences("CustPrefs", 0);
            int currentSize = settings.getInt(com.galdador.util.ImplemetationHolder.FONT_SIZE_KEY, R.dimen.font_smaller_dp);
            SharedPreferences.Editor edt = settings.edit();
            if (currentSize == R.dimen.font_smallest_dp) {
                newSizeResid = R.dimen.font_smaller_dp;
            } else if (currentSize == R.dimen.font_normal_dp) {
                newSizeResid = R.dimen.font_bigger_dp;
            } else if (currentSize == R.dimen.font_bigger_dp) {
                newSizeResid = R.dimen.font_smallest_dp;
            } else if (currentSize == R.dimen.font_smaller_dp) {
                newSizeResid = R.dimen.font_normal_dp;
            } else {
                newSizeResid = R.dimen.font_smaller_dp;
            }
            edt.putInt(com.galdador.util.ImplemetationHolder.FONT_SIZE_KEY, newSizeResid);
            // commit writes synchronously, so applyFontSize reads the new value on the next line.
            edt.commit();
            applyFontSize();
        }
    }
    /**
     * Flips which of the two scroll views receives the article and auto-scroll (smoothScrollView)
     * and which holds the other page (scrollView), and records pageIndex 0 or 1. The first call
     * picks view 1 and index 1. It then scrolls the outer view to the top, draws the article and
     * stops playback.
     */
    protected void switchScrollView() {
        if (smoothScrollView != null) {
            if (smoothScrollView == contentScrollView1) {
                smoothScrollView = contentScrollView2;
                scrollView = contentScrollView1;
                pageIndex = 0;
            } else {
                smoothScrollView = contentScrollView1;
                scrollView = contentScrollView2;
                pageIndex = 1;
            }
        } else {
            smoothScrollView = contentScrollView1;
            scrollView = contentScrollView2;
            pageIndex = 1;
        }
        if (mainScrollView != null) {
            mainScrollView.smoothScrollTo(0, 0);
        }
        updateContentView();
        stopPlay();
    }
    /**
     * In an empty smoothScrollView it creates a new page view. Otherwise it reuses the existing
     * child, keeps the previous current view as the other view, and redraws the child with the
     * article. Interstitial loading and swipe listeners follow.
     */
    protected void updateContentView() {
        displayCount++;
        if (smoothScrollView.getChildCount() == 0) {
            setCurrentBaseContentView(createContentView());
            smoothScrollView.removeAllViews();
            smoothScrollView.addView(getCurrentBaseContentView());
        } else {
            setOtherBaseContentView(getCurrentBaseContentView());
            setCurrentBaseContentView((BaseContentView) smoothScrollView.getChildAt(0));
            getCurrentBaseContentView().drawContentDetail(getContent(),highLightedString);
        }
        if (!Utils.isDevicePhone()) {
            if (displayCount != 0 && displayCount % 5 == 0) {
                displayInterstitial();
            }
        }
        setSwipe();
    }
    /**
     * Used by the popup's speech entry: the first use requests server TTS audio for this article
     * by content id; later uses pause or resume it.
     */
    void toggleTtsPlayback() {
        if (getCurrentPlayingStatus() != PlayingStatus.nonInitialized) {
            if (getCurrentPlayingStatus() == PlayingStatus.isPlaying) {
                pausePlay();
            } else {
                resumePlay();
            }
        } else {
            playAudio(getCustomizeHolder().getVariableStore().getDomain() + "/Contents/GetTTSAudioByContentID?cust=" + getCustomizeHolder().getVariableStore().getCust() + "&Version=2&ArticleID=" + getContent().getContentID() + "&FieldNames=title,abstract,imgdesc,contenthtml");
        }
    }
}
