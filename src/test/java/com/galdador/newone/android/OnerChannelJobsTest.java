package com.galdador.newone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.galdador.newoner.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.ROLogin;
import org.pribeno.rodata.ROClipBoardManager;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;

/** The older "Oner" screens' channel jobs (own sections, keywords, clipboards) from their start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnerChannelJobsTest {

	/** The Oner holder in a new process, with this member logged in. */
	static com.galdador.util.ImplemetationHolder member(String email, String password) throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		com.galdador.util.ImplemetationHolder holder = com.galdador.newoner.android.Utils.getImplemetationHolder();
		AppHost.waitForStartTasks();
		ROLogin.getInstance(holder, ROLogin.class).UserLogin("Customer", email, password, true);
		return holder;
	}

	/** The names on the grid, page by page. */
	static List<List<String>> grid(OneMan home) {
		ViewGroup flipper = home.findViewById(R.id.sectionflipper);
		List<List<String>> pages = new ArrayList<List<String>>();
		for (int p = 0; p < flipper.getChildCount(); p++) {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < ((ViewGroup) flipper.getChildAt(p)).getChildCount(); i++)
				names.add(((SectionView) ((ViewGroup) flipper.getChildAt(p)).getChildAt(i)).getChannelData().channelName);
			pages.add(names);
		}
		return pages;
	}

	static boolean shows(OneMan home, String name) {
		for (List<String> page : grid(home))
			if (page.contains(name))
				return true;
		return false;
	}

	@Test
	public void gridShowsTheServersSectionsThenTheMembersClipboardsInPages() throws Exception {
		ROClipBoardManager boards = member("reader@example.com", "reader123").getROClipBoardManager();
		boards.addClipBoard("週末讀物");
		boards.addClipBoard("研究筆記");
		OneMan home = OnerScreensTest.home();
		AppHost.waitFor(() -> shows(home, "研究筆記"));
		List<List<String>> pages = grid(home);
		assertEquals(pages.toString(), 2, pages.size());
		assertEquals(6, pages.get(0).size());
		assertEquals(3, pages.get(1).size());
		assertTrue(pages.toString(), pages.get(1).containsAll(List.of("週末讀物", "研究筆記")));
		assertTrue(pages.toString(), pages.get(0).containsAll(List.of("封面故事", "財經趨勢")));
	}
}
