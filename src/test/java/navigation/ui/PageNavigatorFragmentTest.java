package navigation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galdador.android.activity.LaunchSlpashBW;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;
import navigation.ui.transitions.SlideTransition;

import java.util.concurrent.TimeUnit;

/** The page navigator in BW's main screen: pushed pages stack up, popping goes back. */
@RunWith(RobolectricTestRunner.class)
public class PageNavigatorFragmentTest {
	public static class Navigator extends PageNavigatorFragment {
	}

	public static class Page extends PageFragment {
		@Override
		public View onCreateViewPageFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new TextView(getActivity());
		}
	}

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void pushedPagesStackUpAndPopBack() throws Exception {
		AppHost.startServer();
		FragmentActivity activity = (FragmentActivity) AppHost.launch(LaunchSlpashBW.class);
		Navigator navigator = PageNavigatorFragment.addNavigaterFragment(Navigator.class,
				com.galdador.newoner.android.R.id.content, activity.getSupportFragmentManager());
		idle(100);
		PageFragment first = navigator.pushPage("first", Page.class, new SlideTransition(), null);
		idle(100);
		assertSame(first, navigator.getLastPageFragment());
		assertNull(navigator.pushPage("too soon", Page.class, new SlideTransition(), null));

		Thread.sleep(1100);
		PageFragment second = navigator.pushPage("second", Page.class, new SlideTransition(), null);
		idle(100);
		assertEquals(2, navigator.getPageFragments().size());
		assertSame(navigator, second.getNavigatorFragment());
		second.popPageFragment();
		idle(1500);
		assertEquals(1, navigator.getPageFragments().size());
	}
}
