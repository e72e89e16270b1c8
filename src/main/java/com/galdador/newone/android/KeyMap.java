/*
 * Shows a master keyword with up to ten related keywords, loads them on a worker thread and binds
 * them when the result comes back, and animates a robot image whose state reflects pending invites
 * and friend notifications. Worker runnables report to taskHandler with message 512, and arg1
 * holds the hashCode of the runnable's class, which chooses the follow-up step. Timer tasks post
 * codes to actionHandler so view changes run on the handler's thread instead of the Timer thread.
 * Shared state lives in BaseConfig static fields and in the holder's config and database adapter,
 * and each database use is wrapped in open and close. onPause, onResume and free use the timers
 * without null checks, so onCreatedRoot has to have run first.
 */
package com.galdador.newone.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.libs.framworks.MyThread;
import com.galdador.interfaces.E_RobotState;
import com.galdador.interfaces.ICursorHandler;
import com.galdador.logger.Utils.ImplemetationHolder;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.Contents;
import com.galdador.newoner.android.R;
import com.libs.dataBase.ROSource;
import com.libs.framworks.BaseConfig;
import com.libs.utils.BaseAppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.pribeno.Notification;
import org.pribeno.NotificationType;
import org.pribeno.rodata.ROSection;

@SuppressLint("NewApi")
public class KeyMap extends CustomLogin {
	private final String TAG = KeyMap.class.getSimpleName();
	/**
	 * Class hash written to BaseConfig.LAST_ACTIVITY on pause, marking this screen as the last one
	 * shown.
	 */
	private final int HASH_CODE = KeyMap.class.hashCode();
	/**
	 * Ten keyword slots that bindKeywords fills in order, so this array's length caps how many
	 * related keywords appear.
	 */
	private int[] m_keyword_ids = { R.id.tv_keyword1, R.id.tv_keyword2,
			R.id.tv_keyword3, R.id.tv_keyword4, R.id.tv_keyword5,
			R.id.tv_keyword6, R.id.tv_keyword7, R.id.tv_keyword8,
			R.id.tv_keyword9, R.id.tv_keyword10 };
	private int m_section_id, m_section_owner = -1, m_section_type;
	private String m_section_name;
	private List<Map<String, String>> m_data = new ArrayList<Map<String, String>>();
	private List<View> m_pageviews = new ArrayList<View>();
	private Timer m_notification_timer, m_friend_timer;
	private TimerTask m_notification_task, m_friend_task;
	private Context m_context;
	/**
	 * Related keywords from the last load, also restored from the retained bundle under KEYWORDS
	 * when the activity is recreated.
	 */
	private String[] m_keywords;

	/**
	 * Robot frame animation; showRobot replaces it when the robot state changes and restarts it on
	 * every call.
	 */
	private AnimationDrawable m_frameAnimation;
	private boolean m_is_rotation = false;
	/**
	 * State the current animation was built for; showRobot compares against it to decide whether
	 * to reload the drawable.
	 */
	private E_RobotState m_rob_state = E_RobotState.IDLE;
	/**
	 * Loader now running, kept so that cancelling the progress dialog can set its stop flag.
	 */
	private KeywordLoader m_keyword_loader;
	/**
	 * Shown while a load runs; taskHandler dismisses and clears it after any message it handles.
	 */
	private ProgressDialog m_progress;
	private OneDbAdapter m_dbadapter;

	/**
	 * Set to SETTING while preferences are read and back to NORMAL once they are applied.
	 */
	private State m_state;

