/*
 * Fills the holder's section list, first from the local cache and then from the network, and tells
 * the UI through the handler. It runs as the "loadsection" task of OnerThread, and isLoading
 * blocks re-entry until postRun clears it. Network sections replace the list only when their count
 * or any ID, name, image, OID or image display type differs. Local sections that are missing from
 * the network and still active are then marked inactive.
 */
package com.galdador.newone.android.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;
import com.galdador.util.LocalUtils;

import org.pribeno.rodata.ROSection;

public class LoadSectionThread extends OnerThread {

	/**
	 * no network connection
	 */
	public static final int MSG_NO_NETWORK = 1;

	public static final int MSG_DONE = 2;

	private boolean hasLocalData;

	private boolean isLoading = false;

	private boolean isUseCache = true;

	private Message _msg;

	private Handler handler;

	/**
	 * Reuses the pending message until it is sent, then the caller nulls it so the next call
	 * obtains a new one.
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

	/**
	 * load sections from the local cache and from the network
	 * 
	 * @param ctx
	 * @param handler
	 * @param implHolder
	 */
	public LoadSectionThread(Context ctx, Handler handler, ImplemetationHolder implHolder) {
		super("loadsection", implHolder);
		// This constructor asks the local database whether data exists; the other constructor
		// takes that answer from the caller.
		hasLocalData = LocalUtils.hasLocalData(this.holder.getOneDbAdapter());
		this.handler = handler;

		getMessage().what = MSG_DONE;
	}

	public LoadSectionThread(Context ctx, boolean hasLocalData, boolean isInitialMessagePrivate,
			Handler handler, ImplemetationHolder implHolder) {
		super("loadsection", implHolder);
		this.hasLocalData = hasLocalData;
		this.handler = handler;

		getMessage().what = MSG_DONE;
	}



	public boolean isUseCache() {
		return isUseCache;
	}

	@Override
	public void postRun() {
		isLoading = false;
	}

	@Override
	public void runTask() {
		if (isLoading)
			return;
		isLoading = true;

		// load to default list when there is local date
		if (hasLocalData && isUseCache) {
			this.holder.setSectionList(this.holder.getROSectionManager().getSectionsFromLocal(1));

			getMessage().what = MSG_DONE;

			// An empty cache sends nothing, so the UI waits for the network result or for
			// MSG_NO_NETWORK.
			if (handler != null && this.holder.getSectionList().size() > 0) {
				handler.sendMessage(getMessage());
				// A sent Message belongs to the handler queue, so the field is dropped rather than
				// reused.
				_msg = null;
			}
		}

		// Either check failing counts as no network. The error is sent only when no sections are
		// loaded, so a cached list stays on screen.
		if (!Utils.hasNetwork() || !Utils.hasNetwork(true)) {
			if (this.holder.getSectionList().size() == 0) {
				getMessage().what = MSG_NO_NETWORK;
				if (handler != null) {
					handler.sendMessage(getMessage());
					_msg = null;
				}
			}
			return;
		}

		// load all section from network
		boolean isChange = true;
		MyArrayList<ROSection> sections = this.holder.getROSectionManager().getSectionsFromNetwork();

		// A size mismatch, such as 5 local sections against 6 from the network, leaves isChange
		// true without comparing items.
		if (this.holder.getSectionList().size() == sections.size()) {
			isChange = false;
			for (ROSection localsection : this.holder.getSectionList()) {
				if (sections.containsKey(localsection.getSectionID())) {
					ROSection sect = sections.get(localsection.getSectionID());
					if (sect.getSectionName().equals(localsection.getSectionName())
							&& sect.getImg().equals(localsection.getImg())
							&& sect.getOID() == localsection.getOID()
							&& sect.getImageDisplayType().equals(localsection.getImageDisplayType())) {
					} else {
						isChange = true;
						break;
					}
				} else {
					isChange = true;
					break;
				}
			}
		}

		// notify update to ui
		// refresh section in local
		// deactive out of date section in local
		if (isChange) {
			// notify update to ui
			getMessage().what = MSG_DONE;

			// An empty network result leaves the current list as it is and sends no message.
			if (sections.size() > 0) {
				this.holder.setSectionList(sections);
				if (handler != null) {
					handler.sendMessage(getMessage());
					_msg = null;
				}

				MyArrayList<ROSection> needUpdateList = new MyArrayList<ROSection>();
				// deactive out of date section in local
				for (ROSection sect : this.holder.getROSectionManager().getSectionsFromLocal()) {
					// Only active sections are collected, so ones already inactive are not written
					// again.
					if (!sections.containsKey(sect.getSectionID()) && sect.isActive() == 1) {
						sect.setIsActive(0);
						needUpdateList.add(sect);
					}
				}

				if (needUpdateList.size() > 0) {
					this.holder.getROSectionManager().updateLocal(needUpdateList);
				}
			}
		}
	}

	public void setIsUseCache(Boolean isUseCache) {
		this.isUseCache = isUseCache;
	}
}
