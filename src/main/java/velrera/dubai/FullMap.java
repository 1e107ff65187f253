/*
 * Shows every attraction and hotel from the app database as pins on one map, with buttons to show
 * both kinds, only attractions or only hotels. onCreate reads both tables through DBAdapt into
 * parallel name, rating and coordinate lists, turns each row into an OverlayItem with a
 * "type,rating" snippet, and adds one overlay per kind to the map. The filter buttons change the
 * map by removing and re-adding those two overlays in the MapView's overlay list. A GPS button
 * turns a MyLocationOverlay on or off, but only when the network location provider is enabled;
 * otherwise it opens the system location settings. onResume sets the shared
 * SimpleItemizedOverlay.displayDirection to 0, and onDestroy closes the static cursors and tears
 * down the view tree.
 */
package velrera.dubai;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.maps.OnSingleTapListener;
import com.readystatesoftware.maps.TapControlledMapView;

import java.util.ArrayList;
import java.util.List;

public class FullMap extends MapActivity {

	/**
	 * Static cursors for the two queries; they are left open after the database is closed and are
	 * closed only in onDestroy.
	 */
	static Cursor attr_cursor = null, htls_cursor = null;

	List<Overlay> mapOverlays;

	Drawable drawable;
	/**
	 * attractionsOverlay and hotelsOverlay each hold one item per database row of their kind.
	 */
	SimpleItemizedOverlay attractionsOverlay,hotelsOverlay, starOverlay;
	SimpleItemizedOverlay itemizedoverlay;

	double latitude, longitude;

	MapController mc;
	GeoPoint p;
	OverlayItem item;
	TapControlledMapView mapView;

	Button all_mapbutton, attr_mapbutton, htls_mapbutton, fullmap_gpsbutton;
	/**
	 * Static name arrays; entry i matches the i-th row read and the i-th item added to its
	 * overlay.
	 */
	static String attr_nmarray[], htls_nmarray[];
	MyLocationOverlay myLocationOverlay;

