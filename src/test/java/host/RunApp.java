package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts an app under Robolectric against the stand-in content server and prints what its main
 * screen shows: mvn -q test -Dtest=RunApp -Dapp=BW (or BT, Oner). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() throws Exception {
		String app = System.getProperty("app", "BW");
		if (!app.equals("BT"))
			start(app, app.equals("Oner") ? "com.galdador.newone.android.CustomLogin" : "com.galdador.android.activity.LaunchSlpashBW");
	}

	/** BT runs on its own Application, as its host would create it. */
	@Test
	@Config(application = com.galdador.linking.businesstoday.main.others.BusinessTodayApplication.class)
	public void runBT() throws Exception {
		if (System.getProperty("app", "BW").equals("BT"))
			start("BT", "com.galdador.linking.businesstoday.main.activity.LaunchSlpashBT");
	}

	static void start(String app, String launcher) throws Exception {
		AppHost.startServer();
		Activity main = AppHost.launch(Class.forName(launcher).asSubclass(Activity.class));
		System.out.println("== " + app + ": " + main.getClass().getName() + " on " + main.getApplication().getClass().getName());
		for (String line : AppHost.describe(main))
			System.out.println(line);
	}
}
