/*
 * Runs a two-tab article list, saved bookmarks or received articles, chosen by the static state
 * field. The rows come from the local database through the base class's adaptor, which calls
 * getContentsFromLocal and the REST getters below. Members can sync bookmarks with the server in
 * stages. getBookmarkList fetches remote changes into contentsById, and syncBookmarks applies them
 * locally. It then pushes local rows flagged newUpdate "1" through UpdateBookmark.
 * updateContentsFromRest reloads content for the pulled IDs, and showSyncResult reports
 * updateSuccess and rebuilds the view. The static state and edit-mode flag are shared by every
 * instance and outlive any one fragment.
 */
package com.galdador.android.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.fragments.MemberFragment;
import com.galdador.interfaces.ICursorHandler;
import com.galdador.logger.Utils.BaseDBAdaptor;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;
import com.libs.dataBase.ListController;
import com.libs.framworks.ElasticListView;
import com.libs.userInterfaces.BaseViewHolder;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;
import org.json.JSONException;

/**
 * Handles its own selector, login, register and sync button clicks as the View.OnClickListener
 * registered in onViewCreatedBase.
 */
public class BookmarkFragment extends SectionDetailFragmentForBW implements View.OnClickListener{

	/**
	 * Values taken by setState and compared in every switch on getState(); any other value matches
	 * no case, so state-specific work is skipped.
	 */
	public static final int
				BOOKMARK_PAGE = 0,			// 書籤頁面
				RECEIVE_ARTICLE_PAGE = 1;	// 收到的文章頁面

	/**
	 * Static, so a new instance reopens on the last chosen tab. initView, addPages, the delete
	 * listener, updateConvertView and getContentsFromLocal all branch on it, so set it before
	 * calling initView.
	 */
	private static int state = BookmarkFragment.BOOKMARK_PAGE;
	/**
	 * Edit mode, toggled by the ab_edit menu item. While true, rows show their delete button and
	 * item clicks are ignored.
	 */
	private static boolean showbtn_deleteBtn = false;
	
	// top interval
	protected View topIntervalView;
	// bottom interval
	protected View bottomIntervalView;
	// above list interval
	protected View aboveListIntervalView;
	
	// 同步區 print region
	protected View llSynchronousRegion;		// 同步區
	protected TextView tvSelectorReceiver;	// 收到的文章選項
	protected TextView tvSelectorBookmark;		// 知識盒選項
	protected TextView tvBookmarkMessage;	// 知識盒訊息
	protected TextView tvBookmarkBlankMessage; // 知識盒空白訊息
	
	protected Button btnLogin;
	protected Button btnSynchronization;
	protected Button btnRegister;
	
	private ElasticListView lv_article_list;
	
	/**
	 * Result reported by showSyncResult. syncBookmarks sets it to true at the start, and each
	 * UpdateBookmark call overwrites it.
	 */
	Boolean updateSuccess=true;
	
	/**
	 * Remote bookmark changes keyed by content ID, stored by getBookmarkList's background task and
	 * read by syncBookmarks on the UI thread.
	 */
	LinkedHashMap<String, ROContent> contentsById ;//同步書籤列表
	
	/**
	 * IDs written locally from the server during a sync. It is created in syncBookmarks before
	 * addBookmark appends to it and before updateContentsFromRest iterates it.
	 */
	List<String> pendingContentIds;
	/**
	 * 日期格式
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	
	/**
	 * Toast texts. The fail message is also used when the fetch or sync throws.
	 */
	String syncSuccessMessage = "同步成功";
	String syncFailMessage = "同步失敗1";
	
	
	
	/**
	 * <h1>檢視頁面狀態</h1><br/>
	 * 知識盒頁面:可看到書籤的 ROContent 和<br/>
	 * 收到的文章頁面:預設書籤 false<br/>
	 * @return 頁面狀態 int (see public static int)
	 */
	public static int getState(){ return state; }
	
