/*
 * Drives an auto-scrolling article screen on top of BaseContent. A task reposts itself and scrolls
 * currentScrollView by getSpeedStep() pixels every getSpeedFactor() milliseconds, but only while
 * the stop, suspend and pause flags are all false. Gestures steer it: a single tap toggles
 * suspend, a touch holds pause until 300 ms after release, a fling retunes speed and direction,
 * and a double tap pages up or down. Ad and membership panels are shown or hidden from the current
 * view's authorization. While they show, manual scrolling is locked and auto-scroll stays stopped,
 * and speed settings persist in preferences.
 */
package com.galdador.newone.android.ui;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.ui.phone.BookmarkDetail;
import com.galdador.newone.android.ui.phone.Member;
import com.galdador.newone.android.ui.phone.SearchDetail;
import com.galdador.newoner.android.R;

import java.util.Date;

import org.pribeno.rodata.ROEvent;

/**
 * 自動捲動文章 abstract class，請設計實作此class
 */
@SuppressLint("NewApi")
public abstract class Content extends BaseContent {
    /**
     * 文章內容中的"會員、試用文案說明&按鈕"
     */
    protected LinearLayout adLayout;
    /**
     * Holds the ad banner; checkADCore adds one from getImAdBanner only while this block has no
     * children.
     */
    protected RelativeLayout adBlock;
    protected TextView descText1;
    protected TextView descText2;
    protected Button buyButton;

    /**
     * 開啟收藏文章頁面
     */
    @Override
    protected void callBookmarkPage() {
        // Sends the list title under the listTitleName key to the class from getBookmarkPage,
        // which subclasses can override.
        Intent detail = new Intent(this, this.getBookmarkPage());
        detail.putExtra("listTitleName", "文章收藏");
        startActivity(detail);
    }

    /**
     * 開啟會員頁面
     */
    protected void callMemberPage() {
        startActivity(new Intent(this, this.getMemberPage()));
    }

    /**
     * 開啟雲端書庫搜尋頁面
     */
    protected void callSearchPage() {
        Intent detail = new Intent(this, this.getSearchPage());
        detail.putExtra("listTitleName", "雲端書庫");
        startActivity(detail);
    }

