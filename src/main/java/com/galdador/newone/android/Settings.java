/*
 * Shows and edits the app's settings screen, keeping each choice in the "CustPrefs" shared
 * preferences and copying some of them into BaseConfig statics. Related toggle buttons act as
 * exclusive groups: the checked one is disabled, so a choice changes only when another button in
 * the group is pressed. While code sets checked states itself, m_state is SETTING and the
 * listeners return at once. Background work (loading and switching areas, logging out, rechecking
 * the user) runs on MyThread workers that post to handler, which tells the senders apart by the
 * class hashCode in arg1. When the screen closes, a change of section size since opening is
 * broadcast.
 */
package com.galdador.newone.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.libs.framworks.MyThread;
import com.galdador.baseObjects.RootActivity;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.libs.framworks.BaseConfig;
import com.libs.utils.BaseAppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.pribeno.ROLocation;

public class Settings extends RootActivity
{

	@Override
	public com.galdador.util.ImplemetationHolder getImplemetationHolder() {
		// Supplies the holder through which AreaSetter and AreaLoader reach the location manager.
		return com.galdador.newoner.android.Utils.getImplemetationHolder();
	}
	private final String 			TAG 		= Settings.class.getSimpleName();
	private final int				HASH_CODE 	= Settings.class.hashCode();						
	
	/**
	 * Set to this activity in onCreatedRoot. Dialogs, the progress dialog and the logout runners
	 * use it as their context.
	 */
	private Context			m_context;
	/**
	 * SETTING mutes every toggle listener during programmatic updates. The two section listeners
	 * also undo a new check when the state is EDITTING.
	 */
	private State			m_state;
	/**
	 * Filled by AreaLoader on a worker thread and read by the area button. It stays null until a
	 * load succeeds.
	 */
	private ROLocation[] 	m_locations;	
	private int				oldSectionSize;
	/**
	 * The logout progress dialog. The handler dismisses it and sets it to null when a Google or
	 * Facebook logout runner reports back.
	 */
	private ProgressDialog	m_progress;
	/**
	 * Blocks the two login toggles from starting a second logout. The handler clears it after
	 * every message it handles.
	 */
	private	boolean			inProcessing = false;
	
	/**
	 * States that decide whether the toggle listeners act on a change.
	 */
	private enum State
	{
		NORMAL,
		SETTING,
		EDITTING
	}
	
