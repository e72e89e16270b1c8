package com.galdador.newone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galdador.newoner.android.R;
import com.galdador.util.ImplemetationHolder;
import com.libs.dataBase.ROUser;
import com.libs.framworks.MyThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.ROLogin;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.AppHost;

/** The comments page of one article: the list from the server, and a comment sent from it. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	ImplemetationHolder holder;

	/** Runs the page's loader with the holder the runners are handed, and lets its reply reach the page. */
	Comments.CommentLoader run(Comments page, String message) throws InterruptedException {
		Comments.CommentLoader loader = page.new CommentLoader(page, page.commentHandler, "10203", message) {
			@Override
			public ImplemetationHolder getImplemetationHolder() {
				return holder;
			}
		};
		MyThread thread = new MyThread(loader);
		thread.start();
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return loader;
	}

	static List<String> shown(Comments page) {
		ListAdapter adapter = ((ListView) page.findViewById(R.id.lv_comment)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
			rows.add(row.get("FROM_NAME") + ": " + row.get("MESSAGE"));
		}
		return rows;
	}

	@Test
	public void commentsAreListedAndSent() throws Exception {
		holder = AppHost.holder();
		AppHost.waitForStartTasks();
		ROUser user = ROLogin.getInstance(holder, ROLogin.class).UserAdd("留言讀者", "c" + System.nanoTime() + "@example.com", "pass1234");
		holder.getOneConfig().setUser(user, user.getPaymentChannel());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Comments.class).putExtra("ContentID", "10203");
		Comments page = Robolectric.buildActivity(Comments.class, intent).setup().get();

		run(page, null);
		assertEquals(List.of(), shown(page));
		assertTrue(run(page, "很實用的整理").isSuccess);
		assertFalse(run(page, "").isSuccess);
		run(page, "想看更多案例");
		assertEquals(List.of("留言讀者: 很實用的整理", "留言讀者: 想看更多案例"), shown(page));
	}
}