    /**
     * 依據使用者權限隱藏/顯示廣告內容頁面
     *
     * @param isAuthrizedPass 是否授權內容
     * @param sideLeft        畫面切換的位置判斷(true:left、false:right)
     */
    protected void checkAD(final Boolean isAuthrizedPass, final Boolean sideLeft) {
        // Applies the ad state one second later on the UI thread, so callers such as
        // reDrawAdComponent still see the old visibility until this runs.
        adLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkADCore(isAuthrizedPass, sideLeft);
            }
        }, 1000L);
    }

    /**
     * 動畫方式顯示/隱藏廣告內容頁面
     *
     * @param isAuthrizedPass 是否授權內容
     * @param sideLeft        畫面切換位置判斷(true:left、false:right)
     */
    protected void checkADCore(final Boolean isAuthrizedPass, final Boolean sideLeft) {

        //判斷從左到右、從右到左的隱藏/顯示廣告
        if (isAuthrizedPass) {
            // Picks the animation: a null sideLeft fades, true slides out to the left and false
            // slides out to the right.
            if (adLayout.getVisibility() != View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(Content.this,
                        sideLeft == null ? R.anim.fade_out :
                                (sideLeft ? R.anim.slide_left_out : R.anim.slide_right_out));
                adLayout.setAnimation(animation);
                adLayout.setVisibility(View.GONE);
            }
            // Unlocks manual scrolling by removing the touch-consuming listener that the
            // unauthorized branch installs.
            currentScrollView.setSmoothScrollingEnabled(true);
            currentScrollView.setOnTouchListener(null);
        } else {
            if (adBlock != null) {
                // getChildAt returns null for an out-of-range index, so with zero children index
                // -1 yields null and one banner is added; after that the last child is non-null
                // and no more are added.
                View banner = adBlock.getChildAt(adBlock.getChildCount() - 1);
                if (banner == null) {
                    banner = getImAdBanner();
                    if (banner != null)
                        adBlock.addView(banner);
                }
            }

            //顯示廣告內容頁面
            if (adLayout.getVisibility() != View.VISIBLE) {
                adLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(Content.this,
                        sideLeft == null ? R.anim.fade_in :
                                (sideLeft ? R.anim.slide_right_in : R.anim.slide_left_in));
                adLayout.setAnimation(animation);
            }
            // Consumes every touch on the scroll view, so the reader cannot scroll past the ad
            // panel by hand.
            currentScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    public boolean checkUserAuthorization() {
        // Delegates to the current content view, which must be non-null when this is called.
        return getCurrentBaseContentView().isAuthrizedPass();
    }

    /**
     * 設定收藏書單頁面
     *
     * @return BookmarkDetail.class(class)書單頁面
     */
    @Override
    protected Class<?> getBookmarkPage() {
        return BookmarkDetail.class;
    }

    /**
     * 回傳套用指定顏色的文字
     *
     * @return Html.fromHtml(套用顏色的html格式文字)
     */
    public Spanned getColorString(String str, String color) {
        // Wraps str in a font tag with the given color and parses the result, so any markup
        // already in str is interpreted as well.
        return Html.fromHtml("<font color='" + color + "'>" + str + "</font>");
    }

    /**
     * 設定註冊使用者頁面
     *
     * @return Member.class(會員頁面)
     */
    protected Class<?> getMemberPage() {
        return Member.class;
    }

    /**
     * 設定搜尋頁面
     *
     * @return SearchDetail.class(搜尋頁面)
     */
    protected Class<?> getSearchPage() {
        return SearchDetail.class;
    }

    /**
     * Built from the runtime class name, so each subclass keeps its own saved delay and step.
     */
    final String speedFactorKey = this.getClass().getName() + "_speedFactor";
    final String speedStepKey = this.getClass().getName() + "_speedStep";
    /**
     * Bounds in milliseconds for the delay between auto-scroll ticks; flings move the delay in
     * steps of speedStepFactor and change the step only at these limits.
     */
    private int minSpeedFactor = 5;
    private int maxSpeedFactor = 55;
    private int speedStepFactor = 25;
    private Integer speedFactor;
    private Integer speedStep;
    /**
     * A tick scrolls only when all three are false: stop follows ad visibility, suspend is toggled
     * by single taps, and pause covers touches and the paused activity.
     */
    private Boolean stop = true;
    private Boolean suspend = true;
    private Boolean pause = false;
    /**
     * When set, the next single tap the base class leaves unhandled is ignored instead of toggling
     * auto-scroll.
     */
    protected Boolean skipTap = false;
    /**
     * Time of the last ACTION_DOWN, which onFling uses to reject slow drags.
     */
    private Date timeOnDown;

    /**
     * @return speedFactor(捲動速度值)
     */
    public int getSpeedFactor() {
        // Loads lazily: the first call reads the preference, or stores and uses 55 when none
        // exists, and later calls return the cached value. A non-numeric stored value makes
        // parseInt throw.
        if (speedFactor == null) {
            if (Utils.getPrefValue(speedFactorKey) == null) {
                Utils.setPrefValue(speedFactorKey, String.valueOf(maxSpeedFactor));
                speedFactor = maxSpeedFactor;
            } else
                speedFactor = Integer.parseInt(Utils.getPrefValue(speedFactorKey));
        }
        return speedFactor;
    }

    /**
     * @return speedStep(捲動速度)
     */
    public int getSpeedStep() {
        // Uses the same lazy loading as getSpeedFactor with a default step of 1, one pixel down
        // per tick; a negative step scrolls upward.
        if (speedStep == null) {
            if (Utils.getPrefValue(speedStepKey) == null) {
                Utils.setPrefValue(speedStepKey, String.valueOf(1));
                speedStep = 1;
            } else
                speedStep = Integer.parseInt(Utils.getPrefValue(speedStepKey));
        }
        return speedStep;
    }

    /**
     * 捲動文章
     *
     * @param stop    停止捲動文章
     * @param suspend 暫停捲動文章
     * @param pause   pause
     */
    protected void handleAutoScroll(boolean stop, boolean suspend, boolean pause) {
        // Scrolls only when all three flags are false, moving by the step from the current offset;
        // at scrollY 400 with step 2 the view goes to 402, and ScrollView clamps the target to its
        // content.
        if (!stop && !suspend && !pause) {
            ScrollView sv = currentScrollView;
            int currentY = sv.getScrollY();
            int newScrollY = currentScrollView.getScrollY();
            sv.scrollTo(sv.getScrollX(), getSpeedStep() + newScrollY);
        }
    }

    /**
     * 初始化畫面
     */
    @Override
    protected void init() {
        // The base init runs first so that the layout is in place before the ad views are looked
        // up.
        super.init();
        adLayout = (LinearLayout) findViewById(R.id.ll_ad);
        adBlock = (RelativeLayout) findViewById(R.id.rl_ad_block);
        LinearLayout descLl = (LinearLayout) findViewById(R.id.ll_desc);
        descText1 = (TextView) findViewById(R.id.tv_desc1);
        descText2 = (TextView) findViewById(R.id.tv_desc2);
        buyButton = (Button) findViewById(R.id.btn_gobuy);
    }

    /**
     * 呼叫initForContentChange進入文章取得內容
     *
     * @param sideLeft null
     */
    @Override
    protected void initForContentChange(Boolean sideLeft) {
        super.initForContentChange(sideLeft);

        // A null sideLeft marks an opening that is not a left or right page switch; only then is
        // the click queued as an ROEvent with value "1" and sent as an analytics event.
        if (sideLeft == null) {
            ROEvent event = new ROEvent();
            event.setEventtype("ClickContent");
            event.setId(content.getContentID());
            event.setKeyy(content.getContentID());
            event.setValue("1");
            ROEvent.getPendingEvents().add(event);
            getImplemetationHolder().sendGAEvent(
                    null,
                    "Page_ArticleList",
                    "OnArticleClick",
                    content.getTitle(),
                    1L);
        }

        //判斷手機API
        if (Utils.checkApiLevel(11)) {
            // The task is created and started once; it then reposts itself after getSpeedFactor()
            // ms until the activity is finishing, and later content changes reuse the same loop.
            if (autoScrollTask == null) {
                autoScrollTask = new Runnable() {
                    public void run() {
                        // All three flags must be false to scroll, so the order of these arguments
                        // does not change the result.
                        handleAutoScroll(suspend, pause, stop);
                        if (!isFinishing()) {
                            currentScrollView.postDelayed(autoScrollTask, getSpeedFactor());
                        }
                    }
                };
                if (autoScrollTask != null) {
                    currentScrollView.postDelayed(autoScrollTask, 0);
                }
            }
            // Reads adLayout visibility now, before the delayed checkAD from reDrawAdComponent
            // applies the new ad state.
            resetAutoScroll();
        }
        reDrawAdComponent(sideLeft);
    }

    protected Runnable autoScrollTask;

    /**
     * activity的回傳結果
     *
     * @param requestCode requestCode(自定義OR系統的請求碼)
     * @param resultCode  resultCode(自定義OR系統的結果碼)
     * @param data        data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a request with code 0 returns result 1, the ads are checked again using the fade
        // animation.
        if (requestCode == 0 && resultCode == 1) {
            if (this.getCurrentBaseContentView() != null) {
                checkAD(this.getCurrentBaseContentView().isAuthrizedPass(), null);
            }
        }
    }

    /**
     * 按下後退鍵
     */
    @Override
    public void onBackPressed() {
        // The current content view gets the back press first; if it returns false, the activity
        // stays open.
        if (this.getCurrentBaseContentView() != null && !this.getCurrentBaseContentView().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 判斷是否雙擊事件
     *
     * @param e MotionEvent
     * @return true
     */
    @Override
    protected boolean onDoubleTap(MotionEvent e) {
        super.onDoubleTap(e);

        //判斷是否未登入/已登入資訊授權狀態
        if (this.getCurrentBaseContentView().isAuthrizedPass()) {

            //判斷雙擊事件，捲動文章位置
            if (e.getY() >= (Utils.getWindowSize().y * 3) / 4) {
                scrollNext();
            } else {
                scrollPrev();
            }
        }
        return true;
    }

    /**
     * 判斷滑動事件
     *
     * @param e1        滑動起點
     * @param e2        滑動終點
     * @param velocityX 水平移動速度
     * @param velocityY 垂直移動速度
     * @return false:按下超過200毫秒才滑動、其餘為true
     */
    @Override
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        //暫停/關閉捲動功能
        if (!suspend) {
            // Ignores flings whose finger went down more than 200 ms earlier, so slow drags do not
            // change the speed.
            if (CommonHelpers.currentTimeMillis() - timeOnDown.getTime() > 200L) return false;
            // An upward fling speeds up downward scrolling or slows upward scrolling. From the
            // defaults of delay 55 and step 1, the delay goes 55, 30, 5, and then, because 5 - 25
            // is below 5, the step rises to 2, 3 and so on.
            if (e1.getY() > e2.getY() && velocityY < 0) {
                if (getSpeedStep() > 0) {
                    if (!speedHintShown) {
                        speedHintShown = true;
                        Toast.makeText(Content.this, "上下快速刷動螢幕可《增加/減慢》文章捲動速度", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Content.this, "捲動<下>加速", Toast.LENGTH_SHORT).show();
                    }
                    if (getSpeedFactor() - speedStepFactor < minSpeedFactor) {
                        // The step is positive in this branch, so step + 1 is never 0 and this
                        // always adds one.
                        if (getSpeedStep() + 1 == 0) {
                            setSpeedStep(1);
                        } else {
                            setSpeedStep(getSpeedStep() + 1);
                        }
                    } else {
                        setSpeedFactor(getSpeedFactor() - speedStepFactor);
                    }
                } else {
                    if (!speedHintShown) {
                        speedHintShown = true;
                        Toast.makeText(Content.this, "上下快速刷動螢幕可《增加/減慢》文章捲動速度", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Content.this, "捲動<上>減速", Toast.LENGTH_SHORT).show();
                    }
                    // Slows upward scrolling: a step below -1 moves toward -1 first, then the
                    // delay grows by 25. Once 55 + 25 would pass the maximum, the step flips to 1
                    // and the text scrolls down.
                    if (getSpeedStep() < -1) {
                        setSpeedStep(getSpeedStep() + 1);
                    } else {
                        if (getSpeedFactor() + speedStepFactor > maxSpeedFactor) {
                            setSpeedStep(1);
                        } else {
                            setSpeedFactor(getSpeedFactor() + speedStepFactor);
                        }
                    }
                }
            } else if (e1.getY() < e2.getY() && velocityY > 0) {
                if (getSpeedStep() < 0) {
                    if (!speedHintShown) {
                        speedHintShown = true;
                        Toast.makeText(Content.this, "上下快速刷動螢幕可《增加/減慢》文章捲動速度", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Content.this, "捲動<上>加速", Toast.LENGTH_SHORT).show();
                    }
                    if (getSpeedFactor() - speedStepFactor < minSpeedFactor) {
                        setSpeedStep(getSpeedStep() - 1);
                    } else {
                        setSpeedFactor(getSpeedFactor() - speedStepFactor);
                    }
                } else {
                    if (!speedHintShown) {
                        speedHintShown = true;
                        Toast.makeText(Content.this, "上下快速刷動螢幕可《增加/減慢》文章捲動速度", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Content.this, "捲動<下>減速", Toast.LENGTH_SHORT).show();
                    }
                    if (getSpeedStep() > 1) {
                        setSpeedStep(getSpeedStep() - 1);
                    } else {
                        if (getSpeedFactor() + speedStepFactor > this.maxSpeedFactor) {
                            setSpeedStep(-1);
                        } else {
                            setSpeedFactor(getSpeedFactor() + speedStepFactor);
                        }
                    }
                }
            }
        }
        // Returns true whenever the 200 ms check did not reject the fling, including while
        // scrolling is suspended.
        return true;
    }

    /**
     * 判斷選單列表事件
     *
     * @param item MenuItem
     * @return true、super.onOptionsItemSelected(item)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        skipTap = true;
        if (item.getItemId() == R.id.ab_font_set) {
            switchFontSize(true, false);
            return true;
        } else if (item.getItemId() == R.id.ab_add_bookmark) {
            addBookmark();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * 判斷activity的暫停狀態，更新認證登入內容資訊
     */
    @Override
    protected void onPause() {
        super.onPause();

        //判斷是否登入認證狀態，設定登入內容資訊
        if (this.getCurrentBaseContentView() != null) {
            this.getCurrentBaseContentView().setCurrentAuthrized(null);
        }
        // Stops auto-scroll ticks while the activity is paused; onResume clears this flag.
        pause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        pause = false;
    }

    /**
     * Static, so each hint toast appears once per process across every Content instance and
     * subclass.
     */
    static Boolean speedHintShown = false;
    static Boolean singleTapHintShown = false;

    /**
     * 判斷單點事件，切換自動捲動功能
     *
     * @param e MotionEvent
     * @return true:已切換捲動功能、其餘為super.onSingleTapConfirmed(e)的結果或false
     */
    @Override
    protected boolean onSingleTapConfirmed(MotionEvent e) {
        boolean r = super.onSingleTapConfirmed(e);
        // Only taps the base class did not handle are considered here, and a pending skipTap
        // swallows one of them.
        if (!r) {
            if (skipTap) {
                skipTap = false;
                return false;
            }
            // While stopped, when the ad panel was visible at the last reset, taps do nothing here
            // and the base result is returned.
            if (!stop) {
                String message;
                if (suspend) {
                    suspend = false;
                    if (!singleTapHintShown) {
                        singleTapHintShown = true;
                        message = "單點螢幕可《啟動/關閉》捲動功能！";
                    } else
                        message = "《捲動功能》 啟動";

                } else {
                    suspend = true;
                    message = "《捲動功能》 關閉";
                }
                Toast.makeText(Content.this, message, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return r;
    }

    /**
     * 畫面觸碰事件，觸碰期間暫停自動捲動
     *
     * @param me MotionEvent
     * @return super.onTouchEvent(me)
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            // Pauses scrolling for the whole touch and records its start time for onFling.
            timeOnDown = new Date();
            pause = true;
        } else if (me.getAction() == MotionEvent.ACTION_UP) {
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    pause = false;
                }
            }, 300);
        }
        return super.onTouchEvent(me);
    }

    /**
     * 設定會員說明文字並重新判斷廣告顯示
     *
     * @param sideLeft null
     */
    protected void reDrawAdComponent(Boolean sideLeft) {
        // Sets the texts and the button target first; checkAD then decides visibility one second
        // later.
        setRegisterMember();
        this.checkAD(this.checkUserAuthorization(), sideLeft);
    }

    /**
     * 重設自動捲動文章狀態
     */
    void resetAutoScroll() {
        // An ad panel that is not visible (GONE after checkADCore's authorized branch) makes
        // scrolling available but suspended until a single tap; a visible panel stops it entirely.
        if (adLayout.getVisibility() != View.VISIBLE) {
            stop = false;
            suspend = true;
        } else stop = true;
    }

    /**
     * 捲動下個頁面
     */
    void scrollNext() {
        currentScrollView.post(new Runnable() {
            public void run() {
                int offsetBefore = currentScrollView.getScrollY();
                // Moves by 95% of the visible height, so a strip of the previous page stays on
                // screen; a 1000 px view scrolls 950 px.
                currentScrollView.smoothScrollBy(0, (int) ((double) currentScrollView.getHeight() * 0.95));
                int offsetAfter = currentScrollView.getScrollY();
            }
        });
    }

    /**
     * 捲動上個頁面
     */
    void scrollPrev() {
        currentScrollView.post(new Runnable() {
            public void run() {
                int offsetBefore = currentScrollView.getScrollY();
                currentScrollView.smoothScrollBy(0, -1 * (int) ((double) currentScrollView.getHeight() * 0.95));
                int offsetAfter = currentScrollView.getScrollY();
            }
        });
    }

    /**
     * 依文章類別設定說明文字，按鈕連接至購點頁面或會員頁面
     */
    protected void setRegisterMember() {
        CommonHelpers.newBuilderFromString("文章類別: ").append(content.getType()).toString();

        // An empty type counts as 1 (paid). A non-numeric type makes parseInt throw, and types
        // other than 1 and 2 leave the texts and button unchanged.
        switch (Integer.parseInt(TextUtils.isEmpty(content.getType()) ? "1" : content.getType())) {
            case 1:
                descText1.setText("您好，本文限定付費會員觀看");
                descText2.setText("現在訂閱可享免費 7 天試用期");
                buyButton.setText(" 立即前往 ");
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callPurchasePage();
                    }
                });
                break;
            case 2:
                descText1.setText("您好，本文限定" + getResources().getString(R.string.name_about) + "會員觀看");
                descText2.setText("您需要成為" + getResources().getString(R.string.name_about) + "會員才能繼續閱讀本文");
                buyButton.setText(" 會員登入 ");
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callMemberPage();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * @param value auto scroll 的等待間格
     */
    public void setSpeedFactor(int value) {
        // Caches the value and persists it at once, so the next getSpeedFactor call and later
        // sessions read it.
        this.speedFactor = value;
        Utils.setPrefValue(speedFactorKey, value + "");
    }

    /**
     * @param value auto scroll 的 timer step
     */
    public void setSpeedStep(int value) {
        this.speedStep = value;
        Utils.setPrefValue(speedStepKey, value + "");
    }

    /**
     * 設定文章頁面layout.phone_article
     */
    @Override
    protected void setThisContentView() {
        setContentView(R.layout.phone_article);
    }

    /**
     * 當螢幕切換刷新頁面
     */
    @Override
    protected void switchContentView() {
    }
}
