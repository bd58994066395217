/*
 * Lets the user place a slit grid over the chosen photo, then hands that placement to
 * CompletedActivity. onCreate shows Static.srcImage and a grid drawable picked by slit count.
 * onWindowFocusChanged fits the photo into fl_box, sizes the grid to the fitted photo and records
 * the scale, and onTouch drags the grid within the photo's bounds. Static.srcImage must already be
 * set by the previous screen before this activity starts.
 */
package com.velravex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velravex.help.HelpSlittingActivity;
import com.velravex.util.Static;
import com.velravex.util.Util;
import com.revmob.RevMob;

public class Mode1SlitingActivity extends Activity implements View.OnClickListener,
View.OnTouchListener {

	private FrameLayout fl_box;
	/**
	 * Falls back to 3 when the intent carries no slitCount extra.
	 */
	private int slitCount=3;

	private ImageView iv_slit;
	private ImageView iv_src;
	private FrameLayout fl_src;
	/**
	 * Touch-down coordinates inside the grid view, used as the reference point for each move
	 * event.
	 */
	private float dx;
	private float dy;
	/**
	 * Ratio of the fitted photo height to the bitmap height. It is set in onWindowFocusChanged and
	 * stays 1 until then.
	 */
	private float scale = 1;

	Bitmap sliceImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode1_sliting);

		Intent intent = getIntent();
		try {
			slitCount = intent.getIntExtra("slitCount", 3);
		} catch (Exception e) {
		}

		fl_box = (FrameLayout) findViewById(R.id.fl_box);
		fl_src = (FrameLayout)findViewById(R.id.fl_src);

		Button btnSlitMyPic = (Button) findViewById(R.id.btn_slit_my_pic);
		btnSlitMyPic.setOnClickListener(this);

		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);

		ImageView ivHelpIcon = (ImageView) findViewById(R.id.iv_help_icon);
		ivHelpIcon.setOnClickListener(this);

		iv_src = (ImageView) findViewById(R.id.iv_src);
		iv_slit = (ImageView) findViewById(R.id.iv_slit);

		// The drawable is looked up by name, so slitCount 9 resolves grid_9_gray.
		int slitId = getResources().getIdentifier("grid_" + slitCount + "_gray",
				"drawable", getPackageName());

		sliceImage = BitmapFactory.decodeResource(getResources(), slitId);

		iv_src.setImageDrawable(new BitmapDrawable(getResources(), Static.srcImage));
		iv_slit.setImageDrawable(new BitmapDrawable(getResources(), sliceImage));

		iv_slit.setOnTouchListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// This runs on every focus change, by which time fl_box has been laid out and reports real
		// dimensions.
		int w = fl_box.getWidth();
		int h = fl_box.getHeight();

		int srcw = Static.srcImage.getWidth();
		int srch = Static.srcImage.getHeight();

		int slitw = sliceImage.getWidth();
		int slith = sliceImage.getHeight();

		int old_srch = srch;
		
		// Fits the photo to the box width first, then to the height if it is too tall. For
		// example, a 1080x1500 box and a 2000x3000 bitmap give srch 1620, which is over 1500, so
		// the result is 1000x1500. Integer division drops fractions.
		srch = (w * srch) / srcw;
		srcw = w;
		if (srch > h) {
			srcw = (h * srcw) / srch;
			srch = h;
		}
		
		fl_src.setLayoutParams(new FrameLayout.LayoutParams(srcw, srch, Gravity.CENTER));
		// Continuing the example, the scale is 1500/3000 = 0.5.
		scale = (srch*1.0f)/(old_srch*1.0f);
		Log.i("==============================", ""+scale);
		
		// The grid keeps its own aspect ratio at the fitted photo's width, and shrinks to the
		// photo's height if it would overflow. For example, a 300x200 grid on the 1000-wide photo
		// becomes 1000x666.
		slith = (srcw * slith) / slitw;
		slitw = srcw;
		if (slith > srch) {
			slitw = (srch * slitw) / slith;
			slith = srch;
		}
		
		// Only the size is set; the margins keep the grid where the user dragged it.
		FrameLayout.LayoutParams slitLp = (FrameLayout.LayoutParams) iv_slit.getLayoutParams();
		slitLp.width = slitw;
		slitLp.height = slith;
		iv_slit.setLayoutParams(slitLp);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(this, Mode1ChooseActivity.class);
		i.putExtra("slitCount", slitCount);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_cancel:
			finish();
			startActivity(new Intent(this, Mode1ChooseActivity.class).putExtra("slitCount", slitCount));
			// After returning to the chooser, a RevMob fullscreen ad is shown, but only when Util
			// reports a connection.
			if (Util.checkInternetConnection(Mode1SlitingActivity.this)) {
				RevMob revmob = RevMob.start(Mode1SlitingActivity.this);
				revmob.showFullscreen(Mode1SlitingActivity.this);
			}
			break;
		case R.id.iv_help_icon:
			startActivity(new Intent(this, HelpSlittingActivity.class));
			break;
		case R.id.btn_slit_my_pic:
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			// save_upload is reset to false before every handoff to CompletedActivity.
			prefsEditor.putBoolean("save_upload", false);
			prefsEditor.commit();
			Intent intent = new Intent(this, CompletedActivity.class);
			intent.putExtra("slitCount", slitCount);

			//This is the coordination of the cut image in the background picture.
			intent.putExtra("left", iv_slit.getLeft());
			intent.putExtra("top", iv_slit.getTop());

			//This is the size of each tile in the cutting image.
			intent.putExtra("tilesize", iv_slit.getWidth() / 3);
			
			// The position and tile size are in fitted-view pixels, and scale relates them to the
			// bitmap. At scale 0.5, one view pixel covers two bitmap pixels.
			intent.putExtra("scale", scale);

			intent.putExtra("cut_seperator", true);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx = motionEvent.getX();
			dy = motionEvent.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view
			.getLayoutParams();
			// Each move adds the finger's offset from the touch-down point to the grid's margins,
			// and that moves the view.
			lp.leftMargin = (int) (lp.leftMargin + (motionEvent.getX() - dx));
			lp.topMargin = (int) (lp.topMargin + (motionEvent.getY() - dy));

			// Margins below -1 snap to 0, keeping the grid from leaving the photo's top or left
			// edge.
			if (lp.topMargin < -1)
				lp.topMargin = 0;
			if (lp.leftMargin < -1)
				lp.leftMargin = 0;

			// Pulls the grid back so its bottom and right edges stay within iv_src's measured
			// size.
			if (lp.topMargin + view.getHeight() > iv_src.getHeight())
				lp.topMargin = iv_src.getHeight() - view.getHeight();
			if (lp.leftMargin + view.getWidth() > iv_src.getWidth())
				lp.leftMargin = iv_src.getWidth() - view.getWidth();

			view.setLayoutParams(lp);
			break;
		default:
			break;
		}

		// Returning true consumes the gesture, so the grid keeps receiving move events after the
		// down event.
		return true;
	}
}
