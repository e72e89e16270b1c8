/*
 * Loads the section list for a fragment, first from local storage and then from the network, and
 * redraws it on the main thread. reload runs refreshSections through a MyThread. refreshSections
 * fills the implementation holder with local data, compares it with the network list, and on a
 * difference replaces the list and deactivates stale local rows. refreshSectionUI then posts work
 * to the main looper that starts the content task and schedules a debounced draw, or shows a
 * dialog that finishes the activity when no local data exists. Subclasses draw through
 * showSections.
 */
package com.galdador.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.libs.framworks.MyThread;
import com.galdador.custmizeUI.fragments.RootFragment;
import com.galdador.interfaces.BaseRunnable;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import org.pribeno.rodata.ROSection;

public abstract class BaseSectionLoaderFragment extends RootFragment
{
    /**
     * Static, so it is shared by every instance; it is set true in refreshSectionUI and in
     * LoadSectionHandler case 2, and nothing here resets it.
     */
    public static volatile boolean isSectionListGet = false;
    /**
     * Read and written only in onResumeFragment and the runnables it posts to the view, which
     * keeps all access on the view's thread.
     */
    Boolean reloadScheduled = false;
    /**
     * Stamp of the newest draw request; a delayed draw compares its own copy against this field
     * and gives up if they differ.
     */
    Date lastRequestTime =  new Date();
    /**
     * Called only from a delayed draw that is still the newest request and only while the view
     * exists.
     */
    protected abstract void showSections(List<ROSection> sectionList);

