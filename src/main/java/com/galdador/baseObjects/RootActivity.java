/*
 * Base activity that fixes the order of the creation hooks, shows network state on an indicator
 * view and a menu item, and opens the settings, bookmark, purchase and content screens, whose
 * classes subclasses can swap. Extras from the launch intent drive a background login and are
 * copied onto intents for the next screen. A share token is read from the launching intent, or
 * from a newer one in onNewIntent, and stored in the token field. About a second after fragments
 * resume, that token is used once to fetch an article in the background and open it.
 */
package com.galdador.baseObjects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galdador.interfaces.INetworkChangeHandler;
import com.galdador.logger.Utils.BaseReceiver;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;
import com.galdador.newone.android.tasks.UserAccountThread;
import com.galdador.newone.android.ui.phone.BookmarkDetail;
import com.galdador.newone.android.ui.Content;
import com.galdador.newone.android.ui.phone.PurchaseActivity;
import com.galdador.newone.android.ui.phone.Settings;
import com.galdador.newoner.android.R;
import com.galdador.util.ImplemetationHolder;
import com.libs.dataBase.BaseDaoManager;
import com.libs.dataBase.ListController;
import com.libs.framworks.BaseActivity;
import com.libs.framworks.MyThread;

import java.util.HashMap;
import java.util.Map;

import org.pribeno.rodata.ROContent;
import org.json.JSONException;

/**
 * Subclasses must supply getImplemetationHolder, which provides the database adapter, the token
 * reader, the content manager and the download thread used throughout this class.
 */
@SuppressLint("NewApi")
public abstract class RootActivity extends BaseActivity {
	/**
	 * Stored by onPrepareOptionsMenu and read by reFreshConnectedLight, so that method relies on
	 * the menu having been prepared first.
	 */
	private Menu optionsMenu;
	// ===========================================================
	// Constants
	// ===========================================================
	public static final int REQUEST_FRO_PURCHASE = 0;

