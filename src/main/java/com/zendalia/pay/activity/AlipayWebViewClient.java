/*
 * Intercepts every navigation in the activity's WebView. URLs matched by parseScheme are parsed
 * into an intent and handed to another app, and all other URLs are reloaded through
 * WebViewConfigurer.loadUrl.
 */
package com.zendalia.pay.activity;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zendalia.resource.WebViewConfigurer;

final class AlipayWebViewClient extends WebViewClient {

    final AlipayActivity activity;

    AlipayWebViewClient(AlipayActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true in both branches, so the WebView itself never loads the URL.
     */
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (activity.parseScheme(url)) {
            try {
                // Clearing the component and selector and adding BROWSABLE keeps the parsed URI
                // from naming an explicit target.
                Intent intent = Intent.parseUri(url,
                        Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (Exception e) {
            	// A parse failure or a missing handler app ends in a toast saying no payment app
            	// was found.
            	Log.i("ZENDALIA", e.toString());
            	Toast.makeText(activity, "未找到可完成支付的应用", Toast.LENGTH_SHORT).show();
            }
        } else {
            WebViewConfigurer.loadUrl(view, url, activity);
        }
        return true;
    }

}
