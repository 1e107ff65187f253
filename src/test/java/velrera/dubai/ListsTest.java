/*
 * Robolectric tests for the screens opened from Home: the general info panels, the three database
 * lists and their detail screens, the gallery, the stay-safe text and the facts. query builds a
 * fresh DBAdapt and copies one category's cursor into arrays, and these arrays are the expected
 * data for openListAndTap and the assertions on intent extras and detail views. Images are
 * compared by their centre pixel, which avoids needing the resource id a view was set from. One
 * test clears the static fields Information.category and Information.cursor to mimic a new
 * process.
 */
package velrera.dubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 4-9 (without maps), 12, 18 and 19, each started from Home's button. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	/**
	 * Intent extra keys for a not-to-miss or attraction row, in the same order as the five columns
	 * getNotToMiss and getAttractions select, so assertExtras can pair key c with column c.
	 */
	static final String[] ATTR = { "ATTR NAME", "ATTR INFO", "ATTR RATING", "ATTR COORD", "ATTR PHOTO" };
	/**
	 * Extra keys for a hotel row, in the order of getHotels' nine columns.
	 */
	static final String[] HTL = { "HTL NAME", "HTL INFO", "HTL ADD", "HTL PHNO", "HTL COORD", "HTL PRICE", "HTL RATING",
			"HTL AMENITIES", "HTL PHOTO" };

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The rows DBAdapt gives for a category, each as its columns. */
	static String[][] query(int category) {
		// createDataBase must come before openDataBase. The first call builds dubai.db from the
		// asset if it is missing. The second sets the field that the get methods query, and that
		// field is null until it runs.
		DBAdapt db = new DBAdapt(app());
		db.createDataBase();
		db.openDataBase();
		// Category 1 is not-to-miss and 2 is attractions. Any other value gives hotels, and the
		// tests pass 3 for hotels.
		Cursor c = category == 1 ? db.getNotToMiss() : category == 2 ? db.getAttractions() : db.getHotels();
		// The array is sized from the cursor's count up front, and the loop fills one row per
		// moveToNext, so r stays inside it.
		String[][] rows = new String[c.getCount()][c.getColumnCount()];
		for (int r = 0; c.moveToNext(); r++) {
			for (int i = 0; i < rows[r].length; i++) {
				rows[r][i] = c.getString(i);
			}
		}
		// Closing both the cursor and the helper keeps each call independent, because the next
		// query opens everything again.
		c.close();
		db.close();
		return rows;
	}

	static String raw(int id) {
		return new Scanner(app().getResources().openRawResource(id), "UTF-8").useDelimiter("\\A").next();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Colour in the middle of a drawable named by the database, and of an image view. */
	static int colour(String drawable) {
		// A database photo name is turned into an id the same way GridImages does it. An id of 0
		// fails the assertion, with the name as the message.
		int id = app().getResources().getIdentifier("drawable/" + drawable, null, app().getPackageName());
		assertNotEquals(drawable, 0, id);
		Bitmap b = BitmapFactory.decodeResource(app().getResources(), id);
		// The centre pixel of the decoded bitmap. It is compared with the centre pixel of an image
		// view, which checks the picture shown without knowing the id the view was set from.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static int colour(ImageView v) {
		// The cast fails if the view holds anything other than a BitmapDrawable.
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static float rating(View parent, int id) {
		return ((RatingBar) parent.findViewById(id)).getRating();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Opens a list from Home, checks one row per database row (name, rating, photo) and taps row {@code pos}. */
	static Information openListAndTap(int button, String heading, int category, int ratingCol, int photoCol, int pos)
			throws Exception {
		Information list = (Information) Screens.fromHome(button);
		assertEquals(heading, text(list, R.id.information_heading));
		ListView lv = (ListView) list.findViewById(R.id.information_listView);
		Adapter adapter = lv.getAdapter();
		String[][] rows = query(category);
		// Row i of the adapter is checked against rows[i], so the list must show one row per
		// database row in query order.
		assertEquals(rows.length, adapter.getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = adapter.getView(i, null, lv);
			assertEquals(rows[i][0], text(row, R.id.textView1));
			// The rating is stored as text, so it is parsed and compared within 0.01.
			assertEquals(Float.parseFloat(rows[i][ratingCol]), rating(row, R.id.ratingbar_listview), 0.01f);
			assertEquals(colour(rows[i][photoCol]), colour((ImageView) row.findViewById(R.id.list_image)));
		}
		// The tap uses a freshly made view for the row, and its position doubles as the id. The
		// caller reads the started intent from the returned activity.
		lv.performItemClick(adapter.getView(pos, null, lv), pos, pos);
		return list;
	}

	static void assertExtras(Intent started, String[] keys, String[] row) {
		Bundle b = started.getExtras();
		for (int c = 0; c < keys.length; c++) {
			// Each key is used as the message, so a failure names the column that differs.
			assertEquals(keys[c], row[c], b.getString(keys[c]));
		}
	}

	@Test
	public void generalInfoShowsHistoryThenGetAround() throws Exception {
		Activity info = Screens.fromHome(R.id.generalinfo);
		assertEquals(raw(R.raw.history), text(info, R.id.overview_text));
		// The screen opens on the history panel with the get-around panel hidden. The getaround
		// button is then expected to swap the two.
		assertEquals(View.VISIBLE, shown(info, R.id.scrollView1));
		assertEquals(View.INVISIBLE, shown(info, R.id.scrollView2));
		info.findViewById(R.id.getaround).performClick();
		assertEquals(raw(R.raw.getaround), text(info, R.id.getaround_text));
		assertEquals(View.VISIBLE, shown(info, R.id.scrollView2));
		assertEquals(View.INVISIBLE, shown(info, R.id.scrollView1));
	}

	@Test
	public void notToMissListTapOpensDescriptionWithThatRow() throws Exception {
		// Category 1, with the rating in column 2 and the photo in column 4. The second row
		// (position 1) is tapped, so its extras are checked against query(1)[1].
		Information list = openListAndTap(R.id.nottomiss, "Not To Miss", 1, 2, 4, 1);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(Description.class.getName(), started.getComponent().getClassName());
		assertExtras(started, ATTR, query(1)[1]);
	}

	@Test
	public void attractionsListTapShowsDescriptionAndItsInfoAndMapPanels() throws Exception {
		String[][] rows = query(2);
		// Tapping the last row covers the end of the list. This needs at least one attraction, and
		// the database test asks for five.
		int last = rows.length - 1;
		String[] row = rows[last];
		// The tap is followed into the activity it started, which must be a Description showing
		// that row.
		Activity d = Screens.follow(openListAndTap(R.id.attractions, "Attractions", 2, 2, 4, last));
		assertTrue(d instanceof Description);
		assertEquals(row[0], text(d, R.id.description_title));
		assertEquals(row[1], text(d, R.id.desc));
		assertEquals(Float.parseFloat(row[2]), rating(d.getWindow().getDecorView(), R.id.ratingbar), 0.01f);
		assertEquals(colour(row[4]), colour((ImageView) d.findViewById(R.id.desc_image)));
		assertEquals(View.VISIBLE, shown(d, R.id.desc));
		assertEquals(View.INVISIBLE, shown(d, R.id.mapView));
		// The map and info buttons are expected to swap which of the two panels is visible.
		d.findViewById(R.id.map).performClick();
		assertEquals(View.INVISIBLE, shown(d, R.id.desc));
		assertEquals(View.VISIBLE, shown(d, R.id.mapView));
		d.findViewById(R.id.info).performClick();
		assertEquals(View.VISIBLE, shown(d, R.id.desc));
		assertEquals(View.INVISIBLE, shown(d, R.id.mapView));
	}

	@Test
	public void hotelsListTapShowsHotelDescriptionPanelsAndBulletedAmenities() throws Exception {
		Information list = openListAndTap(R.id.hotels, "Hotels", 3, 6, 8, 0);
		// peek leaves the intent queued instead of taking it, so the same start can still be
		// followed with Screens.follow below.
		Intent started = shadowOf(list).peekNextStartedActivity();
		String[] row = query(3)[0];
		assertExtras(started, HTL, row);
		Activity h = Screens.follow(list);
		assertTrue(h instanceof HotelDescription);
		assertEquals(row[0], text(h, R.id.hoteldescription_heading));
		assertEquals(row[1], text(h, R.id.hotel_desc));
		// Address, phone and price are each expected padded with one space on both sides.
		assertEquals(" " + row[2] + " ", text(h, R.id.hotel_address));
		assertEquals(" " + row[3] + " ", text(h, R.id.hotel_phoneno));
		assertEquals(" " + row[5] + " ", text(h, R.id.hotel_price));
		assertEquals(Float.parseFloat(row[6]), rating(h.getWindow().getDecorView(), R.id.hotel_ratingbar), 0.01f);
		assertEquals(colour(row[8]), colour((ImageView) h.findViewById(R.id.hotel_image)));
		// every amenity line, the first too, reads "** "
		String[] lines = row[7].split("\n");
		String[] bullets = text(h, R.id.hotel_ament).split("\n");
		// At least two lines, so the bullet on the first line and the bullets after it are both
		// exercised.
		assertTrue(lines.length > 1);
		assertEquals(lines.length, bullets.length);
		for (int i = 0; i < lines.length; i++) {
			assertEquals("** " + lines[i], bullets[i]);
		}
		int[] panels = { R.id.hoteldesc_scroll, R.id.hotel_mapView, R.id.hotelament_scroll };
		int[] buttons = { R.id.hotel_info, R.id.hotel_map, R.id.hotel_amenities_button };
		// The buttons are pressed last to first (amenities, map, info), so each press must hide a
		// panel that a different button showed. Panel p must be visible exactly when p equals b.
		for (int b = buttons.length - 1; b >= 0; b--) {
			h.findViewById(buttons[b]).performClick();
			for (int p = 0; p < panels.length; p++) {
				assertEquals("button " + b + " panel " + p, p == b ? View.VISIBLE : View.INVISIBLE, shown(h, panels[p]));
			}
		}
	}

	@Test
	public void aListStartedWithoutACategoryClosesCleanly() {
		// Clears static state that an earlier test may have left, so the list starts with no
		// category and no cursor.
		Information.category = 0; // as in a new process
		Information.cursor = null;
		// Setup followed by destroy must run without throwing, and the activity must then report
		// itself destroyed.
		assertTrue(Robolectric.buildActivity(Information.class).setup().destroy().get().isDestroyed());
	}

	@Test
	public void galleryShowsOneCellPerImageNameAndBackCloses() throws Exception {
		Activity grid = Screens.fromHome(R.id.images);
		GridView g = (GridView) grid.findViewById(R.id.myGrid);
		// The text is trimmed and split on whitespace, so the expected count equals the number of
		// non-blank names, provided no name contains a space.
		String[] names = raw(R.raw.images).trim().split("\\s+");
		assertEquals(names.length, g.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(colour(names[i]), colour((ImageView) g.getAdapter().getView(i, null, g)));
		}
		grid.findViewById(R.id.gridimages_back).performClick();
		assertTrue(grid.isFinishing());
	}

	@Test
	public void staySafeShowsItsTextAndBackCloses() throws Exception {
		Activity safe = Screens.fromHome(R.id.staysafe);
		assertEquals(raw(R.raw.staysafe), text(safe, R.id.staysafe_text));
		safe.findViewById(R.id.staysafe_back).performClick();
		assertTrue(safe.isFinishing());
	}

	@Test
	public void factsFillTheTenFactViewsAndBackCloses() throws Exception {
		Activity facts = Screens.fromHome(R.id.facts);
		// Line i of raw/facts must appear in view i. The file needs at least ten lines, or
		// lines[i] throws.
		String[] lines = raw(R.raw.facts).split("\n");
		int[] ids = { R.id.fact_text1, R.id.fact_text2, R.id.fact_text3, R.id.fact_text4, R.id.fact_text5,
				R.id.fact_text6, R.id.fact_text7, R.id.fact_text8, R.id.fact_text9, R.id.fact_text10 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(lines[i], text(facts, ids[i]));
		}
		facts.findViewById(R.id.facts_back).performClick();
		assertTrue(facts.isFinishing());
	}

	/** The columns the screens read by index hold what they expect, for every row written for the app. */
	@Test
	public void databaseRowsHoldEachColumnWhereTheScreensReadIt() {
		// For each category, the column indexes of description, rating, "lat,lng" and photo. Row 0
		// is empty so that category can index the array directly. For hotels these are 1, 6, 4 and
		// 8.
		int[][] cols = { {}, { 1, 2, 3, 4 }, { 1, 2, 3, 4 }, { 1, 6, 4, 8 } }; // description, rating, lat,lng, photo
		// Minimum row counts per category: 3 not-to-miss rows, and 5 each of attractions and
		// hotels.
		int[] least = { 0, 3, 5, 5 };
		for (int category = 1; category <= 3; category++) {
			String[][] rows = query(category);
			assertTrue(rows.length >= least[category]);
			for (String[] row : rows) {
				int[] c = cols[category];
				String name = row[0];
				// The description must be longer than the name, which catches a column that holds
				// the name or is empty.
				assertTrue(name, row[c[0]].length() > name.length());
				float rating = Float.parseFloat(row[c[1]]);
				assertTrue(name, rating > 0 && rating <= 5);
				String[] at = row[c[2]].split(",");
				double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
				// A box around the city. For example, "25.2,55.27" passes, while swapped latitude
				// and longitude fail.
				assertTrue(name, lat > 24.7 && lat < 25.4 && lng > 54.9 && lng < 55.7);
				// Called only for its assertion that the photo names an existing drawable.
				colour(row[c[3]]);
				if (category == 3) {
					// Hotel rows must also have a phone starting with the country code, a price in
					// AED and amenities spread over several lines.
					assertTrue(name, row[3].startsWith("+971"));
					assertTrue(name, row[5].startsWith("AED"));
					assertTrue(name, row[7].contains("\n"));
				}
			}
		}
	}

	/** With the offline map file present a row tap starts the offline detail screens. */
	@Test
	public void rowTapStartsOfflineScreensWhenTheMapFileIsPresent() throws Exception {
		// The file the list is expected to check for. It is left empty, because the test expects
		// its presence alone to switch which detail screens a tap starts.
		File map = new File(Environment.getExternalStorageDirectory() + "/velrera/offlinemap/"
				+ app().getString(R.string.mapdbname));
		map.getParentFile().mkdirs();
		assertTrue(map.createNewFile());
		try {
			Information list = openListAndTap(R.id.nottomiss, "Not To Miss", 1, 2, 4, 0);
			assertEquals(OfflineDescription.class.getName(),
					shadowOf(list).getNextStartedActivity().getComponent().getClassName());
			list = openListAndTap(R.id.hotels, "Hotels", 3, 6, 8, 0);
			assertEquals(OfflineHotelDescription.class.getName(),
					shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// The file is deleted in finally so that other tests see the online detail screens.
			map.delete();
		}
	}
}
