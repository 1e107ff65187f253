/*
 * Shows an image gallery. onCreate reads drawable names from raw/images, resolves each name to a
 * resource id in images_array, and then hands the grid an ImageAdapter. The adapter reads that
 * array from the outer activity for both its count and its cells, so the array must be filled
 * before setAdapter is called.
 */
package velrera.dubai;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The image gallery: one cell for each drawable named in raw/images, one name a line.
 */
public class GridImages extends Activity {
	/**
	 * Resource ids in the order their names appear in raw/images. getIdentifier gives 0 for a name
	 * that matches no drawable.
	 */
	Integer[] images_array;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridimages);
		Button back = (Button) findViewById(R.id.gridimages_back);

		Scanner names = new Scanner(getResources().openRawResource(R.raw.images), "UTF-8");
		List<Integer> gridList = new ArrayList<Integer>();
		while (names.hasNextLine()) {
			// trim drops stray spaces or a trailing carriage return so the name matches the
			// drawable's file name. Every line read, blank ones included, adds one entry and so
			// one cell.
			gridList.add(getResources().getIdentifier("drawable/" + names.nextLine().trim(), null, getPackageName()));
		}
		images_array = gridList.toArray(new Integer[gridList.size()]);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView g = (GridView) findViewById(R.id.myGrid);
		g.setAdapter(new ImageAdapter(this));
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return images_array.length;
		}

		public Object getItem(int position) {
			return images_array[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			// A recycled cell is reused as it is. Only newly made cells get the fixed 120 by 120
			// pixel size and the centre crop, so every cell ends up with the same look.
			if (convertView == null) {
				image = new ImageView(mContext);
				image.setLayoutParams(new GridView.LayoutParams(120, 120));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				image = (ImageView) convertView;
			}
			image.setImageResource(images_array[position]);
			return image;
		}
	}
}
