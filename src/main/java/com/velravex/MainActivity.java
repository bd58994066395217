/*
 * Sets up the home screen: a ViewPager fed by PageFragmentAdapter, with a TabPageIndicator bound
 * to it for the titles. gotoUpgrade lets pages jump the pager to the Upgrade tab.
 */
package com.velravex;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.velravex.adapters.PageFragmentAdapter;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Home screen. The pages of PageFragmentAdapter sit under a tab strip that shows their titles.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Kept so that gotoUpgrade can move the pager after onCreate has run.
	 */
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), this));

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The indicator takes its tab titles from the pager's adapter, so the adapter has to be
		// set first.
		indicator.setViewPager(pager);
	}

	/**
	 * Shows the Upgrade page, the last page of the free build.
	 */
	public void gotoUpgrade() {
		// Index 3 is the fourth page. LaunchTest shows that this page is titled Upgrade in the
		// free build's four-page adapter.
		pager.setCurrentItem(3);
	}
}
