/*
 * Feeds a list view whose counts, item view types and rows come from an AdapterController held by
 * weak reference, while items are read from a lazily created source data set. Two background
 * runnables fill the list. The load-more one reads a local page at currCursor and falls back to
 * REST when that page comes back short. The refresh one fetches updated contents from REST. Each
 * posts a Message with loadPhase and result in its bundle and the list in obj, and
 * ContentLoadedHandler passes these to the controller's addPages.
 */
package com.libs.framworks;

import app.text.CommonHelpers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdador.interfaces.AdapterController;
import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.ROLogger;
import com.galdador.logger.Utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("rawtypes")
public class BaseViewAdapter<T extends BaseDao> extends BaseAdapter {

	@SuppressWarnings("unused")
	private final String TAG = BaseViewAdapter.class.getSimpleName();
	/**
	 * The LOAD_DATA_PHASE_* values travel under the "loadPhase" bundle key and the RESULT_* values
	 * under "result"; handleMessage forwards both unchanged to addPages.
	 */
	public static final String LOAD_DATA_PHASE_LOCAL = "loadLocalData";
	public static final String LOAD_DATA_PHASE_REST_MORE = "loadRestMore";
	public static final String LOAD_DATA_PHASE_REST_NEW = "loadRestNew";
	public static final String RESULT_SUCCESS = "Success";
	public static final String RESULT_ERROR = "Error";
	public static final String RESULT_NO_INTERNET_ACCESS = "NoInternetAccess";
	public Boolean hadBeenScrolled;
	/**
	 * Offset of the next item to request, advanced by the size of every local and REST page
	 * received; 0 means nothing has been loaded yet.
	 */
	public Integer currCursor;

	/**
	 * Busy flag for refresh runs: set by loadUpdatedContents, cleared in the refresh runnable's
	 * finally and by resumeLoadingThread.
	 */
	public Boolean contentsUpdating;

	public Boolean contentsLaoding;

	private Handler contentLoadedHandler;

	/**
	 * Every background step rechecks this reference and the controller's focus, and ends the run
	 * without sending anything when either fails.
	 */
	public WeakReference<AdapterController<T>> wrListAdapterController;
	/**
	 * The runnables poll isRunning and checkStatus on these two objects, so stopThread and
	 * resumeThread on them steer every run started from them.
	 */
	protected MyThread refreshThread;
	protected MyThread loadMoreThread;
	/**
	 * Static, so setLoadNumberFromRest changes the REST page size for every adapter instance at
	 * once.
	 */
	public static int NUM_OF_ARTICLES_TO_LOAD_FROM_LOCAL = 30;
	public static int NUM_OF_ARTICLES_TO_LOAD_FROM_REST = 10;
	public String listTitleName;
	public Boolean fetchedToEnd;
	private MyArrayList<T> sourceDataSet = null;
	private MyArrayList<T> contentsNew = null;

	public static int getLoadNumberFromRest() {
		return NUM_OF_ARTICLES_TO_LOAD_FROM_REST;
	}

	public static void setLoadNumberFromRest(int numberFromRest) {
		NUM_OF_ARTICLES_TO_LOAD_FROM_REST = numberFromRest;
	}

