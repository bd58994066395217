/*
 * Supplies a ViewPager with example image pages whose number and pictures depend on the slitCount
 * given at construction. getCount maps slitCount to a page count. instantiateItem inflates one
 * banner_example view per position, picks the drawable for that slitCount and position, and adds
 * the view to the pager. The view itself serves as the page's key object, so isViewFromObject
 * compares by identity and destroyItem removes that same view.
 */
package com.velravex.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.velravex.R;

public class ExamplePagerAdapter extends PagerAdapter {

	Context context;
	/**
	 * Drives both the page count and the drawable set; any value other than 3, 6 and 9 falls to
	 * the single-page default.
	 */
	int slitCount;

	public ExamplePagerAdapter(Context context, int slitCount) {
		this.context = context;
		this.slitCount = slitCount;
	}

	@Override
	public int getCount() {
		// For example slitCount 3 gives 4 pages (positions 0 to 3), 6 gives 3, and 9, 12 or any
		// unlisted value gives 1.
		switch (slitCount) {
		case 3:
			return 4;
		case 6:
			return 3;

		case 9:
			return 1;
		case 12:
			return 1;

		default:
			return 1;
		}
	}

	@Override
	public Object instantiateItem(View collection, int position) {

		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.banner_example, null);
		ImageView iv_pic = (ImageView) view.findViewById(R.id.pic);
		switch (slitCount) {
		case 3:
			if (position == 0) {
				iv_pic.setImageDrawable(context.getResources().getDrawable(
						R.drawable.sp3_1));
			}
			if (position == 1) {
				iv_pic.setImageDrawable(context.getResources().getDrawable(
						R.drawable.sp3_2));
			}
			if (position == 2) {
				iv_pic.setImageDrawable(context.getResources().getDrawable(
						R.drawable.sp3_3));
			}
			if (position == 3) {
				iv_pic.setImageDrawable(context.getResources().getDrawable(
						R.drawable.sp3_4));
			}
			break;
		case 6:
			if (position == 0) {
				iv_pic.setImageDrawable(context.getResources().getDrawable(
						R.drawable.sp6_1));
			}
			if (position == 1) {
				iv_pic.setImageDrawable(context.getResources().getDrawable(
						R.drawable.sp6_2));
			}
			if (position == 2) {
				iv_pic.setImageDrawable(context.getResources().getDrawable(
						R.drawable.sp6_3));
			}
			break;
		case 9:
			if (position == 0) {
				iv_pic.setImageDrawable(context.getResources().getDrawable(
						R.drawable.sp9_1));
			}
			break;
		// Covers 12 and every unlisted slitCount by showing sp12_1 at position 0; a position with
		// no matching branch keeps whatever image the layout itself sets.
		default:
			if (position == 0)
			{
				iv_pic.setImageDrawable(context.getResources().getDrawable(
						R.drawable.sp12_1));
			}
			break;
		}

		((ViewPager) collection).addView(view, 0);

		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}
	
	@Override
	public Parcelable saveState() {
	    // Returning null means the adapter keeps no state of its own across recreation.
	    return null;
	}

}
