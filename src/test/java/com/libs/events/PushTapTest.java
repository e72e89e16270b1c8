package com.libs.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galdador.android.activity.LaunchSlpashBW;
import com.galdador.baseObjects.RootActivity;
import com.galdador.linking.businesstoday.main.activity.LaunchSlpashBT;
import com.libs.dataBase.PushMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

import java.util.Date;
import java.util.List;

/**
 * A push message's tap opens what its targetFrame and params name. The poll's "last notified"
 * time is kept by the preference helpers, which keep nothing in this build: the poll is given one.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTapTest {

	/** Starts the app from its launcher, polls from an hour ago, shows the messages and taps the one shown. */
	static Activity tap(Class<? extends Activity> launcher) throws Exception {
		AppHost.startServer();
		// a server just started, whose message for a minute from now is not out yet
		AppHost.server().stop();
		AppHost.restartServer();
		RootActivity main = (RootActivity) AppHost.launch(launcher);
		MyNotificationManager push = main.getImplemetationHolder().getMyNotificationManager();
		PushMessages fetched = push.getMessagesRetriever().getMissedMessages(main.getImplemetationHolder().getVariableStore().getPushMessageType(),
				new Date(System.currentTimeMillis() - 3600000), main.getImplemetationHolder().getVariableStore().getIssuedID());
		assertEquals(2, fetched.size());
		push.getMissedMessages().addAll(fetched);
		push.showMissedMessages(RuntimeEnvironment.getApplication());

		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("ESG 基金規模創新高", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		shown.get(0).contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(main.getClass().getName(), opened.getComponent().getClassName());
		Activity tapped = Robolectric.buildActivity(main.getClass(), opened).setup().get();
		AppHost.settle();
		return tapped;
	}

	@Test
	public void bwTapOpensTheMessagesArticle() throws Exception {
		List<String> shown = AppHost.describe(tap(LaunchSlpashBW.class));
		assertEquals("fragments: SettingsFragment BWContentFragment", shown.get(shown.size() - 1));
		assertTrue(shown.contains("ESG 基金規模創新高"));
	}

	@Test
	public void btTapOpensTheMessagesArticle() throws Exception {
		List<String> shown = AppHost.describe(tap(LaunchSlpashBT.class));
		assertTrue(shown.get(shown.size() - 1).endsWith("ContentFragmentBT"));
		assertTrue(shown.contains("ESG 基金規模創新高"));
	}
}