	// ===========================================================
	// Fields
	// ===========================================================
	private View.OnClickListener statusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The message starts as the not-connected text and is swapped only if the network is
			// up when the icon is tapped, so the dialog reflects the state at tap time, not when
			// the icon was drawn.
			String networkStatusMessage = RootActivity.this.getResources().getString(R.string.msg_network_no_connected);
			if (isNetworkConnected()) {
				networkStatusMessage = RootActivity.this.getResources().getString(R.string.msg_network_ok);
			}
			new AlertDialog.Builder(RootActivity.this).setMessage(networkStatusMessage)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).show();
		}
	};
	/**
	 * Registered with BaseReceiver on every onResume; its callback is empty, so a network change
	 * does not by itself redraw either indicator.
	 */
	INetworkChangeHandler networkChangeHandler = new INetworkChangeHandler() {
		@Override
		public void onNetworkChanged(Boolean pCheck) {
		}
	};
	/**
	 * Set from launch extras by intentUserLogin and passIntentToNextActivity; when the current
	 * intent has no extras at all, earlier values stay and are forwarded again.
	 */
	String account = null, password = null;
	/**
	 * Filled by passIntentToNextActivity; a non-null value is forwarded and marks this activity's
	 * intent single-top.
	 */
	String bookId = null, articleId = null;

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	
	public void setOneDbadapter(OneDbAdapter oneDbAdapter) {
		// no-op: the adapter always comes from the ImplemetationHolder
	}
	
	/**
	 * Delegates on every call, so the adapter is whatever the holder currently returns.
	 */
	public OneDbAdapter getOneDbadapter() {
		return getImplemetationHolder().getOneDbAdapter();
	}

	/**
	 * Subclasses should override this function and return its real instance.
	 * 
	 * @return subclass 的 ImplemetationHolder的實體
	 */
	@Override
	public abstract ImplemetationHolder getImplemetationHolder();

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// So now we can reflect the current states of network connectivity
		getMenuInflater().inflate(R.menu.base, menu);
		return true;
	}

	/**
	 * Final so the order cannot change: the base creation runs first, then the subclass hook
	 * onCreateRoot.
	 */
	@Override
	protected final void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);
		onCreateRoot(savedInstanceState);
	}

	protected void onCreateRoot(Bundle savedInstanceState) {
	}

	/**
	 * init() sets up the network indicator before onCreatedRoot, so subclass code in that hook
	 * finds the indicator already bound.
	 */
	@Override
	protected final void onCreatedBase(Bundle savedInstanceState) {
		super.onCreatedBase(savedInstanceState);
		init();
		onCreatedRoot(savedInstanceState);
	}

	protected void onCreatedRoot(Bundle savedInstanceState) {
	}

	/**
	 * The target class comes from getContentPage, so subclasses can redirect. The article, section
	 * id, highlight text and origin flag travel under fixed extra keys.
	 */
	protected Intent getIntentToContent(ROContent article, String sectionID, String extra, int fromArticleList) {
		Intent intent = new Intent(RootActivity.this, getContentPage());
		intent.putExtra("CONTENT", article);
		intent.putExtra("SECTIONID", sectionID);
		intent.putExtra("highLightedString", extra);
		intent.putExtra("ISFROMARTICLELIST", fromArticleList);
		return intent;
	}
	
	@Override
	protected void getExtrasFromIntent() {
		super.getExtrasFromIntent();
		// Runs after the base extras are parsed; loadContentByToken consumes this value later.
		token = getImplemetationHolder().getShareApp().getToken(getIntent());
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		// savedInstanceState is ignored here. The indicator is bound only if the current layout
		// already contains R.id.iv_status.
		getTAG();
		setNetworkIndicator();
	}
	/**
	 * Expects getExtras() to be non-null, which execExternalAppIntentAction checks. Nothing
	 * happens unless Account, Password and a handler are all present. The login then runs on its
	 * own thread with a fixed PaymentChannel of Linking, and results reach the caller through that
	 * handler.
	 */
	protected void intentUserLogin(Intent intent, Handler handler) {
		account = intent.getExtras().getString("Account");
		password = intent.getExtras().getString("Password");
		if (account != null && password != null && handler != null) {
			Context context =getRootView().getContext();
			showProgressDialog("", true, true);
			Map<String, String> params = new HashMap<String, String>();
			params.put("Email", account);
			params.put("Password", password);
			params.put("PaymentChannel", "Linking");
			MyThread myThreadForLogin = new MyThread(new UserAccountThread(context,
					handler, 0, params,
					getImplemetationHolder()));
			myThreadForLogin.start();
		}
	}
	/**
	 * Fragments always go into the R.id.content container, so the layout must contain that id.
	 */
	public void addFragmentByTag(Fragment fragment, String tag) {
		super.addFragmentByTag(R.id.content, fragment, tag);
	}

	protected void init() {
		init(null);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public void callContentPage(ListController<ROContent> feedList, ROContent currentContent,
			String currentFeed, String extra, int fromArticleList) {
		// getIntentToContent may be overridden; a null intent raises an exception instead of
		// silently starting nothing.
		Intent intent = getIntentToContent(currentContent, currentFeed, extra, fromArticleList);
		if (intent == null) {
			throw new NullPointerException("The intent must be created!");
		}
		startActivity(intent);
	}
	protected void callBookmarkPage() {
		Intent i = new Intent(RootActivity.this, getBookmarkPage());
		// The title extra is null when no resources are available.
		i.putExtra("listTitleName", getResources()!=null ? getResources().getString(R.string.bookmark_page_name) : null);
		startActivity(i);
	}
	protected void callPreferencePage() {
		callPreferencePage(false);
	}
	/**
	 * Uses the application context and passes 0 for both animations, so the settings screen
	 * appears without a transition. The flag is stored under the extra key loginPanel.
	 */
	protected void callPreferencePage(final  Boolean  loginPannel) {
		Intent intent = new Intent(getApplicationContext(), getSettingPage());
		intent.putExtra("loginPanel",loginPannel);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	protected void execExternalAppIntentAction(){
		execExternalAppIntentAction(null);
	}
	/**
	 * The login path runs only when the intent carries extras; with a null handler, as from the
	 * no-argument overload, intentUserLogin does nothing.
	 */
	protected void execExternalAppIntentAction(final Handler handler) {

		Intent intent = getIntent();
		if(intent.getExtras() != null)
		{
			intentUserLogin(intent,handler);
		}
	}
	protected void callPurchasePage() {
		Intent intent = new Intent(getApplicationContext(), getPurchasePage());
		intent.putExtra("listTitleName", getResources() != null ? getResources().getString(R.string.purchase_title) : null);
		// Request code REQUEST_FRO_PURCHASE (0) lets an onActivityResult override recognise the
		// return from the purchase screen.
		startActivityForResult(intent, REQUEST_FRO_PURCHASE);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	/**
	 * Layouts without R.id.iv_status skip the indicator. light02 is shown when connected and
	 * light03 when not, the same pair used for the menu item.
	 */
	private void setNetworkIndicator() {
		ImageView status = (ImageView) findViewById(R.id.iv_status);
		if (status == null) {
			return;
		}
		status.setImageResource((isNetworkConnected()) ? R.drawable.light02 : R.drawable.light03);
		status.setOnClickListener(statusClickListener);
	}

	protected Boolean isNetworkConnected() {
		return Utils.hasNetwork();
	}

	// ===========================================================
	// Override Methods
	// ===========================================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts as back. The network-status item returns false before reaching the superclass,
		// so it is reported as not handled here.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		if (item.getItemId() == R.id.action_cart) {
			callPurchasePage();
			return true;
		}
		if (item.getItemId() == R.id.action_settings) {
			callPreferencePage();
			return true;
		}
		if (item.getItemId() == R.id.action_netstatus) {
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is stored before the refresh because reFreshConnectedLight reads the field, not
		// the parameter.
		optionsMenu = menu;
		reFreshConnectedLight();
		return super.onPrepareOptionsMenu(menu);
	}

	public void reFreshConnectedLight() {
		// refresh connected light icon after onPrepareOptionsMenu executed.
		MenuItem item = optionsMenu.findItem(R.id.action_netstatus);
		if (item != null) {
			item.setIcon((isNetworkConnected()) ? R.drawable.light02 : R.drawable.light03);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		getTAG();
	}

	@Override
	protected void onStop() {
		getTAG();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		getTAG();
		// Removes the delayed token load posted in onResumeFragments so it cannot run after
		// destruction.
		tokenLoadHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		getTAG();

		// set network event listener
		BaseReceiver.setOnNetworkChangedHandler(networkChangeHandler);
		// The receiver handler and the download thread are started before the superclass resume
		// runs.
		getImplemetationHolder().startContentDownloadThread();
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		getTAG();
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null)
		{
			// The new intent's token wins; if it is empty, the token from getIntent() is used
			// instead. For example, an empty new token with "abc" in getIntent() leaves token as
			// "abc".
			token = TextUtils.isEmpty( getImplemetationHolder().getShareApp().getToken(intent) ) ? getImplemetationHolder().getShareApp().getToken( getIntent() )
							: getImplemetationHolder().getShareApp().getToken(intent);
		}
		
	}

	/**
	 * Copies login and deep-link extras onto the outgoing intent and returns that same object. The
	 * single-top flags go on getIntent(), the intent that started this activity. Password is
	 * copied whenever Account is non-null, even if Password itself is null.
	 */
	protected Intent passIntentToNextActivity(Intent intent) {
		Intent thisIntent = getIntent();
		if (thisIntent.getExtras() != null)
		{
			account = thisIntent.getExtras().getString("Account");
			password = thisIntent.getExtras().getString("Password");
			bookId = thisIntent.getExtras().getString("BookID");
			articleId = thisIntent.getExtras().getString("ArticleID");
		}
		if (account != null) {
			intent.putExtra("Account", account);
			intent.putExtra("Password", password);
		}
		if (bookId != null)
		{
			if (getNextActivity() != null)
			{
				try {
					// Any exception from finishing the other activity is swallowed so forwarding
					// still completes.
					getNextActivity().finish();
				} catch (Exception e) {
				}
			}
			thisIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("BookID", bookId);
		}
		if (articleId != null)
		{
			intent.putExtra("ArticleID", articleId);
			thisIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		return intent;
	}

	/**
	 * Returns none by default; subclasses may return an open activity to close when a BookID is
	 * forwarded.
	 */
	protected Activity getNextActivity() {
		return null;
	}

	protected String token;
	/**
	 * Bound to the main looper so the delayed token load runs on the UI thread; onDestroy clears
	 * its pending work.
	 */
	private final Handler tokenLoadHandler = new Handler(Looper.getMainLooper());
	/**
	 * Empty ids are ignored. The lookup runs in the background behind a progress dialog. A status
	 * of "0" shows a taken-down toast; any other status opens the content page with the title
	 * trimmed. A null result, whether not found or from a caught exception, shows a not-retrieved
	 * toast.
	 */
	public void loadContentByArticleID(final String articleID) {
		if(!TextUtils.isEmpty(articleID)){
			AsyncTask<Void, Void, ROContent> loadArticleTask=new AsyncTask<Void, Void, ROContent>() {
				protected ROContent loadArticle(){
					if (!TextUtils.isEmpty(articleID))
					{
						System.out.println("單獨開啟文章頁articleID: " + articleID);
						try {
							return getImplemetationHolder()
								.getROContentManager().getContentsByContentID(articleID);
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}
					return null;
				}
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgressDialog("載入中", Boolean.FALSE, Boolean.TRUE);
				}
				
				@Override
				protected ROContent doInBackground(Void... params) {
					return loadArticle();
				}
				
				@Override
				protected void onPostExecute(ROContent roArticle) {
					super.onPostExecute(roArticle);
					dismissProgressDialog();
					String showText = null;
					if(roArticle!=null){
						if (!"0".equals(roArticle.getStatus())) {
							roArticle.setTitle(roArticle.getTitle().trim());
							callContentPage(null, roArticle, roArticle.getSectionID(), null,0);
						} else {
							showText ="此篇文章已下架。";
						}
					}
					else{
						showText ="未取得文章。";
					}
					
					if(showText!=null && showText.length()>0){
						Utils.toastText(showText,true);
					}
				}
			};
			loadArticleTask.execute();
		}
	}

	protected void loadContentByToken() {
		if (!TextUtils.isEmpty(token)) {
			final String loadToken = token;
			// Cleared on the main thread before the load starts, so each token is tried only
			// once. Later resumes reload only if a new token has been set by then.
			token = null;
			AsyncTask<Void, Void, BaseDaoManager.RORestResult<ROContent>> loadArticleTask = new AsyncTask<Void, Void, BaseDaoManager.RORestResult<ROContent>>() {

				protected BaseDaoManager.RORestResult<ROContent> loadArticle() {
					if (!TextUtils.isEmpty(loadToken)) {
						// the token itself is a credential and stays out of the log
						System.out.println("分享/贈送文章功能: 取得之token為 ");
						try {
							BaseDaoManager.RORestResult<ROContent> result = getImplemetationHolder()
									.getROContentManager().ReceiveArticle(loadToken);
							return result;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return null;
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgressDialog("載入中", Boolean.FALSE, Boolean.TRUE);
				}

				@Override
				protected BaseDaoManager.RORestResult<ROContent> doInBackground(Void... params) {
					return loadArticle();
				}

				@Override
				protected void onPostExecute(BaseDaoManager.RORestResult<ROContent> result) {
					super.onPostExecute(result);
					dismissProgressDialog();
					String showText = null;
					// A null result, from an empty token or a JSON error, shows nothing. When
					// successful with a non-null article, Authed "1" opens the bookmark list and
					// any other value except "0" returns silently; for example, "2" does nothing.
					// With Authed "0", the article opens unless its status is "0". An unsuccessful
					// result toasts the server message.
					if (result != null) {
						if (result.successful) {
							ROContent article = result.getRoObject();
							if (article != null) {
								if (!"0".equals(result.Authed)) {
									if ("1".equals(result.Authed)) {
										// 開啟書櫃
										BookmarkDetail.isBookmarkList = false;
										callBookmarkPage();
									}
									return;
								}
								if (!"0".equals(article.getStatus())) {
									callContentPage(null, article, article.getSectionID(), null, 0);
									return;
								} else {
									showText ="此篇文章已下架。";
								}
							} else {
								showText ="未取得文章。";
							}
						} else {
							showText =result.message;
						}
						Utils.toastText(showText,true);
					}
				}
			};
			loadArticleTask.execute();

		}
	}

	/**
	 * These overridable class hooks decide which screens the call methods above start.
	 */
	protected Class<?> getSettingPage() {
		return Settings.class;
	}

	protected Class<?> getBookmarkPage() {
		return BookmarkDetail.class;
	}

	protected Class<?> getContentPage() {
		return Content.class;
	}
	
	protected Class<?> getPurchasePage() {
		return PurchaseActivity.class;
	}

	/**
	 * Shows a one-button dialog that only dismisses itself.
	 */
	protected void alert(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).show();
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Waits 1000 ms after fragments resume, then attempts the token load on the main thread.
		// Because the token is cleared once used, repeated resumes load it at most once.
		tokenLoadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadContentByToken();
			}
		},1*1000);
	}

}
