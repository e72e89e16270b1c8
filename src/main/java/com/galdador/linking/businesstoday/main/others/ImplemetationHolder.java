/*
 * App-specific holder that binds the shared framework to this app's classes: its activity,
 * service, fragments, variable store and content managers. Each manager getter builds a new
 * manager bound to this holder, so callers such as getAdInContent and LoadContentTaskBT receive a
 * fresh instance on every call. The in-content ad is cached in static fields and in a preference,
 * and the class lock guards it. Paid status widens the base check by user level, and changes in
 * reading access show a toast or a dialog on the current activity.
 */
package com.galdador.linking.businesstoday.main.others;

import app.text.CommonHelpers;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;

import androidx.fragment.app.Fragment;

import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.google.services.GABuilder;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.activity.OnerMainBT;
import com.galdador.linking.businesstoday.main.fragment.ArticlesListFragmentBT;
import com.galdador.linking.businesstoday.main.fragment.ContentFragmentBT;
import com.galdador.linking.businesstoday.main.fragment.MagazineListFragmentBT;
import com.libs.dataBase.BaseUser;
import com.libs.fragment.TutorialFragment;
import com.libs.framworks.BaseActivity;
import com.libs.utils.BaseService;

import java.util.Date;

import org.pribeno.ROLocationManager;
import org.pribeno.rodata.ADBlock;
import org.pribeno.rodata.ROClipBoardManager;
import org.pribeno.rodata.ROFriendManager;
import org.pribeno.rodata.ROImageManager;
import org.pribeno.rodata.ROPostItManager;
import org.pribeno.rodata.ROPreferencesManager;
import org.pribeno.rodata.ROReplyManager;
import org.pribeno.rodata.ROSection;
import org.pribeno.rodata.ROSectionManager;
import org.pribeno.rodata.ROSourceTreeManager;

public class ImplemetationHolder extends com.galdador.customize.ImplemetationHolder {
	/**
	 * Preference key under which the cached ad block is stored as JSON. It is derived from the
	 * VariableStore class name plus a suffix.
	 */
	static final String adInContentKey=CommonHelpers.appendClassName(VariableStore.class,new StringBuilder(), "_adInContent");
	/**
	 * Static, so the cached ad is shared by every holder instance, and getAdInContent reads and
	 * writes it under the class lock.
	 */
	private static ADBlock adInContent;
	/**
	 * Kept only in memory, so after a process restart it is null and the first call that has
	 * network fetches again.
	 */
	private static Date adUpdatedTime;

	public ImplemetationHolder(){
		// Registers this package's VariableStore as the store class, which the cast in
		// getVariableStore depends on.
		setVariableStoreClass(VariableStore.class);
	}

	@Override
	protected Class<?> getActivityClass(String subscriptionId, String sku) {
		// Returns OnerMainBT whatever the subscription id or sku.
		return OnerMainBT.class;
	}

