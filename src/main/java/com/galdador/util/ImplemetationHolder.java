/*
 * Holds app-wide state and services as an abstract base whose subclasses supply the RO* managers.
 * This class keeps a lazily built database adapter, the section list, a registry of named threads
 * and AsyncTasks, and a queue of contents still lacking text. init records the screen size, ties
 * network changes to reLoginMember, and in the background logs in and merges products from the
 * server. Contents queued through addWaitForUpdateContent are fetched by the loop in
 * startContentDownloadThread via updateContentFromRest, which removes each one from the queue on
 * success. reLoginMember is throttled by the static lastLoginTime, which all instances share.
 */
package com.galdador.util;

import app.text.CommonHelpers;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.libs.framworks.MyThread;
import com.galdador.baseObjects.VariableStore;
import com.galdador.custmizeUI.fragments.BaseContentFragment;
import com.galdador.interfaces.INetworkChangeHandler;
import com.galdador.logger.Utils.BaseDBAdaptor;
import com.galdador.logger.Utils.BaseReceiver;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.ROJson;
import com.galdador.logger.Utils.ROLogger;
import com.galdador.logger.Utils.ROProduct;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneConfig;
import com.galdador.newone.android.OneDbAdapter;
import com.galdador.newone.android.tasks.LoadContentTask;
import com.libs.dataBase.BaseUser;
import com.libs.dataBase.DbPreference;
import com.libs.dataBase.ROUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.pribeno.ROLocationManager;
import org.pribeno.ROLogin;
import org.pribeno.rodata.ROClipBoardManager;
import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROContentManager;
import org.pribeno.rodata.ROEvent;
import org.pribeno.rodata.ROFriendManager;
import org.pribeno.rodata.ROImageManager;
import org.pribeno.rodata.ROPostItManager;
import org.pribeno.rodata.ROPreferencesManager;
import org.pribeno.rodata.ROReplyManager;
import org.pribeno.rodata.ROSection;
import org.pribeno.rodata.ROSectionManager;
import org.pribeno.rodata.ROSourceTreeManager;

public abstract class ImplemetationHolder extends com.libs.utils.ImplemetationHolder {
	/**
	 * Static, so the five-minute login throttle in reLoginMember applies across all instances; it
	 * is null until the first attempt.
	 */
	static Date lastLoginTime;

    /**
     * The initial value uses Application's simple name, and init replaces it with the simple name
     * of the runtime app context class, so a read before init sees the default.
     */
    public static String FONT_SIZE_KEY = Application.class.getSimpleName()+"_fontsize";

    /**
     * Screen size in pixels, captured once in init from the default display; both are zero until
     * then.
     */
    private int mainWidth;
	    private int mainHeight;
	
	public Boolean isDevelopMode = true;
	OneDbAdapter oneDbAdapter;
    /**
     * Contents keyed by ID that are waiting for full text; insertion order is kept, and queueing
     * the same ID again replaces the value without moving it.
     */
    LinkedHashMap<String, ROContent> pendingUpdateContents = new LinkedHashMap<String, ROContent>();
    /**
     * Non-null while the download loop runs; the loop sets it back to null when it exits, which
     * lets startContentDownloadThread create a new one.
     */
    MyThread contentDownloadThread;
    /**
     * Counts 5-second loop ticks spent in the background and is reset to 0 on any foreground tick.
     */
    int backgroundTicks = 0;


	    /**
	     * Named registry of Thread or AsyncTask objects; every access locks on the map itself.
	     */
	    private Map<String, Object> threads = new HashMap<String, Object>();
	    private MyArrayList<ROSection> sectionList = new MyArrayList<ROSection>();

    /**
     * Created together with this holder, so it exists before init runs.
     */
    OneConfig oneConfig = new OneConfig(this);
	
	public ImplemetationHolder() {
        // Makes the downcast in getVariableStore valid.
        setVariableStoreClass(VariableStore.class);
		
	}

    /**
     * Queues content only when both its full text and its HTML are null or empty; content that has
     * either one is ignored.
     */
    public void addWaitForUpdateContent(ROContent content) {
        if(TextUtils.isEmpty(content.getFulltext())&&TextUtils.isEmpty(content.getContentHtml())) {
            pendingUpdateContents.put(content.getContentID(), content) ;
        }
    }

    /**
     * A null map is ignored, and each value passes through the same empty-text filter.
     */
    public void addWaitForUpdateContents(LinkedHashMap<String, ROContent> contents) {
        if(contents!=null) {
            for(ROContent oo: contents.values()) {
                addWaitForUpdateContent(oo);
            }
        }
    }

