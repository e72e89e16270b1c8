/*
 * Hosts the main screen: the user's sections and clipboards drawn as tiles on paged
 * FixedGridLayout pages inside a flipper or a cover-flow gallery, plus clock, weather, invite and
 * friend-action panels. Loading runs in stages: loadSections fetches server sections on a worker,
 * drawHandler draws them and starts SectionLoader, whose completion on workHandler calls
 * loadSectionsFromLocal, whose SectionDataLoader JSON redraws the pages with clipboards appended.
 * Workers report to workHandler with arg1 set to their class's hashCode, and timers post to
 * eventHandler, so view work runs on the main thread. Tiles are saved as JSON to "CustPrefs" on
 * destroy and on size change.
 */
package com.galdador.newone.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.libs.framworks.MyThread;
import com.galdador.interfaces.E_RobotState;
import com.galdador.interfaces.ICursorHandler;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.Contents;
import com.galdador.newoner.android.R;
import com.libs.framworks.BaseConfig;
import com.libs.utils.BaseAppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.pribeno.Notification;
import org.pribeno.NotificationType;
import org.pribeno.rodata.ROSection;
import org.pribeno.rodata.ROSource;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Marked for API level 11 because LayoutTransition, ObjectAnimator, Keyframe and the view rotation
 * and scale setters used in the page animations need it.
 */
@TargetApi(11)
public class OneMan extends CustomLogin {
	/**
	 * The default animators are read back from the shared LayoutTransition every time
	 * createContainer builds a page; the custom ones are rebuilt by createCustomAnimations on each
	 * of those calls as well.
	 */
	private Animator defaultAppearingAnim;
	private Animator defaultDisappearingAnim;
	private Animator defaultChangingAppearingAnim;
	private Animator defaultChangingDisappearingAnim;
	private Animator customChangingAppearingAnim;
	private Animator customChangingDisappearingAnim;
	private Animator customAppearingAnim;
	private Animator customDisappearingAnim;

	/**
	 * Tile cache rebuilt in place by getSections from the flipper pages, skipping type -1
	 * placeholder cells. ImageAdapter holds this same list instance, so the cover flow sees each
	 * refill once notifyDataSetChanged is called.
	 */
	private List<SectionView> m_sections = new ArrayList<SectionView>();
	private AnimationDrawable m_frameAnimation;
	/**
	 * Set by drawHandler when SectionLoader starts and cleared when its completion message reaches
	 * workHandler; onDestroy sets its isStop flag if it is still referenced.
	 */
	private SectionLoader m_loader;
	private OneDbAdapter m_dbadapter;
	private ViewSwitcher m_switcher;
	/**
	 * One clock per entry of the time_location array, created in setupTime; they listen for time
	 * changes only while the time panel is open.
	 */
	private MyClock m_clocks[];
	private CoverFlow m_coverflow;
	private CustomFlipper m_flipper;
	private RadioGroup m_rg_pages;
	private ImageAdapter m_imageAdapter;
	/**
	 * A java.util.TimerTask cannot be scheduled again once cancelled, so the timers live for the
	 * whole activity while onPause cancels the tasks and onResume schedules freshly created ones.
	 */
	private Timer m_notification_timer;
	private FActionTask m_faction_task;
	private Timer m_friend_timer;
	private NotificationTask m_notification_task;
	private LocationManager m_locMan;

	private SectionDataLoader m_data_loader;
	private SectionRemover m_section_remover;
	private ClipBoardRemover m_clipboard_remover;
	private ClipBoardQuiter m_clipboard_quiter;

	/**
	 * JSON array text from SectionDataLoader describing the local channel rows; it is the empty
	 * string when that loader was stopped, and drawSectionView reads null or empty as "[]".
	 */
	private String m_section_data;
	private String areSectionsLoadedToLocal = null;
	private final String TAG = OneMan.class.getSimpleName();
	/**
	 * Written to BaseConfig.LAST_ACTIVITY in onPause so other code can tell this screen was the
	 * last one paused.
	 */
	private final int HASH_CODE = OneMan.class.hashCode();
	/**
	 * Created once and set on every page container, so all pages share the same transition and its
	 * animators.
	 */
	private LayoutTransition m_transitioner = null;
	private final Context m_context = this;
	/**
	 * Server sections; networkSectionLoader replaces the whole list on a worker thread and
	 * drawHandler reads it on the main thread after the message it posts. removeSection prunes
	 * entries whose id matches a removed tile.
	 */
	private List<ROSection> sectionList = new ArrayList<ROSection>();
	/**
	 * SETTING makes the mode, edit and add listeners ignore input; the edit toggle switches
	 * between EDITTING and NORMAL, and a weather result sets NORMAL again.
	 */
	private State m_state;
	/**
	 * Page to show after a redraw; drawSectionView falls back to 0 when the page count has shrunk
	 * to it or below.
	 */
	private int m_page_index = 0;
	/**
	 * Indexed by the STYLE value of each weather item, so valid styles run from 0 to 3.
	 */
	private int[] weathers = new int[] { R.drawable.weather_a,
			R.drawable.weather_d, R.drawable.weather_b, R.drawable.weather_c };
	private ProgressDialog m_progress = null;

	/**
	 * Forecast array written by WeatherLoader on its worker thread and read by setupWeather on the
	 * main thread after the completion message; a failed download leaves the earlier value in
	 * place.
	 */
	private JSONArray m_json = null;
	/**
	 * The robot state last animated; showRobot restarts the frame animation only when the computed
	 * state differs or no animation exists yet.
	 */
	private E_RobotState m_rob_state = E_RobotState.IDLE;

	/**
	 * When true and cached section JSON exists, loadSectionsFromLocal rebuilds from m_section_data
	 * instead of reading the database again; the refresh button clears it to force a database
	 * read.
	 */
	private boolean m_rotate_changed = false;
	private Thread m_thread;
	private boolean m_id_got = false;

	/**
	 * inProcessing guards taps that open another screen against double firing; it is reset in
	 * onResume when this screen returns, or directly on paths that open nothing.
	 */
	private boolean inProcessing = false, isChangeSize = false;
	// The section receiver stays registered from the first resume until destroy, so broadcasts
	// sent while another screen is on top still arrive, once each.
	private boolean receiverRegistered = false;

	private Vector<ChannelObject> mChannels = new Vector<ChannelObject>();

	/**
	 * Receiver handler for section broadcast
	 */
	BroadcastReceiver sectionReceiver = new BroadcastReceiver() {
		// Dispatches on the action string. All six actions are registered in onResume;
		// SECTION_CHANGE reaches this method but matches no branch, so it does nothing.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A size change snapshots the current tiles as JSON under "sections" and relaunches
			// this activity with a CHANGE_SIZE extra, finishing the present instance so the new
			// one lays out pages with the new cell size. cancelChandleIdListDownload is called on
			// each tile before its data is read.
			if (action.equals("com.galdador.newone.android.SIZE_CHANGE")) {
				BaseAppUtils.debug(TAG, "CHANGE_SIZE");
				getSections();

				JSONArray jsonArray = new JSONArray();

				for (SectionView section : m_sections) {
					section.cancelChandleIdListDownload();
					jsonArray.put(section.getData());
				}

				SharedPreferences prefs = getSharedPreferences("CustPrefs",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("sections", jsonArray.toString());
				BaseAppUtils.debug(TAG,
						"save section data: " + jsonArray.toString());

				editor.commit();

				Intent it = new Intent(m_context, OneMan.class);
				it.putExtra("CHANGE_SIZE", true);
				startActivity(it);
				finish();
			} else if (action.equals("com.galdador.newone.android.SECTION_REMOVE")) {
				// TYPE 1 removes a section and TYPE 2 a clipboard; OWNER is compared with the
				// current user in sectionRemove to choose between deleting and leaving a
				// clipboard.
				Bundle bundle = intent.getExtras();
				int type = bundle.getInt("TYPE");

				int id = bundle.getInt("ID");
				int owner = bundle.getInt("OWNER");
				sectionRemove(id, type, owner);
			} else if (action.equals("com.galdador.newone.android.SECTION_FACEBOOK")) {
				BaseAppUtils.debug(TAG, "ACTION_SECTION_FACEBOOK");
				// getSections first refreshes m_sections from the pages; only the first tile with
				// ownerId -13 is refreshed and handed back to ChannelHandler, because of the
				// break.
				getSections();

				for (SectionView section : m_sections) {
					if (section.getChannelData().ownerId == -13) {
						BaseAppUtils.debug(TAG, "ACTION_SECTION_FACEBOOK refresh");
						section.refresh();
						ChannelHandler.addChannel(section);
						break;
					}
				}
			} else if (action.equals("com.galdador.newone.android.SECTION_RELOAD")
					|| action.equals("com.galdador.newone.android.SECTION_ADD")) {
				// Reload and add both clear m_id_got and run the full staged load, with its
				// progress dialog, from the server fetch onward.
				m_id_got = false;
				loadSections();
			}
		}
	};
	private View.OnClickListener onSectionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignored while another tap is still opening a screen.
			if (inProcessing) {
				return;
			}

			inProcessing = true;

			SectionView sectionView = ((SectionView) v);
			ChannelObject channel = sectionView.getChannelData();

