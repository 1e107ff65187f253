/*
 * Lists one category of places from the bundled database and opens a detail screen for the tapped
 * row. The static category picks the query and heading in onCreate. The resulting static cursor is
 * shared by the Demo adapter, which builds each row from it, and by onItemClick, which copies the
 * row's columns into a bundle. Whether an offline map database file exists on external storage
 * decides which detail activity opens. onDestroy closes the cursor and strips drawables from the
 * layout tree.
 */
package velrera.dubai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;

public class Information extends Activity implements AdapterView.OnItemClickListener {
	ListView information_listview;
	ImageView list_image;
	DBAdapt db;

	/**
	 * Static, so it outlives any one instance; the adapter and the click handler both read it by
	 * position.
	 */
	static Cursor cursor = null;
	// 1 = not to miss, 2 = attractions, 3 = hotels
	static int category;

	/**
	 * The offline map database name, read from string resources on each click.
	 */
	String  MapDB;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);

		information_listview = (ListView) findViewById(R.id.information_listView);
		Button information_back = (Button) findViewById(R.id.information_back);
		TextView information_head = (TextView) findViewById(R.id.information_heading);
		db = new DBAdapt(this);

		try {
			// The database is created if needed and opened before any query; an exception here is
			// printed, and setup stops at that point.
			db.createDataBase();
			db.openDataBase();

			if (category == 1) {
				cursor = db.getNotToMiss();
				information_head.setText("Not To Miss");
			} else if (category == 2) {
				cursor = db.getAttractions();
				information_head.setText("Attractions");
			} else if (category == 3) {
				cursor = db.getHotels();
				information_head.setText("Hotels");
			}

			information_listview.setAdapter(new Demo(this));

			information_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					System.gc();
				}
			});

			information_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// list_image is the image of the most recently built row only.
					if (scrollState == SCROLL_STATE_FLING) {
						list_image.setWillNotCacheDrawing(true);
						list_image.destroyDrawingCache();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// Each scroll callback marks every visible position checked, from
					// firstVisibleItem up to but not including firstVisibleItem plus
					// visibleItemCount; a first item of 3 with a count of 5 checks 3 to 7.
					for (int i = firstVisibleItem; i < firstVisibleItem
							+ visibleItemCount; i++)
						information_listview.setItemChecked(i, true);
				}
			});

			information_listview.setOnItemClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * Row count comes straight from the cursor, none without one. Each call inflates a fresh row.
	 */
	public class Demo extends BaseAdapter {
		private Context mContext;

		public Demo(Context c) {
			mContext = c;
		}

		public int getCount() {
			return cursor != null ? cursor.getCount() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.listview_layout, null);
			TextView tv1 = (TextView) v.findViewById(R.id.textView1);
			String name = null, r = null, filename = null;

			RatingBar rating_attr = (RatingBar) v
					.findViewById(R.id.ratingbar_listview);

			list_image = (ImageView) v.findViewById(R.id.list_image);
			list_image.destroyDrawingCache();

			// Columns per category: for 1 and 2, name 0, rating 2 and photo 4; for 3, name 0,
			// rating 6 and photo 8. These are the same indexes onItemClick puts into the bundle.
			cursor.moveToPosition(pos);

			if (category == 1 || category == 2) {
				name = cursor.getString(0);
				r = cursor.getString(2);
				filename = cursor.getString(4);
			} else if (category == 3) {
				name = cursor.getString(0);
				r = cursor.getString(6);
				filename = cursor.getString(8);

			}

			tv1.setText(name);
			// The rating must parse as a float; this happens outside the image try block, so a bad
			// value is not caught there.
			rating_attr.setRating(Float.parseFloat(r));

			String uri = "drawable/" + filename;

			// Any failure resolving, decoding or scaling the image is printed, and the row is
			// returned with its name and rating but no picture.
			try {
				int imageResource = getResources().getIdentifier(uri, null,
						getPackageName());
				Bitmap bitmapOrg = BitmapFactory.decodeResource(
						getResources(), imageResource);

				// Thumbnails are 100 by 100 pixels.
				Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg,
						100, 100, true);

				BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);

				list_image.setImageDrawable(bmd);

				if (resizedBitmap != bitmapOrg)
					bitmapOrg.recycle();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return v;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// The bundle keys built here are the ones the detail screens read; HotelDescription reads
		// every "HTL" key.
		cursor.moveToPosition(position);

		Bundle b = new Bundle();

		if (category == 1 || category == 2) {

			b.putString("ATTR NAME", cursor.getString(0)); // 0
			b.putString("ATTR INFO", cursor.getString(1)); // 1
			b.putString("ATTR RATING", cursor.getString(2)); // 2
			b.putString("ATTR COORD", cursor.getString(3)); // 3
			b.putString("ATTR PHOTO", cursor.getString(4));

			// Use the offline map screen when the map database is on external storage
			MapDB=getResources().getString(R.string.mapdbname);
			// Path is <external storage>/velrera/offlinemap/<mapdbname>.
			File f= new File(Environment.getExternalStorageDirectory()+"/velrera/offlinemap/"+MapDB);
			// The same file test is repeated for hotels below; only the target activities differ.
			if(f.exists())
			{
				Intent i = new Intent(Information.this, OfflineDescription.class);
				i.putExtras(b);
				startActivity(i);
			}
			else
			{
				Intent i = new Intent(Information.this, Description.class);
				i.putExtras(b);
				startActivity(i);				
			}
		}

		else if (category == 3) {

			b.putString("HTL NAME", cursor.getString(0)); // 0
			b.putString("HTL INFO", cursor.getString(1)); // 1
			b.putString("HTL ADD", cursor.getString(2)); // 2
			b.putString("HTL PHNO", cursor.getString(3)); // 3
			b.putString("HTL COORD", cursor.getString(4)); // 4
			b.putString("HTL PRICE", cursor.getString(5)); // 5
			b.putString("HTL RATING", cursor.getString(6)); // 6
			b.putString("HTL AMENITIES", cursor.getString(7));
			b.putString("HTL PHOTO", cursor.getString(8));
			
			MapDB=getResources().getString(R.string.mapdbname);
			File f= new File(Environment.getExternalStorageDirectory()+"/velrera/offlinemap/"+MapDB);
			if(f.exists())
			{
				Intent i = new Intent(Information.this, OfflineHotelDescription.class);
				i.putExtras(b);
				startActivity(i);
			}
			else
			{
				Intent i = new Intent(Information.this, HotelDescription.class);
				i.putExtras(b);
				startActivity(i);
			}

		}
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
	 * The shared cursor is closed before the parent's teardown, and then the layout is unbound.
	 */
	protected void onDestroy() {
		if (cursor != null)
			cursor.close();
		super.onDestroy();
		unbindDrawables(findViewById(R.id.info_mainlayout));
		System.gc();
	}

	/**
	 * The same depth-first unbinding as in HotelDescription: background callbacks are cleared and
	 * children are visited before the group is emptied.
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
