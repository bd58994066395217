/*
 * Shows the About page, whose one share button opens TwitterShareActivity. The fragment keeps no
 * state of its own, so newInstance gives the same fragment as the framework's default constructor.
 */
package com.velravex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velravex.share.TwitterShareActivity;

/**
 * About page. It also offers sharing the app on Twitter.
 */
public class AboutFragment extends Fragment implements View.OnClickListener {

	public static AboutFragment newInstance() {
		return new AboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with attachToRoot false because the pager's container adds the
		// returned view itself.
		View view = inflater.inflate(R.layout.frag_about, container, false);
		view.findViewById(R.id.btn_share_twitter).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The hosting activity serves as the Intent's context.
		startActivity(new Intent(getActivity(), TwitterShareActivity.class));
	}
}