	public BaseViewAdapter() {
		this.refreshThread = new MyThread(new Runnable() {

			@Override
			public void run() {
				// The loop makes at most one pass, because this flag is cleared at the end of the
				// first one.
				boolean isContentUpdatedExisting = true;
				while (refreshThread.isRunning && isContentUpdatedExisting) {
					Message message = getContentLoadedHandler().obtainMessage();
					Bundle bridleRefresh = CommonHelpers.bundleWithString("loadPhase", LOAD_DATA_PHASE_REST_NEW);
					try {
						if (!Utils.hasNetwork()) {
							bridleRefresh.putString("result", RESULT_NO_INTERNET_ACCESS);
							message.setData(bridleRefresh);
							// Offline with the controller gone or unfocused, nothing is sent;
							// otherwise the NoInternetAccess message is sent below.
							if (wrListAdapterController == null
									|| wrListAdapterController.get() == null
									|| !wrListAdapterController.get().isFocused()) {
								return;
							}
						} else {
							contentsNew = null;
							int newContentConnection = 0; // reconnection loop
							try {
								// The finally resumes downloads on every exit from this try,
								// including the early returns and exceptions.
								Utils.pauseDownloadContent();
								// Retries while the result is null, up to three calls; three nulls
								// leave contentsNew null, and it is still reported as Success
								// because no result was set.
								do {
									if (wrListAdapterController == null
											|| wrListAdapterController.get() == null
											|| !wrListAdapterController.get().isFocused()) {
										return;
									}
									if(!refreshThread.checkStatus()){
										break;
									}
									contentsNew = wrListAdapterController
											.get().getUpdatedContentsFromRest();
									newContentConnection ++;
								} while(contentsNew == null && newContentConnection <3);
							} catch (Exception e) {
								bridleRefresh.putString("result", RESULT_ERROR);
								ROLogger.addLog(BaseViewAdapter.class.getName() + "_loadNewContentThread", e,
										new Date());
								// After this, the focus and status checks still run, and the
								// message goes out with Error and whatever contentsNew holds.
								Thread.currentThread().interrupt();
							} finally {
								Utils.resumeDownloadContent();
							}
							if (wrListAdapterController == null
									|| wrListAdapterController.get() == null
									|| !wrListAdapterController.get().isFocused()) {
								return;
							}
							if(!refreshThread.checkStatus())
								return;
							if (!bridleRefresh.containsKey("result"))
								bridleRefresh.putString("result", RESULT_SUCCESS);
							message.obj = contentsNew;
							message.setData(bridleRefresh);
						}
						getContentLoadedHandler().sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						bridleRefresh.putString("result", RESULT_ERROR);
						getContentLoadedHandler().sendMessage(message);
						Thread.currentThread().interrupt();
					} finally {
						// Runs on every return inside the try, so an early exit still lets
						// loadUpdatedContents start a new refresh.
						contentsUpdating = false;
					}
					isContentUpdatedExisting = false;
				}

			}
		
		});
		
		this.loadMoreThread = new MyThread(new Runnable() {

			@Override
			public void run() {
				loadContentsLoop();
			}

			// Synchronized on the runnable object, so calls of this method on it never overlap
			// while they update currCursor.
			synchronized void loadContentsLoop() {
				boolean moreContents = true;
				while (loadMoreThread.isRunning && moreContents) {
					// True for a fresh adapter or after clearList; that first pass asks for a
					// local page of 10 and may trigger a refresh.
					boolean updateContent = currCursor == 0;
					Message message = getContentLoadedHandler().obtainMessage();
					Bundle bridle = new Bundle();
					try {
						if (wrListAdapterController == null
								|| wrListAdapterController.get() == null
								|| !wrListAdapterController.get().isFocused()) {
							return;
						}
						ArrayList<T> contentsFromRest = null;
						int pageSize = updateContent ? 10
								: NUM_OF_ARTICLES_TO_LOAD_FROM_LOCAL;
						
						if(!loadMoreThread.checkStatus()){
							return;
						}
						// Example: cursor 0 and 10 local items gives cursor 10, a LOCAL Success
						// message, then a refresh.
						ArrayList<T> contentsFromLocal = wrListAdapterController
								.get().getContentsFromLocal(pageSize,
										currCursor);

						if (contentsFromLocal != null
								&& contentsFromLocal.size() > 0) {
							currCursor += contentsFromLocal.size();
							bridle.putString("loadPhase", LOAD_DATA_PHASE_LOCAL);
							bridle.putString("result", RESULT_SUCCESS);
							message.setData(bridle);
							message.obj = contentsFromLocal;
							if (!loadMoreThread.checkStatus()) {
								return;
							}
							getContentLoadedHandler().sendMessage(message);
						}
						// A first load that found local items shows them and then refreshes from
						// REST. If the local store was empty, the cursor stays 0 and the else
						// branch pages from REST instead.
						if (updateContent && currCursor > 0) {
							if (wrListAdapterController == null
									|| wrListAdapterController.get() == null
									|| !wrListAdapterController.get().isFocused()) {
								return;
							}
							loadUpdatedContents();
						} else {
							if (wrListAdapterController == null
									|| wrListAdapterController.get() == null
									|| !wrListAdapterController.get().isFocused()) {
								return;
							}
							// Example: cursor 10, page 30, 12 local items gives cursor 22, then a
							// REST request for getLoadNumberFromRest() items at offset 22. A full
							// local page of 30 ends the pass with no REST call.
							if (contentsFromLocal == null || contentsFromLocal.size() < pageSize) {
								// A new Message and Bundle are used because the local message may
								// already have been sent.
								message = getContentLoadedHandler().obtainMessage();
								bridle = new Bundle();
								bridle.putString("loadPhase", LOAD_DATA_PHASE_REST_MORE);
								if (!Utils.hasNetwork()) {
									bridle.putString("result", RESULT_NO_INTERNET_ACCESS);
								} else {
									contentsFromRest = null;
									int dataFetchingCount = 0;
									try {
										Utils.pauseDownloadContent();
										do {
											if(wrListAdapterController == null
													|| wrListAdapterController.get() == null
													|| !wrListAdapterController.get().isFocused()){
												return;
											}
											if (loadMoreThread.checkStatus()) {
												contentsFromRest = wrListAdapterController
														.get().getContentsFromRest(getLoadNumberFromRest(), currCursor);
												dataFetchingCount++;
												if (contentsFromRest != null) {
													// Only null causes a retry. A single item is kept
													// only while the source data set is empty; otherwise
													// it becomes an empty list, which ends the loop
													// because the condition repeats only on null or size
													// 1. Size 0 also ends it, and more than one item
													// breaks at once.
													if(contentsFromRest.size() == 1
															&& getSourceDataSet().size() == 0){
														break;
													}
													if(contentsFromRest.size() == 1 )
														contentsFromRest = new MyArrayList<>();
													if( contentsFromRest.size() > 1 )
														break;
													else 
														continue;
												} 
											} else {
												break;
											}
										} while ((contentsFromRest == null || contentsFromRest.size() == 1)
												&& dataFetchingCount < 3);
									} catch (Exception e) {
										ROLogger.addLog(BaseViewAdapter.class.getName() + "_loadMoreContentThread", e,
												new Date());
										bridle.putString("result", RESULT_ERROR);
										Thread.currentThread().interrupt();
									} finally {
										Utils.resumeDownloadContent();
									}
									if(wrListAdapterController == null
											|| wrListAdapterController.get() == null
											|| !wrListAdapterController.get().isFocused()){
										return;
									}
									if(!loadMoreThread.checkStatus()){
										return;
									}
									// Null, whether after three tries or after an exception, means
									// Error. Any list, even an empty one, means Success and
									// advances the cursor by its size.
									if( contentsFromRest != null ) {
										currCursor += contentsFromRest
												.size();
										bridle.putString("result", RESULT_SUCCESS);
										if (contentsFromRest.size() == 0) {
											contentsFromRest = new MyArrayList<>();
										}
										message.obj = contentsFromRest;
									} else {
										bridle.putString("result", RESULT_ERROR);
									}
								}
								message.setData(bridle);
								getContentLoadedHandler().sendMessage(message);
							}
						}
						// Ends after one pass; the finally below clears contentsLaoding on every
						// exit, the early returns included.
						moreContents = false;
					} catch (Exception e) {
						e.printStackTrace();
						bridle.putString("result", RESULT_ERROR);
						message.setData(bridle);
						getContentLoadedHandler().sendMessage(message);
						Thread.currentThread().interrupt();
						return;
					} finally {
						contentsLaoding = false;
					}
				}
				contentsLaoding = false;
			}
		});

		hadBeenScrolled = false;
		currCursor = 0;
		contentsUpdating = false;
		contentsLaoding = false;
		fetchedToEnd = false;
	}

