/*
 * Syncs each section's contents from the network into local storage in the background, with a
 * static flag that lets only one sync run at a time. doInBackground calls syncContents, which sets
 * the flag, registers this task with the holder as "loadcontent" and runs updateSessionContents.
 * onPostExecute clears the flag through onContentLoaded. A section with no local contents gets a
 * fresh network fetch. Otherwise only contents newer than the section's last update are fetched,
 * and the newest update time found is written to the "sections" table and to the section object.
 */
package com.galdador.newone.android.tasks;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galdador.newone.android.OneDbAdapter;
import com.galdador.util.ImplemetationHolder;

import java.util.LinkedHashMap;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public class LoadContentTask extends AsyncTask {

	private final static String TAG = LoadContentTask.class.getSimpleName();

	/**
	 * no network connection
	 */
	public static final int MSG_NO_NETWORK = 1;

	public static final int MSG_DONE = 2;

	private static boolean isContentsDownloading = false;

	private OneDbAdapter dbadapter;

	private String threadName;

	protected ImplemetationHolder implHolder;

	private Message _msg;

	private Handler handler;

	/**
	 * Builds the message lazily: it comes from the handler when one is set, otherwise it is a
	 * plain Message.
	 */
	private Message getMessage() {
		if (_msg == null) {
			if (handler != null)
				_msg = handler.obtainMessage();
			else
				_msg = new Message();
		}

		return _msg;
	}

	public LoadContentTask(OneDbAdapter dbadapter, ImplemetationHolder implHolder) {

		this.implHolder = implHolder;
		this.dbadapter = dbadapter;

		getMessage().what = MSG_DONE;
	}

	/**
	 * @param section
	 * @return true if Oldest data should be fetched
	 */
	protected Boolean shouldFetchOldest(ROSection section) {
		// Sections of type 2 skip the oldest-local lookup, so their newer-contents request passes
		// null instead of an oldest time.
		return section.getType() != 2;
	}

	/**
	 * download and sync content to local
	 */
	protected String syncContents() {

		// The flag is static, so it is shared by every instance. A task started while another is
		// syncing does nothing and leaves threadName null.
		if (!isContentsDownloading) {
			isContentsDownloading = true;
			threadName = "loadcontent";
			implHolder.addThread(threadName, this);

			updateSessionContents(dbadapter);
		}

		return null;
	}

	protected void onContentLoaded() {

		CommonHelpers.newBuilderFromString("content loaded to local : ").append(threadName).toString();

		// Clearing the flag lets the next task run a sync.
		isContentsDownloading = false;

	}

	@Override
	protected Object doInBackground(Object... params) {
		return syncContents();
	}

	@Override
	protected void onPostExecute(Object result) {
		String url = (String) result;
		// Clears the busy flag so a later task can sync again, but only if this task set it. The
		// result is always null.
		if (threadName != null)
			onContentLoaded();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Fetches the contents of every section from the network and stores them
	 * locally. Sections that already have local contents only fetch newer
	 * contents and then get their last update time refreshed.
	 * 
	 * @param adapter
	 */
	public void updateSessionContents(OneDbAdapter adapter) {

		com.libs.dataBase.ROContent content;
		LinkedHashMap<String, ROContent> map;

		for (ROSection section : implHolder.getSectionList()) {
			// A section with no local data gets a plain network fetch with arguments 6 and 0, and
			// its last update time is not touched.
			if (!implHolder.getROContentManager().hasLocalContentsData(section.getSectionID())) {
				try {
					map = implHolder.getROContentManager().getContentsBySectionIDFromNetwork(
							section.getSectionID(), 6, 0);
				} catch (Exception e) {
					e.printStackTrace();
					map = null;
				}
				// A failed fetch becomes a null map, which skips the store step for this section
				// only, and the loop goes on.
				if (map != null && map.size() > 0) {
					implHolder.getROContentManager().updateLocal(map, section.getSectionID());
				}
			} else {

				String message = section.toString() + " already in local db";

				if (shouldFetchOldest(section))
					content = implHolder.getROContentManager().getOldestContentFromLocal(
							section.getSectionID());
				else
					content = null;

				// Checks the stop request before the network call. Returning here leaves this
				// section and every later one unsynced.
				if (implHolder.isStopDataAccess())
					return;
				try {
					map = implHolder.getROContentManager().getNewContentsBySectionIDFromNetwork(
							"4", section.getSectionID(), section.getLastUpdate(),
							content == null ? null : content.getDateTime(), null);
				} catch (Exception e) {
					e.printStackTrace();
					map = null;
				}
				if (map != null && map.size() > 0) {
					// Checks the stop request again because the fetch may have taken a while.
					if (implHolder.isStopDataAccess())
						return;

					implHolder.getROContentManager().updateLocal(map, section.getSectionID());
				}

				if (map != null && map.size() > 0) {
					String lastUpdate = "";
					for (ROContent c : map.values()) {
						// String compareTo orders text lexicographically. Starting from the empty
						// string, any non-empty time wins the first comparison; for example, "b"
						// then "a" leaves "b".
						if (c.getUpdTime().compareTo(lastUpdate) > 0) {
							lastUpdate = c.getUpdTime();
						}
					}

					if (lastUpdate != null) {
						try {
							adapter.open();
							ContentValues cv = new ContentValues();
							cv.put("LastUpdate", lastUpdate);
							adapter.update("sections", cv, String.valueOf(section.getSectionID()));
						} catch (Exception e) {

						} finally {
							// The adapter is closed even when the update throws, so each open is
							// paired with a close.
							adapter.close();
						}

						// Keeps the in-memory section in step with the table, so the next sync
						// asks only for contents after this time.
						section.setLastUpdate(lastUpdate);
					}
				}
			}
		}
	}
}
