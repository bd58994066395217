package com.velravex.util;

import android.graphics.Bitmap;

/**
 * Process-wide values shared through plain static fields, with no synchronization.
 */
public class Static {

	public static Bitmap srcImage;

	public static int opcity_normal = 255;
	public static int opcity = 100;
}
