/*
 * Shows the home screen's slit-count choices and starts the banner flow. onCreateView inflates the
 * layout and registers the tiles with onClick, which builds an Intent for Mode1ChooseActivity
 * carrying the chosen slit count. Util.app_type controls both what the layout shows and what a
 * click does. In the free build the lock icons and upgrade label stay visible, and every count
 * except 3 goes to the activity stored by newInstance.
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
import android.widget.TextView;

import com.velravex.util.Util;

public class HomeBannerFragment extends Fragment implements View.OnClickListener {
	View view;
	static MainActivity main;

	/**
	 * The activity is kept in a static field that gotoUpgrade uses. It is shared by every
	 * instance, so the last call to newInstance decides which activity handles upgrades.
	 */
	public static HomeBannerFragment newInstance(MainActivity ma) {
		HomeBannerFragment f = new HomeBannerFragment();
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

		// A view left from an earlier onCreateView call is first detached from its parent. The
		// field is then replaced by a fresh inflation, so the old view is not reused.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		try {
			view = inflater.inflate(R.layout.frag_home, container, false);
			
			TextView tv_upgrade = (TextView) view.findViewById(R.id.tv_upgrade);
			// In the free build only the upgrade label gets a listener. In any other build the
			// label and all six lock icons are hidden, and the label never receives clicks.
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
		} catch (InflateException e) {
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each tile branch sends slitMode 0 and only slitCount varies. For example, tapping
		// ll_9slits in the full build sends slitCount 9.
		Intent ii = new Intent(getActivity(), Mode1ChooseActivity.class);
		ii.putExtra("slitMode", 0);
		switch (id) {
		case R.id.ll_3slits:
			ii.putExtra("slitCount", 3);
			startActivity(ii);
			// The host activity is finished after the launch, so it is not kept on the back stack.
			// Back navigation from Mode1ChooseActivity starts MainActivity anew instead.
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

		case R.id.tv_upgrade:
			gotoUpgrade();
			break;
		}

	}

	/**
	 * Uses the static main field, so newInstance must already have been called in this process for
	 * the call to reach an activity.
	 */
	public void gotoUpgrade() {
		main.gotoUpgrade();
	}

}
