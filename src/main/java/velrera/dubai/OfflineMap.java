/*
 * Shows an offline tile map with attraction and hotel pins read from a local database, and opens
 * detail screens for them. onCreate copies each cursor row into parallel string lists and turns
 * each "lat,lng" string into a pin. It builds one tap-aware overlay per category, so a pin's
 * overlay index equals its row position in the matching cursor. The static cursors stay open after
 * onCreate because offlinedescriptioninfo reads them again by that index when the dialog's button
 * is pressed. Three filter buttons swap which pin overlays sit in the map's overlay list, and
 * onDestroy closes the cursors and detaches views.
 */
package velrera.dubai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import idv.hondadai.offlinemap.views.OfflineMapView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Each instance builds its whole map in onCreate; the fields below hold the pieces that the click
 * listeners and onDestroy reach later.
 */
public class OfflineMap extends Activity {
	private MapView mapView;
	private MapController mapController;
	private ItemizedOverlay<OverlayItem> attractionsOverlay;
	private ItemizedOverlay<OverlayItem> hotelsOverlay;
	private ItemizedOverlay<OverlayItem> mMyLocationOverlay3;
	DBAdapt db;
	/**
	 * Scratch point overwritten by each pin built in the loops and by each tap, so it only holds
	 * the most recently computed position.
	 */
	GeoPoint p;
	String MapDB ;
	MyLocationOverlay myLocationOverlay;
	/**
	 * Static, so the name arrays outlive this instance until onDestroy sets them to null, and a
	 * second instance's onCreate would overwrite them.
	 */
	static String[] attr_nmarray ;
	static String[] htls_nmarray ;
	ItemizedOverlayWithBubble<ExtendedOverlayItem> itineraryMarkers;
	
	/**
	 * Static cursors kept open past onCreate, with rows addressed by pin index in
	 * offlinedescriptioninfo; they stay null if the database step throws before they are assigned.
	 */
	static Cursor off_attr_cursor=null;
	static Cursor off_htls_cursor=null;
	