	public Class<?> getImageWithZoomerClass() {
		return null;
	}
	
	public abstract ROImageManager getROImageManager();

	public abstract ROPostItManager getROPostItManager();

	public abstract ROPreferencesManager getROPreferencesManager();

	public abstract ROContentManager getROContentManager();

    public abstract ROClipBoardManager getROClipBoardManager();

	public abstract ROSectionManager getROSectionManager();

	public abstract ROReplyManager getROReplyManager();

	public abstract ROFriendManager getROFriendManager();

	public abstract ROSourceTreeManager getROSourceTreeManager();

    public abstract ROLocationManager getROLocationManager();
	
	/**
	 * Builds a new task on each call, all of them sharing the one lazily created adapter.
	 */
	public LoadContentTask getLoadContentTask() {
		return new LoadContentTask(getOneDbAdapter(), this);
	}
	
	/**
	 * Created on the first call and reused afterwards; getBaseDbAdapter returns this same
	 * instance.
	 */
	public OneDbAdapter getOneDbAdapter() {
		if(oneDbAdapter==null) {
			oneDbAdapter = new OneDbAdapter(this);
			
		}
		return oneDbAdapter;
	}
	
	public OneConfig getOneConfig() {
		return oneConfig;
	}
	
	@Override
	public VariableStore getVariableStore() {
		// The cast holds because the constructor registers VariableStore as the store class.
		return (VariableStore) super.getVariableStore();
	}
	
