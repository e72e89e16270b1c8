/*
 * Configures the app's shared holder. It fixes the activity, service, content fragment and zoom
 * classes, builds the data managers, and maps a section's type to the fragment that shows it. init
 * moves the font size preference to int form and registers notifications. Pay status and analytics
 * reporting extend the base behavior using user levels and the store's tracking number.
 */
package com.galdador.customize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.galdador.android.activity.ImageWithZoomer;
import com.galdador.android.activity.OnerMainBW;
import com.galdador.android.fragment.BWContentFragment;
import com.galdador.android.fragment.ButtonSwitcherFragment;
import com.galdador.android.fragment.ButtonSwitcherFragmentForRank;
import com.galdador.android.fragment.SectionDetailFragmentByHeader;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.google.services.GABuilder;
import com.libs.dataBase.BaseUser;
import com.libs.events.MyNotificationManager;
import com.libs.utils.BaseService;

import java.util.List;

import org.pribeno.ROLocationManager;
import org.pribeno.rodata.ROClipBoardManager;
import org.pribeno.rodata.ROContentManager;
import org.pribeno.rodata.ROFriendManager;
import org.pribeno.rodata.ROImageManager;
import org.pribeno.rodata.ROPostItManager;
import org.pribeno.rodata.ROPreferencesManager;
import org.pribeno.rodata.ROReplyManager;
import org.pribeno.rodata.ROSection;
import org.pribeno.rodata.ROSectionManager;
import org.pribeno.rodata.ROSourceTreeManager;

public class ImplemetationHolder extends com.galdador.util.ImplemetationHolder {

	public ImplemetationHolder() {
		// Registers this package's VariableStore class, so the base store returned later can be
		// cast in getVariableStore.
		setVariableStoreClass(VariableStore.class);
	}

	private int getNotificationIcon() {
		// Lollipop and later use the white icon; older versions use the launcher icon.
		boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.ic_tap_and_play_white_48dp
				: R.drawable.ic_launcher;
	}

	@Override
	protected <T extends Activity> Class<T> getActivityClass(
			String fragmentName, String fromActivityName) {
		// Both arguments are ignored. The double cast through the raw Class lets the fixed class
		// fit the generic return type.
		return (Class<T>) (Class) OnerMainBW.class;
	}

	@Override
	protected Class<? extends BaseService> getServiceClass() {
		return BWService.class;
	}

	@Override
	public ContentFragment getContentFragmentInstence() {
		return new BWContentFragment();
	}

	@Override
	public Class<?> getImageWithZoomerClass() {
		return ImageWithZoomer.class;
	}

	@Override
	public MyNotificationManager getMyNotificationManager() {
		// Cached in the notificationManager field, whereas each manager getter below builds a new
		// instance on every call.
		if (notificationManager == null)
			notificationManager = new MyNotificationManager(this);

		return notificationManager;
	}

	@Override
	public ROClipBoardManager getROClipBoardManager() {
		return new ROClipBoardManager(this);
	}

	@Override
	public ROContentManager getROContentManager() {
		return new ROContentManagerForBW(this);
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
		// Type 2 builds a rank fragment from the first section of type 2, not the section passed
		// in, so at least one such section must exist or get(0) throws. Types 3, 4 and 100001 get
		// a header fragment with header space, and any other type gets a plain
		// ButtonSwitcherFragment.
		switch (section.getType()) {
		case 2:
			// 排行榜頁
			ButtonSwitcherFragmentForRank fragment2 = new ButtonSwitcherFragmentForRank();

			List sectionlist = getSectionListByType(2);
			fragment2.setSection((ROSection) sectionlist.get(0));
			fragment2.setSectionlist(sectionlist);
			fragment2.setShowRank(true);
			return fragment2;
		case 3:
		case 4:
			SectionDetailFragmentByHeader fragment = new SectionDetailFragmentByHeader();
			fragment.setSection(section);
			fragment.setShowHeaderSpace(true);
			return fragment;
		case 100001:
			SectionDetailFragmentByHeader fragment3 = new SectionDetailFragmentByHeader();
			fragment3.setSection(section);
			fragment3.setShowHeaderSpace(true);
			return fragment3;
		default:
			ButtonSwitcherFragment fragment1 = new ButtonSwitcherFragment();
			fragment1.setSection(section);
			return fragment1;
		}
	}

	@Override
	public VariableStore getVariableStore() {
		return (VariableStore) super.getVariableStore();
	}

	@Override
	public void init() {
		super.init();
		ROSectionManager.setArticleLimit(0);

		// 字型大小特殊化
		SharedPreferences settings = com.galdador.logger.Utils.Utils.getAppContext().getSharedPreferences(
				"CustPrefs", Context.MODE_PRIVATE);
		if (settings != null) {
			int fontSize;
			try{
			// The key may hold an int or a String. getInt throws ClassCastException for a String,
			// which is then parsed, and a non-numeric String makes parseInt throw
			// NumberFormatException. The two branches fall back to different default resource
			// values.
			fontSize = settings.getInt(
					com.galdador.util.ImplemetationHolder.FONT_SIZE_KEY,
					R.dimen.font_smallest_dp);
			}catch(ClassCastException e){
				fontSize = Integer.parseInt(
						settings.getString(
								com.galdador.util.ImplemetationHolder.FONT_SIZE_KEY,
								Integer.toString(R.dimen.font_smaller_dp)));
				
			}
			// Writing the value back as an int lets the next init read it through getInt without
			// the fallback.
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(
						com.galdador.util.ImplemetationHolder.FONT_SIZE_KEY,
						fontSize);
				editor.commit();
			}
		}

		// Runs after the font preference is settled, using the version-dependent icon from
		// getNotificationIcon and the color rgb(204, 0, 0).
		getMyNotificationManager()
				.registerNotificationService(getNotificationIcon(),
						Color.rgb(204, 0, 0),
						R.drawable.ic_launcher_drawer,
						300000, OnerMainBW.class,this)
						.setShowLatestMessageOnly(true);

	}

	@Override
	public boolean isPayUser() {
		// The base result wins. Only when it is false does a user level of "9" or "2" grant pay
		// status, and a missing user or level leaves it false.
		Boolean result = super.isPayUser();
		if (!result) {
			BaseUser user = getOneConfig().getOneUser();
			if (user != null)
				result = "9".equals(user.getLevel())
						|| "2".equals(user.getLevel());
		}
		return result;
	}

	@Override
	public void sendGAAppView(String screenName) {
		if (getVariableStore() != null) {
			// Nothing is sent when the store is absent or its tracking number is null or empty.
			String trackingNo = getVariableStore()
					.getGoogleAnalyticsTrackingNo();
			if (!TextUtils.isEmpty(trackingNo))
				GABuilder.getInstence(trackingNo).sendAppView(
						com.galdador.logger.Utils.Utils.getAppContext(), screenName);
		}
	}
	
	@Override
	public void sendGAEvent(String category, String action, String opt_label,
			String opt_value, long ttl) {
		// Forwards the event and its ttl to the GABuilder for the store's current tracking number.
		GABuilder.getInstence(getVariableStore()
				.getGoogleAnalyticsTrackingNo()).sendGAEvent(
				com.galdador.logger.Utils.Utils.getAppContext(), category, action, opt_label,
				opt_value,ttl);
	}

}
