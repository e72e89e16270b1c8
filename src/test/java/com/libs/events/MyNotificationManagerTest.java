package com.libs.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galdador.customize.ImplemetationHolder;
import com.libs.dataBase.PushMessage;
import com.libs.dataBase.PushMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import host.AppHost;

/** Push messages as BW's polling MyNotificationManager fetches and shows them. */
@RunWith(RobolectricTestRunner.class)
public class MyNotificationManagerTest {

	@Test
	public void pollFetchesTheNewMessagesAndShowsTheLatest() throws Exception {
		ImplemetationHolder holder = AppHost.holder();
		MyNotificationManager push = holder.getMyNotificationManager();
		// execPushPolling's steps; its "last notified" time is kept by the preference helpers, which
		// keep nothing in this build, so the poll is given one: an hour ago
		PushMessages fetched = push.getMessagesRetriever().getMissedMessages(holder.getVariableStore().getPushMessageType(),
				new Date(System.currentTimeMillis() - 3600000), holder.getVariableStore().getIssuedID());
		assertNull(fetched.get("501"));
		PushMessage flash = fetched.get("502");
		assertEquals("即時快訊", flash.getTitle());
		assertEquals("channel", flash.getTargetFrame());
		assertEquals("SECTIONID=102", flash.getParams());

		push.getMissedMessages().addAll(fetched);
		push.showMissedMessages(RuntimeEnvironment.getApplication());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(fetched.get(fetched.size() - 1).getMessageText(), shown.get(0).extras.getString(Notification.EXTRA_TEXT));
	}
}
