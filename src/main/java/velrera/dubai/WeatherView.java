/*
 * Shows a five-day weather forecast as five swipeable pages. onCreate reads a place from the raw
 * weather resource, and a background thread downloads the forecast as XML and flattens each day
 * into ten strings in day_list. Back on the main thread, those strings are copied into the static
 * details table, and only then does the pager get its adapter. Each page fragment reads only its
 * own row of details, so the table must be filled before any page is made.
 */
package velrera.dubai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WeatherView extends FragmentActivity {

	MyAdapter mAdapter;
	ViewPager mPager;
	ArrayList<String> day_list;
	/**
	 * One row per day; columns in parse order: date, max °C, max °F, min °C, min °F, wind in
	 * miles, wind in km/h, wind direction in degrees, icon URL, description. Static so the static
	 * fragment class can read it.
	 */
	static String[][] details;

	public static class MyAdapter extends FragmentStatePagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Fixed at five pages, matching the five rows of details and num_of_days=5 in the
			// request.
			return 5;
		}

		@Override
		public Fragment getItem(int position) {
			// The position becomes the fragment's row index into details.
			return ArrayListFragment.newInstance(position);
		}
	}

	public static class ArrayListFragment extends ListFragment {
		int mNum;

		/**
		 * Create a new instance of ArrayListFragment, providing "num" as an
		 * argument.
		 */
		static ArrayListFragment newInstance(int num) {
			ArrayListFragment f = new ArrayListFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		/**
		 * When creating, retrieve this instance's number from its arguments.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Falls back to row 1 when no arguments were set; instances from newInstance always
			// carry them.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		/**
		 * Shows the weather of the day given by this instance's number.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View v = inflater.inflate(R.layout.fragment_weather_list, container,
					false);
			final ImageView image = (ImageView) v.findViewById(R.id.wea_image);
			ImageView indicator = (ImageView) v.findViewById(R.id.indicator);
			TextView dt = (TextView) v.findViewById(R.id.wea_date);
			TextView des = (TextView) v.findViewById(R.id.wea_desc);
			TextView max = (TextView) v.findViewById(R.id.wea_max);
			TextView min = (TextView) v.findViewById(R.id.wea_min);
			TextView kmph = (TextView) v.findViewById(R.id.wea_wind_kmph);
			TextView miles = (TextView) v.findViewById(R.id.wea_wind_miles);
			TextView dir = (TextView) v.findViewById(R.id.wea_wind_dir);

			// Page 0 is labelled Today instead of its date; each page gets its own day indicator
			// drawable.
			switch (mNum) {
			case 0:
				indicator.setBackgroundResource(R.drawable.day1);
				dt.setText("Today");

				break;
			case 1:
				indicator.setBackgroundResource(R.drawable.day2);
				dt.setText(details[mNum][0].toString());

				break;
			case 2:
				indicator.setBackgroundResource(R.drawable.day3);
				dt.setText(details[mNum][0].toString());

				break;
			case 3:
				indicator.setBackgroundResource(R.drawable.day4);
				dt.setText(details[mNum][0].toString());

				break;
			case 4:
				indicator.setBackgroundResource(R.drawable.day5);
				dt.setText(details[mNum][0].toString());

				break;
			}

			// Columns 1 to 7 and 9 fill the labels; column 8 is the icon URL fetched below.
			max.setText("Max           " + details[mNum][1].toString() + "°C     "
					+ details[mNum][2].toString() + "°F");
			min.setText("Min             " + details[mNum][3].toString() + "°C     "
					+ details[mNum][4].toString() + "°F");
			miles.setText(details[mNum][5].toString() + "Miles");
			kmph.setText(details[mNum][6].toString() + "Kmph");
			dir.setText(details[mNum][7].toString() + "°");
			des.setText(details[mNum][9].toString());
			final String url = details[mNum][8].toString();

			// The icon is fetched off the main thread and shown once it is in.
			new Thread(new Runnable() {
				public void run() {
					try {

						URL aURL = new URL(url);
						final Bitmap bitmap = BitmapFactory.decodeStream((InputStream) aURL
								.getContent());

						// Views may only be changed on the main thread, so the bitmap is handed
						// over through post; a failed download is only printed, and the image
						// stays empty.
						image.post(new Runnable() {
							public void run() {
								image.setImageBitmap(bitmap);
							}
						});

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}).start();

			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			setListAdapter(new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, R.drawable.icon));
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Log.i("FragmentList", "Item clicked: " + id);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_weather);
		Button weather_back = (Button) findViewById(R.id.weather_back);
		// The raw weather text is split on commas, and its first two values form the q parameter
		// of the request.
		String weather_cord = readTxt();
		final String[] wea = weather_cord.split("[,]");
		weather_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
				System.gc();
			}
		});

		// The forecast is fetched off the main thread; the pages are made on it once it is in.
		new Thread(new Runnable() {
			public void run() {
				try {

					URL url = new URL(
							"http://api.worldweatheronline.com/free/v1/weather.ashx?q="
									+ wea[0]
									+ ","
									+ wea[1]
									+ "&format=xml&num_of_days=5&key=YOUR_API_KEY");
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// Entity references in the downloaded XML are left unexpanded.
					dbf.setExpandEntityReferences(false);
					DocumentBuilder db = dbf.newDocumentBuilder();

					InputStream in = url.openStream();
					Document doc = db.parse(new InputSource(in));
					in.close();
					doc.getDocumentElement().normalize();

					// Each weather element is one forecast day; for ten tags in a fixed order, it
					// appends the text of the first child of the first match, so day d's values
					// sit at indices 10d to 10d+9.
					NodeList nodeList = doc.getElementsByTagName("weather");
					day_list = new ArrayList<String>();
					for (int i = 0; i < nodeList.getLength(); i++) {

						Node node = nodeList.item(i);
						Element weather = (Element) node;

						NodeList dateList = weather.getElementsByTagName("date");
						dateList = dateList.item(0).getChildNodes();
						day_list.add(dateList.item(0).getNodeValue());

						NodeList tempMaxCList = weather
								.getElementsByTagName("tempMaxC");
						tempMaxCList = tempMaxCList.item(0).getChildNodes();
						day_list.add(tempMaxCList.item(0).getNodeValue());

						NodeList tempMaxFList = weather
								.getElementsByTagName("tempMaxF");
						tempMaxFList = tempMaxFList.item(0).getChildNodes();
						day_list.add(tempMaxFList.item(0).getNodeValue());

						NodeList tempMinCList = weather
								.getElementsByTagName("tempMinC");
						tempMinCList = tempMinCList.item(0).getChildNodes();
						day_list.add(tempMinCList.item(0).getNodeValue());

						NodeList tempMinFList = weather
								.getElementsByTagName("tempMinF");
						tempMinFList = tempMinFList.item(0).getChildNodes();
						day_list.add(tempMinFList.item(0).getNodeValue());

						NodeList windspeedMilesList = weather
								.getElementsByTagName("windspeedMiles");
						windspeedMilesList = windspeedMilesList.item(0).getChildNodes();
						day_list.add(windspeedMilesList.item(0).getNodeValue());

						NodeList windspeedKmphList = weather
								.getElementsByTagName("windspeedKmph");
						windspeedKmphList = windspeedKmphList.item(0).getChildNodes();
						day_list.add(windspeedKmphList.item(0).getNodeValue());

						NodeList winddirDegreeList = weather
								.getElementsByTagName("winddirDegree");
						winddirDegreeList = winddirDegreeList.item(0).getChildNodes();
						day_list.add(winddirDegreeList.item(0).getNodeValue());

						NodeList weatherIconurlList = weather
								.getElementsByTagName("weatherIconUrl");
						weatherIconurlList = weatherIconurlList.item(0).getChildNodes();
						day_list.add(weatherIconurlList.item(0).getNodeValue());

						NodeList weatherDescList = weather
								.getElementsByTagName("weatherDesc");
						weatherDescList = weatherDescList.item(0).getChildNodes();
						day_list.add(weatherDescList.item(0).getNodeValue());

					}

				} catch (Exception e) {
					// Any failure, such as a missing tag, ends parsing; day_list is then null if
					// it failed before the list was made, or holds the values read so far.
					System.out.println("XML Pasing Excpetion = " + e);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// Nothing to show when the forecast could not be read; after onDestroy the
						// pager is gone from the layout.
						mPager = (ViewPager) findViewById(R.id.pager1);
						if (day_list == null || day_list.isEmpty() || mPager == null) {
							finish();
							return;
						}
						// With five days of ten values the size is 50, so numberOfChilds is 10 and
						// each row gets all ten fields.
						int numberOfChilds = day_list.size() / 5;
						details = new String[5][numberOfChilds];
						int y;
						// Each day takes ten consecutive values in day_list
						for (int x = 0; x < 5; x++) {

							for (int z = 0; z < numberOfChilds; z++) {
								// Row x starts at index x*10; for example, day 2's min °C (column
								// 3) comes from index 23.
								y = x * 10;
								details[x][z] = day_list.get(y + z).toString();

							}

						}

						// Set only after details is complete, since the pager makes its first
						// pages from it.
						mAdapter = new MyAdapter(getSupportFragmentManager());

						mPager.setAdapter(mAdapter);
					}
				});
			}
		}).start();
	}

	/**
	 * Reads the raw weather resource one byte at a time and decodes it with the default charset;
	 * on an IOException it returns what was read so far.
	 */
	private String readTxt() {
		InputStream inputStream = getResources().openRawResource(R.raw.weather);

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
		unbindDrawables(findViewById(R.id.weather_mainlayout));
		System.gc();
	}

	/**
	 * Clears each background's callback depth first, then empties each view group; any exception
	 * from removeAllViews is absorbed by the catch.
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

}