	@Override
	public void init() {

		super.init();

		ImplemetationHolder.FONT_SIZE_KEY = Utils.getAppContext().getClass().getSimpleName()+"_fontsize";

        // Width and height of the default display in pixels, for example 1080 and 1920 on a
        // portrait phone, kept for getMainWidth and getMainHeight.
        WindowManager wm = (WindowManager) Utils.getAppContext()
                .getSystemService(Activity.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mainWidth = display.getWidth();
        mainHeight = display.getHeight();


        StringBuilder sb = new StringBuilder();
        sb.append("main width= ").append(mainWidth).append(" | mainHeight=").append(mainHeight);
        sb.toString();

        // log in again once the network comes back
        BaseReceiver.setOnNetworkChangedHandler(new INetworkChangeHandler() {
            // Only a change to having network triggers a login, and reLoginMember's five-minute
            // throttle still applies.
            public void onNetworkChanged(Boolean hasNetwork) {

                if (hasNetwork) {
                    reLoginMember();
                }
            }
        });

        // Login and product fetch use the network, so they run off the calling thread. A product
        // is added only if its id (the list's key) is not already present, so repeated init does
        // not duplicate entries.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // initialize products
                if(Utils.hasNetwork()) {
                    // Login runs on this background thread before the product request.
                    reLoginMember();
                    List<ROProduct> productlist = getROSectionManager().getProductsByCust();
                    if (productlist.size() > 0)
                    {
                        MyArrayList<ROProduct> dblist = getProducts();
                        for (ROProduct ro : productlist )
                        {
                            if (!dblist.containsKey(ro.getId())) {
                                dblist.add(ro);
                            }
                        }
                    }

                }
                return null;
            }
        }.execute("");


    }

    /**
     * Hook called by isPayUser when the stored read-all-articles flag differs from the new one; it
     * is empty here, so subclasses may override it.
     */
    protected void onReadAllArticlesChanged(boolean value) {

    }

    /**
     * Checks in order: external user level "1", then one-user level "99999", then the cookie
     * secret's read-all-articles value equal to 1; the first true result skips the later checks.
     * Only the third check uses preferences: it saves the flag under the class name plus
     * ReadAllArticles and calls onReadAllArticlesChanged when a saved value exists and differs,
     * for example a saved "false" with a new true. With no saved value there is no callback, only
     * the save.
     */
    public boolean isPayUser() {
        Boolean retVal= false;

        BaseUser baseUser = oneConfig.getExternalUser();
        if(baseUser!=null) {
            retVal="1".equals(baseUser.getLevel());
        }
        if(retVal==false) {
            baseUser = oneConfig.getOneUser();
            if(baseUser!=null) {
                retVal = "99999".equals(baseUser.getLevel());
            }
        }
        // read all articles
        if(retVal==false) {
            try {
                if(getCookieSecret() !=null) {
                    retVal = getCookieSecret().getReadAllArticles()==1;
                    String key = getClass().getName()+"ReadAllArticles";
                    String oldValue = Utils.getPrefValue(key);
                    if(oldValue!=null) {
                        if(!retVal.toString().equals(oldValue)) {
                            onReadAllArticlesChanged(retVal);
                        }
                    }
                    Utils.setPrefValue(key, retVal.toString());
                }
            }catch(Exception e) {
                ROLogger.addLog("fatal", e, new Date());
            }
        }
        return retVal;

    }


	/**
	 * Returns true without logging in when the last attempt began at most 5 minutes (300000 ms)
	 * ago, so two calls 4 minutes apart hit the throttle. The time is stamped before the attempt,
	 * so a failed login also opens a new window.
	 */
	public Boolean reLoginMember(){
        if(lastLoginTime!=null){
            if(CommonHelpers.currentTimeMillis()-lastLoginTime.getTime()<=5*60*1000)
                return true;
        }
        lastLoginTime = new Date();
        // Each path needs a user with a non-empty email and password; the one-user login
        // ("Customer") wins over the external user ("Linking").
        Boolean oneLevelLogin = (oneConfig.getOneUser()!=null &&
                !TextUtils.isEmpty(oneConfig.getOneUser().getEmail()) &&
                !TextUtils.isEmpty(oneConfig.getOneUser().getPassword()));
        Boolean singleLogin = (oneConfig.getExternalUser()!=null &&
                !TextUtils.isEmpty(oneConfig.getExternalUser().getEmail()) &&
                !TextUtils.isEmpty(oneConfig.getExternalUser().getPassword()));
        try {
            if(oneLevelLogin){
                ROUser roUser = com.libs.utils.ROLogin.getInstance(this, ROLogin.class).UserLogin("Customer",oneConfig.getOneUser().getEmail(),oneConfig.getOneUser().getPassword(),false);
                // A status of "0" leaves the stored user as it is, and any other status saves the
                // returned user with its payment channel; either way true is returned once the
                // login call completes.
                if(!roUser.getLogginStatus().equals("0")){
                    getOneConfig().setUser(roUser, roUser.getPaymentChannel());
                }
                return true;
            }else if(singleLogin){
                ROUser roUser = com.libs.utils.ROLogin.getInstance(this, ROLogin.class).UserLogin("Linking",oneConfig.getExternalUser().getEmail(),oneConfig.getExternalUser().getPassword(),false);
                if(!roUser.getLogginStatus().equals("0")){
                    getOneConfig().setUser(roUser, roUser.getPaymentChannel());
                }
                return true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when neither user has both an email and a password.
        return false;
    }

    public boolean enableNoteFunction()
    {
        return false;
    }

    /**
     * Only a change from background to foreground (previous true, new false) queues an OpenApp
     * event and sends a resume analytics event; any other change only stores the flag.
     */
    public void setIsApplicationBackground(Boolean isApplicationBackground) {
        Boolean wasApplicationBackground = Utils.getIsApplicationBackground();
        Utils.setIsApplicationBackground(isApplicationBackground);
        if(wasApplicationBackground &&  (!isApplicationBackground) ) {
            ROEvent ee = new ROEvent();
            ee.setEventtype("OpenApp");
            ee.setKeyy("-1");
            ee.setValue("1");
            ROEvent.getPendingEvents().add(ee);

            sendGAEvent(null, "Applcation_LifeCycle", "OnAppResume", "OnAppResume",1l);
        }

    }

	/**
	 * Copies the registry under its lock and then walks the copy, so the map is not held while
	 * each entry's Thread state or AsyncTask status is formatted.
	 */
	private void printAllThread(String tag) {
        Map<String, Object> copyThreads = new HashMap<String, Object>();
        synchronized (threads) {
            copyThreads.putAll(threads);
        }
        for (String key : copyThreads.keySet()) {
            Object t = copyThreads.get(key);
            if (t instanceof Thread) {
                Thread t2 = (Thread) t;
                StringBuilder sb = CommonHelpers.newBuilderPair(key, " : ");
                sb.append(t2.getState()).toString();// the java Thread.State
            }

            if (t instanceof AsyncTask) {
                AsyncTask t2 = (AsyncTask) t;
                StringBuilder sb = CommonHelpers.newBuilderPair(key, " : ");
                sb.append(t2.getStatus()).toString(); // AsyncTask Status
            }
        }

	}

	
	/**
	 * Replaces any existing entry with the same key.
	 */
	public synchronized void addThread(String key, Object t) {
		synchronized (threads) {
			threads.put(key, t);
		}
	}
	


	
	/**
	 * The lookup goes through getThread, which already drops dead Thread entries; an AsyncTask is
	 * cancelled with interruption before its key is removed.
	 */
	public synchronized void endThread(String key) {
		printAllThread("[BEFORE endThread]");
		Object t = this.getThread(key);
		
		if(t==null) {
			return;
		}
		
		if(t instanceof Thread) {
			// threads are left running
		}else if(t instanceof  AsyncTask) {
			((AsyncTask)t).cancel(true);
		}
		synchronized (threads) {
			threads.remove(key);
		}
		
		
		
		printAllThread("[AFTER endThread]");
	}
	


	
	/**
	 * Blocks the caller: a Thread is joined and an AsyncTask is awaited with get, which throws
	 * ExecutionException for a failed task and CancellationException for a cancelled one. The key
	 * is removed only after a normal finish.
	 */
	public void waitThreadToComplete(String key) throws InterruptedException, ExecutionException {
		printAllThread("[BEFORE waitThreadToComplete]");
		Object t = this.getThread(key);
		if(t==null) {
			return;
		}
		if(Thread.class.isAssignableFrom(t.getClass())) {
			((Thread)t).join();
		}else if(t instanceof Thread) {
			((Thread)t).join();
		}else if(t instanceof AsyncTask) {
			((AsyncTask)t).get();
		}
		synchronized (threads) {
			threads.remove(key);
		}
		
		
		printAllThread("[AFTER waitThreadToComplete]");
	}
	

	
	/**
	 * Returns null for an unknown key, and also for a Thread that is no longer alive, whose entry
	 * is then removed; any other value is returned as stored.
	 */
	public Object getThread(String key) {
		Object t;
		synchronized (threads) {
			t = threads.get(key);
		}

		if(t==null) {
            StringBuilder sb = new StringBuilder();
            sb.append("getThread: ").append(key).append(" = > ").append(t); sb.toString();
			return null;
		}

        Thread thread = null;
        // For a value that is not a Thread, the cast throws and the exception is swallowed, so
        // thread stays null and the entry is kept.
        try { thread = (Thread)t;
        }catch (Exception e) {
        }
        if(thread!=null&&!thread.isAlive()) {
            synchronized (threads) {
                threads.remove(key);
            }
            return null;
        }


        StringBuilder sb = new StringBuilder();
        sb.append("getThread: ").append(key).append(" = > ").append(t); sb.toString();
		return t;
	}

        /**
         * Builds a new list of the sections whose type matches, reading from a copy so the shared
         * list is not iterated directly.
         */
        public MyArrayList<ROSection> getSectionListByType(Integer dataType) {
            MyArrayList<ROSection> result  = new MyArrayList<ROSection>();
            for (ROSection section : getSectionListClone()) {
                if(section.getType()==dataType) {
                    result.add(section);
                }
            }
            return result;
        }
	
	/**
	 * Returns the live list, not a copy; setSectionList swaps the reference.
	 */
	public MyArrayList<ROSection> getSectionList() {
		return sectionList;
	}
	public void setSectionList(MyArrayList<ROSection> sectionList) {
		this.sectionList= sectionList; 
	}

    /**
     * Shallow copy: a new list that holds the same section objects.
     */
    public List<ROSection> getSectionListClone() {
        List<ROSection> rr  = new ArrayList<ROSection>();
        Iterator<ROSection> it = sectionList.iterator();
        while(it.hasNext()) {
            rr.add( it.next());
        }
        return rr;
    }

	/**
	 * Compares IDs with all hyphens removed on both sides, so the dashed and undashed forms of one
	 * ID match. It returns the first match, or null for a null or empty ID or when nothing
	 * matches.
	 */
	public ROSection getSectionByID(String sectionID) {
		if (!TextUtils.isEmpty(sectionID))
		{
			for(ROSection section : getSectionList()) {
				if (section.getSectionID().replace("-", "").equals(sectionID.replace("-", "")))
				{
					return section;
				}
			}
		}
		return null;
	}
	
	/**
	 * Fetches the content from the server, writes it locally, and only then removes the ID from
	 * the pending queue. On a failure the ID stays queued and the result is null, or the fetched
	 * content if only the local write failed.
	 */
	public ROContent updateContentFromRest(String contentId) {
		ROContent roContent = null;
		try {

			roContent = getROContentManager().getContentsByContentID(contentId);
			getROContentManager().updateLocal(roContent, true, false,true);
            pendingUpdateContents.remove(contentId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return roContent;
	}

    public ROContent updateContentFromRest(ROContent content) {
        return updateContentFromRest(content.getContentID());
    }

    /**
     * Starts a loop only while contentDownloadThread is null. Every 5 seconds it copies the
     * pending queue and refreshes each content. In the background it keeps working only while
     * items are pending and fewer than 3 background ticks have passed: with items pending, ticks 1
     * and 2 process them, and tick 3 exits and clears the field.
     */
    public void  startContentDownloadThread() {
        if(contentDownloadThread==null) {
            contentDownloadThread = new MyThread(new Runnable() {
                public void run() {
                    ArrayList<ROContent> failList = null;
                    while(true) {
                        try {
                            Thread.sleep(5*1000);
                            if(Utils.getIsApplicationBackground()) {
                                backgroundTicks++;
                                // Empty branch: processing goes on below.
                                if(backgroundTicks<3&&pendingUpdateContents.size()>0) {

                                }else{
                                    // end the thread
                                    contentDownloadThread = null;
                                    backgroundTicks=0;
                                    return;
                                }
                            }else{
                                backgroundTicks =0;
                            }
                            if(failList==null) {
                               failList = new ArrayList<ROContent>();
                            }
                            failList.clear();
                            failList.addAll(pendingUpdateContents.values());
                            for(ROContent content: failList) {
                                Date startTime = new Date();
                                while(true) {
                                    // Once the one-minute wait ends, the pause counter is reset
                                    // and the download is tried even if the device is still
                                    // offline.
                                    if(!Utils.hasNetwork()|| Utils.getPauseContentDownload()>0) {
                                        if(new Date().getTime()-startTime.getTime()>1*60*1000) {
                                            // stop waiting after 1 minute
                                            Utils.setPauseContentDownload(0);
                                            break;
                                        }
                                        // wait 500ms
                                        Thread.sleep(500);
                                        continue;
                                    }
                                    break;
                                }
                                // When data access is stopped, a new empty list is assigned and
                                // the loop sleeps 5 seconds. The for loop keeps iterating the list
                                // it began with, so each remaining content meets this check in
                                // turn.
                                if(isStopDataAccess()) {
                                    failList = new ArrayList<ROContent>();
                                    Thread.sleep(5000);
                                    continue;
                                }
                                updateContentFromRest(content);

                            }

                        }catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }
            });
            contentDownloadThread.start();
        }
    }




    public Fragment getSectionDetailFragment(ROSection section) {
        return null;
    }

    /**
     * Returns a new ContentFragment subclass bound to this holder instance.
     */
    public BaseContentFragment getContentFragmentInstence() {
        return new com.galdador.custmizeUI.fragments.ContentFragment(){
            @Override
            public ImplemetationHolder getImplemetationHolder() {
                return ImplemetationHolder.this;
            }


        };
    }

    /**
     * Under the registry lock, cancels every AsyncTask with interruption and then empties the map,
     * dropping Thread entries without stopping them.
     */
    public void resetAllThreads() {
        printAllThread("[BEFORE resetAllThreads]");
        synchronized (threads) {

            for(Object t2: threads.values()) {
                if(t2 instanceof Thread) {
                    // threads are left running
                }else if(t2 instanceof  AsyncTask) {
                    ((AsyncTask)t2).cancel(true);
                }
            }
            threads.clear();
        }


    }

    @Override
	public BaseDBAdaptor getBaseDbAdapter() {
		return getOneDbAdapter();
	}

    public int getMainWidth() {
        return mainWidth;
    }

    public int getMainHeight() {
        return mainHeight;
    }

    /**
     * Fetches a generic message for key on a new thread and saves its MessageValue as a
     * DbPreference. With no network, an unsuccessful reply or any exception, nothing is stored and
     * no error is reported.
     */
    public void updateDbPreference(final String key) {
        MyThread someThread = new MyThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if(Utils.hasNetwork()) {
                        Net net = Net.getInstance(ImplemetationHolder.this);

                        // The request carries cust, the key, language "tw" and the member token,
                        // and is sent with auth.
                        net.setUrl(getROConfig().getHost() + "Others/GetGenericMessage");

                        net.setData("cust", getVariableStore().getCust());
                        net.setData("MessageKey", key);
                        net.setData("language", "tw");
                        net.setData("MemberToken", getOneConfig().getMemberToken());
                        ROJson rj = new ROJson(net.getDataWithAuth());

                        if (rj.getSuccess()) {
                            DbPreference dbPreference = new DbPreference();
                            dbPreference.setKey(key);
                            dbPreference.setValue(rj.getData().getString("MessageValue"));
                            getROPreferencesManager().updateDbPreference(dbPreference, true);


                        }
                    }
                }catch (Exception e) {

                }

            }
        });
        someThread.start();
    }

}
