/*
 * Robolectric tests for the online map screens: the map tab of Description and HotelDescription,
 * whose pin balloon leads to directions; Home's map-mode dialog; and FullMap's pins, filters and
 * location button. Location fixes, provider state and connectivity are set through the Robolectric
 * shadows of LocationManager and ConnectivityManager. The main looper is idled after each change
 * so that posted work runs before the asserts. Points are compared as GeoPoints built in
 * micro-degrees from the database's "lat,lng" text.
 */
package velrera.dubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	/**
	 * Hotel extra keys in getHotels' column order, so HTL[c] pairs with column c of a query(3)
	 * row.
	 */
	static final String[] HTL = { "HTL NAME", "HTL INFO", "HTL ADD", "HTL PHNO", "HTL COORD", "HTL PRICE", "HTL RATING", "HTL AMENITIES", "HTL PHOTO" };
	final Context app = RuntimeEnvironment.getApplication();
	final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	/** Home (GPS on) gets a fix at lat, then its list button and the first row open the detail screen. */
	Activity detail(int homeButton, double lat) throws Exception {
		// GPS is enabled before Home is built, so Home starts out with GPS on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Activity list = Screens.fromHome(homeButton);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		// Only the latitude varies between callers. The failing-checks test passes 0 and then
		// expects the wait-for-location toast.
		fix.setLongitude(55.27);
		shadowOf(lm).simulateLocation(fix);
		// Runs the posted location delivery so the fix is in place before the row tap.
		ShadowLooper.idleMainLooper();
		((ListView) list.findViewById(R.id.information_listView)).performItemClick(null, 0, 0);
		return Screens.follow(list);
	}

	static GeoPoint point(String coord) {
		String[] ar = coord.split(",");
		// Degrees times 1E6, truncated to int. For example, 25.25 becomes 25250000.
		return new GeoPoint((int) (Double.parseDouble(ar[0]) * 1E6), (int) (Double.parseDouble(ar[1]) * 1E6));
	}

	static void touch(MapView map, float x, float y) {
		// Down and up share one timestamp, so the pair counts as a tap with no duration.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		// Lets any work the overlay posted run before the caller checks for a balloon.
		ShadowLooper.idleMainLooper();
	}

	/** Centres the map on the point (zoom kept) and taps the middle of the map. */
	static void tapAt(MapView map, GeoPoint p) {
		// The animation is settled by idling, which puts the point at the view's centre, where the
		// tap lands.
		map.getController().animateTo(p);
		ShadowLooper.idleMainLooper();
		// A map that was never laid out would send the tap to 0,0, so the method fails here
		// instead.
		assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
		touch(map, map.getWidth() / 2, map.getHeight() / 2);
	}

	/** The visible balloon in the map showing this title, or null. */
	static View balloon(MapView map, String title) {
		// Balloons are children of the map view. A balloon counts only if it is visible and its
		// title matches, so a hidden balloon still attached reads as none.
		for (int i = 0; i < map.getChildCount(); i++) {
			View c = map.getChildAt(i);
			TextView t = (TextView) c.findViewById(R.id.balloon_item_title);
			if (c.getVisibility() == View.VISIBLE && t != null && title.equals(t.getText().toString()))
				return c;
		}
		return null;
	}

	/** Map tab: pin at the coordinates, centred at zoom 18; pin tap shows the balloon, balloon tap
	 * starts directions from Home's fix, a tap away hides the balloon. */
	void mapTabLeadsTheWay(Activity d, int mapButton, int mapId, String name, String coord) {
		d.findViewById(mapButton).performClick();
		ShadowLooper.idleMainLooper();
		MapView map = (MapView) d.findViewById(mapId);
		assertEquals(View.VISIBLE, map.getVisibility());
		// The map tab must open centred exactly on the pin's point at zoom 18, with no balloon
		// shown yet.
		assertEquals(point(coord), map.getMapCenter());
		assertEquals(18, map.getZoomLevel());
		assertNull(balloon(map, name));
		tapAt(map, point(coord));
		View b = balloon(map, name);
		assertNotNull(b);
		assertEquals(View.VISIBLE, b.findViewById(R.id.balloon_disclosure).getVisibility());
		b.findViewById(R.id.balloon_main_layout).performClick();
		Intent go = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, go.getAction());
		// The source must be Home's fix at 25.2 and 55.27, and the destination the raw coordinate
		// text. The trailing "&" makes sure daddr ends right after it.
		assertTrue(go.getDataString(), go.getDataString().startsWith("http://maps.google.com/maps?f=d&hl=en&saddr=25.2,55.27&daddr=" + coord + "&"));
		// A tap near the bottom left corner, away from the centred pin, must close the balloon.
		touch(map, 2, map.getHeight() - 2);
		assertNull(balloon(map, name));
	}

	@Test
	public void attractionMapTabShowsThePinAndItsBalloonStartsDirections() throws Exception {
		Activity d = detail(R.id.attractions, 25.2);
		assertTrue(d instanceof Description);
		// Name and coordinates come from the intent extras, so the test works for whatever row 0
		// holds.
		mapTabLeadsTheWay(d, R.id.map, R.id.mapView, d.getIntent().getStringExtra("ATTR NAME"), d.getIntent().getStringExtra("ATTR COORD"));
	}

	@Test
	public void hotelMapTabShowsThePinAndItsBalloonStartsDirections() throws Exception {
		Activity d = detail(R.id.hotels, 25.2);
		assertTrue(d instanceof HotelDescription);
		mapTabLeadsTheWay(d, R.id.hotel_map, R.id.hotel_mapView, d.getIntent().getStringExtra("HTL NAME"), d.getIntent().getStringExtra("HTL COORD"));
	}

	@Test
	public void balloonWithoutNetworkGpsOrFixToastsTheFirstFailingCheck() throws Exception {
		Activity d = detail(R.id.attractions, 0);
		d.findViewById(R.id.map).performClick();
		MapView map = (MapView) d.findViewById(R.id.mapView);
		tapAt(map, point(d.getIntent().getStringExtra("ATTR COORD")));
		View b = balloon(map, d.getIntent().getStringExtra("ATTR NAME"));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored for the second check.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// The checks are expected in the order network, then GPS, then fix. Each later step
		// repairs only the previous failure, which exposes the next message.
		b.performClick();
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);
		b.performClick();
		assertEquals("Go to Home Screen and Switch ON GPS", ShadowToast.getTextOfLatestToast());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		b.performClick();
		assertEquals("Please wait getting current location.", ShadowToast.getTextOfLatestToast());
		// None of the three taps may start directions.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	static Dialog mapModeDialog(Home home) {
		home.findViewById(R.id.fullmap).performClick();
		// The latest dialog is the one the Full Map button just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Select Map Mode", ((TextView) dialog.findViewById(R.id.map_cust_title)).getText().toString());
		return dialog;
	}

	@Test
	public void fullMapButtonOffersOfflineOnlineAndCancel() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		Dialog dialog = mapModeDialog(home);
		int[] ids = { R.id.map_cust_offline, R.id.map_cust_online, R.id.map_cust_cancel };
		String[] words = { "OFFLINE", "ONLINE", "CANCEL" };
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, dialog.findViewById(ids[i]).getVisibility());
			assertEquals(words[i], ((TextView) dialog.findViewById(ids[i])).getText().toString());
		}
		// Cancel must close the dialog and start nothing.
		dialog.findViewById(R.id.map_cust_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());

		dialog = mapModeDialog(home);
		// OFFLINE replaces the choice with a confirm dialog that reuses the same view ids with new
		// text. The test does not press CONTINUE.
		dialog.findViewById(R.id.map_cust_offline).performClick();
		assertFalse(dialog.isShowing());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertEquals("This may take several minutes, Do u want to continue?", ((TextView) confirm.findViewById(R.id.map_cust_title)).getText().toString());
		assertEquals("CONTINUE", ((TextView) confirm.findViewById(R.id.map_cust_offline)).getText().toString());

		mapModeDialog(home).findViewById(R.id.map_cust_online).performClick();
		assertTrue(Screens.follow(home) instanceof FullMap);
	}

	/** Home's Full Map button, ONLINE, and FullMap started with the intent Home built. */
	static ActivityController<FullMap> fullMap() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		mapModeDialog(home).findViewById(R.id.map_cust_online).performClick();
		// FullMap is built from the intent Home actually sent, so any extras Home adds are
		// present.
		return Robolectric.buildActivity(FullMap.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	@Test
	public void fullMapPinsEveryPlaceAndABalloonTapOpensThatHotel() throws Exception {
		FullMap fm = fullMap().get();
		String[][] attr = ListsTest.query(2), htls = ListsTest.query(3);
		// One pin per database row in each layer, in row order, with the row's name as title and
		// its coordinates as point.
		assertEquals(attr.length, fm.attractionsOverlay.size());
		assertEquals(htls.length, fm.hotelsOverlay.size());
		for (int i = 0; i < attr.length; i++) {
			assertEquals(attr[i][0], fm.attractionsOverlay.getItem(i).getTitle());
			assertEquals(point(attr[i][3]), fm.attractionsOverlay.getItem(i).getPoint());
		}
		for (int i = 0; i < htls.length; i++) {
			assertEquals(htls[i][0], fm.hotelsOverlay.getItem(i).getTitle());
			assertEquals(point(htls[i][4]), fm.hotelsOverlay.getItem(i).getPoint());
		}
		// The third hotel is used, which needs at least three hotels in the database.
		String[] hotel = htls[2];
		tapAt(fm.mapView, point(hotel[4]));
		balloon(fm.mapView, hotel[0]).performClick();
		// peek keeps the intent queued for the Screens.follow call below.
		Intent open = shadowOf(fm).peekNextStartedActivity();
		for (int c = 0; c < HTL.length; c++)
			assertEquals(HTL[c], hotel[c], open.getStringExtra(HTL[c]));
		Activity h = Screens.follow(fm);
		assertEquals(hotel[0], ((TextView) h.findViewById(R.id.hoteldescription_heading)).getText().toString());
	}

	@Test
	public void balloonBackOnTheFullMapOpensTheTappedPlaceNotDirections() throws Exception {
		ActivityController<FullMap> fm = fullMap();
		MapView map = fm.get().mapView;
		String[][] attr = ListsTest.query(2);
		for (int i = 0; i < 2; i++) {
			tapAt(map, point(attr[i][3]));
			balloon(map, attr[i][0]).performClick();
			// The map is paused as the place's screen opens, stopped while it shows, and then
			// restarted after back. The second loop pass checks that a balloon tap after returning
			// opens the newly tapped place.
			fm.pause();
			Activity d = Screens.follow(fm.get());
			assertEquals(attr[i][0], d.getIntent().getStringExtra("ATTR NAME"));
			assertEquals(attr[i][3], d.getIntent().getStringExtra("ATTR COORD"));
			fm.stop();
			d.findViewById(R.id.description_back).performClick();
			assertTrue(d.isFinishing());
			fm.restart().resume();
		}
	}

	@Test
	public void closingTheFullMapStopsMyLocation() {
		// With only the network provider on, pressing the GPS button must register exactly one
		// location listener, and destroy must remove it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<FullMap> fm = fullMap();
		fm.get().findViewById(R.id.fullmap_gpsbutton).performClick();
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		fm.pause().stop().destroy();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void filtersSwapOnlyThePinLayersAndGpsButtonTogglesMyLocation() throws Exception {
		FullMap fm = fullMap().get();
		View gps = fm.findViewById(R.id.fullmap_gpsbutton);
		// A provider is enabled before the first press, so the press turns my location on.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		gps.performClick();
		assertTrue(fm.myLocationOverlay.isMyLocationEnabled());
		assertEquals(R.drawable.gpsbutton_on, shadowOf(gps.getBackground()).getCreatedFromResId());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(25.25);
		fix.setLongitude(55.3);
		shadowOf(lm).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		// With my location on, a fix re-centres the map. 25.25 and 55.3 become 25250000 and
		// 55300000.
		assertEquals(new GeoPoint(25250000, 55300000), fm.mapView.getMapCenter());

		fm.findViewById(R.id.attr_mapbutton).performClick();
		// Each filter keeps myLocationOverlay first and swaps only the pin layers. All restores
		// attractions and then hotels.
		assertEquals(Arrays.asList(fm.myLocationOverlay, fm.attractionsOverlay), fm.mapView.getOverlays());
		fm.findViewById(R.id.htls_mapbutton).performClick();
		assertEquals(Arrays.asList(fm.myLocationOverlay, fm.hotelsOverlay), fm.mapView.getOverlays());
		fm.findViewById(R.id.all_mapbutton).performClick();
		assertEquals(Arrays.asList(fm.myLocationOverlay, fm.attractionsOverlay, fm.hotelsOverlay), fm.mapView.getOverlays());

		// A second press turns my location off. With every provider off, a further press keeps it
		// off, shows a toast and opens the location settings.
		gps.performClick();
		assertFalse(fm.myLocationOverlay.isMyLocationEnabled());
		assertEquals(R.drawable.gpsbutton_off, shadowOf(gps.getBackground()).getCreatedFromResId());
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		gps.performClick();
		assertFalse(fm.myLocationOverlay.isMyLocationEnabled());
		assertEquals("Siwtch ON Location Service", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(fm).getNextStartedActivity().getAction());
	}
}
