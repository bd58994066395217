/*
 * Lets the user fill a grid of slitCount tiles, three per row, with parts of several photos and
 * then hands the result on to CompletedActivity. Each tile in tile_choosen is 0 (free), 1 (chosen)
 * or 2 (filled). The user chooses a group of tiles and loads a camera or gallery image;
 * insertImage fits it over the group, onTouch drags it, and Done crops it, splits it into tiles
 * and paints the chosen ones into the shared Static.srcImage. onWindowFocusChanged must run before
 * an image is inserted, because insertImage derives the on-screen tile size from w. changeUI
 * re-enables the buttons after every state change.
 */
package com.velravex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velravex.help.HelpTileActivity;
import com.velravex.util.ImageSource;
import com.velravex.util.SlitFunc;
import com.velravex.util.Static;

import java.io.FileNotFoundException;

public class Mode2ChooseActivity extends Activity implements View.OnClickListener, View.OnTouchListener{

	/**
	 * Buttons whose enabled state changeUI recomputes from tile_choosen, is_choosing and
	 * numSrcImage.
	 */
	Button btn_reset, btn_next;
	Button btn_camera, btn_library, btn_done; 	
	/**
	 * Shown while the camera is open and cancelled in onActivityResult for both results.
	 */
	private ProgressDialog progress;

	private ImageView iv_src, iv_slit, iv_pre;
	private ImageView iv_tile1, iv_tile2, iv_tile3, iv_tile4, iv_tile5, iv_tile6;
	private ImageView iv_tile7, iv_tile8, iv_tile9, iv_tile10, iv_tile11, iv_tile12;
	private LinearLayout ll_touch;

