package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts an app under Robolectric against the stand-in content server and prints what its main
 * screen shows: mvn -q test -Dtest=RunApp -Dapp=BW (or BT, Oner). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() throws Exception {
		String app = System.getProperty("app", "BW");
		String launcher = app.equals("BT") ? "com.galdador.linking.businesstoday.main.activity.LaunchSlpashBT"
				: app.equals("Oner") ? "com.galdador.newone.android.CustomLogin"
				: "com.galdador.android.activity.LaunchSlpashBW";
		AppHost.startServer();
		Activity main = AppHost.launch(Class.forName(launcher).asSubclass(Activity.class));
		System.out.println("== " + app + ": " + main.getClass().getName());
		for (String line : AppHost.describe(main))
			System.out.println(line);
	}
}
