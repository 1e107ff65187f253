/*
 * Shows one hotel whose details arrive as intent extras: name, description, address, phone, price,
 * rating, amenities, photo name and a "lat,lng" string. onCreate fills the text views and image,
 * turns the amenities into a bulleted list and places a single pin with a balloon on the map. It
 * also wires three tab buttons that swap which panel is visible, starting on the description. The
 * tab listeners change only button backgrounds and visibilities, using the view fields set in
 * onCreate. onDestroy walks the root layout to detach background drawables and empty every view
 * group.
 */
package velrera.dubai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.maps.OnSingleTapListener;
import com.readystatesoftware.maps.TapControlledMapView;

import java.util.List;

public class HotelDescription extends MapActivity {
	TextView hotel_desc, hotel_ament;
	Button hotel_info, hotel_map, hotel_amenities_button;
	MapController mc;
	Drawable drawable;
	/**
	 * Static, so the last parsed coordinates are shared by every instance of this class; they hold
	 * the two halves of the "HTL COORD" extra as text.
	 */
	static String lattitude, longitude;
	GeoPoint p;
	View zoomView;
	SimpleItemizedOverlay itemizedOverlay;
	LinearLayout zoomLayout;
	List<Overlay> mapOverlays;
	TapControlledMapView hotel_mapView;
	ScrollView hoteldesc_scroll, hotelament_scroll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_description);

		// Class-wide value, assigned before the overlay is constructed further down.
		SimpleItemizedOverlay.displayDirection = 2;

		hotel_desc = (TextView) findViewById(R.id.hotel_desc);
		hotel_ament = (TextView) findViewById(R.id.hotel_ament);
		TextView hotel_head = (TextView) findViewById(R.id.hoteldescription_heading);
		TextView hotel_add = (TextView) findViewById(R.id.hotel_address);
		TextView hotel_phno = (TextView) findViewById(R.id.hotel_phoneno);
		TextView hotel_price = (TextView) findViewById(R.id.hotel_price);
		ImageView hotel_image = (ImageView) findViewById(R.id.hotel_image);
		RatingBar hotel_rate = (RatingBar) findViewById(R.id.hotel_ratingbar);

		hotel_info = (Button) findViewById(R.id.hotel_info);
		hotel_map = (Button) findViewById(R.id.hotel_map);
		hotel_amenities_button = (Button) findViewById(R.id.hotel_amenities_button);

		hotel_info.setBackgroundResource(R.drawable.desc_btn2);
		hotel_map.setBackgroundResource(R.drawable.map_btn1);
		hotel_amenities_button.setBackgroundResource(R.drawable.amenities_btn1);

		Button hoteldesc_back = (Button) findViewById(R.id.hotel_description_back);

		hoteldesc_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				System.gc();
			}
		});

		hoteldesc_scroll = (ScrollView) findViewById(R.id.hoteldesc_scroll);
		hotelament_scroll = (ScrollView) findViewById(R.id.hotelament_scroll);
		hotel_mapView = (TapControlledMapView) findViewById(R.id.hotel_mapView);
		zoomLayout = (LinearLayout) findViewById(R.id.hotel_zoom);

		// The extras are read without checks: a missing bundle, or a missing name, amenities,
		// rating or coordinate string, makes the later length, replace, parse or split calls
		// throw.
		Bundle b = getIntent().getExtras();

		String hd = b.getString("HTL NAME");
		String ds = b.getString("HTL INFO");
		String ad = b.getString("HTL ADD");
		String ph = b.getString("HTL PHNO");
		String pr = b.getString("HTL PRICE");
		String rt = b.getString("HTL RATING");
		String am = b.getString("HTL AMENITIES");
		String pht = b.getString("HTL PHOTO");
		String singlemap_coord = b.getString("HTL COORD");

		// The photo extra is a drawable resource name looked up at run time, so "hotel1" resolves
		// to the id of R.drawable.hotel1; an unknown name gives 0.
		String uri = "drawable/" + pht;
		int imageResource = getResources().getIdentifier(uri, null,
				getPackageName());
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),
				imageResource);

		// Scaled to a fixed 130 by 130 pixels with filtering, whatever the original aspect ratio.
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg, 130, 130,
				true);

		BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);

		hotel_image.setImageDrawable(bmd);

		// The original is no longer needed once the scaled copy is displayed, unless it is that copy.
		if (resizedBitmap != bitmapOrg)
			bitmapOrg.recycle();

		// Names of 21 characters or more are drawn at text size 12; shorter ones keep the layout's
		// size.
		if (hd.length() > 20)
			hotel_head.setTextSize(12);
		hotel_head.setText(hd);

		hotel_desc.setText(ds);
		// Address, phone and price are padded with one space on each side.
		hotel_add.setText(" " + ad + " ");
		hotel_phno.setText(" " + ph + " ");
		hotel_price.setText(" " + pr + " ");
		// Turn each line of the amenities text into a "** " bullet
		am = am.replace("** ", "");
		// Windows line breaks are folded first; otherwise "a\r\nb" would become "a\n** \n** b",
		// with an extra empty bullet.
		am = am.replace("\r\n", "\n");
		// For example "Pool\nGym" becomes "Pool\n** Gym", and the "** " prefix below then marks the
		// first line.
		am = am.replaceAll("\n", "\n** ");
		// A lone \r used as a line break also starts a new bullet.
		am = am.replaceAll("\r", "\n** ");
		am = am.replaceAll("\n\r", "\n\r** ");

		hotel_ament.setText("** " + am);

		// The rating string must parse as a float, e.g. "4.5"; it is reused as the balloon snippet
		// below.
		hotel_rate.setRating(Float.parseFloat(rt));
		// The balloon title is read back from the heading view, so it equals the hotel name.
		String mapballon_heading = hotel_head.getText().toString();
		// Coordinates arrive as "lat,lng", so "25.5,55.25" gives ar[0] "25.5" and ar[1] "55.25"; a
		// string with no comma leaves one element, and ar[1] throws.
		String[] ar = singlemap_coord.split("[,]");
		lattitude = ar[0];
		longitude = ar[1];

		// The initial state matches the description tab: the description is shown and the map,
		// amenities and zoom panel are hidden.
		hotel_desc.setVisibility(View.VISIBLE);
		hoteldesc_scroll.setVisibility(View.VISIBLE);
		hotel_mapView.setVisibility(View.INVISIBLE);
		hotel_ament.setVisibility(View.INVISIBLE);
		hotelament_scroll.setVisibility(View.INVISIBLE);
		zoomLayout.setVisibility(View.INVISIBLE);

		hotel_mapView.displayZoomControls(true);
		// A single tap anywhere on the map closes open balloons; the overlay field is read at tap
		// time, after onCreate has assigned it below.
		hotel_mapView.setOnSingleTapListener(new OnSingleTapListener() {

			@Override
			public boolean onSingleTap(MotionEvent e) {
				itemizedOverlay.hideAllBalloons();
				return true;
			}
		});

		mc = hotel_mapView.getController();
		double lat = Double.parseDouble(lattitude);
		double lng = Double.parseDouble(longitude);
		// GeoPoint takes integer micro-degrees: 25.5 becomes 25500000 and 55.25 becomes 55250000,
		// and the cast drops anything past six decimals.
		p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

		mapOverlays = hotel_mapView.getOverlays();
		Bitmap bitmapOrg1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.hotels_pin);

		// The pin is scaled to 80 wide by 100 tall before it is handed to the overlay.
		Bitmap resized = Bitmap.createScaledBitmap(bitmapOrg1, 80, 100, true);

		BitmapDrawable bmd1 = new BitmapDrawable(resized);

		if (resized != bitmapOrg1)
			bitmapOrg1.recycle();

		itemizedOverlay = new SimpleItemizedOverlay(bmd1, hotel_mapView);
		itemizedOverlay.setShowClose(false);
		itemizedOverlay.setShowDisclosure(true);
		itemizedOverlay.setSnapToCenter(false);

		OverlayItem overlayItem = new OverlayItem(p, mapballon_heading,
				"hotel," + rt);
		itemizedOverlay.addOverlay(overlayItem);
		// The overlay joins the map's own overlay list, then the map is centered on the pin at
		// zoom 18 and redrawn.
		mapOverlays.add(itemizedOverlay);
		mc.animateTo(p);
		mc.setZoom(18);
		hotel_mapView.invalidate();

		try {
			// Each tab listener gives its own button the "2" background and the other two the "1"
			// background, then shows only its own panel; the zoom layout stays hidden in every
			// tab.
			hotel_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hotel_info.setBackgroundResource(R.drawable.desc_btn2);
					hotel_map.setBackgroundResource(R.drawable.map_btn1);
					hotel_amenities_button
							.setBackgroundResource(R.drawable.amenities_btn1);

					hotel_desc.setVisibility(View.VISIBLE);
					hoteldesc_scroll.setVisibility(View.VISIBLE);
					hotel_mapView.setVisibility(View.INVISIBLE);
					hotel_ament.setVisibility(View.INVISIBLE);
					hotelament_scroll.setVisibility(View.INVISIBLE);
					zoomLayout.setVisibility(View.INVISIBLE);

				}
			});

			hotel_map.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hotel_info.setBackgroundResource(R.drawable.desc_btn1);
					hotel_map.setBackgroundResource(R.drawable.map_btn2);
					hotel_amenities_button
							.setBackgroundResource(R.drawable.amenities_btn1);

					hotel_desc.setVisibility(View.INVISIBLE);
					hoteldesc_scroll.setVisibility(View.INVISIBLE);
					hotel_mapView.setVisibility(View.VISIBLE);
					zoomLayout.setVisibility(View.INVISIBLE);
					hotel_ament.setVisibility(View.INVISIBLE);
					hotelament_scroll.setVisibility(View.INVISIBLE);
				}
			});

			hotel_amenities_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hotel_info.setBackgroundResource(R.drawable.desc_btn1);
					hotel_map.setBackgroundResource(R.drawable.map_btn1);
					hotel_amenities_button
							.setBackgroundResource(R.drawable.amenities_btn2);

					hotel_desc.setVisibility(View.INVISIBLE);
					hoteldesc_scroll.setVisibility(View.INVISIBLE);
					hotel_mapView.setVisibility(View.INVISIBLE);
					zoomLayout.setVisibility(View.INVISIBLE);
					hotel_ament.setVisibility(View.VISIBLE);
					hotelament_scroll.setVisibility(View.VISIBLE);

				}
			});

		} catch (Exception e) {

		}
	}

	/**
	 * Required by MapActivity; this map draws no route.
	 */
	@Override
	protected boolean isRouteDisplayed() {

		return false;
	}

	protected void onResume() {
		System.gc();
		super.onResume();
	}

	protected void onPause() {
		System.gc();
		super.onPause();
	}

	/**
	 * unbindDrawables dereferences the view at once, so the root id has to exist in this
	 * activity's layout.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.hoteldesc_mainlayout));
		System.gc();
	}

	/**
	 * Depth-first: clears the background's callback, recurses into each child, and only then
	 * removes the children, since removing them first would make getChildCount zero and skip them;
	 * an exception ends the walk of that group silently.
	 */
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
