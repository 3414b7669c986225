/*
 * Requests a unified order off the main thread and, on success, opens the returned prepay page.
 * onPreExecute shows PayActivity's dialog, doInBackground calls UnifiedOrderClient and returns a
 * PayResponse or null, and onPostExecute runs on the main thread to close the dialog. It then
 * shows a toast for each failure, or stores prepay_id and launches PayPageLauncher.
 */
package com.zendalia.pay.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendalia.pay.model.PayResponse;
import com.zendalia.pay.net.UnifiedOrderClient;
import com.zendalia.pay.ui.PayPageLauncher;

/**
 * Raw AsyncTask, so the background result arrives as Object and is cast back to PayResponse.
 */
final class WxPayTask extends AsyncTask {

    final PayActivity activity;

    private String price;
    private String propsInfo;
    private String detail;
    private String clientIp;
	private String userId;

    /**
     * The userid argument receives the userInfo string that page script passes to
     * PayActivity.wxPay.
     */
    public WxPayTask(PayActivity activity, String price, String propsinfo, String userid, String detail, String clientIp) {

        this.activity = activity;
        this.price = price;
        this.propsInfo = propsinfo;
		this.userId = userid;
        this.detail = detail;
        this.clientIp = clientIp;

    }

    protected final void onPreExecute() {
        activity.showLoading(false, "正在加载订单..");
    }

    protected final void onPostExecute(Object result) {
        PayResponse response = (PayResponse) result;
        activity.dismissMyLoading();
        // A null response means the request produced no result and shows a busy toast.
        if (response == null) {
            Toast.makeText(activity, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            // return_code is checked first; result_code and a non-empty prepay_id must then both
            // hold, or a busy toast is shown.
            if (!"SUCCESS".equalsIgnoreCase(response.getReturn_code())) {
                Toast.makeText(activity, response.getReturn_msg(), Toast.LENGTH_SHORT).show();
            } else {
                if (("SUCCESS".equalsIgnoreCase(response.getResult_code())) && (!TextUtils.isEmpty(response.getPrepay_id()))) {

                    activity.prepay_id = response.getPrepay_id();
                    // Example: a prepay_url of ".../p?id=1" becomes ".../p?id=1&type=android".
                    final String prepayUrl = response.getPrepay_url() + "&type="
                            + "android";

                    // Only the first task after wxPay sets the counter to 1 launches the page;
                    // raising it to 2 blocks any later result.
                    if(PayActivity.wxPayLoading == 1){
	                    PayPageLauncher launcher = new PayPageLauncher(activity, true);
	                    launcher.launch(prepayUrl);
	                    PayActivity.wxPayLoading++;
					}

                } else {
                    Toast.makeText(activity, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    protected final Object doInBackground(Object... params) {
        UnifiedOrderClient.getInstance(this.activity);
        // Runs on a background thread; the returned response, or null, is passed to onPostExecute.
        return UnifiedOrderClient.unifiedOrder(this.price, this.propsInfo, this.userId, this.detail, this.clientIp);
    }
}
