package com.velravex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.velravex.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageSource {

	public final static int MAX_SIZE = 3000;
	public final static int MIN_SIZE = 1200;

	/**
	 * Reads until end of stream and returns every byte. The stream is left open for the caller to
	 * close.
	 */
	private static byte[] getBytes(InputStream inputStream) throws IOException {

		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		while (true) {

			int len = inputStream.read(buffer);

			if (len == -1) {
				break;
			}

			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

	/**
	 * Every call returns the same file, so each new capture overwrites the last one.
	 */
	public static File getCameraTempFile(Context context) {

		File app_dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));

		// mkdir creates only one level, so the app folder must exist before tmp can be made inside
		// it.
		if (!app_dir.exists()) {
			app_dir.mkdir();
		}

		File tmp_dir = new File(app_dir.getPath(), "tmp");

		if (!tmp_dir.exists()) {
			tmp_dir.mkdir();
		}

		return new File(tmp_dir, "image.tmp");
	}

	public static Bitmap getImageFromSdcard(InputStream imagePath, int angle) {

		Bitmap bmp = null;
		// Starts empty so a failed read leaves an array that decodes to null.
		byte[] bytArray = new byte[0];

		try {
			bytArray = getBytes(imagePath);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;

			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// A sample size of 2 halves each side, so the decode holds a quarter of the pixels.
			options.inSampleSize = 2;
			bmp = BitmapFactory.decodeByteArray(bytArray, 0, bytArray.length, options);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			try {
				bmp = BitmapFactory.decodeByteArray(bytArray, 0, bytArray.length);
			} catch (OutOfMemoryError e2) {
				e.printStackTrace();
				System.gc();
			}
		}

		if (bmp == null) {
			System.out.println("Bitmap is null still out of memory error is");
		}
		// Whatever size was decoded, the result is brought into the MIN_SIZE..MAX_SIZE range here.
		return checkAndResizeBitmap(bmp);
	}

	public static Bitmap takePhotoImage(Context context) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = false;

		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inSampleSize = 2;
		Bitmap bmp = null;

		// Starts empty so the fallback decode below always has an array, even if opening the file
		// fails.
		byte[] bytArray = new byte[0];
		try {
			File f = getCameraTempFile(context);
			FileInputStream srcFileStream = new FileInputStream(f);
			InputStream inputStream = new BufferedInputStream(new FileInputStream(f));
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			int bufferSize = 1024 * 4;
			// This array first serves as the read buffer. It is replaced by the full file contents
			// once reading ends.
			bytArray = new byte[bufferSize];
			while (true) {
				int len = inputStream.read(bytArray);

				if (len == -1) {
					break;
				}
				byteBuffer.write(bytArray, 0, len);
			}

			bytArray = byteBuffer.toByteArray();
			byteBuffer.close();
			inputStream.close();
			srcFileStream.close();
			bmp = BitmapFactory.decodeByteArray(bytArray, 0, bytArray.length, options);
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			try {
				bmp = BitmapFactory.decodeByteArray(bytArray, 0, bytArray.length);
			} catch (OutOfMemoryError e2) {
				e.printStackTrace();
				System.gc();
			}
		}

		if (bmp == null) {
			System.out.println("Bitmap is null still out of memory error is");
		}
		return checkAndResizeBitmap(bmp);

	}

	/**
	 * Fits the bitmap between MIN_SIZE and MAX_SIZE on each side, keeping its proportions. For
	 * example, 4000x2000 becomes 3000x1500. For 1000x4000, the width first becomes 1200 and the
	 * height 4800. The height is then capped at 3000, which brings the width to 750, below
	 * MIN_SIZE. Likewise a wide image's width is capped at 3000 after its height is raised to 1200.
	 * Integer division truncates. A bitmap that could not be decoded (null) is returned as null.
	 */
	public static Bitmap checkAndResizeBitmap(Bitmap bmp) {

		if (bmp == null) {
			return null;
		}

		int width = bmp.getWidth();

		if (width > MAX_SIZE) {
			width = MAX_SIZE;
		}

		if (width < MIN_SIZE) {
			width = MIN_SIZE;
		}

		int height = bmp.getHeight() * width / bmp.getWidth();

		if (height > MAX_SIZE) {
			width = width * MAX_SIZE / height;
			height = MAX_SIZE;
		}

		if (height < MIN_SIZE) {
			width = width * MIN_SIZE / height;
			height = MIN_SIZE;
		}

		if (width > MAX_SIZE) {
			height = height * MAX_SIZE / width;
			width = MAX_SIZE;
		}

		// Scale to the clamped size, keeping the aspect ratio
		bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
		return bmp;
	}
}
