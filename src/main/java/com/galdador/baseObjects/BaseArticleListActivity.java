/*
 * Loads article pages for a list screen on background threads and hands each page to the
 * subclass's addPages on the UI thread. Local pages come from getContentFromLocal, starting at
 * loadedCount; when a local page runs short, the same thread asks getContentFromRest for more, and
 * after the first local page it schedules a fetch of new items through getNewContentFromRest. Each
 * page reaches MyHandler as a message whose bundle names the phase and the result and whose obj is
 * the page map. loadedCount is the shared offset that every counted page increases, and
 * loadMoreContents starts a local load only while loadingMore is false.
 */
package com.galdador.baseObjects;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.ROLogger;
import com.galdador.logger.Utils.Utils;
import com.libs.framworks.MyThread;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;

import org.pribeno.rodata.ROContent;

@SuppressLint({"NewApi"})
public abstract class BaseArticleListActivity extends RootActivity {
    // Values stored under LOAD_DATA_PHASE that tell addPages which load produced a page.
    static final public String LOAD_DATA_PHASE_LOCAL = "loadLocalData";
    static final public String LOAD_DATA_PHASE_REST_MORE = "loadRestMore";
    static final public String LOAD_DATA_PHASE_REST_NEW = "loadRestNew";
    static final public String LOAD_DATA_PHASE = "loadPhase";
    // Bundle key for the outcome; its value is one of the three RESULT_ constants below.
    static final public String RESULT_PHASE = "result";
    static final public String RESULT_SUCCESS = "Success";
    static final public String RESULT_ERROR = "Error";
    static final public String RESULT_NO_INTERNET_ACCESS = "NoInternetAccess";

    private final String TAG = BaseArticleListActivity.class.getSimpleName();
    public Boolean cancelLoading = Boolean.valueOf(false);
    // Number of items received so far from all sources, used as the start offset of the next local
    // and REST page; the loaders update it only while holding a lock on this activity.
    protected Integer loadedCount = Integer.valueOf(0);
    protected Boolean loadingFlag = Boolean.valueOf(false);
    // True while a local load started by loadMoreContents is running; that load's finally block
    // clears it.
    protected Boolean loadingMore = Boolean.valueOf(false);
    protected Thread localContentThread;
    // Latest result of the new-content fetch; because it is a field, each run of that fetch
    // overwrites it.
    LinkedHashMap<String, ROContent> contentMap;
    protected Thread newContentThread;

    public String listTitleName;
    protected Handler uiHandler;


    // Holds the activity weakly so that queued messages don't keep a closed activity in memory;
    // messages arriving after the activity is gone or finishing are dropped.
    static class MyHandler extends Handler {
        WeakReference<BaseArticleListActivity> activityRef;

