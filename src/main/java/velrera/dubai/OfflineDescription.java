/*
 * Shows one attraction's name, rating, description and photo, all taken from Intent extras, with
 * two tab buttons that switch between the text and an offline osmdroid map. onCreate parses the
 * "lat,lng" extra, puts an OfflineMapView centred on that point into the map layout and adds a
 * single marker overlay. Tapping the marker runs internetCheck, then gpsCheck, then a test on
 * Home.lat before navigate hands a Google Maps directions URL to another app. The map listener
 * keeps zoom between 10 and 17, and onDestroy clears the overlays and strips drawables from the
 * map layout tree.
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

//Class for Showing Offline Description information of an attraction with its map marker.
public class OfflineDescription extends Activity {

	private ResourceProxy mResourceProxy;
	private MapView mapView_off;
	private RelativeLayout offline_desc_mapLayout;
	private ItemizedOverlay<OverlayItem> attractionOverlay;
	GeoPoint p;
	ItemizedOverlayWithBubble<ExtendedOverlayItem> itineraryMarkers;
	private ItemizedOverlay<OverlayItem> mMyLocationOverlay2;
	private MapController mapController;
	Button offline_info,offline_map;
	TextView offline_desc;
	/**
	 * Kept as the raw extra strings so the marker tap can pass them to navigate unchanged.
	 */
	String lattitude,longitude;
	ScrollView offline_scroll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_description);
		offline_desc=(TextView)findViewById(R.id.offline_desc);
		TextView offline_head=(TextView)findViewById(R.id.offline_description_title);
		RatingBar offline_rate=(RatingBar)findViewById(R.id.offline_ratingbar);
		ImageView offline_desc_image=(ImageView)findViewById(R.id.offline_desc_image);
		
		offline_info=(Button)findViewById(R.id.offline_info);
		offline_map=(Button)findViewById(R.id.offline_map);
		Button offline_desc_back=(Button)findViewById(R.id.offline_description_back);
		offline_info.setBackgroundResource(R.drawable.desc_btn2);
	 	offline_map.setBackgroundResource(R.drawable.map_btn1);
		offline_scroll=(ScrollView)findViewById(R.id.offline_scroll);
		offline_desc_back.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View arg0) {
				finish();
				System.gc();
				

			}
		});
	    

	  //Getting data from previous class/Intent
		Bundle b=getIntent().getExtras();
		// All five extras must be present, since getString returns null for a missing key and hd,
		// rt and singlemap_coord are dereferenced below.
		String hd=b.getString("ATTR NAME");
		String ds=b.getString("ATTR INFO");
		String rt=b.getString("ATTR RATING");
		String singlemap_coord=b.getString("ATTR COORD");
		String imageName=b.getString("ATTR PHOTO");
		
		// Looks up the photo by resource name, so "ATTR PHOTO" must match a drawable file name
		// without its extension.
		String uri = "drawable/"+ imageName;
		int imageResource = getResources().getIdentifier(uri, null, getPackageName());
		Bitmap bitmapOrg= BitmapFactory.decodeResource(getResources(),imageResource);
		BitmapDrawable bmd=new BitmapDrawable(bitmapOrg);
		offline_desc_image.setImageDrawable(bmd);
	
		// Titles longer than 20 characters drop to size 12, so a 25-character name gets the
		// smaller text.
		if(hd.length()>20){
			offline_head.setTextSize(12);
		}
	    
		offline_head.setText(hd);
		// The rating string must parse as a float, e.g. "4.5" fills four and a half stars; a
		// non-numeric value throws NumberFormatException.
		offline_rate.setRating(Float.parseFloat(rt));
		offline_desc.setText(ds);
		// Splits on the comma, e.g. "25.2,55.3" gives ["25.2","55.3"]; without a comma ar[1]
		// throws ArrayIndexOutOfBoundsException.
		String[] ar = singlemap_coord.split("[,]");
		this.lattitude = ar[0];
	    this.longitude = ar[1];
	    
	    double lat = Double.parseDouble(lattitude);
        double lng = Double.parseDouble(longitude);
      
        
        // The proxy is needed later by the marker overlay; the GeoPoint below takes integer
        // microdegrees, so 25.2 becomes 25200000 and digits past the sixth decimal are cut off.
        mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
        //Atraction Marker
        GeoPoint geoPoint=new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
        offline_desc_mapLayout=(RelativeLayout)findViewById(R.id.offline_desc_mapLayout);
        String MapDB = this.getResources().getString(R.string.mapdbname);
    	// The map database file name comes from the mapdbname string resource, under the
    	// /velrera/offlinemap/ folder.
    	mapView_off=new OfflineMapView(this, "/velrera/offlinemap/"+MapDB);//<< New Offline Map  
    	mapController=mapView_off.getController();
    	mapView_off.setBuiltInZoomControls(false);
    	mapView_off.setMultiTouchControls(true);
    	// Starts at 17, the highest level the zoom listener allows.
    	mapController.setZoom(17);
    	offline_desc_mapLayout.addView(mapView_off, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    	mapController.setCenter(geoPoint);
    	
		 List<OverlayItem> items1 = new ArrayList<OverlayItem>(); 
		 // The pin is shrunk to 40 by 60 pixels by mapPinCompress before it is set as the marker.
		 Drawable pin1=mapPinCompress(R.drawable.attraction_pin);
		 OverlayItem overlayItem=new OverlayItem("", hd,
		 geoPoint);
		 overlayItem.setMarker(pin1);
		 items1.add(overlayItem);
		  
		 mapView_off.setMapListener(new MapListener() {
				
				@Override
				public boolean onZoom(ZoomEvent arg0) {
					// Snaps zoom back into range, e.g. a pinch to level 9 resets to 10 and a zoom
					// to 18 resets to 17.
					if(10 > mapView_off.getZoomLevel())
		    			mapController.setZoom(10);//min zoomlevel 10
					if(17 < mapView_off.getZoomLevel())
		    			mapController.setZoom(17);//max zoomlevel 17
					return true;
				}
				
				@Override
				public boolean onScroll(ScrollEvent arg0) {
					// Scroll events are left unconsumed.
					return false;
				}
			});
		
		 attractionOverlay = new ItemizedIconOverlay<OverlayItem>(items1,new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
    		public boolean onItemSingleTapUp(final int index, final OverlayItem item) { 
    			
    			 // Checks run in order: active network, GPS provider, then Home.lat above zero as
    			 // the sign that a current position is known; each failure shows its own Toast and
    			 // skips navigation.
    			 if(internetCheck() == true){
                 	if(gpsCheck() == true){
                 		if(Home.lat>0){
                 			navigate(lattitude,longitude);
                 		}
                 		
                 		else
                		{
                		Toast.makeText(getApplicationContext(), "Please wait getting current location.", Toast.LENGTH_SHORT).show();
                		}
                 	}
                 	else
            		{
            		Toast.makeText(getApplicationContext(), "Go to Home Screen and Switch ON GPS", Toast.LENGTH_SHORT).show();
            		}
                 }
                 else
         		{
         		  Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
         		}
    			
              // The tap is consumed whatever the checks decided.
              return true; // We 'handled' this event.
    		}
    		// The item carries the attraction's name as its description. Returning false leaves
    		// the long press unconsumed.
    		public boolean onItemLongPress(final int index, final OverlayItem item) {
    		                Toast.makeText(getApplicationContext(), "Item '" + item.mDescription, Toast.LENGTH_LONG).show();
    		                return false;
    		        }
        		}, this.mResourceProxy);
    	 mapView_off.getOverlays().add(this.attractionOverlay);
    	 mapView_off.invalidate();
    	              
					
		// Description first, map hidden, which matches the button backgrounds set near the top.
		offline_desc.setVisibility(View.VISIBLE);
		mapView_off.setVisibility(View.INVISIBLE);
		try{
			offline_info.setEnabled(true);
			
			//Info Button
			offline_info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Same visible state as at start-up.
					offline_info.setBackgroundResource(R.drawable.desc_btn2);
					 offline_map.setBackgroundResource(R.drawable.map_btn1);
					
					offline_desc.setVisibility(View.VISIBLE);
					mapView_off.setVisibility(View.INVISIBLE);
					offline_scroll.setVisibility(View.VISIBLE);
				}
			});
			//Map Button
			offline_map.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View arg0) {
					// Swaps both backgrounds and hides the description and its scroll view behind
					// the map.
					offline_info.setBackgroundResource(R.drawable.desc_btn1);
					offline_map.setBackgroundResource(R.drawable.map_btn2);
					
					offline_desc.setVisibility(View.INVISIBLE);
					mapView_off.setVisibility(View.VISIBLE);
					offline_scroll.setVisibility(View.INVISIBLE);
					}
				});
		}
		catch(Exception e){}
	}
	
	// Function to check that internet connectivity is available or not
	
	public boolean internetCheck(){
		// Returns false only when the system reports no active network at all.
		ConnectivityManager toActivityConnectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = toActivityConnectivityManager.getActiveNetworkInfo();
		if (info == null)
		{
			return false;
		}else{
			return true;
		}
	}
	
	// Function to check that GPS is ON or OFF

	public boolean gpsCheck(){
		// Only tells whether the GPS provider is switched on, not whether it has a fix.
		LocationManager service = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		return service.isProviderEnabled( LocationManager.GPS_PROVIDER ) ;
	}
	
	// Function for Making Maker smaller

	public BitmapDrawable mapPinCompress(int imageID)
	{
		// Decodes the resource and scales it to 40 by 60 pixels with filtering.
		Bitmap bitmapOrg1= BitmapFactory.decodeResource(getResources(),imageID);
		Bitmap resized1 = Bitmap.createScaledBitmap(bitmapOrg1, 40, 60, true);
		BitmapDrawable bmd1=new BitmapDrawable(resized1);
		// createScaledBitmap can hand back the same bitmap when no scaling is needed, so the
		// original is recycled only when a new one was made.
		if (resized1 != bitmapOrg1)
			bitmapOrg1.recycle();
		return bmd1;
	}
	// Function to generate Direction within google map
	
	private void navigate(String lattitude, String longitude) {
		// The start point is Home.lat and Home.lng and the end point is the attraction's
		// coordinate strings; ACTION_VIEW lets any app that handles the URL open it.
		String goMap="http://maps.google.com/maps?f=d&hl=en&saddr="+Home.lat+","+Home.lng+"&daddr="+lattitude+","+longitude+"&ie=UTF8&0&om=0&output=kml";


            Uri url = Uri.parse(goMap);
            
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(url);
            startActivity(intent);
            }
	
	// Function to perform actions on various events of activity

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
		// Overlays are cleared before the activity is torn down.
		mapView_off.getOverlays().clear();
		mapView_off.destroyDrawingCache();
		
		
		super.onDestroy();
		// Runs after super.onDestroy; the content view is still attached, so findViewById still
		// finds the map layout.
		unbindDrawables(findViewById(R.id.offline_desc_mapLayout));
		System.gc();
	}
	
	private void unbindDrawables(View view) {
		// Removes each background's callback so the drawable no longer points back at its view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are visited before removeAllViews, because removing first would make
			// getChildCount return zero and skip the recursion.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

}
