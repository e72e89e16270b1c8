/*
 * Article reader screen that keeps two ContentViewBT pages, a current one and an other one, and
 * swaps them as the base class switches content. On each resume it compares the current page's
 * authorization with the value seen at the previous resume and redraws when it has changed, so a
 * purchase or login done on another screen shows on return. Bookmarks are written through the
 * holder's database adapter. The paywall text and button are chosen from the article type. Swipes
 * pause the current web view before delegating, and pinch and single-tap events are left
 * unconsumed.
 */
package com.galdador.linking.businesstoday.main.ui.phone;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.logger.Utils.BaseDBAdaptor;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.newone.android.ui.Content;

import java.lang.reflect.InvocationTargetException;

import org.pribeno.rodata.ROContent;

@SuppressLint("NewApi")
public class ContentBT extends Content {

	/**
	 * Set by switchContentView and handed to the base class through the two getters.
	 */
	private ContentViewBT currentContentViewBT;
	private ContentViewBT otherContentViewBT;
	/**
	 * Authorization state seen at the previous resume. It stays null until the first resume, so
	 * the first resume never redraws.
	 */
	private Boolean currentPurchaseState;

	protected ScrollView scrollView;

	private void openBookmark(){
		Intent intent = new Intent( this, BookmarkDetailBT.class);
		int ti = R.string.bookmark_page_name;
		// The title extra is null when resources are unavailable.
		intent.putExtra("listTitleName", this.getResources() != null? this.getResources().getString(ti):null);

		startActivity(intent);
	}

