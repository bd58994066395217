/*
 * Static helpers open a link, check the network and whether Instagram is installed, create the app
 * folders on external storage, and save a bitmap as PNG. The two folder methods use the same app
 * folder, and saveBitmapImage writes into whatever directory path it receives.
 */
package com.velravex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.velravex.R;

import java.io.File;
import java.io.FileOutputStream;

public class Util {


	public static int FREE_APP = 0;
	public static int PAID_APP = 1;

	/**
	 * Until assigned, this is 0, the FREE_APP value.
	 */
	public static int app_type;

	public static void openURL(Context cxt, String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		cxt.startActivity(browserIntent);
	}

	public static boolean checkInternetConnection(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// True only when an active network exists and is both available and connected.
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			result = true;
		} else {
			result = false;

		}
		return result;
	}

	public static boolean checkInstagramInstalledOrNot(Context cxt) {

		boolean bInstalled_instagram = false;
		try {
			// The lookup throws NameNotFoundException when the package is absent, which gives
			// false.
			cxt.getPackageManager().getApplicationInfo("com.instagram.android", 0);
			bInstalled_instagram = true;
		} catch (PackageManager.NameNotFoundException e) {
			bInstalled_instagram = false;
		}
		return bInstalled_instagram;
	}

	public static File createAPP_DIR(Context ctx) {
		File app_dir = new File(Environment.getExternalStorageDirectory(), ctx.getString(R.string.app_name));

		if (!app_dir.exists()) {
			// mkdir creates only this one folder, so the storage root must already exist.
			app_dir.mkdir();
		}
		return app_dir;
	}

	public static File createAPP_DIR_TMP(Context ctx) {
		File app_dir = new File(Environment.getExternalStorageDirectory(), ctx.getString(R.string.app_name));

		if (!app_dir.exists()) {
			app_dir.mkdir();
		}

		File tmp_dir = new File(app_dir.getPath(), "tmp");

		if (!tmp_dir.exists()) {
			tmp_dir.mkdir();
		}
		return tmp_dir;
	}

	public static String saveBitmapImage(Context ctx, Bitmap bm, String fileNameForSdcard, String pathOfDir) {
		File dirPath = new File(pathOfDir);
		File dst = new File(dirPath, fileNameForSdcard);
		if (dst.exists()) {
			// Any existing file is deleted so the new PNG replaces it.
			dst.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (out != null) out.close();
			} catch (Exception e2) {
			}
			// An empty string means failure; on success the directory path, a slash and the file
			// name are returned.
			return "";
		}
		return dirPath.getPath() + "/" + fileNameForSdcard;
	}

}
