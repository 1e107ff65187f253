// Stand-in for hondadai's OfflineMapView: an osmdroid MapView whose MAPNIK tiles come only from the
// SQLite tile archive at external storage + path (no downloads); without the archive it shows no tiles.
package idv.hondadai.offlinemap.views;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.modules.DatabaseFileArchive;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.views.MapView;

public class OfflineMapView extends MapView {
	public OfflineMapView(Context context, String path) {
		super(context, TileSourceFactory.MAPNIK.getTileSizePixels(),
				new DefaultResourceProxyImpl(context), archiveProvider(context, path));
	}

	private static MapTileProviderBase archiveProvider(Context context, String path) {
		File file = new File(Environment.getExternalStorageDirectory() + path);
		IArchiveFile[] archives = new IArchiveFile[0];
		// Checked first: opening a missing file would create an empty database there.
		if (file.isFile()) {
			try {
				archives = new IArchiveFile[] { DatabaseFileArchive.getDatabaseFileArchive(file) };
			} catch (SQLiteException e) {
				// not a readable archive: the map shows no tiles
			}
		}
		IRegisterReceiver receiver = new SimpleRegisterReceiver(context);
		MapTileProviderArray provider = new MapTileProviderArray(TileSourceFactory.MAPNIK, receiver,
				new MapTileModuleProviderBase[] {
						new MapTileFileArchiveProvider(receiver, TileSourceFactory.MAPNIK, archives) });
		provider.setUseDataConnection(false);
		return provider;
	}
}
