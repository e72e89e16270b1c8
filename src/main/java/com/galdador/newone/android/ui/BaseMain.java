package com.galdador.newone.android.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.galdador.baseObjects.RootActivity;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.newone.android.tasks.LoadSectionThread;
import com.libs.framworks.MyThread;

import java.lang.ref.WeakReference;
import java.util.List;

import org.pribeno.rodata.ROSection;

/**
 * Base of the home screens. It loads the section list, cached sections first and then the
 * network's, and has the subclass draw it each time the list arrives.
 */
@SuppressLint("NewApi")
public abstract class BaseMain extends RootActivity {

	/**
	 * Holds the screen weakly, so a pending message does not keep it alive.
	 */
	static class SectionHandler extends Handler {
		WeakReference<BaseMain> activityRef;

		SectionHandler(BaseMain activity) {
			activityRef = new WeakReference<BaseMain>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final BaseMain activity = activityRef.get();
			if (activity == null || activity.isFinishing())
				return;
			switch (msg.what) {
			case LoadSectionThread.MSG_DONE:
				activity.drawSectionView(activity.getSectionList());
				break;
			case LoadSectionThread.MSG_NO_NETWORK:
				// Sent only when no sections are cached, so the screen has nothing to show.
				activity.showSimpleDialog("\u60a8\u6c92\u6709\u7db2\u969b\u7db2\u8def\u9023\u7dda\u3002\n\u7b2c\u4e00\u6b21\u7684\u958b\u555f\u9700\u9023\u7dda\u9032\u884c\u8cc7\u8a0a\u521d\u59cb\u5316\uff0c\u8acb\u5148\u9023\u63a5\u7db2\u8def\u5f8c\u518d\u5617\u8a66\u4e00\u6b21 \u3002", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}, null);
				break;
			}
		}
	}

	protected abstract void drawSectionView(List<ROSection> sections);

	/**
	 * Lets the section tiles take taps again; a screen with tiles overrides it.
	 */
	public void enableSectionViews() {
	}

	public MyArrayList<ROSection> getSectionList() {
		return getImplemetationHolder().getSectionList();
	}

	@Override
	protected void init() {
		super.init();
		reload(true);
	}

	/**
	 * Loads the sections on a worker thread.
	 *
	 * @param useCache shows the cached sections first; false goes to the network only
	 */
	public void reload(boolean useCache) {
		LoadSectionThread task = new LoadSectionThread(this, new SectionHandler(this), getImplemetationHolder());
		task.setIsUseCache(useCache);
		new MyThread(task).start();
	}
}
