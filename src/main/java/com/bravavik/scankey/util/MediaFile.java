/*
 * Wraps one File and deletes it, makes it as a folder, or writes it by deleting or inserting rows
 * in MediaStore's external files table through a ContentResolver, so that the media provider makes
 * the change on disk. Each operation then checks the real file to decide success, so the result
 * reflects the disk and not what the provider reported. Callers make one instance per path; the
 * path is the only state kept.
 */
package com.bravavik.scankey.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File work through MediaStore's files table, for removable storage where plain File calls fail.
 */
public class MediaFile {

	// the files table's format column; a folder has MTP's association format
	private static final String FORMAT = "format";

	private final ContentResolver contentResolver;

	private final File file;

	/**
	 * The "external" volume selects the shared files table, and all three operations address rows
	 * by their DATA path in it.
	 */
	private final Uri filesUri = MediaStore.Files.getContentUri("external");

	public MediaFile(ContentResolver contentResolver, File file) {
		this.contentResolver = contentResolver;
		this.file = file;
	}

	/**
	 * Deletes the file's row and so the file; true when it is gone.
	 */
	public boolean delete() throws IOException {
		// A missing file counts as already deleted, so repeated calls return true.
		if (!file.exists()) {
			return true;
		}
		// The deleted row count is ignored; success is judged only by whether the file still
		// exists.
		contentResolver.delete(filesUri, MediaStore.MediaColumns.DATA + "=?",
				new String[] { file.getAbsolutePath() });
		return !file.exists();
	}

	/**
	 * Makes the folder through a folder row; true when it is a folder afterwards.
	 */
	public boolean mkdir() throws IOException {
		// A plain file already at the path gives false and is not replaced. An existing folder
		// gives true with no insert.
		if (file.exists()) {
			return file.isDirectory();
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(FORMAT, MtpConstants.FORMAT_ASSOCIATION);
		contentResolver.insert(filesUri, values);
		// The uri from insert is not checked; a failed insert shows up as false because no folder
		// appears.
		return file.isDirectory();
	}

	/**
	 * Opens the file for writing through a new row.
	 */
	public OutputStream write() throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		// A null uri means the provider made no row, and that becomes an IOException instead of a
		// null stream.
		Uri uri = contentResolver.insert(filesUri, values);
		if (uri == null) {
			throw new IOException("No row for " + file.getAbsolutePath());
		}
		// The caller owns the returned stream and must close it.
		return contentResolver.openOutputStream(uri);
	}
}