	/**
	 * Number of grid tiles, read from the launching intent; only multiples of three up to 12 have
	 * matching tile views and row layouts.
	 */
	private int slitCount = 3;
	/**
	 * On-screen size of the grid overlay after it is fitted into fl_box; insertImage uses w to get
	 * the displayed tile size.
	 */
	int w, h;
	FrameLayout fl_box;
	/**
	 * Per-tile state, sized to slitCount: 0 free, 1 chosen for the image now being placed, 2
	 * already filled.
	 */
	int[] tile_choosen;
	/**
	 * Count of images placed so far; Done builds a new composite only when it equals 1.
	 */
	int numSrcImage = 0;
	/**
	 * sliceImage is the grid overlay picture; insertImage is the photo currently being positioned.
	 */
	Bitmap sliceImage, insertImage;
	/**
	 * True while tiles may be toggled; false from loading an image until Done is pressed.
	 */
	boolean is_choosing = true;
	/**
	 * Grid size in tiles: num_c is fixed at 3 columns and num_r is slitCount / 3 rows.
	 */
	int num_c, num_r;
	/**
	 * tilesize is the pixel size of one tile in the composite; numc_c and numc_r are the width and
	 * height, in tiles, of the box around the chosen tiles.
	 */
	int tilesize = 0, numc_c = 0, numc_r = 0;
	private static final int CAMERA_REQUEST = 1888;
	private static final int ACTIVITY_SELECT_IMAGE = 1889;
	/**
	 * px and py are the column and row of the box's top-left tile, leftx and topy are half the
	 * image overflow beyond the box in view pixels, and tsize is the displayed tile size.
	 */
	int px, py, leftx, topy, tsize;
	/**
	 * Touch-down point that drag offsets are measured from.
	 */
	private float dx, dy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode2_choose);

		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		ImageView iv_help_icon = (ImageView) findViewById(R.id.iv_help_icon);
		btn_reset = (Button) findViewById(R.id.btn_reset);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_camera = (Button) findViewById(R.id.btn_camera);
		btn_library = (Button) findViewById(R.id.btn_library);
		btn_done = (Button) findViewById(R.id.btn_done);

		iv_home.setOnClickListener(this);	
		iv_help_icon.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_camera.setOnClickListener(this);
		btn_library.setOnClickListener(this);
		btn_done.setOnClickListener(this);

		Intent i = getIntent();

		try {
			// Defaults to 3 tiles when the extra is missing.
			slitCount = i.getIntExtra("slitCount", 3);
		}catch (Exception e){}		

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("You are using "+ slitCount + " Slits (Tile)");		
		tv_title.setSelected(true);

		fl_box = (FrameLayout) findViewById(R.id.fl_box);

		iv_src = (ImageView) findViewById(R.id.iv_src);
		iv_slit = (ImageView) findViewById(R.id.iv_slit);
		iv_pre = (ImageView) findViewById(R.id.iv_pre);

		// The overlay drawable is looked up by name from slitCount, such as grid_9 for nine tiles.
		sliceImage = BitmapFactory.decodeResource(this.getResources(), getResources().getIdentifier("grid_" + slitCount, "drawable", getPackageName()));
		iv_slit.setImageDrawable(new BitmapDrawable(getResources(), sliceImage));

		LinearLayout ll6Slits = (LinearLayout) findViewById(R.id.ll_6slits);
		LinearLayout ll9Slits = (LinearLayout) findViewById(R.id.ll_9slits);
		LinearLayout ll12Slits = (LinearLayout) findViewById(R.id.ll_12slits);

		iv_tile1 = (ImageView) findViewById(R.id.iv_tile1);
		iv_tile2 = (ImageView) findViewById(R.id.iv_tile2);
		iv_tile3 = (ImageView) findViewById(R.id.iv_tile3);
		iv_tile4 = (ImageView) findViewById(R.id.iv_tile4);
		iv_tile5 = (ImageView) findViewById(R.id.iv_tile5);
		iv_tile6 = (ImageView) findViewById(R.id.iv_tile6);
		iv_tile7 = (ImageView) findViewById(R.id.iv_tile7);
		iv_tile8 = (ImageView) findViewById(R.id.iv_tile8);
		iv_tile9 = (ImageView) findViewById(R.id.iv_tile9);
		iv_tile10 = (ImageView) findViewById(R.id.iv_tile10);
		iv_tile11 = (ImageView) findViewById(R.id.iv_tile11);
		iv_tile12 = (ImageView) findViewById(R.id.iv_tile12);

		ll_touch = (LinearLayout) findViewById(R.id.ll_touch);

		iv_tile1.setOnClickListener(this);
		iv_tile2.setOnClickListener(this);
		iv_tile3.setOnClickListener(this);
		iv_tile4.setOnClickListener(this);
		iv_tile5.setOnClickListener(this);
		iv_tile6.setOnClickListener(this);
		iv_tile7.setOnClickListener(this);
		iv_tile8.setOnClickListener(this);
		iv_tile9.setOnClickListener(this);
		iv_tile10.setOnClickListener(this);
		iv_tile11.setOnClickListener(this);
		iv_tile12.setOnClickListener(this);

		// Each slot is set to 1 and then toggled by selectImageView, which turns it to 0 and draws
		// the tile black, so every tile starts out free.
		tile_choosen = new int[slitCount];
		for (int c = 0; c < slitCount; c++) {
			tile_choosen[c] = 1;
			selectImageView(c, false);
		}

		// Rows of tile views beyond the first are shown only when slitCount reaches 6, 9 and 12
		// respectively.
		if(slitCount >= 6) {
			ll6Slits.setVisibility(View.VISIBLE);

			if(slitCount >= 9) { 
				ll9Slits.setVisibility(View.VISIBLE);

				if(slitCount >= 12) { 
					ll12Slits.setVisibility(View.VISIBLE);

				}
			}
		}

		// For example, slitCount 12 gives 4 rows of 3.
		num_r = slitCount / 3;
		num_c = 3;

		// WARNING: Do not delete
		Static.srcImage = null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);		

		int boxw = fl_box.getWidth();
		int boxh = fl_box.getHeight();		

		w = sliceImage.getWidth();
		h = sliceImage.getHeight();

		h = (h * boxw) / w;
		w = boxw;

		if(h > boxh) { 
			w = (w * boxh) / h;						
			h = boxh;

		}	

		iv_slit.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));
		fl_box.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));			
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();		
		
		Intent i = new Intent(Mode2ChooseActivity.this,	MainActivity.class);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_home:
		{
			finish();
			
			Intent i = new Intent(Mode2ChooseActivity.this,	MainActivity.class);
			startActivity(i);
			break;
		}

		// Tile views 1 to 12 map to tile indexes 0 to 11.
		case R.id.iv_tile1:
		{
			click_selectImageView(0);
			break;
		}

		case R.id.iv_tile2:
		{
			click_selectImageView(1);
			break;
		}

		case R.id.iv_tile3:
		{
			click_selectImageView(2);
			break;
		}

		case R.id.iv_tile4:
		{
			click_selectImageView(3);
			break;
		}

		case R.id.iv_tile5:
		{
			click_selectImageView(4);
			break;
		}

		case R.id.iv_tile6:
		{
			click_selectImageView(5);
			break;
		}
		case R.id.iv_tile7:
		{
			click_selectImageView(6);
			break;
		}

		case R.id.iv_tile8:
		{
			click_selectImageView(7);
			break;
		}

		case R.id.iv_tile9:
		{
			click_selectImageView(8);
			break;
		}

		case R.id.iv_tile10:
		{
			click_selectImageView(9);
			break;
		}

		case R.id.iv_tile11:
		{
			click_selectImageView(10);
			break;
		}

		case R.id.iv_tile12:
		{
			click_selectImageView(11);
			break;
		}

		case R.id.btn_done:
		{			
			try {
				// Cal. scale preview image
				float scale_new = (float) insertImage.getWidth() / (float) iv_src.getWidth();

				//Cal. new position				
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv_src.getLayoutParams();
				// Converts the box origin from view pixels into image pixels. Example: a 1000x800
				// photo shown at 400x320 gives scale 2.5; with tsize 200, px 1, leftMargin 200 and
				// topMargin -90, xx is 0 and yy is 225.
				int xx = (int) (((tsize * px) - lp.leftMargin) * scale_new);
				int yy = (int) (((tsize * py) - lp.topMargin) * scale_new);			
				// The crop spans the image minus the overflow on both sides, so its shape matches
				// the box of chosen tiles; with topy 60 the height is 800 - 150 * 2 = 500, a
				// 1000x500 crop for a 2x1 box.
				int ww = insertImage.getWidth() - ((int) (leftx * scale_new) * 2);
				int hh = insertImage.getHeight() - ((int) (topy * scale_new) * 2);		

				// Check out of bound!
				int deltax = (xx + ww) - insertImage.getWidth();
				// Rounding can push the crop past the bitmap edge, so the origin is moved back by
				// the excess.
				if(deltax > 0) xx = xx - deltax;

				int deltay = (yy + hh) - insertImage.getHeight();
				if(deltay > 0) yy = yy - deltay;		

				Bitmap choose_bm = Bitmap.createBitmap(insertImage, xx, yy, ww, hh);	

				// Cal. num of tiles (choosen)			
				Canvas cv;

				// The first loaded image fixes the composite size. Tile size follows the crop
				// height per row, the total is clamped to ImageSource's MIN_SIZE to MAX_SIZE range,
				// and the width is split into three tiles. Later images reuse Static.srcImage and
				// take tilesize from its width, so all tiles match.
				if(numSrcImage == 1) {
					tilesize = choose_bm.getHeight() / numc_r;

					// Cal. scale srcImage	
					if(num_c > num_r) {
						int nw = tilesize * num_c;	
						if(nw > ImageSource.MAX_SIZE) nw = ImageSource.MAX_SIZE;
						if(nw < ImageSource.MIN_SIZE) nw = ImageSource.MIN_SIZE;									

						int nh = (insertImage.getHeight() * nw) / insertImage.getWidth();
						if(nh > ImageSource.MAX_SIZE) { nw = (nw * ImageSource.MAX_SIZE) / nh; nh = ImageSource.MAX_SIZE;}
						if(nh > ImageSource.MIN_SIZE) nw = (nw * ImageSource.MIN_SIZE) / nh;

						tilesize = nw / 3;

					} else {
						int nh = tilesize * num_r;	
						if(nh > ImageSource.MAX_SIZE) nh = ImageSource.MAX_SIZE;
						if(nh < ImageSource.MIN_SIZE) nh = ImageSource.MIN_SIZE;

						int nw = (insertImage.getWidth() * nh) / insertImage.getHeight();
						if(nw > ImageSource.MAX_SIZE) { nh = (nh * ImageSource.MAX_SIZE) / nw; nw = ImageSource.MAX_SIZE;}
						if(nw > ImageSource.MIN_SIZE) { nh = (nh * ImageSource.MIN_SIZE) / nw; nw = ImageSource.MIN_SIZE;}

						tilesize = nw / 3;
					}					

					Log.i("==========createBitmap===========", (tilesize * num_c) + "     " + (tilesize * num_r));

					//Prepare complete image
					Static.srcImage = Bitmap.createBitmap(tilesize * num_c, tilesize * num_r, Bitmap.Config.ARGB_8888);				
					cv = new Canvas(Static.srcImage);
					cv.drawColor(Color.WHITE);

				} else {
					// Later images reuse the existing composite, so tilesize comes from its width
					// instead of from the new crop.
					tilesize = Static.srcImage.getWidth() / num_c;
					cv = new Canvas(Static.srcImage);
				}				

				// Grid-sized scratch bitmap with the crop scaled to numc_c by numc_r tiles and
				// drawn at the box's tile position, so splitting it lines the pieces up with the
				// grid.
				Bitmap choose_bm_ingrid = Bitmap.createBitmap(tilesize * num_c, tilesize * num_r, Bitmap.Config.ARGB_8888);			
				Canvas cv2 = new Canvas(choose_bm_ingrid);

				Bitmap tmp = Bitmap.createScaledBitmap(choose_bm, tilesize * numc_c, tilesize * numc_r, false);
				cv2.drawBitmap(tmp, tilesize * px, tilesize * py, null);

				// The intermediate bitmaps are recycled straight away to limit memory use during
				// the split.
				choose_bm.recycle();
				tmp.recycle();

				// m holds one bitmap per tile index, matching tile_choosen.
				Bitmap []m = SlitFunc.splitNow(slitCount, choose_bm_ingrid, 0, 0, tilesize, 1, tile_choosen, false);

				choose_bm_ingrid.recycle();			

				// Only tiles in state 1 are painted, so tiles inside the box that were not chosen
				// keep their earlier content.
				if(tile_choosen[0] == 1) cv.drawBitmap(m[0], 0, 0, null);
				if(tile_choosen[1] == 1) cv.drawBitmap(m[1], tilesize, 0, null);
				if(tile_choosen[2] == 1) cv.drawBitmap(m[2], tilesize * 2, 0, null);

				if(slitCount >= 6) {
					if(tile_choosen[3] == 1) cv.drawBitmap(m[3], 0, tilesize, null);
					if(tile_choosen[4] == 1) cv.drawBitmap(m[4], tilesize, tilesize, null);
					if(tile_choosen[5] == 1) cv.drawBitmap(m[5], tilesize * 2, tilesize, null);

					if(slitCount >= 9) {
						if(tile_choosen[6] == 1) cv.drawBitmap(m[6], 0, tilesize * 2, null);
						if(tile_choosen[7] == 1) cv.drawBitmap(m[7], tilesize, tilesize * 2, null);
						if(tile_choosen[8] == 1) cv.drawBitmap(m[8], tilesize * 2, tilesize * 2, null);

						if(slitCount >= 12) {
							if(tile_choosen[9] == 1) cv.drawBitmap(m[9], 0, tilesize * 3, null);
							if(tile_choosen[10] == 1) cv.drawBitmap(m[10], tilesize, tilesize * 3, null);
							if(tile_choosen[11] == 1) cv.drawBitmap(m[11], tilesize * 2, tilesize * 3, null);

						}
					}
				}

				iv_src.setImageBitmap(null);
				iv_pre.setImageBitmap(Static.srcImage);				

				// The painted tiles become filled, which blocks them from being chosen again.
				for (int c = 0; c < slitCount; c++) {
					if(tile_choosen[c] == 1) tile_choosen[c] = 2;						
				}

				// Returns to choosing mode with the drag listener removed, so the next group of
				// tiles can be picked.
				is_choosing = true;
				changeUI();
				ll_touch.setOnTouchListener(null);

			}catch (OutOfMemoryError  e){				
				e.printStackTrace();
				Toast.makeText(Mode2ChooseActivity.this, "Oops! Out of memry, try another pictures.", Toast.LENGTH_SHORT).show();

				// On running out of memory the activity restarts from its own intent, and onCreate
				// clears Static.srcImage, so all progress is dropped.
				Intent i = getIntent();
				finish();
				startActivity(i);				
			}
			break;
		}		

		case R.id.btn_camera:
		{			
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);	
			// The camera writes its photo to a temporary file, which takePhotoImage reads back
			// once the result arrives.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageSource.getCameraTempFile(this)));
			startActivityForResult(cameraIntent, CAMERA_REQUEST);

			progress = new ProgressDialog(Mode2ChooseActivity.this);
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			progress.setTitle("Please wait...");
			progress.show();
			break;
		}

		case R.id.btn_library:
		{
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);			
			startActivityForResult(galleryIntent, ACTIVITY_SELECT_IMAGE);			
			break;
		}	

		case R.id.iv_help_icon:
		{
			Intent i = new Intent(Mode2ChooseActivity.this, HelpTileActivity.class);
			startActivity(i);
			break;
		}

		case R.id.btn_reset:
		{
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setMessage("Are you sure want to reset all?");
			ad.setCancelable(false);
			ad.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{				
				@Override
				public void onClick(DialogInterface dialog, int which){

					// Restarting with the same intent re-runs onCreate, which resets every tile
					// and clears the composite.
					Intent i = getIntent();

					finish();
					startActivity(i);				
				}
			});

			ad.setNegativeButton("No", null);
			ad.show();
			break;
		}

		case R.id.btn_next:
			
	        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	        
	        // Clears the flag that makes SplashActivity open CompletedActivity straight away.
	        prefsEditor.putBoolean("save_upload", false);
	        prefsEditor.commit();
			
			Intent intent = new Intent(this, CompletedActivity.class);
			intent.putExtra("slitCount", slitCount);
			
			// The composite already matches the grid, so it is passed with no offset, a scale of 1
			// and the tile size used to build it.
			intent.putExtra("left", 0);
			intent.putExtra("top", 0);
			intent.putExtra("tilesize", tilesize);
			intent.putExtra("scale", 1f);
			intent.putExtra("cut_seperator", true);
			
			startActivity(intent);			
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			// Asks for a collection before decoding the photo to lower the chance of running out
			// of memory.
			System.gc();
			Bitmap taken = ImageSource.takePhotoImage(this);

			if (progress != null && progress.isShowing()) progress.cancel();				

			// A photo that can't be read leaves the current image as it is.
			if (taken != null) {
				insertImage = taken;
				fitNewImage();
			}

		} else if (requestCode == ACTIVITY_SELECT_IMAGE && resultCode == RESULT_OK) {
			// The gallery returns a content URI, which is opened through the content resolver.
			Uri uri = data.getData();		
			Bitmap picked = null;

			try {
				picked = ImageSource.getImageFromSdcard(getContentResolver().openInputStream(uri), 0);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			if (progress != null && progress.isShowing()) progress.cancel();

			if (picked != null) {
				insertImage = picked;
				fitNewImage();
			}

		} else if (requestCode == ACTIVITY_SELECT_IMAGE && resultCode == RESULT_CANCELED) {
			if (progress != null && progress.isShowing()) progress.cancel();

		} else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_CANCELED) {
			if (progress != null && progress.isShowing()) progress.cancel();
		}
	}

	private void fitNewImage() {
		insertImage(insertImage);
		// numSrcImage counts placed images, and btn_done treats the value 1 as the first image and
		// creates the composite then. An image loaded again before Done replaces the pending one.
		if (is_choosing) numSrcImage++;
		// Leaving choosing mode locks tile toggling and, through changeUI, enables Done.
		is_choosing = false;

		changeUI();
		// Dragging is active only while an image waits to be placed.
		ll_touch.setOnTouchListener(this);
	}

	private void insertImage(Bitmap src) {

		// The displayed bitmap may be resized, but the crop in Done is taken from the unscaled
		// insertImage.
		Bitmap bitmap = ImageSource.checkAndResizeBitmap(src);
		iv_src.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

		//Cal. postion and size of image		
		px = Integer.MAX_VALUE;
		py = Integer.MAX_VALUE;
		numc_c = 0;
		numc_r = 0;

		int i, minih = Integer.MAX_VALUE, maxih = Integer.MIN_VALUE;
		int minj = Integer.MAX_VALUE, maxj = Integer.MIN_VALUE;
		leftx = 0;
		topy = 0; 

		// Finds the bounding box of the chosen tiles from index / 3 (row) and index % 3 (column).
		// Example: chosen tiles 1 and 2 give px 1, py 0, numc_c 2 and numc_r 1.
		for (i = 0; i < slitCount; i++) {

			if (tile_choosen[i] == 1) {

				if (i / 3 < py)	py = i / 3;
				if (i % 3 < px)	px = i % 3;			

				if (i / 3 + 1 > maxih) maxih = i / 3 + 1;
				if (i / 3 + 1 < minih) minih = i / 3 + 1;

				if (i % 3 + 1 > maxj) maxj = i % 3 + 1;
				if (i % 3 + 1 < minj) minj = i % 3 + 1;

			}
		}

		numc_r = maxih - minih + 1;
		numc_c = maxj - minj + 1;

		//Cal. size and position
		tsize = w / num_c;	 
		int fitw = tsize * numc_c;		
		int fith = tsize * numc_r;

		int insertw = insertImage.getWidth();
		int inserth = insertImage.getHeight();

		// The image is first scaled to the box width; topy is half of any extra height. A 1000x800
		// photo becomes 400x320, so topy is 60.
		inserth = (fitw * inserth) / insertw;
		insertw = fitw;

		topy = Math.abs(inserth - fith) / 2;

		// If the width-fitted image is shorter than the box, it is scaled to the box height
		// instead and centred horizontally, so it always covers the box.
		if(inserth < fith) { 
			insertw = (fith * insertw) / inserth;
			inserth = fith;

			topy = 0;
			leftx = Math.abs(insertw - fitw) / 2;
		}

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(insertw, inserth);
		// Negative margins shift the image so that its overflow is split evenly around the box.
		flp.leftMargin = (tsize * px) - leftx;
		flp.topMargin = (tsize * py) - topy;

		iv_src.setLayoutParams(flp); 
	}

	private void changeUI() {
		// Camera and library need at least one chosen tile.
		btn_camera.setEnabled(getNumOfChoosingTiles() > 0);
		btn_library.setEnabled(getNumOfChoosingTiles() > 0);
		btn_done.setEnabled(!is_choosing && getNumOfChoosingTiles() > 0);
		// Next needs the user to be back in choosing mode, no tile pending and at least one image
		// placed; free tiles may remain.
		btn_next.setEnabled(is_choosing && getNumOfChoosingTiles() <= 0 && numSrcImage > 0);		
	}

	private int getNumOfChoosingTiles() {
		int n = 0;
		for (int i = 0; i < slitCount; i++) {
			if(tile_choosen[i] == 1) n++;
		}

		return n;
	}	

	private void click_selectImageView(int i) {
		// Taps are ignored while an image is being placed and on tiles that are already filled.
		if(is_choosing && tile_choosen[i] != 2) {
			selectImageView(i);
		}
	}

	private void selectImageView(int i, boolean checkValid) {	

		boolean checked = checkValidTileChoosen(i);
		// A free tile becomes chosen only if checkValid is false or it passes
		// checkValidTileChoosen; a chosen tile goes back to free; a filled tile is left alone.
		if(tile_choosen[i] == 0 && (!checkValid || checked)) tile_choosen[i] = 1; 
		else if(tile_choosen[i] == 1) tile_choosen[i] = 0;
		else return;

		changeUI();

		int res;
		if(tile_choosen[i] == 1) res = R.drawable.tile_red;
		else res = R.drawable.tile_black;

		switch (i) {
		case 0: iv_tile1.setImageResource(res); 	break;
		case 1: iv_tile2.setImageResource(res); 	break;
		case 2: iv_tile3.setImageResource(res); 	break;
		case 3: iv_tile4.setImageResource(res); 	break;
		case 4: iv_tile5.setImageResource(res); 	break;
		case 5: iv_tile6.setImageResource(res); 	break;
		case 6: iv_tile7.setImageResource(res); 	break;
		case 7: iv_tile8.setImageResource(res); 	break;
		case 8: iv_tile9.setImageResource(res); 	break;
		case 9: iv_tile10.setImageResource(res); 	break;
		case 10: iv_tile11.setImageResource(res); 	break;
		case 11: iv_tile12.setImageResource(res); 	break;
		}
	}

	private void selectImageView(int i) {		
		selectImageView(i, true);
	}

	boolean checkValidTileChoosen(int i) {
		// The first chosen tile may be any tile; each further one must sit one or three indexes
		// away from a tile already chosen, which keeps the selection connected.
		return (getNumOfChoosingTiles() == 0)
				|| ((i - 1 >= 0) && (tile_choosen[i - 1] == 1))
				|| ((i - 3 >= 0) && (tile_choosen[i - 3] == 1))
				|| ((i + 1 < slitCount) && (tile_choosen[i + 1] == 1))
				|| ((i + 3 < slitCount) && (tile_choosen[i + 3] == 1));
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx = motionEvent.getX();
			dy = motionEvent.getY();
			break;

		case MotionEvent.ACTION_MOVE:

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv_src.getLayoutParams();

			// The image moves by one tenth of the offset from the touch-down point on every move
			// event, giving slow, fine positioning.
			lp.leftMargin += (int) ((motionEvent.getX() - dx)  / 10);
			lp.topMargin += (int) ((motionEvent.getY() - dy) / 10);

			// Margins are kept between the centred position minus the overflow and the box origin,
			// so the image always covers the box; with tsize 200, py 0 and topy 60, topMargin
			// stays within -120 to 0.
			if(lp.topMargin < (tsize * py)  - (topy * 2)) lp.topMargin = (tsize * py) - (topy * 2);
			if(lp.leftMargin < (tsize * px)  - (leftx * 2)) lp.leftMargin = (tsize * px) - (leftx * 2);

			if(lp.topMargin > (tsize * py)) lp.topMargin = (tsize * py);
			if(lp.leftMargin > (tsize * px)) lp.leftMargin = (tsize * px);

			iv_src.setLayoutParams(lp);
			break;
		}

		// Consumes every event so move events keep arriving after the touch-down.
		return true;
	}
}