        MyHandler(BaseArticleListActivity Activity) {
            this.activityRef = new WeakReference<BaseArticleListActivity>(Activity);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            BaseArticleListActivity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                String loadPhase = msg.getData().getString(BaseArticleListActivity.LOAD_DATA_PHASE);
                String RESULT_PHASE = msg.getData().getString(BaseArticleListActivity.RESULT_PHASE);
                // obj is the loaded page, keyed by content id, or null for no-network and error
                // results, so addPages must accept a null list.
                MyArrayList<ROContent> contentList = null;
                if (msg.obj != null) {
                    // Values come out in the map's insertion order, so the list keeps the order
                    // the loader produced.
                    contentList = new MyArrayList<ROContent>();
                    contentList.addAll(((LinkedHashMap<String, ROContent>) msg.obj).values());
                }
                activity.addPages(contentList, loadPhase, RESULT_PHASE);
            }
        }
    }

    // Both loaders are built here as runnables that read uiHandler only when they run, so
    // assigning the handler at the end of the constructor is enough.
    public BaseArticleListActivity() {
        // Fetches up to 6 new items from REST and reports success, error or no network; it also
        // adds the fetched count to loadedCount.
        this.newContentThread = new MyThread(new Runnable() {
            WeakReference<BaseArticleListActivity> activityRef = new WeakReference<BaseArticleListActivity>(BaseArticleListActivity.this);

            @Override
            public void run() {
                String msg;
                String TAG = BaseArticleListActivity.this.TAG;
                Message uiMessage = BaseArticleListActivity.this.uiHandler.obtainMessage();
                Bundle uiBundle = CommonHelpers.bundleWithString(LOAD_DATA_PHASE, LOAD_DATA_PHASE_REST_NEW);

                if (Utils.hasNetwork()) {
                    contentMap = null;
                    int j = 0;
                    try {
                        // Other downloads are paused for the fetch and resumed in the finally
                        // block, even when the fetch throws.
                        Utils.pauseDownloadContent();
                        // retry up to three times until the server returns content
                        while (activityRef.get() != null && !((BaseArticleListActivity)activityRef.get()).isFinishing()) {
                            // The loop also stops at once if the activity goes away, which leaves
                            // contentMap null.
                            contentMap = BaseArticleListActivity.this.getNewContentFromRest(6);
                            j++;
                            if (contentMap != null || j >= 3) {
                                break;
                            }
                        }
                    }catch(Exception e){
                        // A thrown fetch is logged and turns the prepared message into an error
                        // result with no page.
                        ROLogger.addLog(BaseArticleListActivity.class.getName() + "_loadNewContentThread", e, new Date());
                        msg = RESULT_ERROR;
                        uiBundle.putString(RESULT_PHASE, msg);
                        uiMessage.obj = null;
                        uiMessage.setData(uiBundle);
                    }finally{
                        Utils.resumeDownloadContent();
                    }

                    if (activityRef.get() == null || ((BaseArticleListActivity)activityRef.get()).isFinishing()) {
                        return;
                    }
                    // Three null results without an exception send nothing, so addPages is not
                    // called in that case; only an error result is delivered.
                    if (BaseArticleListActivity.this.contentMap == null) {
                        if (RESULT_ERROR.equals(uiBundle.getString(RESULT_PHASE))) {
                            BaseArticleListActivity.this.uiHandler.sendMessage(uiMessage);
                        }
                        return;
                    }
                    synchronized (BaseArticleListActivity.this) {
                        // Example: with 10 items loaded and 6 new ones returned, loadedCount
                        // becomes 16, which also moves the offset of the next local page.
                        Integer i = Integer.valueOf(BaseArticleListActivity.this.loadedCount.intValue());
                        BaseArticleListActivity.this.loadedCount = Integer.valueOf(i.intValue() + contentMap.size());
                    }
                    msg = RESULT_SUCCESS;
                    uiBundle.putString(RESULT_PHASE, msg);
                    uiMessage.obj = BaseArticleListActivity.this.contentMap;
                    uiMessage.setData(uiBundle);
                } else {
                    // obtainMessage leaves obj null, so the no-network message carries no page.
                    msg = RESULT_NO_INTERNET_ACCESS;
                    uiBundle.putString(RESULT_PHASE, msg);
                    uiMessage.setData(uiBundle);
                    if (activityRef.get() == null || ((BaseArticleListActivity)activityRef.get()).isFinishing()) {
                        return;
                    }
                }
                BaseArticleListActivity.this.uiHandler.sendMessage(uiMessage);
            }
        });

        // loadContents is synchronized on this runnable, so two threads started with it run their
        // loads one after another.
        this.localContentThread = new MyThread(new Runnable() {
            WeakReference<BaseArticleListActivity> activityRef = new WeakReference<BaseArticleListActivity>(BaseArticleListActivity.this);

            synchronized void loadContents() {
                String tag = BaseArticleListActivity.this.TAG;
                // A load counts as the first when nothing has been counted yet. It asks for 10
                // items, and later loads ask for 30, starting at the current count.
                Boolean firstLoad = Boolean.valueOf(BaseArticleListActivity.this.loadedCount.intValue() == 0);
                try {
                    LinkedHashMap<String, ROContent> contentMap = BaseArticleListActivity.this.getContentFromLocal(firstLoad.booleanValue() ? 10 : 30, BaseArticleListActivity.this.loadedCount);
                    if (this.activityRef.get() != null && !((BaseArticleListActivity)activityRef.get()).isFinishing()) {
                        synchronized (BaseArticleListActivity.this) {
                            // A null local map throws here and is caught and printed below, so no
                            // message is sent for that load.
                            BaseArticleListActivity.this.loadedCount = Integer.valueOf(BaseArticleListActivity.this.loadedCount.intValue() + contentMap.size());
                        }

                        Message msg = BaseArticleListActivity.this.uiHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString(LOAD_DATA_PHASE, LOAD_DATA_PHASE_LOCAL);
                        bundle.putString(RESULT_PHASE, RESULT_SUCCESS);
                        msg.setData(bundle);

                        msg.obj = contentMap;
                        BaseArticleListActivity.this.uiHandler.sendMessage(msg);

                        // Reached for any page after the first, or when the first page was empty;
                        // a first page with items skips REST and takes the delayed new-content
                        // branch. Example: a first page of 10 makes loadedCount 10 and goes to the
                        // else branch; the next call asks for 30 from offset 10 and gets 12, so
                        // the count becomes 22, and because 12 < 30 it asks REST for 6 from offset
                        // 22.
                        if (!firstLoad || BaseArticleListActivity.this.loadedCount.intValue() <= 0) {
                            if (this.activityRef.get() != null && !((BaseArticleListActivity)activityRef.get()).isFinishing()) {
                                // a short local page means the rest has to come from the server
                                if (contentMap.size() < 30) {
                                    Message uiMessage = BaseArticleListActivity.this.uiHandler.obtainMessage();
                                    Bundle uiBundle = new Bundle();
                                    uiBundle.putString(LOAD_DATA_PHASE, LOAD_DATA_PHASE_REST_MORE);
                                    if (Utils.hasNetwork()) {
                                        LinkedHashMap<String, ROContent> m = null;
                                        try {
                                            Utils.pauseDownloadContent();
                                            int i = 0;
                                            while (this.activityRef.get() != null && !((BaseArticleListActivity)activityRef.get()).isFinishing()) {
                                                // The offset already includes the local page just
                                                // counted, so REST continues where the local store
                                                // ran out.
                                                m = BaseArticleListActivity.this.getContentFromRest(6, BaseArticleListActivity.this.loadedCount);
                                                i++;
                                                if (m != null || i >= 3) {
                                                    break;
                                                }
                                            }
                                        } catch (Exception e) {
                                            uiBundle.putString(RESULT_PHASE, RESULT_ERROR);
                                            ROLogger.addLog(BaseArticleListActivity.class.getName() + "_loadMoreContentThread", e, new Date());
                                        } finally {
                                            Utils.resumeDownloadContent();
                                        }
                                        if (this.activityRef.get() == null || ((BaseArticleListActivity)activityRef.get()).isFinishing()) {
                                            return;
                                        }
                                        if (m != null) {
                                            synchronized (BaseArticleListActivity.this) {
                                                BaseArticleListActivity.this.loadedCount = Integer.valueOf(BaseArticleListActivity.this.loadedCount.intValue() + m.size());
                                            }
                                            uiBundle.putString(RESULT_PHASE, RESULT_SUCCESS);
                                            uiMessage.obj = m;
                                        } else {
                                            // Three null results report an error with no page.
                                            uiBundle.putString(RESULT_PHASE, RESULT_ERROR);
                                        }
                                    } else {
                                        uiBundle.putString(RESULT_PHASE, RESULT_NO_INTERNET_ACCESS);
                                    }
                                    uiMessage.setData(uiBundle);
                                    BaseArticleListActivity.this.uiHandler.sendMessage(uiMessage);
                                    return;
                                }
                                return;
                            } else {
                                return;
                            }
                        } else if (this.activityRef.get() == null || ((BaseArticleListActivity)activityRef.get()).getRootView() == null) {
                            return;
                        } else {
                            // after the first local page, fetch new contents a little later
                            ((BaseArticleListActivity)activityRef.get()).getRootView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread 5000 ms after the post;
                                    // loadNewContents then fetches only if the window has focus at
                                    // that moment.
                                    if (activityRef.get() != null && !((BaseArticleListActivity)activityRef.get()).isFinishing()) {
                                        BaseArticleListActivity.this.loadNewContents();
                                    }
                                }
                            }, 5000);
                            return;
                        }
                    }  else {
                        return;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                } finally {
                    // Cleared on every exit, including exceptions, so that the next
                    // loadMoreContents call can start a new load.
                    BaseArticleListActivity.this.loadingMore = Boolean.valueOf(false);
                }
            }

            @Override
            public void run() {
                loadContents();
            }
        });
        this.loadingFlag = Boolean.valueOf(false);
        this.loadedCount = Integer.valueOf(0);
        this.loadingMore = Boolean.valueOf(false);
        this.cancelLoading = Boolean.valueOf(false);
        this.uiHandler = new MyHandler(this);
    }

    protected abstract void loadLocalContents();

    // Receives a null list for error and no-network results.
    protected abstract void addPages(MyArrayList<ROContent> mycontentList, String loadPhase, String RESULT_PHASE);

    public abstract LinkedHashMap<String, ROContent> getContentFromLocal(Integer count, Integer start);

    public abstract LinkedHashMap<String, ROContent> getContentFromRest(Integer count, Integer start);

    @Override
    protected void getExtrasFromIntent() {
        super.getExtrasFromIntent();
        // Fills listTitleName only when it is empty or null, so a value set before this call wins
        // over the intent extra.
        if (getIntent() != null && TextUtils.isEmpty(this.listTitleName)) {
            this.listTitleName = getIntent().getStringExtra("listTitleName");
        }
        if (this.listTitleName != null) {
            this.listTitleName.toString();
        }
    }

    public abstract LinkedHashMap<String, ROContent> getNewContentFromRest(Integer count);

    @Override
    public void init() {
        // Reset before super.init and loadLocalContents so the first local page is treated as a
        // first load, with 10 items and the delayed new-content fetch.
        this.loadedCount = Integer.valueOf(0);
        super.init();
        loadLocalContents();
    }

    // The default form requires window focus before a load starts.
    public void loadMoreContents() {
        loadMoreContents(Boolean.valueOf(true));
    }

    public void loadMoreContents(Boolean hasWindowFocus) {
        // Locks on the class, so the check and the setting of loadingMore can't interleave with
        // another call; a call made while a load is running is ignored.
        synchronized (BaseArticleListActivity.class) {
            if (!this.loadingMore.booleanValue()) {
                // When focus is required and the window lacks it, nothing starts and loadingMore
                // stays false, so a later call can try again.
                if (hasWindowFocus.booleanValue()) {
                    if (hasWindowFocus()) {
                        this.loadingMore = Boolean.valueOf(true);
                        new MyThread(this.localContentThread).start();
                    }
                } else {
                    this.loadingMore = Boolean.valueOf(true);
                    new MyThread(this.localContentThread).start();
                }
            }
        }
    }

    public void loadNewContents() {
        // Without window focus the call does nothing, including when the delayed post after the
        // first local page fires it.
        if (hasWindowFocus()) {
            new MyThread(this.newContentThread).start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
