/*
 * Runs the app's Twitter sharing under Robolectric against a local HTTP server that is started
 * once for the class, with its twitter4j URLs copied into system properties. The login test
 * fetches the authenticate URL itself, hands the redirect's callback to the web view's client, and
 * returns that result to the share activity. Default SharedPreferences then carry the OAuth token
 * to new TwitterShareActivity instances, which tweet through the server and log out.
 */
package com.velravex;

import static com.velravex.BannerTest.await;
import static com.velravex.BannerTest.idle;
import static com.velravex.BannerTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velravex.share.Constants;
import com.velravex.share.TwitterShareActivity;
import com.velravex.share.TwitterWebviewActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	static TwitterStandIn twitter;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 0 lets the system choose a free loopback port, which settings() then reads back
		// through base().
		twitter = new TwitterStandIn(0);
		// This is set before any activity is built, so the app's twitter4j configuration picks up
		// these URLs instead of Twitter's.
		System.getProperties().putAll(twitter.settings());
	}

	@AfterClass
	public static void stopStandIn() {
		twitter.stop();
	}

	/**
	 * Only VISIBLE counts, so GONE and INVISIBLE both read as hidden.
	 */
	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void loginThroughTheWebViewThenTweetAndLogOut() throws Exception {
		// AsyncTask background work then runs inline on the calling thread, so the network calls
		// that clicks start happen during the click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TwitterShareActivity share = Robolectric.buildActivity(TwitterShareActivity.class).setup().get();
		assertTrue(shown(share, R.id.login_btn) && !shown(share, R.id.tweet_button) && !shown(share, R.id.logout_btn));
		share.findViewById(R.id.login_btn).performClick();
		ShadowActivity.IntentForResult login = await(() -> shadowOf(share).getNextStartedActivityForResult());

		// the browser's part: the authenticate page sends it on to the callback
		TwitterWebviewActivity web = Robolectric.buildActivity(TwitterWebviewActivity.class, login.intent).setup().get();
		// The URL extra is fetched directly because Robolectric's WebView does not load pages.
		HttpURLConnection page = (HttpURLConnection) new URL(login.intent.getStringExtra("URL")).openConnection();
		// Without this, the 302 would be followed, and its Location header, which carries
		// oauth_token and oauth_verifier, could not be read.
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		assertTrue(callback.startsWith(web.getString(R.string.twitter_callback)));
		// This relies on the WebView being the first child of the activity's content frame.
		WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// A true result means the client claimed the callback instead of loading it, and handling
		// it is what sets the RESULT_OK checked next.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

		// Passing login.intent matches the request the share activity made, so web's result intent
		// reaches it as the answer.
		shadowOf(share).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(share);
		// The token is stored only after the share activity trades the verifier for an access
		// token, which the server grants once per verifier.
		await(() -> prefs.getString(Constants.PREF_KEY_OAUTH_TOKEN, null));
		await(() -> shadowOf(share).getNextStartedActivity());
		assertTrue(share.isFinishing());

		// This instance is built fresh, finds the stored token and so starts in the logged-in
		// state.
		TwitterShareActivity again = Robolectric.buildActivity(TwitterShareActivity.class).setup().get();
		assertTrue(shown(again, R.id.tweet_button) && shown(again, R.id.logout_btn) && !shown(again, R.id.login_btn));
		again.findViewById(R.id.tweet_button).performClick();
		idle();
		// The server is static and its statuses list is never cleared, so this count of 1 holds
		// only while no other test in the class posts.
		assertEquals(1, twitter.statuses.size());
		assertTrue(twitter.statuses.get(0).startsWith("Download photo app @VelraVex"));
		assertTrue(again.isFinishing());

		TwitterShareActivity third = Robolectric.buildActivity(TwitterShareActivity.class).setup().get();
		third.findViewById(R.id.logout_btn).performClick();
		assertTrue(shown(third, R.id.login_btn) && !shown(third, R.id.tweet_button));
		// Logout removes the token from the same preferences that login stored it in.
		assertNull(prefs.getString(Constants.PREF_KEY_OAUTH_TOKEN, null));
	}

	@Test
	public void loginWithoutAConnectionSaysSo() {
		TwitterShareActivity share = Robolectric.buildActivity(TwitterShareActivity.class).setup().get();
		// A null active network makes the app's connection check fail before any login request is
		// made.
		shadowOf((ConnectivityManager) share.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		share.findViewById(R.id.login_btn).performClick();
		assertEquals("No access to Internet!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivityForResult());
	}

	@Test
	public void aboutOpensTwitterSharingAndUpgradeTheStorePage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.gotoUpgrade();
		idle();
		BannerTest.homePage(main, 2).findViewById(R.id.btn_share_twitter).performClick();
		started(main, TwitterShareActivity.class);
		BannerTest.homePage(main, 3).findViewById(R.id.btn_upgrade).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page is addressed by the app's package name.
		assertEquals("https://play.google.com/store/apps/details?id=com.velravex", store.getDataString());
	}
}
