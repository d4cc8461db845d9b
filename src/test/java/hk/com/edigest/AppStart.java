package hk.com.edigest;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs one of the three programs on a Robolectric phone of a common size (360x740 dp), as the
 * launcher would.
 * mvn -q test -Dtest=AppStart -Dactivity=com.tordavan.activity.MainActivity [-Dwait=10]
 * It writes the screen to target/start-<activity class>.png and prints what the screen shows.
 * Kept out of the default test run by the pom.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "com.tordavan.activity.MainActivity");
		long wait = Long.parseLong(System.getProperty("wait", "10")) * 1000;
		Device.prepare();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
				.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		Device.idle(wait);
		File png = Device.screenshot(activity, new File("target/start-" + cls.getName() + ".png"));
		System.out.println("Started " + name + "; screen written to " + png);
		for (String text : Device.visibleTexts())
			System.out.println("  " + text);
	}
}
