/*
 * Opens a payment web page by POSTing a request built from device identifiers, manifest meta-data
 * and intent extras. onCreate assembles a JSON-style string, runs it through StringEncoder, Base64
 * and URL encoding, and posts it as reqContent. Page script then drives the payment through
 * "AppContext": wxPay starts a WxPayTask, alipayPay opens AlipayActivity with HTML, finishActivity
 * closes this activity, and call forwards a result to the static callback. The helper classes
 * share this activity's state: PayWebViewClient clears noPay, PayWebChromeClient closes the
 * dialog, and WxPayTask writes prepay_id and reads wxPayLoading.
 */
package com.zendalia.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.zendalia.pay.ZENDALIAPayIF;
import com.zendalia.resource.StringEncoder;
import com.zendalia.resource.WebViewConfigurer;

import java.net.URLEncoder;

public class PayActivity extends Activity {

    private int windowWidth = LayoutParams.MATCH_PARENT;          // The height and width of the window
    private int windowHeight = LayoutParams.MATCH_PARENT;
    /**
     * wxPay sets this to 1. WxPayTask launches the payment page only when it is 1 and then raises
     * it, so a second finished task launches nothing unless wxPay has reset it in between.
     */
    static int wxPayLoading;
    private WebView webView;                                       // core webview
    private Context con;
    private ProgressDialog loadingDialog = null;

    private String imsiinfo;
    private String imeiinfo;
    /**
     * WxPayTask stores the prepay id of the last successful order here.
     */
    String prepay_id;
    private String channelinfo;
    private String channel2info;
    private String customerinfo;
	
	private boolean wxPay;
	/**
	 * Starts true in onCreate; PayWebViewClient sets it false on the first intercepted navigation.
	 */
	boolean noPay;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        con = this;

        setContentView(createView());
		
		// Fills imsiinfo and imeiinfo, so it must run before they are concatenated below.
		getInfo();
		
		wxPay = false;
		noPay = true;
		
		// Each lookup returns null when the key is absent; a null channel2info selects the plain
		// sign format below.
		channelinfo = getAppMetaData(this,"ZY_CHANNEL_ID");
		customerinfo = getAppMetaData(this,"ZY_CUSTOMER_ID");
		channel2info = getAppMetaData(this,"ZY_CHANNEL");

        String url = getIntent().getStringExtra("url");
      	
      	// These locals shadow the fields of the same names. Values are inserted unescaped, and a
      	// null becomes the text null.
      	String imsiinfo = "\"a\":\""+this.imsiinfo+"\"";
        String imeiinfo = "\"b\":\""+this.imeiinfo+"\"";
        String userid = "\"c\":\""+getIntent().getStringExtra("userId")+"\"";
        String channelinfo = "\"d\":\""+this.channelinfo+"\"";
        String customerinfo = "\"e\":\""+this.customerinfo+"\"";
        
        // Example: "a":{"a":"I","b":"M","c":"u1","d":"D","e":"E"} for IMSI I, IMEI M, userId u1,
        // channel D and customer E.
        String userinfo = "\"a\":{"+imsiinfo+","+imeiinfo+","+userid+","+channelinfo+","+customerinfo+"}";

        String propsInfo = "\"a\":\""+getIntent().getStringExtra("propsInfo") +"\"";
        // A missing price extra defaults to 0, which gives "b":"0".
        String price = "\"b\":\""+getIntent().getIntExtra("price", 0)+"\"";
        
        String sign;
        // Example with channel CH, userId u1 and sign s1: "c":"CH||u1||s1"; without a channel it
        // is "c":"s1".
        if(channel2info == null){
	        sign = "\"c\":\""+getIntent().getStringExtra("sign")+"\"";
        }else{
        	sign = "\"c\":\""+channel2info+"||"+getIntent().getStringExtra("userId")+"||"+getIntent().getStringExtra("sign")+"\"";
        }
	        
	    String payinfo = "\"b\":{"+propsInfo+","+price+","+sign+"}";
                