	@Override
	protected void onReadAllArticlesChanged(boolean paid) {
		super.onReadAllArticlesChanged(paid);
		if (paid) {
			com.galdador.logger.Utils.Utils.toastText("您的免費閱讀已開啟", true);
		}else {
			if (com.libs.utils.Utils.getCurrentActivityWkRef() != null && com.libs.utils.Utils.getCurrentActivityWkRef().get() != null) {
				((BaseActivity)com.libs.utils.Utils.getCurrentActivityWkRef().get()).showSimpleDialog("您的免費閱讀已到期結束，如果您喜歡我們的內容，請訂閱購買/支持我們提供更好的內容。", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (((BaseActivity)com.libs.utils.Utils.getCurrentActivityWkRef().get()).getClass().isAssignableFrom(OnerMainBT.class)) {
							((OnerMainBT)com.libs.utils.Utils.getCurrentActivityWkRef().get()).callPurchasePage();
						}
					}
				});
			}
		}
	}

	@Override
	protected Class<? extends BaseService> serviceClass() {
		return BTService.class;
	}

	@Override
	public boolean enableNoteFunction() {
		return true;
	}

	public ADBlock getAdInContent(){
		return getAdInContent(1,"HorizontalBanner001");
	}
	/**
	 * Synchronized on the class, so concurrent callers share a single load or refresh. The
	 * preference copy seeds the cache on first use. A network fetch then runs when there is no
	 * block yet, no fetch time, or at least 30000 ms have passed. A call 10 s after a fetch
	 * returns the cache, and one 31 s after refetches. Without network the cached value, possibly
	 * null, is returned.
	 */
	public ADBlock getAdInContent(int cust,String adType){
		synchronized (ImplemetationHolder.class) {
		if (adInContent == null) {
			String psString = com.galdador.logger.Utils.Utils.getPrefValue(adInContentKey);
			if (psString != null) {
				adInContent = com.galdador.logger.Utils.Utils.fromJson(psString, ADBlock.class);
			}
		}

		if (com.galdador.logger.Utils.Utils.hasNetwork() && (adInContent == null || adUpdatedTime == null || (new Date()).getTime() - adUpdatedTime.getTime() >= 30000)) {
			adUpdatedTime = new Date();
			adInContent = getROContentManager().getCustomizedAD(String.valueOf(cust), adType);
			// Persists the fetched block so that a later process can start from it before any
			// network fetch.
			com.galdador.logger.Utils.Utils.setPrefValue(adInContentKey,com.galdador.logger.Utils.Utils.toJson(adInContent));
		}

		return adInContent;
		}
	}
	@Override
	public ContentFragment getContentFragmentInstence() {
		return new ContentFragmentBT();
	}

	@Override
	public LoadContentTaskBT getLoadContentTask() {
		// Built with this holder and its database adapter. LoadContentTaskBT's
		// updateSessionContents then pulls each section's contents through getROContentManager.
		return new LoadContentTaskBT(getOneDbAdapter(), this);
	}

	@Override
	public ROClipBoardManager getROClipBoardManager() {
		return new ROClipBoardManager(this);
	}

	@Override
	public  ROContentManagerBT getROContentManager() {
		return new ROContentManagerBT(this);
	}

	@Override
	public ROFriendManager getROFriendManager() {
		return new ROFriendManager(this);
	}

	@Override
	public ROImageManager getROImageManager() {
		return new ROImageManager(this);
	}

    @Override
    public ROLocationManager getROLocationManager() {
        return new ROLocationManager(this);
    }

    @Override
	public ROPostItManager getROPostItManager() {
		return new ROPostItManager(this);
	}

	@Override
	public ROPreferencesManager getROPreferencesManager() {
		return new ROPreferencesManager(this);
	}

	@Override
	public ROReplyManager getROReplyManager() {
		return new ROReplyManager(this);
	}

	@Override
	public ROSectionManager getROSectionManager() {
		return new ROSectionManager(this);
	}

	@Override
	public ROSourceTreeManager getROSourceTreeManager() {
		return new ROSourceTreeManager(this);
	}

	@Override
	public Fragment getSectionDetailFragment(ROSection section) {
		ArticlesListFragmentBT articlesListFragmentBT;
		// Sections of type 3 get MagazineListFragmentBT. Every other type gets
		// ArticlesListFragmentBT. Both receive the section before being returned.
		if (section.getType() == 3) {
			articlesListFragmentBT = new MagazineListFragmentBT();
		}else{
			articlesListFragmentBT = new ArticlesListFragmentBT();
		}
		articlesListFragmentBT.setSection(section);
		return articlesListFragmentBT;
	}


	public TutorialFragment getTutorialFragmentInstance() {
		// Centres the tutorial on the window: a 1080x1920 window gives 540 and 960.
		Point size = com.galdador.logger.Utils.Utils.getWindowSize();
		return new TutorialFragment(1000L, size.x/2, size.y/2);
	}

	@Override
	public VariableStore getVariableStore() {
		return (VariableStore) super.getVariableStore();
	}

	@Override
	public void init() {
		// Base initialisation runs first, then the notification service is registered with this
		// holder and set to show only the latest message.
		super.init();
		//訂閱快報通知
		getMyNotificationManager().registerNotificationService(R.drawable.ic_launcher, Color.rgb(0xff, 0x00, 0x00), R.drawable.ic_launcher_drawer, 300000, OnerMainBT.class, this).setShowLatestMessageOnly(true);

	}

	@Override
	public boolean isPayUser() {
		// The base result wins when true. Otherwise a user whose level is "3" or "1" counts as
		// paying. With no user, the result stays false.
		Boolean payUser = super.isPayUser();
		if (!payUser) {
			BaseUser oneUser = getOneConfig().getOneUser();
			if (oneUser != null) {
				payUser = "3".equals(oneUser.getLevel()) || "1".equals(oneUser.getLevel());
			}
		}
		return payUser;
	}

	@Override
	public void sendGAAppView(String screenName) {
		super.sendGAAppView(screenName);
	}

	@Override
	public void sendGAEvent(String category, String action, String label, String originLabel, long updateTime) {
		// Skips the base implementation and sends through a GABuilder keyed by the tracking number
		// in this app's VariableStore.
		GABuilder.getInstence(getVariableStore().getGoogleAnalyticsTrackingNo()).sendGAEvent(com.galdador.logger.Utils.Utils.getAppContext(),category, action, label, originLabel, updateTime);
	}

	
	/**
	 * Refreshes the two welcome-message preference entries in turn.
	 */
	public void updateWelcomMsg() {
		updateDbPreference("welcome001");
		updateDbPreference("welcome002");
	}

}
