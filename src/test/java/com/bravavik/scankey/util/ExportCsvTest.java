/*
 * Tests the SDK routine that writes a cursor's rows to a CSV file and reports the outcome through
 * a Handler. The nested subclass reaches the protected static method. The main-looper handler
 * copies each message into a list, and each test calls idle() before reading that list. One test
 * checks the exact file text and the other checks the error message for a folder that does not
 * exist.
 */
package com.bravavik.scankey.util;

import static com.bravavik.scankey.ScannerHost.app;
import static com.bravavik.scankey.ScannerHost.idle;
import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.scankeysdkdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportCsvTest {

	private final List<Message> messages = new ArrayList<Message>();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The message is copied because the looper recycles the original once handleMessage
			// returns, which would clear what and obj before the asserts read them.
			messages.add(Message.obtain(msg));
		}
	};

	/** An SDK subclass, as the method is protected. */
	static class Export extends Utils {
		static void run(MatrixCursor cursor, String name, String dir, Handler handler) {
			exportToCSVFromDatabase(app(), cursor, name, dir, handler);
		}
	}

	private MatrixCursor products() {
		// The expected file below has no _id column and uses its own header titles, so only the
		// last five values of each row appear in it.
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "barcode", "model", "description", "price", "stock" });
		cursor.addRow(new Object[] { 1, "4006381333931", "X1", "Pen", "1.50", "10" });
		// "Ink, blue" holds a comma, and the expected line shows every field quoted, so the comma
		// stays inside one field.
		cursor.addRow(new Object[] { 2, "96385074", "Y2", "Ink, blue", "3", "0" });
		return cursor;
	}

	@Test
	public void writesTheRowsUnderTheHeader() throws Exception {
		File dir = Files.createTempDirectory("export").toFile();
		Export.run(products(), "stock", dir.getPath(), handler);
		idle();
		// A what of 0 is the success report, and -1 is the failure report checked in the next
		// test.
		assertEquals(0, messages.get(0).what);
		assertEquals("\"Barcode\",\"Model\",\"Product Description\",\"Price\",\"Stock\"\n"
				+ "\"4006381333931\",\"X1\",\"Pen\",\"1.50\",\"10\"\n"
				+ "\"96385074\",\"Y2\",\"Ink, blue\",\"3\",\"0\"\n",
				new String(Files.readAllBytes(new File(dir, "stock.csv").toPath()), "UTF-8"));
	}

	@Test
	public void missingFolderGivesTheExportError() {
		Export.run(products(), "stock", "/no/such/folder", handler);
		idle();
		assertEquals(-1, messages.get(0).what);
		assertEquals(app().getString(R.string.export_err), messages.get(0).obj);
	}
}
