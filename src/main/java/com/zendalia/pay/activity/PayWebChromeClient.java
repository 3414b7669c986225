/*
 * Closes PayActivity's loading dialog once the WebView reports 100% progress.
 */
package com.zendalia.pay.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class PayWebChromeClient extends WebChromeClient {

    final PayActivity activity;

    PayWebChromeClient(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress values below 100 leave the dialog showing.
        if (newProgress == 100) {
            activity.dismissMyLoading();
        }
    }

}
