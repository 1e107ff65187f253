/*
 * Main menu screen. It sizes a logo area and ten buttons from the display size and sends each
 * button to its own activity; for the three Information screens it first sets the static
 * Information.category to 1, 2 or 3. It also manages an offline map file on external storage: it
 * checks whether the file exists, offers to download it through confirmation dialogs, and fetches
 * it in an AsyncTask that reports progress to a managed dialog whose cancel button closes the
 * shared output stream and deletes the file. While GPS is enabled, resuming registers a listener
 * that writes the latest fix into static lat/lng. onPause strips button backgrounds and onResume
 * restores them.
 */
package velrera.dubai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Home extends Activity implements View.OnClickListener { 

	Button generalinfo,nottomiss,attractions,hotels,images,weather,fullmap,pois,staysafe,facts,gps;
	LinearLayout home;
	/**
	 * File name of the offline map, read from a string resource. It names both the local file that
	 * offlineMapCheck tests and the file requested from the server.
	 */
	String MapDB;
	Context context;
	/**
	 * Set by each call to offlineMapCheck. The download error handlers and the cancel button
	 * delete through this reference right after calling that check.
	 */
	File offlineMapFile;
	/**
	 * Written by the background download task and closed by the progress dialog's cancel button on
	 * the UI thread, so both sides share this one stream.
	 */
	FileOutputStream fos;
	TextView perc;
	/**
	 * Static so the latest fix can be read without a Home instance. These stay 0.0 until the
	 * listener receives a location.
	 */
	static double lat;
	static double lng;
	/**
	 * Id passed to showDialog and dismissDialog; onCreateDialog builds the progress dialog only
	 * for this value.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private Dialog mProgressDialog;
	ProgressBar progressBar;
	ImageView logo;
	LocationListener mlocListener = new MyLocationListener();
	
	/** Called when the activity is first created. */ 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		MapDB=getResources().getString(R.string.mapdbname); 
		
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		
		home=(LinearLayout)findViewById(R.id.logo_layout);
		// The logo area takes a third of the screen height plus 20 px. For example, an 800 px tall
		// display gives 266 + 20 = 286.
		home.getLayoutParams().height=(d.getHeight()/3)+20;
		home.getLayoutParams().width=d.getWidth();
		generalinfo=(Button)findViewById(R.id.generalinfo);
		nottomiss=(Button)findViewById(R.id.nottomiss);
		attractions=(Button)findViewById(R.id.attractions);
		hotels=(Button)findViewById(R.id.hotels);
		images=(Button)findViewById(R.id.images);
		weather=(Button)findViewById(R.id.weather);
		fullmap=(Button)findViewById(R.id.fullmap);
		pois=(Button)findViewById(R.id.pois);
		staysafe=(Button)findViewById(R.id.staysafe);
		facts=(Button)findViewById(R.id.facts);
		
		// Each button is half the screen width minus 40, and one eighth of the height left under
		// the logo. On a 480x800 display that is 200 wide and (800 - 286) / 8 = 64 high. This
		// relies on the logo height being set just above.
		int width=(d.getWidth()/2) - 40,height=((d.getHeight()-home.getLayoutParams().height)/8);
			generalinfo.getLayoutParams().height=height;
			nottomiss.getLayoutParams().height=height;
			attractions.getLayoutParams().height=height;
			hotels.getLayoutParams().height=height;
			images.getLayoutParams().height=height;
			weather.getLayoutParams().height=height;
			fullmap.getLayoutParams().height=height;
			pois.getLayoutParams().height=height;
			staysafe.getLayoutParams().height=height;
			facts.getLayoutParams().height=height;
			
			generalinfo.getLayoutParams().width=width;
			nottomiss.getLayoutParams().width=width;
			attractions.getLayoutParams().width=width;
			hotels.getLayoutParams().width=width;
			images.getLayoutParams().width=width;
			weather.getLayoutParams().width=width;
			fullmap.getLayoutParams().width=width;
			pois.getLayoutParams().width=width;
			staysafe.getLayoutParams().width=width;
			facts.getLayoutParams().width=width;
			
			gps=(Button)findViewById(R.id.gps);
			gps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the system location settings so the user can switch GPS on; onResume
					// then refreshes the label and registers the listener.
					Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(callGPSSettingIntent);
				}
			});
			generalinfo.setOnClickListener(this);
			nottomiss.setOnClickListener(this);
			attractions.setOnClickListener(this);
			hotels.setOnClickListener(this);
			images.setOnClickListener(this);
			weather.setOnClickListener(this);
			fullmap.setOnClickListener(this);
			pois.setOnClickListener(this);
			staysafe.setOnClickListener(this);
			facts.setOnClickListener(this);
			// On each creation, if the map file is missing, the user is asked whether to download
			// it.
			if(!offlineMapCheck())
			{
				customDialog("Do you want to download Offline Map?");
			}

	}

	@Override
	public void onClick(View v) {
		Intent int1;
		switch(v.getId()){
		case R.id.generalinfo:
			int1 = new Intent(Home.this,GeneralInfo.class);
			startActivity(int1);
			break;
		case R.id.attractions:
			Information.category=2;
			int1 = new Intent(Home.this,Information.class);
			startActivity(int1);

			break;
		case R.id.images:
			int1 = new Intent(Home.this,GridImages.class);
			startActivity(int1);
			break;
		case R.id.fullmap:
			// The map button sets category 2 as the attractions button does, then asks for offline
			// or online mode instead of opening a screen directly.
			Information.category=2;
		
			customDialog("Select Map Mode");
			break;
		case R.id.staysafe:
			int1 = new Intent(Home.this,StaySafe.class);
			startActivity(int1);
			break;
		case R.id.nottomiss:
			Information.category=1;
			int1 = new Intent(Home.this,Information.class);
			startActivity(int1);
			break;
		case R.id.hotels:
			Information.category=3;
			int1 = new Intent(Home.this,Information.class);
			startActivity(int1);
			break;
		case R.id.weather:
			if(internetCheck() == true)
			{
				Intent wtr=new Intent(Home.this,WeatherView.class);
				startActivity(wtr);
			}
			else
			{
				Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.pois:
			// Internet is checked before GPS, so with neither available the user sees only "No
			// Internet Connection".
			if(internetCheck() == true)
			{
				if(gpsCheck() == true)
				{
					int1 = new Intent(Home.this,Pois.class);
					startActivity(int1);
				}
				else
				{
				Toast.makeText(getApplicationContext(),"Enable GPS",Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.facts:
			int1 = new Intent(Home.this,Facts.class);
			startActivity(int1);

			break;
		}
	}

	public boolean offlineMapCheck()
	{
		// Builds the path from external storage, the velrera/offlinemap folder and MapDB, and
		// stores it in offlineMapFile so a later delete targets the same file. exists() is true as
		// soon as the download task has created the file.
		offlineMapFile = new File(Environment.getExternalStorageDirectory()+"/velrera/offlinemap/"+MapDB);
		return offlineMapFile.exists();
	}
	
	public boolean internetCheck()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        
        // Only checks that the system reports an active network; reachability of any server is not
        // tested.
        if (activeNetInfo != null)
        {
	    	return true;        	
        }
    	return false;
    	
    }
    
    public boolean gpsCheck()
    {
    	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		  if (locationManager
				    .isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
			  return true;
				}
		  else
			  return false;
    }
    
	/**
	 * Serves both the startup download prompt and the map-mode choice, and the title text selects
	 * the layout. The exact text "Select Map Mode" shows OFFLINE, ONLINE and CANCEL. Any other
	 * title becomes a download prompt with a DOWNLOAD button and the online button hidden. The
	 * returned dialog is already showing.
	 */
	public Dialog customDialog(String title)
	{
		final Dialog dialog = new Dialog(Home.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.map_dialog);
		dialog.setCanceledOnTouchOutside(true);
		
		TextView text = (TextView) dialog.findViewById(R.id.map_cust_title);
		text.setText(title);
		
		Button map_cust_offline = (Button) dialog.findViewById(R.id.map_cust_offline);
		Button map_cust_online = (Button) dialog.findViewById(R.id.map_cust_online);
		Button map_cust_cancel = (Button) dialog.findViewById(R.id.map_cust_cancel);
	
		map_cust_offline.setText("OFFLINE");
		map_cust_online.setText("ONLINE");
		map_cust_cancel.setText("CANCEL");
		
		if(!(title.equals("Select Map Mode")))
		{
			text.setTextSize(16);
			map_cust_offline.setText("DOWNLOAD");
			map_cust_online.setVisibility(View.INVISIBLE);
		}

		map_cust_offline.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The offline button opens the offline map if the file exists, and otherwise moves
				// to the download confirmation.
				if(offlineMapCheck() == true)
				{
					Intent mp = new Intent(Home.this,OfflineMap.class);
					startActivity(mp);
					dialog.dismiss();				
				}
				else
				{
					downloadDialog();
					dialog.dismiss();
				}
			}
		});
		
		map_cust_online.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent mp = new Intent(Home.this,FullMap.class);
				startActivity(mp);				
				dialog.dismiss();
			}
		});
		
		map_cust_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		dialog.show();		
		return dialog;
		
	}

	/**
	 * Second confirmation step before a download. Its CONTINUE button starts the download task and
	 * CANCEL only closes the dialog.
	 */
	public Dialog downloadDialog()
	{
		final Dialog dialog = new Dialog(Home.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.map_dialog);
		dialog.setCanceledOnTouchOutside(true);
		
		TextView text = (TextView) dialog.findViewById(R.id.map_cust_title);
		text.setText("This may take several minutes, Do u want to continue?");
		text.setTextSize(14);
		
		Button map_cust_offline = (Button) dialog.findViewById(R.id.map_cust_offline);
		Button map_cust_online = (Button) dialog.findViewById(R.id.map_cust_online);
		Button map_cust_cancel = (Button) dialog.findViewById(R.id.map_cust_cancel);
	
		map_cust_offline.setText("OFFLINE");
		map_cust_online.setText("ONLINE");
		map_cust_cancel.setText("CANCEL");
		
		if(!(text.equals("Select Map Mode")))
		{
			text.setTextSize(16);
			map_cust_offline.setText("CONTINUE");
			map_cust_online.setVisibility(View.INVISIBLE);
		}

		map_cust_offline.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startDownload();
				dialog.dismiss();
			}
		});
		
		map_cust_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		dialog.show();
		return dialog;
	}
	
	/**
	 * execute runs onPreExecute on the UI thread first, which shows the progress dialog before any
	 * bytes are fetched.
	 */
	private void startDownload() {
		 String url = "http://downloads.example/downloadcitiesdb/"+MapDB;
		 new DownloadFileAsync().execute(url);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) 
	    {
	    case DIALOG_DOWNLOAD_PROGRESS: 												// we set this to 0
	    	mProgressDialog = new Dialog(Home.this);
	    	mProgressDialog.setContentView(R.layout.download);
		    progressBar = (ProgressBar)mProgressDialog.findViewById(R.id.progressBar1);  		//Getting progress bar
	        mProgressDialog.setTitle("Downloading file..         ");    						//setting title
	        perc = (TextView) mProgressDialog.findViewById(R.id.percentage);			 			//Getting percentage text view
	        Button down_cancel = (Button) mProgressDialog.findViewById(R.id.download_cancel);
	        down_cancel.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View arg0) 
				{
						mProgressDialog.dismiss();
						try
						{
							if(fos != null)
							{
								fos.close();
								fos.flush();
							}
							if(offlineMapCheck() == true)
							{
								offlineMapFile.delete();	
							}
					    }
						catch (IOException e) 
						{
							e.printStackTrace();
						}
			
				}
	        });
	        mProgressDialog.show();
	        return mProgressDialog;
	        
	    default:
	        return null;
	    }
	}
	
	@Override
	protected void onPause()
	{
		// Backgrounds of the GPS button, the ten menu buttons and both layouts are cleared while
		// the screen is hidden; onResume assigns them again.
		System.gc();
		
		super.onPause();
		gps.setVisibility(View.INVISIBLE);
		unbind(findViewById(R.id.gps));
		unbind(findViewById(R.id.generalinfo));
		unbind(findViewById(R.id.nottomiss));
		unbind(findViewById(R.id.attractions));
		unbind(findViewById(R.id.hotels));
		unbind(findViewById(R.id.images));
		unbind(findViewById(R.id.weather));
		unbind(findViewById(R.id.fullmap));
		unbind(findViewById(R.id.pois));
		unbind(findViewById(R.id.staysafe));
		unbind(findViewById(R.id.facts));
		unbind(findViewById(R.id.home_mainlayout));
		unbind(findViewById(R.id.logo_layout));
		
		
	}
	/**
	 * Removes a view's background by setting resource 0; a view that has no background is left
	 * untouched.
	 */
	private void unbind(View view) 
	{
			if (view.getBackground() != null) 
				{
					view.setBackgroundResource(0);
				}		
	}


	/**
	 * Downloads the map file. onPreExecute shows the progress dialog, doInBackground streams the
	 * bytes to external storage and publishes percentages, onProgressUpdate draws them on the UI
	 * thread, and onPostExecute dismisses the dialog.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        showDialog(DIALOG_DOWNLOAD_PROGRESS);
	    }

	    @Override
	    protected String doInBackground(String... aurl) {
	        try 
	        {
	        	URL url = new URL("http://downloads.example/downloadcitiesdb/"+MapDB);
	        	InputStream is =url.openStream();
	        	DataInputStream dis = new DataInputStream(is);
	            
	        	byte[] buffer = new byte[4096];									//creating a buffer of 4kb to read bytes
	        	int length;    
	        	// The target folder is created on demand, together with any missing parents.
	        	File Directory = new File(Environment.getExternalStorageDirectory()+"/velrera/offlinemap/");			//Directory
	        	if(!Directory.exists())
	        		{
	        			Directory.mkdirs();										//creating a directory
		        	}
	            fos = new FileOutputStream(new File(Directory,MapDB)); 		//Creating fileoutputstream to write the bytes

	            long total = 0;	
	            // The length comes from a second connection to the same URL and is -1 when the
	            // server sends none; in that case no progress is published.
	            int lenghtOfFile = url.openConnection().getContentLength();		// Getting file length
	            // The loop ends when read returns -1 at end of stream.
	            while ((length = dis.read(buffer))>0 )							//Reading from data input stream & assigning it to length
				{
	            	total += length;
                    // total is a long, so total*100 does not overflow for large files. For a
                    // 2,000,000-byte file, after 500,000 bytes the value is 500000*100/2000000 =
                    // 25.
                    if(lenghtOfFile > 0)
                    	publishProgress(""+(int)((total*100)/lenghtOfFile));	//Publishing the percentage for the progress views
	            	fos.write(buffer, 0, length);									//writing from buffer to fos, starting from 0 to length
				}
	            fos.close();
	            dis.close();
	        }
	        catch (MalformedURLException mue) 
	        {
	        	// Each failure path deletes the partly written file, so offlineMapCheck reports it
	        	// missing and the next attempt starts fresh.
	        	if(offlineMapCheck() == true)
				{
					offlineMapFile.delete();	
				}
	            Log.e("SYNC getUpdate", "malformed url error", mue);
	        }
	        catch (IOException ioe) 
	        {
	        	if(offlineMapCheck() == true)
				{
					offlineMapFile.delete();	
				}
	            Log.e("SYNC getUpdate", "io error", ioe);
	        }
	        catch (SecurityException se) 
	        {
	        	if(offlineMapCheck() == true)
				{
					offlineMapFile.delete();	
				}
	            Log.e("SYNC getUpdate", "security error", se);
	        }          
	        // The result is unused; onPostExecute closes the dialog whether the download succeeded
	        // or failed.
	        return null;
	    }
	    protected void onProgressUpdate(String... progress) {
	         // Turns the published percentage string back into an int for the bar and appends a
	         // percent sign for the label.
	         progressBar.setProgress(Integer.parseInt(progress[0]));
	         perc.setText(progress[0] + "%"); 
	   }
	    @Override
	    protected void onPostExecute(String unused) {
	        dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
	    }
	}

	@Override
	protected void onResume()
	{
		System.gc();
		// With GPS enabled, the label turns green and the listener is registered with a 0 ms and 0
		// m minimum, so every new fix is delivered. Otherwise the label turns red and nothing is
		// registered.
		if(gpsCheck() == true)
		{
			gps.setText("GPS ON");
			gps.setTextColor(Color.GREEN);
			LocationManager mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
		}
		else
		{
			gps.setText("GPS OFF");
			gps.setTextColor(Color.RED);
		}
	    super.onResume();
	    gps.setVisibility(View.VISIBLE);
	    // Restores the backgrounds that onPause cleared, so the menu looks the same each time it
	    // returns to the front.
	    generalinfo.setBackgroundResource(R.drawable.geninfo_background);
	    nottomiss.setBackgroundResource(R.drawable.nottomiss_background);
		attractions.setBackgroundResource(R.drawable.attraction_background);
		hotels.setBackgroundResource(R.drawable.hotels_background);
		images.setBackgroundResource(R.drawable.gallery_background);
		weather.setBackgroundResource(R.drawable.weather_background);
		fullmap.setBackgroundResource(R.drawable.map_background);
		pois.setBackgroundResource(R.drawable.pois_background);
		staysafe.setBackgroundResource(R.drawable.staysafe_background);
		facts.setBackgroundResource(R.drawable.facts_background);
		home.setBackgroundResource(R.drawable.home_logo);
	}
	 /**
	  * Only onLocationChanged does anything: it copies each fix into the static lat and lng. The
	  * provider and status callbacks are left empty.
	  */
	 public class MyLocationListener implements LocationListener
     {
		  @Override
		  public void onLocationChanged(Location loc)
		  {
		   lat = loc.getLatitude();
		   lng = loc.getLongitude();
		  }
		  @Override
		  public void onProviderDisabled(String provider) {
		  }
		  @Override
		  public void onProviderEnabled(String provider) {
		  }
		  @Override
		  public void onStatusChanged(String provider, int status, Bundle extras) {
		  }
     }  
	@Override
	protected void onDestroy() {
		((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
		unbindbackground(findViewById(R.id.home_mainlayout));
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Same recursive teardown as in GeneralInfo: it clears drawable callbacks, visits children
	 * before removeAllViews so the loop's child count stays fixed, and swallows exceptions so the
	 * rest of the tree is still handled.
	 */
	private void unbindbackground(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		try {
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindbackground(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
		}
	}
}
