// Stand-in for the Google Maps add-on's MyLocationOverlay: listens to the GPS and network providers,
// keeps the last fix, runs the first-fix actions and draws a small dot at the fix.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay {
	private final MapView mapView;
	private final LocationManager locationManager;
	private final List<Runnable> firstFixActions = new ArrayList<Runnable>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint fix;
	private boolean enabled;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			fix = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			List<Runnable> actions = new ArrayList<Runnable>(firstFixActions);
			firstFixActions.clear();
			for (Runnable action : actions)
				action.run();
			mapView.invalidate();
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		paint.setColor(Color.BLUE);
	}

	public boolean enableMyLocation() {
		locationManager.removeUpdates(listener);
		enabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider, 0, 0, listener);
				enabled = true;
			}
		}
		return enabled;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(listener);
		enabled = false;
	}

	public boolean isMyLocationEnabled() {
		return enabled;
	}

	// Runs the action now when a fix is there (returns true), else once the first fix arrives.
	public boolean runOnFirstFix(Runnable action) {
		if (fix != null) {
			action.run();
			return true;
		}
		firstFixActions.add(action);
		return false;
	}

	public GeoPoint getMyLocation() {
		return fix;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || !enabled || fix == null)
			return;
		Point p = mapView.toPixels(fix, null);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
