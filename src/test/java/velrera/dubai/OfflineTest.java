/*
 * Robolectric tests for the offline map. They cover Home's download offer and progress dialog,
 * with cancel, served by an HTTP proxy running on this machine. They also cover OfflineMap's tile
 * archive, pins, filters and zoom limits, and the offline detail screens the lists open once the
 * map file exists. The download runs on AsyncTask threads, so poll alternates short sleeps with
 * idling the main looper. mountStorage marks storage mounted and computes the app's map path
 * before each test, and copyMap places the MAP archive there for the tests that need it.
 */
package velrera.dubai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.*;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import microsoft.mappoint.TileSystem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.*;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import standin.StandInServer;

/** Jobs 3, 10, 11 and 16: the offline map's download, OfflineMap and the offline detail screens. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
	/**
	 * The archive served for the download and compared byte for byte with what was saved. copyMap
	 * also copies it into place.
	 */
	private static final File MAP = new File("stubs/standin/files/dubai.sqlite");
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private final Context app = RuntimeEnvironment.getApplication();
	private File map;
	/**
	 * The network info from before any test changes it, so tap can switch the connection back on.
	 */
	private NetworkInfo online;

	@Before
	public void mountStorage() {
		// Storage must read as mounted before the app checks for or writes the map file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Where the app is expected to save the map and look for it.
		map = new File(Environment.getExternalStorageDirectory() + "/velrera/offlinemap/" + app.getString(R.string.mapdbname));
	}

	private static ShadowLooper looper() {
		return shadowOf(Looper.getMainLooper());
	}

	static boolean poll(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 seconds. Each round idles the main looper so
		// callbacks from the background task run. The final check is returned for the caller to
		// assert.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			looper().idle();
		}
		return done.getAsBoolean();
	}

	/**
	 * Checks the button's label before clicking it. Returns the newest dialog, which is the next
	 * step's dialog when the click opens one.
	 */
	private static Dialog click(Dialog d, int button, String text) {
		TextView b = (TextView) d.findViewById(button);
		assertEquals(text, b.getText().toString());
		b.performClick();
		looper().idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Home's offer, DOWNLOAD, CONTINUE: returns the progress dialog. */
	private static Dialog startDownload() {
		// Building Home with no map file present is expected to show the download offer straight
		// away.
		Robolectric.buildActivity(Home.class).setup();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("Do you want to download Offline Map?", text(offer.findViewById(R.id.map_cust_title)));
		// DOWNLOAD and then CONTINUE sit under the same map_cust_offline id in the two dialogs.
		return click(click(offer, R.id.map_cust_offline, "DOWNLOAD"), R.id.map_cust_offline, "CONTINUE");
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	private static String percent(Dialog d) {
		return text(d.findViewById(R.id.percentage));
	}

	@Test
	public void downloadSavesTheMapFileWhereOfflineOpensOfflineMap() throws Exception {
		// The server serves MAP's folder, so the saved file must equal MAP.
		StandInServer.startAsProxy(MAP.getParentFile());
		Dialog progress = startDownload();
		assertTrue(poll(() -> !progress.isShowing()));
		assertEquals("100%", percent(progress));
		assertArrayEquals(Files.readAllBytes(MAP.toPath()), Files.readAllBytes(map.toPath()));

		// Once the file exists, a new Home must not show the offer again, so the count of shown
		// dialogs stays the same.
		int shown = ShadowDialog.getShownDialogs().size();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("offer shown again", shown, ShadowDialog.getShownDialogs().size());
		home.findViewById(R.id.fullmap).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.map_cust_offline, "OFFLINE");
		assertTrue(Screens.follow(home) instanceof OfflineMap);
	}

	/** Starts a server on this machine answering every request with the handler, as the JVM's http proxy. */
	static HttpServer proxyTo(HttpHandler handler) throws Exception {
		// Port 0 lets the system pick a free port. The cached pool lets one handler block on its
		// latch without holding up other requests.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// The JVM's http.proxyHost and http.proxyPort properties send plain http connections
		// through this server, whatever host the app asks for. They stay set after the call
		// returns.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		return server;
	}

	/** Waits until no download task runs. */
	private static boolean downloadsDone() throws InterruptedException {
		// An active count of 0 in the AsyncTask pool means the download task has returned.
		return poll(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
	}

	@Test
	public void cancelStopsTheDownloadAndDeletesThePartialFile() throws Exception {
		// 1 << 20 is 1048576 bytes. Half of that, 524288 bytes, is sent before the wait, which the
		// progress dialog shows as 50%.
		int size = 1 << 20;
		CountDownLatch cancelled = new CountDownLatch(1);
		HttpServer slow = proxyTo(ex -> { // half the file now, the rest after the cancel
			ex.sendResponseHeaders(200, size);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(new byte[size / 2]);
				out.flush();
				// Waits at most 10 seconds, then writes the rest. If the app has closed the
				// connection, the write throws and the catch swallows it.
				cancelled.await(10, TimeUnit.SECONDS);
				out.write(new byte[size / 2]);
			} catch (Exception e) { // the app has gone
			}
		});

		Dialog progress = startDownload();
		// Both the dialog's 50% and the half-size file on disk must be seen before cancelling.
		assertTrue(poll(() -> percent(progress).equals("50%") && map.length() == size / 2));
		click(progress, R.id.download_cancel, "Cancel");
		assertFalse(progress.isShowing());
		assertFalse(map.exists());
		// The server is released only after the cancel. A task still reading would get the rest
		// and move past 50%, which the next checks would catch.
		cancelled.countDown();
		assertTrue(downloadsDone());
		assertEquals("the download went on", "50%", percent(progress));
		assertFalse(map.exists());
		slow.stop(0);
	}

	@Test
	public void cancelBeforeTheFirstByteClosesTheDialog() throws Exception {
		CountDownLatch cancelled = new CountDownLatch(1);
		// Holds every request until the test releases it, then answers 404 with no body, so the
		// cancel happens before any byte arrives.
		HttpServer held = proxyTo(ex -> {
			try {
				cancelled.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		Dialog progress = startDownload();
		click(progress, R.id.download_cancel, "Cancel");
		assertFalse(progress.isShowing());
		cancelled.countDown();
		assertTrue(downloadsDone());
		held.stop(0);
	}

	@Test
	public void aMapMissingOnTheServerLeavesNoMapFile() throws Exception {
		// An empty folder as the server root, so the map request finds nothing there.
		StandInServer.startAsProxy(temp.newFolder());
		Dialog progress = startDownload();
		assertTrue(poll(() -> !progress.isShowing()));
		assertFalse(map.exists());
	}

	private void copyMap() throws Exception {
		map.getParentFile().mkdirs();
		// REPLACE_EXISTING keeps a file left by an earlier test from failing the copy.
		Files.copy(MAP.toPath(), map.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static MapView mapIn(Activity a, int layout) {
		// The map view is expected as the first child of the layout.
		return (MapView) ((ViewGroup) a.findViewById(layout)).getChildAt(0);
	}

	private static void assertAt(String latLng, IGeoPoint p) {
		String[] ll = latLng.split(",");
		// Micro-degrees are turned back into degrees, with a tolerance of 1e-4 degrees.
		assertEquals(latLng, Double.parseDouble(ll[0]), p.getLatitudeE6() / 1e6, 1e-4);
		assertEquals(latLng, Double.parseDouble(ll[1]), p.getLongitudeE6() / 1e6, 1e-4);
	}

	/** The map's zoom and centre, and the archive's tile there arrives. */
	private static void assertShows(MapView m, int zoom, String latLng) throws InterruptedException {
		assertEquals(zoom, m.getZoomLevel());
		assertAt(latLng, m.getMapCenter());
		String[] ll = latLng.split(",");
		// Pixel coordinates at this zoom divided by the 256-pixel tile size give the indexes of
		// the tile under the point.
		Point px = TileSystem.LatLongToPixelXY(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]), zoom, null);
		MapTile tile = new MapTile(zoom, px.x / 256, px.y / 256);
		// Tiles load asynchronously, so the check polls until the archive's tile is there.
		assertTrue("no tile from the archive", poll(() -> m.getTileProvider().getMapTile(tile) != null));
	}

	/** Pans pin i to the middle, draws the map and taps or long-presses the pin. */
	private static void touch(MapView m, int layer, int i, boolean longPress) {
		// Idling a second of clock time keeps this tap from pairing with the previous one.
		looper().idleFor(Duration.ofSeconds(1)); // not a double tap
		m.getController().setCenter(pins(m, layer).getItem(i).getPoint());
		// Drawing once lets the overlay place its pins on screen before the touch is hit-tested.
		m.draw(new Canvas(Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888)));
		float x = m.getWidth() / 2f, y = m.getHeight() / 2f - 10; // just above the pin's foot
		long t = SystemClock.uptimeMillis();
		m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for a second of clock time before the up event makes the touch a long press.
		if (longPress)
			looper().idleFor(Duration.ofSeconds(1));
		m.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		looper().idle();
	}

	/**
	 * On OfflineMap, layer 0 is my location, 1 is attractions and 2 is hotels. On a detail map,
	 * layer 0 holds the single pin.
	 */
	private static ItemizedIconOverlay<?> pins(MapView m, int i) {
		return (ItemizedIconOverlay<?>) m.getOverlays().get(i);
	}

	@Test
	public void offlineMapShowsTheArchivePinsEveryPlaceAndOpensItsDetails() throws Exception {
		copyMap();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.fullmap).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.map_cust_offline, "OFFLINE");
		OfflineMap om = (OfflineMap) Screens.follow(home);
		MapView m = mapIn(om, R.id.offline_mapLayout);
		assertShows(m, 15, "25.2048,55.2708"); // raw/weather
		// Exactly six pins per layer, so the archive screen expects six attractions and six
		// hotels.
		assertEquals(6, pins(m, 1).size());
		assertEquals(6, pins(m, 2).size());
		// The second attraction and the third hotel, matched to pins 1 and 2 because the pins
		// follow row order.
		String[] a = ListsTest.query(2)[1], h = ListsTest.query(3)[2];
		assertAt(a[3], pins(m, 1).getItem(1).getPoint());

		touch(m, 1, 1, false);
		Dialog pin = ShadowDialog.getLatestDialog();
		assertEquals(a[0], text(pin.findViewById(R.id.custom_desc)));
		assertEquals(Float.parseFloat(a[2]), ((RatingBar) pin.findViewById(R.id.custom_rating)).getRating(), 0);
		assertNotNull(((ImageView) pin.findViewById(R.id.image)).getDrawable());
		// More Info must start OfflineDescription carrying the pin's row.
		click(pin, R.id.moreinfo, "More Info");
		Intent more = shadowOf(om).getNextStartedActivity();
		assertEquals(OfflineDescription.class.getName(), more.getComponent().getClassName());
		assertEquals(a[0], more.getStringExtra("ATTR NAME"));
		assertEquals(a[3], more.getStringExtra("ATTR COORD"));

		touch(m, 2, 2, false);
		click(ShadowDialog.getLatestDialog(), R.id.moreinfo, "More Info");
		more = shadowOf(om).getNextStartedActivity();
		assertEquals(OfflineHotelDescription.class.getName(), more.getComponent().getClassName());
		assertEquals(h[0], more.getStringExtra("HTL NAME"));

		// A long press on the same hotel pin must toast the hotel's name instead of opening a
		// dialog.
		touch(m, 2, 2, true);
		assertEquals(h[0], ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineMapHoldsTheZoomBetween10And17AndItsFiltersKeepMyLocation() {
		// The network provider is on so that the GPS button can turn my location on.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<OfflineMap> controller = Robolectric.buildActivity(OfflineMap.class).setup();
		OfflineMap om = controller.get();
		MapView m = mapIn(om, R.id.offline_mapLayout);
		// The zoom is clamped: 18 becomes 17 and 3 becomes 10.
		m.getController().setZoom(18);
		assertEquals(17, m.getZoomLevel());
		m.getController().setZoom(3);
		assertEquals(10, m.getZoomLevel());

		// Copied, because getOverlays is the map's live list and the filters change it.
		List<Overlay> all = new ArrayList<>(m.getOverlays()); // my location, attractions, hotels
		MyLocationOverlay me = (MyLocationOverlay) all.get(0);
		om.findViewById(R.id.offline_gpsbutton).performClick();
		assertTrue(me.isMyLocationEnabled());
		om.findViewById(R.id.offline_attr_mapbutton).performClick();
		// The attractions filter keeps my location and drops the hotels.
		assertEquals(all.subList(0, 2), m.getOverlays());
		om.findViewById(R.id.offline_htls_mapbutton).performClick();
		assertEquals(Arrays.asList(me, all.get(2)), m.getOverlays());
		om.findViewById(R.id.offline_all_mapbutton).performClick();
		// Pressing all twice must still give each of the three overlays once, with no duplicates.
		om.findViewById(R.id.offline_all_mapbutton).performClick();
		assertEquals(all, m.getOverlays());
		assertTrue(me.isMyLocationEnabled());
		om.findViewById(R.id.offline_gpsbutton).performClick();
		assertFalse(me.isMyLocationEnabled());
		om.findViewById(R.id.offline_gpsbutton).performClick(); // on again, then the screen closes
		controller.pause().stop().destroy();
		// Closing the screen with my location on must leave no location listener registered.
		assertEquals(0, shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size());
	}

	@Test
	public void offlineMapOpensWithoutPinsAndClosesWhenTheDatabaseCannotBeOpened() {
		// A folder at the database path makes opening the database fail. The map must still open
		// with no pins and close without error.
		app.getDatabasePath("dubai.db").mkdirs(); // a folder where the database file would be
		OfflineMap.off_attr_cursor = OfflineMap.off_htls_cursor = null; // as in a new process
		ActivityController<OfflineMap> controller = Robolectric.buildActivity(OfflineMap.class).setup();
		MapView m = mapIn(controller.get(), R.id.offline_mapLayout);
		assertEquals(0, pins(m, 1).size() + pins(m, 2).size());
		assertTrue(controller.pause().stop().destroy().get().isDestroyed());
	}

	/** Home's list button, then the list's first row: the screen it opens. */
	private Activity detail(int button) throws Exception {
		copyMap();
		Activity list = Screens.fromHome(button);
		ListView rows = (ListView) list.findViewById(R.id.information_listView);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		return Screens.follow(list);
	}

	/** Taps the detail map's pin in the given state; returns the latest toast. */
	private String tap(MapView m, boolean network, boolean gps, double lat) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network ? online : null);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		// The detail map's directions use Home.lat and Home.lng as the fix. A latitude of 0 gives
		// the wait-for-location toast.
		Home.lat = lat;
		Home.lng = 55.27;
		// Layer 0, pin 0: the detail map's only pin.
		touch(m, 0, 0, false);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Map tab: the pin at the place, zoom 17, the archive's tile; a tap starts directions. */
	private MapView mapTabDirects(Activity d, int tab, int layout, String latLng) throws Exception {
		d.findViewById(tab).performClick();
		MapView m = mapIn(d, layout);
		assertTrue(m.isShown());
		// The detail map opens at zoom 17 on the place, while the full offline map opens at 15.
		assertShows(m, 17, latLng);
		assertAt(latLng, pins(m, 0).getItem(0).getPoint());
		tap(m, true, true, 25.2);
		Intent go = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, go.getAction());
		// contains is used so only the source and destination parts are checked.
		assertTrue(go.getDataString(), go.getDataString().contains("saddr=25.2,55.27&daddr=" + latLng + "&"));
		return m;
	}

	@Test
	public void attractionRowOpensOfflineDescriptionWithItsPinOnTheOfflineMap() throws Exception {
		String[] a = ListsTest.query(2)[0];
		Activity d = detail(R.id.attractions);
		assertEquals(a[0], text(d.findViewById(R.id.offline_description_title)));
		MapView m = mapTabDirects(d, R.id.offline_map, R.id.offline_desc_mapLayout, a[3]);
		touch(m, 0, 0, true);
		// The long-press toast must be exactly "Item '" followed by the name.
		assertEquals("Item '" + a[0], ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotelRowOpensOfflineHotelDescriptionWithItsPinOnTheOfflineMap() throws Exception {
		String[] h = ListsTest.query(3)[0];
		Activity d = detail(R.id.hotels);
		assertEquals(h[0], text(d.findViewById(R.id.offline_hoteldescription_heading)));
		mapTabDirects(d, R.id.offline_hotel_map, R.id.offline_hoteldesc_mapLayout, h[4]);
	}

	@Test
	public void aPinTapWithoutLocationGpsOrNetworkToastsWhatIsMissing() throws Exception {
		Activity d = detail(R.id.attractions);
		// Runs the same checks on the attraction screen and the hotel screen. The comparison a ==
		// d picks each screen's view ids.
		for (Activity a : new Activity[] { d, detail(R.id.hotels) }) {
			a.findViewById(a == d ? R.id.offline_map : R.id.offline_hotel_map).performClick();
			MapView m = mapIn(a, a == d ? R.id.offline_desc_mapLayout : R.id.offline_hoteldesc_mapLayout);
			// Each call turns off one thing: first no fix with network and GPS on, then GPS off,
			// then network off. The toast named is the one for the missing thing.
			assertEquals("Please wait getting current location.", tap(m, true, true, 0));
			assertEquals("Go to Home Screen and Switch ON GPS", tap(m, true, false, 25.2));
			assertEquals("No Internet Connection", tap(m, false, true, 25.2));
			// None of the failing taps may start directions.
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}
}
