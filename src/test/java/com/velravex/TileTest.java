/*
 * Robolectric tests of the tile mode. They cover choosing adjacent tiles on Mode2ChooseActivity,
 * filling them from gallery or camera photos into one composite kept in Static.srcImage, and
 * passing that composite to CompletedActivity. open starts the screen with a count, gives its
 * window focus and idles so the grid is sized. tileArt and enabled read a tile's drawable and a
 * button's state.
 */
package com.velravex;

import static com.velravex.BannerTest.homePage;
import static com.velravex.BannerTest.idle;
import static com.velravex.BannerTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velravex.help.HelpTileActivity;
import com.velravex.util.ImageSource;
import com.velravex.util.Static;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileTest {

	static Mode2ChooseActivity open(int count) {
		ActivityController<Mode2ChooseActivity> controller = Robolectric.buildActivity(Mode2ChooseActivity.class,
				new Intent().putExtra("slitCount", count)).setup();
		// Window focus and an idle come before any size is read, as in the banner grid test.
		controller.windowFocusChanged(true);
		idle();
		return controller.get();
	}

	static int tileArt(Activity a, int id) {
		// A tile's state is read from the drawable resource its image was created from: tile_red
		// is chosen, tile_black is free.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static boolean enabled(Activity a, int id) {
		return a.findViewById(id).isEnabled();
	}

	@Test
	public void homeTilePageOpensTileModeItsHelpAndTheUpgrade() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = homePage(main, 1);
		// Page 1 shows the tile layout and hides the banner layout.
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_tile).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ll_banner).getVisibility());
		page.findViewById(R.id.img_help).performClick();
		started(main, HelpTileActivity.class);
		page.findViewById(R.id.tv_upgrade).performClick();
		idle();
		// The upgrade note moves the pager to page 3, the Upgrade page.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		page.findViewById(R.id.ll_3slits).performClick();
		assertEquals(3, started(main, Mode2ChooseActivity.class).getIntExtra("slitCount", 0));
	}

	@Test
	public void tilesJoinOnlyNextToAChosenOneAndATapAgainUnchooses() {
		Mode2ChooseActivity a = open(6);
		assertEquals(R.drawable.tile_black, tileArt(a, R.id.iv_tile6));
		// At the start every tile is black, and the photo buttons stay off until a tile is chosen.
		assertFalse(enabled(a, R.id.btn_library));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_6slits).getVisibility());
		// the grid_6 overlay is fitted to the box's width, 3 by 2
		View grid = a.findViewById(R.id.iv_slit);
		// For 6 tiles the grid is 3 wide and 2 high, so its height is two thirds of its width.
		assertEquals(grid.getWidth() * 2 / 3, grid.getHeight());

		a.findViewById(R.id.iv_tile1).performClick();
		assertEquals(R.drawable.tile_red, tileArt(a, R.id.iv_tile1));
		assertTrue(enabled(a, R.id.btn_library));
		assertTrue(enabled(a, R.id.btn_camera));
		// Done and Next stay off until a photo has been placed and applied.
		assertFalse(enabled(a, R.id.btn_done));
		assertFalse(enabled(a, R.id.btn_next));

		// In the 3x2 layout tile 6 does not touch tile 1, so the tap is refused and tile 6 stays
		// black.
		a.findViewById(R.id.iv_tile6).performClick();
		assertEquals(R.drawable.tile_black, tileArt(a, R.id.iv_tile6));
		// Tile 4 sits below tile 1, so it joins the choice.
		a.findViewById(R.id.iv_tile4).performClick();
		assertEquals(R.drawable.tile_red, tileArt(a, R.id.iv_tile4));
		// A second tap on a chosen tile unchooses it. With neither tile chosen, the photo buttons
		// turn off again.
		a.findViewById(R.id.iv_tile1).performClick();
		assertEquals(R.drawable.tile_black, tileArt(a, R.id.iv_tile1));
		a.findViewById(R.id.iv_tile4).performClick();
		assertFalse(enabled(a, R.id.btn_library));
	}

	@Test
	public void photosFillTheChosenTilesOfOneCompositeAndNextCutsIt() throws Exception {
		Photos.mediaScanner();
		Mode2ChooseActivity a = open(6);
		a.findViewById(R.id.iv_tile1).performClick();
		a.findViewById(R.id.iv_tile2).performClick();
		a.findViewById(R.id.btn_library).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// Blue 0 marks the first photo so its pixels can be told apart from the camera photo's
		// later.
		File first = Photos.png(Photos.gradient(2400, 1600, 0), new File(a.getCacheDir(), "a.png"));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(first)));
		idle();

		// the 1800x1200 photo covers the two tiles' box, 2 tiles wide, its overhang split above and below
		int tsize = a.findViewById(R.id.fl_box).getWidth() / 3;
		// tsize is one tile on screen. Tiles 1 and 2 form a box 2 tiles wide and 1 tile high.
		View src = a.findViewById(R.id.iv_src);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) src.getLayoutParams();
		assertEquals(2 * tsize, src.getWidth());
		assertEquals(2 * tsize * 1200 / 1800, src.getHeight());
		// For example, with tsize 300 the photo is 600x400, 100 px taller than the box, so the top
		// margin is -50 and the overhang is split evenly above and below.
		assertEquals(-Math.abs(src.getHeight() - tsize) / 2, lp.topMargin);
		assertTrue(enabled(a, R.id.btn_done));

		View touch = a.findViewById(R.id.ll_touch);
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 5000, 0));
		// Dragging 5000 px down stops at margin 0, where the photo's top meets the box's top.
		assertEquals(0, lp.topMargin);
		idle();

		a.findViewById(R.id.btn_done).performClick();
		Bitmap composite = Static.srcImage;
		int ts = composite.getWidth() / 3;
		// Done paints the placed photo into a composite of 3x2 tiles, ts photo pixels each, so its
		// height is 2*ts.
		assertEquals(2 * ts, composite.getHeight());
		assertEquals(0, composite.getPixel(ts / 2, ts / 2) & 0xFF);
		// Blue 0 shows the first photo sits in tile 1. Red rising from tile 1 to tile 2 shows that
		// one photo runs left to right across both tiles.
		assertTrue(((composite.getPixel(ts / 2, ts / 2) >> 16) & 0xFF) < ((composite.getPixel(ts + ts / 2, ts / 2) >> 16) & 0xFF));
		assertTrue(enabled(a, R.id.btn_next));
		// With every chosen tile filled, the photo buttons turn off until new tiles are chosen.
		assertFalse(enabled(a, R.id.btn_camera));

		// a filled tile stays out of the next choice
		a.findViewById(R.id.iv_tile1).performClick();
		// Tile 3 becomes the chosen tile for the camera photo.
		a.findViewById(R.id.iv_tile3).performClick();
		a.findViewById(R.id.btn_camera).performClick();
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		// Blue 255 marks the camera photo, which is written to the temp file before the OK result
		// arrives.
		Photos.png(Photos.gradient(4000, 3000, 0xFF), ImageSource.getCameraTempFile(a));
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		idle();
		a.findViewById(R.id.btn_done).performClick();
		// Tile 3 now holds the camera photo while tiles 1 and 2 keep blue 0. The same composite
		// object is checked, so it was painted in place.
		assertEquals(0xFF, composite.getPixel(2 * ts + ts / 2, ts / 2) & 0xFF);
		assertEquals(0, composite.getPixel(ts / 2, ts / 2) & 0xFF);
		assertEquals(0, composite.getPixel(ts + ts / 2, ts / 2) & 0xFF);

		a.findViewById(R.id.btn_next).performClick();
		Intent next = started(a, CompletedActivity.class);
		assertEquals(ts, next.getIntExtra("tilesize", 0));
		// The composite is already at tile scale, so tilesize is ts and scale is exactly 1.
		assertEquals(1f, next.getFloatExtra("scale", 0), 0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("save_upload", true));
		Robolectric.buildActivity(CompletedActivity.class, next).setup();
		int cut = ts / 40;
		// Pieces are trimmed by ts/40 on each side. Piece 2 starts at tile 3's corner plus that
		// trim, and piece 3 at the second row's first tile.
		assertEquals(composite.getPixel(2 * ts + cut, cut), CompletedActivity.croppedImage[2].getPixel(0, 0));
		assertEquals(composite.getPixel(cut, ts + cut), CompletedActivity.croppedImage[3].getPixel(0, 0));
	}

	@Test
	public void anUnreadablePickKeepsThePhotoAndASecondPhotoReplacesTheFirst() throws Exception {
		Photos.mediaScanner();
		Mode2ChooseActivity a = open(9);
		a.findViewById(R.id.iv_tile1).performClick();
		a.findViewById(R.id.btn_library).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		File missing = new File(a.getCacheDir(), "missing.png");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
		// A file that does not exist gives no photo, so Done stays off.
		assertFalse(enabled(a, R.id.btn_done));

		File first = Photos.png(Photos.gradient(1200, 1600, 0), new File(a.getCacheDir(), "a.png"));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(first)));
		// the camera's file holds no picture
		java.nio.file.Files.write(ImageSource.getCameraTempFile(a).toPath(), new byte[] {1, 2, 3});
		// The camera's file holds no picture, so the capture leaves the first photo in place and
		// Done stays on.
		a.findViewById(R.id.btn_camera).performClick();
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(enabled(a, R.id.btn_done));

		File second = Photos.png(Photos.gradient(1600, 1200, 0xFF), new File(a.getCacheDir(), "b.png"));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));
		idle();
		a.findViewById(R.id.btn_done).performClick();
		// the composite is made from the second photo, at full size
		int ts = Static.srcImage.getWidth() / 3;
		// For 9 tiles the composite is 3 tiles by 3 tiles. Blue 255 in tile 1 shows that the
		// second photo replaced the first.
		assertEquals(3 * ts, Static.srcImage.getHeight());
		assertEquals(0xFF, Static.srcImage.getPixel(ts / 2, ts / 2) & 0xFF);
	}

	@Test
	public void resetAsksThenRestartsTheScreen() {
		Mode2ChooseActivity a = open(3);
		a.findViewById(R.id.btn_reset).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reset asks first in an AlertDialog. Its positive button restarts the screen with the
		// same count and finishes this one.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3, started(a, Mode2ChooseActivity.class).getIntExtra("slitCount", 0));
		assertTrue(a.isFinishing());
	}
}
