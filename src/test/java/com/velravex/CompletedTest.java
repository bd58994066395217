/*
 * Robolectric tests of the result screen. They cover how cut pieces are labelled, selected and
 * marked uploaded, how the session is written to the app's temp folder and read back through
 * SplashActivity, and the help screens' Close buttons. @Before makes AsyncTasks run on the calling
 * thread, so saves and loads finish inside the click or setup that starts them. fresh builds the
 * screen from a generated photo, and view and label find the numbered per-piece views by resource
 * name.
 */
package com.velravex;

import static com.velravex.BannerTest.idle;
import static com.velravex.BannerTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravex.help.HelpSlittedActivity;
import com.velravex.help.HelpSlittingActivity;
import com.velravex.help.HelpTileActivity;
import com.velravex.util.Static;
import com.velravex.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompletedTest {

	@Before
	public void tasksRunInPlace() {
		// Using Runnable::run as the executor runs every AsyncTask at once on the caller, so no
		// polling is needed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static ActivityController<CompletedActivity> fresh(int n) {
		// The photo is 900 wide and 100 per piece high, with a tile size of 300. That gives 3
		// columns and n/3 rows; for example, n=6 is 900x600, two rows of three.
		Static.srcImage = Photos.gradient(900, 100 * n);
		ActivityController<CompletedActivity> c = Robolectric.buildActivity(CompletedActivity.class,
				new Intent().putExtra("slitCount", n).putExtra("tilesize", 300)).setup();
		idle();
		return c;
	}

	static View view(Activity a, String name, int k) {
		// Looks up ids such as tv_tile3 by name, since the numbered views each have their own id.
		return a.findViewById(a.getResources().getIdentifier(name + k, "id", a.getPackageName()));
	}

	static TextView label(Activity a, int k) {
		return (TextView) view(a, "tv_tile", k);
	}

	static File saved(Context c, int i) {
		// File of piece i in the kept session, counted from zero and named save_i.tmp.
		return new File(Util.createAPP_DIR_TMP(c), "save_" + i + ".tmp");
	}

	@Test
	public void freshSplitShowsThePiecesCountingDownAndSelectsTheLastPending() {
		CompletedActivity a = fresh(6).get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_6slits).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_9slits).getVisibility());
		// Labels count down: tile 1 reads 6 and tile 6 reads 1.
		assertEquals("6", label(a, 1).getText().toString());
		assertEquals("1", label(a, 6).getText().toString());
		// Yellow marks the selected piece and red the pending ones. A fresh split selects the last
		// piece.
		assertEquals(Color.YELLOW, label(a, 6).getCurrentTextColor());
		assertEquals(Color.RED, label(a, 1).getCurrentTextColor());
		// Tile views count from one and croppedImage from zero, so tile 2 shows croppedImage[1].
		assertEquals(CompletedActivity.croppedImage[1],
				((BitmapDrawable) ((ImageView) view(a, "iv_tile", 2)).getDrawable()).getBitmap());

		view(a, "iv_tile", 2).performClick();
		// Tapping another pending tile moves the selection, so the tile that was selected before
		// turns red again.
		assertEquals(Color.YELLOW, label(a, 2).getCurrentTextColor());
		assertEquals(Color.RED, label(a, 6).getCurrentTextColor());

		a.findViewById(R.id.tv_modepiece).performClick();
		idle();
		// Piece mode hides the whole-grid layout and shows a pager of single pieces.
		assertEquals(View.GONE, a.findViewById(R.id.linear_main_whole).getVisibility());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// page 0 is label 1, the last piece
		for (int p = 0; p < pager.getChildCount(); p++) {
			// Pages are matched by their label, since the pager's child order need not follow
			// position.
			View page = pager.getChildAt(p);
			if (((TextView) page.findViewById(R.id.tv_number)).getText().toString().equals("1")) {
				assertEquals(CompletedActivity.croppedImage[5],
						((BitmapDrawable) ((ImageView) page.findViewById(R.id.iv_image)).getDrawable()).getBitmap());
			}
		}
		// Page p shows label p+1, which is tile n-p. So for n=6, page 2 is tile 4, and moving
		// there selects it.
		pager.setCurrentItem(2);
		idle();
		assertEquals(Color.YELLOW, label(a, 4).getCurrentTextColor());
		a.findViewById(R.id.tv_modewhole).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear_main_whole).getVisibility());

		// the fresh split was written once as the screen opened
		assertTrue(saved(a, 5).exists());
		// save_5.tmp, the sixth piece, exists without any save click. The session is also flagged
		// in the default preferences together with its count.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		assertTrue(prefs.getBoolean("save_upload", false));
		assertEquals(6, prefs.getInt("slitCount", 0));
	}

	@Test
	public void saveWritesTheSelectedPieceToTheAppFolder() {
		CompletedActivity a = fresh(3).get();
		a.findViewById(R.id.btn_save).performClick();
		assertEquals("Image was saved in Pic Slit folder on your SD Card!", ShadowToast.getTextOfLatestToast());
		File[] files = Util.createAPP_DIR(a).listFiles((dir, name) -> name.startsWith("Image_"));
		// Save writes the selected piece as one Image_ file in the app folder, 300 px wide like a
		// tile, and confirms with a toast.
		assertEquals(1, files.length);
		assertEquals(300, android.graphics.BitmapFactory.decodeFile(files[0].getPath()).getWidth());
	}

	@Test
	public void instagramGetsTheSelectedPieceWhichIsThenMarkedUploadedAndKept() {
		ActivityController<CompletedActivity> c = fresh(3);
		CompletedActivity a = c.get();
		a.findViewById(R.id.btn_upload_to_instagram).performClick();
		// With the sharing app's package absent, the button only shows a toast.
		assertEquals("Instagram Application is not installed!", ShadowToast.getTextOfLatestToast());

		PackageInfo instagram = new PackageInfo();
		instagram.packageName = "com.instagram.android";
		// Registering the package with the shadow PackageManager is enough for the app to find it.
		shadowOf(a.getPackageManager()).installPackage(instagram);
		a.findViewById(R.id.btn_upload_to_instagram).performClick();
		Intent send = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.instagram.android", send.getPackage());
		// The shared piece is a file in the temp folder, and it is still there after the share.
		File sent = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(Util.createAPP_DIR_TMP(a), sent.getParentFile());
		assertTrue(sent.exists());
		// uploaded shows over selected, and an uploaded piece is no longer selectable
		assertEquals(Color.GREEN, label(a, 3).getCurrentTextColor());
		view(a, "iv_tile", 3).performClick();
		assertEquals(Color.GREEN, label(a, 3).getCurrentTextColor());
		view(a, "iv_tile", 1).performClick();
		assertEquals(Color.YELLOW, label(a, 1).getCurrentTextColor());

		c.pause().resume();
		idle();
		// After a pause and resume, upload_status2 is set, because tile 3 is piece 2 when counted
		// from zero.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("upload_status2", false));

		// A null active network counts as no connection, and the share is refused with a toast.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.btn_upload_to_instagram).performClick();
		assertEquals("No internet available!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void doneClosesWithoutRewritingAnUnchangedSession() {
		CompletedActivity a = fresh(3).get();
		// The kept file is deleted first. Its absence after Done shows that Done did not write the
		// unchanged session again.
		assertTrue(saved(a, 0).delete());
		a.findViewById(R.id.btn_done).performClick();
		idle();
		assertFalse(saved(a, 0).exists());
		assertTrue(a.isFinishing());
		started(a, MainActivity.class);
	}

	@Test
	public void splashResumesTheKeptSessionFromItsFolder() throws Exception {
		CompletedActivity first = fresh(6).get();
		Bitmap piece = CompletedActivity.croppedImage[4];
		// upload_status5 marks piece 5, which is tile 6, as uploaded. croppedImage is cleared so
		// the pieces can only come back from their files.
		PreferenceManager.getDefaultSharedPreferences(first).edit().putBoolean("upload_status5", true).commit();
		CompletedActivity.croppedImage = null;

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With a session kept, the splash screen goes straight to the result screen instead of
		// home.
		Intent next = started(splash, CompletedActivity.class);
		assertTrue(splash.isFinishing());
		CompletedActivity a = Robolectric.buildActivity(CompletedActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_6slits).getVisibility());
		// The matching pixel shows that piece 4 was read back from its file.
		assertEquals(piece.getPixel(10, 10), CompletedActivity.croppedImage[4].getPixel(10, 10));
		// Tile 6 shows as uploaded, so the selection falls on the last pending tile, tile 5.
		assertEquals(Color.GREEN, label(a, 6).getCurrentTextColor());
		assertEquals(Color.YELLOW, label(a, 5).getCurrentTextColor());
	}

	@Test
	public void nothingSelectedWhenEveryPieceIsUploaded() {
		CompletedActivity first = fresh(3).get();
		PreferenceManager.getDefaultSharedPreferences(first).edit().putBoolean("upload_status0", true)
				.putBoolean("upload_status1", true).putBoolean("upload_status2", true).commit();
		// Built with no extras after every upload flag is set, the screen ends up with nothing
		// selected, so Save only asks for a selection.
		CompletedActivity a = Robolectric.buildActivity(CompletedActivity.class).setup().get();
		a.findViewById(R.id.btn_save).performClick();
		assertEquals("Please select an image!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpScreensShowAndClose() {
		for (Class<? extends Activity> help : java.util.Arrays.asList(HelpSlittedActivity.class,
				HelpSlittingActivity.class, HelpTileActivity.class)) {
			Activity a = Robolectric.buildActivity(help).setup().get();
			ArrayList<View> close = new ArrayList<>();
			// The Close button is found by its visible text, so one loop works across the three
			// layouts without knowing their ids.
			a.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
			close.get(0).performClick();
			assertTrue(a.isFinishing());
		}
	}
}
