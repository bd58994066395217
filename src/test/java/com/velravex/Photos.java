/*
 * Builds test bitmaps whose colours encode pixel position, writes them as PNG files, and registers
 * a minimal media ContentProvider for the camera tests.
 */
package com.velravex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

/** Test photos whose pixels tell where they were: red and green follow x and y. */
final class Photos {

	static Bitmap gradient(int w, int h) {
		// A fixed blue of 0x80 is used when the caller does not need to tell two photos apart.
		return gradient(w, h, 0x80);
	}

	/** Blue stays at the given value, so that two photos can be told apart. */
	static Bitmap gradient(int w, int h, int blue) {
		// Holds one ARGB int per pixel, in row-major order, as Bitmap.createBitmap expects.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Red is x*255/w and green y*255/h with integer division, so both run from 0 to
				// just below 255. For example, x=1200 with w=2400 gives red 127, and alpha is
				// fully opaque.
				pixels[y * w + x] = 0xFF000000 | ((x * 255 / w) << 16) | ((y * 255 / h) << 8) | blue;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	static File png(Bitmap bitmap, File file) throws IOException {
		// Parent folders are created so any cache or temp path can be given.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so decoding returns the same pixels, which the exact pixel assertions
		// in the tests depend on.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * The device's media provider, which an old-target app's file:// camera output is handed to
	 * for a scan. It answers with the file Uri it was given, so the camera writes to the app's file.
	 */
	static void mediaScanner() {
		// Registered under the "media" authority, the one MediaStore uses.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	public static class MediaProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Only call answers: it returns a bundle with EXTRA_STREAM set to a file Uri of the path
		 * argument. The other operations return null or 0.
		 */
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
