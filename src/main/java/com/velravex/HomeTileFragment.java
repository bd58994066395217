/*
 * Shows the same slit-count choices as the banner home screen, but for the tile flow. It inflates
 * the shared home layout, hides the banner section, the more section and the example labels, shows
 * the tile section, and sends taps to Mode2ChooseActivity. Util.app_type gates counts above 3 and
 * the upgrade label exactly as the banner fragment does. Upgrades go to the activity kept by
 * newInstance, and a help icon opens HelpTileActivity without leaving this screen.
 */
package com.velravex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravex.help.HelpTileActivity;
import com.velravex.util.Util;

public class HomeTileFragment extends Fragment implements View.OnClickListener {
	View view;
	/**
	 * This field is static, so it is shared by every instance. The most recent newInstance call
	 * decides which MainActivity receives gotoUpgrade.
	 */
	static MainActivity main;

	public static HomeTileFragment newInstance(MainActivity ma) {
		HomeTileFragment f = new HomeTileFragment();
		main = ma;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Any view kept from an earlier call is detached from its old parent before the field is
		// replaced by a new inflation.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		try {
			view = inflater.inflate(R.layout.frag_home, container, false);
			
			TextView tv_upgrade = (TextView) view.findViewById(R.id.tv_upgrade);
			// The free build keeps the lock icons and makes the upgrade label clickable. Other
			// builds hide the label and all six locks.
			if(Util.app_type == Util.FREE_APP)
				tv_upgrade.setOnClickListener(this);
			else{
				ImageView ivlock2 = (ImageView) view.findViewById(R.id.iv_lock2);
				ImageView ivlock22 = (ImageView) view.findViewById(R.id.iv_lock22);
				ImageView ivlock3 = (ImageView) view.findViewById(R.id.iv_lock3);
				ImageView ivlock33 = (ImageView) view.findViewById(R.id.iv_lock33);
				ImageView ivlock4 = (ImageView) view.findViewById(R.id.iv_lock4);
				ImageView ivlock44 = (ImageView) view.findViewById(R.id.iv_lock44);
				
				tv_upgrade.setVisibility(View.GONE);
				ivlock2.setVisibility(View.GONE);
				ivlock22.setVisibility(View.GONE);
				ivlock3.setVisibility(View.GONE);
				ivlock33.setVisibility(View.GONE);
				ivlock4.setVisibility(View.GONE);
				ivlock44.setVisibility(View.GONE);
			}
			
			// Both sections live in frag_home. Hiding ll_banner and showing ll_tile is what turns
			// the shared layout into the tile variant.
			LinearLayout ll_banner = (LinearLayout) view.findViewById(R.id.ll_banner);
			LinearLayout ll_tile = (LinearLayout) view.findViewById(R.id.ll_tile);
			
			ll_banner.setVisibility(View.GONE);
			ll_tile.setVisibility(View.VISIBLE);
			
			LinearLayout ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
			// INVISIBLE, unlike GONE, keeps the space ll_more occupies, so the surrounding views
			// do not shift.
			ll_more.setVisibility(View.INVISIBLE);
			

			FrameLayout ll3Slits = (FrameLayout) view
					.findViewById(R.id.ll_3slits);
			ll3Slits.setOnClickListener(this);

			FrameLayout ll6Slits = (FrameLayout) view
					.findViewById(R.id.ll_6slits);
			ll6Slits.setOnClickListener(this);

			FrameLayout ll9Slits = (FrameLayout) view
					.findViewById(R.id.ll_9slits);
			ll9Slits.setOnClickListener(this);

			FrameLayout ll12Slits = (FrameLayout) view
					.findViewById(R.id.ll_12slits);
			ll12Slits.setOnClickListener(this);
			
			ImageView img_help = (ImageView) view.findViewById(R.id.img_help);
			img_help.setOnClickListener(this);
			
			TextView tv_ex1 = (TextView) view.findViewById(R.id.tv_ex1);
			TextView tv_ex2 = (TextView) view.findViewById(R.id.tv_ex2);
			TextView tv_ex3 = (TextView) view.findViewById(R.id.tv_ex3);
			TextView tv_ex4 = (TextView) view.findViewById(R.id.tv_ex4);
			
			// The four example labels are hidden in the tile variant of the layout.
			tv_ex1.setVisibility(View.GONE);
			tv_ex2.setVisibility(View.GONE);
			tv_ex3.setVisibility(View.GONE);
			tv_ex4.setVisibility(View.GONE);
			
			
		} catch (InflateException e) {
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The tile branches share this intent: slitMode is always 0 and slitCount is set per tile,
		// e.g. 12 for ll_12slits in the full build.
		Intent ii = new Intent(getActivity(), Mode2ChooseActivity.class);
		ii.putExtra("slitMode", 0);
		switch (id) {
		case R.id.ll_3slits:
			ii.putExtra("slitCount", 3);
			startActivity(ii);
			// Finishing the host keeps it off the back stack once the tile flow starts.
			getActivity().finish();
			break;
		case R.id.ll_6slits:
			if (Util.app_type == Util.FREE_APP) {
				gotoUpgrade();
			} else {
				ii.putExtra("slitCount", 6);
				startActivity(ii);
				getActivity().finish();
			}
			break;
		case R.id.ll_9slits:
			if (Util.app_type == Util.FREE_APP) {
				gotoUpgrade();
			} else {
				ii.putExtra("slitCount", 9);
				startActivity(ii);
				getActivity().finish();
			}
			break;
		case R.id.ll_12slits:
			if (Util.app_type == Util.FREE_APP) {
				gotoUpgrade();
			} else {
				ii.putExtra("slitCount", 12);
				startActivity(ii);
				getActivity().finish();
			}
			break;
			
		case R.id.img_help:
			// Help is started without finishing the host, so pressing back from it returns to this
			// screen.
			startActivity(new Intent(getActivity(), HelpTileActivity.class));
			break;

		case R.id.tv_upgrade:
			gotoUpgrade();
			break;
		}

	}

	/**
	 * Forwards to the MainActivity last passed to newInstance.
	 */
	public void gotoUpgrade() {
		main.gotoUpgrade();
	}

}
