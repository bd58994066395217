/*
 * Holds the preference keys for the stored Twitter access token pair and the OAuth consumer key
 * and secret.
 */
package com.velravex.share;

public class Constants {
	public static final String PREF_KEY_OAUTH_TOKEN = "twitter_access_token";
	public static final String PREF_KEY_OAUTH_SECRET = "twitter_access_token_secret";

	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
}