	/**
	 * The handler is created only here, with Handler's no-argument constructor, so it binds to the
	 * Looper of the constructing thread and addPages runs there.
	 */
	public BaseViewAdapter(AdapterController<T> contorllerActivity) {
		this();
		this.wrListAdapterController = new WeakReference<AdapterController<T>>(
				contorllerActivity);
		this.contentLoadedHandler = new ContentLoadedHandler(
				this.wrListAdapterController);
	}

	public Handler getContentLoadedHandler() {
		return contentLoadedHandler;
	}

	@Override
	public int getCount() {
		// The count comes from the controller while getItem reads sourceDataSet; nothing here
		// keeps the two in step.
		return wrListAdapterController.get().getViewControllerCount();
	}

	@Override
	public T getItem(int position) {
		return getSourceDataSet().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A non-positive type from the controller falls back to BaseAdapter's default of 0.
		return wrListAdapterController.get().getItemViewType(position) <= 0 ? super
				.getItemViewType(position) : wrListAdapterController.get()
				.getItemViewType(position);
	}

	public MyArrayList<T> getSourceDataSet() {
		if (this.sourceDataSet == null) {
			this.sourceDataSet = new MyArrayList<T>();
		}
		return sourceDataSet;
	}

	/**
	 * Resetting the cursor to 0 makes the next load-more pass behave as a first load.
	 */
	public void clearList() {
		this.currCursor = 0;
		this.fetchedToEnd = false;
		this.hadBeenScrolled = false;
		this.getSourceDataSet().clear();
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		return wrListAdapterController.get().getViewController(position, arg1, arg2);
	}

