/*
 * Checks the sizes that checkAndResizeBitmap gives to blank ARGB bitmaps, compared as "WxH"
 * strings.
 */
package com.velravex.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSourceTest {

	static String resized(int w, int h) {
		Bitmap b = ImageSource.checkAndResizeBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void resizeClampsEachSideKeepingProportions() {
		// Each expected size keeps its input's ratio: 4000x2000 shrinks by 3/4, 600x300 grows by
		// 4, and 1000x4000 shrinks by 3/4 to a height of 3000.
		assertEquals("3000x1500", resized(4000, 2000));
		assertEquals("2400x1200", resized(600, 300));
		assertEquals("1500x1500", resized(1500, 1500));
		// the height cap wins over the width minimum
		assertEquals("750x3000", resized(1000, 4000));
	}
}