	@Override
	protected void addBookmark() {
		// Only ContentID is written; the insert result decides which message appears.
		ContentValues cv = new ContentValues();
		cv.put("ContentID", content.getContentID());
		BaseDBAdaptor oneDbAdapter = getImplemetationHolder().getOneDbAdapter();

		try {
			oneDbAdapter.open();
			long result = oneDbAdapter
					.insert("ArticleBookmarks", cv);
			// A result of -1 and any exception share one failure alert, and -2 has its own alert.
			// Any other result offers a dialog whose positive button opens the bookmark list and
			// whose negative button only closes it.
			if (result == -1) {
				alertMessage("書籤新增失敗");
			} else if (result == -2) {
				alertMessage("書籤已存在");
			} else {
				showSimpleDialog( "書籤新增成功，是否前往我的書籤", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openBookmark();
					}
				}, (new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}

						}));
			}

		} catch (Exception e) {
			alertMessage("書籤新增失敗");
		} finally {
			// Closed in finally, so the adapter is released on every path, including when open
			// throws.
			oneDbAdapter.close();
		}
	}

	@Override
	protected void callMemberPage(){
		Intent intent = new Intent(this.getApplicationContext(), MemberBT.class);
        // The member screen is started in its normal mode, not the external-login layout.
        intent.putExtra("isExternalLogin", false);
        startActivity(intent);
	}

	@Override
	protected void callPurchasePage(){
		Intent intent = new Intent(this.getApplicationContext(), PurchaseActivityBT.class );
		intent.putExtra("SECTIONID", content.getSectionID());
		startActivity(intent);

	}
	@Override
	protected void checkADCore(Boolean connectedStatus,Boolean animFinish){
		// Ads hide when connectedStatus is true and show otherwise; animFinish is not used.
		adLayout.setVisibility(connectedStatus?View.GONE:View.VISIBLE);

	}

    @Override
    protected MyArrayList<ROContent> getContentList(){
        return super.getContentList();
    }

	@Override
	public ContentViewBT getCurrentBaseContentView() {
		return this.currentContentViewBT;
	}

	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return Utils.getImplemetationHolder();
	}

	@Override
	public ContentViewBT getOtherBaseContentView() {
		return this.otherContentViewBT;
	}

	@Override
	protected void init() {
		super.init();
		// findViewById gives null when the layout lacks this view, which switchContent checks for.
		this.scrollView = (ScrollView) this.findViewById(R.id.sv_collection);
	}

	@Override
	protected void initForContentChange(Boolean newAnimation){
		super.initForContentChange(newAnimation);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Called after super so the finishing screen uses the fade pair.
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if( item.getItemId() == android.R.id.home){
			// Up/home closes the screen here instead of going through the base handler.
			this.finish();
			return true;
		} else {
            return super.onOptionsItemSelected(item);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
		    // WebView.onPause is invoked through reflection, and the four reflection exceptions
		    // are swallowed silently.
		    Class.forName("android.webkit.WebView")
		            .getMethod("onPause", (Class[]) null)
		            .invoke(this.getCurrentBaseContentView().getMyWebView(), (Object[]) null);
		} catch(ClassNotFoundException cnfe) {

		} catch(NoSuchMethodException nsme) {

		} catch(InvocationTargetException ite) {

		} catch (IllegalAccessException iae) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(this.getCurrentBaseContentView() != null){
			// On later resumes, a changed authorization redraws the current page with the same
			// content and re-runs the content-change setup. For example, false before a purchase
			// and true after returning triggers exactly one redraw.
			if(this.currentPurchaseState != null&& this.currentPurchaseState!=this.getCurrentBaseContentView().isAuthrizedPass()){
				this.getCurrentBaseContentView().drawContentDetail(content, contentExtra);
				this.initForContentChange(null);
			}
			// Stored on every resume that has a current page, so the next comparison uses this
			// value.
			this.currentPurchaseState = this.getCurrentBaseContentView().isAuthrizedPass();
		}
	}

	@Override
	protected boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	protected Boolean onSwipeLeft(){
		// The current web view is paused before the base class moves to the next article;
		// onSwipeRight does the same.
		currentContentViewBT.getMyWebView().onPause();
		return super.onSwipeLeft();
	}

	@Override
	protected Boolean onSwipeRight(){
		currentContentViewBT.getMyWebView().onPause();
		return super.onSwipeRight();
	}

	@Override
	public boolean onZoomPinchEnd(MotionEvent e, float adjustScale,
			float currentScale) {
		// All three pinch callbacks return false, so the gesture is never consumed here.
		return false;
	}

	@Override
	public boolean onZoomPinchStart(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onZoomPinching(MotionEvent e, float adjustScale,
			float currentScale) {
		return false;
	}

	@Override
	protected void reDrawAdComponent(Boolean connectedState) {
		super.reDrawAdComponent(connectedState);
	}

	@Override
	public void reFreshConnectedLight(){

	}
	@Override
	protected void setActionBarInit() {

        super.setActionBarInit();
	}

	public void setCurrentContentView(
			ContentViewBT currentContentViewBT) {
		this.currentContentViewBT = currentContentViewBT;
	}

	public void setOtherContentView(
			ContentViewBT otherContentViewBT) {
		this.otherContentViewBT = otherContentViewBT;
	}

	@Override
	protected void setRegisterMember() {
		String tempAuthrizedLevel = content.getType();

		// A null, empty or "0" type defaults to level 2, the member case. The equals calls are
		// made on the literals, so a null type reaches the null check without throwing.
		if("0".equals(tempAuthrizedLevel) || "".equals(tempAuthrizedLevel) || tempAuthrizedLevel == null ){
			tempAuthrizedLevel = "2";
		}

		Integer authrizedLevel = Integer.parseInt(tempAuthrizedLevel);
		StringBuffer txt;
		// Level 1 shows one line of text plus a button to the purchase page. Level 2 fills both
		// lines with the app name and also routes its button to the purchase page. Any other level
		// leaves the panel as the base class set it.
		switch(authrizedLevel){
			case 1 : //subscriber
				txt = CommonHelpers.newStringBuffer("欲詳全文請訂閱今周隨身讀");
				descText1.setText(txt.toString());
				descText2.setVisibility(View.GONE);
				buyButton.setText(" 立即前往 ");
				buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callPurchasePage();
					}
				});
				break;
			case 2 : //member
				txt = new StringBuffer();
				txt.append(CommonHelpers.newBuilderFromString("您好，本文限定"));
				txt.append(this.getResources().getString(R.string.name_about));
				txt.append("會員觀看");
				descText1.setText(txt.toString());

				txt = new StringBuffer();
				txt.append(CommonHelpers.newBuilderFromString("您需要成為"));
				txt.append(this.getResources().getString(R.string.name_about));
				txt.append("會員才能繼續閱讀本文");
				descText2.setText(txt.toString());

				buyButton.setText(" 會員登入 ");
				buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callPurchasePage();
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	protected void setThisContentView() {
		super.setThisContentView();

		// Fade pair for entry, matching the exit in onBackPressed.
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	}

	@Override
	protected void switchContent() {
		super.switchContent();

		if(this.scrollView != null){
			// Each newly switched article starts scrolled to the top.
			this.scrollView.smoothScrollTo(0, 0);
		}
	}

	@Override
	protected void switchContentView() {

		// First call: no page exists yet, so one is built for the current content and added.
		if (contentContainer.getChildCount() == 0) {
			this.setCurrentContentView(new ContentViewBT(this, this
					.getContent(),this.contentExtra, this.getImplemetationHolder()));
			contentContainer.removeAllViews();
			contentContainer.addView(this.getCurrentBaseContentView());
		} else {

			// Later calls: child 0 becomes the current page, and the previous current page becomes
			// the other one.
			ContentViewBT nextView = (ContentViewBT) contentContainer
					.getChildAt(0);

			this.setOtherContentView(this.getCurrentBaseContentView());
			this.setCurrentContentView(nextView);

			// The page is redrawn only when it holds content whose ID differs from the activity's,
			// so a page already showing this article is left alone.
			if( nextView.getContent() != null && !this.getContent().getContentID().equals(nextView.getContent().getContentID())){
				nextView.drawContentDetail(this.getContent(), this.contentExtra);
			}
		}
	}
}
