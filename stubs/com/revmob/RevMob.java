/*
 * Stand-in for the RevMob ad SDK, which can't be had here. It holds only the members the app
 * calls and shows no ad: it lets the app's code run where a full-screen ad would appear.
 */
package com.revmob;

import android.app.Activity;

public class RevMob {

	public static RevMob start(Activity activity) {
		return new RevMob();
	}

	public void showFullscreen(Activity activity) {
	}
}
