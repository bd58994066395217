/*
 * Shows the pieces an image was cut into, both as a numbered grid and as swipeable pages, and lets
 * the user pick a piece, save it to the app folder or send it to Instagram, while remembering
 * which pieces were already sent. onCreate either restores the pieces and their sent flags from
 * temp files and shared preferences (when save_upload is set) or cuts them fresh with
 * SlitFunc.splitNow from Static.srcImage. The grid, the pager adapter and the save task all share
 * upload_status, select_index and the static croppedImage array. save_request marks unsaved state,
 * and saveUploadStatus persists it in the background and, if asked, then calls finish, which also
 * opens MainActivity.
 */
package com.velravex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velravex.help.HelpSlittedActivity;
import com.velravex.util.SlitFunc;
import com.velravex.util.Static;
import com.velravex.util.Util;
import com.revmob.RevMob;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

/**
 * Receives clicks for the mode tabs, the buttons and all twelve grid tiles through one onClick,
 * and page changes from the pager so that swiping also changes the selection.
 */
public class CompletedActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Grid tiles in row-major order; tile n shows croppedImage[n-1], so tile1 holds index 0.
	 */
	private ImageView img_tiled1, img_tiled2, img_tiled3,
			img_tiled4, img_tiled5, img_tiled6, img_tiled7,
			img_tiled8, img_tiled9, img_tiled10, img_tiled11,
			img_tiled12;
	/**
	 * Number labels over the tiles, counting down from slitCount; their colour shows sent (green),
	 * selected (yellow) or pending (red).
	 */
	private TextView tv_tiled1, tv_tiled2, tv_tiled3,
			tv_tiled4, tv_tiled5, tv_tiled6, tv_tiled7,
			tv_tiled8, tv_tiled9, tv_tiled10,
			tv_tiled11, tv_tiled12;
	private SlitedImagesAdapter adapter;
	private ViewPager myPager;
	private LinearLayout llMainWhole, llViewPager;
	/**
	 * Number of pieces; the grid code below handles 3, 6, 9 or 12, filling one three-tile row per
	 * three pieces.
	 */
	private int slitCount = 3;
	/**
	 * Static so that the pager adapter and the background save task read the same bitmaps;
	 * restored from temp files or rebuilt in onCreate.
	 */
	public static Bitmap[] croppedImage;
	/**
	 * One flag per piece, true once that piece has been handed to Instagram; persisted as
	 * upload_status0, upload_status1, and so on.
	 */
	boolean[] upload_status;
	/**
	 * True when pieces or flags have changed since the last save; saveUploadStatus only writes
	 * when it is set.
	 */
	boolean save_request;
	/**
	 * Index into croppedImage of the chosen piece, or -1 when none is chosen; save and upload
	 * refuse to act while it is negative.
	 */
	int select_index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completed);
		Intent intent = getIntent();
		try {
			// Any failure reading the extra keeps the default of 3.
			slitCount = intent.getIntExtra("slitCount", 3);
		} catch (Exception ex) {
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(CompletedActivity.this);
		boolean save_upload = prefs.getBoolean("save_upload", false);

		// A saved session wins over the intent: its stored slitCount replaces the extra, and the
		// pieces come from disk instead of being cut again.
		if (save_upload) {
			slitCount = prefs.getInt("slitCount", 3);
			upload_status = new boolean[slitCount];
			croppedImage = new Bitmap[slitCount];
			for (int i = 0; i < slitCount; i++) {
				upload_status[i] = prefs
						.getBoolean("upload_status" + i, false);
				// Read from the folder saveUploadStatus writes to, Util.createAPP_DIR_TMP.
				croppedImage[i] = BitmapFactory.decodeFile(Util.createAPP_DIR_TMP(this).getPath() + "/save_" + i + ".tmp");
			}
			// Just restored, so there is nothing new to write.
			save_request = false;
		} else {
			int left = intent.getIntExtra("left", 0);
			int top = intent.getIntExtra("top", 0);
			int tilesize = intent.getIntExtra("tilesize", 0);
			float scale = intent.getFloatExtra("scale", 1.0f);
			boolean cut_seperator = intent.getBooleanExtra("cut_seperator",
					false);
			// The intent supplies the crop origin, tile size, scale and separator flag that tell
			// splitNow how to cut the shared source image into slitCount bitmaps.
			croppedImage = SlitFunc.splitNow(slitCount, Static.srcImage, left,
					top, tilesize, scale, cut_seperator);
			upload_status = new boolean[slitCount];
			for (int i = 0; i < slitCount; i++) {
				upload_status[i] = false;
			}
			// A fresh cut must be written at once so that a later launch can restore it; the save
			// call below clears the flag again.
			save_request = true;
			saveUploadStatus(false);
		}

		// central tabs
		TextView tvWhole = (TextView) findViewById(R.id.tv_modewhole);
		TextView tvPieces = (TextView) findViewById(R.id.tv_modepiece);
		tvWhole.setOnClickListener(this);
		tvPieces.setOnClickListener(this);
		llMainWhole = (LinearLayout) findViewById(R.id.linear_main_whole);
		llViewPager = (LinearLayout) findViewById(R.id.ll_view_pager);

		// completed activity buttons
		Button btnDone = (Button) findViewById(R.id.btn_done);
		Button btnSave = (Button) findViewById(R.id.btn_save);
		ImageView ivIconHome = (ImageView) findViewById(R.id.iv_home);
		ImageView ivIconHelp = (ImageView) findViewById(R.id.iv_help);
		Button btnUploadToInstagram = (Button) findViewById(R.id.btn_upload_to_instagram);
		btnDone.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		ivIconHome.setOnClickListener(this);
		btnUploadToInstagram.setOnClickListener(this);
		ivIconHelp.setOnClickListener(this);

		// pager
		adapter = new SlitedImagesAdapter(this, slitCount);
		myPager = (ViewPager) findViewById(R.id.pager);
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(0);
		// Swiping pages reaches onPageSelected, which moves the grid selection to the same piece.
		myPager.setOnPageChangeListener(this);

		// splited images
		LinearLayout ll6Slits = (LinearLayout) findViewById(R.id.ll_6slits);
		LinearLayout ll9Slits = (LinearLayout) findViewById(R.id.ll_9slits);
		LinearLayout ll12Slits = (LinearLayout) findViewById(R.id.ll_12slits);

		img_tiled1 = (ImageView) findViewById(R.id.iv_tile1);
		img_tiled2 = (ImageView) findViewById(R.id.iv_tile2);
		img_tiled3 = (ImageView) findViewById(R.id.iv_tile3);
		img_tiled4 = (ImageView) findViewById(R.id.iv_tile4);
		img_tiled5 = (ImageView) findViewById(R.id.iv_tile5);
		img_tiled6 = (ImageView) findViewById(R.id.iv_tile6);
		img_tiled7 = (ImageView) findViewById(R.id.iv_tile7);
		img_tiled8 = (ImageView) findViewById(R.id.iv_tile8);
		img_tiled9 = (ImageView) findViewById(R.id.iv_tile9);
		img_tiled10 = (ImageView) findViewById(R.id.iv_tile10);
		img_tiled11 = (ImageView) findViewById(R.id.iv_tile11);
		img_tiled12 = (ImageView) findViewById(R.id.iv_tile12);

		tv_tiled1 = (TextView) findViewById(R.id.tv_tile1);
		tv_tiled2 = (TextView) findViewById(R.id.tv_tile2);
		tv_tiled3 = (TextView) findViewById(R.id.tv_tile3);
		tv_tiled4 = (TextView) findViewById(R.id.tv_tile4);
		tv_tiled5 = (TextView) findViewById(R.id.tv_tile5);
		tv_tiled6 = (TextView) findViewById(R.id.tv_tile6);
		tv_tiled7 = (TextView) findViewById(R.id.tv_tile7);
		tv_tiled8 = (TextView) findViewById(R.id.tv_tile8);
		tv_tiled9 = (TextView) findViewById(R.id.tv_tile9);
		tv_tiled10 = (TextView) findViewById(R.id.tv_tile10);
		tv_tiled11 = (TextView) findViewById(R.id.tv_tile11);
		tv_tiled12 = (TextView) findViewById(R.id.tv_tile12);

		Display display = getWindowManager().getDefaultDisplay();
		// Three square tiles per row: (width - 16) / 3 leaves room for four 4 px gaps, e.g. width
		// 1080 gives 354 px tiles and 3 * 354 + 16 = 1078 px.
		int width = display.getWidth();

		// set image width and height
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(width - 16) / 3, (width - 16) / 3);
		lp.setMargins(4, 4, 0, 0);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				(width - 16) / 3, (width - 16) / 3);
		// The third tile in each row also takes a right margin, closing the row with the fourth
		// gap.
		lp1.setMargins(4, 4, 4, 0);

		img_tiled1.setLayoutParams(lp);
		img_tiled2.setLayoutParams(lp);
		img_tiled3.setLayoutParams(lp1);
		img_tiled4.setLayoutParams(lp);
		img_tiled5.setLayoutParams(lp);
		img_tiled6.setLayoutParams(lp1);
		img_tiled7.setLayoutParams(lp);
		img_tiled8.setLayoutParams(lp);
		img_tiled9.setLayoutParams(lp1);
		img_tiled10.setLayoutParams(lp);
		img_tiled11.setLayoutParams(lp);
		img_tiled12.setLayoutParams(lp1);

		// Listener
		img_tiled1.setOnClickListener(this);
		img_tiled2.setOnClickListener(this);
		img_tiled3.setOnClickListener(this);
		img_tiled4.setOnClickListener(this);
		img_tiled5.setOnClickListener(this);
		img_tiled6.setOnClickListener(this);
		img_tiled7.setOnClickListener(this);
		img_tiled8.setOnClickListener(this);
		img_tiled9.setOnClickListener(this);
		img_tiled10.setOnClickListener(this);
		img_tiled11.setOnClickListener(this);
		img_tiled12.setOnClickListener(this);

		// The first row is always filled, so at least three pieces are expected.
		img_tiled1.setImageDrawable(new BitmapDrawable(croppedImage[0]));
		img_tiled2.setImageDrawable(new BitmapDrawable(croppedImage[1]));
		img_tiled3.setImageDrawable(new BitmapDrawable(croppedImage[2]));
		if (slitCount >= 6) {
			// 3col * 2rows
			ll6Slits.setVisibility(View.VISIBLE);
			img_tiled4.setImageDrawable(new BitmapDrawable(croppedImage[3]));
			img_tiled5.setImageDrawable(new BitmapDrawable(croppedImage[4]));
			img_tiled6.setImageDrawable(new BitmapDrawable(croppedImage[5]));

			if (slitCount >= 9) {
				// 3col * 3rows
				ll9Slits.setVisibility(View.VISIBLE);
				img_tiled7.setImageDrawable(new BitmapDrawable(croppedImage[6]));
				img_tiled8.setImageDrawable(new BitmapDrawable(croppedImage[7]));
				img_tiled9.setImageDrawable(new BitmapDrawable(croppedImage[8]));

				if (slitCount >= 12) {
					// 3col * 4rows
					ll12Slits.setVisibility(View.VISIBLE);
					img_tiled10.setImageDrawable(new BitmapDrawable(
							croppedImage[9]));
					img_tiled11.setImageDrawable(new BitmapDrawable(
							croppedImage[10]));
					img_tiled12.setImageDrawable(new BitmapDrawable(
							croppedImage[11]));
				}
			}
		}

		// Labels count down so that the last piece is numbered 1: with slitCount 9, tile1 reads 9
		// and tile9 reads 1; tiles past slitCount get zero or negative numbers.
		tv_tiled1.setText((slitCount + 0) + "");
		tv_tiled2.setText((slitCount - 1) + "");
		tv_tiled3.setText((slitCount - 2) + "");
		tv_tiled4.setText((slitCount - 3) + "");
		tv_tiled5.setText((slitCount - 4) + "");
		tv_tiled6.setText((slitCount - 5) + "");
		tv_tiled7.setText((slitCount - 6) + "");
		tv_tiled8.setText((slitCount - 7) + "");
		tv_tiled9.setText((slitCount - 8) + "");
		tv_tiled10.setText((slitCount - 9) + "");
		tv_tiled11.setText((slitCount - 10) + "");
		tv_tiled12.setText((slitCount - 11) + "");

		// Preselects the not-yet-sent piece with the highest index, which is the one with the
		// smallest label, so sending proceeds from label 1 upward.
		for (int i = slitCount - 1; i >= 0; i--) {
			if (!upload_status[i]) {
				selectImageView(i);
				break;
			}
		}

		// Dims every sent tile with Static.opacity, the same alpha used for the selected tile; the
		// label colour from returnColor tells the two apart.
		for (int i = slitCount - 1; i >= 0; i--) {
			if (upload_status[i]) {
				switch (i) {
				case 0:
					img_tiled1.setAlpha(Static.opacity);
					break;
				case 1:
					img_tiled2.setAlpha(Static.opacity);
					break;
				case 2:
					img_tiled3.setAlpha(Static.opacity);
					break;
				case 3:
					img_tiled4.setAlpha(Static.opacity);
					break;
				case 4:
					img_tiled5.setAlpha(Static.opacity);
					break;
				case 5:
					img_tiled6.setAlpha(Static.opacity);
					break;
				case 6:
					img_tiled7.setAlpha(Static.opacity);
					break;
				case 7:
					img_tiled8.setAlpha(Static.opacity);
					break;
				case 8:
					img_tiled9.setAlpha(Static.opacity);
					break;
				case 9:
					img_tiled10.setAlpha(Static.opacity);
					break;
				case 10:
					img_tiled11.setAlpha(Static.opacity);
					break;
				case 11:
					img_tiled12.setAlpha(Static.opacity);
					break;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Persists changes made before leaving, such as a piece marked sent just before the
		// Instagram share screen opened; does nothing when save_request is false.
		saveUploadStatus(false);
	}

	/**
	 * Recolours all twelve labels from the current upload_status and select_index; called after
	 * every selection or upload change.
	 */
	private void changeTextColor() {
		tv_tiled1.setTextColor(returnColor(0));
		tv_tiled2.setTextColor(returnColor(1));
		tv_tiled3.setTextColor(returnColor(2));
		tv_tiled4.setTextColor(returnColor(3));
		tv_tiled5.setTextColor(returnColor(4));
		tv_tiled6.setTextColor(returnColor(5));
		tv_tiled7.setTextColor(returnColor(6));
		tv_tiled8.setTextColor(returnColor(7));
		tv_tiled9.setTextColor(returnColor(8));
		tv_tiled10.setTextColor(returnColor(9));
		tv_tiled11.setTextColor(returnColor(10));
		tv_tiled12.setTextColor(returnColor(11));
	}

	/**
	 * Sent takes priority over selected: a piece that is both sent and selected shows green.
	 */
	private int returnColor(int i) {
		// labels past slitCount have no upload status
		if (i < upload_status.length && upload_status[i])
			return Color.GREEN;
		else if (select_index == i) {
			return Color.YELLOW;
		} else {
			return Color.RED;
		}
	}

	@Override
	public void onBackPressed() {
		// Does not call the superclass; leaving goes through the save path, which ends in finish.
		saveUploadStatus(true);
	}

	@Override
	public void finish() {
		super.finish();
		startActivity(new Intent(CompletedActivity.this, MainActivity.class));
		if (Util.checkInternetConnection(this)) {
			RevMob revmob = RevMob.start(this);
			revmob.showFullscreen(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home:
			saveUploadStatus(true);
			break;
		case R.id.iv_help:
			startActivity(new Intent(this, HelpSlittedActivity.class));
			break;
		case R.id.tv_modewhole:
			llMainWhole.setVisibility(View.VISIBLE);
			llViewPager.setVisibility(View.GONE);
			break;
		case R.id.tv_modepiece:
			llViewPager.setVisibility(View.VISIBLE);
			llMainWhole.setVisibility(View.GONE);
			break;
		case R.id.iv_tile1:
			selectImageView(0);
			break;
		case R.id.iv_tile2:
			selectImageView(1);
			break;
		case R.id.iv_tile3:
			selectImageView(2);
			break;
		case R.id.iv_tile4:
			selectImageView(3);
			break;
		case R.id.iv_tile5:
			selectImageView(4);
			break;
		case R.id.iv_tile6:
			selectImageView(5);
			break;
		case R.id.iv_tile7:
			selectImageView(6);
			break;
		case R.id.iv_tile8:
			selectImageView(7);
			break;
		case R.id.iv_tile9:
			selectImageView(8);
			break;
		case R.id.iv_tile10:
			selectImageView(9);
			break;
		case R.id.iv_tile11:
			selectImageView(10);
			break;
		case R.id.iv_tile12:
			selectImageView(11);
			break;
		case R.id.btn_done:
			saveUploadStatus(true);
			break;
		case R.id.btn_save:
			// Saving works on the selected piece only.
			if (select_index < 0) {
				Toast.makeText(this, "Please select an image!",
						Toast.LENGTH_LONG).show();
			} else {
				Calendar c = Calendar.getInstance();
				// Name is built from unpadded month-day-year_hour-minute-second, so two saves
				// within the same second produce the same name.
				String fname = "Image_" + (c.get(Calendar.MONTH) + 1) + "-"
						+ c.get(Calendar.DAY_OF_MONTH) + "-"
						+ c.get(Calendar.YEAR) + "_"
						+ c.get(Calendar.HOUR_OF_DAY) + "-"
						+ c.get(Calendar.MINUTE) + "-"
						+ c.get(Calendar.SECOND) + ".jpg";
				String savefilepath = Util.saveBitmapImage(this,
						croppedImage[select_index], fname, Util
								.createAPP_DIR(CompletedActivity.this).getPath());
				// An empty path returned by saveBitmapImage is treated as failure.
				if (!savefilepath.equals("")) {
					Toast.makeText(
							this,
							"Image was saved in Pic Slit folder on your SD Card!",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this,
							"Error to create image on your SD Card!",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_upload_to_instagram:
			// Checks run in order: connection, then Instagram installed, then a selected piece;
			// only the first failing check is reported.
			if (!Util.checkInternetConnection(this)) {
				Toast.makeText(
						this,
						"No internet available!",
						Toast.LENGTH_SHORT).show();
			} else if (!Util.checkInstagramInstalledOrNot(this)) {
				Toast.makeText(
						this,
						"Instagram Application is not installed!",
						Toast.LENGTH_LONG).show();
			} else if (select_index < 0) {
				Toast.makeText(this, "Please select an image!",
						Toast.LENGTH_LONG).show();
			} else {
				Random random = new Random();
				// Random name from #1 to #99999 in the temp folder, so repeated uploads seldom
				// overwrite each other's file.
				String imagename = "#"
						+ String.valueOf(1 + random.nextInt(99999)) + ".png";
				String savefilepath = Util.saveBitmapImage(this,
						croppedImage[select_index], imagename,
						Util.createAPP_DIR_TMP(CompletedActivity.this)
								.getPath());
				if (savefilepath.equals("")) {
					Toast.makeText(this, "Error to create image on your SD Card!",
							Toast.LENGTH_SHORT).show();
					break;
				}
				shareInstagram(Uri.fromFile(new File(savefilepath)));
				// The piece counts as sent as soon as the share screen is started, and
				// save_request makes onResume persist this when the user comes back.
				upload_status[select_index] = true;
				save_request = true;
				changeTextColor();
			}
			break;
		}
	}

	/**
	 * Uploaded pieces cannot be selected; clicks on them are ignored. Otherwise all unsent tiles
	 * in the filled rows are reset to normal alpha and the chosen one is dimmed.
	 */
	private void selectImageView(int i) {
		if (!upload_status[i]) {
			select_index = i;
			changeTextColor();
			if (!upload_status[0])
				img_tiled1.setAlpha(Static.opacity_normal);
			if (!upload_status[1])
				img_tiled2.setAlpha(Static.opacity_normal);
			if (!upload_status[2])
				img_tiled3.setAlpha(Static.opacity_normal);
			// Each nested check only touches flags that exist for the current slitCount, e.g. with
			// 6 pieces indexes 6 to 11 are never read.
			if (slitCount > 3) {
				if (!upload_status[3])
					img_tiled4.setAlpha(Static.opacity_normal);
				if (!upload_status[4])
					img_tiled5.setAlpha(Static.opacity_normal);
				if (!upload_status[5])
					img_tiled6.setAlpha(Static.opacity_normal);
				if (slitCount > 6) {
					if (!upload_status[6])
						img_tiled7.setAlpha(Static.opacity_normal);
					if (!upload_status[7])
						img_tiled8.setAlpha(Static.opacity_normal);
					if (!upload_status[8])
						img_tiled9.setAlpha(Static.opacity_normal);
					if (slitCount > 9) {
						if (!upload_status[9])
							img_tiled10.setAlpha(Static.opacity_normal);
						if (!upload_status[10])
							img_tiled11.setAlpha(Static.opacity_normal);
						if (!upload_status[11])
							img_tiled12.setAlpha(Static.opacity_normal);
					}
				}
			}

			switch (i) {
			case 0:
				img_tiled1.setAlpha(Static.opacity);
				break;
			case 1:
				img_tiled2.setAlpha(Static.opacity);
				break;
			case 2:
				img_tiled3.setAlpha(Static.opacity);
				break;
			case 3:
				img_tiled4.setAlpha(Static.opacity);
				break;
			case 4:
				img_tiled5.setAlpha(Static.opacity);
				break;
			case 5:
				img_tiled6.setAlpha(Static.opacity);
				break;
			case 6:
				img_tiled7.setAlpha(Static.opacity);
				break;
			case 7:
				img_tiled8.setAlpha(Static.opacity);
				break;
			case 8:
				img_tiled9.setAlpha(Static.opacity);
				break;
			case 9:
				img_tiled10.setAlpha(Static.opacity);
				break;
			case 10:
				img_tiled11.setAlpha(Static.opacity);
				break;
			case 11:
				img_tiled12.setAlpha(Static.opacity);
				break;
			}
		}
	}

	private void shareInstagram(Uri imagePath) {
		// Sends the saved file as a stream to the Instagram app alone by setting its package on
		// the share intent.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
		shareIntent.setPackage("com.instagram.android");

		startActivity(shareIntent);

	}

	/**
	 * Feeds the ViewPager one page per piece, in reverse order so that page labels count up from 1
	 * while the grid labels count down.
	 */
	class SlitedImagesAdapter extends PagerAdapter {
		private Context context;
		/**
		 * Copy of the activity's count taken at construction; getCount reports it.
		 */
		int slitCount;

		public SlitedImagesAdapter(Context context, int slitCount) {
			this.context = context;
			this.slitCount = slitCount;
		}

		@Override
		public Object instantiateItem(View collection, final int position) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Each page is inflated fresh, and destroyItem removes it again when the pager
			// discards it.
			View view = inflater.inflate(R.layout.page_piece, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_number);
			tv.setText("" + (position + 1));

			final ImageView iv_piece = (ImageView) view
					.findViewById(R.id.iv_image);
			// Page position p shows piece slitCount - p - 1: with 9 pieces, page 0 is labelled 1
			// and shows croppedImage[8], the same piece as grid tile9.
			iv_piece.setImageBitmap(croppedImage[slitCount - position - 1]);
			iv_piece.setAlpha(Static.opacity_normal);
			iv_piece.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking only dims the page image; selection comes from onPageSelected
					// instead.
					iv_piece.setAlpha(Static.opacity);
				}
			});
			for (int i = slitCount; i < slitCount; i++) {
				destroyItem(collection, i, view);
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
			// Pages are identified by the inflated view itself, which instantiateItem returns as
			// its key.
			return view == ((View) object);
		}

		@Override
		public Parcelable saveState() {
			// Returns no state, so the pager keeps nothing across recreation.
			return null;
		}

		@Override
		public int getCount() {
			return slitCount;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Uses the same reversed mapping as instantiateItem; selectImageView ignores the request
		// if that piece was already sent.
		selectImageView(slitCount - position - 1);
	}

	/**
	 * Writes each piece to save_i.tmp in the temp folder and stores slitCount, save_upload and
	 * every flag, which is what onCreate reads back on the next launch. With exitaftersave the
	 * activity finishes afterwards, right away if nothing needs saving.
	 */
	private void saveUploadStatus(final boolean exitaftersave) {
		if (save_request) {
			new AsyncTask<Void, Void, Void>() {
				ProgressDialog pd;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					pd = new ProgressDialog(CompletedActivity.this);
					pd.setMessage("Saving data...");
					// The dialog cannot be dismissed by the user, so the screen stays blocked
					// until the write ends.
					pd.setCancelable(false);
					pd.show();
				}

				@Override
				protected Void doInBackground(Void... params) {
					for (int i = 0; i < slitCount; i++) {
						String fname_ = "save_" + i + ".tmp";
						Util.saveBitmapImage(CompletedActivity.this,
								croppedImage[i], fname_, Util
										.createAPP_DIR_TMP(
												CompletedActivity.this)
										.getPath());
					}
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(CompletedActivity.this);
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putInt("slitCount", slitCount);
					prefsEditor.putBoolean("save_upload", true);
					for (int i = 0; i < slitCount; i++) {
						prefsEditor.putBoolean("upload_status" + i,
								upload_status[i]);
					}
					// commit writes synchronously, which is acceptable here because this runs off
					// the main thread.
					prefsEditor.commit();

					return null;
				}

				@Override
				protected void onPostExecute(Void res) {
					pd.dismiss();
					// Finishing waits for onPostExecute so the activity does not close while files
					// are still being written.
					if (exitaftersave) {
						System.gc();
						CompletedActivity.this.finish();
					}
				}
			}.execute();

		} else {
			if (exitaftersave) {
				System.gc();
				finish();
			}
		}
		// Cleared as soon as the task starts, not when it ends, so a second call during the write
		// starts no second task.
		save_request = false;
	}
}
