/*
 * Map overlay whose items show a balloon when tapped. The static displayDirection mode decides
 * what a balloon tap does: open a detail screen for the item, or start directions to a stored
 * destination. Items live in m_overlays and reach the base class through size and createItem. In
 * detail mode the tapped index is used as a row position in FullMap's cursors, so items must be
 * added in the same order as those cursor rows.
 */
package velrera.dubai;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

public class SimpleItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	private Context c;
	double lat, lng;
	/**
	 * 0 opens a description screen; 1 and 2 route to the coordinates held by Description or
	 * HotelDescription; any other value makes a tap do nothing. Being static, it is shared by
	 * every instance.
	 */
	static int displayDirection;

	// ****** Constructor..................
	public SimpleItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		// boundCenter sets the marker's bounds so that its centre, not its bottom, sits on the
		// item's point.
		super(boundCenter(defaultMarker), mapView);
		c = mapView.getContext();
	}

	public void addOverlay(OverlayItem overlay) {
		m_overlays.add(overlay);
		// populate makes the base overlay read size and createItem again; without it the new item
		// would be neither drawn nor tappable.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	@Override
	public int size() {
		return m_overlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		if (displayDirection == 0) {
			Bundle b = new Bundle();
			// The snippet text before the first comma names the item type, "attraction" or
			// "hotel"; any other type opens nothing.
			String[] ar = item.getSnippet().split("[,]");
			if (ar[0].compareTo("attraction") == 0) {
				Intent i = new Intent(c.getApplicationContext(),
						Description.class);
				FullMap.attr_cursor.moveToPosition(index);
				// Cursor columns 0 to 4 are copied in order into the extras under the ATTR keys.
				b.putString("ATTR NAME", FullMap.attr_cursor.getString(0));
				b.putString("ATTR INFO", FullMap.attr_cursor.getString(1));
				b.putString("ATTR RATING", FullMap.attr_cursor.getString(2));
				b.putString("ATTR COORD", FullMap.attr_cursor.getString(3));
				b.putString("ATTR PHOTO", FullMap.attr_cursor.getString(4));
				i.putExtras(b);
				Log.d("Checked", FullMap.attr_nmarray[index] + "   "
						+ item.getTitle());
				c.startActivity(i);
			} else if (ar[0].compareTo("hotel") == 0) {
				Intent i = new Intent(c.getApplicationContext(),
						HotelDescription.class);
				FullMap.htls_cursor.moveToPosition(index);
				b.putString("HTL NAME", FullMap.htls_cursor.getString(0));
				b.putString("HTL INFO", FullMap.htls_cursor.getString(1));
				b.putString("HTL ADD", FullMap.htls_cursor.getString(2));
				b.putString("HTL PHNO", FullMap.htls_cursor.getString(3));
				b.putString("HTL COORD", FullMap.htls_cursor.getString(4));
				b.putString("HTL PRICE", FullMap.htls_cursor.getString(5));
				b.putString("HTL RATING", FullMap.htls_cursor.getString(6));
				b.putString("HTL AMENITIES", FullMap.htls_cursor.getString(7));
				b.putString("HTL PHOTO", FullMap.htls_cursor.getString(8));
				i.putExtras(b);
				c.startActivity(i);
			}

		} else {

			// Directions need an active network, an enabled GPS provider and a positive Home.lat,
			// checked in that order; if one is missing, a toast for it is shown instead.
			ConnectivityManager connectivityManager = (ConnectivityManager) c
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				LocationManager locationManager = (LocationManager) c
						.getSystemService(Context.LOCATION_SERVICE);
				boolean gps_enabled = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (gps_enabled) {
					if (Home.lat > 0) {
						if (displayDirection == 1)
							navigate(Description.lattitude,
									Description.longitude);
						else if (displayDirection == 2)
							navigate(HotelDescription.lattitude,
									HotelDescription.longitude);
					} else {
						Toast.makeText(c.getApplicationContext(),
								"Please wait getting current location.", Toast.LENGTH_SHORT)
								.show();
					}

				} else
					Toast.makeText(c.getApplicationContext(),
							"Go to Home Screen and Switch ON GPS",
							Toast.LENGTH_SHORT).show();

			} else
				Toast.makeText(c.getApplicationContext(),
						"No Internet Connection", Toast.LENGTH_LONG).show();
		}
		return true;
	}

	/**
	 * Builds a directions URL from the current Home.lat and Home.lng to the given destination
	 * strings and opens it with ACTION_VIEW through the map view's context.
	 */
	private void navigate(String lattitude, String longitude) {
		String goMap = "http://maps.google.com/maps?f=d&hl=en&saddr="
				+ Home.lat + "," + Home.lng + "&daddr=" + lattitude + ","
				+ longitude + "&ie=UTF8&0&om=0&output=kml";
		Uri url = Uri.parse(goMap);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(url);
		c.startActivity(intent);
	}

}
