/*
 * Shows a full-screen WebView that renders the HTML passed in the "url" intent extra, with a
 * loading dialog that cannot be cancelled and stays up until the page finishes.
 * AlipayWebViewClient routes each navigation: URLs that parseScheme matches become intents for
 * another app, and all others go through WebViewConfigurer.loadUrl. AlipayWebChromeClient closes
 * the dialog when progress reaches 100. Page script reaches this activity as "AppContext" to close
 * it or to pass a result string to the static callback, which setOnPayCall must register before
 * the page calls call().
 */
package com.zendalia.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.zendalia.pay.ZENDALIAPayIF;
import com.zendalia.resource.WebViewConfigurer;

import java.nio.charset.StandardCharsets;

public class AlipayActivity extends Activity {

    /**
     * Both dimensions are MATCH_PARENT, so the layout and the WebView fill the screen.
     */
    private int windowWidth = LayoutParams.MATCH_PARENT; // The height and width of the window
    private int windowHeight = LayoutParams.MATCH_PARENT;
    private Context con;

    private WebView webView; // The core webviews
    private ProgressDialog loadingDialog = null;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must be set before createView, which builds the layout and the WebView with this
        // context.
        this.con = this;

        // createView also assigns webView, so it must run before loadData below uses it.
        setContentView(createView());

        String url = getIntent().getStringExtra("url");

        // The extra holds HTML markup, not an address. Sending it as UTF-8 Base64 with the
        // "base64" encoding stops characters such as '#' or '%' in the markup from being read as
        // URL escapes.
        webView.loadData(Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                "text/html; charset=UTF-8", "base64");
    }

    @SuppressLint("JavascriptInterface")
    private LinearLayout createView() {
        // The main window, placed in the core webviews and other controls
        LinearLayout myLayout = new LinearLayout(con);
        myLayout.setLayoutParams(new LayoutParams(windowWidth, windowHeight));
        myLayout.setOrientation(LinearLayout.HORIZONTAL);
        myLayout.setGravity(Gravity.CENTER_VERTICAL);

        // The dialog is not cancelable, so it stays until dismissMyLoading runs at 100% progress.
        showLoading(false, "正在加载..");

        // The core of webview settings
        webView = new WebView(con);
        webView.setLayoutParams(new LayoutParams(windowWidth, windowHeight));
        WebViewConfigurer.configure(webView);

        // Set the WebView when loading the interface
        webView.setWebViewClient(new AlipayWebViewClient(this));
        webView.setWebChromeClient(new AlipayWebChromeClient(this));
        // Page script sees this activity's @JavascriptInterface methods, finishActivity and call,
        // as window.AppContext.
        webView.addJavascriptInterface(this, "AppContext");
        myLayout.addView(webView);
        return myLayout;
    }


    /**
     * An existing dialog is reused, so canCancel only takes effect when the dialog is first
     * created.
     */
    private void showLoading(boolean canCancel, String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(canCancel);
        }
        loadingDialog.show();
        loadingDialog.setMessage(message);
    }

    /**
     * Clearing the field lets the next showLoading build a new dialog; a later call does nothing.
     */
    final void dismissMyLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Returns true when the URL contains the payment-app path, so the client launches an intent
     * instead of loading it.
     */
    final boolean parseScheme(String url) {
        if (url.contains("platformapi/startApp")) {   // Determine  whether the alipay payment
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void finishActivity() {
        this.finish();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    /**
     * Static, so it is shared by every instance and outlives the activity; the last registered
     * callback receives all results.
     */
    private static ZENDALIAPayIF payCallback;

	public static void setOnPayCall(ZENDALIAPayIF call) {
		payCallback = call;
	}
	
	/**
	 * Bridge methods run on a WebView background thread, not the main thread, so onPayResult runs
	 * there too.
	 */
	@JavascriptInterface
	public void call(String result){
		payCallback.onPayResult(result);
	}
}