	@Override
	public int getViewTypeCount() {
		// A non-positive count from the controller falls back to BaseAdapter's default of 1.
		return wrListAdapterController.get().getViewTypeCount() <= 0 ? super
				.getViewTypeCount() : wrListAdapterController.get()
				.getViewTypeCount();
	}

	/**
	 * Synchronized together with the flag test, so concurrent callers start at most one refresh
	 * until the runnable clears the flag.
	 */
	public synchronized void loadUpdatedContents() {
		if(!this.contentsUpdating){
			this.contentsUpdating = true;
			new MyThread(this.refreshThread).start();
		}
	}
	
	public void loadMoreContents(){
		loadMoreContents(false);
	}

	public void loadMoreContents(boolean isForce) {
		// isForce bypasses only the busy check; once fetchedToEnd is true, no load starts.
		if ((isForce || !this.contentsLaoding) && !this.fetchedToEnd) {
			this.contentsLaoding = true;
			new MyThread(this.loadMoreThread).start();
		}
	}

	public void pauseLoadingThread() {
		this.refreshThread.stopThread();
		this.loadMoreThread.stopThread();
	}

	public void resumeLoadingThread() {
		// Clears both busy flags so the next loadUpdatedContents or loadMoreContents call is not
		// blocked after the resume.
		this.contentsLaoding = false;
		this.contentsUpdating = false;
		this.refreshThread.resumeThread();
		this.loadMoreThread.resumeThread();
	}

	@SuppressWarnings("unchecked")
	public class ContentLoadedHandler extends Handler {
		WeakReference<AdapterController<T>> controllerRef;

		public ContentLoadedHandler(
				WeakReference<AdapterController<T>> controllerRef) {
			this.controllerRef = controllerRef;
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			// Messages are dropped once the controller is collected or unfocused. obj may be null,
			// as in offline refresh messages, and is passed on as is.
			if(controllerRef == null || controllerRef.get() == null)
				return;
			if(controllerRef.get()!=null && !controllerRef.get().isFocused()) {
				return;
			}
			String phase = msg.getData().getString("loadPhase");
			String result = msg.getData().getString("result");
			controllerRef.get().addPages((MyArrayList<T>) msg.obj, phase,
					result);
		}
	}

}
