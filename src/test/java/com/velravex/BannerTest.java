/*
 * Robolectric tests of the banner flow. They cover choosing a slit count on the home pages,
 * picking or taking a photo that is decoded and resized into Static.srcImage, placing the slit
 * grid over it, and cutting the pieces. The static helpers idle, await, started and homePage are
 * shared with the other test classes. Util.app_type and Static.srcImage are static and outlive a
 * test, so the @After method restores the free build, and each test that needs a photo sets
 * srcImage before starting the screen.
 */
package com.velravex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravex.help.HelpSlittingActivity;
import com.velravex.util.ImageSource;
import com.velravex.util.SlitFunc;
import com.velravex.util.Static;
import com.velravex.util.Util;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest {

	@After
	public void freeBuild() {
		// Tests that switch to the paid build change a static field, so it is put back to the free
		// build after each test.
		Util.app_type = Util.FREE_APP;
	}

	static void idle() {
		// Runs every task queued on the paused main looper, so posted runnables and layout passes
		// finish before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for work on other threads, running what they post to the main thread. */
	static <T> T await(Callable<T> what) throws Exception {
		T value = null;
		// Polls up to 200 times, 50 ms apart (about ten seconds), and stops at the first non-null
		// value. Idling in each round lets main-thread callbacks posted by background work run.
		for (int i = 0; i < 200 && value == null; i++) {
			Thread.sleep(50);
			idle();
			value = what.call();
		}
		// A value that is still null after the last round fails the test.
		assertNotNull(value);
		return value;
	}

	static Intent started(Activity activity, Class<?> expected) {
		// getNextStartedActivity takes the intent out of the queue, so consecutive calls check
		// consecutive launches in order.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	static View homePage(MainActivity main, int position) {
		// "android:switcher:" + pager id + ":" + position is the tag the support
		// FragmentPagerAdapter gives its page fragments, so the page is found without keeping a
		// reference to it.
		return main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	@Test
	public void homeBannerThreeSlitsOpensExamplesAndTheRestAskForTheUpgrade() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = homePage(main, 0);
		// In the free build, the nine-slit choice only moves the pager to the Upgrade page at
		// index 3 and starts no activity.
		page.findViewById(R.id.ll_9slits).performClick();
		idle();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertNull(shadowOf(main).getNextStartedActivity());

		page.findViewById(R.id.ll_3slits).performClick();
		// Three slits are open in the free build: Mode1ChooseActivity starts with slitCount 3, and
		// home finishes.
		assertEquals(3, started(main, Mode1ChooseActivity.class).getIntExtra("slitCount", 0));
		assertTrue(main.isFinishing());
	}

	@Test
	public void paidBuildOpensTheLargerCounts() {
		Util.app_type = Util.PAID_APP;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = homePage(main, 0);
		// The paid build hides the upgrade note on page 0.
		assertEquals(View.GONE, page.findViewById(R.id.tv_upgrade).getVisibility());
		page.findViewById(R.id.ll_12slits).performClick();
		assertEquals(12, started(main, Mode1ChooseActivity.class).getIntExtra("slitCount", 0));
		// Page 1 is the tile mode, so its counts open Mode2ChooseActivity instead of
		// Mode1ChooseActivity.
		homePage(main, 1).findViewById(R.id.ll_6slits).performClick();
		assertEquals(6, started(main, Mode2ChooseActivity.class).getIntExtra("slitCount", 0));
	}

	@Test
	public void examplesPageByCountAndTheRedDotFollows() {
		Activity choose = Robolectric.buildActivity(Mode1ChooseActivity.class,
				new Intent().putExtra("slitCount", 6)).setup().get();
		assertEquals("You are using 6 Slits (Banner)", ((TextView) choose.findViewById(R.id.tv_title)).getText());
		ViewPager pager = (ViewPager) choose.findViewById(R.id.myfivepanelpager);
		// With slitCount 6, the examples pager has 3 pages, so only the first three dots show and
		// the fourth is hidden.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, choose.findViewById(R.id.iv_dot3).getVisibility());
		assertEquals(View.GONE, choose.findViewById(R.id.iv_dot4).getVisibility());

		// Moving to page 2, the third page, turns dot 3 red and the others white. The test checks
		// this through the drawable resource each ImageView was created from.
		pager.setCurrentItem(2);
		idle();
		assertEquals(R.drawable.dot_red, shadowOf(((ImageView) choose.findViewById(R.id.iv_dot3)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot_white, shadowOf(((ImageView) choose.findViewById(R.id.iv_dot1)).getDrawable()).getCreatedFromResId());

		// The home icon returns to MainActivity and closes the examples screen.
		choose.findViewById(R.id.iv_home).performClick();
		started(choose, MainActivity.class);
		assertTrue(choose.isFinishing());
	}

	@Test
	public void galleryPhotoIsDecodedResizedAndSlitOpens() throws Exception {
		Activity choose = Robolectric.buildActivity(Mode1ChooseActivity.class,
				new Intent().putExtra("slitCount", 3)).setup().get();
		choose.findViewById(R.id.btn_library).performClick();
		// The gallery button starts an ACTION_PICK for a result, and the same request intent is
		// used below to deliver each reply.
		Intent pick = shadowOf(choose).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// a file that is no picture keeps the user here
		File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
		// Three bytes that form no image, so decoding this file yields no bitmap.
		java.nio.file.Files.write(broken.toPath(), new byte[] {1, 2, 3});
		// The queue is emptied so that the null check below only sees launches caused by the
		// broken result.
		shadowOf(choose).clearNextStartedActivities();
		shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
		assertNull(shadowOf(choose).getNextStartedActivity());
		assertFalse(choose.isFinishing());

		File photo = Photos.png(Photos.gradient(2400, 1600), new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"));
		shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// decoded at half size (1200x800), then brought up to the 1200 minimum height
		assertEquals(1800, Static.srcImage.getWidth());
		// Scaling the height of 800 up to 1200 is a factor of 1.5, which takes the width from 1200
		// to 1800.
		assertEquals(1200, Static.srcImage.getHeight());
		assertEquals(3, started(choose, Mode1SlitingActivity.class).getIntExtra("slitCount", 0));
	}

	@Test
	public void cameraPhotoIsReadFromTheTempFileAndCancelClosesTheWait() throws Exception {
		Photos.mediaScanner();
		Activity choose = Robolectric.buildActivity(Mode1ChooseActivity.class).setup().get();
		choose.findViewById(R.id.btn_camera).performClick();
		Intent capture = shadowOf(choose).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File target = ImageSource.getCameraTempFile(choose);
		// The capture's EXTRA_OUTPUT must point at ImageSource's temp file, because that is where
		// the photo is written further down.
		assertEquals(Uri.fromFile(target), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A wait dialog shows while the camera is out, and a cancelled result dismisses it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(choose).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		choose.findViewById(R.id.btn_camera).performClick();
		capture = shadowOf(choose).getNextStartedActivityForResult().intent;
		// The photo is written into the temp file before the OK result arrives, and that result
		// carries no data intent.
		Photos.png(Photos.gradient(4000, 3000), target);
		shadowOf(choose).clearNextStartedActivities();
		shadowOf(choose).receiveResult(capture, Activity.RESULT_OK, null);
		// The photo is processed away from the main thread, so the test polls until the slitting
		// activity has been started.
		Intent next = await(() -> shadowOf(choose).getNextStartedActivity());
		assertEquals(Mode1SlitingActivity.class.getName(), next.getComponent().getClassName());
		// At half size, 4000x3000 becomes 2000x1500. A height of 1500 is already above the 1200
		// minimum, so the width stays at 2000.
		assertEquals(2000, Static.srcImage.getWidth());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void gridIsFittedDraggedAndSlitCutsThePiecesUnderIt() {
		Bitmap photo = Photos.gradient(2400, 1200);
		// The 2:1 photo goes straight into Static.srcImage, skipping the choose screen.
		Static.srcImage = photo;
		org.robolectric.android.controller.ActivityController<Mode1SlitingActivity> controller =
				Robolectric.buildActivity(Mode1SlitingActivity.class, new Intent().putExtra("slitCount", 6)).setup();
		Mode1SlitingActivity slit = controller.get();
		// Focus is given and the looper idled before any size is read, since the photo and grid
		// are laid out when the window gains focus.
		controller.windowFocusChanged(true);
		idle();
		View box = slit.findViewById(R.id.fl_box);
		View src = slit.findViewById(R.id.iv_src);
		View grid = slit.findViewById(R.id.iv_slit);
		// the photo is fitted to the box's width, the 3x2 grid to the photo's height
		assertEquals(box.getWidth(), src.getWidth());
		// A 2400x1200 photo fitted to a box of width w is w/2 high. A 3x2 grid at that height is
		// 1.5 times as wide as it is high.
		assertEquals(src.getWidth() / 2, src.getHeight());
		assertEquals(src.getHeight(), grid.getHeight());
		assertEquals(grid.getHeight() * 3 / 2, grid.getWidth());

		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The drag ends far past the photo's bottom-right corner. The grid is clamped so its right
		// edge meets the photo's, and its top stays 0 because grid and photo have the same height.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5000, 5000, 0));
		idle();
		// held inside the photo
		assertEquals(src.getWidth() - grid.getWidth(), grid.getLeft());
		assertEquals(0, grid.getTop());
		// and kept there when the window loses and regains focus
		controller.windowFocusChanged(false).windowFocusChanged(true);
		idle();
		assertEquals(src.getWidth() - grid.getWidth(), grid.getLeft());

		slit.findViewById(R.id.iv_help_icon).performClick();
		started(slit, HelpSlittingActivity.class);
		slit.findViewById(R.id.btn_slit_my_pic).performClick();
		Intent done = started(slit, CompletedActivity.class);
		// Starting the cut clears save_upload. CompletedTest shows that it is true again once the
		// result screen has written the fresh split.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(slit).getBoolean("save_upload", true));
		int tilesize = done.getIntExtra("tilesize", 0);
		// The tile size is one third of the grid width, in screen pixels.
		assertEquals(grid.getWidth() / 3, tilesize);
		float scale = done.getFloatExtra("scale", 0);
		// scale is screen pixels per photo pixel: the photo is shown src.getHeight() high for 1200
		// real pixels.
		assertEquals(src.getHeight() / 1200f, scale, 1e-6);

		// Runs the cut on the original photo with the extras that were passed to
		// CompletedActivity, so the pieces can be checked pixel by pixel.
		Bitmap[] pieces = SlitFunc.splitNow(6, photo, done.getIntExtra("left", -1), done.getIntExtra("top", -1),
				tilesize, scale, done.getBooleanExtra("cut_seperator", false));
		int side = (int) (tilesize / scale);
		// side is a tile in photo pixels, and each piece loses side/40 on every edge. Here a tile
		// is about 600 photo pixels, so cut is about 15 and a piece about 570 wide.
		int cut = side / 40;
		assertEquals(6, pieces.length);
		assertEquals(side - 2 * cut, pieces[5].getWidth());
		// piece 4 is the middle of the second row
		int x = (int) ((grid.getLeft() + tilesize) * 1.0f / scale);
		int y = (int) (tilesize * 1.0f / scale);
		assertEquals(photo.getPixel(x + cut, y + cut), pieces[4].getPixel(0, 0));
	}

	@Test
	public void cancelAndBackGoBackToTheExamplesOfTheSameCount() {
		Static.srcImage = Photos.gradient(1200, 1200);
		Intent nine = new Intent().putExtra("slitCount", 9);
		Activity slit = Robolectric.buildActivity(Mode1SlitingActivity.class, nine).setup().get();
		slit.findViewById(R.id.btn_cancel).performClick();
		// Cancel reopens the examples for the same count and finishes the slitting screen.
		assertEquals(9, started(slit, Mode1ChooseActivity.class).getIntExtra("slitCount", 0));
		assertTrue(slit.isFinishing());

		slit = Robolectric.buildActivity(Mode1SlitingActivity.class, nine).setup().get();
		// Back is pressed directly to show that it takes the same path as Cancel.
		slit.onBackPressed();
		assertEquals(9, started(slit, Mode1ChooseActivity.class).getIntExtra("slitCount", 0));
	}
}
