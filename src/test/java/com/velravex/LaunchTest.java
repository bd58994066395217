/*
 * Runs the splash screen until it starts MainActivity by itself. Home is then built from that same
 * intent and has to show the free build's four pages, with Upgrade last.
 */
package com.velravex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashOpensHomeWithTheFreeBuildsFourPages() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Polled for up to about ten seconds, since the launch of home is waited for rather than
		// expected right after setup.
		Intent next = BannerTest.await(() -> shadowOf(splash).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("Upgrade", pager.getAdapter().getPageTitle(3));
	}
}
