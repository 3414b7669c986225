/*
 * Hosts the login web page in a rounded, transparent WebView that fills part of the screen.
 * onCreate gathers the subscriber and device ids, the stored user id, the manifest channel and the
 * app code, encodes them, and POSTs them to the URL from the intent. The page calls back through
 * the "AppContext" bridge. token saves the user id, runs TokenLoginTask, starts FloatWindowService
 * and may ask to enable the floating button; finishActivity closes the screen. loginCallback is
 * static and set before launch by setOnLoginCall.
 */
package com.zendalia.login.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.zendalia.login.ZENDALIALoginIF;
import com.zendalia.login.service.FloatWindowService;
import com.zendalia.resource.StringEncoder;
import com.zendalia.resource.WebViewConfigurer;

import java.net.URLEncoder;

public class LoginActivity extends Activity {
	private int width;
	private int height;
	private String imsiInfo;
	private String imeiInfo;
	private String channelInfo;
	private String userInfo;
	private RoundedWebView webView;
	Context context;
	/**
	 * Set in getInfo during onCreate and used later by token and NoMoreHintListener, so getInfo
	 * must run before the page can call token.
	 */
	SharedPreferences sharedPreferences;
	private static ProgressDialog loadingDialog = null;
	/**
	 * Static so ZENDALIALogin can set it before this activity exists; TokenLoginTask reads it to
	 * report a successful login.
	 */
	static ZENDALIALoginIF loginCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager mWm = (WindowManager) getBaseContext().getSystemService(
				Context.WINDOW_SERVICE);
		this.width = mWm.getDefaultDisplay().getWidth();
		this.height = mWm.getDefaultDisplay().getHeight();
		LinearLayout layout = createLayout();
		setContentView(layout);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		// Must run before the payload is built, since it fills imsiInfo, imeiInfo and userInfo; a
		// null id is concatenated as the text null.
		getInfo();
		channelInfo = getAppMetaData(this, "ZY_CHANNEL_ID");
		String url = getIntent().getStringExtra("url");
		String a = "\"a\":\"" + this.imsiInfo + "\"";
		String b = "\"b\":\"" + this.imeiInfo + "\"";
		String c = "\"c\":\"" + getIntent().getStringExtra("appCode") + "\"";
		String d = "\"d\":\"" + this.channelInfo + "\"";
		String f = "\"f\":\"" + this.userInfo + "\"";
		// The values are joined without escaping, giving the shape
		// {"e":{"a":imsi,"b":imei,"c":appCode,"d":channel,"f":userId}}.
		String e = "\"e\":{" + a + "," + b + "," + c + "," + d + "," + f + "}";
		String content = "{" + e + "}";
		// Encoded JSON, then Base64 (no wrap), then URL-encoded for the POST body
		String cont = StringEncoder.encode(content);
		try {
			cont = Base64.encodeToString(cont.getBytes(),
					Base64.NO_WRAP);
			cont = URLEncoder.encode(cont, "UTF-8");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// The body is form-encoded, so reqContent was URL-encoded first; otherwise the Base64
		// characters +, / and = would be altered on decoding.
		String postData = "reqContent=" + cont + "&version=2.0.2&type=1";
		webView.postUrl(url, postData.getBytes());
	}

	@SuppressLint("JavascriptInterface")
	private LinearLayout createLayout() {
		LinearLayout layout = new LinearLayout(this.context);
		if (this.width < this.height) {
			this.width = (this.width / 5 * 4);
			this.height /= 3;
		} else {
			this.width /= 2;
			this.height = (this.height / 5 * 3);
		}
		layout.setLayoutParams(new LinearLayout.LayoutParams(this.width,
				this.height));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		this.webView = new RoundedWebView(this.context);
		this.webView.setLayoutParams(new ViewGroup.LayoutParams(this.width, this.height));
		this.webView.setSize(this.width, this.height);
		this.webView.setBackgroundColor(Color.TRANSPARENT);
		WebViewConfigurer.configure(this.webView);
		this.webView.setWebViewClient(new LoginWebViewClient(this));
		// Exposes this activity's @JavascriptInterface methods, token and finishActivity, to the
		// page as AppContext.
		this.webView.addJavascriptInterface(this, "AppContext");
		layout.addView(this.webView);
		return layout;
	}

	public static void setOnLoginCall(ZENDALIALoginIF call) {
		loginCallback = call;
	}

	@JavascriptInterface
	public void token(String token, String userId) {
		SharedPreferences.Editor ed = sharedPreferences.edit();
		ed.putString("userInfo", userId);
		ed.commit();
		TokenLoginTask task = new TokenLoginTask(context, token, userId);
		task.execute();
		initFloatWindowService(context, token, userId);
		// The default "ZENDALIA" is never "yes", so the prompt keeps appearing until the user
		// picks the no-more-hint button, which stores "yes".
		String hasfloat = sharedPreferences.getString("float", "ZENDALIA");
		if (hasfloat.equals("yes")) {
			return;
		}
		// The floating-button prompt is shown only on one manufacturer's devices. Its negative
		// button opens the app details settings through AppSettingsListener.
		if (Build.MANUFACTURER.equals("Xiaomi")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否开启悬浮按钮?");
			builder.setPositiveButton("否，不再提示", new NoMoreHintListener(this));
			builder.setNegativeButton("是，去打开", new AppSettingsListener(this));
			builder.create().show();
		}
	}

	private void initFloatWindowService(Context context, String token,
			String userId) {
		Intent floatWindowIntent = new Intent(context,
				FloatWindowService.class);
		String key = getRunningPackageName(context);
		floatWindowIntent.putExtra("key", key);
		floatWindowIntent.putExtra("userId", userId);
		floatWindowIntent.putExtra("token", token);
		context.startService(floatWindowIntent);
	}

	/**
	 * Returns the package of the top activity in the most recent task; it is used as the service
	 * key and as the settings-page package.
	 */
	final String getRunningPackageName(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getRunningTasks(1).get(0).topActivity
				.getPackageName();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@JavascriptInterface
	public void finishActivity() {
		finish();
	}

	/**
	 * Reads a string meta-data value for key from this package's manifest. It returns null when
	 * ctx or key is missing, when the package lookup fails or when the key is absent; a missing
	 * ZY_CHANNEL_ID, for example, puts null in field d.
	 */
	public static String getAppMetaData(Context ctx, String key) {
		if ((ctx == null) || (TextUtils.isEmpty(key))) {
			return null;
		}
		String resultData = null;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				if ((applicationInfo != null) && (applicationInfo.metaData != null)) {
					resultData = applicationInfo.metaData.getString(key);
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return resultData;
	}

	private void getInfo() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		this.imsiInfo = mTelephonyMgr.getSubscriberId();
		this.imeiInfo = mTelephonyMgr.getDeviceId();
		sharedPreferences = getSharedPreferences("ZENDALIA", Context.MODE_PRIVATE);
		userInfo = sharedPreferences.getString("userInfo", "ZENDALIA");
	}

	/**
	 * Uses the same lazy single-dialog scheme as ZENDALIALogin.showLoading but with its own static
	 * dialog; TokenLoginTask shows and dismisses it.
	 */
	static void showLoading(boolean disappear, String str, Context context) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setCancelable(disappear);
		}
		loadingDialog.show();
		loadingDialog.setMessage(str);
	}

	static void dismissMyLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
