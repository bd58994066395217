/*
 * Shows the free build's Upgrade page. Its one button passes the app's store address to
 * Util.openURL, with the hosting activity as the context.
 */
package com.velravex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velravex.util.Util;

/**
 * Upgrade page of the free build. Its button opens the app's store page.
 */
public class UpgradeFragment extends Fragment implements View.OnClickListener {

	public static UpgradeFragment newInstance() {
		return new UpgradeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_upgrade, container, false);
		// The click listener is set on every inflation, because a recreated view comes without it.
		view.findViewById(R.id.btn_upgrade).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The store address is fixed here, so a change of package name has to be made in this
		// string as well.
		Util.openURL(getActivity(), "https://play.google.com/store/apps/details?id=com.velravex");
	}
}
