/*
 * Holds a shared source bitmap and two opacity values as globals.
 */
package com.velravex.util;

import android.graphics.Bitmap;

public class Static {

	public static Bitmap srcImage;

	public static int opacity_normal = 255;
	public static int opacity = 100;
}
