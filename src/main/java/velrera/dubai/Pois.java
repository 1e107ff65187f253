/*
 * Shows place categories as a grid of image tiles and, on a tap, opens a map search for that
 * category near the current location. onCreate turns each line of the raw pois text into a
 * drawable resource id in pois_array, and PoisAdapter draws each id as a 120 by 120 tile. Only the
 * tapped position picks the search term, so the tile order in the text must follow the order of
 * the cases in the click switch.
 */
package velrera.dubai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Pois extends Activity {
	private Context cxt;
	/**
	 * Tile resource ids in the order of the text's lines; the adapter reads its length and
	 * entries, so it must be filled before the adapter is set.
	 */
	Integer[] pois_array;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pois);
		Button pois_back = (Button) findViewById(R.id.pois_back);

		String[] ImageName = readTxt().split("[\n]");
		List<Integer> gridList = new ArrayList<Integer>();
		for (int i = 0; i < ImageName.length; i++) {
			String uri1 = "drawable/" + ImageName[i];
			// Looks the name up as a drawable in this app's package; a name with no match gives 0,
			// which is still added.
			int imageResource1 = getResources().getIdentifier(uri1, null,
					getPackageName());
			gridList.add(imageResource1);
		}

		pois_array = gridList.toArray(new Integer[gridList.size()]);

		pois_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
				System.gc();
			}
		});
		GridView g = (GridView) findViewById(R.id.pois_grid);
		g.setAdapter(new PoisAdapter(this));
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions 0 to 23 each map to one search term; any later position falls through
				// and does nothing.
				switch (position) {
				case 0:
					show("banks");
					break;
				case 1:
					show("atms");
					break;
				case 2:
					show("hospitals");
					break;
				case 3:
					show("drug stores");
					break;
				case 4:
					show("shopping");
					break;
				case 5:
					show("grocery stores");
					break;
				case 6:
					show("parking");
					break;
				case 7:
					show("taxi");
					break;
				case 8:
					show("nightlife");
					break;
				case 9:
					show("wifi hotspots");
					break;
				case 10:
					show("railway stations");
					break;
				case 11:
					show("gas stations");
					break;
				case 12:
					show("pizza hut");
					break;
				case 13:
					show("donuts");
					break;
				case 14:
					show("hotels");
					break;
				case 15:
					show("bars");
					break;
				case 16:
					show("coffee");
					break;
				case 17:
					show("entertainments");
					break;
				case 18:
					show("restaurants");
					break;
				case 19:
					show("pizzerias");
					break;
				case 20:
					show("McDonalds");
					break;
				case 21:
					show("lodging");
					break;
				case 22:
					show("bus stations");
					break;
				case 23:
					show("travel agencies");
					break;
				}

			}
		});
	}

	/**
	 * Copies the raw pois resource into memory one byte at a time and decodes it with the platform
	 * default charset; on an IOException it prints the trace and returns what was read so far.
	 */
	private String readTxt() {
		InputStream inputStream = getResources().openRawResource(R.raw.pois);

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int i;
		try {
			i = inputStream.read();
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

	/**
	 * A positive Home.lat is taken as a known position: the query then carries the category name
	 * and the current coordinates and goes to whatever app handles ACTION_VIEW for it. Otherwise a
	 * toast asks the user to wait.
	 */
	public void show(String name) {
		if (Home.lat > 0) {
			String goMap = "https://maps.google.com/maps?q=" + name
					+ "&mrt=yp" + "&sll=" + Home.lat + "," + Home.lng;
			Uri url = Uri.parse(goMap);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(url);
			startActivity(intent);
		} else
			Toast.makeText(getApplicationContext(),
					"Please wait getting current location..", Toast.LENGTH_LONG).show();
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
		unbindDrawables(findViewById(R.id.pois_mainlayout));
		System.gc();
	}

	/**
	 * Depth first, so each child's background callback is cleared before its parent calls
	 * removeAllViews. For an AdapterView such as the GridView, removeAllViews throws
	 * UnsupportedOperationException; the empty catch absorbs it after that view's children were
	 * already handled.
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
		}

		catch (Exception e) {

		}
	}

	public class PoisAdapter extends BaseAdapter {
		private Context mContext;

		public PoisAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return pois_array.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				image = new ImageView(mContext);
				// Only new views get the fixed 120 by 120 pixel cell size; recycled views keep
				// theirs.
				image.setLayoutParams(new GridView.LayoutParams(120, 120));

			} else {
				image = (ImageView) convertView;
			}

			Bitmap bitmapOrg1 = BitmapFactory.decodeResource(getResources(),
					pois_array[position]);
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg1, 120,
					120, true);
			BitmapDrawable bmd1 = new BitmapDrawable(resizedBitmap);
			image.setBackgroundDrawable(bmd1);
			// createScaledBitmap can return the same bitmap when it is already 120 by 120;
			// recycling it then would free the pixels the new drawable shows, hence the identity
			// check.
			if (resizedBitmap != bitmapOrg1)
				bitmapOrg1.recycle();
			System.gc();
			return image;
		}
	}
}
