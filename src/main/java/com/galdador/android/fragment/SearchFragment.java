/*
 * Keyword search screen. The search field's editor action validates the input, stores it in
 * highlightKeyword, clears the adapter, shows the hidden list and asks the adapter for more
 * contents. getContentsFromRest turns the keyword and page number into a remote query, stores
 * non-empty results locally, and shows a toast hint when a page comes back empty.
 * getContentsFromLocal always returns an empty list. Each list row is redrawn with every keyword
 * occurrence in its title highlighted in yellow.
 */
package com.galdador.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.baseObjects.RootActivity;
import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.businessweek.sample.R;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.libs.dataBase.ROContent;
import com.libs.framworks.ElasticListView;

import java.util.LinkedHashMap;
import java.util.List;

public class SearchFragment extends SectionDetailFragmentForBW {
	
	/**
	 * Looked up lazily by getListView and reset to null when onCreateViewBase builds a different
	 * root view, so it never points into a discarded layout.
	 */
	private ElasticListView lv_article_list;
    /**
     * The root view from the previous onCreateViewBase call, used only to detect that the view was
     * rebuilt.
     */
    protected View lastMajorView;
	@Override
	public void drawListViewChild(View targetView) {

        // The base draws the row first, and this method then replaces its title and source.
        super.drawListViewChild(targetView);
        SectionDetailAdapter.ViewHolder viewHolder =  (SectionDetailAdapter.ViewHolder) targetView.getTag();
        // Rows without a ViewHolder tag are left as the base drew them.
        if(viewHolder==null){
            return ;
        }

        ROContent _article = viewHolder.target;
        if( isAdded() && viewHolder.tvTitle != null && _article!=null ) {
            // 修改焦點
            if( highlightSearchWords() && !TextUtils.isEmpty(highlightKeyword )) {
                Spannable spans = Spannable.Factory.getInstance().newSpannable(_article.getTitle());
                // Each returned position is used as a span start covering the keyword's length;
                // with keyword "AI" and positions 0 and 7, the yellow spans cover characters 0 to
                // 2 and 7 to 9, end exclusive.
                List<Integer> found = Utils.findStringPosition(_article.getTitle(), highlightKeyword);
                for (Integer start : found) {
                    BackgroundColorSpan span = new BackgroundColorSpan(Color.YELLOW);
                    // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the
                    // highlight.
                    spans.setSpan(span, start, start + highlightKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.tvTitle.setText(spans);
            }else{
                viewHolder.tvTitle.setText( _article.getTitle() );
            }
        }

        if( viewHolder.tvArticleSource != null ){
            viewHolder.tvArticleSource.setText(_article.getSectionSource());
        }
    }

    /**
     * Left true here; a subclass that returns false gets plain titles.
     */
    public boolean highlightSearchWords() {
        return true;
    }

    /**
     * Returns null, and hasHeader returns false, so the search list has no header.
     */
    protected View.OnClickListener getHeaderClickListener(){
        return null;
    }

    @Override
    public MyArrayList<org.pribeno.rodata.ROContent> getContentsFromLocal(final Integer contentPageNo, final Integer paser ) {

        // Local lookups always yield nothing for search.
        return new MyArrayList<org.pribeno.rodata.ROContent>();
    }



    @Override
    public MyArrayList<org.pribeno.rodata.ROContent> getContentsFromRest(final Integer contentPageNo, final Integer paser) {
        // Returns an empty list without querying when no keyword is set, such as before the first
        // search.
        MyArrayList<org.pribeno.rodata.ROContent> localList = new MyArrayList<org.pribeno.rodata.ROContent>();
        // 有搜尋關鍵字才進行查詢
        if( highlightKeyword!=null && highlightKeyword.length()>0 ){
            LinkedHashMap<String,org.pribeno.rodata.ROContent> remoteContents = null;

            try {
                // Any exception is printed and leaves remoteContents null, which is then reported
                // like a network failure.
                remoteContents = getImplemetationHolder().getROContentManager().getContentsBySearchKeyWord(
                                            "3" ,highlightKeyword, contentPageNo, paser);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            if( remoteContents == null ) {
                Utils.toastText( "網路狀態異常，請確認連線後再試一次", true );
            }else {
                // Iterating the LinkedHashMap values keeps the order the manager returned.
                for( org.pribeno.rodata.ROContent content : remoteContents.values() ){
                    localList.add( content );
                }
            }

            if( localList.size() >0 ){
                // Only non-empty results are written back to local storage.
                getImplemetationHolder().getROContentManager().updateLocal(remoteContents, null, false );
            }else if( remoteContents != null && isVisible()){
                String hint = null;
                if( getBaseListViewAdaptor().getSourceDataSet().size()==0 ){
                    hint = "搜尋不到關鍵字資料";
                }else if( getListView().getLastVisiblePosition() < getBaseListViewAdaptor().getCount()-1 ){
                    // 還沒滑到最底
                }else {
                    hint = "以上已是全部的搜尋結果";
                }
                if( hint!=null ) {
                    Utils.toastText( hint, true );
                }
            }
        }

        return localList;
    }

    protected boolean hasHeader(){
        return false;
    }



    @Override
    public RootActivity getRootActivity(){
        // Assumes the held activity is a RootActivity.
        return (RootActivity) activityRef.get();
    }

    @Override
    public ElasticListView getListView(){
        // Found once per root view and cached; onCreateViewBase clears the cache when the root
        // changes.
        if( lv_article_list==null ){
            lv_article_list = (ElasticListView) getMajorView().findViewById(R.id.lv_article_list );
        }
        return lv_article_list;
    }


    
    @Override
    public void onCreateBase( Bundle savedInstanceState ) {
        super.onCreateBase(savedInstanceState);
       	setHasOptionsMenu(true);
    }
    
    public void onCreateOptionsMenuBase (Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenuBase(menu, inflater);
        // Clearing the menu in both create and prepare leaves the search screen with no option
        // items.
        menu.clear();
    }
    
    @Override
    public View onCreateViewBase( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        super.onCreateViewBase( inflater, container, savedInstanceState );


        // Inflates through the held activity rather than the given inflater, and setMajorView
        // registers the result so that getMajorView and getListView find it.
        View rootView = LayoutInflater.from(activityRef.get()).inflate(R.layout.phone_search_list, container, false);

        setMajorView( rootView );

        // When a new root replaces the old one, the cached list view is dropped so that
        // getListView looks it up again in the new layout.
        if ( lastMajorView !=null && !getMajorView().equals( lastMajorView ) ) {
            lv_article_list = null;
        }
        lastMajorView = getMajorView();
        return getMajorView();
    }
    
    @Override
    public void onPrepareOptionsMenuBase(Menu menu) {
        super.onPrepareOptionsMenuBase(menu);
        menu.clear();
    }

    protected void drawViewDetail(){
        final EditText searchEdit = (EditText) getMajorView().findViewById(R.id.et_search);

        Animation souceToSide = AnimationUtils.loadAnimation(getRootActivity().getApplicationContext(), R.anim.push_left_in);
        // The search field slides in with push_left_in, starting 500 ms late.
        souceToSide.setStartOffset(500);
        searchEdit.setAnimation(souceToSide);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Passes on a search action, on any action with a null event, or on an Enter key
                // event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //執行點擊 Enter 或是 軟體鍵盤 Search 的程式碼
                    if( event != null && event.getAction() != KeyEvent.ACTION_DOWN ){
                        return true;
                    }
                    if( !Utils.hasNetwork() ){
                        getRootActivity().alertMessage("此功能需在網路連線下才能使用");
                        // Returning false lets the system apply its default action after the
                        // alert.
                        return false;
                    }
                    // A one-character keyword such as "a" is rejected and the event is consumed.
                    if( v.getText().length() < 2 ){
                        getRootActivity().alertMessage("搜尋關鍵字太少，請重新輸入");
                        return true;
                    }

                    if( searchEdit!=null ){
                        InputMethodManager imm = (InputMethodManager) getRootActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                    // Old rows are cleared first, and highlightKeyword is set before loading
                    // because getContentsFromRest and drawListViewChild both read it.
                    clearAdapter();
                    highlightKeyword = searchEdit.getText().toString();
                    getListView().setVisibility(View.VISIBLE);
                    getBaseListViewAdaptor().loadMoreContents();


                    return true;

                }

                //交由系統處理預設的行為
                return false;
            }
        });

    }

    @Override
    public void onActivityCreatedBase(Bundle savedInstanceState) {
        super.onActivityCreatedBase(savedInstanceState);
        // The list stays hidden until the first accepted search makes it visible.
        getListView().setVisibility(View.GONE);
        drawViewDetail();
    }

    @Override
    public void onDetachBase() {
        super.onDetachBase();
        // Hides the soft keyboard when the fragment detaches.
        EditText searchEdit = (EditText) getMajorView().findViewById(R.id.et_search);
        if( searchEdit!=null ) {
            InputMethodManager imm = (InputMethodManager) getRootActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }
    
    @Override
    public void setActionBarInit() {
        super.setActionBarInit();
        // Returns early when no activity is held, before the title is set.
        if( activityRef == null || activityRef.get() == null){
            return;
        }
        ((OnerMainBW)activityRef.get()).setPageUI(false,"搜尋");
    }
}
