package com.zendalia;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

// Robolectric's WebView does not record postUrl: this keeps the last one.
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {
	String url;
	byte[] data;

	@Implementation
	protected void postUrl(String url, byte[] data) {
		this.url = url;
		this.data = data;
	}
}
