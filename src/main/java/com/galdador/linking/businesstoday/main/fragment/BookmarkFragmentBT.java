/*
 * Shows the user's bookmarked articles in a grid and keeps them in step with a server copy.
 * syncBookmarks starts getBookmarkList, which fetches server changes on a worker thread and then
 * runs mergeBookmarks on the UI thread. mergeBookmarks applies those changes to the local bookmark
 * table, pushes pending local changes through UpdateBookmark and stores sync times in preferences.
 * fetchArticleContents then refreshes the added articles, and onUpdateFinished reloads the grid.
 * In edit mode, row checkboxes fill bookmarkDeleteList; deleteThread drains that list and
 * deleteHandler brings each step back to the Handler's thread. A left swipe on a row offers a
 * one-item delete.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.galdador.interfaces.ICursorHandler;
import com.galdador.interfaces.IViewSetter;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;
import com.libs.framworks.BaseOnTouchListener;
import com.libs.framworks.MyThread;
import com.libs.framworks.ProgressDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.pribeno.rodata.ROContent;

public class BookmarkFragmentBT extends ArticlesListFragmentBT {
	/**
	 * True while edit mode is on: taps toggle a row's checkbox instead of opening the article,
	 * checkboxes are shown, and the edit icon changes. Flipped only by the ab_edit menu item.
	 */
	boolean isEdit = false;
	/**
	 * Created lazily by getBookmarkDeleteList. It is changed on the UI thread by checkbox events
	 * and drained by deleteThread.
	 */
	private MyArrayList<ROContent> bookmarkDeleteList = null;
	/**
	 * Server result of the last GetBookmarks call, stored by getBookmarkList's worker and read by
	 * mergeBookmarks.
	 */
	LinkedHashMap<String, ROContent> bookmarkContents;
    /**
     * Rebuilt by each merge. insertBookmark adds every id the server reported as bookmarked, and
     * fetchArticleContents refreshes exactly those ids.
     */
    List<String> syncedContentIds;

	/**
	 * While true, every checkbox is unchecked as its row binds. It is set after deletes and on
	 * entering edit mode, and cleared when the user taps a row.
	 */
	boolean resetCheckPending = false;

	/**
	 * The contains guard matters because one tap can report the same check twice: onItemClick
	 * calls this, and so does the checkbox listener fired by setChecked. The content therefore
	 * appears once. invalidateOptionsMenu rebuilds the menu, so the delete item's visibility
	 * follows the list size.
	 */
	final void dealDeleteListWithCheckState(boolean isChecked, ROContent content) {
		List<ROContent> deleteList = getBookmarkDeleteList();
		if (isChecked) {
			if (!deleteList.contains(content))
				deleteList.add(content);
		} else {
			deleteList.remove(content);
		}
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	private void isResetCheckBok(boolean isResetedFlag) {
		this.resetCheckPending = isResetedFlag;
	}

	/**
	 * Volatile because deleteThread writes it while the UI thread reads it in the menu and click
	 * handlers.
	 */
	private volatile boolean isDeleting = false;
    /**
     * Never started directly: each delete wraps it as the Runnable of a fresh Thread.
     */
    protected Thread deleteThread = new MyThread(new Runnable() {
		@Override
		public void run() {
			isDeleting = true;
			// Message 0 refreshes the menu and grid as the run begins, while isDeleting is true,
			// so the delete item is shown uncheckable.
			deleteHandler.sendEmptyMessage(0);
			// Each pass takes the head of the list again. The entry always leaves the delete list,
			// and leaves the adapter data only when deleteFromBookmark returns a value of 0 or more.
			while (getBookmarkDeleteList().size() > 0) {
				final ROContent content = getBookmarkDeleteList().get(0);
				// Blocking delete, run once per item on this worker thread.
				long result = content.deleteFromBookmark(getImplemetationHolder());
				if (result >= 0) {
					// Adapter data is changed only on the Handler's thread. Posts and messages on
					// one queue run in order, so every removal lands before message 1's
					// notifyDataSetChanged.
					deleteHandler.post(new Runnable() {
						@Override
						public void run() {
							boolean deleted = getViewAdapter().getSourceDataSet().remove(content);
							System.out.println(deleted);
						}
					});
				}
				// Without this removal, a failed delete would stay at the head of the list and the
				// loop would never end.
				getBookmarkDeleteList().remove(content);
			}

			// Cleared before message 1, so the menu rebuilt by the handler makes the delete item
			// checkable again.
			isDeleting = false;
			deleteHandler.sendEmptyMessage(1);
		}
	});
	/**
	 * Made without an explicit Looper, so it binds to the looper of the thread that constructs the
	 * fragment. Its messages and posted runnables run on that thread.
	 */
	private Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message resets the checkboxes and refreshes the grid; the one after the loop
			// (1) also starts a full bookmark sync, so one delete run triggers one sync.
			super.handleMessage(msg);
			if (BookmarkFragmentBT.this.getActivity() != null) {
				BookmarkFragmentBT.this.getActivity().invalidateOptionsMenu();
			}
			isResetCheckBok(true);
			getViewAdapter().notifyDataSetChanged();
			if (msg.what == 1)
				syncBookmarks();
		}
	};

	/**
	 * Holds the last UpdateBookmark result. A sync with no local changes to push keeps the
	 * previous value, which starts as true, so the success toast can show without any push.
	 */
	Boolean updateSucceeded=true;
	String syncSuccessText="同步成功";
	String syncFailureText="同步失敗";
    /**
     * Formats LastSynchronousTime to the minute.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	/**
	 * NOTICE: Bookmark-lish use two different DataSets.<br />
	 * One is {@link ArticlesListFragmentBT#getViewAdapter() getViewAdapter()}.getSourceDataSet().
	 * The other is {@link BookmarkFragmentBT#getBookmarkDeleteList() getBookmarkDeleteList()}.
	 * The getBookmarkDeleteList is given while delete pending.
	 */
	private MyArrayList<ROContent> getBookmarkDeleteList() {
		// Created on first use, so callers never receive null.
		if (bookmarkDeleteList == null)
			bookmarkDeleteList = new MyArrayList<ROContent>();
		return bookmarkDeleteList;
	}

	@Override
	protected void onViewCreatedHook(View view, Bundle savedInstanceState) {
		// Bookmarks are synced on view creation only when a user is configured.
		this.gridView = (GridView) view.findViewById(R.id.gv_article_list);
		if(getImplemetationHolder().getOneConfig().getOneUser()!=null)
		{
			syncBookmarks();
		}
	}

	@Override
	public MyArrayList<ROContent> getContentsFromLocal(Integer from, Integer to) {
		// Map values keep the store's insertion order; from and to are passed through unchanged.
		LinkedHashMap<String, ROContent> bmcontents = this.getImplemetationHolder().getROContentManager().getBookmarkContentsFromLocal(from,to);
		MyArrayList<ROContent> rocontents = new MyArrayList<ROContent>();
		rocontents.addAll(bmcontents.values());
		return rocontents;
	}

	@Override
	public MyArrayList<ROContent> getContentsFromRestMore(Integer from, Integer to) {
		// Bookmarks have no remote paging; rows come from local storage and from syncing.
		return new MyArrayList<ROContent>();
	}

	@Override
	public MyArrayList<ROContent> getUpdatedContentsFromRest() {
		// No remote refresh of the list itself; the sync path updates the local table instead.
		return new MyArrayList<ROContent>();
	}

	@Override
	public View onCreateViewBaseGridView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bookmark_fragment, container, false);
	}

	@Override
	protected void onItemClick(View view, ROContent holder, int position) {
		// If the row has no checkbox, the tap is ignored in edit mode.
		if (isEdit) {
			CheckBox box = (CheckBox) view.findViewById(R.id.cb_delete);
			if (box == null)
				return;
			// Cleared before toggling, so a later rebind does not uncheck the box the user just
			// set.
			isResetCheckBok(false);
			box.setChecked(!box.isChecked());
			dealDeleteListWithCheckState(box.isChecked(), holder);
		} else {
			super.onItemClick(view, holder, position);
		}
	}

	@Override
	protected GridView getGridView() {
		// Resolves the grid again when nothing is cached or the cached view is detached, for
		// example after the view has been recreated.
		if (gridView == null || gridView.isAttachedToWindow() == false) {
			View view = getView().findViewById(R.id.gv_article_list);
			// isAssignableFrom here passes only when the view's class is GridView or a supertype
			// of GridView, so a subclass of GridView would not replace the cache.
			if (view != null && view.getClass().isAssignableFrom(GridView.class)) {
				this.gridView = (GridView) view;
			}
			gridView.setFastScrollEnabled(true);
		}
		return gridView;
	}

	@Override
	public void addPagesArticlesListFragment(MyArrayList<ROContent> sources, String typeId, String nextKey) {
		// Pages delivered by the base paging are dropped; only the progress dialog is closed.
		dismissProgressDialog();
	}

	public void syncBookmarks() {
		// Offline, nothing happens. Exceptions raised while starting the sync are swallowed.
		if (Utils.hasNetwork()) {
			try {
				getBookmarkList();
			} catch (Exception e) {
			}
		}
	}
	public LinkedHashMap<String, ROContent> getrocontents() {
		return bookmarkContents;
	}
	public void setrocontents(LinkedHashMap<String, ROContent> rocontents) {
		this.bookmarkContents = rocontents;
	}
	/**
	 * join makes this call synchronous: the caller waits for the push and gets its result. An
	 * exception in the push, or an interrupted join, returns false because of the preset below.
	 */
	public Boolean UpdateBookmark(final String contentID, final String sectionID , final String status ){
		updateSucceeded =false;
		Thread pushThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
		            updateSucceeded =getImplemetationHolder().getROContentManager().UpdateBookmark(contentID, sectionID ,status);
				}catch(Exception e) {
		        }
			}
		});
		pushThread.start();
		try {
			pushThread.join();
		} catch (InterruptedException e) {
		}

		return updateSucceeded;
	}

	/**
	 * Captures the activity up front because the worker's callback needs it after getActivity may
	 * have changed. The progress dialog is cancellable and closes in the inner finally.
	 */
	public void getBookmarkList() {
		final Activity activity = getActivity();
		ProgressDialogBuilder proBuilder = new ProgressDialogBuilder(getActivity());
		proBuilder=proBuilder.setMessage("同步中");
		final ProgressDialogBuilder progressDialog =proBuilder.setIndeterminate(true).setCancelable(true);
		progressDialog.show();
		MyThread thread = new MyThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Asks for changes since BookmarkUpdateTime, or since "0" when that preference
					// has never been set.
					LinkedHashMap<String, ROContent> test=getImplemetationHolder().getROContentManager().GetBookmarks("2",(Utils.getPrefValue("BookmarkUpdateTime")==null) ? "0": Utils.getPrefValue("BookmarkUpdateTime"));
					setrocontents(test);
					// Fixed three-second pause after the result is stored and before merging. An
					// interruption shows the failure toast, but the merge still runs.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Utils.toastText(syncFailureText+"(2)"+e.toString(), true);
				}finally {
					// In finally, so the merge runs and the dialog closes even when the fetch
					// throws. Exceptions other than InterruptedException then continue on the
					// worker thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								mergeBookmarks();
							} catch (Exception e) {
								Utils.toastText(syncFailureText+ e.toString(), true);
							}finally{
							progressDialog.cancel();
							}

						}
					});
				}
			}

		});
		thread.start();
	}

	/**
	 * Server entries with status "0" delete the local row; any other status inserts or updates it.
	 * Local rows with newUpdate "1" are then pushed. On the first failed push, the method stops
	 * without advancing BookmarkUpdateTime, so the next sync asks from the same time again.
	 */
	protected void mergeBookmarks() {
		long lastUpdateTime = 0;
		boolean serverHasdata=false;
		
		LinkedHashMap<String, ROContent> currentROContents = getrocontents();
		// This snapshot is taken before server entries are applied, so the push loop works on the
		// rows as they stood before this merge.
		LinkedHashMap<String, ROContent> currentContents = loadLocalBookmarks();
		lastUpdateTime = Long.parseLong((Utils.getPrefValue("BookmarkUpdateTime")==null) ? "0": Utils.getPrefValue("BookmarkUpdateTime"));

		System.out.println("目前 lastUpdateTime1  "+lastUpdateTime);
        // A fresh list each merge, so only ids added in this run are refreshed.
        syncedContentIds = new ArrayList<String>();
		if (currentROContents == null || currentROContents.isEmpty()) {
			System.out.println("目前同步資料為空");
		} else {
			serverHasdata=true;
			for(ROContent rocontent:currentROContents.values()){
				if(rocontent.getBookmarkStatus().equals("0")){
					deleteBookmarkfromDB(rocontent.getContentID());
					System.out.println("目前 雲端 刪除本地書籤"+rocontent.getContentID());
				}else{
					insertBookmark(rocontent.getContentID(),rocontent.getSectionID());
					System.out.println("目前 雲端 新增本地書籤"+rocontent.getContentID());
				}
			}
		}
		// The two branches run the same push loop and differ only in a log message.
		if(serverHasdata){
			if(currentContents == null || currentContents.values().isEmpty()){
			}else {
				for(ROContent localcontent:currentContents.values()){
					if(localcontent.getnewUpdate().equals("1")){
						if(localcontent.getBookmarkStatus().equals("0")){
							boolean result = UpdateBookmark(localcontent.getContentID(),localcontent.getSectionID(),"0");
							if(result){
								// The local row is removed only after the server has accepted the
								// delete.
								deleteBookmarkfromDB(localcontent.getContentID());
								System.out.println("目前 本地刪除書籤 "+"刪除雲端書籤"+localcontent.getContentID());
							}else{
                                // Articles are still refreshed and onUpdateFinished still runs,
                                // but both timestamps stay unchanged.
                                fetchArticleContents();
								return;
							}
						}else{
							boolean result = UpdateBookmark(localcontent.getContentID(),localcontent.getSectionID(),"1");
							if(result){
								// Marks the row as synced (newUpdate "0"), so the next merge does
								// not push it again.
								updateBookmarkStatus(localcontent.getContentID(),"1","0");
								System.out.println("目前 本地有新增書籤 "+"新增雲端書籤"+localcontent.getContentID());
							}else{
                                fetchArticleContents();
								return;
							}
						}
					}
				}
			}
		}else{
			if(currentContents == null || currentContents.values().isEmpty()){
			}else{
				for(ROContent localcontent:currentContents.values()){
					if(localcontent.getnewUpdate().equals("1")){
						if(localcontent.getBookmarkStatus().equals("0")){
							boolean result = UpdateBookmark(localcontent.getContentID(),localcontent.getSectionID(),"0");
							if(result){
								deleteBookmarkfromDB(localcontent.getContentID());
								System.out.println("目前 本地刪除書籤 "+"刪除雲端書籤"+localcontent.getContentID());
							}else{
                                fetchArticleContents();
								return;
							}
						}else{
							boolean result = UpdateBookmark(localcontent.getContentID(),localcontent.getSectionID(),"1");
							if(result){
								updateBookmarkStatus(localcontent.getContentID(),"1","0");
								System.out.println("目前 本地新增書籤 "+"新增雲端書籤"+localcontent.getContentID());
							}else{
                                fetchArticleContents();
								return;
							}
						}
					}
				}
			}
		}
		// UpdateServerTime is copied into BookmarkUpdateTime, which the next getBookmarkList
		// sends. If UpdateServerTime was never stored, both parse as 0 and the next request asks
		// from "0".
		long UpdateServerTime = Long.parseLong((Utils.getPrefValue("UpdateServerTime")==null) ? "0": Utils.getPrefValue("UpdateServerTime"));
		System.out.println("目前 UpdateServerTime1  "+UpdateServerTime);
		Utils.setPrefValue("BookmarkUpdateTime", String.valueOf(UpdateServerTime));
		lastUpdateTime = Long.parseLong((Utils.getPrefValue("BookmarkUpdateTime")==null) ? "0": Utils.getPrefValue("BookmarkUpdateTime"));
		System.out.println("目前 lastUpdateTime2  "+lastUpdateTime);

        Date curDate = new Date();
        // Records the local wall-clock time in the yyyy/MM/dd HH:mm pattern.
        Utils.setPrefValue("LastSynchronousTime", String.valueOf(dateFormat.format(curDate)));
		fetchArticleContents();
	}

	/**
	 * Synchronized on the fragment. Each call opens and closes the adapter, and the finally closes
	 * it even when the delete throws.
	 */
	private synchronized void deleteBookmarkfromDB(String previousContentID) {
		OneDbAdapter mDbAdapter = getImplemetationHolder().getOneDbAdapter();
		try {
			mDbAdapter.open();
			mDbAdapter.deleteBookmark(previousContentID);
		} finally {
			mDbAdapter.close();
		}
	}

	/**
	 * Writes the row as bookmarked and synced. The id is recorded before any database work, so it
	 * is refreshed even if the insert fails; database exceptions are swallowed.
	 */
	protected void insertBookmark(String contentID,String sectionID) {
		ContentValues values = new ContentValues();
		values.put("ContentID", contentID);
		values.put("BookmarkStatus", "1");
		values.put("newUpdate", "0");
		values.put("SectionID", sectionID);
        syncedContentIds.add(contentID);
		OneDbAdapter mDbAdapter = getImplemetationHolder().getOneDbAdapter();
		try {
			mDbAdapter.open();
			long created = mDbAdapter.insert("ArticleBookmarks", values);
			// -2 from insert: update the row of this content instead
			if (created == -2L) {
				values = new ContentValues();
				values.put("BookmarkStatus", "1");
				values.put("newUpdate", "0");
				// Updates the row matching this content id, forcing it to bookmarked and synced.
				mDbAdapter.update("ArticleBookmarks", values, contentID);
			}
		} catch (Exception e) {
			
		} finally {
			mDbAdapter.close();
		}
	}
	/**
	 * mergeBookmarks calls this with ("1", "0") to mark a pushed add as bookmarked and synced.
	 */
	protected void updateBookmarkStatus(String contentID,String bookmarkStatus,String flg) {
		OneDbAdapter mDbAdapter = getImplemetationHolder().getOneDbAdapter();
		try {
			mDbAdapter.open();
			ContentValues values = new ContentValues();
			values.put("BookmarkStatus", bookmarkStatus);
			values.put("newUpdate", flg);
			mDbAdapter.update("ArticleBookmarks", values, contentID);
		} finally {
			mDbAdapter.close();
		}
	}
	/**
	 * Collects every bookmark row into a map keyed by content id. The first row for an id wins,
	 * and later duplicates are ignored. If a column read throws, the row is still stored with
	 * whatever fields were set before the error.
	 */
	protected LinkedHashMap<String, ROContent> loadLocalBookmarks() {
		LinkedHashMap<String, ROContent> localbookmarks = new   LinkedHashMap<String, ROContent>();
        getImplemetationHolder().getOneDbAdapter().getBookmarkMappingList(null, new ICursorHandler() {
			@Override
			public boolean onError(Exception e) {
				return false;
			}
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent localcontent = new ROContent();
				try {
					localcontent.setContentID(cursor.getString(cursor
							.getColumnIndex("ContentID")));
					localcontent.setSectionID(cursor.getString(cursor
							.getColumnIndex("SectionID")));
					localcontent.setBookmarkStatus(cursor.getString(cursor
							.getColumnIndex("BookmarkStatus")));
					localcontent.setnewUpdate(cursor.getString(cursor
							.getColumnIndex("newUpdate")));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!localbookmarks.containsKey(localcontent
					.getContentID())) {
					localbookmarks.put(localcontent
							.getContentID(),
							localcontent);
				}

				return false;
			}
		});

		return localbookmarks;
	}
	/**
	 * The grid is reloaded only while the fragment is added, so a sync that finishes after the
	 * fragment is detached does not touch its adapter.
	 */
	protected void onUpdateFinished() {
			System.out.println("目前 updateissuccess3 "+updateSucceeded);
			this.dismissProgressDialog();
			if(updateSucceeded){
                    Utils.toastText(syncSuccessText,true);
			}
			if(this.isAdded()){
				this.reloadLocalContents();
				getViewAdapter().notifyDataSetChanged();
			}
	}
    
    /**
     * Runs after every merge outcome. It refreshes each id collected by insertBookmark on a worker
     * thread, then finishes on the UI thread.
     */
    protected void fetchArticleContents() {
        final Activity activity = getActivity();
        ProgressDialogBuilder proBuilder = new ProgressDialogBuilder(getActivity());
        proBuilder=proBuilder.setMessage("取得文章資料中");
        final ProgressDialogBuilder progressDialog =proBuilder.setIndeterminate(true).setCancelable(true);
        progressDialog.show();
        MyThread thread = new MyThread(new Runnable() {

            @Override
            public void run() {
                try {

                    // An exception ends the loop, so later ids are not refreshed in this run;
                    // completion still runs in the finally.
                    for(String id : syncedContentIds) {
                        getImplemetationHolder().updateContentFromRest(id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            onUpdateFinished();

                            progressDialog.cancel();
                        }
                    });
                }
            }
        });
        thread.start();
    }

	@Override
	public void onPrepareOptionsMenuBase(Menu menu) {
	}

	@Override
	public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {
		// Cleared first so items added by the base class do not stay alongside the bookmark menu.
		menu.clear();
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.bookmark, menu);

		MenuItem editMenu = menu.findItem(R.id.ab_edit);
		MenuItem delMenu = menu.findItem(R.id.ab_del);

		if (editMenu != null) {
			editMenu.setIcon(isEdit ? R.drawable.ab_edit_touch : R.drawable.ab_edit);
		}
		if (delMenu != null) {
			// The delete item shows only while something is selected and is uncheckable while a
			// delete run is in progress.
			delMenu.setVisible(getBookmarkDeleteList().size() > 0);
			delMenu.setCheckable(!isDeleting);
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public void setActionBarInit() {
		// Before Ice Cream Sandwich, or with no activity or action bar, the action bar is left
		// unchanged.
		if (Utils.checkApiLevel(Build.VERSION_CODES.ICE_CREAM_SANDWICH) == false)
			return;
		if (getActivity() == null || getActivity().getActionBar() == null)
			return;

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("書籤");
	}
	
	@Override
	public void onCreateBase(Bundle savedInstanceState) {
		// The bookmark grid shows no search box, header or footer and uses a uniform grid layout.
		setSearchBoxHide(true);
		setHeaderHidden(true);
		setFooterHidden(true);
		setAsymmetricGrid(false);
	}
	
	@Override
	public Boolean onOptionsItemSelectedBase(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.ab_edit) {
			if (getActivity() != null) {
				isEdit = !isEdit;
				// Leaving edit mode drops all selections. Entering it makes every checkbox bind
				// unchecked.
				if(!isEdit)
				{
					getBookmarkDeleteList().clear();
				}
				else{isResetCheckBok(true); }
				getActivity().invalidateOptionsMenu();
				getViewAdapter().notifyDataSetChanged();
			}
			return true;
		} else if (itemId == R.id.ab_del) {
			if (!isDeleting) {
				// Set on the UI thread before the thread starts, so a second tap in between cannot
				// start another delete run.
				isDeleting = true;
				(new Thread(deleteThread)).start();
			}
			return true;
		} else {
			return super.onOptionsItemSelectedBase(item);
		}
	}

	@Override
	public MyArrayList<ROContent> prepareAddPageItems(MyArrayList<ROContent> sources, String typeId, String nextKey) {
		// Keeps only sources whose bookmark status is "1". "1".equals tolerates a null status, and
		// null sources yield an empty list.
		MyArrayList<ROContent> retList = new MyArrayList<ROContent>();
		
		if(sources != null){
			for (ROContent source : sources){
				if("1".equals(source.getBookmarkStatus()))
	                retList.add(source);
			}
		}
		return retList;
	}

	@Override
	public View updateConvertViewBaseGridView(int position, ViewGroup parent, View convertView, final ROContent content) {
		// Every bind starts with the delete mask hidden, whatever the recycled view showed before.
		final View rowView = super.updateConvertViewBaseGridView(position, parent, convertView, content);
		final View deletemask = rowView.findViewById(R.id.v_deletemask);
		deletemask.setVisibility(View.INVISIBLE);
		final TextView deleteText = (TextView) rowView.findViewById(R.id.tv_delete);
		SetView(position, rowView, R.id.cb_delete, new IViewSetter<CheckBox>() {

			@Override
			public boolean clearView(CheckBox view) {
				view.setChecked(false);
				return false;
			}

			@Override
			public void setView(final CheckBox view) {
				if (isEdit) {
					deleteText.setVisibility(View.GONE);
				}
				if (resetCheckPending) {
					view.setChecked(false);
				}
				// The listener is replaced on each bind, so check changes always map to the
				// content this row now shows.
				view.setVisibility(isEdit ? View.VISIBLE : View.GONE);
				view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						dealDeleteListWithCheckState(isChecked, content);
					}
				});
			}
		});
		SetView(position, rowView, R.id.v_deletemask, new IViewSetter<View>() {
			@Override
			public boolean clearView(View view) {
				view.setVisibility(View.INVISIBLE);	// {可能會覆蓋到其他ROW} 所以要遮住
				return false;
			}

			@Override
			public void setView(final View view) {

				// Swallow clicks on the mask
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}

		});
		SetView(position, rowView, R.id.tv_delete, new IViewSetter<TextView>() {

			@Override
			public boolean clearView(final TextView view) {
				deletemask.setVisibility(View.GONE);	// {可能會覆蓋到其他ROW} 所以要遮住
				view.setVisibility(View.GONE);			// {可能會覆蓋到其他ROW} 所以要遮住

				return false;
			}

			@Override
			public void setView(final TextView view) {

				if (isEdit) {
					deletemask.setVisibility(View.INVISIBLE); // invisible as placeholder
					view.setVisibility(View.GONE); // best hide
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The store delete runs on a background thread while the row leaves the
						// adapter at once, without waiting for the result.
						MyThread thread = new MyThread(new Runnable() {

							@Override
							public void run() {
								content.deleteFromBookmark(getImplemetationHolder());
							}

						});
						(new Thread(thread)).start();
						view.setVisibility(View.GONE);
						deletemask.setVisibility(View.INVISIBLE);
						getViewAdapter().getSourceDataSet().remove(content);
						getViewAdapter().notifyDataSetChanged();
					}
				});
			}
		});

		// A right swipe on the revealed mask hides both the mask and the delete button, undoing a
		// left swipe.
		deletemask.setOnTouchListener(new BaseOnTouchListener(rowView) {

			@Override
			public Boolean onSwipeRight() {
				deleteText.setVisibility(View.GONE);
				deletemask.setVisibility(View.GONE);
				return true;
			}

		});

		rowView.setOnTouchListener(new BaseOnTouchListener(rowView) {

		    @SuppressWarnings("deprecation")
		    @SuppressLint("NewApi")
			@Override
			public Boolean onActionDown() {
		    	// Pressing dims the row to 0.3 alpha. Releasing animates it back to 1 over 500 ms,
		    	// and a cancelled touch goes through the same path.
		    	rowView.setAlpha(0.3f);
		    	rowView.requestLayout();
				return false;
			}
		    @Override
					public Boolean onActionCancel() {
						onActionUp();
						return false;
					}
		    @SuppressWarnings("deprecation")
		    @SuppressLint("NewApi")
					@Override
					public Boolean onActionUp() {
		    	ValueAnimator valueAnimator = ValueAnimator.ofFloat(rowView.getAlpha(), 1f);
		    	valueAnimator.setDuration(500);
		    	valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Float animatedValue = (Float) animation.getAnimatedValue();
						rowView.setAlpha(animatedValue);
						rowView.requestLayout();
					}
				});
		    	valueAnimator.start();
				return false;
			}

			@Override
			public Boolean onSwipeLeft() {
				// In edit mode, deletes go through the checkboxes, so a left swipe keeps the
				// one-item delete hidden. Otherwise it reveals the mask and the delete button, and
				// the mask swallows stray clicks.
				if (isEdit) {
					deleteText.setVisibility(View.INVISIBLE); // invisible as placeholder
					deletemask.setVisibility(View.GONE); // best hide
				} else
				{
					deletemask.setVisibility(View.VISIBLE);
					deleteText.setVisibility(View.VISIBLE);
				}
				return true;
			}

			@Override
			public Boolean onSwipeRight() {
				deleteText.setVisibility(View.GONE);
				deletemask.setVisibility(View.GONE);
				return true;
			}

		});

		return rowView;
	}
}
