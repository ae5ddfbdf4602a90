package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Android's media provider, which Robolectric lacks. It keeps MediaStore's files
 * table in memory and does the file work on the paths in its DATA column: a folder row (MTP's
 * association format) makes the folder, a row's file opens for writing, and a delete by DATA
 * deletes the file.
 */
public class MediaProvider extends ContentProvider {

	private final Map<Long, String> rows = new HashMap<Long, String>();

	private long lastId;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String path = values.getAsString(MediaStore.MediaColumns.DATA);
		Integer format = values.getAsInteger("format");
		if (format != null && format == MtpConstants.FORMAT_ASSOCIATION && !new File(path).mkdirs()) {
			return null;
		}
		rows.put(++lastId, path);
		return ContentUris.withAppendedId(uri, lastId);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = rows.get(ContentUris.parseId(uri));
		if (path == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// selection is DATA=?, so the one argument is the path
		String path = selectionArgs[0];
		rows.values().remove(path);
		return new File(path).delete() ? 1 : 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Queries always give null here, and update always returns 0, whereas Android's media
		// provider answers a files query with a cursor and applies updates to the matching rows.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
