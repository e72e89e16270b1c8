/*
 * Shows a settings and navigation menu as a list whose rows come from a string-array resource of
 * keys. Each key is rendered as an icon, a title and an optional value, and a tap on it is
 * dispatched to an action. While a user is signed in the adapter hides a leading "login" key, so
 * both row binding and click handling resolve keys through getItem rather than indexing menuKeys
 * directly. Actions change shared state (the implementation holder's config and variable store,
 * app preferences, the host OnerMainBW activity's push settings) and then call
 * notifyDataSetChanged so rows re-render from that state. The account header above the list is
 * shown or collapsed by showLoginInfo, which is called from view setup, resume and login-row
 * binding.
 */
package com.galdador.android.fragment;

import app.text.CommonHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.baseObjects.RootActivity;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.fragments.MemberFragment;
import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;
import com.galdador.baseObjects.AlertDialogBuilder;
import com.libs.framworks.BaseActivity;
import com.libs.framworks.BaseFragment;
import com.libs.framworks.ProgressDialogBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.pribeno.rodata.ROSection;

public class SettingsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public ListView lvSettingMenu;
	/**
	 * Account header views, looked up again by showLoginInfo on each call rather than once at view
	 * creation.
	 */
	LinearLayout accountRegion;
	TextView accountTypeView;
	TextView accountEmailView;
	
	/**
	 * String-array resource holding the menu keys; the one-argument constructor lets a caller
	 * choose another array, which onResumeBase loads into menuKeys.
	 */
	int menuArrayId = R.array.setting_key;
	
	public SettingsFragment(){}
	
	public SettingsFragment(int menuArrayId){this.menuArrayId = menuArrayId;}

	
	/**
	 * Maps the push type string returned by the host activity to the display label shown as that
	 * row's value; cyclePushType also walks its key set to pick the next type.
	 */
	private final HashMap<String, String> pushOptions = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("none", "關");
			put("weekly", "開");
		}
	};
	
	/**
	 * Maps the host activity's promote-push flag to the display label for the push_random row.
	 */
	private final HashMap<Boolean, String> pushOptions2 = new HashMap<Boolean, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(true, "開");
			put(false, "關");
		}
	};
	
	/**
	 * Maps the text-to-speech type held in the variable store to its row label; bindMenuItemView
	 * resets unknown types to "multiple", and cycleTssMode rotates through these keys.
	 */
	private final HashMap<String, String> Options3 = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("multiple", "連續");
			put("single", "單篇");
		}
	};

	/**
	 * Created lazily by getSettingAdapter and reused, so every notifyDataSetChanged call reaches
	 * the adapter the ListView holds.
	 */
	private BaseAdapter settingAdapter;
	
	protected BaseAdapter getSettingAdapter() {
		if (settingAdapter == null) {
			settingAdapter = new BaseAdapter() {

				@Override
				public int getCount() {
					// Returns 0 while menuKeys is still null, i.e. before onResumeBase has loaded
					// the array.
					if(menuKeys !=null && menuKeys.length >0) {
						// A signed-in user hides the leading login row, e.g. keys
						// {"login","about","version"} give a count of 2 instead of 3.
						if(menuKeys[0].equals("login") && getImplemetationHolder().getOneConfig().getOneUser() !=null)
							return menuKeys.length - 1;
						return menuKeys.length;
					}
					return 0;
				}

				@Override
				public Object getItem(int position) {
					if(menuKeys !=null && menuKeys.length >0) {
						// Shifts positions by one to match getCount, so with the example above
						// position 0 yields "about", not "login".
						if(menuKeys[0].equals("login") && getImplemetationHolder().getOneConfig().getOneUser() !=null) {
							return menuKeys[position + 1];//skip if user has login
						}
						return menuKeys[position];
					}
					return null;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return bindMenuItemView(position, convertView, parent);
				}

			};

		}

		return settingAdapter;
	}
	
	protected View bindMenuItemView(int position, View convertView, ViewGroup parent){
		// The key comes from the adapter, not menuKeys, so the hidden login row is accounted for.
		String key = String.valueOf(getSettingAdapter().getItem(position));
		// Recycled views are reused as is, so every branch below must set whatever it changes, or
		// a previous row's state leaks in.
		View view = convertView != null ? convertView : activityRef.get().getLayoutInflater().inflate(R.layout.setting_menus_style, parent, false);
		ImageView iv_left = (ImageView)view.findViewById(R.id.iv_left);
		TextView tv_left = (TextView) view.findViewById(R.id.tv_left);
		TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
		ImageView iv_right = (ImageView)view.findViewById(R.id.iv_right);
		// Resets the background on each bind because the go_ rows switch it to setting_text and a
		// recycled view would keep that color.
		view.setBackgroundResource(R.color.setting_background);

		String title = null;
		String subtitle = null;
		
		// -1 marks "no icon"; after the branches, any non-positive value clears the left image.
		int iconRes = -1;
		// Binding the login row also updates the account header as a side effect, keeping it in
		// step with the sign-in state each time the list redraws.
		if (key.equals("login")) {
			if (getImplemetationHolder().getOneConfig().getOneUser() != null){
				title = getResources().getString(R.string.title_account_logout);
				showLoginInfo(true);
			}
			else{
				title = getResources().getString(R.string.setting_account_login);
				showLoginInfo(false);
			} 				
			iconRes = R.drawable.ic_person_black_24dp;
			if(iv_right !=null)
				iv_right.setVisibility(View.VISIBLE);
		}
		else if (key.equals("about")) {
			iconRes = R.drawable.setting_about;				
			title = "關於我們";
		}
		else if (key.equals("release")) {
			title = getResources().getString(R.string.setting_menu_release);
			iconRes = R.drawable.setting_trash;
			if(iv_right !=null)
				iv_right.setVisibility(View.VISIBLE);
		}
		else if (key.equals("tts_mode")) {
			iconRes = R.drawable.ic_headset_black_24dp;
			// Falls back to and stores "multiple" when the saved type has no label, so the row and
			// later cycling always start from a known key.
			if(Options3.get(getImplemetationHolder().getVariableStore().getTssType()) == null)
				getImplemetationHolder().getVariableStore().setTssType("multiple");
			subtitle = Options3.get(getImplemetationHolder().getVariableStore().getTssType());
			if(iv_right !=null)
				iv_right.setVisibility(View.VISIBLE);
			title = "朗讀模式";
		}
		else if (key.equals("push")) {								
			// The value and icon both come from the host activity's current push type; "none"
			// selects the off icon, any other type the on icon.
			subtitle = pushOptions.get(((OnerMainBW)getActivity()).getPushType());
			iconRes = (((OnerMainBW)getActivity()).getPushType().equals("none"))?R.drawable.ic_notifications_off_black_24dp:R.drawable.ic_notifications_none_black_24dp;
			if(iv_right !=null)
				iv_right.setVisibility(View.VISIBLE);
			title = "雜誌出刊通知/每週四";
		}
		else if (key.equals("push_random")) {				
			subtitle = pushOptions2.get(((OnerMainBW)getActivity()).getPushPromote());
			iconRes = (((OnerMainBW)getActivity()).getPushPromote())?R.drawable.ic_notifications_none_black_24dp:R.drawable.ic_notifications_off_black_24dp;
			if(iv_right !=null)
				iv_right.setVisibility(View.VISIBLE);	
			title = "快訊推播通知/不定期";
		}
		else if (key.equals("encourage_us")) {
			title = getResources().getString(R.string.setting_menu_encourage_us);
			iconRes = R.drawable.setting_like;
			if(iv_right !=null)
				iv_right.setVisibility(View.GONE);
		}
		else if (key.equals("feedback")) {				
			iconRes = R.drawable.setting_reflect;
			if(iv_right !=null)
				iv_right.setVisibility(View.GONE);				
			title = "意見回饋";
		}
		else if (key.equals("faq")) {
			iconRes = R.drawable.ic_help_outline_black_24dp;
			if(iv_right !=null)
				iv_right.setVisibility(View.GONE);
			title = "FAQ";
		}
		else if (key.equals("issue_code")) {				
			title = CommonHelpers.newBuilderFromString("服務代碼:(").append(getImplemetationHolder().getVariableStore().getIssuedID()).append(")").toString();
			iconRes = R.drawable.ic_priority_high_black_24dp;
			if(iv_right !=null)
				iv_right.setVisibility(View.GONE);
		}
		else if (key.equals("version")) {
			subtitle = Utils.getAppversion().length() >= 5 ? Utils.getAppversion().substring(0, 5)
					: Utils.getAppversion();
			title = getResources().getString(R.string.setting_menu_version);
			iconRes = R.drawable.setting_version;
			if(iv_right !=null)
				iv_right.setVisibility(View.INVISIBLE);
		}
		
		else if (key.equals("external_login")) {
			String userType;
			String externalAccountString;
			if (getImplemetationHolder().getOneConfig().getExternalUser() != null){

				// The external user's level is parsed as an integer; level 1 gets the paid-member
				// label and any other number the general-member label.
				if(Integer.parseInt(getImplemetationHolder().getOneConfig().getExternalUser().getLevel())!= 1)					
					userType = "一般會員";
				else
					userType = "付費會員";

				externalAccountString = getResources().getString(R.string.title_externalaccount_logout)+"\n"
						+"身份： "+userType+"\n"
						+getImplemetationHolder().getOneConfig().getExternalUser().getEmail();

				title = externalAccountString;
			}
			else
				title = getResources().getString(R.string.title_externalaccount_login);

		}	
		else if (key.equals("read_mode")) {
			// The read_mode preference stores a string resource id as decimal text; a missing,
			// empty or unrecognised value is shown as day mode and the day id is written back.
			if(Utils.getPrefValue("read_mode") != null && !"".equals(Utils.getPrefValue("read_mode"))){
				switch(Integer.parseInt(Utils.getPrefValue("read_mode"))){
				case R.string.read_mode_day:
					subtitle = getString(R.string.read_mode_day);
					break;
				case R.string.read_mode_night:
					subtitle = getString(R.string.read_mode_night);
					break;
				default:
					subtitle = getString(R.string.read_mode_day);
					Utils.setPrefValue("read_mode", Integer.toString(R.string.read_mode_day));
					break;
				}
			}else{
				subtitle = getString(R.string.read_mode_day);
				Utils.setPrefValue("read_mode", Integer.toString(R.string.read_mode_day));
			}		
			iconRes = R.drawable.ic_brightness_4_black_24dp;
			title = "顯示模式";
		}
		else if (key.equals("font_size")) {
			title = getResources().getString(R.string.setting_menu_font_size);
			iconRes = R.drawable.ic_format_size_black_24dp;
			SharedPreferences prefs = (SharedPreferences) activityRef.get().getSharedPreferences("CustPrefs", Context.MODE_PRIVATE);
			// The font-size preference stores a dimension resource id; when it is absent,
			// font_smallest_dp is assumed.
			int currentSize = prefs.getInt(ImplemetationHolder.FONT_SIZE_KEY,R.dimen.font_smallest_dp);

			if(currentSize == R.dimen.font_smallest_dp)
				subtitle = getString(R.string.font_smaller);

			else if(currentSize == R.dimen.font_normal_dp)
				subtitle = getString(R.string.font_bigger);

			else if(currentSize == R.dimen.font_bigger_dp)
				subtitle = getString(R.string.font_biggest);

			else{
				// An unrecognised stored size is replaced with font_smaller_dp so later binds and
				// toggles see a known value.
				subtitle = getString(R.string.font_normal);
				SharedPreferences.Editor edtor = prefs.edit();
				edtor.putInt(ImplemetationHolder.FONT_SIZE_KEY, R.dimen.font_smaller_dp);
				edtor.commit();
			}
		}

		else if (key.equals("go_home")) {
			iconRes = R.drawable.ic_home_black_24dp;
			if(iv_right !=null)
				iv_right.setVisibility(View.GONE);
			view.setBackgroundResource(R.color.setting_text);
			title = "首頁";
		}
		else if (key.equals("go_rank")) {
			iconRes = R.drawable.ic_whatshot_black_24dp;
			if(iv_right !=null)
				iv_right.setVisibility(View.GONE);
			view.setBackgroundResource(R.color.setting_text);
			title = "熱門文章";
		}
		else if (key.equals("go_new")) {
			iconRes = R.drawable.ic_flash_on_black_24dp;
			if(iv_right !=null)
				iv_right.setVisibility(View.GONE);
			view.setBackgroundResource(R.color.setting_text);
			title = "最新文章";
		}
		else if (key.equals("go_bookmark")) {
			iconRes = R.drawable.ic_star_rate_black_18dp;
			if(iv_right !=null)
				iv_right.setVisibility(View.GONE);
			view.setBackgroundResource(R.color.setting_text);
			title = "知識盒";
		}
		else if (key.equals("go_subscribe")) {
			iconRes = R.drawable.ic_local_grocery_store_black_24dp;
			if(iv_right !=null)
				iv_right.setVisibility(View.GONE);
			view.setBackgroundResource(R.color.setting_text);
			title = "訂閱設定";
		}
		else if (key.equals("go_settings")) {
			iconRes = R.drawable.ic_settings_black_24dp;
			if(iv_right !=null)
				iv_right.setVisibility(View.GONE);
			view.setBackgroundResource(R.color.setting_text);
			title = "閱讀設定";
		}

		// Title and value are always written, falling back to an empty string, so a recycled view
		// never keeps the previous row's text.
		if(iv_left != null)
			if(iconRes > 0)
				iv_left.setImageResource(iconRes);
			else
				iv_left.setImageResource(0);

		if(tv_left != null)
			if(!TextUtils.isEmpty(title))
				tv_left.setText(title);
			else
				tv_left.setText("");

		if(tv_right != null)
			if(!TextUtils.isEmpty(subtitle))
				tv_right.setText(subtitle);
			else
				tv_right.setText("");

		return view;
	}
	
	/**
	 * Filled from menuArrayId in onResumeBase when empty; null until then, which the adapter
	 * treats as an empty list.
	 */
	protected String []menuKeys;

	@Override
	public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting, container, false);
	}

	@Override
	public void onViewCreatedBase(View view, Bundle savedInstanceState) {
		super.onViewCreatedBase(view, savedInstanceState);

		// The adapter is attached here, but it reports no rows until onResumeBase has loaded
		// menuKeys.
		lvSettingMenu = (ListView) view.findViewById(R.id.lv_settings);
		if(lvSettingMenu !=null) {
			lvSettingMenu.setAdapter(getSettingAdapter());						
			lvSettingMenu.setOnItemClickListener(this);
		}
		
		loginButton =  (TextView) view.findViewById(R.id.tv_login);
		// The header button label starts as the logout text only when a user is signed in at view
		// creation.
		if(getImplemetationHolder().getOneConfig().getOneUser() !=null){
			showLoginInfo(true);
			loginButton.setText("登出");
		} else {
			showLoginInfo(false);
		}
		
		loginButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// After login or logout the list is rebound so the login row is hidden or shown
				// again, and the activity's toggle is called only for a signed-in user, since the
				// login path already toggles.
				toggleLogin();
				getSettingAdapter().notifyDataSetChanged();
				if(getImplemetationHolder().getOneConfig().getOneUser() != null)
					((OnerMainBW)getActivity()).toggle();
			}
		});
	}

	TextView loginButton;
	  
	@Override
	public void onResumeBase() {
		super.onResumeBase();
		// Loaded only once; later resumes keep the existing array.
		if(menuKeys == null || menuKeys.length <=0 )
			menuKeys = getResources().getStringArray(menuArrayId);
		
		// A leading "login" key that the adapter no longer returns at position 0 means a user is
		// signed in, so the account header is shown.
		if(menuKeys[0].equals("login") && !getSettingAdapter().getItem(0).equals("login"))
			showLoginInfo(true);
		else
			showLoginInfo(false);
	}
	
	public void refresh(){
		getSettingAdapter().notifyDataSetChanged();
	}

	//when somebody click the  item at the list,redirect to different action

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

		// Resolved through the adapter so the position matches the displayed rows even when the
		// login row is hidden.
		String key = String.valueOf(getSettingAdapter().getItem(position));

		if (key.equals("login")) { //open login page
			toggleLogin();
		} else if (key.equals("external_login")){
			toggleExternalLogin();
		} else if (key.equals("read_mode")){
			toggleReadMode();
		} else if (key.equals("font_size")){
			toggleFontSize();
		} else if (key.equals("release")){
			confirmClearCache(null);

		} else if (key.equals("push")){
			cyclePushType();

		} else if (key.equals("push_random")){
			togglePushPromote();

		} else if (key.equals("tts_mode")){
			cycleTssMode();

		} else if (key.equals("about")){
			openAboutPage();

		} else if (key.equals("version")){
			showVersionInfo();

		} else if (key.equals("encourage_us")){
			openMarketPage();

		} else if (key.equals("feedback")){

			sendFeedbackMail();

		} else if (key.equals("faq")) {
			OnerMainBW na = (OnerMainBW) getActivity();
			na.callWebView("http://ipad.magazine.example/adclick.php?id=32032");
			na.toggle();
		} else if (key.equals("go_home")) {
			OnerMainBW na = (OnerMainBW) getActivity();
			na.callHomePage();
			na.toggle();
		} else if (key.equals("go_bookmark")) {
			OnerMainBW na = (OnerMainBW) getActivity();
			na.callBookmarkPage(0);
			na.toggle();
		} else if (key.equals("go_subscribe")) {
			OnerMainBW na = (OnerMainBW) getActivity();
			na.callPurchasePage();
			na.toggle();
		} else if (key.equals("go_rank")) {
			OnerMainBW na = (OnerMainBW) getActivity();
			
			// When no section of the requested type exists the method returns without navigating
			// or toggling the activity; the go_new branch below follows the same rule.
			ArrayList<ROSection> secs = getImplemetationHolder().getSectionListByType(2);
			if(secs.size() <=0)
				return;
			na.callSectionPage(secs.get(0));
			na.toggle();
		} else if (key.equals("go_new")) {
			OnerMainBW na = (OnerMainBW) getActivity();
			
			ArrayList<ROSection> secs = getImplemetationHolder().getSectionListByType(100001);
			if(secs.size() <=0)
				return;
			na.callSectionPage(secs.get(0));
			na.toggle();
		} else if (key.equals("go_settings")) {
			OnerMainBW na = (OnerMainBW) getActivity();
			na.callReadingSettingPage();
			na.toggle();
		} 
	}


	public void showLoginInfo(boolean show){
		// Uses getView(), so it must only run while the fragment's view exists.
		accountRegion = (LinearLayout)getView().findViewById(R.id.ll_account_region);

		if(show){		
			if(accountRegion != null){
				accountRegion.setVisibility(View.VISIBLE);
				// Restores wrap-content height, undoing the zero-height params set when hiding.
				accountRegion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			String accountTypeText = "";

			if(getImplemetationHolder().isPayUser())
				accountTypeText = "付費會員";
			else
				accountTypeText = "一般會員";

			// Precondition: a signed-in user exists whenever show is true, as this reads that
			// user's email directly.
			String email = getImplemetationHolder().getOneConfig().getOneUser().getEmail();

			accountTypeView = (TextView)getView().findViewById(R.id.tv_account_type);
			accountEmailView = (TextView)getView().findViewById(R.id.tv_account);

			if(accountTypeView != null){
				accountTypeView.setText(accountTypeText);	
			}

			if(accountEmailView != null){
				accountEmailView.setText(email);	
			}			

		}else{			
			if(accountRegion != null){
				// collapse the account region to zero height
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);				
				// Collapses by height rather than visibility, so showing again only has to replace
				// the layout params.
				params.height = 0;
				accountRegion.setLayoutParams(params);
				accountRegion.invalidate();
			}
		}
	}

	// log out after confirmation, or open the login page
	protected void toggleLogin() {
		// Signed in: asks for confirmation before logging out. Not signed in: toggles the activity
		// and opens the member page at index 0.
		if (getImplemetationHolder().getOneConfig().getOneUser() != null) {
			
			AlertDialogBuilder alert = new AlertDialogBuilder(activityRef.get());
			alert.setMessage(getResources().getString(R.string.setting_is_logout));
			alert.setPositiveButton(new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface d, int s) {
					// Clearing the user is what makes the adapter show the login row again and
					// makes the header collapse on the next bind.
					getImplemetationHolder().getOneConfig().setOneUser(null);
					Utils.setPrefValue("BookmarkUpdateTime", null);
					
					// Refreshes the list and the activity on a posted runnable, after the dialog
					// callback returns.
					getView().post(new Runnable(){
						@Override
						public void run() {
							getSettingAdapter().notifyDataSetChanged();
							((OnerMainBW)activityRef.get()).callRefresh();							
						}
					});					
				}});			
			alert.setNegativeButton(new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {}

			});	

			alert.show();
		} else {
			(((OnerMainBW)activityRef.get())).toggle();
			(((OnerMainBW)activityRef.get())).callMemberFragment(0);
		}
	}


	// version info
	protected void showVersionInfo() {
		String infor = CommonHelpers.newBuilderFromString("服務識別碼： ").append(getImplemetationHolder().getVariableStore().getIssuedID()).toString();

		if(Utils.getDevelopMode()
				|| getImplemetationHolder().getVariableStore().getForcePreviewMode()) {
			infor = CommonHelpers.joinStrings(infor, "\n預覽模式執行中");
		}
		Utils.toastText(infor, true);
	}

	// ask the user whether to clear cached data and free storage
	protected void confirmClearCache(android.view.View.OnLayoutChangeListener listener) {		

		final AlertDialogBuilder alert = new AlertDialogBuilder(activityRef.get());
		alert.setMessage("是否確定要清除暫存資料，釋放儲存空間？").setCancelable(true);
		alert.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				alert.dismiss();
				// Sets the holder's stop-data-access flag before clearing, and the delayed task
				// sets it back to false once clearing is finished.
				getImplemetationHolder().setStopDataAccess(true);
				// The progress dialog is shown first; the clearing work is then posted with a 100
				// ms delay on the root view, so it runs on the UI thread after the dialog has been
				// scheduled to appear.
				final ProgressDialogBuilder progress = new ProgressDialogBuilder((Activity) activityRef.get());

				progress.setTitle("").setMessage("清除中，請稍待。。。。。").setIndeterminate(false).setCancelable(false)
				.setOnCancelListener(null).show();

				((BaseActivity)activityRef.get()).getRootView().postDelayed(new Runnable(){
					public void run(){					
						// Clears the database cache through the activity's adapter, sets the
						// bookmark update time to "0" and purges cached files, in that order,
						// before the progress dialog is cancelled.
						getImplemetationHolder().getROContentManager().clearDbCache(((RootActivity)activityRef.get()).getOneDbadapter());

						Utils.setPrefValue("BookmarkUpdateTime", "0");						
						getImplemetationHolder().purgeCachedFile();					

						progress.cancel();

						final AlertDialogBuilder doneAlert = new AlertDialogBuilder(activityRef.get());
						doneAlert.setMessage("資料清除成功！").setCancelable(true);				
						// Data access is re-enabled before the success alert is shown.
						getImplemetationHolder().setStopDataAccess(false);	
						doneAlert.setPositiveButton(new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface d1, int d2){
								doneAlert.dismiss();
							}
						});
						doneAlert.show();
					}					
				}, 100);				
			}});

		alert.setNegativeButton(new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {}

		});	

		alert.show();
	}


	// open market page
	protected void openMarketPage() {
		Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
		// Builds a market-scheme details URI for this app's own package name.
		marketIntent.setData(Uri.parse(CommonHelpers.newBuilderFromString("market://details?id=").append(getActivity().getApplicationContext().getPackageName()).toString()));
		// When no app can handle the market URI, the ActivityNotFoundException is caught and
		// nothing happens.
		try {
			activityRef.get().startActivity(marketIntent);
		} catch (android.content.ActivityNotFoundException ex) {
		}
		}

	//open about page
	protected void openAboutPage() {
		((OnerMainBW)getActivity()).callAboutFragment(0);
		((OnerMainBW)activityRef.get()).toggle();
	}


	/**
	 * Mirrors toggleLogin for the external account: a confirmed logout clears the external user,
	 * and otherwise a member fragment is opened in external-login mode.
	 */
	protected void toggleExternalLogin() {

		if (getImplemetationHolder().getOneConfig().getExternalUser()!= null) {

			AlertDialogBuilder alert = new AlertDialogBuilder(activityRef.get());
			alert.setMessage("是否確定要登出abStore會員");
			alert.setPositiveButton(new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface d, int s) {
					getImplemetationHolder().getOneConfig().setExternalUser(null);
					getSettingAdapter().notifyDataSetChanged();

					getView().post(new Runnable(){
						@Override
						public void run() {
							((OnerMainBW)activityRef.get()).callRefresh();
						}});			
				}});			
			alert.setNegativeButton(new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {}

			});	

			alert.show();
		}else{
			(((OnerMainBW)activityRef.get())).toggle();

			// Opens the member page inside R.id.content and finds an existing one by the
			// "MemberFragment" tag, so only one such fragment is kept in the container.
			FragmentManager fm =  getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			MemberFragment existMemberFrag = (MemberFragment)fm.findFragmentByTag("MemberFragment");
			Bundle bundle = new Bundle();
			bundle.putBoolean("isExternalLogin", true);
			// A new fragment is added over the current content, whose visible fragment is hidden,
			// and the transaction goes on the back stack so Back returns to the hidden page.
			if(existMemberFrag == null) {
				MemberFragment f = createMemberFragment();
				f.setArguments(bundle);
				transaction.add(R.id.content, f, "MemberFragment");
				Fragment visibleFrag = fm.findFragmentById(R.id.content);
				if(visibleFrag != null) {
					transaction.hide(visibleFrag);
				}
				transaction.addToBackStack(getClass().getName());

			} else {
				// The arguments are replaced so the reused fragment also gets isExternalLogin set
				// to true.
				existMemberFrag.setArguments(bundle);
				// fragment already exists; re-attach it so it is rebuilt
				transaction.detach(existMemberFrag);
				transaction.attach(existMemberFrag);
				transaction.show(existMemberFrag);
			}
			transaction.commit();
		}
	}

	
	@Override
	public com.galdador.customize.ImplemetationHolder getImplemetationHolder() {
		// Narrows the base class's holder to the customize subtype, so the cast fails if the base
		// returns any other holder type.
		return (com.galdador.customize.ImplemetationHolder) super.getImplemetationHolder();
	}


	protected void sendFeedbackMail() {
		StringBuffer notes = new StringBuffer();		
		// The mail body carries the service issued ID and the platform SDK level, followed by a
		// hint asking for device model and OS version.
		notes.append(CommonHelpers.newBuilderFromString("服務識別碼:").append(getImplemetationHolder().getVariableStore().getIssuedID()).append("\n").toString());
		notes.append("sdk版本:"+android.os.Build.VERSION.SDK_INT+"\n").append("\n");
		notes.append("＊若使用上有任何問題，請提供目前使用的載具型號、作業系統版本").append("").append("");

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type together with the chooser offers mail-capable apps; if none can
		// handle it, the exception is swallowed.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{getResources().getString(R.string.feedback_mail)});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.suggestion_mail_subtitle));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, notes.toString());

		try {
			activityRef.get().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) { // 例外処理
		}
		
	}


	/**
	 * Moves the TTS type to the key after the current one in Options3's key-set order, wrapping
	 * around to the first key.
	 */
	protected void cycleTssMode() {
		
		String nextMode;
		String currentType = getImplemetationHolder().getVariableStore().getTssType();
		
		// Index of the current key in iteration order; if the key is not found, the loop ends with
		// index equal to the map size.
		int index = 0;
		for(String key:Options3.keySet()){
			if(key.equals(currentType))
				break;
			index++;
		}	

		// With two keys: current at 0 becomes 1, current at 1 becomes 2 and wraps to 0, and a
		// missing key gives 3, which also wraps to 0.
		index++;
		int maxSize = Options3.size();
		if(index >= maxSize)
			index = 0;

		// Uses the same HashMap iteration order as the search loop above, so the index points at
		// the intended key.
		nextMode = (String)(Options3.keySet().toArray()[index]);

		getImplemetationHolder().getVariableStore().setTssType(nextMode);

		getSettingAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Rotates the stored size smallest to smaller to normal to bigger and back to smallest; any
	 * other stored value becomes smaller.
	 */
	protected void toggleFontSize() {

		SharedPreferences prefs = (SharedPreferences) activityRef.get().getSharedPreferences("CustPrefs", Context.MODE_PRIVATE);
		int currentSize = prefs.getInt(ImplemetationHolder.FONT_SIZE_KEY,R.dimen.font_smallest);
		int newSize;

		SharedPreferences.Editor edtor = prefs.edit();

		if (currentSize == R.dimen.font_smallest_dp)
			newSize = R.dimen.font_smaller_dp;
		else if(currentSize == R.dimen.font_normal_dp)
			newSize = R.dimen.font_bigger_dp;
		else if(currentSize == R.dimen.font_bigger_dp)
			newSize = R.dimen.font_smallest_dp;
		else if(currentSize == R.dimen.font_smaller_dp)
			newSize = R.dimen.font_normal_dp;
		else {
			newSize = R.dimen.font_smaller_dp;
		}
		edtor.putInt(ImplemetationHolder.FONT_SIZE_KEY, newSize);
		edtor.commit();

		// If a ContentFragment is present it refreshes itself and the top back-stack entry is
		// popped, then the menu rows re-render with the new size label.
		FragmentManager fm = getFragmentManager();
		ContentFragment nf = (ContentFragment)fm.findFragmentByTag("ContentFragment");
		if(nf != null){
			nf.callRefresh();
			fm.popBackStack();
		}		

		getSettingAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Flips the stored read_mode between the night and day resource ids, then asks each
	 * BaseFragment in this manager to refresh so the new mode applies.
	 */
	protected void toggleReadMode() {

		String currentMode = Utils.getPrefValue("read_mode");
		int newMode;
		if(currentMode != null && Integer.parseInt(currentMode) == R.string.read_mode_night) {
			newMode = R.string.read_mode_day;
			Utils.setPrefValue("read_mode", Integer.toString(newMode));
		}
		else if(Integer.parseInt(currentMode) == R.string.read_mode_day) {
			newMode = R.string.read_mode_night;
			Utils.setPrefValue("read_mode", Integer.toString(newMode));
		}

		// Fragments that are null or not BaseFragment instances are skipped.
		Collection<Fragment> frags = getFragmentManager().getFragments();
		for(Fragment frag:frags)
			if(frag !=null && BaseFragment.class.isAssignableFrom(frag.getClass()))
				((BaseFragment)frag).callRefresh();

		getSettingAdapter().notifyDataSetChanged();
	}

	/**
	 * Factory used by toggleExternalLogin when no member fragment exists yet; subclasses can
	 * supply a different member page.
	 */
	protected MemberFragment createMemberFragment() {
		return new MemberFragmentBW();	
	}

	/**
	 * Inverts the host activity's promote-push flag and redraws the rows, so the push_random label
	 * and icon follow the new value.
	 */
	protected void togglePushPromote() {		

		boolean currentValue = ((OnerMainBW)getActivity()).getPushPromote();
		((OnerMainBW)getActivity()).setPushPromote(!currentValue);

		getSettingAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Uses the same next-key-with-wrap rule as cycleTssMode, over pushOptions' keys, and stores
	 * the result on the host activity.
	 */
	protected void cyclePushType() {

		String pushType = ((OnerMainBW)getActivity()).getPushType();		

		// Index of the current push type in iteration order, or the map size if the type is not a
		// key.
		int index = 0;
		for(String key:pushOptions.keySet()){
			if(key.equals(pushType))
				break;
			index++;
		}

		// With two options the result is always the other key, and an unknown type falls back to
		// the first key in iteration order.
		index++;
		int maxSize = pushOptions.size();
		if(index >= maxSize)
			index = 0;

		String nextMode = (String)(pushOptions.keySet().toArray()[index]);

		((OnerMainBW)getActivity()).setPushType(nextMode);

		getSettingAdapter().notifyDataSetChanged();
	}
}
