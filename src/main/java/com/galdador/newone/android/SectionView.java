/*
 * Builds a tile for one section or clipboard channel, showing its name, up to three content titles
 * and a cover image cropped to rounded corners. A ChannelDownloadTask fetches the channel's
 * contents on a worker thread and writes each content's text to a cache file named by the MD5 of
 * its ID. It also records rows in the local database and leaves the first three titles in mTitles
 * and the first image URL in m_data.coverImage. When it finishes, coverRunnable is posted to copy
 * those titles into the TextViews and load the cached cover, trying coverImage before
 * defaultCoverImage. The m_mode field gates taps and deletes, getData and setData round-trip the
 * channel as JSON, and the static image size is shared by every instance.
 */
package com.galdador.newone.android;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdador.interfaces.OnChannelListener;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.galdador.util.ImplemetationHolder;
import com.libs.framworks.BaseConfig;
import com.libs.utils.BaseAppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.pribeno.rodata.ROClipBoardContent;
import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROContentMode;
import org.pribeno.rodata.ROSection;
import org.json.JSONObject;

/**
 * Acts as its own click handler; the inflated section layout sits inside m_layout, which setType
 * can replace wholesale with a ghost layout.
 */
public class SectionView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "SectionView";
	
	/**
	 * Container for the inflated section or ghost layout; every later findViewById resolves
	 * against whatever layout is currently inflated in it.
	 */
	private LinearLayout m_layout;
	private ChannelObject m_data = new ChannelObject();
	private OnChannelListener m_channelListener;
	private ImageView m_photo;
	public TextView m_title1, m_title2, m_title3;
	/**
	 * Holds one of the MODE_ constants and starts at MODE_INIT until the second constructor, a
	 * download, hideProgress or setDeleteMode moves it.
	 */
	private int m_mode = 0;
	/**
	 * Set by refresh and cleared by finishDownload; while true, loadContentIdList refetches the ID
	 * list regardless of the one-hour age check.
	 */
	private boolean forceUpdate = false;
	/**
	 * Set to true by onLongClick; nothing in this class resets it.
	 */
	public boolean canMove = false;
	public String m_url = "", m_image = "";
	/**
	 * Page index, -1 until set; serialised as PAGE by getData and sent in the SECTION_REMOVE
	 * broadcast.
	 */
	public int m_page = -1;
	/**
	 * Created on the thread that constructs the view, so coverRunnable posted through it runs on
	 * that thread's looper; its TextView and ImageView updates need that to be the UI thread.
	 */
	private Handler mHandler = new Handler();
	private File mCache;
	/**
	 * Guards ChannelHandler.addChannel so the view is registered at most once, whether the call
	 * comes from the first constructor or from setData; it is never reset here.
	 */
	private boolean inBackground = false;
	/**
	 * Titles staged by the download task on a worker thread and shown by coverRunnable; entries
	 * start null.
	 */
	private String[] mTitles = new String[3];
	/**
	 * Latest download task, kept so cancelChandleIdListDownload can cancel it; starting another
	 * download replaces the reference.
	 */
	private ChannelDownloadTask channelTask;

	public static final int MODE_INIT = 0;

	public static final int MODE_NORMAL = 1;

	public static final int MODE_EDIT = 2;

	public static final int MODE_DELETEING = 3;

	public static final int MODE_LOADING = 4;

	/**
	 * MODE_REFRESH is set by refresh; like MODE_LOADING and MODE_EDIT, it makes onClick ignore
	 * taps.
	 */
	public static final int MODE_REFRESH = 5;

	public static final int SECTION_SIZE_SMALL = 1;

	/**
	 * The large tile image is 165 pixels high by 278 wide; the small one is 146 square.
	 */
	public static final int SECTION_LARGE_IMAGE_HEIGHT = 160 + 5;
	public static final int SECTION_LARGE_IMAGE_WIDTH = 267 + 11;

	public static final int SECTION_SMALL_IMAGE_HEIGHT = 141 + 5;
	public static final int SECTION_SMALL_IMAGE_WIDTH = 141 + 5;

	/**
	 * Mutable and static, so every constructor overwrites them for all instances; roundImage and
	 * setType read whatever value was written last.
	 */
	public static int SECTION_IMAGE_HEIGHT = SECTION_LARGE_IMAGE_HEIGHT;
	public static int SECTION_IMAGE_WIDTH = SECTION_LARGE_IMAGE_WIDTH;

	/**
	 * A type of 0 selects the large layout and any other value the small one, and either also
	 * overwrites the shared static image size. Titles and cover are not set here; they arrive
	 * through setData or a finished download, and channels of type -1 are not handed to
	 * ChannelHandler.
	 */
	public SectionView(Context context, int type, ChannelObject data) {
		super(context);

		m_data = data;
		mCache = getContext().getExternalCacheDir();

		m_layout = new LinearLayout(context);
		m_layout.setVisibility(View.VISIBLE);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View section = null;
		if (type == 0) {
			section = (View) layoutInflater
					.inflate(R.layout.section, m_layout);
			SECTION_IMAGE_HEIGHT = SECTION_LARGE_IMAGE_HEIGHT;
			SECTION_IMAGE_WIDTH = SECTION_LARGE_IMAGE_WIDTH;
		} else {
			section = (View) layoutInflater.inflate(R.layout.section_small,
					m_layout);
			SECTION_IMAGE_HEIGHT = SECTION_SMALL_IMAGE_HEIGHT;
			SECTION_IMAGE_WIDTH = SECTION_SMALL_IMAGE_WIDTH;
		}

		m_title1 = (TextView) section.findViewById(R.id.tv_title1);
		m_title2 = (TextView) section.findViewById(R.id.tv_title2);
		m_title3 = (TextView) section.findViewById(R.id.tv_title3);

		m_photo = (ImageView) section.findViewById(R.id.iv_photo);

		TextView tv_name = (TextView) section.findViewById(R.id.tv_section_name);
		tv_name.setText(m_data.channelName);

		ImageButton btn_delete = (ImageButton) section
				.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(deleteClickListener);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;

		addView(m_layout, layoutParams);
		if (data.channelType != -1) {
			if (!inBackground) {
				inBackground = true;
				ChannelHandler.addChannel(this);
			}
		}
	}

	/**
	 * Builds a type-1 section from an ROSection and shows its titles and any cached cover at once,
	 * without queuing a download.
	 */
	public SectionView(Context context, int type, ROSection section,
			int sectionLargeImageWidth, int sectionLargeImageHeight) {
		super(context);
		ChannelObject cd = new ChannelObject();
		// getSectionID must be a decimal integer string, otherwise Integer.parseInt throws and the
		// view is not built.
		cd.channelId = Integer.parseInt(section.getSectionID());
		cd.ownerId = section.getOID();
		cd.channelType = 1;
		cd.channelName = section.getSectionName();
		cd.ownerUserId = section.getOID();
		// the reader's own sections carry their ID as OID, the ID their delete sends; the server's others stay default
		cd.isDefault = section.getOID() != Integer.parseInt(section.getSectionID());
		cd.channelId = Integer.parseInt(section.getSectionID());
		// showOrder starts as the section ID, so sections sort by ID until setOrder changes it.
		cd.showOrder = Integer.parseInt(section.getSectionID());
		cd.defaultCoverImage = section.getImg();
		cd.url = section.getLink();
		m_data = cd;
		mCache = getContext().getExternalCacheDir();

		m_layout = new LinearLayout(context);
		m_layout.setVisibility(View.VISIBLE);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View section_v = null;
		if (type == 0) {
			section_v = (View) layoutInflater.inflate(R.layout.section,
					m_layout);
			SECTION_IMAGE_HEIGHT = SECTION_LARGE_IMAGE_HEIGHT;
			SECTION_IMAGE_WIDTH = SECTION_LARGE_IMAGE_WIDTH;
		} else {
			section_v = (View) layoutInflater.inflate(R.layout.section_small,
					m_layout);
			SECTION_IMAGE_HEIGHT = SECTION_SMALL_IMAGE_HEIGHT;
			SECTION_IMAGE_WIDTH = SECTION_SMALL_IMAGE_WIDTH;
		}

		// The caller's width replaces the width chosen by type, and half the caller's height
		// becomes the image height; for example, 330 gives 165 and 331 also gives 165 by integer
		// division.
		SECTION_IMAGE_WIDTH = sectionLargeImageWidth;
		SECTION_IMAGE_HEIGHT = (int) sectionLargeImageHeight / 2;

		m_title1 = (TextView) section_v.findViewById(R.id.tv_title1);
		m_title2 = (TextView) section_v.findViewById(R.id.tv_title2);
		m_title3 = (TextView) section_v.findViewById(R.id.tv_title3);

		m_photo = (ImageView) section_v.findViewById(R.id.iv_photo);

		TextView tv_name = (TextView) section_v.findViewById(R.id.tv_section_name);
		tv_name.setText(m_data.channelName);

		ImageButton btn_delete = (ImageButton) section_v
				.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(deleteClickListener);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;

		// Titles come straight from the ROSection here instead of going through mTitles and
		// coverRunnable.
		m_title1.setText(section.getContentTitle(0));
		m_title2.setText(section.getContentTitle(1));
		m_title3.setText(section.getContentTitle(2));
		// Same cover lookup as coverRunnable, but run synchronously on the constructing thread:
		// the cache file for coverImage wins, and defaultCoverImage is tried only when that file
		// is absent.
		File imgFile = null;
		if (!m_data.coverImage.equals("")) {
			imgFile = new File(getImplementationHolder().getVariableStore()
					.getCacheDir(), BaseAppUtils.md5(m_data.coverImage));
		}
		if (imgFile == null || !imgFile.exists()) {
			if (!m_data.defaultCoverImage.equals("")) {
				imgFile = new File(getImplementationHolder()
						.getVariableStore().getCacheDir(), BaseAppUtils.md5(m_data.defaultCoverImage));
			}
		}
		if (imgFile != null && imgFile.exists()) {
			Bitmap cover = roundImage(imgFile);
			if (cover != null) {
				m_photo.setImageBitmap(cover);
				SectionView.this.invalidate();
			}
		}
		addView(m_layout, layoutParams);
		// MODE_NORMAL lets onClick forward taps immediately, whereas the first constructor leaves
		// the mode at MODE_INIT.
		setMode(MODE_NORMAL);
	}

	/**
	 * Only hides the spinner; a running task keeps going and m_mode is left unchanged.
	 */
	public void cancel() {
		if (m_data.channelType == -1)
			return;
		ProgressBar pb_section = (ProgressBar) findViewById(R.id.pb_section);
		pb_section.setVisibility(View.INVISIBLE);
	}

	/**
	 * AsyncTask.cancel(true) interrupts the worker, and the content loops stop at their next
	 * isCancelled check. A cancelled AsyncTask does not call onPostExecute, so finishDownload
	 * never runs; that is why the spinner and mode are reset here.
	 */
	public void cancelChandleIdListDownload() {
		m_mode = MODE_NORMAL;
		if (channelTask != null)
			channelTask.cancel(true);
		ProgressBar pb_section = (ProgressBar) findViewById(R.id.pb_section);
		pb_section.setVisibility(View.INVISIBLE);
	}

	/**
	 * Each call starts a new task even if one is running, and only the newest is referenced for
	 * cancelling. MODE_LOADING blocks onClick until finishDownload returns the mode to normal.
	 */
	public void executeChandleIdListDownload() {
		ProgressBar pb_section = (ProgressBar) findViewById(R.id.pb_section);
		pb_section.setVisibility(View.VISIBLE);
		m_mode = MODE_LOADING;
		channelTask = new ChannelDownloadTask();
		channelTask.execute();
		BaseAppUtils.debug(TAG, "executeChandleIdListDownload --> "
				+ m_data.channelId);
	}

	public ChannelObject getChannelData() {
		return m_data;
	}

	public int getChannelId() {
		return m_data.channelId;
	}

	/**
	 * Serialises the channel for setData. SECTION_ID carries ownerId, not channelId, and the
	 * titles come from the TextViews, so they reflect what is shown rather than mTitles. Any JSON
	 * error yields an empty string.
	 */
	public String getData() {
		JSONObject jsonObject = new JSONObject();
		String data = "";
		try {
			jsonObject.put("CHANNEL_ID", m_data.channelId);
			jsonObject.put("SECTION_ID", m_data.ownerId);
			jsonObject.put("NAME", m_data.channelName);
			jsonObject.put("SECTION_TYPE", m_data.channelType);
			jsonObject.put("DEFAULT", m_data.isDefault);
			jsonObject.put("URL", m_data.url);
			jsonObject.put("OWNER", m_data.ownerUserId);
			jsonObject.put("PAGE", m_page);
			jsonObject.put("ORDER", m_data.showOrder);
			jsonObject.put("TITLE1", m_title1.getText().toString());
			jsonObject.put("TITLE2", m_title2.getText().toString());
			jsonObject.put("TITLE3", m_title3.getText().toString());
			jsonObject.put("IMAGE", m_data.coverImage);
			jsonObject.put("DIMAGE", m_data.defaultCoverImage);
			data = jsonObject.toString();
		} catch (Exception e) {
		}
		return data;
	}

	public String getImage() {
		return m_image;
	}

	public int getMode() {
		return m_mode;
	}

	public int getOrder() {
		return m_data.showOrder;
	}

	public int getOwner() {
		return m_data.ownerUserId;
	}

	public int getPageIndex() {
		return m_page;
	}

	/**
	 * Returns ownerId, the value stored under SECTION_ID and used as the section or clipboard key
	 * in the database queries below.
	 */
	public int getSectionID() {
		return m_data.ownerId;
	}

	public String getSectionName() {
		return m_data.channelName;
	}

	public int getType() {
		return m_data.channelType;
	}

	public String getUrl() {
		return m_url;
	}

	/**
	 * Unlike cancel, also returns the mode to MODE_NORMAL so taps are forwarded again.
	 */
	public void hideProgress() {
		ProgressBar pb_section = (ProgressBar) findViewById(R.id.pb_section);
		pb_section.setVisibility(View.INVISIBLE);
		m_mode = MODE_NORMAL;
	}

	public void init() {
	}

	public boolean isDefault() {
		return m_data.isDefault;
	}

	/**
	 * Only records that the tile may be moved; returning false leaves the long press unconsumed.
	 */
	public boolean onLongClick(View v) {
		BaseAppUtils.debug(TAG, "onLongClick");

		canMove = true;

		return false;
	}

	/**
	 * Taps are forwarded only in MODE_NORMAL. They are dropped while loading, refreshing or in
	 * edit mode, and for a view built from a ChannelObject until its first download finishes.
	 */
	public void onClick(View v) {
		if (m_mode == MODE_NORMAL) {
			if (m_channelListener != null) {
				m_channelListener.onChannelDisplay(m_data);
			}
		}
	}

	/**
	 * Does not start a download; it marks the next loadContentIdList run to bypass the age check
	 * and shows the spinner. finishDownload clears the flag.
	 */
	public void refresh() {
		if (m_data.channelType == -1)
			return;

		m_mode = MODE_REFRESH;
		forceUpdate = true;
		ProgressBar pb_section = (ProgressBar) findViewById(R.id.pb_section);
		pb_section.setVisibility(View.VISIBLE);
	}

	public void setChannelId(int channelId) {
		m_data.channelId = channelId;
	}

	/**
	 * Expects every key written by getData; getInt and getString throw on a missing key, and
	 * fields assigned before the failure keep their new values.
	 */
	public void setData(String data) {

		try {

			JSONObject jsonObject = new JSONObject(data);
			m_data.channelId = jsonObject.getInt("CHANNEL_ID");
			m_data.ownerId = jsonObject.getInt("SECTION_ID");
			setSectionName(jsonObject.getString("NAME"));
			// SECTION_TYPE is read before DEFAULT because setDefault skips both the icon and the
			// flag when the type is -1.
			m_data.channelType = jsonObject.getInt("SECTION_TYPE");
			setDefault(jsonObject.getBoolean("DEFAULT"));
			m_data.url = jsonObject.getString("URL");
			m_data.ownerUserId = jsonObject.getInt("OWNER");
			m_page = jsonObject.getInt("PAGE");
			m_data.showOrder = jsonObject.getInt("ORDER");
			m_data.coverImage = jsonObject.getString("IMAGE");
			m_data.defaultCoverImage = jsonObject.getString("DIMAGE");
			// Titles go to mTitles and appear when coverRunnable runs on the handler, which also
			// reloads the cover from the restored image URLs.
			mTitles[0] = jsonObject.getString("TITLE1");
			mTitles[1] = jsonObject.getString("TITLE2");
			mTitles[2] = jsonObject.getString("TITLE3");
			mHandler.post(coverRunnable);

			if (m_data.channelType != -1) {
				if (!inBackground) {
					inBackground = true;
					ChannelHandler.addChannel(this);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * For a non-ghost tile, swaps the delete button to the lock icon for default channels. The
	 * flag is stored only after the type check, so a type -1 view keeps its previous isDefault.
	 */
	public void setDefault(boolean isDefault) {
		if (m_data.channelType == -1)
			return;
		ImageButton btn_delete = (ImageButton) findViewById(R.id.btn_delete);
		btn_delete
				.setImageResource(isDefault ? R.drawable.btn_lock_selector
						: R.drawable.btn_delete_selector);
		m_data.isDefault = isDefault;
	}

	/**
	 * Entering edit mode shows the delete button, hides the spinner and sets MODE_EDIT, the only
	 * mode in which deleteClickListener acts; leaving it hides the button and sets MODE_NORMAL.
	 * Nothing changes while the mode is MODE_DELETEING.
	 */
	public void setDeleteMode(boolean isEditMode) {
		if (m_data.channelType == -1)
			return;
		if (m_mode != MODE_DELETEING) {
			ImageButton btn_delete = (ImageButton) findViewById(R.id.btn_delete);
			if (isEditMode) {
				btn_delete.setVisibility(View.VISIBLE);
				ProgressBar pb_section = (ProgressBar) findViewById(R.id.pb_section);
				pb_section.setVisibility(View.INVISIBLE);
				setMode(MODE_EDIT);
			} else {
				btn_delete.setVisibility(View.INVISIBLE);
				setMode(MODE_NORMAL);
			}
		}
	}

	public void setImage(String image) {
		if (m_image.compareTo(image) != 0)
			m_image = image;
	}

	private void setMode(int mode) {
		m_mode = mode;
	}

	/**
	 * Changes only the label; m_data.channelName keeps its old value, unlike with setSectionName.
	 */
	public void setName(String name) {
		if (m_data.channelType == -1)
			return;

		TextView tv_name = (TextView) findViewById(R.id.tv_section_name);
		tv_name.setText(name);
	}

	public void setOnChannelListener(OnChannelListener listener) {
		m_channelListener = listener;
	}

	public void setOrder(int order) {
		m_data.showOrder = order;
	}

	public void setOwner(int owner) {
		m_data.ownerUserId = owner;
	}

	public void setPageIndex(int page) {
		m_page = page;
	}

	public void setSectionId(int sectionId) {
	}

	/**
	 * Updates both the label and m_data.channelName, so getData serialises the new name.
	 */
	public void setSectionName(String name) {
		TextView tv_name = (TextView) findViewById(R.id.tv_section_name);
		tv_name.setText(name);

		m_data.channelName = name;
	}

	/**
	 * For -1, replaces the inflated section with a ghost layout, choosing the large ghost only
	 * when the shared static width equals the large constant 278. A different width passed to the
	 * second constructor gets the small ghost. Afterwards cancel, refresh, setDefault,
	 * setDeleteMode and setName return early.
	 */
	public void setType(int type) {
		if (type == -1) {
			m_layout.removeAllViews();
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (SECTION_IMAGE_WIDTH == SECTION_LARGE_IMAGE_WIDTH) {
				layoutInflater.inflate(
						R.layout.section_ghost, m_layout);
			} else {
				layoutInflater.inflate(
						R.layout.section_ghost_small, m_layout);
			}
		}
		m_data.channelType = type;
	}

	public void setUrl(String url) {
		m_url = url;
	}

	/**
	 * Checks run in order: default channels never react, then network, then login. Only in
	 * MODE_EDIT does it notify the listener and show the confirmation; onChannelDelete is called
	 * before the user answers, and choosing cancel does not undo that call.
	 */
	private OnClickListener deleteClickListener = new OnClickListener() {

		public void onClick(View source) {
			if (m_data.isDefault)
				return;
			if (!Utils.hasNetwork()) {
				AppUtils.showMessage(getContext(), R.string.msg_network_connect_first);
				return;
			}
			if (!BaseConfig.IS_LOGIN || !Utils.hasNetwork()) {
				AppUtils.showMessage(getContext(), R.string.msg_login_need);
				return;
			}
			if (m_mode == MODE_EDIT) {
				if (m_channelListener != null) {
					m_channelListener.onChannelDelete(m_data);
				}
				delete();
			}
		}
	};

	/**
	 * On OK it broadcasts SECTION_REMOVE carrying ownerId as ID plus page, owner and type, leaving
	 * the removal itself to the receiver of that broadcast.
	 */
	private void delete() {
		new AlertDialog.Builder(getContext())
				.setMessage(R.string.msg_section_delete_confirm)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// built-in default sections cannot be removed
								if ((m_data.channelType == 1 && m_data.isDefault)) {
									return;
								}

								Intent intent = new Intent("com.galdador.newone.android.SECTION_REMOVE");
								intent.putExtra("ID", m_data.ownerId);
								intent.putExtra("PAGE",m_page);
								intent.putExtra("OWNER",m_data.ownerUserId);
								intent.putExtra("TYPE",m_data.channelType);
								getContext().sendBroadcast(intent);
							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Detaches this view from its parent ViewGroup, so the view must be attached when this is
	 * called.
	 */
	private void removeSelf() {
		BaseAppUtils.debug("Section View ", "remove view");
		ViewGroup vg = (ViewGroup) getParent();
		vg.removeView(SectionView.this);
	}

	/**
	 * Applies staged state on the handler's thread: copies mTitles into the three TextViews, then
	 * looks for a cached cover. Cache files are named by the MD5 of the image URL in the
	 * variable-store cache directory, the same naming getBitmap uses, so a URL whose download
	 * failed has no file and the default cover is tried instead.
	 */
	final Runnable coverRunnable = new Runnable() {
		public void run() {
			BaseAppUtils
					.debug(TAG,
							new StringBuilder("updateCover --> ")
									.append(m_data.defaultCoverImage).toString());
			BaseAppUtils.debug(TAG, "updateCover --> " + m_data.coverImage);
			m_title1.setText(mTitles[0]);
			m_title2.setText(mTitles[1]);
			m_title3.setText(mTitles[2]);
			File imgFile = null;
			if (!m_data.coverImage.equals("")) {
				imgFile = new File(getImplementationHolder()
						.getVariableStore().getCacheDir(), BaseAppUtils.md5(m_data.coverImage));
			}
			if (imgFile == null || !imgFile.exists()) {
				if (!m_data.defaultCoverImage.equals("")) {
					imgFile = new File(getImplementationHolder()
							.getVariableStore().getCacheDir(), BaseAppUtils.md5(m_data.defaultCoverImage));
				}
			}
			// If neither file exists or decoding fails, the previous image stays on the ImageView.
			if (imgFile != null && imgFile.exists()) {
				Bitmap cover = roundImage(imgFile);
				if (cover != null) {
					m_photo.setImageBitmap(cover);
					SectionView.this.invalidate();
				}
			}
		}
	};

	/**
	 * Returns a bitmap exactly SECTION_IMAGE_WIDTH by SECTION_IMAGE_HEIGHT, or null when the file
	 * cannot be decoded.
	 */
	private Bitmap roundImage(File imgFile) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
		int width_tmp = options.outWidth, height_tmp = options.outHeight;
		int scale = 1;
		// Doubles the sample size while the next halving would still leave at least 280 by 170
		// pixels. Example: a 1200x800 file goes to 600x400, then to 300x200, then stops because
		// 150 is under 280, giving inSampleSize 4.
		while (true) {
			if ((width_tmp / 2 < 280) || (height_tmp / 2 < 170)) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		o2.inPurgeable = true;
		// inMutable is set only from API level 11, where that option exists.
		if (Utils.checkApiLevel(11))
			o2.inMutable = true;
		Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), o2);
		if (bm == null)
			return null;

		// Scaling by the larger of the two ratios fills the target in both directions; the matrix
		// has no translation, so the overflow is cut from the right or bottom. Example: a 300x200
		// bitmap into 278x165 uses max(0.927, 0.825) = 0.927, drawing 278x185 and losing about 20
		// rows at the bottom.
		float scaleWidth = 0, scaleHeight = 0;
		float w = SECTION_IMAGE_WIDTH;
		float h = SECTION_IMAGE_HEIGHT;
		scaleWidth = (float) w / bm.getWidth();
		scaleHeight = (float) h / bm.getHeight();
		float scaleBMP = Math.max(scaleWidth, scaleHeight);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleBMP, scaleBMP);

		Bitmap targetBitmap = Bitmap.createBitmap(SECTION_IMAGE_WIDTH,
				SECTION_IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		canvas.drawBitmap(bm, matrix, null);
		// Recycling the source right after drawing frees its pixels before the mask bitmap is
		// allocated.
		bm.recycle();
		bm = null;
		// The mask is a rounded rectangle with 20-pixel corner radii, and only its alpha matters,
		// so the red colour never shows. DST_IN keeps the photo already drawn only where the mask
		// is opaque, making the corners transparent.
		Bitmap clipBmp = Bitmap.createBitmap(SECTION_IMAGE_WIDTH,
				SECTION_IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(clipBmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		cv.drawRoundRect(new RectF(0, 0, SECTION_IMAGE_WIDTH,
				SECTION_IMAGE_HEIGHT), 20, 20, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(clipBmp, 0, 0, paint);
		clipBmp.recycle();
		clipBmp = null;
		return targetBitmap;
	}

	ImplemetationHolder getImplementationHolder() {
		return com.galdador.newoner.android.Utils.getImplemetationHolder();
	}

	/**
	 * doInBackground runs downloadInBackground on a worker thread, and onPostExecute runs
	 * finishDownload on the UI thread; mTitles and m_data.coverImage written by the worker are
	 * shown only after that hand-off.
	 */
	public class ChannelDownloadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Re-encodes as PNG, which is lossless, so the quality value 80 has no effect. Write
		 * errors are printed, not thrown.
		 */
		private void writeFile(Bitmap b, File file) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				b.compress(Bitmap.CompressFormat.PNG, 80, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e2) {
					}
				}
			}
		}

		/**
		 * Downloads an image into the cache file named by the MD5 of its URL unless that file
		 * already exists. Returns the file, or null when decoding yields nothing or the connection
		 * fails. Callers ignore the result and rely on coverRunnable checking for the file.
		 */
		private File getBitmap(String imgURL) {
			String cname = BaseAppUtils.md5(imgURL);
			File imgFile = new File(getImplementationHolder().getVariableStore()
					.getCacheDir(), cname);
			if (!imgFile.exists()) {
				InputStream in = null;
				try {
					URL url = new URL(imgURL);
					URLConnection conn = url.openConnection();
					in = conn.getInputStream();
					Bitmap b = BitmapFactory.decodeStream(in);
					if (b == null) {
						return null;
					}
					writeFile(b, imgFile);
					b.recycle();

				} catch (Exception e) {
					e.printStackTrace();
					imgFile = null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e2) {
						}
					}
				}
			}
			return imgFile;
		}

		/**
		 * Type 1 loads section contents; every other type goes to the clipboard branch.
		 */
		private void loadContents() {
			if (m_data.channelType == 1) {
				loadSectionContents();
			} else {
				loadClipboardContents();
			}
		}

		private void loadContents(String[] contentIdList) {
			if (m_data.channelType == 1) {
				loadSectionContents(contentIdList);
			} else {
				loadClipboardContents(contentIdList);
			}
		}

		/**
		 * Fetches the listed contents in one call and processes each like the no-argument version,
		 * but without a transaction around the inserts.
		 */
		private void loadSectionContents(String[] contentIdList) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar now = Calendar.getInstance(Locale.getDefault());
			OneDbAdapter db = getImplementationHolder().getOneDbAdapter();
			try {
				db.open();
				BaseAppUtils.debug(TAG, "loadSectionContents --> "
						+ m_data.ownerId);
				ROContent[] cList = (ROContent[]) getImplementationHolder()
						.getROContentManager().getMultiContents(contentIdList);
				String cid = null, imgURL = null, cacheKey = null;
				if (cList != null) {
					boolean firstImg = false;
					int index = 0;
					ContentValues initialValues = new ContentValues();
					String title = null;
					for (int i = 0; i < cList.length; i++) {
						if (isCancelled()) {
							return;
						}
						com.libs.dataBase.ROContent content_ret = (com.libs.dataBase.ROContent) cList[i];
						title = content_ret.getTitle();
						imgURL = content_ret.getImgURL();
						cid = content_ret.getContentID();
						cacheKey = BaseAppUtils.md5(cid);
						initialValues.clear();
						initialValues.put("ContentID", cid);
						initialValues.put("uuid", "");
						File contentFile = new File(getImplementationHolder()
								.getVariableStore().getCacheDir(), cacheKey);
						BaseAppUtils.debug(TAG, "contentFile --> "
								+ contentFile.getAbsolutePath());
						if (!contentFile.exists()) {
							BaseAppUtils.debug(TAG, "contentFile not exists --> "
									+ contentFile.getAbsolutePath());
							FileWriter fos = new FileWriter(contentFile);
							fos.append(content_ret.getString());
							fos.flush();
							fos.close();
						}

						if (imgURL != null && !imgURL.equals("")) {
							BaseAppUtils.debug(TAG, "getBitmap --> " + imgURL);
							initialValues.put("HasImage", "1");
							if (!firstImg) {
								getBitmap(imgURL);
								m_data.coverImage = imgURL;
								firstImg = true;
							}
						} else {
							initialValues.put("HasImage", "0");
						}

						initialValues.put("Content",
								contentFile.getAbsolutePath());
						initialValues.put("ModifiedDate",
								sdf.format(now.getTime()));
						if (!db.ContentExists(content_ret.getContentID())) {
							db.insert("contents", initialValues);
						}
						if (index < 3) {
							if (title.equals("")) {
								String summary = content_ret.getAbstract();
								title = summary.substring(0,
										Math.min(10, summary.length())) + "...";
							}
							mTitles[index++] = title;
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.close();
			}
		}

		/**
		 * Loads every content of section ownerId and, inside one transaction, caches each
		 * content's text, adds missing rows to the contents table, downloads the first image it
		 * finds and stages the first three titles.
		 */
		private void loadSectionContents() {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar now = Calendar.getInstance(Locale.getDefault());
			OneDbAdapter db = getImplementationHolder().getOneDbAdapter();
			try {
				db.open();
				BaseAppUtils.debug(TAG, "loadSectionContents --> "
						+ m_data.ownerId);
				ROContent[] cList = (ROContent[]) getImplementationHolder()
						.getROContentManager().getContentsBySectionID(m_data.ownerId);
				String cid = null, imgURL = null, cacheKey = null;
				if (cList != null) {
					boolean firstImg = false;
					int index = 0;
					ContentValues initialValues = new ContentValues();
					String title = null;
					// Returning on cancellation leaves the loop before setTransactionSuccessful,
					// so endTransaction in the inner finally runs with the transaction unmarked,
					// and the outer finally still closes the database.
					db.beginTransaction();
					try {
					for (int i = 0; i < cList.length; i++) {
						if (isCancelled()) {
							return;
						}
						com.libs.dataBase.ROContent content_ret = (com.libs.dataBase.ROContent) cList[i];
						title = content_ret.getTitle();
						imgURL = content_ret.getImgURL();
						cid = content_ret.getContentID();
						cacheKey = BaseAppUtils.md5(cid);
						initialValues.clear();
						initialValues.put("ContentID", cid);
						initialValues.put("uuid", "");
						File contentFile = new File(getImplementationHolder()
								.getVariableStore().getCacheDir(), cacheKey);
						BaseAppUtils.debug(TAG, "contentFile --> "
								+ contentFile.getAbsolutePath());
						// Content text is written only once; an existing cache file is kept even
						// if the content has since changed.
						if (!contentFile.exists()) {
							BaseAppUtils.debug(TAG, "contentFile not exists --> "
									+ contentFile.getAbsolutePath());
							FileWriter fos = new FileWriter(contentFile);
							fos.append(content_ret.getString());
							fos.flush();
							fos.close();
						}

						if (imgURL != null && !imgURL.equals("")) {
							BaseAppUtils.debug(TAG, "getBitmap --> " + imgURL);
							initialValues.put("HasImage", "1");
							// Only the first content with an image URL is downloaded and becomes
							// the cover; later ones just get HasImage 1. coverImage is set even
							// when the download failed.
							if (!firstImg) {
								getBitmap(imgURL);
								m_data.coverImage = imgURL;
								firstImg = true;
							}
						} else {
							initialValues.put("HasImage", "0");
						}

						initialValues.put("Content",
								contentFile.getAbsolutePath());
						// now is captured once before the loop, so every row written in this run
						// gets the same ModifiedDate.
						initialValues.put("ModifiedDate",
								sdf.format(now.getTime()));
						// Rows already present are left as they are; yieldIfContendedSafely lets
						// other database users in between inserts.
						if (!db.ContentExists(content_ret.getContentID())) {
							db.insert("contents", initialValues);
							db.yieldIfContendedSafely();
						}
						// The first three contents fill mTitles in order. An empty title is
						// replaced by up to ten characters of the abstract plus an ellipsis, so an
						// abstract of Market opens higher gives Market ope... With fewer than
						// three contents, the remaining slots keep their earlier values.
						if (index < 3) {
							if (title.equals("")) {
								String summary = content_ret.getAbstract();
								title = summary.substring(0,
										Math.min(10, summary.length())) + "...";
							}
							mTitles[index++] = title;
						}
					}
					db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.close();
			}
		}

		/**
		 * Fetches all clipboard contents for ownerId and caches them the same way as sections,
		 * keyed by the content's numeric ID converted to a string.
		 */
		private void loadClipboardContents(String[] contentIdList) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar now = Calendar.getInstance(Locale.getDefault());
			OneDbAdapter db = getImplementationHolder().getOneDbAdapter();
			try {
				db.open();
				ROClipBoardContent[] cList = (ROClipBoardContent[]) getImplementationHolder()
						.getROClipBoardManager().getClipBoardContents(
								String.valueOf(m_data.ownerId));
				String cid = null, imgURL = null, cacheKey = null;
				if (cList != null) {
					ContentValues initialValues = new ContentValues();
					boolean firstImg = false;
					int index = 0;
					String title = null;
					for (int i = 0; i < cList.length; i++) {
						if (isCancelled()) {
							return;
						}
						ROClipBoardContent content_ret = (ROClipBoardContent) cList[i];
						title = content_ret.getTitle();
						imgURL = content_ret.getImgURL();
						cid = String.valueOf(content_ret.getID());
						cacheKey = BaseAppUtils.md5(cid);
						initialValues.clear();
						initialValues.put("ContentID", content_ret.getID());
						initialValues.put("uuid", "");
						File contentFile = new File(getImplementationHolder()
								.getVariableStore().getCacheDir(), cacheKey);
						BaseAppUtils.debug(TAG, "contentFile --> "
								+ contentFile.getAbsolutePath());
						if (!contentFile.exists()) {
							BaseAppUtils.debug(TAG, "contentFile not exists --> "
									+ contentFile.getAbsolutePath());
							FileWriter fos = new FileWriter(contentFile);
							fos.append(content_ret.getString());
							fos.flush();
							fos.close();
						}

						if (imgURL != null && !imgURL.equals("")) {
							BaseAppUtils.debug(TAG, "getBitmap --> " + imgURL);
							initialValues.put("HasImage", "1");
							if (!firstImg) {
								getBitmap(imgURL);
								m_data.coverImage = imgURL;
								firstImg = true;
							}
						} else {
							initialValues.put("HasImage", "0");
						}

						initialValues.put("Content",
								contentFile.getAbsolutePath());
						initialValues.put("ModifiedDate",
								sdf.format(now.getTime()));
						if (!db.ContentExists(cid)) {
							db.insert("contents", initialValues);
							db.yieldIfContendedSafely();
						}
						if (index < 3) {
							if (title.equals("")) {
								String summary = content_ret.getAbstract();
								title = summary.substring(0,
										Math.min(10, summary.length())) + "...";
							}
							mTitles[index++] = title;
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.close();
			}
		}

		private void loadClipboardContents() {

		}

		/**
		 * Decides whether the stored content-ID list is stale and, if so, refetches it and
		 * replaces the database rows. For type 1 it returns the new IDs, or null when no refetch
		 * happened; type 2 always asks the clipboard manager, and other types return null.
		 */
		private String[] loadContentIdList() {

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Calendar now = Calendar.getInstance();
			Calendar today = Calendar.getInstance();
			// today ends up one hour before the current time and serves as the staleness cut-off.
			today.add(Calendar.HOUR_OF_DAY, -1);// default update table every 60
												// minutes.

			String[] cList = null;
			if (m_data.channelType == 1) {
				BaseAppUtils.debug(TAG, "loadContentIdList --> section id="
						+ m_data.ownerId);
				Date lastUpdate;
				OneDbAdapter db = getImplementationHolder().getOneDbAdapter();
				try {
					db.open();
					m_data.rec_cnt = db.getContentIdCountBySection(m_data.ownerId);
					lastUpdate = db.getSectionLastUpdate(String
							.valueOf(m_data.ownerId));
					// With no recorded update, the last update is taken as two hours ago, which
					// always falls before the one-hour cut-off and forces a refetch.
					if (lastUpdate == null) {
						now.add(Calendar.HOUR_OF_DAY, -2);
					} else {
						now.setTime(lastUpdate);
					}
					BaseAppUtils.debug(TAG, "update=" + now.before(today)
							+ ", today=" + dateFormat.format(today.getTime())
							+ ", lastupdate="
							+ dateFormat.format(now.getTime()) + ", rec_cnt="
							+ m_data.rec_cnt);
					// Refetches when the last update is older than the cut-off, a refresh was
					// requested, no rows are stored, or the first title is empty. Example: a last
					// update at 10:00 checked at 11:30 gives a cut-off of 10:30, so it refetches;
					// a last update at 11:00 does not. At most 400 IDs are requested in
					// ROContentMode.Time order from offset 0.
					if (now.before(today) || forceUpdate || m_data.rec_cnt == 0
							|| mTitles[0].equals("")) {// > 60 minutes then
														// update
						cList = (String[]) getImplementationHolder()
								.getROContentManager().getContentIDs(
										String.valueOf(m_data.ownerId),
										ROContentMode.Time, null, null, 0, 400)
								.getROObject();// 取得sectionId下所有的contentId.
						BaseAppUtils.debug(TAG, "loadContentIdList --> id count="
								+ cList.length);
						// An empty result leaves the stored rows and LastUpdate untouched, so the
						// next call tries again.
						if (cList.length > 0) {
							db.deleteContentBySection(m_data.ownerId);
							ContentValues values = new ContentValues();
							for (String cid : cList) {
								values.clear();
								values.put("SectionID", m_data.ownerId);
								values.put("ContentID", cid);
								db.insert("SectionContents", values);
								db.yieldIfContendedSafely();
							}
							values.clear();
							values.put("LastUpdate",
									dateFormat.format(Calendar.getInstance()
											.getTime()));
							db.update("sections",
									values, String.valueOf(m_data.ownerId));
							m_data.rec_cnt = cList.length;
						}
						// Clears titles beyond the stored count, so a section that now has two
						// contents does not keep showing a third title.
						for (int index = 0; index < 3; index++) {
							if (index >= m_data.rec_cnt)
								mTitles[index] = "";
						}
						// With no contents, the cover URL is cleared so coverRunnable falls back
						// to defaultCoverImage.
						if (m_data.rec_cnt == 0) {
							m_data.coverImage = "";
						}
					}
				} finally {
					db.close();
				}
			} else if (m_data.channelType == 2) {
				BaseAppUtils.debug(TAG, "loadContentIdList --> clipboard id="
						+ m_data.ownerId);
				OneDbAdapter db = getImplementationHolder().getOneDbAdapter();
				try {
					db.open();
					m_data.rec_cnt = db.getContentIdCountByClipboard(m_data.ownerId);
					cList = getImplementationHolder().getROClipBoardManager()
							.getClipBoardContentIDs(
									String.valueOf(m_data.ownerId));
					// The clipboard's rows are replaced inside one transaction only when the
					// manager returns IDs, and the count then becomes the new list length.
					if (cList != null && cList.length > 0) {
						db.beginTransaction();
						db.deleteContentByClipboard(m_data.ownerId);
						db.yieldIfContendedSafely();
						ContentValues values = new ContentValues();
						for (String cid : cList) {
							values.clear();
							values.put("ClipBoardID", m_data.ownerId);
							values.put("ContentID", cid);
							db.insert("ClipBoardContents", values);
							db.yieldIfContendedSafely();
						}
						values.clear();
						values.put("LastUpdate",
								dateFormat.format(Calendar.getInstance()
										.getTime()));
						db.update("clipboards",
								values, String.valueOf(m_data.ownerId));
						db.yieldIfContendedSafely();
						db.setTransactionSuccessful();
						m_data.rec_cnt = cList.length;
					}
					for (int index = 0; index < 3; index++) {
						if (index >= m_data.rec_cnt)
							mTitles[index] = "";
					}
				} finally {
					db.endTransaction();
					db.close();
				}
			}
			return cList;
		}

		/**
		 * Makes sure the default cover is cached before loading contents, so coverRunnable has a
		 * fallback image even when no content carries one. The result is always null.
		 */
		protected String downloadInBackground() {
			String imgSrc = m_data.defaultCoverImage;
			if (!imgSrc.equals("")) {
				String cname = BaseAppUtils.md5(imgSrc);
				File imgFile = new File(getImplementationHolder()
						.getVariableStore().getCacheDir(), cname);
				if (!imgFile.exists()) {
					getBitmap(imgSrc);
				}
			}
			loadContents();
			return null;
		}

		/**
		 * Runs on the UI thread after a completed download. Titles and cover are applied on the
		 * next handler turn, and the mode and force flag are reset so taps and the hourly check
		 * behave normally again.
		 */
		protected void finishDownload() {
			ProgressBar pb_section = (ProgressBar) findViewById(R.id.pb_section);
			pb_section.setVisibility(View.INVISIBLE);
			mHandler.post(coverRunnable);
			m_mode = MODE_NORMAL;
			forceUpdate = false;
		}

		protected String doInBackground(String... contentIdList) {
			return downloadInBackground();
		}

		protected void onPostExecute(String result) {
			finishDownload();
		}

	}
}
