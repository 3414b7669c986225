/*
 * Keeps navigation to the login start page's origin inside the WebView and sends any other URL to
 * an outside browsable activity.
 */
package com.zendalia.login.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LoginWebViewClient extends WebViewClient {
	final Activity activity;

	LoginWebViewClient(Activity activity) {
		this.activity = activity;
	}

	// Pages on the start page's own origin stay in this WebView, where the
	// "AppContext" bridge is available; any other address opens outside it.
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url == null) {
			// A null URL is swallowed: returning true stops the WebView from loading anything.
			return true;
		}
		Uri target = Uri.parse(url);
		String startUrl = activity.getIntent().getStringExtra("url");
		if (startUrl != null && sameOrigin(Uri.parse(startUrl), target)) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, target);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		// Returned even when no activity could handle the URL, so the WebView never loads a
		// foreign page itself.
		return true;
	}

	/**
	 * Origins match on scheme and host, ignoring case, and on exact port. getPort is -1 when no
	 * port is written, so a URL without a port and the same URL with an explicit 443 count as
	 * different.
	 */
	private static boolean sameOrigin(Uri a, Uri b) {
		if (a.getScheme() == null || a.getHost() == null) {
			return false;
		}
		return a.getScheme().equalsIgnoreCase(b.getScheme())
				&& a.getHost().equalsIgnoreCase(b.getHost())
				&& a.getPort() == b.getPort();
	}
}