    /**
     * Message code 2 redraws from a fresh snapshot and hides the progress dialog; other codes do
     * nothing. The fragment is held weakly so a queued message does not keep it reachable.
     */
    public class LoadContentTaskHandler extends Handler
    {
        WeakReference<BaseSectionLoaderFragment> fragmentRef;
        public LoadContentTaskHandler(BaseSectionLoaderFragment fragment)
        {
            fragmentRef = new WeakReference<BaseSectionLoaderFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 2:
                    drawSectionViewTemp(fragmentRef.get().getSectionSnapshot());
                    fragmentRef.get().dismissProgressDialog();
                    String tag = fragmentRef.get().className;
                break;
            }

        }
    }

    /**
     * Every message first starts the content load task, whatever its code. Code 1 hides progress,
     * then either shows the fixed message dialog (no local data) or redraws; code 2 marks the list
     * as obtained and redraws.
     */
    public class LoadSectionHandler extends Handler
    {
        WeakReference<BaseSectionLoaderFragment> fragmentRef;
        public LoadSectionHandler(BaseSectionLoaderFragment fragment)
        {
            fragmentRef = new WeakReference<BaseSectionLoaderFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg)
        {
            fragmentRef.get().loadContentsInBackground();
            switch(msg.what)
            {
                case 1:
                    if(Utils.getDevelopMode()) {
                        String tag = fragmentRef.get().className;
                    }
                    fragmentRef.get().dismissProgressDialog();
                    // As an inner class, this calls getImplemetationHolder on the enclosing
                    // fragment, not on fragmentRef.
                    if(!getImplemetationHolder().getROSectionManager().hasLocalSectionsData())
                    {
                        fragmentRef.get().showSimpleDialog("\u60a8\u6c92\u6709\u7db2\u969b\u7db2\u8def\u9023\u7dda\u3002\n\u7b2c\u4e00\u6b21\u7684\u958b\u555f\u9700\u9023\u7dda\u9032\u884c\u8cc7\u8a0a\u521d\u59cb\u5316\uff0c\u8acb\u5148\u9023\u63a5\u7db2\u8def\u5f8c\u518d\u5617\u8a66\u4e00\u6b21 \u3002", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Checked again because the button may be pressed after the
                                // fragment or activity is gone.
                                if(fragmentRef.get() != null && fragmentRef.get().getActivity() != null)
                                {
                                    fragmentRef.get().getActivity().finish();
                                }
                            }
                        }, null);
                    }
                    else
                    {
                        drawSectionViewTemp(fragmentRef.get().getSectionSnapshot());
                    }

                break;
                case 2:
                    if(Utils.getDevelopMode()){
                        String tag = fragmentRef.get().className;
                    }
                    isSectionListGet = true;
                    drawSectionViewTemp(fragmentRef.get().getSectionSnapshot());
                    fragmentRef.get().dismissProgressDialog();
                    String tag = fragmentRef.get().className;
                break;
            }
        }
    }

    /**
     * The list is fetched when a draw is requested, not when the delayed draw runs.
     */
    protected List<ROSection> getSectionSnapshot()
    {
        return getImplemetationHolder().getSectionListClone();
    }

    /**
     * Example: a request at 0 ms stamps T0 and one at 200 ms stamps T1; at 500 ms the first
     * runnable sees T0 != T1 and returns, and at 700 ms the second draws. Two requests stamped in
     * the same millisecond would both draw.
     */
    private void drawSectionViewTemp(final List<ROSection> sectionList)
    {
        lastRequestTime = new Date();

        final Date requestTime = lastRequestTime;
        // Without a view nothing is posted, yet the stamp has already moved, so any earlier
        // pending draw is cancelled too.
        if(getView() != null) {
            getView().postDelayed(new BaseRunnable()
            {
                @Override
                public void BaseRun()
                {
                    // A newer request arrived during the delay; let that one draw.
                    if(requestTime.getTime() != lastRequestTime.getTime())
                        return;

                    if (getView() != null)
                        showSections(sectionList);
                }
            }, 500);
        }
    }

    /**
     * Runs on the thread started by reload; returns early when detached or when there is no
     * holder.
     */
    protected void refreshSections(){
        if(getActivity()==null)
            return ;

        if(getImplemetationHolder() == null)
            return ;

        // Local data is pushed and drawn first, so the screen has content before the network call
        // returns.
        if(getImplemetationHolder().getROSectionManager().hasLocalSectionsData())
        {
            getImplemetationHolder().setSectionList(getImplemetationHolder().getROSectionManager().getSectionsFromLocal(1));
            refreshSectionUI();
        }


        // Both hasNetwork checks must pass before the network is queried.
        if(Utils.hasNetwork() && Utils.hasNetwork(true) ){
            MyArrayList<ROSection> tmpSectionList_network = getImplemetationHolder().getROSectionManager().getSectionsFromNetwork();
            // Stays false when the sizes differ, which forces the network list to be used.
            boolean sectionKeysAllMatched = false;
            // Equal sizes plus every local ID found with the same name, image, OID and display
            // type counts as a match. Example: local [A,B] against network [A,C] has equal size,
            // but B is missing, so the network list replaces it.
            if(getImplemetationHolder().getSectionList().size()==tmpSectionList_network.size()) {
                Boolean results=true;
                for (ROSection sectionT : getImplemetationHolder().getSectionList()) {
                    if (!tmpSectionList_network.containsKey(sectionT.getSectionID())) {
                        results = false;
                    } else {
                        ROSection sectionT_network = tmpSectionList_network.get(sectionT.getSectionID());
                        // After the first mismatch the remaining sections are still looped over
                        // but their fields are no longer compared.
                        if(results==true){
                            results=sectionT_network.getSectionName().equals(sectionT.getSectionName())
                                    &&sectionT_network.getImg().equals(sectionT.getImg())
                                    &&sectionT_network.getOID()==sectionT.getOID()
                                    &&sectionT_network.getImageDisplayType().equals(sectionT.getImageDisplayType());
                        }
                    }
                }
                sectionKeysAllMatched=results;
            }
            // On a match nothing more is drawn here; the local pass already requested a redraw.
            if(!sectionKeysAllMatched){
                // An empty network result leaves the holder's list as it is, but the UI refresh
                // below still runs.
                if(tmpSectionList_network.size()>0) {
                    getImplemetationHolder().setSectionList(tmpSectionList_network);

                    // Active local sections (isActive 1) whose IDs the network no longer returns
                    // are set to 0 and written back in one updateLocal call; they are marked, not
                    // removed.
                    MyArrayList<ROSection> delete_section_list = new MyArrayList<>();
                    for (ROSection tmpSection : getImplemetationHolder().getROSectionManager().getSectionsFromLocal()) {

                        if(tmpSectionList_network.containsKey(tmpSection.getSectionID()) || tmpSection.isActive()!=1) {
                            continue;
                        }
                        tmpSection.setIsActive(0);
                        delete_section_list.add(tmpSection);
                    }

                    if(delete_section_list.size()>0)
                        getImplemetationHolder().getROSectionManager().updateLocal(delete_section_list);
                }

                refreshSectionUI();
            }
        }
        else if(!getImplemetationHolder().getROSectionManager().hasLocalSectionsData())
        {
            refreshSectionUI();
        }
    }

    /**
     * Posts to the main looper because callers run on a background thread and dialogs and views
     * need the main thread. One refresh can post this twice, and the draw stamp collapses draws
     * requested within 500 ms.
     */
    private void refreshSectionUI(){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            public void run()
            {
                if(!getImplemetationHolder().getROSectionManager().hasLocalSectionsData())
                {
                    showSimpleDialog("\u60a8\u6c92\u6709\u7db2\u969b\u7db2\u8def\u9023\u7dda\u3002\n\u7b2c\u4e00\u6b21\u7684\u958b\u555f\u9700\u9023\u7dda\u9032\u884c\u8cc7\u8a0a\u521d\u59cb\u5316\uff0c\u8acb\u5148\u9023\u63a5\u7db2\u8def\u5f8c\u518d\u5617\u8a66\u4e00\u6b21 \u3002", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(getActivity() != null)
                                getActivity().finish();
                        }
                    }, null);
                }
                else
                {
                    // The content task is started before the debounced draw is scheduled.
                    loadContentsInBackground();
                    drawSectionViewTemp(getSectionSnapshot());
                }
                // Reached in both branches, so progress is hidden and the flag is set even when
                // only the dialog is shown.
                dismissProgressDialog();
                isSectionListGet = true;
            }
        };
        mainHandler.post(myRunnable);
    }



    /**
     * Each call invokes execute on whatever task the holder returns at that moment.
     */
    private void loadContentsInBackground()
    {
        getImplemetationHolder().getLoadContentTask().execute();
    }

    @Override
    public void onCreateBase(Bundle savedInstanceState){
        super.onCreateBase(savedInstanceState);

    }

    @Override
    public void onResumeBase(){
        super.onResumeBase();
    }

    @Override
    public void onResumeFragment()
    {
        // Collapses repeated resumes: reload runs 500 ms after the first one, and the flag is
        // cleared 500 ms after that (at once if the view is gone by then), so resumes within about
        // a second trigger one reload.
        if(reloadScheduled == false) {

            // With no view nothing is scheduled and the flag stays false, so the next resume tries
            // again.
            if(getView() != null) {
                reloadScheduled = true;
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reload(true);

                        if(getView() != null) {
                            getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    reloadScheduled = false;
                                }
                            }, 500);
                        } else
                            reloadScheduled = false;
                    }
                }, 500);
            }
        }

        // Called on every resume, whether or not a reload was scheduled.
        super.onResumeFragment();
    }

    @Override
    public void onViewCreatedBase(View view, Bundle savedInstanceState){
        super.onViewCreatedBase(view, savedInstanceState);
    }

    /**
     * Returns at once; each call creates and starts a new MyThread, so overlapping calls can run
     * refreshSections more than once at the same time.
     */
    public void reload(boolean reloadAll)
    {
        new MyThread(new Runnable() {
            @Override
            public void run() {
                refreshSections();
            }
        }).start();
    }
}
