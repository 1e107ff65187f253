/*
 * Robolectric tests of the launcher screen and Home. They check that the splash's tag and progress
 * appear over time and that Home starts only later. They check that Home sizes its ten menu
 * buttons from the display width and that its GPS button label and colour follow the GPS provider.
 * They check that fixes reach the static Home.lat and Home.lng and that exactly one location
 * listener lives while Home is alive. launcher() finds the launcher activity through the package
 * manager, so no test names that class.
 */
package velrera.dubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Returns an uncreated controller for the activity that the launch intent of this package
	 * names, with that intent attached; the cast is unchecked because Class.forName yields
	 * Class<?>. StartApp reuses it.
	 */
	@SuppressWarnings("unchecked")
	static ActivityController<? extends Activity> launcher() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		return Robolectric.buildActivity(main, launcher);
	}

	@Test
	public void splashShowsTitleTagAndProgressThenStartsHome() throws Exception {
		// Only create() runs at first, so the tag's state can be checked before start and resume.
		ActivityController<? extends Activity> controller = launcher().create();
		Activity splash = controller.get();
		assertTrue(splash instanceof SplashScreen);
		assertEquals(splash.getString(R.string.app_name), ((TextView) splash.findViewById(R.id.nyc)).getText().toString());
		TextView tag = (TextView) splash.findViewById(R.id.nyc_tag);
		assertEquals(View.INVISIBLE, tag.getVisibility());
		controller.start().resume().visible();

		Thread.sleep(2500); // the ticker thread sends one tick every 30 ms
		// Runs the ticks that were queued on the main looper during the real sleep, so the views
		// show them before the asserts.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, tag.getVisibility());
		assertTrue(((ProgressBar) splash.findViewById(R.id.progress)).getProgress() > 150);
		// Home must not be started yet; the looper clock still has to be moved ahead, as the next
		// step does.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		// Advancing the main looper's clock by 3 s runs whatever falls due in that span, which
		// must include starting Home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeSizesItsButtonsAndItsGpsButtonFollowsTheGpsProvider() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Each button should be half the display width less 40 px; for example, a 480 px wide
		// display gives 480 / 2 - 40 = 200.
		int width = home.getWindowManager().getDefaultDisplay().getWidth() / 2 - 40;
		for (int button : new int[] { R.id.generalinfo, R.id.nottomiss, R.id.attractions, R.id.hotels, R.id.images,
				R.id.weather, R.id.fullmap, R.id.pois, R.id.staysafe, R.id.facts })
			assertEquals(width, home.findViewById(button).getLayoutParams().width);
		Button gps = (Button) home.findViewById(R.id.gps);
		assertEquals("GPS OFF", gps.getText().toString());
		assertEquals(Color.RED, gps.getCurrentTextColor());

		// A new Home is built after the provider is enabled, because this test checks the label as
		// set when Home starts, not a live update.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		home = Robolectric.buildActivity(Home.class).setup().get();
		gps = (Button) home.findViewById(R.id.gps);
		assertEquals("GPS ON", gps.getText().toString());
		assertEquals(Color.GREEN, gps.getCurrentTextColor());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.2);
		fix.setLongitude(55.27);
		// The fix goes to the registered listeners; idling the main looper runs any posted
		// delivery before the static fields are read.
		shadowOf(lm).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		assertEquals(25.2, Home.lat, 1e-9);
		assertEquals(55.27, Home.lng, 1e-9);

		// A click should open the system location settings, whatever the provider state.
		gps.performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void homeKeepsOneGpsListenerWhileItComesBackAndDropsItWhenClosed() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		// Two pause and resume rounds must not stack listeners: exactly one stays registered.
		home.pause().resume().pause().resume();
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		// Tearing Home down must unregister its listener, leaving none.
		home.pause().stop().destroy();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}
}
