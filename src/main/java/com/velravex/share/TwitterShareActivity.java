/*
 * Signs the user in to Twitter over OAuth, keeps the access token and secret in the default shared
 * preferences, posts a fixed status and signs out. The login button starts loginThread, whose
 * doLogIn fetches a request token and opens TwitterWebviewActivity for a result. onActivityResult
 * then trades the returned oauth_verifier for an access token on another thread, stores the pair
 * and restarts the activity. onResume reads the stored pair and shows either the login button or
 * the share and logout buttons. Sharing runs updateTwitterStatus with its own client, and doLogOut
 * removes the pair.
 */
package com.velravex.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velravex.R;
import com.velravex.util.Util;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterShareActivity extends Activity implements View.OnClickListener {

	/**
	 * Created in doLogIn and reused in onActivityResult, because the verifier-only
	 * getOAuthAccessToken call works from the request token this same instance obtained.
	 */
	private Twitter mTwitter;
	private RequestToken mRequestToken;
	private Button shareBtn, loginBtn, logoutBtn;
	/**
	 * Null while no login has been stored; loaded in onCreate and again in onResume, and read by
	 * updateTwitterStatus to build its client.
	 */
	private String accessToken, accessTokenSecret;

	Runnable loginThread = new Runnable() {
		@Override
		public void run() {
			// doLogIn runs on this background thread. It shows its Toast through runOnUiThread, as
			// this thread's Looper never loops.
			Looper.prepare();
			doLogIn();
		}
	};
	private boolean haveConnectedWifi;
	private boolean haveConnectedMobile;
	/**
	 * Random value in [0, 1) appended on its own line to each posted status, so the text sent
	 * differs on every post.
	 */
	private double x;
	private ProgressDialog pDialog;
	/**
	 * Assigned in onResume and onActivityResult; doLogOut edits through it, relying on onResume
	 * having run before any click.
	 */
	SharedPreferences settings;
	/**
	 * Never assigned, so it stays 0, and that value serves as the request code both when starting
	 * the web view and when matching its result.
	 */
	private int TWITTER_AUTH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_twitter);

		// This local shadows the settings field; the field is filled in by onResume, which runs
		// after onCreate.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		accessToken = settings.getString(Constants.PREF_KEY_OAUTH_TOKEN, null);
		accessTokenSecret = settings.getString(Constants.PREF_KEY_OAUTH_SECRET,
				null);
		shareBtn = (Button) findViewById(R.id.tweet_button);
		loginBtn = (Button) findViewById(R.id.login_btn);
		logoutBtn = (Button) findViewById(R.id.logout_btn);
		shareBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// A cancelled or failed web view result does nothing, leaving the buttons as onResume set
		// them.
		if (requestCode == TWITTER_AUTH && resultCode == Activity.RESULT_OK) {

			// The token exchange is a network call, which the platform forbids on the main thread.
			new Thread(new Runnable() {
				public void run() {

					try {
						// If the result carries no extras, the resulting exception is caught by
						// the outer handler and only printed.
						final String oauth_verifier = (String) data.getExtras()
								.get("oauth_verifier");
						AccessToken at = null;
						try {
							at = mTwitter.getOAuthAccessToken(oauth_verifier);

							final String theToken = at.getToken();
							final String theTokenSecret = at.getTokenSecret();

							settings = PreferenceManager
									.getDefaultSharedPreferences(TwitterShareActivity.this);
							SharedPreferences.Editor e = settings.edit();
							e.putString(Constants.PREF_KEY_OAUTH_TOKEN,
									theToken);
							e.putString(Constants.PREF_KEY_OAUTH_SECRET,
									theTokenSecret);
							// commit writes synchronously, so the restarted instance's onResume
							// finds both values.
							e.commit();

							// restart the activity so it picks up the stored tokens
							Intent i = getIntent();
							finish();
							startActivity(i);

						} catch (TwitterException e) {
							e.printStackTrace();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}).start();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = settings.getString(Constants.PREF_KEY_OAUTH_TOKEN, null);
		accessTokenSecret = settings.getString(Constants.PREF_KEY_OAUTH_SECRET,
				null);

		// Either value missing counts as logged out.
		if (accessToken == null || accessTokenSecret == null) {
			logoutBtn.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
			loginBtn.setVisibility(View.VISIBLE);
		} else {
			logoutBtn.setVisibility(View.VISIBLE);
			shareBtn.setVisibility(View.VISIBLE);
			loginBtn.setVisibility(View.GONE);
		}
	}

	private void doLogIn() {
		// A fresh client is made on every login, and the request token is cleared so a failed
		// request leaves it null.
		mTwitter = new TwitterFactory().getInstance();
		mRequestToken = null;
		mTwitter.setOAuthConsumer(Constants.CONSUMER_KEY,
				Constants.CONSUMER_SECRET);
		String callbackURL = getResources().getString(R.string.twitter_callback);
		try {
			// Twitter redirects to this callback URL once the user authorizes, carrying the
			// oauth_verifier.
			mRequestToken = mTwitter.getOAuthRequestToken(callbackURL);

			Intent i = new Intent(TwitterShareActivity.this,
					TwitterWebviewActivity.class);
			i.putExtra("URL", mRequestToken.getAuthenticationURL());
			// The result comes back to onActivityResult under request code TWITTER_AUTH.
			startActivityForResult(i, TWITTER_AUTH);

		} catch (TwitterException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(TwitterShareActivity.this,
							"Could Not connect! Please try again later!!", 3000).show();
				}
			});
		}
	}

	private void doLogOut() {
		SharedPreferences.Editor e = settings.edit();
		e.remove(Constants.PREF_KEY_OAUTH_TOKEN);
		e.remove(Constants.PREF_KEY_OAUTH_SECRET);
		e.commit();
		logoutBtn.setVisibility(View.GONE);
		shareBtn.setVisibility(View.GONE);
		loginBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Compares by identity against the three buttons registered in onCreate.
		if (v == shareBtn) {

			if (Util.checkInternetConnection(TwitterShareActivity.this)) {
				// doInBackground appends a random number to this fixed text before posting.
				String status = "Download photo app @VelraVex (for FREE) to create a photo banner / tile on Instagram. #VelraVex https://play.google.com/store/apps/details?id=com.velravex";
				new updateTwitterStatus()
						.execute(new String[] { status });
			} else {
				Toast.makeText(TwitterShareActivity.this,
						"No access to Internet!", 3000).show();
			}

		} else if (v == loginBtn) {
			if (Util.checkInternetConnection(TwitterShareActivity.this)) {
				// loginThread runs doLogIn off the main thread, because the request token fetch is
				// a network call.
				Thread thread = new Thread(null, loginThread,
						"MagentoBackground");
				thread.start();
			} else {
				Toast.makeText(TwitterShareActivity.this,
						"No access to Internet!", 3000).show();
			}

		} else if (v == logoutBtn) {
			doLogOut();
		}

	}

	/**
	 * Background Async Task to Update Status
	 * */
	class updateTwitterStatus extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so it stays up until onPostExecute dismisses it.
			pDialog = new ProgressDialog(TwitterShareActivity.this);
			pDialog.setMessage("Updating to twitter...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Posts the given status text to Twitter
		 * */
		protected String doInBackground(String... args) {
			Log.d("Tweet Text", "> " + args[0]);
			String status = args[0];
			// Builds a separate client from the stored pair rather than mTwitter, so sharing works
			// after a restart without any login having run in this instance.
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(Constants.CONSUMER_KEY);
			builder.setOAuthConsumerSecret(Constants.CONSUMER_SECRET);
			builder.setOAuthAccessToken(accessToken);
			builder.setOAuthAccessTokenSecret(accessTokenSecret);
			Configuration conf = builder.build();
			Twitter twitter = new TwitterFactory(conf).getInstance();

			try {
				// Update status
				x = Math.random();
				twitter.updateStatus(status + "\n" + x);
			} catch (TwitterException e) {
				// Error in updating status
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog and
		 * close the screen
		 **/
		protected void onPostExecute(String file_url) {
			// Runs on the UI thread after doInBackground; it dismisses the dialog, shows a toast
			// and finishes the activity.
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(),
							"Status tweeted successfully", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			});
		}
	}
}
