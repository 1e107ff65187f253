/*
 * Shows one hotel's details from the launching Intent's extras: name, description, address, phone,
 * price, rating, amenities, photo resource name and a "lat,lng" coordinate string. onCreate fills
 * the views and builds an offline map centred on the hotel with a single pin. It also wires three
 * tab buttons that switch which of the description, map and amenities panels is visible. Tapping
 * the pin checks for a network, an enabled GPS provider and a positive static Home.lat, in that
 * order, before it opens a directions URL. onDestroy walks the layout tree, detaching background
 * drawables and removing child views.
 */
package velrera.dubai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import idv.hondadai.offlinemap.views.OfflineMapView;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.bonuspack.overlays.ItemizedOverlayWithBubble;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class OfflineHotelDescription extends Activity {
	TextView offline_hotel_desc, offline_hotel_ament;
	/**
	 * Raw strings split from the coordinate extra; they are kept as fields because the pin tap
	 * listener passes them unchanged into the directions URL.
	 */
	String lattitude,longitude;
	LinearLayout zoomLayout;
	View zoomView;
	private MapView mapView_hoteloff;
	private MapController mapController;
	ItemizedOverlayWithBubble<ExtendedOverlayItem> itineraryMarkers;
	private ResourceProxy mResourceProxy;
	private ItemizedOverlay<OverlayItem> hotelOverlay;
	private RelativeLayout offline_hoteldesc_mapLayout;
	Button offline_hotel_info, offline_hotel_map, offline_hotel_amenities_button;
	ScrollView offline_hoteldesc_scroll,offline_hotelament_scroll;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_hotel_description);
		offline_hotel_desc = (TextView) findViewById(R.id.offline_hotel_desc);
		offline_hotel_ament=(TextView) findViewById(R.id.offline_hotel_ament);
		TextView offline_hotel_head=(TextView) findViewById(R.id.offline_hoteldescription_heading);
		TextView offline_hotel_address=(TextView) findViewById(R.id.offline_hotel_address);
		TextView offline_hotel_phoneno=(TextView) findViewById(R.id.offline_hotel_phoneno);
		TextView offline_hotel_price=(TextView) findViewById(R.id.offline_hotel_price);
		ImageView offline_hotel_image=(ImageView) findViewById(R.id.offline_hotel_image);
		RatingBar offline_hotel_rate=(RatingBar)findViewById(R.id.offline_hotel_ratingbar);
		offline_hotel_info=(Button)findViewById(R.id.offline_hotel_info);
		offline_hotel_map=(Button)findViewById(R.id.offline_hotel_map);
		offline_hotel_amenities_button=(Button)findViewById(R.id.offline_hotel_amenities_button);
		// The "2" drawable marks the selected tab; description starts selected, matching the
		// initial visibility set further down.
		offline_hotel_info.setBackgroundResource(R.drawable.desc_btn2);
		offline_hotel_map.setBackgroundResource(R.drawable.map_btn1);
		offline_hotel_amenities_button.setBackgroundResource(R.drawable.amenities_btn1);
		Button offline_hoteldesc_back=(Button)findViewById(R.id.offline_hotel_description_back);
		offline_hoteldesc_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfflineHotelDescription.this.finish();
				System.gc();
			}
		});
	
		offline_hoteldesc_scroll=(ScrollView)findViewById(R.id.offline_hoteldesc_scroll);
		offline_hotelament_scroll=(ScrollView)findViewById(R.id.offline_hotelament_scroll);
		// Every extra is required: the name, amenities, rating and coordinate strings are
		// dereferenced or parsed below without a null check.
		Bundle b = getIntent().getExtras();
		String hd=b.getString("HTL NAME");
		String ds=b.getString("HTL INFO");
		String ad=b.getString("HTL ADD");
		String ph=b.getString("HTL PHNO");
		String pr=b.getString("HTL PRICE");
		String rt=b.getString("HTL RATING");
		String am=b.getString("HTL AMENITIES");
		String pht=b.getString("HTL PHOTO");
		String singlemap_coord=b.getString("HTL COORD");
		// getIdentifier with a "drawable/name" string and a null defType resolves the photo name
		// to a drawable id in this app's package.
		String uri = "drawable/"+pht;
		int imageResource= getResources().getIdentifier(uri, null,getPackageName());
		Bitmap bitmapOrg=BitmapFactory.decodeResource(getResources(),imageResource);
		// createScaledBitmap can return the source bitmap itself when it is already 130x130, so
		// the original is recycled only when a distinct copy was made; otherwise the drawable's
		// own bitmap would be recycled.
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg, 130,130, true);
		BitmapDrawable bmd = new  BitmapDrawable(resizedBitmap);
		offline_hotel_image.setImageDrawable(bmd);
		if (resizedBitmap != bitmapOrg)
			bitmapOrg.recycle();
		// Names longer than 20 characters drop to text size 12 so the heading stays compact.
		if(hd.length()>20)
		{
			offline_hotel_head.setTextSize(12);
		}
		offline_hotel_head.setText(hd);
		offline_hotel_desc.setText(ds);
		offline_hotel_address.setText(" "+ad+" ");
		offline_hotel_phoneno.setText(" "+ph+" ");
		offline_hotel_price.setText(" "+pr+" ");
		// Existing "** " markers are stripped first so they are not doubled, then line breaks are
		// normalised and each new line gets a marker. Example: "a\r\nb" becomes "a\nb", then
		// "a\n** b", and the prefix below gives "** a\n** b".
		am = am.replace("** ","");
		am = am.replace("\r\n","\n");
		am = am.replaceAll("\n","\n** ");
		am = am.replaceAll("\r","\n** ");
		am = am.replaceAll("\n\r","\n\r** ");
		offline_hotel_ament.setText("** "+am);
		offline_hotel_rate.setRating(Float.parseFloat(rt));
		// Splits on the comma, so "25.2,55.3" gives ar[0]="25.2" and ar[1]="55.3"; a string
		// without a comma makes ar[1] throw.
		String[] ar = singlemap_coord.split("[,]");
		lattitude=ar[0];
		longitude=ar[1];
		// create a point around which we'll center the map on
		double lat = Double.parseDouble(lattitude);
		double lng = Double.parseDouble(longitude);
		mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
		// GeoPoint takes integer microdegrees: 25.2 becomes 25200000, and the int cast truncates
		// any finer fraction.
		GeoPoint geoPoint = new GeoPoint((int)(lat*1E6), (int)(lng*1E6));
		offline_hoteldesc_mapLayout = (RelativeLayout) findViewById(R.id.offline_hoteldesc_mapLayout);
		String MapDB=this.getResources().getString(R.string.mapdbname);
		
		// The offline map database path is the fixed "/velrera/offlinemap/" prefix plus the
		// mapdbname string resource.
		mapView_hoteloff=        new OfflineMapView(this,"/velrera/offlinemap/"+MapDB);
	    mapController = mapView_hoteloff.getController();
	    mapView_hoteloff.setBuiltInZoomControls(false);
	    mapView_hoteloff.setMultiTouchControls(true);
		// The initial zoom of 17 is also the upper bound the zoom listener enforces.
		mapController.setZoom(17);
		offline_hoteldesc_mapLayout.addView(mapView_hoteloff, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mapController.setCenter(geoPoint);

		// The list holds one item: the hotel pin at the same point the map is centred on.
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		Drawable pin1=mapPinCompress(R.drawable.hotels_pin);
		OverlayItem overlayItem = new OverlayItem("","", geoPoint);
		overlayItem.setMarker(pin1);
		items.add(overlayItem);

		// onZoom clamps the zoom to the range 10 to 17; a pinch to 18 is set back to 17, and one
		// to 9 back to 10. Scroll events are left unhandled.
		mapView_hoteloff.setMapListener(new MapListener(){
			@Override
			public boolean onZoom(ZoomEvent arg0) {
				if(10>mapView_hoteloff.getZoomLevel()){
					mapController.setZoom(10);
				}
				if(17<mapView_hoteloff.getZoomLevel()){
					mapController.setZoom(17);
				}
				return true;
			}
			@Override
			public boolean onScroll(ScrollEvent arg0) {
				return false;
			}
		});
		// On a pin tap, the checks run in order and each failure shows its own toast. navigate
		// runs only when there is a network, GPS is enabled and Home.lat is above zero. Returning
		// true consumes the tap.
		hotelOverlay = new ItemizedIconOverlay<OverlayItem>(items,
				new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
					@Override
					public boolean onItemSingleTapUp(int index, OverlayItem item) {
						if(internetCheck()){
							if(gpsCheck()){
								if(Home.lat>0){
									navigate(lattitude,longitude);
								} else{
									Toast.makeText(getApplicationContext(), "Please wait getting current location.", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(getApplicationContext(), "Go to Home Screen and Switch ON GPS", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
						}
						return true; 
					}
					@Override
					public boolean onItemLongPress(int index, OverlayItem item) {
						return false;
					}
				}, mResourceProxy);
		mapView_hoteloff.getOverlays().add(hotelOverlay);
		mapView_hoteloff.invalidate();
		// Initial panel state: description visible, map and amenities hidden, matching the
		// selected description tab.
		offline_hotel_desc.setVisibility(View.VISIBLE);
		offline_hoteldesc_scroll.setVisibility(View.VISIBLE);
		mapView_hoteloff.setVisibility(View.INVISIBLE);
		offline_hotel_ament.setVisibility(View.INVISIBLE);
		offline_hotelament_scroll.setVisibility(View.INVISIBLE);
		try {
		offline_hotel_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				offline_hotel_info.setBackgroundResource(R.drawable.desc_btn2);
				offline_hotel_map.setBackgroundResource(R.drawable.map_btn1);
				offline_hotel_amenities_button.setBackgroundResource(R.drawable.amenities_btn1);
				offline_hotel_desc.setVisibility(View.VISIBLE);
				offline_hoteldesc_scroll.setVisibility(View.VISIBLE);
				mapView_hoteloff.setVisibility(View.INVISIBLE);
				offline_hotel_ament.setVisibility(View.INVISIBLE);
				offline_hotelament_scroll.setVisibility(View.INVISIBLE);
			}
		});
		// Map tab: only the map view is visible, and its button takes the "2" selected background.
		offline_hotel_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				offline_hotel_info.setBackgroundResource(R.drawable.desc_btn1);
				offline_hotel_map.setBackgroundResource(R.drawable.map_btn2);
				offline_hotel_amenities_button.setBackgroundResource(R.drawable.amenities_btn1);
				offline_hotel_desc.setVisibility(View.INVISIBLE);
				offline_hoteldesc_scroll.setVisibility(View.INVISIBLE);
				mapView_hoteloff.setVisibility(View.VISIBLE);
				offline_hotel_ament.setVisibility(View.INVISIBLE);
				offline_hotelament_scroll.setVisibility(View.INVISIBLE);
			}
		});
		// Amenities tab: only the amenities text and its scroll view are visible.
		offline_hotel_amenities_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				offline_hotel_info.setBackgroundResource(R.drawable.desc_btn1);
				offline_hotel_map.setBackgroundResource(R.drawable.map_btn1);
				offline_hotel_amenities_button.setBackgroundResource(R.drawable.amenities_btn2);
				offline_hotel_desc.setVisibility(View.INVISIBLE);
				offline_hoteldesc_scroll.setVisibility(View.INVISIBLE);
				mapView_hoteloff.setVisibility(View.INVISIBLE);
				offline_hotel_ament.setVisibility(View.VISIBLE);
				offline_hotelament_scroll.setVisibility(View.VISIBLE);
			}
		});
	}
		catch (Exception e) {
			
		}
	}
    /**
     * Returns true whenever an active NetworkInfo exists; whether that network is actually
     * connected is not inspected.
     */
    public boolean internetCheck(){
    	ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
		if (networkInfo!=null){
			return true;
		}else{
			return false;
		} 
    }
    /**
     * Reports only whether the GPS provider is enabled in settings, not whether a location fix
     * exists.
     */
    public boolean gpsCheck(){
    	LocationManager locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		boolean gps=locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER);
		if (gps){
			return true;
		}else{
			return false;
		} 
    }
    /**
     * Builds a directions request with the current position from Home.lat/Home.lng as the start
     * and the hotel's coordinate strings as the destination. ACTION_VIEW hands the URL to
     * whichever installed app handles it.
     */
    private void navigate(String lattitude,String longitude){
    	String goMap="http://maps.google.com/maps?f=d&hl=en&saddr="+ Home.lat + ","
    	+ Home.lng + "&daddr=" + lattitude + "," + longitude
    	+ "&ie=UTF8&0&om=0&output=kml";
    	//saddr-USERLAT,LONG
    	//daddr-DESTLAT,LONG
    	Uri url=Uri.parse(goMap);
    	Intent intent=new Intent(Intent.ACTION_VIEW);
    	intent.setData(url);
    	startActivity(intent);	
    }
/**
 * Scales a pin resource to 40 px wide by 60 px high; it applies the same rule as the hotel photo
 * of recycling the source only when a distinct scaled copy was returned.
 */
public BitmapDrawable mapPinCompress(int imageID){
	Bitmap bitmapOrg1=BitmapFactory.decodeResource(getResources(),imageID);
	Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg1,40,60, true);
	BitmapDrawable bmd1 = new  BitmapDrawable(resizedBitmap);
	if (resizedBitmap != bitmapOrg1)
		bitmapOrg1.recycle();
	return bmd1;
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
		super.onDestroy();
		// Teardown starts from the root layout after the superclass has run its own destroy
		// handling.
		unbindDrawables(findViewById(R.id.offline_hoteldesc_mainlayout));
		System.gc();
	}
	/**
	 * Recursion is depth-first: each view's background callback is cleared so the drawable no
	 * longer points back at the view. A group's children are processed before the group calls
	 * removeAllViews. An exception inside a group's loop or removal ends processing of that group
	 * silently.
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
