package com.zendalia.resource;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class WebViewConfigurer {

	private WebViewConfigurer() {

	}

	// The pages call the "AppContext" bridge and keep state in DOM storage.
	@SuppressLint("SetJavaScriptEnabled")
	public static void configure(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}

	// Loads url in the view. Only pages of the SDK's server keep the
	// "AppContext" bridge; the change holds from that page on.
	public static void loadUrl(WebView webView, String url, Object bridge) {
		if (url.startsWith(NetworkUtil.SERVER + "/")) {
			webView.addJavascriptInterface(bridge, "AppContext");
		} else {
			webView.removeJavascriptInterface("AppContext");
		}
		webView.loadUrl(url);
	}
}