	private ResourceProxy mResourceProxy;
	private RelativeLayout mapLayout;
	Button offline_gpsbutton;
	Button offline_all_mapbutton;
	Button offline_attr_mapbutton;
	Button offline_htls_mapbutton;
	Context c;
	
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline);
        
        // Reset before any overlay is built, since a static field keeps its value from an earlier
        // visit to this screen.
        SimpleItemizedOverlay.displayDirection=0;
        
        offline_all_mapbutton = (Button) findViewById(R.id.offline_all_mapbutton);
        offline_attr_mapbutton = (Button) findViewById(R.id.offline_attr_mapbutton);
        offline_htls_mapbutton = (Button) findViewById(R.id.offline_htls_mapbutton);


        Button offline_fullmap_back = (Button) findViewById(R.id.offline_fullmap_back);
        
        // gps button
        offline_gpsbutton = (Button) findViewById(R.id.offline_gpsbutton);
        offline_gpsbutton.setBackgroundResource(R.drawable.gpsbutton_off);
        
        // Initial backgrounds mark "all" as the selected filter, matching the two pin overlays
        // added further down.
        offline_all_mapbutton.setBackgroundResource(R.drawable.fm_all_btn2);
        offline_attr_mapbutton.setBackgroundResource(R.drawable.fm_attractions_btn1);
        offline_htls_mapbutton.setBackgroundResource(R.drawable.fm_hotels_btn1);
                
        offline_fullmap_back.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
 		         System.gc();
 		       	 finish();
        	}
		});
        
        MapDB = getResources().getString(R.string.mapdbname);
        // The tile database path joins a fixed folder with the mapdbname string resource, so
        // changing that resource changes which tile file is loaded.
        mapView = new OfflineMapView(this, "/velrera/offlinemap/" + MapDB); 
	    mapController = mapView.getController();

		 // Added first, so it sits at the bottom of the overlay list and is drawn under the pins;
		 // it starts disabled until the GPS button turns it on.
		 myLocationOverlay = new MyLocationOverlay(this, mapView);
	     mapView.getOverlays().add(myLocationOverlay);
	     myLocationOverlay.disableMyLocation();
	    
	     // gpsbutton
	  	 offline_gpsbutton.setOnClickListener(new View.OnClickListener() {
	  		public void onClick(View arg0) {
	  			
	  			// Tracking is toggled only when the location check passes; otherwise a toast is
	  			// shown and the system location settings screen opens instead.
	  			if (locationServiceCheck()){
	  	            if (myLocationOverlay.isMyLocationEnabled()) {
	  	            	offline_gpsbutton.setBackgroundResource(R.drawable.gpsbutton_off);
	  	                myLocationOverlay.disableMyLocation();
	  	                
	  	            	mapView.invalidate();		
	  	            	
	  	            } else {
	  	            	offline_gpsbutton.setBackgroundResource(R.drawable.gpsbutton_on);
	  	            	myLocationOverlay.enableMyLocation();
	  	                // The map moves only after the first fix, and findMe still checks for null
	  	                // because getMyLocation can return null.
	  	                myLocationOverlay.runOnFirstFix(new Runnable() {
	  	                    public void run() {
	  	                        findMe();
	  	                    }
	  	                    private void findMe() {
	  	                        if (myLocationOverlay.getMyLocation() != null) {
	  	                            mapView.getController().animateTo(myLocationOverlay.getMyLocation());
	  	                        }
	  	                    }
	  	                });
	  	            }
	  	            
	  	         }else{
	  	           	  
	  	           	Toast.makeText(getApplicationContext(), "Siwtch ON Location Service" ,Toast.LENGTH_SHORT).show();
	  	             Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	  	             startActivity(callGPSSettingIntent);
	  	         }

	  		}
		});
	  	     
	    // Parallel lists: entry i of each list comes from the same cursor row, which the tap
	    // handlers rely on when they index several arrays with one pin index.
	    List<String> attr_nmlist = new ArrayList<String>();
		List<String> attr_COODlist = new ArrayList<String>();
		List<String> attr_ratlist = new ArrayList<String>();
		List<String> attr_desclist = new ArrayList<String>();
		List<String> attr_photolist = new ArrayList<String>();
		List<String> htls_nmlist = new ArrayList<String>();
		List<String> htls_COODlist = new ArrayList<String>();
		List<String> htls_ratlist = new ArrayList<String>();
		List<String> htls_photolist = new ArrayList<String>();

		db = new DBAdapt(this);
		try {

			// createDataBase runs before openDataBase; any exception here or in the row loops is
			// caught below, leaving the lists with whatever rows were read so far.
			db.createDataBase();
			db.openDataBase();
			
			off_attr_cursor=db.getAttractions();
			off_htls_cursor=db.getHotels();

			if(off_attr_cursor != null)
			{
				if (off_attr_cursor.getCount() > 0) {
					if (off_attr_cursor.moveToFirst()) {
						do {
							// Attraction columns are 0 name, 1 description, 2 rating, 3 "lat,lng"
							// coordinates and 4 photo name; a null column makes toString throw,
							// which stops reading at that row.
							String attr_nm = off_attr_cursor.getString(0).toString();
							String attr_rat = off_attr_cursor.getString(2).toString();
							String attr_COOD =off_attr_cursor.getString(3).toString();
							String attr_desc = off_attr_cursor.getString(1).toString();
							String attr_pho = off_attr_cursor.getString(4).toString();
							
							attr_nmlist.add(attr_nm);
							attr_ratlist.add(attr_rat);
							attr_COODlist.add(attr_COOD);
							attr_desclist.add(attr_desc);
							attr_photolist.add(attr_pho);
							
						} while (off_attr_cursor.moveToNext());
					}
				}
			}
			if(off_htls_cursor != null)
			{
				if (off_htls_cursor.getCount() > 0) {
					if (off_htls_cursor.moveToFirst()) {
						do {
							// Hotels use column 4 for coordinates, 6 for rating and 8 for photo;
							// the other columns are read only later in offlinedescriptioninfo.
							String htls_nm = off_htls_cursor.getString(0).toString();
							String htls_COOD = off_htls_cursor.getString(4).toString();
							String htls_rat = off_htls_cursor.getString(6).toString();
							String htls_pho = off_htls_cursor.getString(8).toString();

							htls_nmlist.add(htls_nm);
							htls_COODlist.add(htls_COOD);
							htls_ratlist.add(htls_rat);
							htls_photolist.add(htls_pho);

						} while (off_htls_cursor.moveToNext());
					}
				}

			}
			
		}catch (Exception e) {
			e.printStackTrace(); 
		}
		String[] attr_ratarray;
		String[] attr_COODarray;
		String[] attr_desc;
		String[] attr_photoarray;
		String[] htls_COODarray;
		String[] htls_ratarray;
		String[] htls_photoarray;
		// Array sizes come from the lists, so an empty or failed query gives zero-length arrays
		// and no pins for that category.
		attr_nmarray = attr_nmlist.toArray(new String[attr_nmlist.size()]);
		attr_ratarray = attr_ratlist.toArray(new String[attr_ratlist.size()]);
		attr_COODarray = attr_COODlist.toArray(new String[attr_COODlist.size()]);
		attr_desc = attr_desclist.toArray(new String[attr_desclist.size()]);
		attr_photoarray = attr_photolist.toArray(new String[attr_photolist.size()]);
		htls_nmarray = htls_nmlist.toArray(new String[htls_nmlist.size()]);
		htls_COODarray = htls_COODlist.toArray(new String[htls_COODlist.size()]);
		htls_ratarray = htls_ratlist.toArray(new String[htls_ratlist.size()]);
		htls_photoarray = htls_photolist.toArray(new String[htls_photolist.size()]);


		mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
        mapLayout = (RelativeLayout) findViewById(R.id.offline_mapLayout);     
        
        //use zoom control
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
	    
	    // initial zoom level
	    mapController.setZoom(15);
        mapLayout.addView(mapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));	
               
        // to center the map view to the city location
        String city_cord = readTxt();
        // The raw resource must hold "lat,lng" with dot decimals. A missing comma makes city[1]
        // throw ArrayIndexOutOfBoundsException, and other text makes parseDouble throw
        // NumberFormatException; neither is caught here.
        String[] city = city_cord.split("[,]");
        double lat_city = Double.parseDouble(city[0]); 
        double lng_city = Double.parseDouble(city[1]);      
        // GeoPoint takes microdegrees: "12.5,45.25" gives 12500000 and 45250000, and the int cast
        // drops anything past six decimal places.
        GeoPoint mapcenter = new GeoPoint((int) (lat_city*1E6), (int) (lng_city*1E6)); 
		mapController.setCenter(mapcenter);
		
	    //LOCATION ON MAP
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		List<OverlayItem> items2 = new ArrayList<OverlayItem>();
		
		// Each pin image is scaled once, and the same Drawable is shared by every marker of its
		// category.
		Drawable pin1 = mapPinCompress(R.drawable.attraction_pin);
		Drawable pin2 = mapPinCompress(R.drawable.hotels_pin);
		 
		 
		 for(int i=0;i<attr_COODarray.length;i++){
		 String[] ar = attr_COODarray[i].split("[,]");
         double lat = Double.parseDouble(ar[0]);     
         double lng = Double.parseDouble(ar[1]); 
	     
         p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		 // OverlayItem takes the title first and the description second, so the title holds the
		 // rating and mDescription holds the name, which the long-press toast shows.
		 OverlayItem overlayItem = new OverlayItem(attr_ratarray[i], attr_nmarray[i], p);
		 overlayItem.setMarker(pin1);
		 items.add(overlayItem);
		 }
		 
		 for(int i=0;i<htls_COODarray.length;i++){
		 String[] ar = htls_COODarray[i].split("[,]");
         double lat = Double.parseDouble(ar[0]);     
         double lng = Double.parseDouble(ar[1]);      
	     
         p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		 OverlayItem overlayItem = new OverlayItem(htls_ratarray[i], htls_nmarray[i], p);
		 overlayItem.setMarker(pin2);
		 items2.add(overlayItem);
		 
		 }
		 // The gesture listener receives the index within this overlay's item list, which matches
		 // the array index because items were added in array order.
		 attractionsOverlay = new ItemizedIconOverlay<OverlayItem>(items ,
		    			new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
		         			public boolean onItemSingleTapUp(final int index, final OverlayItem item) {

		         				// The position is parsed again from the same array entry used to
		         				// build the pin, so it equals the item's point.
		         				String[] ar = attr_COODarray[index].split("[,]");
		                        double lat = Double.parseDouble(ar[0]);     
		                        double lng = Double.parseDouble(ar[1]);      
		                        
		                        p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		                        mapController.animateTo(p);

		                        // The last argument packs kind and rating into one string, e.g.
		                        // "attraction,4.5"; customDialog reads ar[1] as the stars and
		                        // offlinedescriptioninfo reads ar[0] to choose the detail screen.
		                        customDialog(attr_nmarray[index],index,item.mDescription,attr_photoarray[index],"attraction,"+attr_ratarray[index]);
		         				return true; // We 'handled' this event.
		         			}

		         			public boolean onItemLongPress(final int index,
		         					final OverlayItem item) {
		         				Toast.makeText(OfflineMap.this, item.mDescription, Toast.LENGTH_SHORT).show();
		         				// Returning false leaves the long press unconsumed, unlike the
		         				// single tap.
		         				return false;
		         			}
		         		}, mResourceProxy);


		     hotelsOverlay = new ItemizedIconOverlay<OverlayItem>(items2 ,
			    			new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
			        			public boolean onItemSingleTapUp(final int index,
			         					final OverlayItem item) {
			        				String[] ar = htls_COODarray[index].split("[,]");
			                        double lat = Double.parseDouble(ar[0]);     
			                        double lng = Double.parseDouble(ar[1]);      
			                        
			                        p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			                        mapController.animateTo(p);

			        				// Same kind-and-rating packing with "hotel", so the dialog's
			        				// button opens the hotel detail screen for this index.
			        				customDialog(htls_nmarray[index],index,item.mDescription,htls_photoarray[index],"hotel,"+htls_ratarray[index]);
			        				
			         				return true; // We 'handled' this event.
			         			}

			         			public boolean onItemLongPress(final int index,
			         					final OverlayItem item) {
			         				Toast.makeText(OfflineMap.this, item.mDescription, Toast.LENGTH_SHORT).show();
			         				return false;
			         			}
			         		}, mResourceProxy);

		    // Hotels are added after attractions, so they are drawn on top where pins overlap.
		    mapView.getOverlays().add(attractionsOverlay);
		    mapView.getOverlays().add(hotelsOverlay);
			mapView.invalidate();

		    db.close();
		    
		  	mapView.setMapListener(new MapListener() {
				
				@Override
				public boolean onZoom(ZoomEvent arg0) {
					// Clamps zoom to the range 10 to 17 after each change: a pinch to 18 is set
					// back to 17, and 9 becomes 10.
					if(10 > mapView.getZoomLevel()){
		            	mapController.setZoom(10);
		            }
		           if (17 < mapView.getZoomLevel()){
		            	mapController.setZoom(17);
		            }
					return true;
				}
				
				@Override
				public boolean onScroll(ScrollEvent arg0) {
					// Returning false leaves scroll events to other handling.
					return false;
				}
			});
		    	     
		     offline_all_mapbutton.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View arg0) {
		        		offline_all_mapbutton.setBackgroundResource(R.drawable.fm_all_btn2);
		        		offline_attr_mapbutton.setBackgroundResource(R.drawable.fm_attractions_btn1);
		        		offline_htls_mapbutton.setBackgroundResource(R.drawable.fm_hotels_btn1);
		        		// Both pin overlays are removed before re-adding, so neither appears twice
		        		// in the list whichever filter was active before.
		        		mapView.getOverlays().remove(attractionsOverlay);
		        		mapView.getOverlays().remove(hotelsOverlay);
		        		mapView.getOverlays().add(attractionsOverlay);
		        		mapView.getOverlays().add(hotelsOverlay);
		        		mapView.invalidate();
		        	}
			 });
		     offline_attr_mapbutton.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View arg0) {
		        		offline_all_mapbutton.setBackgroundResource(R.drawable.fm_all_btn1);
		        		offline_attr_mapbutton.setBackgroundResource(R.drawable.fm_attractions_btn2);
		        		offline_htls_mapbutton.setBackgroundResource(R.drawable.fm_hotels_btn1);
		        		// Only the pin layers are swapped; the location overlay stays.
		        		mapView.getOverlays().remove(attractionsOverlay);
		        		mapView.getOverlays().remove(hotelsOverlay);
		        		mapView.getOverlays().add(attractionsOverlay);
		        		mapView.invalidate();
		        	}
			 });
		     offline_htls_mapbutton.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View arg0) {
		        		offline_all_mapbutton.setBackgroundResource(R.drawable.fm_all_btn1);
		        		offline_attr_mapbutton.setBackgroundResource(R.drawable.fm_attractions_btn1);
		        		offline_htls_mapbutton.setBackgroundResource(R.drawable.fm_hotels_btn2);
		        		mapView.getOverlays().remove(attractionsOverlay);
		        		mapView.getOverlays().remove(hotelsOverlay);
		        		// Only hotels are re-added, so attraction pins stop drawing and stop
		        		// receiving taps until another filter is chosen.
		        		mapView.getOverlays().add(hotelsOverlay);
		        		mapView.invalidate();
		        	}
			 });
}

	//reading the txt file
	private String readTxt() {

	    // Reads the whole raw resource one byte at a time and returns it decoded with the platform
	    // default charset; on an IOException the bytes read so far are returned.
	    InputStream inputStream = getResources().openRawResource(R.raw.weather);


	    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    try {
	        int i = inputStream.read();
	        while (i != -1) {
	            byteArrayOutputStream.write(i);
	            i = inputStream.read();
	        }
	        inputStream.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return byteArrayOutputStream.toString();
	}
	    
	    //Displays a pop up window
	    public Dialog customDialog(String name,final int index,String item,String imagename,final String rating) {
	    	// Builds a new title-less dialog for each tap, closed by touching outside it. The name
	    	// goes into the description text view, and the stars come from the second part of the
	    	// packed rating, e.g. "hotel,3" gives 3.
	    	final Dialog dialog = new Dialog(OfflineMap.this);
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog);
	        dialog.setCanceledOnTouchOutside(true);
	        TextView text = (TextView) dialog.findViewById(R.id.custom_desc);
	        text.setText(name); 
	        ImageView image = (ImageView) dialog.findViewById(R.id.image);
	        RatingBar rat = (RatingBar) dialog.findViewById(R.id.custom_rating);        
	       
	           // Float.parseFloat throws if the rating column is not a number, and ar[1] is
	           // missing if the string has no comma.
	           String[] ar = rating.split("[,]");
	           float star = Float.parseFloat(ar[1]);
	           rat.setRating(star) ;
	           
	           	//set icons
				String uri1 = "drawable/" + imagename;	
				// The photo column holds a drawable resource name looked up at run time;
				// getIdentifier returns 0 when no resource has that name.
				int imageResource1 =getResources().getIdentifier(uri1, null,  getPackageName());
				Bitmap bitmapOrg1 = BitmapFactory.decodeResource(getResources(),imageResource1);
				// The photo is forced to 180 by 180 pixels whatever its aspect ratio.
				int newWidth1 = 180;
				int newHeight1 = 180;
				Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg1, newWidth1, newHeight1, true);
				BitmapDrawable bmd1 = new BitmapDrawable(resizedBitmap);
				// createScaledBitmap can return the source itself when the size already matches,
				// so the original is recycled only when a separate copy was made.
				if (resizedBitmap != bitmapOrg1)
					bitmapOrg1.recycle();
				image.setImageDrawable(bmd1);
	           
	        
	        Button moreinfo = (Button) dialog.findViewById(R.id.moreinfo);
	    	moreinfo.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			// The detail screen is started before the dialog is dismissed; index and
	    			// rating are the final values captured from this tap.
	    			offlinedescriptioninfo(index, rating);
	    			dialog.dismiss();
	    			
	    		}
	    	});	        
	        dialog.show();
			return dialog;
	    }

	    /**
	     * Decodes a pin image and scales it to 40 by 60 pixels, recycling the full-size bitmap
	     * once a separate copy exists, so each pin drawable holds only the small version.
	     */
	    public BitmapDrawable mapPinCompress(int imageID){
	    	Bitmap bitmapOrg1 = BitmapFactory.decodeResource(getResources(),imageID);
			int newWidth1 = 40;
	        int newHeight1 = 60;
	        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg1, newWidth1, newHeight1, true);
	        BitmapDrawable bmd1 = new BitmapDrawable(resizedBitmap);
	        if (resizedBitmap != bitmapOrg1)
	        	bitmapOrg1.recycle();
	        
	        return bmd1;
	    }
	    
	    /**
	     * Moves the matching static cursor to the pin index and copies that row's columns into
	     * extras for the detail activity; a kind other than "attraction" or "hotel" starts
	     * nothing.
	     */
	    void offlinedescriptioninfo(int index,String rating){
	    	Bundle b = new Bundle();
	    	String[] ar = rating.split("[,]");
	        
			if(ar[0].compareTo("attraction") == 0){
				Intent i = new Intent(getApplicationContext(), OfflineDescription.class);
				
				// Relies on the cursor still being open and in the same row order that was used to
				// build the pins.
				off_attr_cursor.moveToPosition(index);
				b.putString("ATTR NAME", off_attr_cursor.getString(0));
				b.putString("ATTR INFO", off_attr_cursor.getString(1));
				b.putString("ATTR RATING", off_attr_cursor.getString(2));
				b.putString("ATTR COORD", off_attr_cursor.getString(3));
				b.putString("ATTR PHOTO", off_attr_cursor.getString(4));
				i.putExtras(b);
				startActivity(i);

			}
			else	if(ar[0].compareTo("hotel") == 0){
				Intent i = new Intent(getApplicationContext(), OfflineHotelDescription.class);
				// All nine hotel columns are passed on, including those never shown on the map.
				off_htls_cursor.moveToPosition(index);
				b.putString("HTL NAME", off_htls_cursor.getString(0));
				b.putString("HTL INFO", off_htls_cursor.getString(1));
				b.putString("HTL ADD", off_htls_cursor.getString(2));
				b.putString("HTL PHNO", off_htls_cursor.getString(3));
				b.putString("HTL COORD", off_htls_cursor.getString(4));
				b.putString("HTL PRICE", off_htls_cursor.getString(5));
				b.putString("HTL RATING", off_htls_cursor.getString(6));
				b.putString("HTL AMENITIES", off_htls_cursor.getString(7));
				b.putString("HTL PHOTO", off_htls_cursor.getString(8));
				i.putExtras(b);
				startActivity(i);

			}
		
	
	}
	    //------------ GPS settings  --------------------------------
	     public boolean locationServiceCheck(){
	          // Tests the network location provider, not the GPS provider, so the map button works
	          // when network location is on even if GPS is off.
	          LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	          boolean gps_check = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	          if (gps_check){
	        	  return true;
	          }
	          else{
	           return false;
	          }
	      }
	     //=================================================

		@Override
		protected void onResume() {
 			// Both lifecycle hooks request a collection before calling the superclass; System.gc
 			// is only a hint to the runtime.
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

			// Both cursors are closed here, so offlinedescriptioninfo must not run after this
			// point. They stay null when the database could not be read.
			if (off_attr_cursor != null)
				off_attr_cursor.close();
			if (off_htls_cursor != null)
				off_htls_cursor.close();
			// Stops location updates so the overlay does not keep listening after the screen is
			// gone.
			myLocationOverlay.disableMyLocation();
			
 			// Clearing the static arrays lets their strings be collected, since static fields
 			// outlive the activity.
 			attr_nmarray = null;
 			htls_nmarray = null;
 			
 			// Resource id 0 removes each button's background image.
 			offline_all_mapbutton.setBackgroundResource(0);
 	        offline_attr_mapbutton.setBackgroundResource(0);
 	        offline_htls_mapbutton.setBackgroundResource(0);

 			mapView.getOverlays().clear();
			mapView.destroyDrawingCache();
			super.onDestroy();
			// Runs after super.onDestroy; the content view is still reachable through findViewById
			// at this point.
			unbindDrawables(findViewById(R.id.offline_fullmap_mainlayout));
 			System.gc();


		}
	     
	     /**
	      * Walks the view tree depth first, detaching each background drawable's callback so the
	      * drawable no longer holds its view. Each group is emptied after its children are
	      * handled, and any exception during the walk is ignored.
	      */
	     private void unbindDrawables(View view) {
	         if (view.getBackground() != null) {
	             view.getBackground().setCallback(null);
	         }
	  try{
	         if (view instanceof ViewGroup) {	             
	             // Children are visited before removeAllViews, since getChildCount would be zero
	             // afterwards.
	             for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	                 unbindDrawables(((ViewGroup) view).getChildAt(i));
	             }	            
	             ((ViewGroup) view).removeAllViews();	           
	         }}
	  catch(Exception e){
	  }
	  
	     }
	    
	    
}
