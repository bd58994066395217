/*
 * Lets the user pick a source photo for the banner flow, from the camera or the gallery, and shows
 * an example pager sized to the chosen slit count. The decoded bitmap is stored in the shared
 * Static.srcImage. startStep2 runs only when that bitmap is non-null, so Mode1SlitingActivity
 * starts with an image already in place. A progress dialog is shown while the camera is open and
 * is cancelled on both OK and cancelled results from either source.
 */
package com.velravex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravex.adapters.ExamplePagerAdapter;
import com.velravex.util.ImageSource;
import com.velravex.util.Static;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class Mode1ChooseActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	/**
	 * These request codes let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private static final int ACTIVITY_SELECT_IMAGE = 1889;
	private ImageView ivdot1,ivdot2,ivdot3,ivdot4;
	private ViewPager myPager;
	private ExamplePagerAdapter	adapter;
	/**
	 * Falls back to 3 when the launching intent carries no slitCount extra.
	 */
	private int slitCount=3;
	private ProgressDialog progress=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode1_choose);

		Button btn_camera = (Button) findViewById(R.id.btn_camera);
		Button btn_library = (Button) findViewById(R.id.btn_library);
		btn_camera.setOnClickListener(this);
		btn_library.setOnClickListener(this);

		Intent intent = getIntent();
		try {
			slitCount = intent.getIntExtra("slitCount", 3);
		} catch (Exception e) {
		}

		ivdot1 = (ImageView) findViewById(R.id.iv_dot1);
		ivdot2 = (ImageView) findViewById(R.id.iv_dot2);
		ivdot3 = (ImageView) findViewById(R.id.iv_dot3);
		ivdot4 = (ImageView) findViewById(R.id.iv_dot4);
		// Dots 2 and 3 are shown for up to 6 slits, and dot 4 only for exactly 3. For example, 3
		// slits gives four dots and 6 slits gives three; larger counts keep the visibility set in
		// the layout.
		if (slitCount<=6) {
			ivdot2.setVisibility(View.VISIBLE);
			ivdot3.setVisibility(View.VISIBLE);
			if (slitCount == 3) 
				ivdot4.setVisibility(View.VISIBLE);
		}
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("You are using " + slitCount + " Slits (Banner)");
		tv_title.setSelected(true);
		
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_home.setOnClickListener(this);

		//setup viewpage
		adapter = new ExamplePagerAdapter(this, slitCount);
		myPager = (ViewPager) findViewById(R.id.myfivepanelpager);
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(0);
		myPager.setOnPageChangeListener(this);

	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity. MainActivity is then started anew, because
		// the home fragments finished it when they opened this screen.
		super.onBackPressed();

		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_home:
			// Finishing before starting MainActivity keeps this screen off the back stack.
			finish();
			startActivity(new Intent(this, MainActivity.class));
			break;
		case R.id.btn_camera:
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera is told to write its photo to the file from
			// ImageSource.getCameraTempFile. The result intent's data is never read for camera
			// results.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(ImageSource.getCameraTempFile(Mode1ChooseActivity.this)));
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
			// The dialog is shown right after the camera is launched and cannot be cancelled by
			// the user. Only the result handling in onActivityResult dismisses it.
			progress = new ProgressDialog(Mode1ChooseActivity.this);
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			progress.setTitle("Please wait...");
			progress.show();
			break;
		case R.id.btn_library:
			Intent galleryIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(galleryIntent,ACTIVITY_SELECT_IMAGE);
			break;
		}				
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.gc();

		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK){ //capture image successfully			

			// Decoding runs on a worker thread. Dismissing the dialog and calling startStep2 are
			// posted back with runOnUiThread, because views and activity starts belong to the UI
			// thread.
			new Thread(new Runnable() {					
				@Override
				public void run() {
					Static.srcImage = ImageSource.takePhotoImage(Mode1ChooseActivity.this);
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							if (progress != null && progress.isShowing()) {
								progress.cancel();
							}
							// If decoding returns null, the dialog still closes and the user stays
							// here to try again.
							if (Static.srcImage != null) startStep2();							
						}
					});
				}
			}).start();

		}

		else if (requestCode == ACTIVITY_SELECT_IMAGE&&resultCode==RESULT_OK){ //pick a photo from library
			// The gallery result is decoded on the UI thread. If the stream cannot be opened or
			// decoded, the user stays on this screen.
			Uri selectedImage = data.getData();
			try {
				InputStream imageStream = getContentResolver().openInputStream(selectedImage);
				Log.i("==================", "here3");
				// The second argument is passed as 0 for gallery images.
				Static.srcImage = ImageSource.getImageFromSdcard(imageStream, 0);
				if (Static.srcImage != null) startStep2();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// The dialog is cancelled even after a FileNotFoundException, because the catch does
			// not return early.
			if (progress != null && progress.isShowing()) 
				progress.cancel();
		}
		else if (requestCode == ACTIVITY_SELECT_IMAGE&&resultCode==RESULT_CANCELED){
			if (progress != null && progress.isShowing()) 
				progress.cancel();
		}
		else if (requestCode == CAMERA_REQUEST&& resultCode == RESULT_CANCELED){
			if (progress != null && progress.isShowing()) 
				progress.cancel();
		}

	}

	/**
	 * Passes slitCount on and finishes this screen. Back from the slitting screen is then handled
	 * by Mode1SlitingActivity.onBackPressed, which restarts this activity.
	 */
	private void startStep2(){
		Intent i = new Intent(Mode1ChooseActivity.this, Mode1SlitingActivity.class);
		i.putExtra("slitCount", slitCount);
		startActivity(i);
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Every dot is reset to white before the current page's dot turns red. The current page is
		// read from myPager, not from position, and a page beyond index 3 leaves all dots white.
		ivdot1.setImageResource(R.drawable.dot_white);
		ivdot2.setImageResource(R.drawable.dot_white);
		ivdot3.setImageResource(R.drawable.dot_white);
		ivdot4.setImageResource(R.drawable.dot_white);

		if (myPager.getCurrentItem() == 0) 
			ivdot1.setImageResource(R.drawable.dot_red);
		if (myPager.getCurrentItem() == 1) 
			ivdot2.setImageResource(R.drawable.dot_red);
		if (myPager.getCurrentItem() == 2) 
			ivdot3.setImageResource(R.drawable.dot_red);
		if (myPager.getCurrentItem() == 3) 
			ivdot4.setImageResource(R.drawable.dot_red);
	}
}
