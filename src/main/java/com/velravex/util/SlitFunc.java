/*
 * Cuts square tiles from a bitmap in a grid three tiles wide, adding a row of three each time n
 * reaches 3, 6, 9 or 12, so up to four rows. splitNow stores the enable flags, scale and tile size
 * in static fields, and slit reads them. This means slit depends on splitNow having set them just
 * before.
 */
package com.velravex.util;

import android.graphics.Bitmap;
import android.util.Log;

public class SlitFunc {
	private static float s_scale;
	private static int[] s_tiles;
	private static int s_tilesize;

	/**
	 * Splits the image into a grid of three columns, with every tile enabled.
	 */
	public static Bitmap[] splitNow(int n, Bitmap src, int left, int top, int tilesize, float scale,
			boolean cut_seperator) {
		int[] enable = new int[n];
		for (int i = 0; i < n; i++) {
			enable[i] = 1;
		}
		return splitNow(n, src, left, top, tilesize, scale, enable, cut_seperator);
	}

	public static Bitmap[] splitNow(int n, Bitmap src, int left, int top, int tilesize, float scale, int[] enable,
			boolean cut_seperator) {
		// Slots past the last full row of three stay null; for n = 7 only des[0] to des[5] are
		// filled.
		Bitmap[] des = new Bitmap[n];
		s_tiles = enable;
		s_scale = scale;
		s_tilesize = tilesize;

		// Negative offsets are clamped to zero so the first tile starts inside the image.
		if (left < 0)
			left = 0;
		if (top < 0)
			top = 0;

		Log.i("xxxxxxx", tilesize + "");
		if (n >= 3) {
			des[0] = slit(src, 0, left, top, cut_seperator);
			des[1] = slit(src, 1, left + tilesize, top, cut_seperator);
			des[2] = slit(src, 2, left + tilesize * 2, top, cut_seperator);
		}
		if (n >= 6) {
			des[3] = slit(src, 3, left, top + tilesize, cut_seperator);
			des[4] = slit(src, 4, left + tilesize, top + tilesize, cut_seperator);
			des[5] = slit(src, 5, left + tilesize * 2, top + tilesize, cut_seperator);
		}
		if (n >= 9) {
			des[6] = slit(src, 6, left, top + tilesize * 2, cut_seperator);
			des[7] = slit(src, 7, left + tilesize, top + tilesize * 2, cut_seperator);
			des[8] = slit(src, 8, left + tilesize * 2, top + tilesize * 2, cut_seperator);
		}
		if (n >= 12) {
			des[9] = slit(src, 9, left, top + tilesize * 3, cut_seperator);
			des[10] = slit(src, 10, left + tilesize, top + tilesize * 3, cut_seperator);
			des[11] = slit(src, 11, left + tilesize * 2, top + tilesize * 3, cut_seperator);
		}
		return des;
	}

	private static Bitmap slit(Bitmap srcImage, int index, int x, int y, boolean cut_seperator) {
		Bitmap image = null;
		// Offsets and tile size are divided by the scale to get source pixels; with scale 0.5, x =
		// 100 becomes 200.
		x = (int) (x * 1.0f / s_scale);
		y = (int) (y * 1.0f / s_scale);
		int tilesize = (int) (s_tilesize * 1.0f / s_scale);
		int cutedge = 0;
		// Trimming takes tilesize / 40 off each side, so a 400-pixel tile loses 10 per edge and
		// comes out 380 square.
		if (cut_seperator)
			cutedge = tilesize / 40;

		if (s_tiles[index] == 1) {

			// A tile running past the right or bottom edge is shifted back inside; for width 1000,
			// tilesize 400 and x 700, x becomes 600.
			if (x + tilesize > srcImage.getWidth()) {
				x = srcImage.getWidth() - tilesize;
			}
			if (y + tilesize > srcImage.getHeight()) {
				y = srcImage.getHeight() - tilesize;
			}
			Log.i("======slit=========", x + "  " + y + "  " + tilesize);
			image = Bitmap.createBitmap(srcImage, x + cutedge, y + cutedge, tilesize - cutedge * 2, tilesize - cutedge * 2);

		} else {
			// A disabled tile becomes a blank bitmap of the same trimmed size.
			image = Bitmap.createBitmap(tilesize - cutedge * 2, tilesize - cutedge * 2, Bitmap.Config.ARGB_8888);
		}

		return image;
	}

}
