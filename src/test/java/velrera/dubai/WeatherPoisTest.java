package velrera.dubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velrera.dubai.ListsTest.text;
import static velrera.dubai.OfflineTest.poll;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherPoisTest {
	static final File FILES = new File("stubs/standin/files");
	/**
	 * Page i is expected to take its indicator background from entry i, so the first day uses
	 * day1.
	 */
	static final int[] INDICATORS = { R.drawable.day1, R.drawable.day2, R.drawable.day3, R.drawable.day4, R.drawable.day5 };
	LocationManager lm;

	@BeforeClass
	public static void server() {
		StandInServer.startAsProxy(FILES);
	}

	/**
	 * GPS is on before each test; tests that need it off switch it off themselves.
	 */
	@Before
	public void gpsOn() {
		lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Runs every task that is due now on the main looper without moving its clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void weatherShowsFiveDaysOfTheForecastForRawWeather() throws Exception {
		WeatherView weather = (WeatherView) Screens.fromHome(R.id.weather);
		// Pages are read only once the screen has an adapter, which may come later than the screen
		// itself.
		assertTrue(poll(() -> weather.mAdapter != null));
		String[] days = Files.readAllLines(FILES.toPath().resolve("forecast.txt")).toArray(new String[0]);
		for (int i = 0; i < 5; i++) {
			weather.mPager.setCurrentItem(i);
			idle();
			// Page 0 is labelled Today; later pages show LocalDate's ISO form, yyyy-MM-dd, of
			// today plus i days.
			String date = i == 0 ? "Today" : LocalDate.now().plusDays(i).toString();
			View page = null;
			// The pager holds only some pages as children, in no set order, so the page is found
			// by its date text; the last match wins.
			for (int c = 0; c < weather.mPager.getChildCount(); c++) {
				View child = weather.mPager.getChildAt(c);
				if (text(child, R.id.wea_date).equals(date)) {
					page = child;
				}
			}
			assertNotNull("no page for " + date, page);
			// The limit of 5 keeps spaces inside the description in the last field.
			String[] f = days[i].trim().split("\\s+", 5); // max C, min C, km/h, degrees, description
			int max = Integer.parseInt(f[0]), min = Integer.parseInt(f[1]), kmph = Integer.parseInt(f[2]);
			// Fahrenheit is rounded from Celsius: a max of 35 gives 35 * 1.8 + 32 = 95, so "Max
			// 35°C 95°F" passes, with any run of whitespace between parts.
			assertTrue(text(page, R.id.wea_max), text(page, R.id.wea_max).matches("Max\\s+" + max + "°C\\s+" + Math.round(max * 1.8 + 32) + "°F"));
			assertTrue(text(page, R.id.wea_min), text(page, R.id.wea_min).matches("Min\\s+" + min + "°C\\s+" + Math.round(min * 1.8 + 32) + "°F"));
			assertEquals(kmph + "Kmph", text(page, R.id.wea_wind_kmph));
			// Miles are rounded from km/h: 20 gives 20 / 1.609344 ≈ 12.43, so "12Miles".
			assertEquals(Math.round(kmph / 1.609344) + "Miles", text(page, R.id.wea_wind_miles));
			assertEquals(f[3] + "°", text(page, R.id.wea_wind_dir));
			assertEquals(f[4], text(page, R.id.wea_desc));
			ImageView icon = (ImageView) page.findViewById(R.id.wea_image);
			// The icon arrives later than the page, so this polls until a bitmap 16 px wide is
			// shown.
			assertTrue(poll(() -> icon.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 16));
			View indicator = page.findViewById(R.id.indicator);
			assertEquals(INDICATORS[i], shadowOf(indicator.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void weatherOpensBeforeTheForecastArrivesAndClosesWhenItFails() throws Exception {
		// The failing proxy holds each request until the screen has opened, up to 5 s, then
		// answers 503 with no body (length -1).
		CountDownLatch opened = new CountDownLatch(1);
		AtomicBoolean waited = new AtomicBoolean();
		String standIn = System.getProperty("http.proxyPort");
		HttpServer failing = OfflineTest.proxyTo(ex -> {
			try {
				waited.set(opened.await(5, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		try {
			WeatherView weather = (WeatherView) Screens.fromHome(R.id.weather);
			opened.countDown();
			assertTrue(poll(weather::isFinishing));
			// The flag is true only if the latch opened before the 5 s timeout, which means the
			// screen came up while its request was still pending.
			assertTrue("the screen waited for the forecast", waited.get());
		} finally {
			failing.stop(0);
			System.setProperty("http.proxyPort", standIn);
		}
	}

	@Test
	public void poisShowsTheIconsOfRawPoisAndSearchesNearTheFix() throws Exception {
		Pois pois = (Pois) Screens.fromHome(R.id.pois);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.1972);
		fix.setLongitude(55.2744);
		shadowOf(lm).simulateLocation(fix);
		idle();

		GridView grid = (GridView) pois.findViewById(R.id.pois_grid);
		// The \A delimiter makes the whole raw file one token, which is then split into lines, one
		// name per icon.
		String[] names = new Scanner(pois.getResources().openRawResource(R.raw.pois)).useDelimiter("\\A").next().trim().split("\n");
		assertEquals(24, names.length);
		assertEquals(24, grid.getAdapter().getCount());
		for (int i = 0; i < 24; i++) {
			// Entry i of pois_array must be the drawable whose resource name is line i of the raw
			// list.
			assertEquals(names[i], pois.getResources().getResourceEntryName(pois.pois_array[i]));
			assertNotNull(grid.getAdapter().getView(i, null, grid).getBackground());
		}

		// The grid has no child views until it is measured and laid out, so getChildAt(3) below
		// needs this step.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Intent search = shadowOf(pois).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		// Item 3 maps to the "drug stores" query, and sll carries the simulated fix as
		// latitude,longitude.
		assertEquals("https://maps.google.com/maps?q=drug stores&mrt=yp&sll=25.1972,55.2744", search.getDataString());
	}

	@Test
	public void poisWaitsForAFix() {
		Pois pois = Robolectric.buildActivity(Pois.class).setup().get();
		// Home.lat is static and shared by every test; setting it to 0 stands for having no fix
		// yet.
		Home.lat = 0;
		GridView grid = (GridView) pois.findViewById(R.id.pois_grid);
		grid.performItemClick(null, 0, 0);
		assertEquals("Please wait getting current location..", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pois).getNextStartedActivity());
	}

	@Test
	public void homeAsksForANetworkAndForGps() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// GPS is switched off after Home is created, so the check must happen at click time.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		home.findViewById(R.id.pois).performClick();
		assertEquals("Enable GPS", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.pois).performClick();
		// The count goes 1, 2, 3: each click shows exactly one toast, and with both network and
		// GPS off the network message is the one shown.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.weather).performClick();
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		// None of the refused clicks may start a screen.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
