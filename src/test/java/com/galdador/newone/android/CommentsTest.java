package com.galdador.newone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galdador.newoner.android.R;
import com.galdador.util.ImplemetationHolder;
import com.libs.dataBase.ROUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.ROLogin;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.AppHost;

/**
 * The comments page of one content id (started with its ContentID extra; no screen of the code
 * opens it): the list from the server, and comments sent with its Send button.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	static List<String> shown(Comments page) {
		ListAdapter adapter = ((ListView) page.findViewById(R.id.lv_comment)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
			rows.add(row.get("FROM_NAME") + ": " + row.get("MESSAGE"));
		}
		return rows;
	}

	/** Types the message, taps Send and waits until the page has the server's list again. */
	static void send(Comments page, String message) throws InterruptedException {
		((EditText) page.findViewById(R.id.et_comment)).setText(message);
		page.findViewById(R.id.btn_send).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.pb_loading).getVisibility());
		AppHost.waitFor(() -> page.findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE);
	}

	@Test
	public void commentsAreListedAndSentFromThePage() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		ImplemetationHolder holder = com.galdador.newoner.android.Utils.getImplemetationHolder();
		AppHost.waitForStartTasks();
		ROUser user = ROLogin.getInstance(holder, ROLogin.class).UserAdd("留言讀者", "c" + System.nanoTime() + "@example.com", "pass1234");
		holder.getOneConfig().setUser(user, user.getPaymentChannel());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Comments.class).putExtra("ContentID", "10203");
		Comments page = Robolectric.buildActivity(Comments.class, intent).setup().get();
		AppHost.waitFor(() -> page.findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE);
		assertEquals(List.of(), shown(page));
		assertEquals(page.getString(R.string.msg_no_comments), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		send(page, "很實用的整理");
		// an empty message is refused by the server; the list is read again unchanged
		send(page, "");
		send(page, "想看更多案例");
		assertEquals(List.of("留言讀者: 很實用的整理", "留言讀者: 想看更多案例"), shown(page));
		assertTrue(page.findViewById(R.id.lv_comment).isShown());
	}
}
