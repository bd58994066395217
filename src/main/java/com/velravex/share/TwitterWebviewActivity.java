/*
 * Hosts a WebView that loads the address from the "URL" extra and watches each navigation. The
 * first navigation to an address starting with twitter_callback ends the activity with RESULT_OK
 * and that address's oauth_verifier query parameter as a result extra. The caller therefore has to
 * start it for a result to receive the verifier.
 */
package com.velravex.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velravex.R;

/**
 * Shows Twitter's login page from the "URL" extra. When the page heads for the twitter_callback
 * address, its oauth_verifier goes back to the caller as the "oauth_verifier" extra.
 */
public class TwitterWebviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String callbackURL = getString(R.string.twitter_callback);

		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other address returns false, so the WebView loads it itself and the login
				// pages carry on.
				if (!url.startsWith(callbackURL)) {
					return false;
				}
				Intent result = new Intent();
				// If the callback address has no oauth_verifier parameter, getQueryParameter
				// returns null and the extra is stored as null.
				result.putExtra("oauth_verifier", Uri.parse(url).getQueryParameter("oauth_verifier"));
				setResult(RESULT_OK, result);
				finish();
				// Returning true stops the WebView from loading the callback address itself once
				// the result is set.
				return true;
			}
		});
		setContentView(webView);
		// getStringExtra returns null when the caller supplied no "URL" extra.
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