	/**
	 * Shared by the close button and the mask layout, so a tap on either ends the screen through
	 * close().
	 */
	private View.OnClickListener closeClickListener = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			close();						
		}
	};
	
	/**
	 * Created with no Looper, so it runs on the thread that builds the activity. Workers post
	 * here, and the UI changes happen on that thread. arg1 holds the sending runner's class
	 * hashCode.
	 */
	private Handler handler = new Handler() 
	{
		@Override
        public void handleMessage(Message msg)
        {    	        	        
        	// 512 is the result code handled per sender. 1 asks for a fresh user check. Any other
        	// code, such as the 1280 the area runners send on failure, only reaches the shared
        	// cleanup below the switch.
        	switch (msg.what)
        	{
        		case 512:        			                   
        			// These are separate ifs, not else-ifs. Each compares arg1 with one runner
        			// class.
        			if (msg.arg1 == UserInfoChecker.class.hashCode())
        			{        				     
        				// Clears the logging-in flag, then rebuilds every toggle from BaseConfig
        				// and the preferences.
        				BaseConfig.IS_LOGINNING = false;      
        				initSetting();
        			}
        			
        			// After a logout, the user info is checked again. When that check reports 512,
        			// the UserInfoChecker branch above redraws the screen.
        			if (msg.arg1 == GoogleLogoutRunner.class.hashCode())
        			{
        				checkUserInfo();
        			}
        			
        			if (msg.arg1 == FacebookLogoutRunner.class.hashCode())
        			{
        				checkUserInfo();
        			}

        			// No action is needed, because AreaLoader has already stored its list in
        			// m_locations.
        			if (msg.arg1 == AreaLoader.class.hashCode())
        				;
        			
        			if (msg.arg1 == AreaSetter.class.hashCode())        				
        			{
        				Bundle data = msg.getData();
        				// The code comes from the bundle AreaSetter filled. changeLocation saves
        				// it and leaves this screen.
        				changeLocation(data.getString("AREA"));
        			}
        			break;             		
        		case 1:
        			checkUserInfo();
        			break;
        		default:
        			break;
        	}        		
        	
        	// This sits outside the switch, so the logout dialog closes whatever what-code the
        	// logout runner sent.
        	if ((msg.arg1 == GoogleLogoutRunner.class.hashCode() ||
        		 msg.arg1 == FacebookLogoutRunner.class.hashCode()) && m_progress != null)
        	{
        		m_progress.dismiss();
        		m_progress = null;
        	}
        	
        	// Runs for every message, including area results, so the login toggles work again
        	// afterwards.
        	inProcessing = false;
        }
 	};
 	
	/**
	 * Worker that asks the location manager to switch to m_area_code and then re-reads the
	 * location list. A successful switch with a non-empty list sends 512 with the code under AREA.
	 * A failed switch, or a null, empty or failed read, sends 1280, which the handler only uses to
	 * clear inProcessing.
	 */
	private class AreaSetter implements Runnable
	{
		private final String TAG = AreaSetter.class.getSimpleName();
		
		public  volatile boolean	isStop = false;
		public 			 boolean	isSuccess = true;
		
		private Handler 			m_handler;			
		private Context 			m_ctx = Utils.getAppContext();
		private Message 			m_msg;
		private Bundle				extras;
		
		public	String				m_area_code;
		
		public AreaSetter(Handler handler, String code)
		{
			m_handler = handler;			
			// Each instance builds one Message and sends it at the end of run. An instance is
			// therefore meant to run once.
			m_msg = new Message();
			m_msg.arg1 = AreaSetter.class.hashCode();
			
			extras = new Bundle();
			
			m_area_code = code;
		}
		
		@Override
		public void run()
		{
			// The switch result alone does not decide success. The list is read again and must
			// also be non-empty.
			isSuccess = getImplemetationHolder().getROLocationManager().changeLocation(m_area_code);
			
			ROLocation[] locations;
			try 
			{
				locations = getImplemetationHolder().getROLocationManager().getLocations();
			} catch (Exception e) 
			{
				// A failed read counts the same as an empty list and leads to the 1280 reply.
				locations = null;
				e.printStackTrace();
			}
			
			if (isSuccess && locations != null && locations.length > 0)
			{
				extras.putString("AREA", m_area_code);
				m_msg.setData(extras);
				
	        	m_msg.what = 512;
			}
			else
			{
	        	m_msg.what = 1280;
			}
        	
        	m_handler.sendMessage(m_msg);
        }
	};
	
	/**
	 * Worker that reads the location list straight into the activity's m_locations. It replies 512
	 * when the list is non-empty, and 1280 when it is null or empty.
	 */
	private class AreaLoader implements Runnable
	{
		private final String TAG = AreaLoader.class.getSimpleName();
		
		public  volatile boolean	isStop = false;
		public 			 boolean	isSuccess = true;
		
		private Handler 			m_handler;			
		private Context 			m_ctx = Utils.getAppContext();
		private Message 			m_msg;
		private	Bundle				extras;
		
		private String				m_language;
		
		public AreaLoader(Handler handler, String language)
		{
			m_handler = handler;			
			m_msg = new Message();
			m_msg.arg1 = AreaLoader.class.hashCode();
			
			extras = new Bundle();
			
			m_language = language;
		}
		
		@Override
		public void run()
		{
			try 
			{
				// On an exception the field keeps its earlier value, which is null on first load,
				// so the check below falls through to 1280.
				m_locations = getImplemetationHolder().getROLocationManager().getLocations();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}           
			
			if (m_locations != null && m_locations.length > 0)
			{
				 m_msg.what = 512;
			}
			else
			{
				m_msg.what = 1280;
			}
			
			m_handler.sendMessage(m_msg);
        }		
	}

	/**
	 * Routed through close() so that the section-size check and the exit animation also happen on
	 * Back.
	 */
	@Override
	public void onBackPressed() 
	{
		close();
	}
	
	/**
	 * Binds every control, starts the area load and fills the toggles from the saved preferences.
	 */
	@Override
	public void onCreatedRoot(Bundle savedInstanceState) 
	{
		super.onCreatedRoot(savedInstanceState);
				
		// The theme must be set before setContentView so the inflated views use it.
		setTheme(R.style.Transparent);
		setContentView(R.layout.setting);
		
		m_context = this;
		
		ImageButton btnClose = (ImageButton)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(closeClickListener);
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_mask);
		ll.setOnClickListener(closeClickListener);
		
		// This toggle only ever starts a logout. A change when the user is not logged in is
		// undone.
		ToggleButton tgGoogleLogin = (ToggleButton)findViewById(R.id.tg_google_login);
		tgGoogleLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Returns during programmatic updates and while a logout is already running. This
				// also stops the setChecked calls below from reentering the listener.
				if (m_state == State.SETTING || inProcessing)
				{
					return;
				}
	    			
				inProcessing = true;
    			
				BaseAppUtils.debug(TAG, "google logout click:" + isChecked);  
								
				if (!BaseConfig.IS_LOGIN)
				{
					// Unchecking here calls the listener again, but inProcessing is already set,
					// so that call returns. In this branch the flag stays set until the handler's
					// next message.
					buttonView.setChecked(false);
				}
				else
				{
					try
					{
						// SETTING mutes the listener while the toggle is forced back to checked.
						// finally restores NORMAL even if setChecked throws.
						m_state = State.SETTING;
						buttonView.setChecked(true);
					}
					finally
					{
						m_state = State.NORMAL;
					}
					
					// The dialog is cancelable, so the user can hide it early. The handler still
					// dismisses it when the runner reports.
					m_progress = new ProgressDialog(m_context);
					
					m_progress.setTitle(R.string.msg_google_logouting);
					m_progress.setCancelable(true);
					m_progress.show();
					
					GoogleLogoutRunner runner = new GoogleLogoutRunner(m_context, handler);
					MyThread googleLogoutThread = new MyThread(runner);
					googleLogoutThread.start();
				}
			}
		});
		
    	// Same flow as the Google toggle, but keyed on the Facebook binding.
    	ToggleButton  tgFacebookLogin = (ToggleButton)findViewById(R.id.tg_facebook_login);
    	tgFacebookLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    	{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
    			if (m_state == State.SETTING || inProcessing)
    			{
    				 return;
    			}
    			
    			inProcessing = true;
    			
    			// No runner starts here, so inProcessing is cleared at once rather than by the
    			// handler.
    			if (!BaseConfig.IS_BIND_FACEBOOK)
    			{
    				buttonView.setChecked(false);
    				buttonView.setChecked(false);
    				inProcessing = false;
    			}
    			else
    			{
    				try
    				{
    					m_state = State.SETTING;
    					buttonView.setChecked(true);
    				}
    				finally
    				{
    					m_state = State.NORMAL;
    				}
    				
    				m_progress = new ProgressDialog(m_context);
    				
    				m_progress.setTitle(R.string.msg_facebook_logouting);
    				m_progress.setCancelable(true);
    				m_progress.show();
    				
	    			FacebookLogoutRunner runner = new FacebookLogoutRunner(m_context, handler);
	        		MyThread facebookLogoutThread = new MyThread(runner);
	        		facebookLogoutThread.start();
    			}    				
			}
    	});
    	
    	// Only a change to checked acts. toggleFriendAction flips the stored value instead of
    	// reading which button was pressed, and that is right because only the unchecked, enabled
    	// button can be pressed.
    	ToggleButton tgFriendOn = (ToggleButton)findViewById(R.id.tg_friend_on);
    	tgFriendOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
    			if (m_state == State.SETTING)
    			{
    				return;
    			}
    			
    			if (isChecked)
    			{
    				toggleFriendAction();
    			}
			}
    	});
    	
    	ToggleButton tgFriendOff = (ToggleButton)findViewById(R.id.tg_friend_off);
    	tgFriendOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
    			if (m_state == State.SETTING)
    			{
    				return;
    			}
    			
    			if (isChecked)
    			{
    				toggleFriendAction();
    			}
			}
    	});    	

    	// Same pattern as the friend pair, acting through toggleMoviePlay on the "video"
    	// preference.
    	ToggleButton tgMovieShow = (ToggleButton)findViewById(R.id.tg_movie_show);
    	tgMovieShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
    			if (m_state == State.SETTING)
    			{
    				return;
    			}
    			
    			if (isChecked)
    			{
    				toggleMoviePlay();
    			}
			}
    	});
    	
    	ToggleButton tgMovieSkip = (ToggleButton)findViewById(R.id.tg_movie_skip);
    	tgMovieSkip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
    			if (m_state == State.SETTING)
    			{
    				return;
    			}
    			
    			if (isChecked)
    			{
    				toggleMoviePlay();
    			}
			}
    	});
    	
    	// A new check selects section size 0. In EDITTING the check is undone instead, and the
    	// listener call that this undo triggers sees false and does nothing.
    	ToggleButton tgSectionLarge = (ToggleButton)findViewById(R.id.tg_section_large);
    	tgSectionLarge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
    			if (m_state == State.SETTING)
    			{
    				return;
    			}
    			
    			if (isChecked)
    			{
    				if (m_state == State.EDITTING)
    				{
    					buttonView.setChecked(!isChecked);
    				}
    				else
    				{
    					setSectionSize(0);
    				}
    			}
			}
    	});
    	
    	// Same as the large button, but selects section size 1.
    	ToggleButton tgSectionSmall = (ToggleButton)findViewById(R.id.tg_section_small);
    	tgSectionSmall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
    			if (m_state == State.SETTING)
    			{
    				return;
    			}
    			
    			if (isChecked)
    			{
    				if (m_state == State.EDITTING)
    				{
    					buttonView.setChecked(!isChecked);
    				}
    				else
    				{
    					setSectionSize(1);
    				}
    			}
			}
    	});
    	
    	// The three speech-tone buttons store 3, 2 and 1 under "tts" through setTtsTone.
    	ToggleButton tgTtsChild = (ToggleButton)findViewById(R.id.tg_tts_child);
    	tgTtsChild.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
    			if (m_state == State.SETTING)
    			{
    				return;
    			}
    			
    			if (isChecked)
    			{
    				setTtsTone(3);
    			}
			}
    	});    	

    	ToggleButton tgTtsFemale = (ToggleButton)findViewById(R.id.tg_tts_female);
    	tgTtsFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
    			if (m_state == State.SETTING)
    			{
    				return;
    			}
    			
    			if (isChecked)
    			{
    				setTtsTone(2);
    			}
			}
    	});
    	
    	ToggleButton tgTtsMan = (ToggleButton)findViewById(R.id.tg_tts_man);
    	tgTtsMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
    			if (m_state == State.SETTING)
    			{
    				return;
    			}
    			
    			if (isChecked)
    			{
    				setTtsTone(1);
    			}
			}
    	});
    	
    	Button btnAbout = (Button)findViewById(R.id.btn_about);  
    	btnAbout.setOnClickListener(new View.OnClickListener()
		{    		
			@Override
			public void onClick(View v)
			{		
				// Opens AboutUs with a page bundled in the app's assets.
				Intent intent = new Intent(m_context, AboutUs.class);
				intent.putExtra("url", "file:///android_asset/about.html");
				startActivity(intent);
			}
		});
    	
    	Button btnArea = (Button)findViewById(R.id.btn_area);
    	btnArea.setOnClickListener(new View.OnClickListener()
		{    		
			@Override
			public void onClick(View v)
			{		
				// Without a network no area list is offered, only a notice.
				if (!Utils.hasNetwork())
				{
					new AlertDialog.Builder(m_context).setMessage(R.string.msg_network_need)
													  .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
													   {
															@Override
															public void onClick(DialogInterface dialog, int which) 
															{
																dialog.dismiss();															
															}
													   })
													  .show();
				}
				else
				{
					// The list loads in the background. Until AreaLoader succeeds, this branch is
					// skipped and the no-locations notice shows instead.
					if (m_locations != null && m_locations.length != 0)
					{									
						SharedPreferences settings = getSharedPreferences("CustPrefs", 0);
						// Preselects the saved area code, "TW" if none is saved. Example: codes
						// [US, JP, TW] with "TW" saved give index 2. With no match the index stays
						// 0.
						String code = settings.getString("area", "TW");
						List<String> area_list = new ArrayList<String>();
						int index = 0;
						
						for (int i = 0; i < m_locations.length; i++)
						{
							area_list.add(m_locations[i].getName());
							if (code.equals(m_locations[i].getCode()))
							{
								index = i;
							}
						}
						
						new AlertDialog.Builder(m_context).setSingleChoiceItems(
								 														area_list.toArray(new CharSequence[area_list.size()]),
								 														index, 
								 														new DialogInterface.OnClickListener() 
								 														{															
																							@Override
																							public void onClick(DialogInterface dialog, int which) 
																							{
																								// The code is read from m_locations when the item is
																								// clicked. AreaSetter's 512 reply then leads to
																								// changeLocation through the handler.
																								new MyThread(new AreaSetter(handler, m_locations[which].getCode())).start();
																								
																								dialog.dismiss();															
																							}
								 														})
														  .show();
					}
					else
					{
						new AlertDialog.Builder(m_context).setMessage(R.string.msg_no_locations)
														  .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
														   {
																@Override
																public void onClick(DialogInterface dialog, int which) 
																{
																	dialog.dismiss();															
																}
														   })
														  .show();
					}
				}
			}
		});
    	
    	Button btnLanguage = (Button)findViewById(R.id.btn_language);
    	btnLanguage.setOnClickListener(new View.OnClickListener()
		{    		
			@Override
			public void onClick(View v)
			{		
				// Maps the saved nation code to a row of R.array.language: TW gives 1, CN gives 2,
				// anything else gives 0. With nothing saved, the default "TW" preselects row 1.
				SharedPreferences settings = getSharedPreferences("CustPrefs", 0);
				String locale = settings.getString("language", "TW");
				int current_index = 0;
				
				if (locale.equals("TW"))
				{
					current_index = 1;
				}
				else if (locale.equals("CN"))
				{
					current_index = 2;
				}
				
				new AlertDialog.Builder(m_context).setSingleChoiceItems(
																R.array.language, 
																current_index, 
																new DialogInterface.OnClickListener() 
																{
																	@Override
																	public void onClick(DialogInterface dialog, int which) 
																	{
																		// These defaults mean an index outside 0 to 2 falls
																		// back to US and en.
																		String nation		= "US";
																		String language		= "en";
																		
																		switch (which)
																		{
																			case 0:
																				nation		= "US";
																				language 	= "en";
																				break;
																			case 1:
																				nation		= "TW";
																				language 	= "tw";
																				break;
																			case 2:
																				nation		= "CN";
																				language 	= "cn";
																				break;														
																		}
																		
																		SharedPreferences settings = getSharedPreferences("CustPrefs", 0);
																		SharedPreferences.Editor editor = settings.edit();
																		
																		// The nation code is saved, not the language code,
																		// so the index mapping above can read it back.
																		editor.putString("language", nation);
																		editor.commit();
																		
																		Resources resources 		= m_context.getResources();
																		DisplayMetrics displayMetrics 	= resources.getDisplayMetrics();
																		Configuration configuration 	= resources.getConfiguration();
																		
																		// Applies the lower-cased language code to the
																		// resources. refreshUI then reloads every caption
																		// from them.
																		configuration.locale = new Locale(language.toLowerCase());
																		getBaseContext().getResources().updateConfiguration(configuration, displayMetrics);																										
																		
																		refreshUI();
																		
																		dialog.dismiss();
																	}
																})
														.show();
			}
		});
    	
		ImageButton btnFacebookOn = (ImageButton)findViewById(R.id.btn_facebook_on);
		btnFacebookOn.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View view)
			{
				// Child 1 slides in from the left. The matching button below returns to child 0
				// with the opposite slides.
				ViewSwitcher vs = (ViewSwitcher)findViewById(R.id.vs_setting);		
				vs.setInAnimation(m_context, android.R.anim.slide_in_left);				
				vs.setOutAnimation(m_context, android.R.anim.slide_out_right);
				vs.setDisplayedChild(1);
			}
		});
    	    	
		ImageButton btnFacebookOff = (ImageButton)findViewById(R.id.btn_facebook_off);
		btnFacebookOff.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View view)
			{
				ViewSwitcher vs = (ViewSwitcher)findViewById(R.id.vs_setting);	
				vs.setInAnimation(m_context, R.anim.slide_right_in);
				vs.setOutAnimation(m_context, R.anim.slide_out_left);
				vs.setDisplayedChild(0);				
			}
		});
		
		SharedPreferences settings = getSharedPreferences("CustPrefs", 0);		
		String language = settings.getString("language", "TW");
		// The size in force when the screen opened, which close() compares against.
		oldSectionSize = settings.getInt("section", 0);
		
		// Fills m_locations in the background for the area button. The handler takes no action on
		// its 512 reply.
		AreaLoader runner = new AreaLoader(handler, language);
		MyThread authThread = new MyThread(runner);
		authThread.start();	
		
		// Runs at once with the current preferences. It does not wait for the area load.
		initSetting();		
	}		
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Ends the screen and tells listeners when the section size changed while it was open.
	 */
	private void close()	
	{
		finish();
		
		// This must follow finish() for the exit animation to replace the default one.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);	
		
		SharedPreferences settings = getSharedPreferences("CustPrefs", 0);
		BaseConfig.SECTION_SIZE = settings.getInt("section", 0);
		
		// Example: the screen opened with size 0 and small was chosen, so 1 differs from 0 and
		// SIZE_CHANGE is broadcast. Choosing small and then large again sends nothing.
		if (BaseConfig.SECTION_SIZE != oldSectionSize)
		{
			Intent broadIntent = new Intent("com.galdador.newone.android.SIZE_CHANGE");									
			broadIntent.putExtra("ACTION", "com.galdador.newone.android.SIZE_CHANGE");
			sendBroadcast(broadIntent);
		}
	}
	
	/**
	 * Rebuilds every toggle from BaseConfig and the preferences. The whole pass runs in SETTING so
	 * the listeners ignore the checks it sets.
	 */
	private void initSetting()
	{
		m_state = State.SETTING;
		
		SharedPreferences settings = getSharedPreferences("CustPrefs", 0);
		
		BaseConfig.SECTION_SIZE			= settings.getInt("section", 0);
		// The size in force when the screen opened is recorded once, in onCreatedRoot.
		// Size 0 allows 6 sections; any other value allows 15.
		BaseConfig.SECTION_MAX_COUNT	= BaseConfig.SECTION_SIZE == 0?6:15;
		
		ToggleButton  tgGoogleLogin   = (ToggleButton)findViewById(R.id.tg_google_login);
		ToggleButton  tgFacebookLogin = (ToggleButton)findViewById(R.id.tg_facebook_login);
		TextView	  tvLastLoginAccount = (TextView)findViewById(R.id.tv_last_account);
				
		// Logged in: logout captions with the account, the Facebook toggle shown and the
		// last-account text hidden. Logged out: login captions, the Facebook toggle hidden and the
		// last account shown.
		if (BaseConfig.IS_LOGIN)
		{
			tgGoogleLogin.setTextOn(String.format(getResources().getString(R.string.caption_google_logout), BaseConfig.USER_GMAIL));
			tgGoogleLogin.setTextOff(String.format(getResources().getString(R.string.caption_google_logout), BaseConfig.USER_GMAIL));
			tgGoogleLogin.setChecked(BaseConfig.IS_LOGIN);
			
			tgFacebookLogin.setTextOn(String.format(getResources().getString(R.string.caption_facebook_logout), BaseConfig.USER_NAME));
			tgFacebookLogin.setTextOff(String.format(getResources().getString(R.string.caption_facebook_logout), BaseConfig.USER_NAME));
			tgFacebookLogin.setVisibility(View.VISIBLE);
			tgFacebookLogin.setChecked(BaseConfig.IS_BIND_FACEBOOK);
			
			tvLastLoginAccount.setText(BaseConfig.USER_GMAIL);
			tvLastLoginAccount.setVisibility(View.INVISIBLE);
		}
		else
		{
			tgGoogleLogin.setTextOn(getResources().getString(R.string.caption_google_login));
			tgGoogleLogin.setTextOff(getResources().getString(R.string.caption_google_login));
			tgGoogleLogin.setChecked(BaseConfig.IS_LOGIN);
			
			tgFacebookLogin.setTextOn(getResources().getString(R.string.caption_facebook_login));
			tgFacebookLogin.setTextOff(getResources().getString(R.string.caption_facebook_login));
			tgFacebookLogin.setChecked(BaseConfig.IS_BIND_FACEBOOK);
			tgFacebookLogin.setVisibility(View.INVISIBLE);
			
			tvLastLoginAccount.setText(BaseConfig.USER_GMAIL);
			tvLastLoginAccount.setVisibility(View.VISIBLE);
		}
		
		ToggleButton  tgFriendOn 	= (ToggleButton)findViewById(R.id.tg_friend_on);
		ToggleButton  tgFriendOff	= (ToggleButton)findViewById(R.id.tg_friend_off);
		
		// Sets BaseConfig.IS_FRIEND_ACTION and the local copy at once. The value defaults to true
		// when absent.
		boolean is_friend_action	= BaseConfig.IS_FRIEND_ACTION = settings.getBoolean("friend", true);
		
		tgFriendOn.setEnabled(true);
		tgFriendOff.setEnabled(true);
		
		tgFriendOn.setChecked(is_friend_action);
		tgFriendOff.setChecked(!is_friend_action);
		
		// The checked button is disabled and the other enabled, so the choice changes only by
		// pressing the unchecked one.
		tgFriendOn.setEnabled(!is_friend_action);
		tgFriendOff.setEnabled(is_friend_action);
		
		ToggleButton  tgMovieShow  	= (ToggleButton)findViewById(R.id.tg_movie_show);
		ToggleButton  tgMovieSkip 	= (ToggleButton)findViewById(R.id.tg_movie_skip);
		
		boolean is_play_movie		= settings.getBoolean("video", true);
		
		tgMovieShow.setEnabled(true);
		tgMovieSkip.setEnabled(true);
				
		tgMovieShow.setChecked(is_play_movie);
		tgMovieShow.setEnabled(!is_play_movie);
		tgMovieSkip.setChecked(!is_play_movie);
		tgMovieSkip.setEnabled(is_play_movie);
		
		ToggleButton  tgSectionLarge	= (ToggleButton)findViewById(R.id.tg_section_large);
		ToggleButton  tgSectionSmall	= (ToggleButton)findViewById(R.id.tg_section_small);
		
		// Only 0 and 1 check a button. Any other stored value leaves both unchecked and enabled.
		int section_size				= settings.getInt("section", 0);
		
		tgSectionLarge.setEnabled(true);
		tgSectionSmall.setEnabled(true);
				
		tgSectionLarge.setChecked(section_size == 0);
		tgSectionLarge.setEnabled(section_size != 0);
		tgSectionSmall.setChecked(section_size == 1);
		tgSectionSmall.setEnabled(section_size != 1);
		
		ToggleButton  tgTtsChild	= (ToggleButton)findViewById(R.id.tg_tts_child);
		ToggleButton  tgTtsFemale	= (ToggleButton)findViewById(R.id.tg_tts_female);
		ToggleButton  tgTtsMan		= (ToggleButton)findViewById(R.id.tg_tts_man);
		
		// Defaults to 2. A value outside 1 to 3 leaves all three buttons unchecked and enabled.
		int tts_tone				= settings.getInt("tts", 2);
		
		tgTtsChild.setEnabled(true);
		tgTtsFemale.setEnabled(true);
		tgTtsMan.setEnabled(true);
				
		tgTtsChild.setChecked(tts_tone == 3);
		tgTtsChild.setEnabled(tts_tone != 3);
		tgTtsFemale.setChecked(tts_tone == 2);
		tgTtsFemale.setEnabled(tts_tone != 2);
		tgTtsMan.setChecked(tts_tone == 1);
		tgTtsMan.setEnabled(tts_tone != 1);		
		
		m_state = State.NORMAL;
	}
	
	/**
	 * Reloads titles and captions after a language change. Checked states are re-applied as they
	 * stand, and SETTING keeps the listeners quiet meanwhile.
	 */
	private void refreshUI()
	{
		m_state = State.SETTING;
		
		TextView tv = (TextView)findViewById(R.id.tv_account);
		tv.setText(R.string.title_account);
		
		tv = (TextView)findViewById(R.id.tv_firend_action);
		tv.setText(R.string.title_friend_action);
		
		tv = (TextView)findViewById(R.id.tv_section_size);
		tv.setText(R.string.title_section_size);
		
		tv = (TextView)findViewById(R.id.tv_tts);
		tv.setText(R.string.title_tts);
		
		tv = (TextView)findViewById(R.id.tv_movie);
		tv.setText(R.string.title_movie_setting);
		
		ToggleButton tgGoogleLogin = (ToggleButton)findViewById(R.id.tg_google_login);		
		ToggleButton tgFacebookLogin = (ToggleButton)findViewById(R.id.tg_facebook_login);
		
		// The logged-out branch does not change the Facebook toggle's caption or visibility.
		if (BaseConfig.IS_LOGIN)
		{
			tgGoogleLogin.setTextOn(String.format(getResources().getString(R.string.caption_google_logout), BaseConfig.USER_GMAIL));
			tgGoogleLogin.setChecked(BaseConfig.IS_LOGIN);
			
			tgFacebookLogin.setTextOn(String.format(getResources().getString(R.string.caption_facebook_logout), BaseConfig.USER_NAME));
			tgFacebookLogin.setVisibility(View.VISIBLE);
			tgFacebookLogin.setChecked(BaseConfig.IS_BIND_FACEBOOK);			
		}
		else
		{		
			tgGoogleLogin.setTextOn(getResources().getString(R.string.caption_google_login));
			tgGoogleLogin.setTextOff(getResources().getString(R.string.caption_google_login));
			tgGoogleLogin.setChecked(BaseConfig.IS_LOGIN);
		}
		
		ToggleButton tgFriendOn = (ToggleButton)findViewById(R.id.tg_friend_on);
		tgFriendOn.setTextOn(getResources().getString(R.string.caption_friend_action_on));
		tgFriendOn.setTextOff(getResources().getString(R.string.caption_friend_action_on));
		
		ToggleButton tgFriendOff = (ToggleButton)findViewById(R.id.tg_friend_off);
		tgFriendOff.setTextOn(getResources().getString(R.string.caption_friend_action_off));
		tgFriendOff.setTextOff(getResources().getString(R.string.caption_friend_action_off));
		tgFriendOn.setChecked(tgFriendOn.isChecked());
		tgFriendOff.setChecked(tgFriendOff.isChecked());
		
		ToggleButton tgMovieShow  = (ToggleButton)findViewById(R.id.tg_movie_show);		
		tgMovieShow.setTextOn(getResources().getString(R.string.caption_movie_show));
		tgMovieShow.setTextOff(getResources().getString(R.string.caption_movie_show));
		// The movie buttons also get their text set directly, alongside the on and off captions.
		tgMovieShow.setText(getResources().getString(R.string.caption_movie_show));
		
		ToggleButton tgMovieSkip = (ToggleButton)findViewById(R.id.tg_movie_skip);
		tgMovieSkip.setTextOn(getResources().getString(R.string.caption_movie_skip));
		tgMovieSkip.setTextOff(getResources().getString(R.string.caption_movie_skip));
		tgMovieSkip.setText(getResources().getString(R.string.caption_movie_skip));			
		
		ToggleButton tgSectionLarge = (ToggleButton)findViewById(R.id.tg_section_large);
		tgSectionLarge.setTextOn(getResources().getString(R.string.caption_section_large));
		tgSectionLarge.setTextOff(getResources().getString(R.string.caption_section_large));
		
		ToggleButton tgSectionSmall = (ToggleButton)findViewById(R.id.tg_section_small);
		tgSectionSmall.setTextOn(getResources().getString(R.string.caption_section_small));
		tgSectionSmall.setTextOff(getResources().getString(R.string.caption_section_small));
		tgSectionLarge.setChecked(tgSectionLarge.isChecked());
		tgSectionSmall.setChecked(tgSectionSmall.isChecked());
		
		ToggleButton tgTtsChild = (ToggleButton)findViewById(R.id.tg_tts_child);
		tgTtsChild.setTextOn(getResources().getString(R.string.caption_tts_child));
		tgTtsChild.setTextOff(getResources().getString(R.string.caption_tts_child));
		
		ToggleButton tgTtsFemale = (ToggleButton)findViewById(R.id.tg_tts_female);
		tgTtsFemale.setTextOn(getResources().getString(R.string.caption_tts_female));
		tgTtsFemale.setTextOff(getResources().getString(R.string.caption_tts_female));
		
		ToggleButton tgTtsMan = (ToggleButton)findViewById(R.id.tg_tts_man);
		tgTtsMan.setTextOn(getResources().getString(R.string.caption_tts_man));
		tgTtsMan.setTextOff(getResources().getString(R.string.caption_tts_man));
		tgTtsChild.setChecked(tgTtsChild.isChecked());
		tgTtsFemale.setChecked(tgTtsFemale.isChecked());
		tgTtsMan.setChecked(tgTtsMan.isChecked());
		
		Button btnAbout = (Button)findViewById(R.id.btn_about);  
		btnAbout.setText(R.string.btn_about);
		
		Button btnLocale = (Button)findViewById(R.id.btn_area);
		btnLocale.setText(R.string.btn_area);
		
		Button btnTimeZone = (Button)findViewById(R.id.btn_language);
		btnTimeZone.setText(R.string.btn_language);
		
		m_state = State.NORMAL;
	}
	
	/**
	 * Saves the size, updates BaseConfig and its 6-or-15 section limit, and redraws the pair. It
	 * runs in NORMAL, so the listener of the button being unchecked fires with false and does
	 * nothing.
	 */
	private void setSectionSize(int value)
	{
		BaseAppUtils.debug(TAG, "setup section size:" + value);
		
		ToggleButton tgSectionLarge = (ToggleButton)findViewById(R.id.tg_section_large);
		ToggleButton tgSectionSmall = (ToggleButton)findViewById(R.id.tg_section_small);
		
		SharedPreferences settings = getSharedPreferences("CustPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt("section", value);
		editor.commit();
		
		BaseConfig.SECTION_SIZE = value;
		BaseConfig.SECTION_MAX_COUNT = BaseConfig.SECTION_SIZE == 0?6:15;
		
		tgSectionLarge.setEnabled(true);
		tgSectionSmall.setEnabled(true);
		
		// Example: pressing small gives value 1. Large is unchecked and enabled, and small stays
		// checked and becomes disabled.
		tgSectionLarge.setChecked(value == 0);
		tgSectionSmall.setChecked(value == 1);
		tgSectionLarge.setEnabled(value != 0);
		tgSectionSmall.setEnabled(value != 1);
	}
	
	/**
	 * Flips the stored friend setting, copies it to BaseConfig and redraws the pair.
	 */
	private void toggleFriendAction()
	{
		ToggleButton tgFriendOn = (ToggleButton)findViewById(R.id.tg_friend_on);
		ToggleButton tgFriendOff = (ToggleButton)findViewById(R.id.tg_friend_off);
		
		SharedPreferences settings = getSharedPreferences("CustPrefs", 0);
		
		// Flips the stored value. An absent key reads as true, the same default initSetting
		// shows.
		boolean is_friend_action = !settings.getBoolean("friend", true);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("friend", is_friend_action);
		editor.commit();
		
		BaseConfig.IS_FRIEND_ACTION	= is_friend_action;
		
		is_friend_action = BaseConfig.IS_FRIEND_ACTION;
		
		tgFriendOn.setEnabled(true);
		tgFriendOff.setEnabled(true);
		// Setting the pair here fires their listeners in NORMAL state. The button that turns
		// unchecked sees false, and the one that stays checked fires nothing, so nothing recurses.
		tgFriendOn.setChecked(is_friend_action);
		tgFriendOff.setChecked(!is_friend_action);
		tgFriendOn.setEnabled(!is_friend_action);
		tgFriendOff.setEnabled(is_friend_action);
	}
	
	/**
	 * Flips the "video" preference and redraws the pair. Unlike the friend setting, no BaseConfig
	 * field is updated.
	 */
	private void toggleMoviePlay()
	{
		ToggleButton tgMovieShow = (ToggleButton)findViewById(R.id.tg_movie_show);
		ToggleButton tgMovieSkip = (ToggleButton)findViewById(R.id.tg_movie_skip);
		
		SharedPreferences settings = getSharedPreferences("CustPrefs", 0);
		
		// Flips the stored value. An absent key reads as true, the same default initSetting
		// shows.
		boolean is_play_movie = !settings.getBoolean("video", true);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("video", is_play_movie);
		editor.commit();
		
		tgMovieShow.setEnabled(true);
		tgMovieSkip.setEnabled(true);
		tgMovieShow.setChecked(is_play_movie);
		tgMovieShow.setEnabled(!is_play_movie);
		tgMovieSkip.setChecked(!is_play_movie);
		tgMovieSkip.setEnabled(is_play_movie);
	}
	
	/**
	 * Saves the chosen tone (3, 2 or 1) under "tts" and redraws the three buttons so only the
	 * chosen one is checked and disabled. BaseConfig is not changed.
	 */
	private void setTtsTone(int value)
	{
		ToggleButton tgTtsChild = (ToggleButton)findViewById(R.id.tg_tts_child);
		ToggleButton tgTtsFemale = (ToggleButton)findViewById(R.id.tg_tts_female);
		ToggleButton tgTtsMan = (ToggleButton)findViewById(R.id.tg_tts_man);
		
		SharedPreferences settings = getSharedPreferences("CustPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt("tts", value);
		editor.commit();
		
		tgTtsChild.setEnabled(true);
		tgTtsFemale.setEnabled(true);
		tgTtsMan.setEnabled(true);
		
		tgTtsChild.setChecked(value == 3);
		tgTtsFemale.setChecked(value == 2);
		tgTtsMan.setChecked(value == 1);
		
		tgTtsChild.setEnabled(value != 3);
		tgTtsFemale.setEnabled(value != 2);
		tgTtsMan.setEnabled(value != 1);
	}
	
	/**
	 * Saves the new area and empties "sections". It then starts SourceLoader when a network is
	 * present and restarts OneMan with CHANGE_AREA. This screen finishes without going through
	 * close().
	 */
	private void changeLocation(String location)
	{
		SharedPreferences settings = getSharedPreferences("CustPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("area", location);
		editor.putString("sections", "");
		
		editor.commit();
		
		if (Utils.hasNetwork())
		{
			SourceLoader runner = new SourceLoader(handler);
			MyThread authThread = new MyThread(runner);
			authThread.start();
		}            
	            
		Intent intent = new Intent(this, OneMan.class);
		// CLEAR_TOP brings back an OneMan already in the stack and removes the activities above
		// it, this one included.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		intent.putExtra("CHANGE_AREA", true);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Starts UserInfoChecker only when a network is present. Otherwise nothing happens and the
	 * toggles keep their current state.
	 */
	private void checkUserInfo()
	{
		BaseAppUtils.debug(TAG, "checkUserInfo");
		if (Utils.hasNetwork())
		{
			BaseAppUtils.debug(TAG, "checkUserInfo start");
    		UserInfoChecker runner = new UserInfoChecker(handler);
			MyThread authThread = new MyThread(runner);
			authThread.start();
		}
	}
}