		// The whole body is {"a":{...user...},"b":{...pay...}} before encoding.
		String encodeString = StringEncoder.encode("{"+userinfo+","+payinfo+"}");

		try {
			// URL-encoding after Base64 keeps '+', '/' and '=' intact in the form body. On an
			// exception, the value from the last successful step is posted.
			encodeString = Base64.encodeToString(encodeString.getBytes(),Base64.NO_WRAP);
			encodeString = URLEncoder.encode(encodeString,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String postParams = "reqContent="+encodeString+"&version=2.0.2&type=1";

    	// Sent as the POST body to the page URL from the intent extra.
    	webView.postUrl(url, postParams.getBytes());
    }

    @SuppressLint("JavascriptInterface")
    private LinearLayout createView() {
        // The main window, placed in the core webviews and other controls
        LinearLayout myLayout = new LinearLayout(con);
        myLayout.setLayoutParams(new LayoutParams(windowWidth, windowHeight));
        myLayout.setOrientation(LinearLayout.HORIZONTAL);
        myLayout.setGravity(Gravity.CENTER_VERTICAL);

        showLoading(false, "正在加载..");

        // The core of webview settings
        webView = new WebView(con);
        webView.setLayoutParams(new LayoutParams(windowWidth, windowHeight));
        WebViewConfigurer.configure(webView);

        // Set the WebView when loading the interface
        webView.setWebViewClient(new PayWebViewClient(this));
        webView.setWebChromeClient(new PayWebChromeClient(this));
        // Exposes finishActivity, wxPay, alipayPay and call to page script.
        webView.addJavascriptInterface(this, "AppContext");
        myLayout.addView(webView);
        return myLayout;
    }


    /**
     * Package-visible so WxPayTask can show its own message; canCancel only applies when a new
     * dialog is created.
     */
    final void showLoading(boolean canCancel, String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(canCancel);
        }
        loadingDialog.show();
        loadingDialog.setMessage(message);
    }

    final void dismissMyLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    final boolean parseScheme(String url) {
        // Matches either payment-app pattern, so both kinds of link are handed off as intents.
        if (url.contains("platformapi/startApp") || url.contains("weixin")) {   // alipay wxpay
            return true;
        } 
        return false;
    }

    private void getInfo() {

        // Either identifier can be null, for example with no SIM, and then appears as the text
        // null in the request.
        TelephonyManager mTm = (TelephonyManager) this.getSystemService(
                Context.TELEPHONY_SERVICE);
        imsiinfo = mTm.getSubscriberId();
        imeiinfo = mTm.getDeviceId();
    }

    /**
     * Returns null for a null context, an empty key, an unknown package, no meta-data bundle or a
     * missing key. Bundle.getString also returns null when the value is not a String, such as a
     * numeric meta-data value.
     */
    public static String getAppMetaData(Context ctx, String key) {
        if(ctx == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return resultData;
    }

    @JavascriptInterface
    public void finishActivity() {
        this.finish();
    }
    
    @JavascriptInterface
    public void wxPay(String userInfo) {
    	
    	wxPay = true;
    	// Arms the one-time launch that WxPayTask's onPostExecute checks.
    	wxPayLoading = 1;
        new WxPayTask(this, String.valueOf(getIntent().getIntExtra("price", 0)), 
        		getIntent().getStringExtra("propsInfo"), 
        		userInfo, 
        		getIntent().getStringExtra("detail"), 
        		getIntent().getStringExtra("spbill_create_ip")).execute();
    }
    
    @JavascriptInterface
    public void alipayPay(String htmlParams) {
    	
        Intent intent = new Intent(this, AlipayActivity.class);
        intent.putExtra("url",htmlParams);
        startActivity(intent);
    }
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    /**
     * Static and shared across instances; it must be set before the page calls call().
     */
    private static ZENDALIAPayIF payCallback;

	public static void setOnPayCall(ZENDALIAPayIF call) {
		payCallback = call;
	}
	
	@JavascriptInterface
	public void call(String result){
		payCallback.onPayResult(result);
	}
}
