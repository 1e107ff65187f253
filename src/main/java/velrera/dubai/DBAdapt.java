package velrera.dubai;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The guide's database, built on first use from assets/dubai.txt: its CREATE lines are the
 * schema, every other line is one row, the table name and then the values, tab separated, with
 * "\n" standing for a line break.
 */
public class DBAdapt extends SQLiteOpenHelper {
	private static final String DB_NAME = "dubai.db";
	private final Context context;
	private SQLiteDatabase db;

	public DBAdapt(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	public void createDataBase() {
		getWritableDatabase();
	}

	public void openDataBase() {
		db = getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase d) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("dubai.txt"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("CREATE")) {
					d.execSQL(line);
				} else if (line.length() > 0) {
					String[] f = line.replace("\\n", "\n").split("\t");
					String[] values = new String[f.length - 1];
					System.arraycopy(f, 1, values, 0, values.length);
					String marks = "?" + ",?".repeat(values.length - 1);
					d.execSQL("INSERT INTO " + f[0] + " VALUES (" + marks + ")", values);
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException("Cannot read the guide's data", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
	}

	// Columns: 0 name, 1 description, 2 rating, 3 "lat,lng", 4 photo
	public Cursor getNotToMiss() {
		return db.rawQuery("SELECT name, description, rating, coord, photo FROM nottomiss", null);
	}

	public Cursor getAttractions() {
		return db.rawQuery("SELECT name, description, rating, coord, photo FROM attractions", null);
	}

	// Columns: 0 name, 1 description, 2 address, 3 phone, 4 "lat,lng", 5 price, 6 rating, 7 amenities, 8 photo
	public Cursor getHotels() {
		return db.rawQuery("SELECT name, description, address, phone, coord, price, rating, amenities, photo FROM hotels", null);
	}
}
