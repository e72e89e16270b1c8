package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ContentServer;
import stubs.server.SocketServer;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the apps under Robolectric: the stand-in servers, an app started
 * from its launcher with the splash let pass, and what a screen shows.
 */
public final class AppHost {
	public static final int SERVER_PORT = 8443;
	public static final int SOCKET_PORT = 62002;
	static ContentServer server;

	/** Starts the stand-in content and socket servers here, unless they already answer on their ports. */
	public static synchronized void startServer() throws Exception {
		if (server != null)
			return;
		try {
			server = ContentServer.start(SERVER_PORT);
		} catch (BindException alreadyRunning) {
			// the README's server command is serving already
		}
		try {
			SocketServer.start(SOCKET_PORT);
		} catch (BindException alreadyRunning) {
			// so is the socket server
		}
	}

	/** Starts the content server again after a test stopped it. */
	public static synchronized void restartServer() throws Exception {
		server = ContentServer.start(SERVER_PORT);
	}

	public static ContentServer server() {
		return server;
	}

	/**
	 * What a new process of the app starts with: the statics a Robolectric sandbox keeps between
	 * tests (app context, the apps' holders, product list, pending events) are cleared, and the
	 * context is this test's application.
	 */
	public static void newProcess() throws Exception {
		for (String singleton : new String[] { "com.galdador.logger.Utils.Utils:appContext",
				"com.galdador.customize.Utils:instance", "com.galdador.linking.businesstoday.main.others.Utils:instance",
				"com.galdador.newoner.android.Utils:instance",
				"com.galdador.logger.Utils.ImplemetationHolder:products", "org.pribeno.rodata.ROEvent:pendingEvents",
				"com.libs.utils.BaseBillingProxy:mHelper", "com.galdador.logger.Utils.Utils:isDevicePhone" }) {
			String[] names = singleton.split(":");
			try {
				Field field = Class.forName(names[0]).getDeclaredField(names[1]);
				field.setAccessible(true);
				field.set(null, null);
			} catch (ClassNotFoundException notBuilt) {
				// that app is not part of this build
			}
		}
		com.galdador.logger.Utils.Utils.setAppContext(RuntimeEnvironment.getApplication());
		// a new process has not loaded its section list yet
		com.galdador.fragments.BaseSectionLoaderFragment.isSectionListGet = false;
		// the device's store app answers the billing bind; the stand-in in stubs/ answers unpaid
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new Binder());
	}

	/** The BW holder as the app makes it (customize.Utils), in a new process, with the servers up. */
	public static com.galdador.customize.ImplemetationHolder holder() throws Exception {
		startServer();
		newProcess();
		return com.galdador.customize.Utils.getImplemetationHolder();
	}

	/**
	 * Waits (at most 10 s) for the AsyncTasks started so far, such as the holder's start-up login
	 * and product list, so that a test's first call does not race them for the device's IssuedID.
	 */
	public static void waitForStartTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(10, TimeUnit.SECONDS);
	}

	/** Runs the main looper until the condition holds (background work has come back), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** The intent that starts an activity, with the given extras (name, value, ...). */
	public static Intent intent(Class<? extends Activity> activity, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	/** The last line describe gives: the screen's fragments. */
	public static String top(Activity main) {
		List<String> shown = describe(main);
		return shown.get(shown.size() - 1);
	}

	/** Starts the launcher, lets its splash open the next screen and returns that screen, settled. */
	public static Activity launch(Class<? extends Activity> launcher) throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), launcher));
	}

	/** The same, for a launcher started with this intent (a link, extras) as the device would start it. */
	public static Activity launch(Intent intent) throws Exception {
		newProcess();
		Activity launcher = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// a launcher that shows a page of its own (the Oner login page) is the screen
		if (next == null)
			return launcher;
		Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(nextClass, next).setup().get();
		settle();
		return main;
	}

	/** Runs the main looper until the background work the screen started has come back. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
	}

	/** The texts the screen shows, then the fragment on top. */
	public static List<String> describe(Activity activity) {
		List<String> lines = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), lines);
		if (activity instanceof FragmentActivity) {
			StringBuilder names = new StringBuilder("fragments:");
			for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
				names.append(' ').append(fragment.getClass().getSimpleName());
			lines.add(names.toString());
		}
		return lines;
	}

	static void collectTexts(View view, List<String> lines) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			lines.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collectTexts(group.getChildAt(i), lines);
		}
	}
}