	/**
	 * <h1>設定知識盒頁面狀態</h1><br/>
	 * <ul>
	 * 	<li>知識盒頁面: BookmarkFragment.BOOKMARK_PAGE </li>
	 * 	<li>收到的文章頁面: BookmarkFragment.RECEIVE_ARTICLE_PAGE </li>
	 * </ul>
	 * @param state
	 */
	public static void setState(int state) { BookmarkFragment.state = state; }

	
	/**
	 * The options menu must be enabled for onCreateOptionsMenuBase to add the edit item. The
	 * footer starts hidden and is shown only during a received-article network fetch.
	 */
	@Override
	public void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);
		setHasOptionsMenu(true);
		getFooterView().setVisibility(View.GONE);
	}
	
	
	@Override
	public View onCreateViewBase(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.phone_bookmark_list, container, false);
	}
	
	/**
	 * The null checks let a layout omit any of these views without a crash here.
	 */
	@Override
	public void onViewCreatedBase(View view, Bundle savedInstanceState) {
		// top interval 
		topIntervalView = view.findViewById(R.id.v_interval_top);
		// bottom interval
		bottomIntervalView = view.findViewById(R.id.v_interval_bottom);
		// above list interval 
		aboveListIntervalView = view.findViewById(R.id.v_interval_above_list);
		// 同步區 print region
		llSynchronousRegion = view.findViewById(R.id.ll_synchronous_region);		// 同步區
		tvSelectorReceiver = (TextView) view.findViewById(R.id.tv_selector_receiver);	// 收到的文章選項
		tvSelectorBookmark = (TextView) view.findViewById(R.id.tv_selector_bookmark);		// 知識盒選項
		tvBookmarkMessage = (TextView) view.findViewById(R.id.tv_bookmark_message);	// 知識盒訊息
		tvBookmarkBlankMessage = (TextView) view.findViewById(R.id.tv_bookmark_blank_message); // 知識盒空白訊息
		
		btnLogin = (Button) view.findViewById(R.id.btn_login);
		btnSynchronization  = (Button) view.findViewById(R.id.btn_synchronization);
		btnRegister = (Button) view.findViewById(R.id.btn_register);
		
		// 設置事件
		if( tvSelectorReceiver != null )
			tvSelectorReceiver.setOnClickListener(this);
		if( tvSelectorBookmark != null )
			tvSelectorBookmark.setOnClickListener(this);
		if( btnLogin != null )
			btnLogin.setOnClickListener(this);
		if( btnSynchronization != null )
			btnSynchronization.setOnClickListener(this);
		if( btnRegister != null )
			btnRegister.setOnClickListener(this);
		
		// 手機模式
		if( Utils.isDevicePhone() ) {
			
			if( topIntervalView != null )
				topIntervalView.setVisibility(View.GONE);
			if( bottomIntervalView != null )
				bottomIntervalView.setVisibility(View.GONE);
			// The phone style uses a transparent 10dp gap and 10dp side padding. At density 2.0
			// that is (int)(2.0*10) = 20 px for both.
			getListView().setDivider( getResources().getDrawable(R.color.transparent100_background));
			getListView().setDividerHeight((int)(Utils.getDeviceDensity()*10));
			// set Padding 
			getListView().setPadding((int)(Utils.getDeviceDensity()*10), 0,
					(int)(Utils.getDeviceDensity()*10), 0);
		} // 平板模式
		else {
			
			// The tablet style uses a white page, a 1dp line divider and 20dp side padding, which
			// is 40 px at density 2.0.
			view.setBackgroundResource(R.color.white);
			
			if( topIntervalView != null )
				topIntervalView.setVisibility(View.VISIBLE);
			if( bottomIntervalView != null )
				bottomIntervalView.setVisibility(View.VISIBLE);
			getListView().setDivider( getResources().getDrawable(R.drawable.interval_horizontal)); // @drawable/interval_horizontal
			getListView().setDividerHeight((int)(Utils.getDeviceDensity()*1));
			// set Padding 
			getListView().setPadding((int)(Utils.getDeviceDensity()*20), 0,
					(int)(Utils.getDeviceDensity()*20), 0);
		}
		
		// Builds the tab for the current state and starts the first load.
		initView();
		
	}

	/**
	 * Runs after the base class has appended the loaded page. Only a "loadLocalData" load leaves
	 * the footer alone; other load types hide it.
	 */
	@Override
	public void addPages(MyArrayList<ROContent> list, String loadType, String extraInfo) {
		super.addPages(list, loadType, extraInfo);
		if( !"loadLocalData".equals(loadType) )
			getFooterView().setVisibility(View.GONE);
		
		// The check runs after the add, so an empty first load shows the message. INVISIBLE keeps
		// the message's layout space.
		if( tvBookmarkBlankMessage != null ) {
			// 列表為空時顯示提示訊息
			tvBookmarkBlankMessage.setVisibility(getBaseListViewAdaptor().getSourceDataSet().size() == 0 ? View.VISIBLE : View.INVISIBLE);
			
			switch( BookmarkFragment.getState() )
			{
			case BookmarkFragment.BOOKMARK_PAGE:
				// Html.fromHtml renders the h2 heading and br breaks of the bookmark-tab text.
				tvBookmarkBlankMessage.setText(Html.fromHtml("<h2>\u76ee\u524d\u5c1a\u672a\u6709\u6587\u7ae0\u88ab\u52a0\u5165\u66f8\u7c64</h2><br/>\u8acb\u900f\u904e\u6587\u7ae0\u53f3\u4e0a\u8a2d\u5b9a \u2026 \u9078\u64c7\u52a0\u5165\u66f8\u7c64<br/>\u900f\u904e\u77e5\u8b58\u76d2\u53ef\u5feb\u901f\u700f\u85b1\u60a8\u6240\u6536\u85cf\u7684\u6587\u7ae0<br/>"));
				break;
			case BookmarkFragment.RECEIVE_ARTICLE_PAGE:
				// Same markup for the received-articles tab text.
				tvBookmarkBlankMessage.setText(Html.fromHtml("<h2>\u6c92\u6709\u4eba\u8d08\u9001\u6587\u7ae0\u54e6</h2><br/>\u9019\u88e1\u6536\u9304\u670b\u53cb\u8d08\u9001\u7d66\u60a8\u7684\u6587\u7ae0<br/>\u60a8\u4e5f\u53ef\u4ee5\u900f\u904e\u6587\u7ae0\u53f3\u4e0a\u8a2d\u5b9a \u2026 \u9078\u64c7\u6587\u7ae0\u8d08\u9001\u7d66\u670b\u53cb<br/>"));
				break;
			}
		}
	}

	
	/**
	 * 顯示頁面樣式，主要是重繪選項的顏色<br/>
	 */
	public void initView(){
		
		// Clears the adaptor first so rows from the other tab are not mixed with the new load. The
		// list stays hidden until a refresh redraws it.
		clearAdapter();
		//刷新頁面
		getListView().setVisibility(View.GONE);
		if(tvBookmarkBlankMessage != null )
			tvBookmarkBlankMessage.setVisibility(View.INVISIBLE);
		
		// 手機模式
		if( Utils.isDevicePhone() ) {
			// Unlike onViewCreatedBase, these views are used without null checks here, and the
			// tablet background goes on getMajorView(). The styling is reapplied on every tab
			// switch and refresh.
			topIntervalView.setVisibility(View.GONE);
			bottomIntervalView.setVisibility(View.GONE);
			getListView().setDivider( getResources().getDrawable(R.color.transparent100_background));
			getListView().setDividerHeight((int)(Utils.getDeviceDensity()*10));
			// set Padding 
			getListView().setPadding((int)(Utils.getDeviceDensity()*10), 0,
					(int)(Utils.getDeviceDensity()*10), 0);
		} // 平板模式
		else {
			getMajorView().setBackgroundResource(R.color.white);
			topIntervalView.setVisibility(View.VISIBLE);
			bottomIntervalView.setVisibility(View.VISIBLE);
			getListView().setDivider( getResources().getDrawable(R.drawable.interval_horizontal));
			getListView().setDividerHeight((int)(Utils.getDeviceDensity()*1));
			// set Padding 
			getListView().setPadding((int)(Utils.getDeviceDensity()*20), 0,
					(int)(Utils.getDeviceDensity()*20), 0);
		}
		
		
		
		switch( BookmarkFragment.getState() )
		{
			
			
		//知識盒
		case BookmarkFragment.BOOKMARK_PAGE:
			// Only the bookmark tab shows the sync region.
			llSynchronousRegion.setVisibility(View.VISIBLE);
			aboveListIntervalView.setVisibility(View.GONE);
			
			//標題選項
			tvSelectorBookmark.setTextColor(getResources().getColor(R.color.tv_section_selector_on));
			tvSelectorReceiver.setTextColor(getResources().getColor(R.color.tv_section_selector_off));
			
			// 會員
			if (getImplemetationHolder().getOneConfig().getOneUser() != null)
			{
				// LastSynchronousTime is written by syncBookmarks in the yyyy/MM/dd HH:mm format.
				// Before the first sync the placeholder text is shown.
				String lastSynchronousTimeText = "未同步";
				if( Utils.getPrefValue("LastSynchronousTime") != null )
					lastSynchronousTimeText = Utils.getPrefValue("LastSynchronousTime");
				tvBookmarkMessage.setText("雲端同步時間: " + lastSynchronousTimeText );
				// 隱藏登入鍵
				btnLogin.setVisibility(View.GONE);
				// 顯示同步鍵
				btnSynchronization.setVisibility(View.VISIBLE);
			}
			
			// 非會員
			else
			{	
				// Without a logged-in user, only the login button is offered and sync is hidden.
				tvBookmarkMessage.setText("使用雲端同步功能請登入晨星會員");
				// 顯示登入鍵
				btnLogin.setVisibility(View.VISIBLE);
				// 隱藏同步鍵
				btnSynchronization.setVisibility(View.GONE);
				
			} // else
			
			break;
		//receive article
		case BookmarkFragment.RECEIVE_ARTICLE_PAGE:
			// The received tab has no sync region. Its interval above the list is shown only on
			// tablets.
			llSynchronousRegion.setVisibility(View.GONE);
			if( Utils.isDevicePhone() ){
				aboveListIntervalView.setVisibility(View.GONE);
			} else {
				aboveListIntervalView.setVisibility(View.VISIBLE);
			}	
			
			//標題選項
			tvSelectorReceiver.setTextColor(getResources().getColor(R.color.tv_section_selector_on));
			tvSelectorBookmark.setTextColor(getResources().getColor(R.color.tv_section_selector_off));

			break;
		}

		
		
		// The adaptor's load calls back into getContentsFromLocal/getContentsFromRest, which read
		// the state set above.
		getBaseListViewAdaptor().loadMoreContents();
		refreshListOnUiThread();
		
	}
	
	/**
	 * Always reports non-empty. Emptiness is shown through tvBookmarkBlankMessage in addPages
	 * instead.
	 */
	@Override
	protected boolean isListEmpty() {
		return false;
	}
	
	/**
	 * 點選事件
	 */
	@Override
	public void onClick(View v) {

		// Only the login and register branches fill these and fall through to the commit below.
		// Every other branch returns early.
		FragmentManager fm;
		FragmentTransaction transaction;
		MemberFragment memberFragment;
		Fragment currentPage;
		
		int id = v.getId();
		// Each tab selector stores the new static state and rebuilds the whole view for it.
		if( id == R.id.tv_selector_receiver ) // 選擇 收到的文章選項
		{
			BookmarkFragment.setState(BookmarkFragment.RECEIVE_ARTICLE_PAGE);
			initView();
			return;
		}
		else if( id == R.id.tv_selector_bookmark ) // 選擇 知識盒選項
		{
			BookmarkFragment.setState(BookmarkFragment.BOOKMARK_PAGE);
			initView();
			return;
		}
		else if( id == R.id.btn_login ) // 會員登入鍵 (轉導會員中心的登入畫面)
		{
			// Casts the host activity to OnerMainBW, so this branch works only in that activity.
			// The member page is added over R.id.content and the current page is hidden rather
			// than replaced, so back navigation can return to it.
			fm = ((OnerMainBW)activityRef.get()).getSupportFragmentManager();
			transaction = fm.beginTransaction();
			// 會員登入頁面
			memberFragment = this.createMemberFragment();
			transaction.add(R.id.content,
					memberFragment, "MemberFragment");
			
			currentPage = fm
					.findFragmentById(R.id.content);
			if (currentPage != null)
				transaction.hide(currentPage);
		}
		else if( id == R.id.btn_register ) // 註冊 (轉導會員中心的登入畫面) 
		{
			fm = ((OnerMainBW)activityRef.get()).getSupportFragmentManager();
			transaction = fm.beginTransaction();
			// 會員註冊頁面
			memberFragment =  this.createMemberFragment();
			// Selects page 1 of the member fragment before it is added, so registration opens
			// instead of the default page.
			memberFragment.updateCurrentPage(1);
			transaction.add(R.id.content,memberFragment, "MemberFragment");
			
			// 資訊主頁面
			currentPage = fm.findFragmentById(R.id.content);
			if (currentPage != null)
				transaction.hide(currentPage);
		}
		else
		{
			// The progress dialog is dismissed later by showSyncResult or by a failure path. This
			// catch only covers exceptions thrown while starting the task.
			if( id == R.id.btn_synchronization ) // 同步鍵
			{
				if(Utils.hasNetwork() ){
					try{
						showProgressDialog("同步中", true,true);
						getBookmarkList();
					}catch(Exception ex)
					{
						System.out.println("目前同步失敗 " + ex);
						dismissProgressDialog();
						Utils.toastText(syncFailMessage, true);
					}
				}else {
					getRootActivity().alertMessage("此功能需在網路連線下才能使用");
				}
			}
			return;
		}
		
		
		// The back-stack entry makes Back pop the member page and show the hidden list again.
		transaction.addToBackStack(BookmarkFragment.class.getName());
		transaction.commit();
	}
	
	
	/**
	 * 取得文章列表
	 */
	@Override
	public ElasticListView getListView()
	{
		// Looks the view up once and caches it. It relies on getMajorView() already holding the
		// inflated layout.
		if ( lv_article_list == null )
		{
			lv_article_list = (ElasticListView)getMajorView().findViewById(R.id.lv_article_list);
			
		}
		
		return lv_article_list;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		// Opens the tapped article in a ContentFragment stacked on R.id.content.
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int tempPosition, long duration)
			{
				// In edit mode, taps are ignored so a row is not opened while the user is
				// deleting.
				if (showbtn_deleteBtn)
					return;

				try
				{
					// && binds tighter than ||, so the index drops by one when (a header exists
					// and hasExtraItem) or the list has any header view. With one header, tapping
					// the third row gives 2 - 1 = 1.
					if( getHeaderView() != null && BookmarkFragment.this.hasExtraItem || getListView().getHeaderViewsCount() > 0)
						tempPosition--;
				}
				catch (ClassCastException c)
				{

				c.printStackTrace();
				}

				final int position = tempPosition;

				ROContent content = (ROContent)getBaseListViewAdaptor().getItem(position);

				// The read flag is saved locally and the adaptor is notified before navigation, so
				// the row shows as read when the user returns.
				if( !("true".equals(content.getIsRead())) )
				{
					content.setIsRead("true");
					getImplemetationHolder().getROContentManager().updateLocal(content, true, false);
					getBaseListViewAdaptor().notifyDataSetChanged();
				}
				if( ("true".equals(content.getIsRead())) )
				{
		
					// Grays the tapped row's title at once, without waiting for a rebind.
					BaseViewHolder viewHolder = (SectionDetailAdapter.ViewHolder)v.getTag();
					if(viewHolder != null && viewHolder.tvTitle !=null && getResources()!= null)
					{
					viewHolder.tvTitle.setTextColor(getResources().getColor(R.color.text_gray));
					viewHolder.tvTitle.invalidate();
					}
				}
		        // The current page is hidden, not removed, so Back returns to this list at its
		        // scroll position.
		        FragmentManager fm =getFragmentManager();
		        FragmentTransaction transaction = fm.beginTransaction();

		        Fragment currentPage = fm.findFragmentById(R.id.content);
		        if(currentPage!=null)
		            transaction.hide(currentPage);

		        ContentFragment f = getImplemetationHolder().getContentFragmentInstence();
		        
		        // With no section on this fragment, the section is found from the content's own
		        // section ID. If that lookup fails, the ContentFragment's section is left as it
		        // was.
		        if( getSection() == null )
		        {
		        	ROSection section = getImplemetationHolder().getSectionByID(content.getSectionID());
		        	
		        	if(section != null)
		        		f.setSection(section);
		        	
		        }else
		        {
		        	ROSection section = getSection();
		            f.setSection(section);
		        }
		        
		        f.setContent(content);
		        f.highLightedString = highlightKeyword;
		        // Gives the content fragment a weak back-reference to this list controller, so it
		        // does not keep this fragment reachable.
		        f.listController = new WeakReference<ListController<ROContent>>(BookmarkFragment.this);
		        
		        transaction.add(R.id.content, f, "ContentFragment");
		        transaction.addToBackStack(getClass().getName());
		        transaction.commit();


			}
		};
	}
	
	/**
	 * Rebuilds the tab after the base refresh so the list and sync text match the current state.
	 */
	@Override
	public void callRefresh(){
		super.callRefresh();
		initView();
	}
	@Override
	protected View.OnClickListener getDeleteClickListener()
	{
		// The delete button's tag holds its row view, and the row's tag holds the ViewHolder. The
		// row slides out first and the database delete runs when the animation ends.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation anim2 = AnimationUtils.loadAnimation(v.getContext(), R.anim.push_right_out);

			    final View animView = (View)v.getTag();

			    final SectionDetailAdapter.ViewHolder viewHolder = (SectionDetailAdapter.ViewHolder)animView.getTag();
			    

			    anim2.setAnimationListener(new Animation.AnimationListener() 
			    {
			        @Override
			        public void onAnimationStart(Animation animation) {}

			        @Override
			        public void onAnimationRepeat(Animation animation) {}

			        @Override
			        public void onAnimationEnd(Animation animation) 
			        {
			        	com.libs.dataBase.ROContent c = viewHolder.target;
				    	
				    	// The tab decides the action: a bookmark delete follows the member rules
				    	// in deleteBookmark, and a received article is removed from its own table.
				    	switch( BookmarkFragment.getState() )
						{
				    	case BookmarkFragment.BOOKMARK_PAGE:
				    		deleteBookmark(c.getContentID());
							break;
				    	case BookmarkFragment.RECEIVE_ARTICLE_PAGE:
				    		deleteReceiveArticlesfromDB(c.getContentID());
							break;
						}
			        }

					
				});
				animView.startAnimation(anim2);

			}

		};

	}
	
	@Override
	public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenuBase(menu, inflater);

		// Clearing first leaves only the knowledge_box items, whatever the base class added.
		menu.clear();

		inflater.inflate(R.menu.knowledge_box, menu);
	}
	
	@Override
	public Boolean onOptionsItemSelectedBase(MenuItem item) {
		int itemID = item.getItemId();

		if (itemID == R.id.ab_edit)
		{
			// Invalidating the menu makes onPrepareOptionsMenuBase swap the title. The list
			// refresh rebinds rows so updateConvertView shows or hides each delete button.
			showbtn_deleteBtn = !showbtn_deleteBtn;
			getActivity().invalidateOptionsMenu();
			refreshListOnUiThread();
			return true;
		}
		return super.onOptionsItemSelectedBase(item);
	}
	
	@Override
	public void onPrepareOptionsMenuBase(Menu menu) {
		super.onPrepareOptionsMenuBase(menu);

	  	// getResources() needs an attached fragment, so the title is updated only while the
	  	// fragment is added and the activity is still alive.
	  	if(isAdded() && activityRef != null && activityRef.get() != null) {
			MenuItem editMenuItem = menu.findItem(R.id.ab_edit);	  		
						
			if(editMenuItem != null) {		  		
				editMenuItem.setTitle(showbtn_deleteBtn ? 
							getResources().getString(R.string.knowledge_box_editfinish) :
						    getResources().getString(R.string.knowledge_box_edit));
			}
		}
	}
	
	@Override
	public void setActionBarInit() {
		super.setActionBarInit();

		// Stops if the activity is gone before the cast and setPageUI call.
		if (activityRef == null || activityRef.get() == null)
			return;
		
		((OnerMainBW) activityRef.get()).setPageUI(false, "知識盒");

	}
	
	@Override
	public View updateConvertView(int listPosition,
			ViewGroup parent, View itemView,
			ROContent section, boolean reloadImage) {
		
		// The base class binds the row first; this adds the source text, the gift deadline and the
		// delete button.
		View v = super.updateConvertView(listPosition, parent, itemView, section, reloadImage);
		SectionDetailAdapter.ViewHolder vh = (SectionDetailAdapter.ViewHolder) v.getTag();
		if(vh.tvArticleSource!=null&&vh.target!=null){
			vh.tvArticleSource.setText(vh.target.getSectionSource());
		}

		// The deadline box is shown only on the received tab and only for items that inReadLimit
		// accepts.
		if(getState() == BookmarkFragment.RECEIVE_ARTICLE_PAGE && getImplemetationHolder().getROContentManager().inReadLimit(vh.target)) {
			vh.llGiftdeadline.setVisibility(View.VISIBLE);
			if( !Utils.isDevicePhone() ){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vh.llGiftdeadline.getLayoutParams();
				// Tablets get 5dp margins on the left, right and bottom, which is 10 px each at
				// density 2.0.
				params.setMargins((int)(Utils.getDeviceDensity()*5), 0, (int)(Utils.getDeviceDensity()*5), (int)(Utils.getDeviceDensity()*5));
				vh.llGiftdeadline.setLayoutParams(params);
			}
			if(vh.tvDeadline != null && vh.target.getLimitDateTime()!=null){
				// LimitDateTime is parsed as epoch milliseconds and shown in the yyyy/MM/dd HH:mm
				// format. A non-numeric value throws NumberFormatException.
				Date readlimit =new Date(Long.parseLong(vh.target.getLimitDateTime()));
				vh.tvDeadline.setText(dateFormat.format(readlimit));
			}
		} else {
			vh.llGiftdeadline.setVisibility(View.GONE);
			
		}
		// Rows follow the static edit flag, so every bound row matches the menu title.
		if(showbtn_deleteBtn){
			vh.btnDeleteBtn.setVisibility(View.VISIBLE);
		}else
		{
			vh.btnDeleteBtn.setVisibility(View.GONE);
		}
		return v;
	}
	
	
	/**
	 * Synchronized on the fragment, like the other delete methods, so these database calls from
	 * this instance do not overlap.
	 */
	private synchronized void deleteBookmark(String contentID)
	{
		OneDbAdapter oneDbadapter = getRootActivity().getOneDbadapter();
		
		try
		{
			oneDbadapter.open();
			
			long results;
			// 會員: 標記為刪除並待同步; 非會員: 直接刪除
			if (getImplemetationHolder().getOneConfig().getOneUser() != null)
			{
				ContentValues cvUpdate = new ContentValues();
				cvUpdate.put("BookmarkStatus", "0");
				cvUpdate.put("newUpdate", "1");
				results = oneDbadapter.update("ArticleBookmarks", cvUpdate, contentID);
			}
			else
			{
				results = oneDbadapter.deleteBookmark(contentID);
			}
			
			// The adaptor is changed only when the database reports affected rows. Zero leaves the
			// list as it is.
			if(results > 0 ){
				getBaseListViewAdaptor().getSourceDataSet().remove(contentID);
				getBaseListViewAdaptor().notifyDataSetChanged();
			}
		}
		finally
		{
			oneDbadapter.close();
		}
	}
	
	/**
	 * Hard delete used by syncBookmarks after the server reported or accepted a deletion. It
	 * ignores the result and does not touch the adaptor.
	 */
	private synchronized void deleteBookmarkfromDB(String contentID)
	{
		OneDbAdapter oneDbAdapter = getImplemetationHolder().getOneDbAdapter();
		
		final OneDbAdapter oneDbadapter = oneDbAdapter;
		
		try
		{
			
			oneDbadapter.open();
			
			
			oneDbadapter.deleteBookmark(contentID);
			
		
		}
		finally
		{
			oneDbadapter.close();
			
			
		}
		
	}
	
	/**
	 * Received articles have no sync flags and are deleted at once. On success the row is dropped
	 * from the adaptor and the list redrawn.
	 */
	private synchronized void deleteReceiveArticlesfromDB(String contentID)
	{
		OneDbAdapter oneDbAdapter = getImplemetationHolder().getOneDbAdapter();
		
		final OneDbAdapter oneDbadapter = oneDbAdapter;
		
		try
		{
			
			oneDbadapter.open();
			
			
			long results =oneDbadapter.ReceiveArticlesDelete(contentID);
			
			if(results > 0 ){
				getBaseListViewAdaptor().getSourceDataSet().remove(contentID);
				getBaseListViewAdaptor().notifyDataSetChanged();
				refreshListOnUiThread();
			}
		
		}
		finally
		{
			oneDbadapter.close();
		}
		
	}
	
	
	public Boolean UpdateBookmark(final String contentID, final String sectionID, final String status)
	{
		// Reset first, so a thrown exception leaves the result false. showSyncResult reads this
		// field, so the toast reflects the last push. If a sync pushes nothing, it stays true, as
		// syncBookmarks resets it.
		updateSuccess = false;
		
		// The server call runs on its own thread, but join() makes the caller wait for it, so the
		// method returns the finished result.
		Thread pushThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					
					updateSuccess = getImplemetationHolder().getROContentManager().UpdateBookmark(contentID, sectionID, status);
					
					System.out.println("目前 updateissuccess1 "+updateSuccess);
					
				}catch(Exception ex){
					ex.printStackTrace();
					System.out.println("目前"+ex);
					System.out.println("目前 updateissuccess2 "+updateSuccess);
				}
			}
		});
		pushThread.start();
		try {
			// If the wait is interrupted, the method returns whatever updateSuccess holds at that
			// moment, which stays false unless the push already finished.
			pushThread.join();
		} catch (InterruptedException e) {
		}
		return updateSuccess;
	}
	
	
	
	
	public void getBookmarkList(){
		
		// The fetch runs on a background thread. onPostExecute then runs syncBookmarks on the UI
		// thread.
		new AsyncTask<Void, Void, Void>() {
			
			protected Void doInBackground(Void... arg0) {
				
				try {
					
					
					// With no stored BookmarkUpdateTime, "0" is sent as the since-time. The 3000
					// ms sleep delays onPostExecute, so the progress dialog stays up at least that
					// long.
					setrocontents(getImplemetationHolder().getROContentManager().GetBookmarks("2",Utils.getPrefValue("BookmarkUpdateTime") == null ? "0" : Utils.getPrefValue("BookmarkUpdateTime")));
					
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				try {
					// Failures are shown as a toast here and the dialog is closed, because
					// showSyncResult would not be reached.
					syncBookmarks();
				}catch(Exception ex){
					System.out.println("目前同步失敗 "+ex);
					Utils.toastText(syncFailMessage, true);
					dismissProgressDialog();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	
	
	/**
	 * Accessor pair for contentsById. The setter runs on the background thread, before
	 * onPostExecute reads the value.
	 */
	public LinkedHashMap<String, ROContent> getrocontents() {
		return contentsById;
	}

	public void setrocontents(LinkedHashMap<String, ROContent> rocontents) {
		contentsById = rocontents;
	}

	/**
	 * Pull then push. On the first failed push it stops, skips the timestamp updates and still
	 * refreshes the pulled content, so the next sync reuses the old since-time.
	 */
	protected void syncBookmarks()
	{
		
		// This snapshot is taken before the remote changes are applied, so the push loops work
		// from the pre-pull local state.
		LinkedHashMap<String, ROContent> localbookmarks = loadBookmarkMappings();
		
		LinkedHashMap<String, ROContent> RESTbookmarks = getrocontents();
		
		long lastUpdateTime = Long.parseLong( Utils.getPrefValue("BookmarkUpdateTime") == null ? "0" : Utils.getPrefValue("BookmarkUpdateTime"));
		
		System.out.println("目前 lastUpdateTime1  "+lastUpdateTime);
		
		// Starts a fresh list for each sync, because addBookmark appends to it and
		// updateContentsFromRest iterates it.
		pendingContentIds = new ArrayList<String>();
		// Starts as success, so a sync with nothing to push reports success.
		updateSuccess = true;
		
			
			//REST不是空值
			if (!RESTbookmarks.isEmpty() ) 
			{
				for (ROContent item : RESTbookmarks.values()) 
				{
					
					// A remote status of "0" means deleted. Any other status is stored as a
					// bookmark without the local change flag.
					if(item.getBookmarkStatus().equals("0"))
					{
						
						
						deleteBookmarkfromDB(item.getContentID());
						
						System.out.println("目前 雲端 刪除本地書籤"+item.getContentID());
					}
					else
					{
						
						addBookmark(item.getContentID(),item.getSectionID());
						
						System.out.println("目前 雲端 新增本地書籤"+item.getContentID());
					}
				}
			
			
			if (!localbookmarks.values().isEmpty()) 
			{

				for (ROContent item : localbookmarks.values()) 
				{
					// Only rows flagged newUpdate "1" hold unsynced local changes. Others are
					// skipped.
					if(item.getnewUpdate().equals("1"))
					{
						if(item.getBookmarkStatus().equals("0"))
						{
							// The local row is hard-deleted only after the server accepted the
							// deletion.
							if(!UpdateBookmark(item.getContentID(),item.getSectionID(),"0")){
								updateContentsFromRest();
								return;
							}
							deleteBookmarkfromDB(item.getContentID());
							
							System.out.println("目前 本地刪除書籤 "+"刪除雲端書籤"+item.getContentID());
						}
						else
						{
							
							if(!UpdateBookmark(item.getContentID(),item.getSectionID(),"1")){
								updateContentsFromRest();
								return;
							}
							// After a successful push the row is marked status "1", newUpdate "0",
							// so it is not sent again.
							updateBookmarkStatus(item.getContentID(),"1","0");
							System.out.println("目前 本地有新增書籤 "+"新增雲端書籤"+item.getContentID());
						}
					}
				}
				
			}
			
			
			
			
		}
		else
		{
			// With no remote changes, only the local pending rows are pushed. The push rules match
			// the branch above.
			System.out.println("目前同步資料為空");
			if (!localbookmarks.values().isEmpty()) 
			{

				for (ROContent item : localbookmarks.values()) 
				{
					if(item.getnewUpdate().equals("1"))
					{
						if(item.getBookmarkStatus().equals("0"))
						{
							
							if(!UpdateBookmark(item.getContentID(),item.getSectionID(),"0")){
								updateContentsFromRest();
								return;
							}
							deleteBookmarkfromDB(item.getContentID());
							
							System.out.println("目前 本地刪除書籤 "+"刪除雲端書籤"+item.getContentID());
						}
						else
						{
							
							if(!UpdateBookmark(item.getContentID(),item.getSectionID(),"1")){
								updateContentsFromRest();
								return;
							}
							updateBookmarkStatus(item.getContentID(),"1","0");
							System.out.println("目前 本地新增書籤 "+"新增雲端書籤"+item.getContentID());
						}
					}
				}
				
			}
		}
		
		// Copies the stored server time into BookmarkUpdateTime, the since-time getBookmarkList
		// sends next. A missing UpdateServerTime value makes parseLong throw.
		long UpdateServerTime = Long.parseLong(Utils.getPrefValue("UpdateServerTime"));
		System.out.println("目前 UpdateServerTime1  "+UpdateServerTime);
		Utils.setPrefValue("BookmarkUpdateTime", String.valueOf(UpdateServerTime));
		long lastUpdateTime2 = Long.parseLong( Utils.getPrefValue("BookmarkUpdateTime") == null ? "0" : Utils.getPrefValue("BookmarkUpdateTime"));
		System.out.println("目前 lastUpdateTime2  "+lastUpdateTime2);
		
		Date d = new Date();
    	// Stores the display time that initView shows as the cloud sync time.
    	Utils.setPrefValue("LastSynchronousTime", String.valueOf(dateFormat.format(d)));
		updateContentsFromRest();
	
	}
	

	
	/**
	 * Ends every sync path. It closes the dialog, shows one toast for updateSuccess and rebuilds
	 * the tab with the new sync time.
	 */
	protected void showSyncResult()
	{
		
		System.out.println("目前 updateissuccess3 "+updateSuccess);
		dismissProgressDialog();
		if(updateSuccess)
			Utils.toastText(syncSuccessMessage, true);
		if(!updateSuccess)
			Utils.toastText(syncFailMessage, true);
		initView();
	}

	
	
	
	/**
	 * Fetches full content for each pulled ID in the background. An exception stops the remaining
	 * IDs, but the result is still shown.
	 */
	protected void updateContentsFromRest(){
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				try{
					for(String contentId : pendingContentIds){
						getImplemetationHolder().updateContentFromRest(contentId);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				
				showSyncResult();
				super.onPostExecute(result);
			}
			
			
		}.execute();
		
	}


	
	/**
	 * Writes a server bookmark locally as status "1", newUpdate "0". The ID is queued before the
	 * database write, so it is refreshed even if the insert fails.
	 */
	protected void addBookmark(String contentId, String section_id){

		
		ContentValues insert = new ContentValues();
		insert.put("ContentID",  contentId);
		insert.put("BookmarkStatus", "1");
		insert.put("newUpdate", "0");
		insert.put("SectionID", section_id);
		pendingContentIds.add(contentId);
		BaseDBAdaptor oneDbadapter = getRootActivity().getOneDbadapter();
		
			try
			{
				oneDbadapter.open();
						
				// Per the existing note, -2 means the row already exists. In that case the row is
				// updated to the same clean values instead. Exceptions here are swallowed.
				long results = oneDbadapter.insert("ArticleBookmarks", insert);
					// -2: 書籤已存在, 改為更新狀態
					if(results != -1 && results == -2)
					{
		    			ContentValues cvUpdate = new ContentValues();
		    			cvUpdate.put("BookmarkStatus", "1");
		    			cvUpdate.put("newUpdate", "0");
		    			
		    			getRootActivity().getOneDbadapter().update("ArticleBookmarks", cvUpdate, contentId);
					}
			}
			catch(Exception e){
				
			}
			finally
			{
				oneDbadapter.close();
				
			}
	
	}
	
	/**
	 * Sets both sync columns on one bookmark row. syncBookmarks passes "1","0" to mark a pushed
	 * addition as clean.
	 */
	protected void updateBookmarkStatus(String contentId, String bookmarkStatus, String newUpdate){
		OneDbAdapter oneDbadapter = getRootActivity().getOneDbadapter();
		try
		{
			oneDbadapter.open();
			ContentValues cvUpdate = new ContentValues();
			cvUpdate.put("BookmarkStatus", bookmarkStatus);
			cvUpdate.put("newUpdate", newUpdate);
			oneDbadapter.update("ArticleBookmarks", cvUpdate, contentId);
		}
		finally
		{
			oneDbadapter.close();
		}
	}
	
	/**
	 * A factory, so a subclass can supply a different MemberFragment for the login and register
	 * branches.
	 */
	protected MemberFragment createMemberFragment(){
		return new MemberFragmentBW();
	}
	
	/**
	 * Reads every bookmark row into a map keyed by content ID. For duplicate IDs only the first
	 * row is kept. A row whose columns fail to read is still added with whatever fields were set.
	 */
	protected LinkedHashMap<String, ROContent> loadBookmarkMappings(){
		final LinkedHashMap<String, ROContent> mappings = new LinkedHashMap<String, ROContent>();
		getRootActivity().getOneDbadapter().getBookmarkMappingList(null, new ICursorHandler() {
			
			@Override
			public boolean onError(Exception e) {
				
				return false;
			}
			
			@Override
			public boolean fetch(Cursor cursor) {
				ROContent content = new ROContent();
				
				try{
					content.setContentID(cursor.getString(cursor.getColumnIndex("ContentID")));
					content.setSectionID(cursor.getString(cursor.getColumnIndex("SectionID")));
					content.setBookmarkStatus(cursor.getString(cursor.getColumnIndex("BookmarkStatus")));
					content.setnewUpdate(cursor.getString(cursor.getColumnIndex("newUpdate")));
				}catch(Exception ex){
					ex.printStackTrace();
				}
				if(!mappings.containsKey(content.getContentID())){
					mappings.put(content.getContentID(), content);
				}
				return false;
			}
		});
		
		return mappings;
	}
	
	/**
	 * <h1>取得自本地端資料庫取得日期介於之間的文章</h1><br/>
	 * @param pageIndex      頁數<br/>
	 * @param pageSize    文章排列<br/>
	 */
	@Override
	public MyArrayList<ROContent> getContentsFromLocal(Integer pageIndex, Integer pageSize) {
		// The data source depends on the tab. A null or empty result gives an empty list.
		LinkedHashMap<String, ROContent> contentslist = new LinkedHashMap<String, ROContent>() ;
		MyArrayList<ROContent> templist = new MyArrayList<ROContent>();
		
		switch( BookmarkFragment.getState() )
		{
		case BookmarkFragment.BOOKMARK_PAGE:
			contentslist =getImplemetationHolder().getROContentManager().getBookmarkContentsFromLocal(pageIndex, pageSize);
			break;
		case BookmarkFragment.RECEIVE_ARTICLE_PAGE:
			contentslist =getImplemetationHolder().getROContentManager().getReceivedArticlesFromLocal(pageIndex, pageSize);
			
			break;
		}
			
		
            if(contentslist!=null && contentslist.size()>0){
            	
            	System.out.println("目前contentslist  "+contentslist.size());
            	for (ROContent ROContent : contentslist.values()) {
            		// On the bookmark tab, only rows with status "1" are shown, which hides rows
            		// soft-deleted and waiting for sync.
            		if(getState() == BookmarkFragment.BOOKMARK_PAGE && !ROContent.getBookmarkStatus().equals("1"))
            			continue;
            		templist.add(ROContent);
            	}
            }
		
		return templist;
	}

	

	@Override
	public MyArrayList<ROContent> getContentsFromRest(Integer pageIndex, Integer pageSize) {

		MyArrayList<ROContent> list = new MyArrayList<ROContent>();
		// Only the received tab loads from the network, and only while the adaptor is empty.
		// Otherwise an empty list is returned.
		if(getState() == BookmarkFragment.RECEIVE_ARTICLE_PAGE && this.getBaseListViewAdaptor().getCount() <= 0 ){
			
			list = this.getReceivedContentsFromRest();

		}
		return list;
	}



	@Override
	public MyArrayList<ROContent> getUpdatedContentsFromRest() {
		
		MyArrayList<ROContent> list = new MyArrayList<ROContent>();
		// The received tab always refetches on update. The bookmark tab gets an empty list.
		if(getState() == BookmarkFragment.RECEIVE_ARTICLE_PAGE ){

			list = getReceivedContentsFromRest();
		}

		return list;
		
	
	}
	

	
	/**
	 * 自網路取得收到的文章
	 * 
	 * @return list of received contents
	 */
	private MyArrayList<ROContent> getReceivedContentsFromRest(){
		// Shows the footer while loading. addPages hides it again after a non-local load.
		activityRef.get().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				getFooterView().setVisibility(View.VISIBLE);
				
			}});
		MyArrayList<ROContent> list = null;
		
		// Members get their own timestamp key, so user "42" uses "42_ReceivedArticlesUpdateTime".
		// Without a user the shared key is used, and a missing value is passed as null.
		String ptfn = "ReceivedArticlesUpdateTime";
		
		if (getImplemetationHolder().getOneConfig().getOneUser() != null)
			ptfn = getImplemetationHolder().getOneConfig().getOneUser().getId()+"_ReceivedArticlesUpdateTime";
		try{
			String lastUpdateTimeStamp = Utils.getPrefValue(ptfn);
			LinkedHashMap<String, ROContent> contents = getImplemetationHolder().getROContentManager().getReceivedContentsFromNetwork("2",1,999,0,lastUpdateTimeStamp);
			// Returns null if the fetch returns null or throws, and a list otherwise. Non-empty
			// results are also saved locally through updateReceivedArticles.
			if(contents != null){
				list = new MyArrayList<ROContent>();
				list.addAll(contents.values());
				if( contents.size() > 0){
					getImplemetationHolder().getROContentManager().updateReceivedArticles(contents, true);
				}
			}
				
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	
}