	/**
	 * Speaks on the shared TTS engine, flushing anything queued, and tags the utterance with a
	 * fixed id.
	 */
	private void SpeakText(String text) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
				"TTS_Finished_Message_ID");
		getImplemetationHolder().mTts.speak(text, TextToSpeech.QUEUE_FLUSH,
				params);

	}

	/**
	 * Rebroadcasts the bundle a SectionAdder returned under the SECTION_ADD action so that
	 * receivers can add the section.
	 */
	private void addNewSection(Bundle bundle) {
		Intent intent = new Intent("com.galdador.newone.android.SECTION_ADD");
		intent.putExtras(bundle);
		m_context.sendBroadcast(intent);
	}

	/**
	 * Opens KeyContent for the master keyword; CLEAR_TOP means that if KeyContent is already in
	 * the task, the activities above it are closed.
	 */
	View.OnClickListener masterClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			TextView tv = (TextView) v;
			Intent intent = new Intent(m_context, KeyContent.class);
			intent.putExtra("KEYWORD", tv.getText().toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	/**
	 * Tapping a related keyword rebuilds this screen around it; empty slots do nothing.
	 */
	View.OnClickListener keywordClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String keyword = ((TextView) v).getText().toString();
			if (!keyword.equals("")) {
				showKeyword(keyword);
			}
		}
	};

	private View.OnClickListener onAddSectionClick = new View.OnClickListener() {
		public void onClick(View v) {

			// The tapped view's id is the notification's index in the shared list, set there by
			// showFriendAction.
			final Notification notification = getImplemetationHolder()
					.getOneConfig().notifications.get(v.getId());

			String content = getResources().getString(
					R.string.msg_friend_add_section);

			// Confirming builds a section from the notification's title, keywords and sources and
			// adds it on a worker thread; the result returns to taskHandler as SectionAdder's
			// message.
			new AlertDialog.Builder(m_context)
					.setMessage(
							String.format(content, notification.getUserName(),
									notification.getTitle()))
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Without a network nothing is built and a message is shown
									// instead.
									if (Utils.hasNetwork()) {
										ROSection section = new ROSection();
										for (String keyword : notification
												.getKeywords()) {
											section.addKeyWord(keyword);
										}
										section.setSectionName(notification
												.getTitle());
										for (String source : notification
												.getSources()) {
											ROSource rosource = new org.pribeno.rodata.ROSource();
											rosource.setSourceID(source);
											section.addSource(rosource);
										}
										new MyThread(new SectionAdder(m_context,
												taskHandler, section, false))
												.start();
									} else {
										AppUtils.showMessage(m_context,
												R.string.msg_network_need);
									}
									dialog.dismiss();
								}

							})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			// Removed as soon as the dialog appears, not when it is answered; the OK button still
			// reaches the notification through the final local.
			getImplemetationHolder().getOneConfig().notifications.remove(v
					.getId());
			showFriendAction();
		}
	};

	/**
	 * Opens the shared content as a friend share (type 1), then drops the notification and
	 * advances the banner; Share and Like notifications both use it.
	 */
	private View.OnClickListener onShareContentClick = new View.OnClickListener() {
		public void onClick(View v) {
			final Notification notification = getImplemetationHolder()
					.getOneConfig().notifications.get(v.getId());
			Intent intent = new Intent(m_context, Contents.class);
			intent.putExtra("SECTION_TYPE", 1); // Friend share
			intent.putExtra("ContentID", notification.getID());
			startActivity(intent);
			getImplemetationHolder().getOneConfig().notifications.remove(v
					.getId());
			showFriendAction();
		}
	};

	/**
	 * Bound to the thread that created the activity, so timer tasks post here rather than touching
	 * views. Only 256 and 257 are acted on; other codes, such as LayoutStarter's 2304, pass
	 * through.
	 */
	Handler actionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 256: // notification action
				BaseAppUtils.debug(TAG, "show notification...");
				showRobot();
				break;
			case 257: // friend action
				BaseAppUtils.debug(TAG, "show friend action...");
				showFriendAction();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * On 512 each arg1 check compares against one runnable class's hashCode to pick the follow-up
	 * step; code 1 just repeats the user check.
	 */
	Handler taskHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 512) { // thread finished
				// When the user check ends, the login flag is cleared and the preferences are
				// reloaded.
				if (msg.arg1 == UserInfoChecker.class.hashCode()) {
					BaseConfig.IS_LOGINNING = false;
					initSetting();
				}
				if (msg.arg1 == GoogleLogoutRunner.class.hashCode()) {
					checkUserInfo();
				}
				if (msg.arg1 == FacebookLogoutRunner.class.hashCode()) {
					checkUserInfo();
				}
				// Accepting an invite changes the sections, so a reload broadcast goes out before
				// the invite list is redrawn.
				if (msg.arg1 == InviteAccepter.class.hashCode()) {
					Intent intent = new Intent(
							"com.galdador.newone.android.SECTION_RELOAD");
					sendBroadcast(intent);
					showNotification();
				}
				if (msg.arg1 == InviteDenier.class.hashCode()) {
					showNotification();
				}
				if (msg.arg1 == SectionAdder.class.hashCode()) {
					addNewSection(msg.getData());
				}
				// Keeps the keywords so a configuration change can rebind them, then fills the
				// slots.
				if (msg.arg1 == KeywordLoader.class.hashCode()) {
					m_keywords = msg.getData().getStringArray("KEYWORD");
					bindKeywords();
				}
			} else if (msg.what == 1) {
				checkUserInfo();
			}
			// Runs after every message, so the completion of any task ends the spinner.
			if (m_progress != null) { // dismiss progress
				m_progress.dismiss();
				m_progress = null;
			}
		}
	};

	/**
	 * Slot i gets m_keywords[i] while i is in range, and the rest are hidden; with 4 keywords,
	 * slots 0–3 show and 4–9 turn INVISIBLE, keeping their layout space. m_keywords must be
	 * non-null.
	 */
	private void bindKeywords() {

		for (int i = 0; i < m_keyword_ids.length; i++) {
			TextView keyword = (TextView) findViewById(m_keyword_ids[i]);
			if (i < m_keywords.length) {
				keyword.setText(m_keywords[i]);
				keyword.setVisibility(View.VISIBLE);
				keyword.setOnClickListener(keywordClickListener);
			} else {
				keyword.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Runs a UserInfoChecker on a worker thread only when a network is present; its completion
	 * leads to initSetting through taskHandler.
	 */
	private void checkUserInfo() {
		if (Utils.hasNetwork()) {
			Runnable runnable = new UserInfoChecker(taskHandler);
			Thread thread = new MyThread(runnable);
			thread.start();
		}
	}

	/**
	 * Cancels both timers so that no scheduled task runs after destroy; both timers must exist.
	 */
	private void free() {
		m_notification_timer.cancel();
		m_notification_timer = null;

		m_friend_timer.cancel();
		m_friend_timer = null;

		if (getImplemetationHolder().mTts != null) {
			getImplemetationHolder().mTts.stop();
		}
	}

	/**
	 * A stored section size of 0 (the default) allows 6 sections, and any other value allows 15;
	 * friend actions default to on.
	 */
	private void initSetting() {
		m_state = State.SETTING;
		SharedPreferences sharedPref = this
				.getSharedPreferences("CustPrefs", 0);

		BaseConfig.SECTION_SIZE = sharedPref.getInt("section", 0);
		BaseConfig.SECTION_MAX_COUNT = (BaseConfig.SECTION_SIZE == 0) ? 6 : 15;

		BaseConfig.IS_FRIEND_ACTION = sharedPref.getBoolean("friend", true);

		m_state = State.NORMAL;
	}

	/**
	 * Only the last setPitch counts, and it uses the stored tone plus 2, so the default tone of 1
	 * gives pitch 3.
	 */
	private void initTTS() {

		getImplemetationHolder().mTts.setPitch(1);
		getImplemetationHolder().mTts.setSpeechRate(1);
		getImplemetationHolder().mTts.setPitch(3);
		SharedPreferences sharedPref = this.getSharedPreferences("CustPrefs", 0);
		int voice_tone = sharedPref.getInt("tts", 1);
		BaseAppUtils.debug(TAG, "init voice tone:" + voice_tone);
		getImplemetationHolder().mTts.setPitch(voice_tone + 2);
	}

	private void restore(Bundle savedInstanceState) {
		BaseAppUtils.debug(TAG, "restore");
	}

	/**
	 * Uses the retained bundle from a configuration change when there is one, otherwise loads the
	 * keyword from the launching intent; it then wires the robot, the TTS toggle and the timers.
	 */
	@Override
	public void onCreatedRoot(Bundle savedInstanceState) {
		super.onCreatedRoot(savedInstanceState);
		setContentView(R.layout.keymap);

		m_context = this;

		TextView master_keyword = (TextView) findViewById(R.id.tv_master);
		master_keyword.setOnClickListener(masterClickListener);

		// When a retained bundle exists, its keywords are rebound directly with no network reload.
		Bundle data = (Bundle) getLastNonConfigurationInstance();
		if (data == null) {
			Bundle extras = getIntent().getExtras();
			// On a fresh start the intent must carry extras, and showKeyword starts the
			// related-word load.
			showKeyword(extras.getString("KEYWORD"));
		} else {
			master_keyword.setText(data.getString("KEYWORD"));
			m_keywords = data.getStringArray("KEYWORDS");
			bindKeywords();
		}

		m_dbadapter = getImplemetationHolder().getOneDbAdapter();

		ImageView imgView = (ImageView) findViewById(R.id.robotview);
		BaseAppUtils.debug(TAG, "robot");
		// Takes the first animation from the layout background so showRobot has one to start
		// before any state change.
		m_frameAnimation = (AnimationDrawable) imgView.getBackground();
		((ImageView) findViewById(R.id.robotview))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						LinearLayout noti_layer = (LinearLayout) findViewById(R.id.ll_notification);
						// Tapping the robot toggles the notification panel: a hidden panel is
						// refilled from the database if invites exist, otherwise just shown, and a
						// visible one is hidden.
						if (noti_layer.getVisibility() == View.INVISIBLE) {
							BaseAppUtils.debug(TAG,
									"robot click --> open database");
							try {
								m_dbadapter.open();
								if (m_dbadapter.haveNotification()) {
									showNotification();
								} else {
									noti_layer.setVisibility(View.VISIBLE);
								}
							} finally {
								// Closing in finally runs even if the query throws.
								m_dbadapter.close();
							}
						} else {
							noti_layer.setVisibility(View.INVISIBLE);
						}
					}
				});
		final ToggleButton ttsToggle = (ToggleButton) findViewById(R.id.btn_tts);
		ttsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					BaseAppUtils
							.debug(TAG,
									"Text to speech engine name:"
											+ getImplemetationHolder().mTts
													.getDefaultEngine());
					// Speech starts only if the default engine's package equals this app's
					// package; otherwise either dialog button unchecks the toggle, which calls
					// this listener again with false and stops speech.
					if (!getImplemetationHolder().mTts.getDefaultEngine()
							.equals(m_context.getPackageName())) {
						new AlertDialog.Builder(m_context)
								.setMessage(R.string.msg_tts_install)
								.setPositiveButton(R.string.btn_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												ttsToggle.setChecked(false);

											}

										})
								.setNegativeButton(R.string.btn_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												ttsToggle.setChecked(false);
											}
										}).show();

					} else if (!BaseConfig.TTS_SERVICE) {
						// The greeting is spoken only when TTS_SERVICE was off, and setting the
						// flag keeps later check events from speaking it again.
						SpeakText(getResources().getString(
								R.string.msg_tts_start));
						BaseConfig.TTS_SERVICE = true;
					}

				} else {
					BaseConfig.TTS_SERVICE = false;
					getImplemetationHolder().mTts.stop();

				}
			}
		});

		// First check after 10 s, then every 5 minutes, with the period counted from the planned
		// start times.
		m_notification_timer = new Timer();
		m_notification_timer.scheduleAtFixedRate(new NotificationTask(), 10000,
				300000);

		m_friend_timer = new Timer();
		// The friend timer is created even when friend actions are off, because onPause and free
		// use it.
		if (BaseConfig.IS_FRIEND_ACTION)
			m_friend_timer.scheduleAtFixedRate(new FActionTask(), 10000,
					300000);

		if (BaseConfig.TTS_SERVICE)
			ttsToggle.setChecked(true);

	}

	/**
	 * Moves BaseConfig.friend_action_index round robin and shows that notification in the banner;
	 * with 3 notifications, index 2 wraps to 0 and index 0 moves to 1. The index is stored as the
	 * text view's id for the click listeners, the banner is hidden when the list is empty, and the
	 * robot is refreshed at the end.
	 */
	private void showFriendAction() {

		LinearLayout friend_layer = (LinearLayout) findViewById(R.id.ll_friend_action);
		TextView notify_word = (TextView) friend_layer.getChildAt(0);
		if (getImplemetationHolder().getOneConfig().notifications.size() > 0) {
			if (BaseConfig.friend_action_index < getImplemetationHolder()
					.getOneConfig().notifications.size() - 1) {
				BaseConfig.friend_action_index++;
			} else {
				BaseConfig.friend_action_index = 0;
			}
			Notification notification = getImplemetationHolder()
					.getOneConfig().notifications
					.get(BaseConfig.friend_action_index);

			notify_word.setId(BaseConfig.friend_action_index);
			friend_layer.setVisibility(View.VISIBLE);
			if (notification.getType() == NotificationType.AddSection) {
				notify_word.setText(String.format(
						getResources().getString(
								R.string.msg_friend_add_section),
						notification.getUserName(), notification.getTitle()));
				notify_word.setOnClickListener(onAddSectionClick);
			}
			if (notification.getType() == NotificationType.Share) {
				notify_word.setText(String.format(
						getResources().getString(
								R.string.msg_friend_share_content),
						notification.getUserName(), notification.getTitle()));
				notify_word.setOnClickListener(onShareContentClick);
			}
			// Like uses the share listener, so tapping it also opens the content.
			if (notification.getType() == NotificationType.Like) {
				notify_word.setText(String.format(
						getResources().getString(
								R.string.msg_friend_like_content),
						notification.getUserName(), notification.getTitle()));
				notify_word.setOnClickListener(onShareContentClick);
			}
		} else {
			friend_layer.setVisibility(View.INVISIBLE);
		}

		showRobot();
	}

	/**
	 * Sets the master text at once; with a network it shows a cancelable progress dialog and
	 * starts a KeywordLoader, and without one the slots keep their old keywords.
	 */
	private void showKeyword(String keyword) {
		TextView master_keyword = (TextView) findViewById(R.id.tv_master);
		master_keyword.setText(keyword);

		if (Utils.hasNetwork()) {
			m_progress = new ProgressDialog(this);
			m_progress.setTitle(R.string.msg_data_loading);
			m_progress.setCancelable(true);
			m_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling only sets the loader's stop flag, so its thread runs until the
					// lookup returns and then sends nothing.
					if (m_keyword_loader != null) {
						m_keyword_loader.interrupt();
						m_keyword_loader = null;
					}
				}
			});

			m_progress.show();

			m_keyword_loader = new KeywordLoader(this, taskHandler, keyword);
			Thread thread = new MyThread(m_keyword_loader);
			thread.start();
		}
	}

	/**
	 * Rebuilds the invite list from the database. Every child except the last one in the item
	 * layout is removed, and each row is added at index 0, so later rows go on top and the last
	 * child stays at the bottom.
	 */
	private void showNotification() {
		LinearLayout noti_layer = (LinearLayout) findViewById(R.id.ll_notification);
		LinearLayout layout_items = (LinearLayout) findViewById(R.id.ll_notify_items);

		m_dbadapter.open();

		if (m_dbadapter.haveNotification()) {
			while (layout_items.getChildCount() > 1) {
				layout_items.removeViewAt(0);
			}

			noti_layer.setVisibility(View.VISIBLE);
			// Cleared before refilling so that the in-memory list matches the rows just read.
			getImplemetationHolder().getOneConfig().m_notifications.clear();

			m_dbadapter.getNotifications(new ICursorHandler() {
				@Override
				public boolean fetch(Cursor cursor) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("ID", String.valueOf(cursor.getInt(cursor
							.getColumnIndex("ID"))));
					item.put("Name", cursor.getString(cursor
							.getColumnIndex("Name")));
					item.put("User", cursor.getString(cursor
							.getColumnIndex("User")));
					getImplemetationHolder().getOneConfig().m_notifications
							.add(item);

					TextView item_view = new TextView(KeyMap.this);
					item_view
							.setTextColor(getResources().getColor(R.color.text_white));
					item_view.setTextSize(getResources().getDimension(
							R.dimen.font_tiny_small_sp));
					String text = getResources().getString(
							R.string.msg_clipboard_invite);
					String user = item.get("User");
					item_view.setText(String.format(text, user));
					// The row map is kept as the tag so the click handler can read the invite's
					// ID, Name and User.
					item_view.setTag(item);

					item_view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							HashMap<String, String> invite = (HashMap<String, String>) v
									.getTag();
							String user = invite.get("User");
							String section = invite.get("Name");
							String message = String
									.format(getResources().getString(
											R.string.msg_clipboard_accept),
											user, section);
							BaseAppUtils.debug(TAG,
									new StringBuilder()
											.append("click invite id:")
											.append(invite.get("ID")).toString());
							new AlertDialog.Builder(m_context)
									.setMessage(message)
									.setPositiveButton(R.string.btn_accept,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													NotificationManager mgr = (NotificationManager) KeyMap.this
															.getSystemService(NOTIFICATION_SERVICE);
													// The system notification with the invite's numeric
													// ID is cancelled before the accept runs on a worker
													// thread; on completion the sections reload and this
													// list is redrawn.
													mgr.cancel(Integer
															.parseInt(invite
																	.get("ID")));
													Thread thread = new MyThread(
															new InviteAccepter(
																	taskHandler,
																	invite.get("ID")));
													thread.start();
													dialog.dismiss();
												}

											})
									.setNegativeButton(R.string.btn_deny,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													NotificationManager mgr = (NotificationManager) KeyMap.this
															.getSystemService(NOTIFICATION_SERVICE);
													// Deny also cancels the system notification, and on
													// completion it only redraws the list.
													mgr.cancel(Integer
															.parseInt(invite
																	.get("ID")));
													Thread thread = new MyThread(
															new InviteDenier(
																	taskHandler,
																	invite.get("ID")));
													thread.start();
													dialog.dismiss();
												}
											})
									.setNeutralButton(R.string.btn_later,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Later only closes the dialog and leaves the invite
													// and its notification in place.
													dialog.dismiss();
												}
											}).show();
						}

					});

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.setMargins(10, 5, 10, 5);
					layout_items.addView(item_view, 0, lp);
					// Returns true once the layout holds ten children, nine rows plus the kept
					// last view; rows before that return false.
					if (layout_items.getChildCount() > 9) {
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
			getImplemetationHolder().getOneConfig().m_notifications.clear();
			while (layout_items.getChildCount() > 1) {
				layout_items.removeViewAt(0);
			}
			noti_layer.setVisibility(View.INVISIBLE);
		}

		m_dbadapter.close();

		showRobot();
	}

	/**
	 * Pending invites in the database give INVITE, otherwise any friend notifications give
	 * FRIEND_ACTION, otherwise IDLE. The drawable is reloaded only when the state changes or no
	 * animation exists, so repeated calls just restart the current one.
	 */
	private void showRobot() {
		BaseAppUtils.debug(TAG, "show robot --> open database");
		try {
			m_dbadapter.open();

			E_RobotState state = E_RobotState.IDLE;
			int res = R.anim.robot_idle_01;
			if (m_dbadapter.haveNotification()) {
				state = E_RobotState.INVITE;
				res = R.anim.robot_invite;
			} else if (getImplemetationHolder().getOneConfig().notifications
					.size() > 0) {
				state = E_RobotState.FRIEND_ACTION;
				res = R.anim.robot_friend_action;
			}

			if (state != m_rob_state || m_frameAnimation == null) {
				ImageView imgView = (ImageView) findViewById(R.id.robotview);
				imgView.clearAnimation();
				imgView.setBackgroundResource(res);
				BaseAppUtils.debug(TAG, "robot");
				m_frameAnimation = (AnimationDrawable) imgView.getBackground();
				m_rob_state = state;
			}

			// Called every time because a frame animation does not run until started, and focus
			// changes call this method again.
			m_frameAnimation.start();
		} finally {
			m_dbadapter.close();
		}
	}

	@Override
	protected void onDestroy() {
		free();
		if (getImplemetationHolder().mTts != null) {
			getImplemetationHolder().mTts.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Records this screen as the last one paused.
		BaseConfig.LAST_ACTIVITY = HASH_CODE;
		if (m_notification_task != null) {
			m_notification_task.cancel();
		}
		if (m_friend_task != null) {
			m_friend_task.cancel();
		}
		// purge removes the cancelled tasks from the timers' queues.
		m_notification_timer.purge();
		m_friend_timer.purge();
		if (getImplemetationHolder().mTts != null) {
			getImplemetationHolder().mTts.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Each resume adds a task to the same timers: a first run after 60 s, then every 3
		// minutes. These run alongside the tasks scheduled in onCreatedRoot and are cancelled in
		// onPause, so resuming does not add more schedules.
		m_notification_task = new NotificationTask();
		m_notification_timer.scheduleAtFixedRate(m_notification_task, 60000,
				180000);
		if (BaseConfig.IS_FRIEND_ACTION) {
			m_friend_task = new FActionTask();
			m_friend_timer.scheduleAtFixedRate(m_friend_task, 60000,
					180000);
		}

		// Reapplies pitch from preferences and syncs the toggle with the shared TTS flag on every
		// resume.
		initTTS();
		m_state = State.SETTING;
		ToggleButton tgl_tts = (ToggleButton) findViewById(R.id.btn_tts);
		tgl_tts.setChecked(BaseConfig.TTS_SERVICE);

		m_state = State.SETTING;
		initSetting();
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Refreshes the robot on every focus change, whether focus is gained or lost, so the
		// animation starts once the window shows.
		showRobot();
	}

	/**
	 * Runs on the timer's thread. It needs a network and a stored user id above 0 (the default is
	 * -1), and it posts 256 only when invites exist, leaving the view work to actionHandler.
	 */
	private class NotificationTask extends TimerTask {
		@Override
		public void run() {
			SharedPreferences sharedPref = getSharedPreferences("CustPrefs",
					MODE_PRIVATE);
			int user_id = sharedPref.getInt("user_id", -1);
			OneDbAdapter dbadapter = getImplemetationHolder().getOneDbAdapter();
			if (Utils.hasNetwork() && user_id > 0) {
				BaseAppUtils.debug(TAG, "NotificationTask --> open database");
				try {
					dbadapter.open();
					if (dbadapter.haveNotification()) {
						Message msg = new Message();
						msg.what = 256; // notification action
						BaseAppUtils.debug(TAG, "notification sending...");
						actionHandler.sendMessage(msg);
					}
				} finally {
					dbadapter.close();
				}
			}
		}
	}

	/**
	 * Only reads and logs the stored user id and checks the network; it sends no message to
	 * actionHandler.
	 */
	private class FActionTask extends TimerTask {
		public void run() {
			SharedPreferences sharedPref = getSharedPreferences("CustPrefs",
					MODE_PRIVATE);
			int user_id = sharedPref.getInt("user_id", -1);
			BaseAppUtils.debug(TAG, "friend action check user id:" + user_id);
			Utils.hasNetwork();
		}
	}

	/**
	 * Posts code 2304, which actionHandler's switch does not handle.
	 */
	private class LayoutStarter extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 2304; // layout action
			actionHandler.sendMessage(msg);

		}
	}

	/**
	 * Runs on a worker thread to look up words related to the keyword. It sends them in a 512
	 * message whose arg1 is this class's hashCode, which taskHandler matches to bind the slots;
	 * interrupt suppresses the message but not the lookup.
	 */
	public class KeywordLoader implements Runnable {
		private final String TAG = KeywordLoader.class.getSimpleName();
		private Context m_ctx;
		private Handler m_handler;
		private Message m_msg;
		private String m_keyword;
		/**
		 * volatile so that the worker thread sees a stop set from the UI thread.
		 */
		public volatile boolean isStop = false;
		public boolean isSuccess = true;

		public KeywordLoader(Context ctx, Handler handler, String keyword) {
			this.m_ctx = ctx;
			this.m_handler = handler;
			this.m_msg = new Message();
			this.m_msg.arg1 = KeywordLoader.class.hashCode();
			this.m_keyword = keyword;
		}

		public synchronized void interrupt() {
			isStop = true;
		}

		public void run() {
			@SuppressWarnings("unused")
			SimpleDateFormat dataFmt = new SimpleDateFormat("yyyy-mm-dd HH:MM");
			Bundle data = new Bundle();

			String[] keywords = getImplemetationHolder().getROContentManager()
					.getRelatedWords(m_keyword, "");

			for (String word : keywords) {
				BaseAppUtils.debug(TAG, "keywords: " + word);
			}
			data.putStringArray("KEYWORD", keywords);

			// Checked only after the lookup, so a cancelled load returns without sending, and
			// taskHandler neither binds nor dismisses for it.
			if (isStop) {
				return;
			}
			m_msg.setData(data);
			m_msg.what = 512; // thread finished
			m_handler.sendMessage(m_msg);

		}
	}

	/**
	 * Values of m_state; this class never assigns EDITTING.
	 */
	private enum State {
		NORMAL, SETTING, EDITTING
	}

}
