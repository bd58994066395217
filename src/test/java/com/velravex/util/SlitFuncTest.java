/*
 * Checks where SlitFunc.splitNow cuts its tiles, using a source in which every pixel encodes its
 * own position, so a tile's top-left pixel gives its source origin.
 */
package com.velravex.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlitFuncTest {

	/** Each pixel holds its own x and y. */
	static Bitmap positions(int w, int h) {
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// x sits in bits 12 to 23 and y in bits 0 to 11, so both decode exactly only below
				// 4096.
				pixels[y * w + x] = 0xFF000000 | (x << 12) | y;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	static void assertOrigin(int x, int y, Bitmap tile) {
		int c = tile.getPixel(0, 0);
		assertEquals(x + "," + y, ((c >> 12) & 0xFFF) + "," + (c & 0xFFF));
	}

	@Test
	public void tilesGoRowByRowFromTheOffsetInSourcePixels() {
		// Traced: offsets 10,20 and side 30 at 0.5 give origin 20,40 and side 60; three tiles a
		// row put tile 2 at 20+2*60=140 and tile 4 at 80,100.
		Bitmap[] tiles = SlitFunc.splitNow(6, positions(400, 300), 10, 20, 30, 0.5f, false);
		assertEquals(6, tiles.length);
		assertEquals(60, tiles[4].getWidth());
		assertOrigin(20, 40, tiles[0]);
		assertOrigin(140, 40, tiles[2]);
		assertOrigin(80, 100, tiles[4]);
	}

	@Test
	public void separatorCutTrimsAFortiethOfTheSideAllRound() {
		// Side 80 divided by 40 is 2, trimmed from each edge: 80-4=76 wide, with the origin at
		// 80+2, 0+2.
		Bitmap[] tiles = SlitFunc.splitNow(3, positions(400, 100), 0, 0, 80, 1, true);
		assertEquals(76, tiles[1].getWidth());
		assertEquals(76, tiles[1].getHeight());
		assertOrigin(82, 2, tiles[1]);
	}

	@Test
	public void tilesPastTheEdgeArePulledBackAndNegativeOffsetsStartAtZero() {
		// Offsets of -5 start at 0; tile 2, at x 200, would pass the 250 edge and so moves to 150,
		// and the second row moves from 100 to 80.
		Bitmap[] tiles = SlitFunc.splitNow(6, positions(250, 180), -5, -5, 100, 1, false);
		assertOrigin(0, 0, tiles[0]);
		assertOrigin(150, 0, tiles[2]);
		assertOrigin(100, 80, tiles[4]);
	}

	@Test
	public void onlyTilesMarkedOneAreCutTheOthersAreBlankOfTheSameSize() {
		Bitmap[] tiles = SlitFunc.splitNow(3, positions(300, 100), 0, 0, 100, 1, new int[] { 1, 0, 2 }, false);
		assertOrigin(0, 0, tiles[0]);
		assertEquals(100, tiles[1].getWidth());
		assertEquals(0, tiles[1].getPixel(50, 50));
		assertEquals(0, tiles[2].getPixel(50, 50));
	}
}
