/*
 * Runs the app under Robolectric from the splash screen to the home screen. It prints the app
 * name, the home activity and its tab titles, then draws the decor view into a PNG under target.
 */
package com.velravex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the launcher under Robolectric (the host here) until the home screen,
 * prints what it shows and writes a screenshot to target/start-screen.png.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The intent that the splash screen starts is reused, so home opens the way the launcher
		// would leave it.
		Intent next = BannerTest.await(() -> shadowOf(splash).getNextStartedActivity());
		// visible() attaches the window so the decor view gets measured and laid out, and the idle
		// that follows lets queued layout finish.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// The current tab is wrapped in brackets and the other tabs are indented by two
			// spaces.
			tabs.append(i == pager.getCurrentItem() ? " [" : "  ").append(pager.getAdapter().getPageTitle(i))
					.append(i == pager.getCurrentItem() ? "]" : "");
		}
		System.out.println(main.getString(R.string.app_name) + " started: " + main.getClass().getSimpleName()
				+ ", tabs:" + tabs);

		View root = main.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero width or height, which is why the window is made
		// visible and laid out first.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start-screen.png");
	}
}