			BaseAppUtils.debug(TAG, channel.ownerId + ":" + channel.channelName + " click");
			// A tap opens nothing, so the other buttons answer again at once.
			inProcessing = false;
		}
	};
	private View.OnLongClickListener onSectionLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			SectionView sectionView = (SectionView) view;

			// Placeholder cells (type -1) consume the long press without reacting.
			if (sectionView.getType() == -1) {
				return true;
			}

			// Only mode 1 tiles become draggable: the flipper is disabled so the drag is not taken
			// as a page swipe, the tile is raised to draw above its neighbours, and a 50 ms
			// vibration signals the pick-up. Returning true keeps the press from also firing the
			// click.
			if (sectionView.getMode() == 1) {
				m_flipper.setEnabled(false);
				sectionView.canMove = true;
				BaseAppUtils.debug(TAG, "onLongClick");
				view.bringToFront();

				Vibrator v = (Vibrator) getApplication().getSystemService(
						Context.VIBRATOR_SERVICE);
				v.vibrate(50);
			}
			return true;
		}
	};
	private View.OnTouchListener onSectionTouchListener = new View.OnTouchListener() {
		// Drag state lives in the listener, which every tile shares, so it holds the grab point of
		// whichever tile was touched last.
		int[] downOffset = new int[] { 0, 0 };
		int leftOffset = 0, topOffset = 0;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			SectionView sectionView = (SectionView) view;
			int action = event.getAction();
			String msg = "onTouchEvent:" + action;
			int curX = (int) event.getRawX();
			int curY = (int) event.getRawY();

			msg = "onTouchEvent: x->" + curX + ", y->" + curY;

			switch (action) {
			case MotionEvent.ACTION_DOWN:

				// Raw screen coordinates minus the flipper's left edge give flipper-local x; the
				// vertical offset is taken as 0. downOffset keeps where inside the tile the finger
				// landed so the tile does not jump under it.
				leftOffset = BaseAppUtils.getRelativeLeft(m_flipper);
				topOffset = 0;

				msg = "onTouchEvent: off-x->" + leftOffset + ", off-y->"
						+ topOffset;
				this.downOffset[0] = (int) event.getX();
				this.downOffset[1] = (int) curY - view.getTop();

				msg = "onTouchEvent: ox->" + curX + ", oy->" + curY;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!sectionView.canMove) {
					break;
				}
				// The tile follows the finger while keeping its grab point. Example: raw (400,
				// 300), leftOffset 100, downOffset (30, 40) and a 190 x 179 tile give layout(270,
				// 260, 460, 439).
				view.layout(curX - leftOffset - downOffset[0], curY - topOffset
						- downOffset[1], curX - leftOffset - downOffset[0]
						+ view.getWidth(), curY - topOffset - downOffset[1]
						+ view.getHeight());
				view.postInvalidate();
				break;
			case MotionEvent.ACTION_UP:
				if (!sectionView.canMove) {
					break;
				}

				// On release the rectangle the tile now covers is handed to the grid, which
				// returns the index of the cell it falls on or -1 when none does.
				int left = curX - leftOffset;
				int top = curY - topOffset;
				FixedGridLayout parentLayout = (FixedGridLayout) view
						.getParent();

				int pos = parentLayout.getIndexOfPosition(left - downOffset[0],
						top - downOffset[1], left - downOffset[0]
								+ view.getWidth(),
						top - downOffset[1] + view.getHeight());

				FixedGridLayout container = (FixedGridLayout) view.getParent();

				// A drop on a real tile moves the dragged tile to that cell; a drop outside the
				// grid or on a placeholder only requests a layout, which returns the tile to its
				// own cell.
				if (pos > -1
						&& ((SectionView) container.getChild(pos)).getType() != -1) {

					if (sectionView.getOrder() > pos) {
						container.setPosition(view, pos);
					} else {
						container.setPosition(view, pos);
					}
				} else {
					container.requestLayout();
				}

				// Ends the drag and gives paging back to the flipper.
				sectionView.canMove = false;

				m_flipper.setEnabled(true);
				break;

			default:
				break;
			}

			// Returning false leaves the event to the view's own handling, so long press and click
			// detection still see it.
			return false;
		}
	};
	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// The first fix that arrives while a network is available starts one weather download
			// and stops further updates, so the weather is fetched once per activity creation;
			// fixes without a network are ignored and updates continue.
			if (Utils.hasNetwork()) {
				if (location != null) {
					new MyThread(new WeatherLoader(workHandler, location
							.getLatitude(), location.getLongitude())).start();
					m_locMan.removeUpdates(OneMan.this.locationListener);
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	/**
	 * Message protocol for the background workers: what 512 means success and arg1 carries the
	 * hashCode of the sending worker's class, so the independent if blocks below each test one
	 * sender. what 1 starts a user check and a reload; any other what with a remover's arg1
	 * reports failure.
	 */
	Handler workHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 512) {
				if (msg.arg1 == UserInfoChecker.class.hashCode()) {
					// After the user check the login flag is cleared and preferences are applied
					// again.
					BaseConfig.IS_LOGINNING = false;
					initSetting();
				}

				if (msg.arg1 == InviteAccepter.class.hashCode()) {
					// An accepted invite adds a clipboard, so sections are reloaded and the invite
					// panel redrawn; a denied one only needs the panel redrawn.
					loadSections();
					showNotification();
				}

				if (msg.arg1 == InviteDenier.class.hashCode()) {
					showNotification();
				}

				if (msg.arg1 == SectionAdder.class.hashCode()) {
					loadSections();
				}

				if (msg.arg1 == SectionRemover.class.hashCode()) {
					Bundle data = msg.getData();
					removeSection(data.getInt("ID"));
				}

				if (msg.arg1 == ClipBoardRemover.class.hashCode()) {
					Bundle data = msg.getData();
					removeClipBoard(data.getInt("ID"));
				}

				if (msg.arg1 == ClipBoardQuiter.class.hashCode()) {
					Bundle data = msg.getData();
					removeClipBoard(data.getInt("ID"));
				}

				if (msg.arg1 == SectionLoader.class.hashCode()) {
					// Second loading stage: the sync is done, so the reference is dropped and
					// local channel rows are read into JSON next.
					m_loader = null;

					BaseAppUtils.debug(TAG, "handler --> loadSectionsFromLocal");
					loadSectionsFromLocal();
				}

				if (msg.arg1 == SectionDataLoader.class.hashCode()) {
					// Third stage: the local JSON is kept and the pages are redrawn with the
					// server sections plus the clipboards it lists.
					m_section_data = msg.getData().getString("DATA");
					drawSectionView(sectionList);
				}

				if (msg.arg1 == WeatherLoader.class.hashCode()) {
					// The finally puts the screen back to NORMAL even when filling the weather
					// panel throws.
					try {
						setupWeather();
					} finally {
						m_state = State.NORMAL;
					}
				}

				if (msg.arg1 == SectionRemover.class.hashCode()
						|| msg.arg1 == ClipBoardRemover.class.hashCode()
						|| msg.arg1 == ClipBoardQuiter.class.hashCode()) {
					// Removal success shares the 512 branch with the tile removal calls above; the
					// dialog only confirms it.
					new AlertDialog.Builder(m_context)
							.setMessage(R.string.msg_section_remove_success)
							.setPositiveButton(
									R.string.btn_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			} else if (msg.what == 1) {
				checkUserInfo();
				loadSections();
			} else if (msg.arg1 == SectionRemover.class.hashCode()
					|| msg.arg1 == ClipBoardRemover.class.hashCode()
					|| msg.arg1 == ClipBoardQuiter.class.hashCode()) {
				new AlertDialog.Builder(m_context)
						.setMessage(R.string.msg_section_remove_fail)
						.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}

			// Runs for every what, so the progress dialog shown for a logout or a removal is
			// closed on success and on failure alike.
			if (msg.arg1 == GoogleLogoutRunner.class.hashCode()
					|| msg.arg1 == FacebookLogoutRunner.class.hashCode()
					|| msg.arg1 == SectionRemover.class.hashCode()
					|| msg.arg1 == ClipBoardRemover.class.hashCode()
					|| msg.arg1 == ClipBoardQuiter.class.hashCode()) {
				if (m_progress != null) {
					BaseAppUtils.debug(TAG, "handler ----> progress dismiss");
					m_progress.dismiss();
					m_progress = null;
				}
			}
		}
	};
	private AdapterView.OnItemClickListener coverflowItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Looks up the tapped tile; no action follows.
			SectionView sectionView = m_sections.get(position);
		}
	};
	private CustomFlipper.OnFlipListener fliperFlipListener = new CustomFlipper.OnFlipListener() {

		public void onFlip(ViewGroup view, int orientation) {
		}
	};
	/**
	 * The two mode toggles act as a radio pair: checking one disables it so a tap cannot uncheck
	 * it, and unchecks the other. That unchecking fires the other listener, which persists the old
	 * mode first; the checked listener then persists the new one, so the last write wins.
	 */
	private CompoundButton.OnCheckedChangeListener sectionModeGridListener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (m_state == State.SETTING) {
				return;
			}

			if (isChecked) {
				buttonView.setEnabled(false);

				ToggleButton sectionModeCoverFlow = (ToggleButton) findViewById(R.id.tg_section_cover);
				sectionModeCoverFlow.setEnabled(true);
				sectionModeCoverFlow.setChecked(false);

				// Mode 0 is the paged grid; each page is invalidated so it redraws after the
				// switcher changes child.
				BaseConfig.SECTION_MODE = 0;
				toggleSectionMode();

				for (int i = 0; i < m_flipper.getChildCount(); i++) {
					((ViewGroup) m_flipper.getChildAt(i)).postInvalidate();
				}

			}

			SharedPreferences prefs = getSharedPreferences(
					"CustPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("section_mode",
					BaseConfig.SECTION_MODE);
			editor.commit();
		}
	};
	private CompoundButton.OnCheckedChangeListener sectionModeCoverFlowListener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (m_state == State.SETTING) {
				return;
			}

			if (isChecked) {
				buttonView.setEnabled(false);

				ToggleButton sectionModeGrid = (ToggleButton) findViewById(R.id.tg_section_grid);
				sectionModeGrid.setEnabled(true);
				sectionModeGrid.setChecked(false);

				BaseConfig.SECTION_MODE = 1;
				toggleSectionMode();
			}

			SharedPreferences prefs = getSharedPreferences(
					"CustPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("section_mode",
					BaseConfig.SECTION_MODE);
			editor.commit();
		}
	};
	private CompoundButton.OnCheckedChangeListener ttsListener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// When the speech engine package is not at the expected version, the matching APK (a
			// different file from SDK 14 on) and the voice data zip are copied from assets to
			// external storage and the installer is opened; the method returns without turning
			// TTS_SERVICE on.
			if (isChecked) {
				BaseAppUtils.debug(TAG, "Text to speech engine name:"
						+ getImplemetationHolder().mTts.getDefaultEngine());
				if (!isUpdated()) {
					apkFileName = getAndroidSDKVersion() >= 14 ? "onerttsics.apk"
							: "onertts.apk";
					path = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory() + "/" + apkFileName));
					apkFilePath = "/sdcard/" + apkFileName;
					voiceDataPath = "/sdcard/" + "uTTS_voice_data.zip";
					copyAPK();
					installVoiceData();
					installAPK();
					return;
				} else {
					// With the engine in place, the pitch is reapplied from preferences and a
					// start message is spoken before the flag is stored.
					initTTS();
					SpeakText(OneMan.this.getResources().getString(
							R.string.msg_tts_start));
					isChecked = true;
				}
			} else {
				isChecked = false;
			}
			BaseConfig.TTS_SERVICE = isChecked;
		}
	};
	private View.OnClickListener sectionAddClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Order of guards: settings state, double tap, network, then login. The login dialog's
			// OK path leaves inProcessing set and onResume clears it when this screen returns;
			// Cancel clears it directly.
			if (m_state == State.SETTING) {
				return;
			}

			if (inProcessing) {
				return;
			}

			inProcessing = true;

			if (!Utils.hasNetwork()) {
				AppUtils.showMessage(m_context, R.string.msg_network_need);
				inProcessing = false;
				return;
			}

			if (!BaseConfig.IS_LOGIN) {
				new AlertDialog.Builder(m_context)
						.setMessage(R.string.msg_login_need)
						.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										Intent intent = new Intent(m_context,
												CustomLogin.class);
										startActivity(intent);
										overridePendingTransition(
												R.anim.slide_right_in,
												R.anim.slide_left_out);
									}

								})
						.setNegativeButton(R.string.btn_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										inProcessing = false;
										dialog.dismiss();
									}
								}).show();
				return;
			}

			// Leaving edit mode first keeps the pages out of edit state while the add screen is
			// open; a 512 result code from it triggers a reload in onActivityResult.
			ToggleButton tb = (ToggleButton) findViewById(R.id.tg_section_edit);
			tb.setChecked(false);

			Intent intent = new Intent(m_context, SectionAdd2.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}
	};
	private CompoundButton.OnCheckedChangeListener sectionEditListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Editing applies only to the grid: it is ignored in cover-flow mode and during
			// settings.
			if (m_state == State.SETTING
					|| BaseConfig.SECTION_MODE == 1) {
				return;
			}

			m_state = isChecked ? State.EDITTING : State.NORMAL;

			int count = m_flipper.getChildCount();

			for (int i = 0; i < count; i++) {
				FixedGridLayout pageLayout = (FixedGridLayout) m_flipper
						.getChildAt(i);
				pageLayout.setEditMode(isChecked);
			}
			// The cover flow renders tiles into bitmaps, so it is told to redraw after the pages
			// change edit state.
			m_imageAdapter.notifyDataSetChanged();
		}
	};
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Without a network the tap does nothing. Otherwise edit, add and refresh are disabled
			// until drawSectionView enables them again, each tile is refreshed and registered anew
			// with the cleared ChannelHandler, and clearing m_rotate_changed forces a database
			// read rather than the cached JSON.
			if (Utils.hasNetwork()) {
				ToggleButton tb = (ToggleButton) findViewById(R.id.tg_section_edit);
				ImageButton ib = (ImageButton) findViewById(R.id.btn_section_add);

				tb.setChecked(false);
				tb.setEnabled(false);
				ib.setEnabled(false);
				view.setEnabled(false);

				m_rotate_changed = false;
				m_id_got = false;
				ChannelHandler.clear();

				for (SectionView section : m_sections) {
					section.refresh();
					ChannelHandler.addChannel(section);
				}

				loadSectionsFromLocal();
			}
		}
	};
	private View.OnClickListener settingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (inProcessing) {
				return;
			}

			// Cleared again in onResume when the settings screen closes.
			inProcessing = true;
			
			Intent intent = new Intent(m_context, Settings.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}
	};
	private View.OnClickListener robotClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LinearLayout notificationLayout = (LinearLayout) findViewById(R.id.ll_notification);

			// Toggles the invite panel. When it is hidden and stored invites exist,
			// showNotification fills and shows it; the adapter is closed in the finally block
			// after showNotification has read from it.
			if (notificationLayout.getVisibility() == View.INVISIBLE) {
				try {
					m_dbadapter.open();

					if (m_dbadapter.haveNotification()) {
						showNotification();
					} else {
						notificationLayout.setVisibility(View.VISIBLE);
					}
				} finally {
					m_dbadapter.close();
				}
			} else {
				notificationLayout.setVisibility(View.INVISIBLE);
			}
		}
	};
	private View.OnClickListener statusClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String message = "";
			// Maps the shared status code to a message: 200, 300 and 400 use string resources and
			// 500 shows the last stored network message; any other code shows an empty message.
			switch (BaseConfig.NETWOTK_STATUS) {
			case 200:
				message = m_context.getResources().getString(
						R.string.msg_network_ok);
				break;
			case 300:
				message = m_context.getResources().getString(
						R.string.msg_network_busy);
				break;
			case 400:
				message = m_context.getResources().getString(
						R.string.msg_network_no_connected);
				break;
			case 500:
				message = BaseConfig.NETWOTK_LAST_MESSAGE;
				break;
			}

			new AlertDialog.Builder(m_context).setMessage(message)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	};
	private View.OnClickListener timeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Panel timePanel = (Panel) findViewById(R.id.timePanel);
			View panelHandle = (View) findViewById(R.id.panelHandle);

			// A visible handle means a panel is already open, so the tap is ignored. The weather
			// panel is closed first so only one panel is open at a time.
			if (panelHandle.getVisibility() == View.VISIBLE) {
				return;
			}

			Button button1 = (Button) findViewById(R.id.panelHandle);
			Panel weatherPanel = (Panel) findViewById(R.id.weatherPanel);

			if (weatherPanel.isOpen()) {
				weatherPanel.setOpen(false, true);
			}
			timePanel.setOpen(true, true);
			button1.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.ll_time_space))
					.setVisibility(View.VISIBLE);
		}
	};
	private Panel.OnPanelListener timePanelListener = new Panel.OnPanelListener() {

		@Override
		public void onPanelClosed(Panel panel) {
			((Button) findViewById(R.id.panelHandle))
					.setVisibility(View.INVISIBLE);
			// Clocks stop listening for time changes while the panel is closed and start again
			// when it opens.
			MyClock[] myClocks = m_clocks;

			for (MyClock c : myClocks) {
				c.unbindReceiver();
			}
			((LinearLayout) findViewById(R.id.ll_time_space))
					.setVisibility(View.GONE);
		}

		@Override
		public void onPanelOpened(Panel panel) {
			MyClock[] myClocks = m_clocks;

			for (MyClock c : myClocks) {
				c.bindReceiver();
			}
		}
	};
	private View.OnClickListener onAddSectionClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// The view id was set to the notification's index by showFriendAction. The
			// notification is removed from the list right after the dialog is shown, before the
			// user answers, and the dialog keeps its own reference to it.
			final Notification n = getImplemetationHolder().getOneConfig().notifications
					.get(v.getId());
			String msgTemplate = getResources().getString(
					R.string.msg_friend_add_section);
			new AlertDialog.Builder(m_context)
					.setMessage(
							String.format(msgTemplate, n.getUserName(),
									n.getTitle()))
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (Utils.hasNetwork()) {
										// The new section takes its name, keywords and source ids
										// from the notification; SectionAdder reports to
										// workHandler, which reloads the sections on success.
										ROSection sData = new ROSection();
										String[] keywords = n.getKeywords();
										for (String keyword : keywords) {
											sData.addKeyWord(keyword);
										}
										sData.setSectionName(n.getTitle());

										String[] sourceIds = n.getSources();
										for (String sourceId : sourceIds) {
											ROSource source = new ROSource();
											source.setSourceID(sourceId);
											sData.addSource(source);
										}

										Thread t = new MyThread(
												new SectionAdder(
														OneMan.this.m_context,
														workHandler, sData,
														false));
										t.start();
									} else {
										AppUtils.showMessage(m_context,
												R.string.msg_network_need);
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.show();

			getImplemetationHolder().getOneConfig().notifications.remove(v
					.getId());
			// Moves the friend-action line on to the next notification now that this one is gone.
			showFriendAction();
		}
	};
	private View.OnClickListener onShareContentClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			Notification n = getImplemetationHolder().getOneConfig().notifications
					.get(v.getId());

			// An empty content type opens nothing; either way the notification is dropped and the
			// line moves on.
			if (!n.getContentType().equals("")) {
				Intent intent = new Intent(OneMan.this.m_context,
						Contents.class);
				intent.putExtra("SECTION_ID", 0);
				intent.putExtra("SECTION_TYPE", 1);
				intent.putExtra("ContentID", n.getID());
				OneMan.this.startActivity(intent);
			}

			getImplemetationHolder().getOneConfig().notifications.remove(v
					.getId());
			showFriendAction();
		}
	};

	/**
	 * Handler for timer events: notifications, friend actions and start-up
	 */
	Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 0x100 and 0x101 come from the timer tasks; 2048 comes once from SectionStarter
			// and binds the controls, then rebuilds tiles from cached JSON when no page exists
			// yet.
			switch (msg.what) {
			case 0x100:
				BaseAppUtils.debug(TAG, "show notification...");
				showNotification();
				break;
			case 0x101:
				BaseAppUtils.debug(TAG, "show friend action...");
				showFriendAction();
				break;
			case 2048:
				initControls();
				BaseAppUtils.debug(TAG, "start load section...");
				restore();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Task for notification checking
	 * 
	 */
	private class NotificationTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, so it only checks the database and posts 0x100; the panel
			// is built in the handler on the main thread. A missing or non-positive user_id skips
			// the check.
			SharedPreferences prefs = getSharedPreferences(
					"CustPrefs", Context.MODE_PRIVATE);
			int id = prefs.getInt("user_id", -1);

			if (Utils.hasNetwork()) {
				if (id > 0) {
					OneDbAdapter db = getImplemetationHolder().getOneDbAdapter();

					try {
						db.open();

						if (db.haveNotification()) {
							Message msg = new Message();
							msg.what = 0x100;
							BaseAppUtils.debug(TAG, "notification sending...");
							eventHandler.sendMessage(msg);
						}
					} finally {
						db.close();
					}
				}
			}
		}
	}

	/**
	 * Task for friend action checking
	 * 
	 */
	private class FActionTask extends TimerTask {

		@Override
		public void run() {
			// Fetches the user's notifications over the network on the timer thread. Invites not
			// already stored by ID are inserted into the notification table; add-section and share
			// notifications are appended to the in-memory list shown on the friend-action line.
			SharedPreferences prefs = getSharedPreferences(
					"CustPrefs", Context.MODE_PRIVATE);
			int id = prefs.getInt("user_id", -1);

			BaseAppUtils.debug(TAG, "friend action check user id:" + id);

			if (Utils.hasNetwork() && id > 0) {
				OneDbAdapter db = getImplemetationHolder().getOneDbAdapter();
				boolean invited = false;

				try {
					db.open();

					// invitations become Notifies rows, each once; friends' actions go to the friend-action line
					for (Notification n : new org.pribeno.NotificationManager(
							getImplemetationHolder()).GetNotifications().getROObject()) {
						if (n.getType() == NotificationType.Invite) {
							if (!db.NofityExists(Long.parseLong(n.getID()))) {
								ContentValues row = new ContentValues();
								row.put(OneDbAdapter.Notifies.ID, n.getID());
								row.put(OneDbAdapter.Notifies.USER, n.getUserName());
								row.put(OneDbAdapter.Notifies.NAME, n.getTitle());
								row.put(OneDbAdapter.Notifies.TYPE, OneDbAdapter.Notifies.TYPE_INVITE);
								db.new Notifies().insert(row);
								invited = true;
							}
						} else if (n.getType() == NotificationType.AddSection
								|| n.getType() == NotificationType.Share) {
							getImplemetationHolder().getOneConfig().notifications.add(n);
						}
					}
				} finally {
					db.close();
				}

				// Messages are posted only after the database is closed, asking for the invite
				// panel when a new invite was stored and for the friend-action line when the list
				// is not empty.
				if (invited) {
					eventHandler.sendEmptyMessage(0x100);
				}

				if (getImplemetationHolder().getOneConfig().notifications.size() > 0) {
					eventHandler.sendEmptyMessage(0x101);
				}
			}
		}

	}

	/**
	 * Task that triggers the start-up of the section views
	 */
	private class SectionStarter extends TimerTask {

		@Override
		public void run() {
			// Posted through the timer so initControls runs on the main thread after onCreatedRoot
			// has returned and the layout is in place.
			Message msg = new Message();
			msg.what = 2048;
			eventHandler.sendMessage(msg);
		}
	}

	Runnable networkSectionLoader = new Runnable() {

		@Override
		public void run() {
			// Runs on a worker thread; the fetched list replaces sectionList and an empty message
			// hands drawing to the main thread.
			sectionList = getImplemetationHolder().getROSectionManager()
					.getSectionsFromNetwork();
			drawHandler.sendMessage(new Message());
		}
	};
	Handler drawHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// First loading stage ends here: the server sections are drawn, then a full sync
			// starts whose completion message continues the chain in workHandler.
			drawSectionView(sectionList);
			m_loader = new SectionLoader(workHandler, SectionLoader.SYNC_MODE_ALL);
			new MyThread(m_loader).start();

			// drawSectionView, just above, has normally already dismissed and cleared the dialog
			// by this point.
			if (m_progress != null) {
				m_progress.dismiss();
			}
		}
	};

	@Override
	public void onCreatedRoot(Bundle savedInstanceState) {
		// Order matters: the layout must be set before any findViewById, and loadSections only
		// shows a dialog and starts a thread, so the cover flow and flipper below are bound before
		// drawHandler runs on the main thread after this method returns.
		super.onCreatedRoot(savedInstanceState);

		setContentView(R.layout.one_man2);

		setNetworkIndicator();
		setupTime();
		((Panel) findViewById(R.id.timePanel)).setOnPanelListener(timePanelListener);
		m_locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Network-based updates with no minimum time or distance; the listener unregisters itself
		// after the first usable fix.
		m_locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

		Intent intent = getIntent();
		areSectionsLoadedToLocal = intent
				.getStringExtra("areSectionsLoadedToLocal");

		loadSections();

		this.loadContents(sectionList);

		m_coverflow = (CoverFlow) findViewById(R.id.cf_sections);
		m_imageAdapter = new ImageAdapter(this, m_sections);
		m_coverflow.setAdapter(m_imageAdapter);
		m_coverflow.setAnimationDuration(1000);

		m_flipper = (CustomFlipper) findViewById(R.id.sectionflipper);
		m_flipper.setLongClickable(true);

		// The timers are created here but scheduled in onResume; SectionStarter fires after 1 ms
		// to run start-up on the main thread.
		Timer t = new Timer();
		t.schedule(new SectionStarter(), 1);

		m_dbadapter = getImplemetationHolder().getOneDbAdapter();

		m_notification_timer = new Timer();
		m_notification_task = new NotificationTask();
		m_faction_task = new FActionTask();
		m_friend_timer = new Timer();

		m_flipper.requestFocus();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		BaseAppUtils.debug(TAG, "<<<< onActivityResult >>>>>");
		// 512 is the result code the add screen returns when a section was added.
		if (resultCode == 512)
			loadSections();
	}

	@Override
	protected void onPause() {
		// Timer tasks are cancelled and purged from their queues so none run while another screen
		// is in front; the timers themselves stay alive for the next resume.
		BaseConfig.LAST_ACTIVITY = HASH_CODE;

		if (getImplemetationHolder().mTts != null) {
			getImplemetationHolder().mTts.stop();
		}

		if (m_progress != null) {
			m_progress.dismiss();
			m_progress = null;
		}

		if (m_notification_task != null) {
			m_notification_task.cancel();
			m_notification_task = null;
		}

		m_notification_timer.purge();

		if (m_faction_task != null) {
			m_faction_task.cancel();
			m_faction_task = null;
		}
		m_friend_timer.purge();

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Preferences are read before scheduling so IS_FRIEND_ACTION is current. The TTS toggle
		// shows the off text when checked and the on text when unchecked.
		initSetting();
		initTTS();

		ToggleButton ttsOnOff = (ToggleButton) findViewById(R.id.btn_tts);
		ttsOnOff.setTextOn(getResources().getString(R.string.btn_tts_off));
		ttsOnOff.setTextOff(getResources().getString(R.string.btn_tts_on));
		ttsOnOff.setChecked(BaseConfig.TTS_SERVICE);

		m_notification_task = new NotificationTask();
		// The invite check runs first after 2 minutes (1000 * 60 * 2 = 120000 ms) and then every 5
		// minutes (300000 ms); friend actions are checked every minute, only when enabled in
		// preferences.
		m_notification_timer.scheduleAtFixedRate(m_notification_task,
				1000 * 60 * 2, 300000L);

		if (BaseConfig.IS_FRIEND_ACTION) {
			m_faction_task = new FActionTask();
			m_friend_timer.scheduleAtFixedRate(m_faction_task,
					60000L,
					60000L);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galdador.newone.android.SECTION_ADD");
		filter.addAction("com.galdador.newone.android.SECTION_REMOVE");
		filter.addAction("com.galdador.newone.android.SECTION_RELOAD");
		filter.addAction("com.galdador.newone.android.SECTION_FACEBOOK");
		filter.addAction("com.galdador.newone.android.SECTION_CHANGE");
		filter.addAction("com.galdador.newone.android.SIZE_CHANGE");
		// Registered only on the first resume; later resumes leave the existing registration in
		// place.
		if (!receiverRegistered)
			registerReceiver(sectionReceiver, filter);
		receiverRegistered = true;

		getSections();

		// Tiles of channel type 2 are refreshed and registered again with ChannelHandler each time
		// the screen comes back.
		for (SectionView section : m_sections) {
			if (section.getChannelData().channelType == 2) {
				section.refresh();
				ChannelHandler.addChannel(section);
			}
		}

		inProcessing = false;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Teardown order: stop location updates and timers, stop the sync loader, then snapshot
		// the tiles to preferences before the views are cleared, since the snapshot reads them;
		// cancelChandleIdListDownload is called on each tile first.
		unregisterReceiver(sectionReceiver);
		m_locMan.removeUpdates(locationListener);
		m_notification_timer.cancel();
		m_notification_timer = null;
		m_friend_timer.cancel();
		m_friend_timer = null;

		if (m_loader != null) {
			m_loader.isStop = true;
			m_loader = null;
		}

		ChannelHandler.clear();
		getSections();

		JSONArray jsonArray = new JSONArray();

		for (SectionView section : m_sections) {
			section.cancelChandleIdListDownload();
			jsonArray.put(section.getData());
		}

		m_sections.clear();
		m_flipper.removeAllViews();
		m_clocks = null;

		SharedPreferences prefs = getSharedPreferences(
				"CustPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sections", jsonArray.toString());
		BaseAppUtils.debug(TAG,
				"save section data: "
						+ jsonArray.toString());

		editor.commit();

		if (getImplemetationHolder().mTts != null) {
			getImplemetationHolder().mTts.stop();
		}

		if (m_dbadapter != null) {
			m_dbadapter = null;
		}

		// Announces through a STOP broadcast that this screen is gone.
		Intent intent = new Intent("com.galdador.newone.android.STOP");
		sendBroadcast(intent);

		super.onDestroy();
	}

	/**
	 * Called once from the 2048 start-up message; it replaces the cover-flow adapter set in
	 * onCreatedRoot with a new one over the same tile list and attaches the control listeners.
	 */
	private void initControls() {
		m_switcher = (ViewSwitcher) findViewById(R.id.vs_container);
		m_switcher.setMeasureAllChildren(false);

		m_coverflow = (CoverFlow) findViewById(R.id.cf_sections);
		m_imageAdapter = new ImageAdapter(this, m_sections);
		m_coverflow.setAdapter(m_imageAdapter);
		m_coverflow.setAnimationDuration(1000);
		m_coverflow.setOnItemClickListener(coverflowItemClickListener);

		m_flipper = (CustomFlipper) findViewById(R.id.sectionflipper);
		m_flipper.setLongClickable(true);
		m_flipper.setOnFlipListener(fliperFlipListener);

		ToggleButton sectionModeGrid = (ToggleButton) findViewById(R.id.tg_section_grid);
		ToggleButton sectionModeCoverFlow = (ToggleButton) findViewById(R.id.tg_section_cover);

		sectionModeGrid.setOnCheckedChangeListener(sectionModeGridListener);
		sectionModeCoverFlow
				.setOnCheckedChangeListener(sectionModeCoverFlowListener);

		ToggleButton ttsOnOff = (ToggleButton) findViewById(R.id.btn_tts);
		ttsOnOff.setOnCheckedChangeListener(ttsListener);

		ImageButton addSectionButton = (ImageButton) findViewById(R.id.btn_section_add);
		addSectionButton.setOnClickListener(sectionAddClickListener);

		ToggleButton editButton = (ToggleButton) findViewById(R.id.tg_section_edit);
		editButton.setOnCheckedChangeListener(sectionEditListener);

		ImageButton refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(refreshClickListener);

		ImageButton setting = (ImageButton) findViewById(R.id.btn_setting);
		setting.setOnClickListener(settingClickListener);
	}

	private void toggleSectionMode() {
		ImageButton addSectionButton = (ImageButton) findViewById(R.id.btn_section_add);
		ToggleButton editButton = (ToggleButton) findViewById(R.id.tg_section_edit);
		ImageButton refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
		RadioGroup rg_pages = (RadioGroup) findViewById(R.id.rg_pages);

		// Refreshes the tile list so the cover flow shows the current tiles. Mode 0 shows the grid
		// (switcher child 0) with its editing buttons and page indicator; any other mode shows the
		// cover flow (child 1), hides them and turns off delete mode on every tile.
		getSections();

		if (BaseConfig.SECTION_MODE == 0) {
			addSectionButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
			m_switcher.setDisplayedChild(0);
			rg_pages.setVisibility(View.VISIBLE);
		} else {
			addSectionButton.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.INVISIBLE);
			refreshButton.setVisibility(View.INVISIBLE);

			for (SectionView section : m_sections) {
				section.setDeleteMode(false);
			}

			m_switcher.setDisplayedChild(1);
			rg_pages.setVisibility(View.INVISIBLE);
			m_imageAdapter.notifyDataSetChanged();
		}
	}

	private void setNetworkIndicator() {
		ImageView indicator = (ImageView) findViewById(R.id.iv_status);
		// Status 200 when a network is available, otherwise 400, shown as light02 or light03.
		BaseConfig.NETWOTK_STATUS = Utils.hasNetwork() ? 200 : 400;
		indicator.setImageResource(BaseConfig.NETWOTK_STATUS == 200 ?
				R.drawable.light02 :
				R.drawable.light03);
		indicator.setOnClickListener(statusClickListener);
	}

	private void loadSections() {
		// Shows a cancellable progress dialog and starts the server fetch; drawSectionView
		// dismisses the dialog once pages are drawn.
		m_dbadapter = getImplemetationHolder().getOneDbAdapter();
		m_progress = new ProgressDialog(m_context);
		m_progress.setMessage("loading...");
		m_progress.setCancelable(true);
		m_progress.show();

		Thread t = new MyThread(networkSectionLoader);
		t.start();
	}

	private void loadContents(List<ROSection> sections) {
	}

	private void loadSectionsFromLocal() {
		// The cached JSON is reused only after a rotation change and when it holds at least one
		// entry; otherwise SectionDataLoader reads the database and reports after its fixed delay.
		if (m_rotate_changed && !m_section_data.equals("")
				&& !m_section_data.equals("[]") && m_section_data != null) {
			restore();
		} else {
			m_data_loader = new SectionDataLoader(workHandler);
			new MyThread(m_data_loader).start();
		}
	}

	private void restore() {
		long start = System.currentTimeMillis();

		// Does nothing once pages exist. Each JSON item becomes a SectionView restored with
		// setData and collected in m_sections; any exception, such as a parse failure, ends the
		// loop and keeps the tiles built so far.
		if (m_flipper.getChildCount() > 0) {
			return;
		}

		try {
			JSONArray jsonArray = new JSONArray(m_section_data);
			m_sections.clear();

			for (int i = 0; i < jsonArray.length(); i++) {
				String data = jsonArray.getString(i);
				SectionView sectionView = addSection(new ChannelObject());
				sectionView.setData(data);
				m_sections.add(sectionView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		BaseAppUtils.debug(TAG, "restore sections: "
				+ (System.currentTimeMillis() - start) + "ms");
	}

	/**
	 * Creates a tile at the configured size and attaches the shared click, long-press and drag
	 * listeners.
	 */
	private SectionView addSection(ChannelObject channel) {
		SectionView sectionView = new SectionView(m_context,
				BaseConfig.SECTION_SIZE, channel);
		sectionView.setOnClickListener(onSectionClickListener);
		sectionView.setOnLongClickListener(onSectionLongClickListener);
		sectionView.setOnTouchListener(onSectionTouchListener);
		return sectionView;
	}

	private void checkUserInfo() {
		BaseAppUtils.debug(TAG, "checkUserInfo");
		// The check runs only with a network; its result arrives on workHandler.
		if (Utils.hasNetwork()) {
			BaseAppUtils.debug(TAG, "checkUserInfo start");
			UserInfoChecker ui = new UserInfoChecker(workHandler);
			new MyThread(ui).start();
		}
	}

	private static enum State {
		NORMAL, SETTING, EDITTING
	}

	/**
	 * Parses the string SDK field; returns 0 when it is not a number.
	 */
	public int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.toString();
		}
		return version;
	}

	/**
	 * Set by the TTS toggle before copyAPK, installVoiceData and installAPK run, which read them.
	 */
	static String apkFileName;
	static String apkFilePath;
	static String voiceDataPath;
	private Uri path;

	public void installAPK() {
		// Opens the platform package installer on the APK copied to external storage.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(this.path, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	public void installVoiceData() {
		try {
			// Replaces any earlier zip: the old file is deleted, the asset is copied to
			// voiceDataPath, and its entries are extracted under the voice data directory, which
			// is created when missing. Each failure shows a toast and returns; the finally closes
			// the zip on every path after it was opened.
			File voiceDataFile = new File(voiceDataPath);
			voiceDataFile.delete();
			String root = "/sdcard/";
			File dir = new File(root + "");
			if (!dir.canWrite()) {
				Toast.makeText(
						this,
						"Can Not Write Data to sdcard device!",
						Toast.LENGTH_LONG).show();
				return;
			}

			InputStream in = getResources().getAssets()
					.open("uTTS_voice_data.zip");
			OutputStream out = new FileOutputStream(voiceDataPath);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			out.flush();
			out.close();
			in.close();

			dir = new File("/sdcard/uTTS4Acer/");

			if (!dir.exists() && !dir.mkdir()) {
				Toast.makeText(
						this,
						"Can Not Create Directory for VoiceData!",
						Toast.LENGTH_LONG).show();
				return;
			}

			ZipFile zipFile = new ZipFile(voiceDataPath);
			try {
			Enumeration<?> entries = zipFile.entries();

			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();

				if (entry.isDirectory()) {
					// Directories are expected before the files they contain.
					dir = new File("/sdcard/uTTS4Acer/" + entry.getName());
					// mkdir creates one level only, so nested directory entries rely on their
					// parents already existing.
					if (!dir.isDirectory() && !dir.mkdir()) {
						Toast.makeText(
								this,
								"Can Not Create SubDirectory for VoiceData!",
								Toast.LENGTH_LONG).show();
						return;
					}
					continue;
				}

				InputStream is = zipFile.getInputStream(entry);

				String uncompressedFileName = entry.getName();
				File uncompressedFile = new File(
						"/sdcard/uTTS4Acer/" + uncompressedFileName);
				// The canonical path is split at its last separator. Example: an entry named
				// voice/a.dat becomes the voice data directory plus /voice as its folder and a.dat
				// as its file name; mkdirs then creates any missing parents.
				String fileName = uncompressedFile.getCanonicalPath()
						.substring(
								uncompressedFile
										.getCanonicalPath()
										.lastIndexOf(File.separator) + 1);
				String uncompressedFileDirectory = uncompressedFile
						.getCanonicalPath().substring(
								0,
								uncompressedFile.getCanonicalPath().lastIndexOf(
										File.separator));

				File fileDirectory = new File(uncompressedFileDirectory);
				fileDirectory.mkdirs();

				uncompressedFile = new File(uncompressedFileDirectory, fileName);
				uncompressedFile.createNewFile();

				FileOutputStream fos = new FileOutputStream(uncompressedFile);
				// Files are copied in 16 KB blocks; the loop ends when read returns 0 or less.
				buffer = new byte[16384];
				while ((read = is.read(buffer)) > 0) {
					fos.write(buffer, 0, read);
				}
				is.close();
				fos.close();
			}
			} finally {
				zipFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isUpdated() {
		PackageManager pm = getPackageManager();
		boolean res = false;
		try {
			// True only when the engine package is installed with versionCode exactly 2; a missing
			// package logs the exception and yields false.
			PackageInfo pi = pm.getPackageInfo("tw.galdador.tts", 0);
			res = pi.versionCode == 2;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

	public void copyAPK() {
		try {
			// The old copy is deleted through path, built from the external storage directory,
			// while writing goes to apkFilePath under /sdcard/; any exception ends the copy
			// without a message.
			File apkFile = new File(path.getPath());
			apkFile.delete();
			String root = "/sdcard/";
			File dir = new File(root + "");
			if (!dir.canWrite()) {
				Toast.makeText(
						this,
						"Can Not Write Data to sdcard device!",
						Toast.LENGTH_LONG).show();
				return;
			}

			InputStream in = getResources().getAssets().open(apkFileName);
			OutputStream out = new FileOutputStream(apkFilePath);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}

			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
		}
	}

	private void initTTS() {
		// The later calls override the earlier pitch: the final pitch is the stored "tts"
		// preference plus 2, so the default 1 gives 3 and a stored 2 gives 4.
		getImplemetationHolder().mTts.setPitch(1.0f); // 設定喉嚨基礎頻率
		getImplemetationHolder().mTts.setSpeechRate(1.0f); // 設定每秒閱讀速率

		getImplemetationHolder().mTts.setPitch(3.0f); // 設定喉嚨基礎頻率
		int ttsValue = getSharedPreferences("CustPrefs",
				Context.MODE_PRIVATE).getInt("tts", 1);
		BaseAppUtils.debug(TAG, "init voice tone:" + ttsValue);
		getImplemetationHolder().mTts.setPitch(ttsValue + 2);
	}

	private void SpeakText(String text) {
		// QUEUE_FLUSH drops anything still queued; the utterance id tags this text so completion
		// callbacks can recognize it.
		HashMap<String, String> mTTSparam = new HashMap<String, String>();
		mTTSparam.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
				"TTS_Finished_Message_ID");
		getImplemetationHolder().mTts.speak(text, TextToSpeech.QUEUE_FLUSH,
				mTTSparam);
	}

	public class WeatherLoader implements Runnable {
		private final String TAG = WeatherLoader.class.getSimpleName();
		private Handler m_handler;
		private Message message;
		private double m_latitude, m_longitude;

		public WeatherLoader(Handler handler, String state) {
			m_handler = handler;
		}

		public WeatherLoader(Handler handler, double latitude, double longitude) {
			m_handler = handler;
			message = new Message();
			// The message carries this class's hashCode as arg1 so workHandler can tell its result
			// apart from other workers.
			message.arg1 = WeatherLoader.class.hashCode();
			m_latitude = latitude;
			m_longitude = longitude;
		}

		private void downloadWeatherByLocation() {
			// Posts the coordinates as LA and LO form fields to the URL read from the app
			// metadata. A non-200 status sets what to 1280 and returns, so workHandler's success
			// branch is skipped; a 200 body is read fully and parsed into m_json.
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(Utils.getMetadata(Utils.getAppContext(), "com.galdador.weatherUrl"));
			HttpResponse response;

			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("LA", "" + m_latitude));
				nvps.add(new BasicNameValuePair("LO", "" + m_longitude));

				post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				response = client.execute(post);

				String msg = "Response Code --> "
						+ response.getStatusLine().getStatusCode();
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					message.what = 1280;
					return;
				}

				InputStream is = response.getEntity().getContent();

				byte[] buff = new byte[1024];
				int read = -1;
				ByteArrayBuffer baBuff = new ByteArrayBuffer(1024);

				while ((read = is.read(buff)) != -1) {
					baBuff.append(buff, 0, read);
				}

				String data = new String(baBuff.toByteArray(), "UTF-8");
				msg = "response text ---> " + data;

				// A body that is not a JSON array leaves m_json as it was.
				try {
					m_json = new JSONArray(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}

		public void run() {
			// what is set to 512 before the download, so a network exception still reports success
			// and setupWeather runs with whatever m_json holds, returning early while it is null.
			message.what = 512;
			downloadWeatherByLocation();
			m_handler.sendMessage(message);
		}
	}

	public class SectionDataLoader implements Runnable {
		private final String TAG = SectionDataLoader.class.getSimpleName();
		private Handler m_handler;
		private Message m_msg;
		private Context m_ctx;
		private Bundle extras;
		/**
		 * Volatile because it is set from another thread and checked by the cursor callback
		 * between rows; stopping makes the result null and the message then carries an empty DATA
		 * string.
		 */
		public volatile boolean isStop = false;
		public boolean isSuccess = true;

		public SectionDataLoader(Handler handler) {
			m_ctx = Utils.getAppContext();
			m_handler = handler;
			m_msg = new Message();
			m_msg.arg1 = SectionDataLoader.class.hashCode();
			extras = new Bundle();
		}

		private JSONArray loadSectionData() {
			// ThreadLocal serves here as a mutable holder the anonymous cursor handlers can
			// change; everything runs on this loader's thread.
			final ThreadLocal<JSONArray> sections = new ThreadLocal<JSONArray>();
			sections.set(new JSONArray());
			final ThreadLocal<Integer> order = new ThreadLocal<Integer>();
			order.set(0);

			getImplemetationHolder().getOneDbAdapter().getAllChannels(
					new ICursorHandler() {

						@Override
						public boolean onError(Exception e) {
							return false;
						}

						@Override
						public boolean fetch(Cursor cursor) {
							if (isStop) {
								sections.set(null);
								return true;
							}

							// Each channel row starts from default fields, then the section or
							// clipboard lookup by the row's ID fills in the real values; channel
							// type 1 reads a section, any other type a clipboard with TYPE 2.
							final JSONObject object = new JSONObject();
							try {
								object.put("ROW_ID",
										cursor.getInt(cursor.getColumnIndex("row_id")));
								object.put("ID", 0);
								object.put("NAME", "");
								object.put("TYPE", 1); // 1->section,
														// 2->clipboard
								object.put("OWNER", 0);
								object.put("IMAGE", "");
								object.put("URL", "");
								object.put("ISDEFAULT", false);
								object.put("ORDER", order);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (cursor.getInt(cursor
									.getColumnIndex("ChannelType")) == 1) {
								getImplemetationHolder().getOneDbAdapter().getSectionById(
										cursor.getInt(cursor
												.getColumnIndex("ID")),
										new ICursorHandler() {

											@Override
											public boolean onError(Exception e) {
												return false;
											}

											@Override
											public boolean fetch(Cursor sCursor) {
												try {
													object.put(
															"ID",
															sCursor.getInt(sCursor
																	.getColumnIndex("ID")));
													object.put(
															"NAME",
															sCursor.getString(sCursor
																	.getColumnIndex("Name")));
													object.put("TYPE",
															1);
													object.put(
															"IMAGE",
															sCursor.getString(sCursor
																	.getColumnIndex("Image")));
													object.put(
															"URL",
															sCursor.getString(sCursor
																	.getColumnIndex("Url")));
													object.put(
															"ISDEFAULT",
															sCursor.getInt(sCursor
																	.getColumnIndex("IsDefault")) == 1);
												} catch (Exception e) {
													e.printStackTrace();
												}
												return true;
											}
										});
							} else {
								getImplemetationHolder().getOneDbAdapter().getClipBoardById(
										cursor.getInt(cursor
												.getColumnIndex("ID")),
										new ICursorHandler() {

											@Override
											public boolean onError(Exception e) {
												return false;
											}

											@Override
											public boolean fetch(Cursor sCursor) {
												try {
													object.put(
															"ID",
															sCursor.getInt(sCursor
																	.getColumnIndex("ClipboardID")));
													object.put(
															"NAME",
															sCursor.getString(sCursor
																	.getColumnIndex("Name")));
													object.put("TYPE", 2);
													object.put(
															"OWNER",
															sCursor.getInt(sCursor
																	.getColumnIndex("Owner")));
												} catch (Exception e) {
													e.printStackTrace();
												}
												return false;
											}
										});
							}

							// Checked again after the nested lookup so a stop requested meanwhile
							// discards the partial array.
							if (isStop) {
								sections.set(null);
								return true;
							}

							ContentValues cv = new ContentValues();
							cv.clear();
							cv.put("ShowOrder", order.get());
							// The object is appended and the order counter advanced; returning
							// false asks for the next row.
							sections.get().put(object);

							order.set(order.get() + 1);

							return false;
						}
					});

			return sections.get();
		}

		public void run() {
			JSONArray data = loadSectionData();

			if (data != null) {
				extras.putString("DATA", data.toString());
				BaseAppUtils.debug(TAG,
						"load section json:" + data.toString());
			} else {
				extras.putString("DATA", "");
			}

			m_msg.setData(extras);
			m_msg.what = 512;
			// Sent 5 seconds late; workHandler then stores DATA and redraws.
			m_handler.sendMessageDelayed(m_msg, 5000L);
		}
	}

	/**
	 * Cover-flow adapter over the shared tile list; it renders each tile into a bitmap rather than
	 * showing the tile view itself.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<SectionView> mSections;

		public ImageAdapter(Context c, List<SectionView> sectionViews) {
			mContext = c;
			mSections = sectionViews;
		}

		public Bitmap getBitmapFromView(View v, int width, int height) {
			BaseAppUtils.debug(TAG, "imageAdapter -> create bitmap");

			// Measures and lays out the tile view itself at exactly width x height and draws it
			// into a new ARGB_8888 bitmap; a null view yields a blank bitmap.
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);

			if (v == null || bitmap == null) {
				return bitmap;
			}

			v.measure(
					View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, width, height);

			Canvas cas = new Canvas(bitmap);

			if (!bitmap.isRecycled()) {
				v.draw(cas);
			}

			return bitmap;
		}

		public int getCount() {
			return mSections.size();
		}

		public Object getItem(int position) {
			// Items are identified by position only.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public float getScale(boolean focused, int offset) {
			// Halves the scale per step away from the centre item: offset 0 gives 1, 1 gives 0.5,
			// 2 gives 0.25; the max with 0 keeps it non-negative.
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ReflectionImage reflectionImage;

			// Reuses a recycled ReflectionImage when given one, but each call draws a fresh 285 x
			// 285 bitmap of the tile.
			if (convertView == null) {
				reflectionImage = new ReflectionImage(mContext);
			} else {
				reflectionImage = (ReflectionImage) convertView;
			}

			reflectionImage
					.setMyImageBitmap(getBitmapFromView(mSections.get(position), 285, 285));
			reflectionImage.setDrawingCacheEnabled(true);
			reflectionImage.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			reflectionImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			BitmapDrawable drawable = (BitmapDrawable) reflectionImage
					.getDrawable();
			drawable.setAntiAlias(true);

			return reflectionImage;
		}
	}

	private void drawSectionView(List<ROSection> sections) {
		// Rebuilds every page from scratch: server sections first, then each TYPE 2 item from the
		// local JSON as a clipboard, filling pages in that order.
		m_flipper.removeAllViews();
		FixedGridLayout fixedGridLayout = createContainer();
		try {
			List<Object> channels = new ArrayList<Object>(sections);
			JSONArray data = new JSONArray(m_section_data == null || m_section_data.equals("") ? "[]" : m_section_data);
			// the clipboards SectionDataLoader read from the local tables follow the server's sections
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				ChannelObject clipboard = new ChannelObject();
				clipboard.channelType = item.getInt("TYPE");
				clipboard.ownerId = item.getInt("ID");
				clipboard.channelName = item.getString("NAME");
				clipboard.ownerUserId = item.getInt("OWNER");
				if (clipboard.channelType == 2)
					channels.add(clipboard);
			}
			for (Object channel : channels) {
				// A new page starts once the current one reports SECTION_MAX_COUNT children (6 for
				// large tiles, 15 for small, set by initSetting); createContainer adds it to the
				// flipper itself.
				if (fixedGridLayout.getChildCount() == BaseConfig.SECTION_MAX_COUNT)
					fixedGridLayout = createContainer();
				SectionView sectionView = channel instanceof ROSection ? new SectionView(m_context, BaseConfig.SECTION_SIZE,
						(ROSection) channel, fixedGridLayout.getCellWidth(), fixedGridLayout.getCellHeight())
						: new SectionView(m_context, BaseConfig.SECTION_SIZE, (ChannelObject) channel);
				sectionView.setOnClickListener(onSectionClickListener);
				sectionView.setOnLongClickListener(onSectionLongClickListener);
				sectionView.setOnTouchListener(onSectionTouchListener);
				// The page index equals the index of the newest page, since createContainer has
				// already added it: with two pages it is 1.
				sectionView.setPageIndex(m_flipper.getChildCount() - 1);
				fixedGridLayout.addView(sectionView, fixedGridLayout.getChildCount() - 1);
				fixedGridLayout.setPosition(sectionView, fixedGridLayout
						.getChildCount() - BaseConfig.SECTION_MAX_COUNT - 1);
				fixedGridLayout.requestLayout();
			}

			// Keeps the shown page when it still exists, otherwise falls back to the first page.
			if (m_page_index >= m_flipper.getChildCount()) {
				m_page_index = 0;
			}

			m_flipper.snapToScreen(m_page_index);
			showPageCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			BaseAppUtils.debug(TAG, "check progress dialog");
			// Closes the loading dialog whether or not drawing threw; the buttons the refresh tap
			// disabled are enabled afterwards either way.
			if (m_progress != null) {
				BaseAppUtils.debug(TAG, "loadSectionsFromData --> dismiss progress dialog");
				m_progress.dismiss();
				m_progress = null;
			}
		}

		ImageButton refresh = (ImageButton) findViewById(R.id.btn_refresh);
		ToggleButton tb = (ToggleButton) findViewById(R.id.tg_section_edit);
		ImageButton ib = (ImageButton) findViewById(R.id.btn_section_add);

		refresh.setEnabled(true);
		tb.setEnabled(true);
		ib.setEnabled(true);
	}

	private FixedGridLayout createContainer() {
		FixedGridLayout fixedGridLayout = new FixedGridLayout(OneMan.this);
		fixedGridLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		BaseAppUtils.debug(TAG,
						"m_flipper size = " + m_flipper.getWidth() + " x "
								+ m_flipper.getHeight());
		BaseAppUtils.debug(TAG, "container size = " + fixedGridLayout.getWidth()
				+ " x " + fixedGridLayout.getHeight());

		// Large tiles (size 0) divide the flipper into 3 x 2 cells in landscape and 2 x 3 in
		// portrait: a 900 x 600 flipper in landscape gives 300 x 300 cells. Small tiles use fixed
		// sizes of 170 x 190 in landscape and 190 x 179 in portrait.
		if (BaseConfig.SECTION_SIZE == 0) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				fixedGridLayout.setCellWidth(m_flipper.getWidth() / 3);
				fixedGridLayout.setCellHeight(m_flipper.getHeight() / 2);
			} else {
				fixedGridLayout.setCellWidth(m_flipper.getWidth() / 2);
				fixedGridLayout.setCellHeight(m_flipper.getHeight() / 3);
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				BaseAppUtils.debug(TAG, "landscape small section");
				fixedGridLayout.setCellWidth(170);
				fixedGridLayout.setCellHeight(190);
			} else {
				BaseAppUtils.debug(TAG, "portrait small section");
				fixedGridLayout.setCellWidth(190);
				fixedGridLayout.setCellHeight(179);
			}
		}

		// The transition is created with the first page only and shared by the rest.
		if (m_transitioner == null) {
			m_transitioner = new LayoutTransition();
		}

		fixedGridLayout.setLayoutTransition(m_transitioner);

		defaultAppearingAnim = m_transitioner
				.getAnimator(LayoutTransition.APPEARING);
		defaultDisappearingAnim = m_transitioner
				.getAnimator(LayoutTransition.DISAPPEARING);
		defaultChangingAppearingAnim = m_transitioner
				.getAnimator(LayoutTransition.CHANGE_APPEARING);
		defaultChangingDisappearingAnim = m_transitioner
				.getAnimator(LayoutTransition.CHANGE_DISAPPEARING);

		createCustomAnimations(m_transitioner);
		// The page is attached to the flipper here, so callers must not add it again.
		m_flipper.addView(fixedGridLayout);

		return fixedGridLayout;
	}

	private void createCustomAnimations(LayoutTransition transitioner) {
		// Changing while Adding
		PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofInt("left", 0, 1);
		PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", 0, 1);
		PropertyValuesHolder pvhRight = PropertyValuesHolder.ofInt("right", 0,
				1);
		PropertyValuesHolder pvhBottom = PropertyValuesHolder.ofInt("bottom",
				0, 1);
		// The left, top, right and bottom values are placeholders the transition replaces with
		// real bounds; the scale runs 1 to 0 and back to 1, so the tile shrinks and regrows while
		// it moves.
		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX",
				1f, 0f, 1f);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY",
				1f, 0f, 1f);
		customChangingAppearingAnim = ObjectAnimator
				.ofPropertyValuesHolder(this, pvhLeft, pvhTop, pvhRight,
						pvhBottom, pvhScaleX, pvhScaleY).setDuration(
						transitioner.getDuration(LayoutTransition.CHANGE_APPEARING));
		customChangingAppearingAnim
				.addListener(new AnimatorListenerAdapter() {
					// Resets scale when the animation ends so an interrupted run does not leave
					// the tile shrunk.
					public void onAnimationEnd(Animator anim) {
						View view = (View) ((ObjectAnimator) anim).getTarget();
						view.setScaleX(1f);
						view.setScaleY(1f);
					}
				});

		// Changing while Removing
		Keyframe kf0 = Keyframe.ofFloat(0f, 0f);
		// Rotation climbs to 360 at 0.9999 of the duration and jumps to 0 at the end, so the tile
		// finishes a full turn and rests at exactly 0.
		Keyframe kf1 = Keyframe.ofFloat(0.9999f, 360f);
		Keyframe kf2 = Keyframe.ofFloat(1f, 0f);
		PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(
				"rotation", kf0, kf1, kf2);
		customChangingDisappearingAnim = ObjectAnimator
				.ofPropertyValuesHolder(this, pvhLeft, pvhTop, pvhRight,
						pvhBottom, pvhRotation)
				.setDuration(
						transitioner
								.getDuration(LayoutTransition.CHANGE_DISAPPEARING));
		customChangingDisappearingAnim
				.addListener(new AnimatorListenerAdapter() {
					public void onAnimationEnd(Animator anim) {
						View view = (View) ((ObjectAnimator) anim).getTarget();
						view.setRotation(0f);
					}
				});

		// Adding
		customAppearingAnim = ObjectAnimator
				.ofFloat(null, "rotationY", 90f, 0f)
				.setDuration(
						transitioner.getDuration(LayoutTransition.APPEARING));
		// The end listeners reset the rotated axis to 0 so an interrupted animation does not leave
		// the view turned.
		customAppearingAnim.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator anim) {
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setRotationY(0f);
			}
		});

		// Removing
		customDisappearingAnim = ObjectAnimator
				.ofFloat(null, "rotationX", 0f, 90f)
				.setDuration(
						transitioner.getDuration(LayoutTransition.DISAPPEARING));
		customDisappearingAnim.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator anim) {
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setRotationX(0f);
			}
		});
	}

	private void sectionRemove(int id, int type, int owner) {
		// Reuses an existing dialog. Cancelling it interrupts every remover still referenced,
		// including ones left from earlier removals.
		if (m_progress == null) {
			m_progress = new ProgressDialog(m_context);
		}

		m_progress.setCancelable(true);
		m_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (m_section_remover != null) {
					m_section_remover.interrupt();
				}
				if (m_clipboard_remover != null) {
					m_clipboard_remover.interrupt();
				}
				if (m_clipboard_quiter != null) {
					m_clipboard_quiter.interrupt();
				}
			}
		});

		// TYPE 1 deletes a section; TYPE 2 deletes the clipboard when the current user owns it and
		// leaves it otherwise. Results come back through workHandler, which removes the tile and
		// closes the dialog.
		if (type == 1) {
			m_progress.setTitle(R.string.msg_section_deleting);
			m_section_remover = new SectionRemover(m_context, workHandler, id);
			new MyThread(m_section_remover).start();
		}

		if (type == 2) {
			m_progress.setTitle(R.string.msg_clipboard_deleting);
			Thread t;
			if (owner == BaseConfig.USER_ID) {
				m_clipboard_remover = new ClipBoardRemover(m_context,
						workHandler, id);
				t = new MyThread(m_clipboard_remover);
			} else {
				m_clipboard_quiter = new ClipBoardQuiter(m_context,
						workHandler, id);
				t = new MyThread(m_clipboard_quiter);
			}
			t.start();
		}

		m_progress.show();
	}

	private void removeSection(int id) {
		// Removes the first section tile with the given id, prunes sectionList entries whose id
		// equals the tile's channel id, and drops the page when exactly SECTION_MAX_COUNT children
		// remain, snapping to the previous page or to page 0.
		for (int i = 0; i < m_flipper.getChildCount(); i++) {
			ViewGroup pView = (ViewGroup) m_flipper.getChildAt(i);

			for (int j = 0; j < pView.getChildCount(); j++) {
				SectionView sectionView = (SectionView) pView.getChildAt(j);

				if (sectionView.getSectionID() == id
						&& sectionView.getType() == 1) {
					pView.removeView(sectionView);
					// Iterates a copy so entries can be removed from sectionList while looping.
					for (ROSection section : new ArrayList<ROSection>(sectionList))
						if (section.getSectionID().equals(String.valueOf(sectionView.getChannelId())))
							sectionList.remove(section);

					if (pView.getChildCount() == BaseConfig.SECTION_MAX_COUNT) {
						m_flipper.removeViewAt(i);

						if (i == 0) {
							m_flipper.snapToScreen(0);
						} else {
							m_flipper.snapToScreen(i - 1);
						}

						showPageCount();
					}

					m_imageAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	private void removeClipBoard(int id) {
		// Same scan as removeSection but for clipboard tiles (type 2); sectionList holds only
		// server sections and is left alone.
		for (int i = 0; i < m_flipper.getChildCount(); i++) {
			ViewGroup pView = (ViewGroup) m_flipper.getChildAt(i);

			for (int j = 0; j < pView.getChildCount(); j++) {
				SectionView sectionView = (SectionView) pView.getChildAt(j);

				if (sectionView.getSectionID() == id
						&& sectionView.getType() == 2) {
					pView.removeView(sectionView);

					if (pView.getChildCount() == BaseConfig.SECTION_MAX_COUNT) {
						m_flipper.removeViewAt(i);

						if (i == 0) {
							m_flipper.snapToScreen(0);
						} else {
							m_flipper.snapToScreen(i - 1);
						}

						showPageCount();
					}

					m_imageAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	private void initSetting() {
		SharedPreferences prefs = getSharedPreferences(
				"CustPrefs", Context.MODE_PRIVATE);

		// Friend actions default to on; tile size 0 (large) allows 6 tiles per page and any other
		// size 15. The mode toggles are set to match, with the active one disabled so it cannot be
		// unchecked.
		BaseConfig.IS_FRIEND_ACTION = prefs.getBoolean(
				"friend", true);

		BaseConfig.SECTION_SIZE = prefs.getInt("section",
				0);
		BaseConfig.SECTION_MAX_COUNT = BaseConfig.SECTION_SIZE == 0 ?
				6 :
				15;

		ToggleButton btnGrid = (ToggleButton) findViewById(R.id.tg_section_grid);
		ToggleButton btnCover = (ToggleButton) findViewById(R.id.tg_section_cover);

		BaseConfig.SECTION_MODE = prefs.getInt(
				"section_mode", 0);

		if (BaseConfig.SECTION_MODE == 0) {
			btnGrid.setChecked(true);
			btnCover.setChecked(false);
			btnGrid.setEnabled(false);
			btnCover.setEnabled(true);
		} else {
			btnGrid.setChecked(false);
			btnCover.setChecked(true);
			btnGrid.setEnabled(true);
			btnCover.setEnabled(false);
		}
	}

	private void showFriendAction() {
		LinearLayout friendLayout = (LinearLayout) findViewById(R.id.ll_friend_action);
		TextView tvAction = (TextView) friendLayout.getChildAt(0);

		// Rotates through the notifications: the index advances and wraps to 0 after the last
		// entry, so with 3 items index 2 goes to 0. The TextView id is set to the index so the
		// click listeners can find the notification.
		if (getImplemetationHolder().getOneConfig().notifications.size() > 0) {
			if (BaseConfig.friend_action_index < getImplemetationHolder()
					.getOneConfig().notifications.size() - 1) {
				BaseConfig.friend_action_index++;
			} else {
				BaseConfig.friend_action_index = 0;
			}

			Notification n = getImplemetationHolder().getOneConfig().notifications
					.get(BaseConfig.friend_action_index);
			tvAction.setId(BaseConfig.friend_action_index);
			friendLayout.setVisibility(View.VISIBLE);

			if (n.getType() == NotificationType.AddSection) {
				tvAction.setText(String.format(
						getResources().getString(R.string.msg_friend_add_section),
						n.getUserName(), n.getTitle()));
				tvAction.setOnClickListener(onAddSectionClick);
			}

			if (n.getType() == NotificationType.Share) {
				tvAction.setText(String.format(
						getResources().getString(R.string.msg_friend_share_content),
						n.getUserName(), n.getTitle()));
				tvAction.setOnClickListener(onShareContentClick);
			}

			// Likes share the share-content click handler.
			if (n.getType() == NotificationType.Like) {
				tvAction.setText(String.format(
						getResources().getString(R.string.msg_friend_like_content),
						n.getUserName(), n.getTitle()));
				tvAction.setOnClickListener(onShareContentClick);
			}
		} else {
			friendLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void showNotification() {
		ImageView indicator = (ImageView) findViewById(R.id.iv_status);

		// Sets the status light for 200, 300 and 400; other codes leave it as it is.
		switch (BaseConfig.NETWOTK_STATUS) {
		case 200:
			indicator.setImageResource(R.drawable.light02);
			break;
		case 300:
		case 400:
			indicator.setImageResource(R.drawable.light03);
			break;
		}

		LinearLayout notificationLayout = (LinearLayout) findViewById(R.id.ll_notification);
		final LinearLayout notifyItems = (LinearLayout) findViewById(R.id.ll_notify_items);

		m_dbadapter.open();

		// Panel rebuild: old invite rows are removed, the cached invite list is cleared, and each
		// stored invite becomes a row inserted at the top.
		if (m_dbadapter.haveNotification()) {
			// keep the last child, remove the previous invite items
			while (notifyItems.getChildCount() > 1) {
				notifyItems.removeViewAt(0);
			}

			notificationLayout.setVisibility(View.VISIBLE);
			getImplemetationHolder().getOneConfig().m_notifications.clear();

			m_dbadapter.getNotifications(new ICursorHandler() {

				@Override
				public boolean fetch(Cursor cursor) {
					// Each invite is kept as a map of ID, Name and User, both in the shared list
					// read by showRobot and as the row's tag for its click handler.
					HashMap invite = new HashMap();
					invite.put("ID", String.valueOf(cursor.getInt(cursor
							.getColumnIndex("ID"))));
					invite.put("Name", cursor.getString(cursor
							.getColumnIndex("Name")));
					invite.put("User", cursor.getString(cursor
							.getColumnIndex("User")));
					getImplemetationHolder().getOneConfig().m_notifications
							.add(invite);

					TextView tvInvite = new TextView(OneMan.this);
					tvInvite.setTextColor(getResources().getColor(
							R.color.text_white));
					tvInvite.setTextSize(getResources().getDimension(
							R.dimen.font_tiny_small_sp));
					tvInvite.setText(String.format(
							getResources().getString(R.string.msg_clipboard_invite),
							invite.get("User")));
					tvInvite.setTag(invite);
					tvInvite.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final HashMap tag = (HashMap) v.getTag();
							String user = (String) tag.get("User");
							String name = (String) tag.get("Name");
							String message = String.format(getResources()
									.getString(R.string.msg_clipboard_accept),
									user, name);

							BaseAppUtils.debug(TAG, "click invite id:"
									+ (String) tag.get("ID"));

							// Accept and deny both cancel the system notification whose id is the
							// invite ID, then start a worker that reports to workHandler; Later
							// only closes the dialog.
							new AlertDialog.Builder(m_context)
									.setMessage(message)
									.setPositiveButton(R.string.btn_accept,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
															.cancel(Integer
																	.parseInt((String) tag
																			.get("ID")));
													new MyThread(
															new InviteAccepter(
																	workHandler,
																	(String) tag
																			.get("ID")))
															.start();
													dialog.dismiss();
												}
											})
									.setNegativeButton(R.string.btn_deny,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
															.cancel(Integer
																	.parseInt((String) tag
																			.get("ID")));
													new MyThread(
															new InviteDenier(
																	workHandler,
																	(String) tag
																			.get("ID")))
															.start();
													dialog.dismiss();
												}
											})
									.setNeutralButton(R.string.btn_later,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).show();
						}
					});

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(10, 5, 10, 5);
					// Inserting at index 0 places newer rows above the last child, which stays at
					// the bottom.
					notifyItems.addView(tvInvite, 0, params);

					// Returning true stops the cursor once the panel holds more than 9 children,
					// that is 9 invites plus the kept child.
					if (notifyItems.getChildCount() > 9) {
						return true;
					}

					BaseAppUtils.debug(TAG, "add notify item view");
					return false;
				}

				@Override
				public boolean onError(Exception e) {
					return false;
				}
			});
		} else {
			// With no stored invites the cached list and rows are cleared and the panel hidden.
			getImplemetationHolder().getOneConfig().m_notifications.clear();

			while (notifyItems.getChildCount() > 1) {
				notifyItems.removeViewAt(0);
			}

			notificationLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void showRobot() {
		E_RobotState state;
		int animationRes;

		// Priority: pending invites, then friend actions, then idle.
		if (getImplemetationHolder().getOneConfig().m_notifications.size() > 0) {
			state = E_RobotState.INVITE;
			animationRes = R.anim.robot_invite;
		} else if (getImplemetationHolder().getOneConfig().notifications.size() > 0) {
			state = E_RobotState.FRIEND_ACTION;
			animationRes = R.anim.robot_friend_action;
		} else {
			state = E_RobotState.IDLE;
			animationRes = R.anim.robot_idle_01;
		}

		// The frame animation restarts only when the state changes, so repeated calls do not reset
		// it.
		if (state != m_rob_state || m_frameAnimation == null) {
			ImageView robotView = (ImageView) findViewById(R.id.robotview);
			robotView.setBackgroundResource(animationRes);
			m_frameAnimation = (AnimationDrawable) robotView.getBackground();
			m_frameAnimation.start();
			m_rob_state = state;
		}
	}

	private void showPageCount() {
		// Reads the page count without displaying it.
		int count = m_flipper.getChildCount();
	}

	private List<SectionView> getSections() {
		// Refills m_sections in place, page by page, skipping placeholder cells (type -1); the
		// adapter sees the same list.
		m_sections.clear();

		for (int i = 0; i < m_flipper.getChildCount(); i++) {
			FixedGridLayout page = (FixedGridLayout) m_flipper.getChildAt(i);

			for (int j = 0; j < page.getChildCount(); j++) {
				SectionView sectionView = (SectionView) page.getChild(j);
				if (sectionView.getType() == -1) {
					continue;
				}

				m_sections.add(sectionView);
			}
		}

		return m_sections;
	}

	public void setupTime() {
		// The date label is set once, not updated. Each location gets a MyClock with the offset at
		// the same index of BaseConfig.TIME_ZONE_OFFSET, placed in views looked up by generated
		// ids tv_location1, time1_layout and so on, so the array and the layout need an entry per
		// location.
		SimpleDateFormat format = new SimpleDateFormat("yyyy MMdd HH:mm");
		TextView mobileTime = (TextView) findViewById(R.id.tv_datetime);
		Date d = new Date();
		String t = format.format(d);
		mobileTime.setText(t);

		String[] locations = getResources().getStringArray(
				R.array.time_location);

		m_clocks = new MyClock[locations.length];

		for (int i = 0; i < locations.length; i++) {
			m_clocks[i] = new MyClock(this);
			m_clocks[i].setTimeOffset(BaseConfig.TIME_ZONE_OFFSET[i]);

			TextView tv = (TextView) findViewById(getResources().getIdentifier(
					"tv_location" + (i + 1), "id", getPackageName()));
			tv.setText(locations[i]);

			((LinearLayout) findViewById(getResources().getIdentifier(
					"time" + (i + 1) + "_layout", "id", getPackageName())))
					.addView(m_clocks[i]);
		}
	}

	public void setupWeather() {
		TextView tvTempture = (TextView) findViewById(R.id.tv_tempture);
		ImageView ivState = (ImageView) findViewById(R.id.iv_weather);
		Panel panel = (Panel) findViewById(R.id.weatherPanel);
		LinearLayout ll_ym = (LinearLayout) findViewById(R.id.ll_weather);
		final Button handle = (Button) panel.findViewById(R.id.panelHandle);
		// Tapping the weather summary closes the time panel and opens the weather panel with its
		// handle; closing hides them again, and tapping the panel closes it.
		ll_ym.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Panel timePanel = (Panel) findViewById(R.id.timePanel);

				if (timePanel.isOpen()) {
					timePanel.setOpen(false, true);
				}

				Panel panel = (Panel) findViewById(R.id.weatherPanel);
				panel.setOpen(true, true);
				handle.setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.ll_weather_space))
						.setVisibility(View.VISIBLE);
			}
		});
		panel.setOnPanelListener(new Panel.OnPanelListener() {

			@Override
			public void onPanelClosed(Panel panel) {
				handle.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.ll_weather_space))
						.setVisibility(View.GONE);
			}

			@Override
			public void onPanelOpened(Panel panel) {
			}
		});

		panel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Panel) v).setOpen(false, true);
			}
		});

		// The layout has seven forecast rows; item i fills row i.
		TextView[] tvDates = new TextView[7];
		TextView[] tvTempartures = new TextView[7];
		ImageView[] ivWeather = new ImageView[7];

		tvDates[0] = (TextView) findViewById(R.id.tv_date1);
		tvDates[1] = (TextView) findViewById(R.id.tv_date2);
		tvDates[2] = (TextView) findViewById(R.id.tv_date3);
		tvDates[3] = (TextView) findViewById(R.id.tv_date4);
		tvDates[4] = (TextView) findViewById(R.id.tv_date5);
		tvDates[5] = (TextView) findViewById(R.id.tv_date6);
		tvDates[6] = (TextView) findViewById(R.id.tv_date7);

		tvTempartures[0] = (TextView) findViewById(R.id.tv_temparature1);
		tvTempartures[1] = (TextView) findViewById(R.id.tv_temparature2);
		tvTempartures[2] = (TextView) findViewById(R.id.tv_temparature3);
		tvTempartures[3] = (TextView) findViewById(R.id.tv_temparature4);
		tvTempartures[4] = (TextView) findViewById(R.id.tv_temparature5);
		tvTempartures[5] = (TextView) findViewById(R.id.tv_temparature6);
		tvTempartures[6] = (TextView) findViewById(R.id.tv_temparature7);

		ivWeather[0] = (ImageView) findViewById(R.id.img_weather1);
		ivWeather[1] = (ImageView) findViewById(R.id.img_weather2);
		ivWeather[2] = (ImageView) findViewById(R.id.img_weather3);
		ivWeather[3] = (ImageView) findViewById(R.id.img_weather4);
		ivWeather[4] = (ImageView) findViewById(R.id.img_weather5);
		ivWeather[5] = (ImageView) findViewById(R.id.img_weather6);
		ivWeather[6] = (ImageView) findViewById(R.id.img_weather7);

		String[] tvWeeks = getResources().getStringArray(R.array.weeks);

		// Without forecast data only the listeners are set.
		if (m_json == null) {
			return;
		}

		for (int i = 0; i < m_json.length(); i++) {
			try {
				JSONObject objWeather = m_json.getJSONObject(i);
				// WEEK is 1-based into the weeks array and STYLE indexes weathers: WEEK "3" with
				// STYLE "1" shows weeks[2] and weathers[1]. The current summary is taken from item
				// 0 on every pass. Any failing item is skipped, including items past the seventh
				// row.
				int week = Integer.parseInt(objWeather.getString("WEEK"));
				
				tvDates[i].setText(tvWeeks[week - 1]);
				ivWeather[i].setImageResource(weathers[Integer
						.parseInt(objWeather.getString("STYLE"))]);
				tvTempartures[i].setText(objWeather.getString("TEMP") + "°C");
				
				tvTempture.setText(m_json.getJSONObject(0).getString("TEMP")
						+ "°C");
				ivState.setImageResource(weathers[Integer.parseInt(m_json.getJSONObject(0).getString("STYLE"))]);
			} catch (Exception e) {
			}
		}

		// Hides rows beyond the data through their parent views: with 5 items, rows 6 and 7 are
		// hidden.
		for (int i = m_json.length(); i < 7; i++) {
			((View) tvDates[i].getParent()).setVisibility(View.GONE);
		}
	}
}
