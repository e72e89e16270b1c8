/*
 * Drives a paged list fragment: subclasses supply local and REST loaders, and this class runs them
 * on worker threads and sends each batch back through a Handler. loadMoreContents reads pages from
 * local storage; the first page holds 10 items and is followed 5 seconds later by a REST fetch of
 * new items, while later pages hold 30 and fall back to REST once local storage runs short.
 * loadedCount is the shared offset, and each delivered batch advances it inside a lock on the
 * fragment. Every outcome becomes a Message whose Bundle holds "loadPhase" and "result" strings
 * and whose obj holds the map; MyHandler passes it to onContentLoaded.
 */
package com.libs.userInterfaces;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.ROLogger;
import com.galdador.logger.Utils.Utils;
import com.libs.framworks.BaseActivity;
import com.libs.framworks.BaseFragment;
import com.libs.framworks.MyThread;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;

public abstract class FragmentListProvider<T extends BaseDao> extends BaseFragment {
    private final String TAG = FragmentListProvider.class.getSimpleName();

    /**
     * Result codes stored under the "result" key of each message Bundle and handed to
     * onContentLoaded.
     */
    public static final String Result_Success = "Success";
    public static final String Result_Error = "Error";
    public static final String Result_NoInternetAccess = "NoInternetAccess";
    /**
     * Phase names stored under "loadPhase": a local page, a REST page that continues past local
     * data, and a REST fetch of new items.
     */
    public static final String LOAD_DATA_PHASE_LOCAL = "loadLocalData";
    public static final String LOAD_DATA_PHASE_REST_MORE = "loadRestMore";
    public static final String LOAD_DATA_PHASE_REST_NEW = "loadRestNew";
    public String listTitleName;
    /**
     * Offset for the next page, equal to the total size of every batch counted so far; worker
     * threads add to it only inside synchronized(FragmentListProvider.this).
     */
    protected Integer loadedCount = 0;
    /**
     * Keeps a second load-more thread from starting; loadMoreContents sets it and loadMore clears
     * it.
     */
    protected Boolean loadingMore = false;
    protected Boolean loadingNew = false;
    public Boolean cancelLoading = false;
    /**
     * Written by the new-content runnable, which replaces it with an empty map before fetching.
     */
    LinkedHashMap<String, T> contentMap;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so handleMessage
     * runs on that thread.
     */
    protected Handler handler = new MyHandler(this);
    /**
     * loadNewContents wraps this object in a new MyThread for each request, so its run method
     * executes on that new thread.
     */
    protected Thread newContentThread = new MyThread(new Runnable() {
        // Weak reference, so pending work does not keep the fragment alive; each stage checks it
        // and the activity before going on.
        WeakReference<FragmentListProvider<T>> activityRef = new WeakReference<FragmentListProvider<T>>(FragmentListProvider.this);

        @Override
        public void run() {
            try {
                Message message = handler.obtainMessage();

                Bundle bundle = new Bundle();
                bundle.putString("loadPhase", LOAD_DATA_PHASE_REST_NEW);

                // With no network the message carries only the NoInternetAccess result, and obj
                // stays null.
                if (!Utils.hasNetwork(true)) {
                    bundle.putString("result", Result_NoInternetAccess);
                } else {
                    try {
                        contentMap = new LinkedHashMap<>();
                        // If the fragment is gone or the activity is finishing at any of these
                        // checks, run returns without sending a message.
                        if (activityRef.get() != null && !activityRef.get().getActivity().isFinishing()) {
                            activityRef.get().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Utils.getAppContext(), "資料更新中", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        else {
                            return;
                        }

                        if (activityRef.get() != null && !activityRef.get().getActivity().isFinishing()) {
                            try {
                                // The pause/resume pair brackets the REST call, and the finally
                                // block resumes downloads even when the fetch throws.
                                Utils.pauseDownloadContent();
                                contentMap = getNewContentFromRest(10);
                            } catch (Exception ex) {
                                // The exception is only logged, so contentMap stays the empty map
                                // and is reported below as Success with no items.
                                ROLogger.addLog(activityRef.get().getClass().getName() + "_loadNewContentThread", ex, new Date());
                            } finally {
                                Utils.resumeDownloadContent();
                            }
                        }
                        else {
                            return;
                        }

                        if (activityRef.get() != null && !activityRef.get().getActivity().isFinishing()) {
                            if (contentMap != null) {
                                // Counts the new items so later pages start after them, e.g. 10
                                // loaded plus 3 new gives 13.
                                synchronized (FragmentListProvider.this) { loadedCount += contentMap.size(); }
                                bundle.putString("result", Result_Success);
                                message.obj = contentMap;
                                message.setData(bundle);
                            }
                        }
                        else {
                            return;
                        }
                    } catch (Exception ex) {
                        // Failures outside the fetch send Error with the exception text in obj.
                        message.obj = ex.getMessage();
                        bundle.putString("result", Result_Error);
                    }
                }
                // Sets the Bundle again so the no-network and error paths also carry phase and
                // result.
                message.setData(bundle);

                if (activityRef.get() != null && !activityRef.get().getActivity().isFinishing()) {
                    handler.sendMessage(message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    });
    protected Thread loadMoreThread = new MyThread(new Runnable() {
        WeakReference<FragmentListProvider<T>> activityRef = new WeakReference<FragmentListProvider<T>>(FragmentListProvider.this);

        // Synchronized on this runnable, so two threads that both wrap it run loadMore one after
        // the other.
        synchronized void loadMore() {
            // The first page asks for 10 items, later pages ask for 30. Example: loadedCount 0
            // calls getContentFromLocal(10, 0); if 10 come back, the count becomes 10 and the next
            // call is getContentFromLocal(30, 10).
            Boolean isInitialLoad = loadedCount == 0;
            try {
                loadingMore = false;
                LinkedHashMap<String, T> contents = getContentFromLocal((isInitialLoad) ? 10 : 30, loadedCount);
                synchronized (FragmentListProvider.this) { loadedCount += contents.size(); }

                if (activityRef.get() != null && !activityRef.get().getActivity().isFinishing()) {
                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("loadPhase", LOAD_DATA_PHASE_LOCAL);
                    bundle.putString("result", Result_Success);
                    message.setData(bundle);
                    message.obj = contents;
                    handler.sendMessage(message);

                    if (activityRef.get() != null && !activityRef.get().getActivity().isFinishing()) {
                        // After a non-empty first page, loadNewContents is scheduled on the view 5
                        // seconds later instead of a REST page; an empty first page drops to the
                        // REST branch.
                        if (isInitialLoad && loadedCount > 0 && activityRef.get().getView() != null) {
                            activityRef.get().getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (activityRef.get() != null && activityRef.get().getActivity() != null && !activityRef.get().getActivity().isFinishing()) {
                                        loadNewContents();
                                    }
                                }
                            }, 5000); // fetch new content after 5 seconds
                        } else {
                            if (activityRef.get() != null && !activityRef.get().getActivity().isFinishing()) {
                                // A local page shorter than 30 means local data has run out, so 30
                                // more are requested from REST at the updated offset. Example:
                                // count 10, local returns 12, count becomes 22, then
                                // getContentFromRest(30, 22).
                                if (contents.size() < 30) {
                                    Message message2 = handler.obtainMessage();
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("loadPhase", LOAD_DATA_PHASE_REST_MORE);
                                    // A failure of hasNetwork() reports NoInternetAccess, while
                                    // passing it but failing hasNetwork(true) reports Error;
                                    // neither sends any items.
                                    if (!Utils.hasNetwork()) {
                                        bundle2.putString("result", Result_NoInternetAccess);
                                        message2.setData(bundle2);
                                        handler.sendMessage(message2);
                                    } else if (!Utils.hasNetwork(true)) {
                                        bundle2.putString("result", Result_Error);
                                        message2.setData(bundle2);
                                        handler.sendMessage(message2);
                                    } else {
                                        LinkedHashMap<String, T> content = new LinkedHashMap<>();
                                        try {
                                            try {
                                                Utils.pauseDownloadContent();
                                                content = getContentFromRest(30, loadedCount);
                                            } catch (Exception ex) {
                                                // Only logged, so content stays the empty map and is
                                                // reported as Success with no items.
                                                ROLogger.addLog(activityRef.get().getClass().getName() + "_loadMoreContentThread", ex, new Date());
                                            } finally {
                                                Utils.resumeDownloadContent();
                                            }

                                            if (activityRef.get() != null && !activityRef.get().getActivity().isFinishing()) {
                                                // A null map from REST leaves "result" unset, and
                                                // onContentLoaded then receives a null result for
                                                // this phase.
                                                if (content != null) {
                                                    synchronized (FragmentListProvider.this) { loadedCount += content.size(); }
                                                    bundle2.putString("result", Result_Success);
                                                    message2.obj = content;
                                                }
                                            }
                                            else {
                                                return;
                                            }
                                        } catch (Exception ex) {
                                            message2.obj = content;
                                            bundle2.putString("result", Result_Error);
                                        }
                                        message2.setData(bundle2);
                                        handler.sendMessage(message2);
                                    }
                                }
                            }
                            else {
                                return;
                            }
                        }
                    }
                    else {
                        return;
                    }
                }
                else {
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Clears the flag on every exit, including the early returns, so a later
                // loadMoreContents call can start another thread.
                loadingMore = false;
            }
        }

        @Override
        public void run() {
            loadMore();
        }
    });


    /**
     * Called on a worker thread; the map's size is added to loadedCount.
     */
    abstract public LinkedHashMap<String, T> getContentFromLocal(Integer count, Integer offset);

    abstract public LinkedHashMap<String, T> getNewContentFromRest(Integer count);

    /**
     * Called with count 30 and offset loadedCount once local data runs short.
     */
    abstract public LinkedHashMap<String, T> getContentFromRest(Integer count, Integer offset);

    /**
     * Called from onAttachBase each time the fragment attaches.
     */
    abstract protected void setup();

    /**
     * Called on the handler's thread; contentMap may be null, for example on NoInternetAccess.
     */
    protected abstract void onContentLoaded(LinkedHashMap<String, T> contentMap, String loadPhase, String result);

    public void loadMoreContents() {
        loadMoreContents(true);
    }

    /**
     * Locks on the runtime class, so the check-and-set of loadingMore is shared by all instances
     * of the same subclass. With checkFocus true and no window focus nothing starts and
     * loadingMore stays false.
     */
    public void loadMoreContents(Boolean checkFocus) {
        synchronized (this.getClass()) {
            if (!loadingMore) {
                Thread thread;
                if (checkFocus) {
                    if (getActivity().hasWindowFocus()) {
                        loadingMore = true;
                        thread = new MyThread(loadMoreThread);
                        thread.start();
                    }
                } else {
                    loadingMore = true;
                    thread = new MyThread(loadMoreThread);
                    thread.start();
                }
            }
        }
    }

    /**
     * Has no in-progress flag, so each call made while the window has focus starts another thread.
     */
    public void loadNewContents() {
        if (getActivity().hasWindowFocus()) {
            Thread thread = new MyThread(newContentThread);
            thread.start();
        }
    }

    @Override
    public void onAttachBase(Activity activity) {
        super.onAttachBase(activity);
        // Runs after the base attach, so subclasses can configure themselves once an activity is
        // present.
        this.setup();
    }

    /**
     * Static and weakly referencing the fragment, so queued messages do not keep the fragment
     * alive.
     */
    static class MyHandler<T extends BaseDao> extends Handler {
        WeakReference<FragmentListProvider<T>> providerRef;

        MyHandler(FragmentListProvider<T> provider) {
            providerRef = new WeakReference<FragmentListProvider<T>>(provider);
        }


        @Override
        public synchronized void handleMessage(Message msg) {
            FragmentListProvider<T> provider = providerRef.get();
            // Messages that arrive after the fragment has been collected, or after its activity
            // finishes, are dropped.
            if (provider == null) {
                return;
            }
            BaseActivity activity = (BaseActivity) provider.getActivity();
            if (activity != null && !activity.isFinishing()) {
                String loadPhase = msg.getData().getString("loadPhase");
                String result = msg.getData().getString("result");
                // An Error that arrives before any item was counted retries the local load instead
                // of reaching onContentLoaded, subject to the window-focus check.
                if (provider.loadedCount == 0 && Result_Error.equals(result)) {
                    provider.loadMoreContents();
                } else {
                    LinkedHashMap<String, T> contents = null;
                    // obj stays null when no batch was attached, and onContentLoaded then receives
                    // null.
                    if (msg.obj != null) {
                        contents = (LinkedHashMap<String, T>) msg.obj;
                        for (T content : contents.values()) {
                        }
                    }
                    provider.onContentLoaded(contents, loadPhase, result);
                }
            }
        }
    }
}