	DBAdapt db;
	int selected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullmap);

		all_mapbutton = (Button) findViewById(R.id.all_mapbutton);
		attr_mapbutton = (Button) findViewById(R.id.attr_mapbutton);
		htls_mapbutton = (Button) findViewById(R.id.htls_mapbutton);
		Button fullmap_back = (Button) findViewById(R.id.fullmap_back);
		fullmap_gpsbutton = (Button) findViewById(R.id.fullmap_gpsbutton);

		// The "2" backgrounds mark the active filter, so the screen opens with All selected and
		// GPS shown as off.
		fullmap_gpsbutton.setBackgroundResource(R.drawable.gpsbutton_off);

		all_mapbutton.setBackgroundResource(R.drawable.fm_all_btn2);
		attr_mapbutton
				.setBackgroundResource(R.drawable.fm_attractions_btn1);
		htls_mapbutton.setBackgroundResource(R.drawable.fm_hotels_btn1);

		fullmap_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.gc();
				FullMap.this.finish();
			}
		});
		mapView = (TapControlledMapView) findViewById(R.id.full_mapView);

		// The location overlay goes into the list before any pin overlay and starts disabled until
		// the GPS button turns it on.
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.disableMyLocation();

		fullmap_gpsbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the network provider is checked, so a device with only GPS switched on
				// takes the settings branch.
				if (locationServiceCheck()) {
					if (myLocationOverlay.isMyLocationEnabled()) {
						fullmap_gpsbutton
								.setBackgroundResource(R.drawable.gpsbutton_off);
						myLocationOverlay.disableMyLocation();
						mapView.invalidate();
					} else {
						fullmap_gpsbutton
								.setBackgroundResource(R.drawable.gpsbutton_on);
						myLocationOverlay.enableMyLocation();
						// center the map on the user once a location fix arrives
						myLocationOverlay.runOnFirstFix(new Runnable() {
							public void run() {
								findMe();
							}

							private void findMe() {
								// If no location is known yet, the map is left where it is.
								if (myLocationOverlay.getMyLocation() != null) {
									mapView.getController().animateTo(
											myLocationOverlay.getMyLocation());
								}
							}
						});
					}

				} else {

					// The button background and the overlay state stay unchanged on this path.
					Toast.makeText(getApplicationContext(),
							"Siwtch ON Location Service", Toast.LENGTH_SHORT)
							.show();

					Intent callGPSSettingIntent = new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(callGPSSettingIntent);
				}
			}
		});

		List<String> attr_nmlist = new ArrayList<String>();
		List<String> attr_COODlist = new ArrayList<String>();
		List<String> attr_ratlist = new ArrayList<String>();

		List<String> htls_nmlist = new ArrayList<String>();
		List<String> htls_COODlist = new ArrayList<String>();
		List<String> htls_ratlist = new ArrayList<String>();

		db = new DBAdapt(this);

		// createDataBase must run before openDataBase, and both before the queries. Any exception
		// stops the remaining reads and keeps the rows read so far, so the map shows a partial
		// list.
		try {
			
			db.createDataBase();
			db.openDataBase();
			attr_cursor = db.getAttractions();
			htls_cursor = db.getHotels();

			if (attr_cursor != null && attr_cursor.getCount() > 0) {
				if (attr_cursor.moveToFirst()) {
					do {
						// Attraction rows use columns 0, 2 and 3 for name, rating and coordinates;
						// hotel rows use 0, 4 and 6 for name, coordinates and rating. The three
						// lists get one entry per row, so their indexes stay aligned.
						String attr_nm = attr_cursor.getString(0).toString();
						String attr_rat = attr_cursor.getString(2).toString();
						String attr_COOD = attr_cursor.getString(3).toString();

						attr_nmlist.add(attr_nm);
						attr_ratlist.add(attr_rat);
						attr_COODlist.add(attr_COOD);

					} while (attr_cursor.moveToNext());
				}
			}

			if (htls_cursor != null && htls_cursor.getCount() > 0) {
				if (htls_cursor.moveToFirst()) {
					do {

						String htls_nm = htls_cursor.getString(0).toString();
						String htls_COOD = htls_cursor.getString(4).toString();
						String htls_rat = htls_cursor.getString(6).toString();

						htls_nmlist.add(htls_nm);
						htls_COODlist.add(htls_COOD);
						htls_ratlist.add(htls_rat);
					} while (htls_cursor.moveToNext());
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		mapView.displayZoomControls(true);

		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			@Override
			public boolean onSingleTap(MotionEvent e) {
				// Both overlays are hidden even when one has been removed from the map by a filter
				// button.
				attractionsOverlay.hideAllBalloons();
				hotelsOverlay.hideAllBalloons();
				return true;
			}
		});

		attr_nmarray = attr_nmlist.toArray(new String[attr_nmlist.size()]);
		String[] attr_ratarray = attr_ratlist.toArray(new String[attr_ratlist
				.size()]);
		String[] attr_COODarray = attr_COODlist
				.toArray(new String[attr_COODlist.size()]);

		htls_nmarray = htls_nmlist.toArray(new String[htls_nmlist.size()]);
		String[] htls_COODarray = htls_COODlist
				.toArray(new String[htls_COODlist.size()]);
		String[] htls_ratarray = htls_ratlist.toArray(new String[htls_ratlist
				.size()]);
		mapOverlays = mapView.getOverlays();

		// Each pin image goes through the same 80 by 100 pixel scaling.
		Drawable atr_pin = mapPinCompress(R.drawable.attraction_pin);
		Drawable htls_pin = mapPinCompress(R.drawable.hotels_pin);
		Drawable star = mapPinCompress(R.drawable.star);
		drawable = mapPinCompress(R.drawable.red_dot);

		attractionsOverlay = new SimpleItemizedOverlay(atr_pin, mapView);
		hotelsOverlay = new SimpleItemizedOverlay(htls_pin, mapView);
		starOverlay = new SimpleItemizedOverlay(star, mapView);

		for (int i = 0; i < attr_COODarray.length; i++) {
			// Coordinates are "lat,lng": "25.2,55.3" becomes GeoPoint(25200000, 55300000). This
			// parsing sits outside the try, so a row without a comma or with non-numeric text
			// throws out of onCreate.
			String[] ar = attr_COODarray[i].split("[,]");
			double lat = Double.parseDouble(ar[0]);
			double lng = Double.parseDouble(ar[1]);
			p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			OverlayItem overlayItem = new OverlayItem(p, attr_nmarray[i],
					"attraction" + "," + attr_ratarray[i]);
			attractionsOverlay.addOverlay(overlayItem);
		}

		for (int i = 0; i < htls_COODarray.length; i++) {
			String[] ar = htls_COODarray[i].split("[,]");
			double lat = Double.parseDouble(ar[0]);
			double lng = Double.parseDouble(ar[1]);
			p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			OverlayItem overlayItem = new OverlayItem(p, htls_nmarray[i],
					"hotel" + "," + htls_ratarray[i]);
			hotelsOverlay.addOverlay(overlayItem);
		}

		// Hotels are added after attractions, so their pins are drawn on top where the two
		// overlap.
		mapOverlays.add(attractionsOverlay);
		mapOverlays.add(hotelsOverlay);
		attractionsOverlay.setShowClose(false);
		attractionsOverlay.setShowDisclosure(true);
		attractionsOverlay.setSnapToCenter(false);

		hotelsOverlay.setShowClose(false);
		hotelsOverlay.setShowDisclosure(true);
		hotelsOverlay.setSnapToCenter(false);

		mc = mapView.getController();

		mc.setZoom(18);
		// p is the last point parsed: the last hotel, or the last attraction when there are no
		// hotels. It is null when both lists are empty, and the map then stays where it is.
		if (p != null)
			mc.animateTo(p);

		mapView.invalidate();

		// The database is closed here, but the static cursors stay referenced until onDestroy.
		db.close();

		all_mapbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				all_mapbutton.setBackgroundResource(R.drawable.fm_all_btn2);
				attr_mapbutton
						.setBackgroundResource(R.drawable.fm_attractions_btn1);
				htls_mapbutton
						.setBackgroundResource(R.drawable.fm_hotels_btn1);
				// Removing both overlays before adding them back keeps each in the list once when
				// All is pressed repeatedly, in the same order as at start.
				mapOverlays.remove(attractionsOverlay);
				mapOverlays.remove(hotelsOverlay);
				mapOverlays.add(attractionsOverlay);
				mapOverlays.add(hotelsOverlay);
				mapView.invalidate();
			}
		});

		attr_mapbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				all_mapbutton.setBackgroundResource(R.drawable.fm_all_btn1);
				attr_mapbutton
						.setBackgroundResource(R.drawable.fm_attractions_btn2);
				htls_mapbutton
						.setBackgroundResource(R.drawable.fm_hotels_btn1);
				// Swaps only the pin layers, so the location overlay stays.
				mapOverlays.remove(attractionsOverlay);
				mapOverlays.remove(hotelsOverlay);
				// The hotel balloon is closed so none stays open for an overlay that is no longer
				// shown.
				hotelsOverlay.hideAllBalloons();
				mapOverlays.add(attractionsOverlay);
				mapView.invalidate();
			}
		});

		htls_mapbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				all_mapbutton.setBackgroundResource(R.drawable.fm_all_btn1);
				attr_mapbutton
						.setBackgroundResource(R.drawable.fm_attractions_btn1);
				htls_mapbutton
						.setBackgroundResource(R.drawable.fm_hotels_btn2);
				mapOverlays.remove(attractionsOverlay);
				mapOverlays.remove(hotelsOverlay);
				// Same as the attractions filter, but with the attraction balloon closed and only
				// hotels added back.
				attractionsOverlay.hideAllBalloons();
				mapOverlays.add(hotelsOverlay);
				mapView.invalidate();
			}
		});
	}

	/**
	 * Returns true only when the network location provider is enabled; the GPS provider is not
	 * consulted.
	 */
	public boolean locationServiceCheck() {
		LocationManager locationManager = (LocationManager) FullMap.this
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Returns an 80 by 100 pixel drawable of the resource and recycles the decoded source when
	 * scaling produced a separate bitmap.
	 */
	public BitmapDrawable mapPinCompress(int imageID) {
		Bitmap bitmapOrg1 = BitmapFactory.decodeResource(getResources(),
				imageID);
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg1, 80, 100,
				true);
		BitmapDrawable bmd1 = new BitmapDrawable(resizedBitmap);
		if (resizedBitmap != bitmapOrg1)
			bitmapOrg1.recycle();
		return bmd1;
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the attraction overlay's last focused index is saved, under "focused_1"; hotel
		// focus is not stored.
		if (attractionsOverlay.getFocus() != null) {
			outState.putInt("focused_1", attractionsOverlay.getLastFocusedIndex());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		System.gc();
		super.onResume();
		// Set each time this screen comes to the front: a detail screen opened from a balloon
		// sets the shared static to its own value, and balloons here must open the tapped place.
		SimpleItemizedOverlay.displayDirection = 0;
	}

	@Override
	protected void onPause() {
		System.gc();
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Closes the static cursors and clears the static arrays so they do not outlive this
		// screen. The cursors stay null when the database could not be read.
		if (attr_cursor != null)
			attr_cursor.close();
		if (htls_cursor != null)
			htls_cursor.close();
		// Stops location updates so the overlay no longer listens after the screen is gone.
		myLocationOverlay.disableMyLocation();
		attr_nmarray = null;
		htls_nmarray = null;

		// A resource id of 0 removes each filter button's background.
		all_mapbutton.setBackgroundResource(0);
		attr_mapbutton.setBackgroundResource(0);
		htls_mapbutton.setBackgroundResource(0);
		mapView.getOverlays().clear();
		mapView.destroyDrawingCache();

		super.onDestroy();
		// Same tree walk as in Description, but any exception during the walk is caught and
		// ignored.
		unbindDrawables(findViewById(R.id.fullmap_mainlayout));
		System.gc();
	}

	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		try {
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
		}
	}
}
