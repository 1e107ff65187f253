/*
 * Shows one place's details, passed in as intent extras (name, description, rating, "lat,lng"
 * coordinates and a drawable name), in a screen that switches between a text pane and a map
 * holding a single pin. onCreate fills the views, parses the coordinates into a GeoPoint and
 * builds a one-item SimpleItemizedOverlay whose snippet uses the same "type,rating" format as
 * FullMap. The Info and Map buttons only swap view visibility and button backgrounds. onDestroy
 * clears the map overlays and detaches drawables from the whole layout tree.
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

public class Description extends MapActivity {

	/**
	 * Holds the title text as displayed, and it becomes the pin's balloon title.
	 */
	static String mapballon_heading;
	static int check;

	TextView desc;
	Button info, map;

	Drawable drawable;
	SimpleItemizedOverlay itemizedOverlay;

	MapController mc;
	GeoPoint p;
	TapControlledMapView mapView;
	LinearLayout zoomLayout;
	View zoomView;

	/**
	 * The two halves of the "ATTR COORD" extra, kept as text until parsed into doubles below.
	 */
	static String lattitude;
	static String longitude;

	List<Overlay> mapOverlays;

	ScrollView scroll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.description);

		// displayDirection is a static shared with FullMap, which sets it to 0 each time it comes to
		// the front. Whichever screen set it last decides the value every SimpleItemizedOverlay sees.
		SimpleItemizedOverlay.displayDirection = 1;

		desc = (TextView) findViewById(R.id.desc);
		TextView head = (TextView) findViewById(R.id.description_title);
		RatingBar rate = (RatingBar) findViewById(R.id.ratingbar);
		ImageView desc_image = (ImageView) findViewById(R.id.desc_image);
		info = (Button) findViewById(R.id.info);
		map = (Button) findViewById(R.id.map);
		Button desc_back = (Button) findViewById(R.id.description_back);

		info.setBackgroundResource(R.drawable.desc_btn2);
		map.setBackgroundResource(R.drawable.map_btn1);

		scroll = (ScrollView) findViewById(R.id.scroll);

		desc_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Description.this.finish();
				System.gc();
			}
		});

		mapView = (TapControlledMapView) findViewById(R.id.mapView);
		zoomLayout = (LinearLayout) findViewById(R.id.zoom);

		Bundle b = getIntent().getExtras();

		String hd = b.getString("ATTR NAME");
		String ds = b.getString("ATTR INFO");
		String rt = b.getString("ATTR RATING");
		String singlemap_coord = b.getString("ATTR COORD");
		String imageName = b.getString("ATTR PHOTO");

		// "ATTR PHOTO" carries a bare drawable name; the resource id is looked up by that name at
		// run time in this package.
		String uri = "drawable/" + imageName;
		int imageResource = getResources().getIdentifier(uri, null,
				getPackageName());
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),
				imageResource);
		BitmapDrawable bmd = new BitmapDrawable(bitmapOrg);
		desc_image.setImageDrawable(bmd);

		// Titles longer than 20 characters get a 12sp text size; shorter ones keep the layout's
		// size.
		if (hd.length() > 20)
			head.setTextSize(12);
		head.setText(hd);

		// rt must parse as a float here; the same string is reused unchanged in the balloon
		// snippet.
		rate.setRating(Float.parseFloat(rt));
		desc.setText(ds);
		mapballon_heading = head.getText().toString();

		// coordinates come as "latitude,longitude"
		String[] ar = singlemap_coord.split("[,]");
		// For "25.2,55.3", ar[0] is "25.2" and ar[1] is "55.3"; a value without a comma leaves ar
		// with one element.
		lattitude = ar[0];
		longitude = ar[1];

		// The screen opens on the description, with the map hidden until the Map button is
		// pressed.
		desc.setVisibility(View.VISIBLE);
		mapView.setVisibility(View.INVISIBLE);
		zoomLayout.setVisibility(View.INVISIBLE);
		mapView.displayZoomControls(true);

		// Tapping the map outside a pin closes any open balloon; returning true consumes the tap.
		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			@Override
			public boolean onSingleTap(MotionEvent e) {
				itemizedOverlay.hideAllBalloons();
				return true;
			}
		});

		mc = mapView.getController();
		double lat = Double.parseDouble(lattitude);
		double lng = Double.parseDouble(longitude);
		// GeoPoint works in microdegrees: 25.2 becomes 25200000, and the int cast drops any
		// further fraction.
		p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		mapOverlays = mapView.getOverlays();

		Bitmap bitmapOrg1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.attraction_pin);
		// The pin is scaled to 80 by 100 pixels; the source is recycled only if createScaledBitmap
		// returned a new bitmap, since it may return the same one.
		Bitmap resized = Bitmap.createScaledBitmap(bitmapOrg1, 80, 100, true);
		BitmapDrawable bmd1 = new BitmapDrawable(resized);
		if (resized != bitmapOrg1)
			bitmapOrg1.recycle();

		itemizedOverlay = new SimpleItemizedOverlay(bmd1, mapView);
		itemizedOverlay.setShowClose(false);
		itemizedOverlay.setShowDisclosure(true);
		itemizedOverlay.setSnapToCenter(false);

		// The snippet "attraction,<rating>" follows the type-then-rating format FullMap uses for
		// its pins.
		OverlayItem overlayItem = new OverlayItem(p, mapballon_heading,
				"attraction," + rt);
		itemizedOverlay.addOverlay(overlayItem);
		mapOverlays.add(itemizedOverlay);

		// Centers the single pin at zoom level 18 even while the map is hidden, so it is ready
		// when shown.
		mc.animateTo(p);
		mc.setZoom(18);
		mapView.invalidate();

		try {
			info.setEnabled(true);
			info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					info.setBackgroundResource(R.drawable.desc_btn2);
					map.setBackgroundResource(R.drawable.map_btn1);
					desc.setVisibility(View.VISIBLE);
					mapView.setVisibility(View.INVISIBLE);
					scroll.setVisibility(View.VISIBLE);
					zoomLayout.setVisibility(View.INVISIBLE);
				}
			});

			// Unlike the Info handler, this does not touch zoomLayout, so the zoom layout stays as
			// it was left.
			map.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					info.setBackgroundResource(R.drawable.desc_btn1);
					map.setBackgroundResource(R.drawable.map_btn2);
					desc.setVisibility(View.INVISIBLE);
					mapView.setVisibility(View.VISIBLE);
					scroll.setVisibility(View.INVISIBLE);
				}
			});
		} catch (Exception e1) {

		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		System.gc();
		super.onResume();
	}

	@Override
	protected void onPause() {
		System.gc();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.getOverlays().clear();
		mapView.destroyDrawingCache();
		super.onDestroy();
		// Runs after super.onDestroy, walking the main layout to detach drawables and empty every
		// view group.
		unbindDrawables(findViewById(R.id.desc_mainlayout));
		System.gc();
	}

	/**
	 * Recurses into each child before removing all of a group's children, so the whole tree is
	 * visited depth first.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

}
