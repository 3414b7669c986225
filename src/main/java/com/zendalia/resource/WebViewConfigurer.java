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
}
