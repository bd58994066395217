/*
 * Feeds a tabbed pager with fragments and titles. getItem builds the fragment for a position,
 * getCount decides whether the final Upgrade page exists, and getPageTitle takes the tab label
 * from CONTENT. The banner and tile fragments receive the MainActivity passed in at construction.
 */
package com.velravex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.velravex.AboutFragment;
import com.velravex.HomeBannerFragment;
import com.velravex.HomeTileFragment;
import com.velravex.MainActivity;
import com.velravex.UpgradeFragment;
import com.velravex.util.Util;
import com.viewpagerindicator.IconPagerAdapter;

public class PageFragmentAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {

	protected static final String[] CONTENT = new String[] { "Banner Slit",
			"Tile Slit", "About", "Upgrade" };
	MainActivity main;

	public PageFragmentAdapter(FragmentManager fm, MainActivity main) {
		super(fm);
		this.main = main;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment frag = null;
		Log.i("=======", "" + position);
		switch (position) {
		case 0:
			frag = HomeBannerFragment.newInstance(main);
			break;

		case 1:
			frag = HomeTileFragment.newInstance(main);
			break;

		case 2:
			frag = AboutFragment.newInstance();
			break;

		// Any position of 3 or more lands here, but getCount only exposes position 3 when
		// Util.app_type is FREE_APP.
		default:
			frag = UpgradeFragment.newInstance();
			break;
		}

		return frag;
	}

	@Override
	public int getCount() {
		// the free app shows an extra "Upgrade" page
		return Util.app_type == Util.FREE_APP ? 4 : 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index inside CONTENT; position 5 would give 5 % 4 = 1, which is
		// Tile Slit.
		return CONTENT[position % CONTENT.length];
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}

}
