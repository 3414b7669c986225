package com.zendalia.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zendalia.ZENDALIA;
import com.zendalia.ZYSDKIF;
import com.zendalia.login.activity.LoginActivity;
import com.zendalia.pay.ZENDALIAPayIF;
import com.zendalia.resource.NetworkUtil;

public class ZENDALIALogin implements ZYSDKIF {
	private static ProgressDialog loadingDialog = null;

	private ZENDALIALogin() {

	}

	public static final void init() {
		ZENDALIALogin login = new ZENDALIALogin();
		ZENDALIA.setOnPayCall(login);
	}

	@Override
	public void onPayCall(Context context, String out_trade_no, String subject,
			String pay_price, String product_id, String productType,
			String serverName, ZENDALIAPayIF iPayCall) {

	}

	@Override
	public void onLoginCall(Context context, String productType,
			ZENDALIALoginIF iLoginCall) {
		initLogin(context, productType, iLoginCall);

	}

	private static void initLogin(Context context, String productType,
			ZENDALIALoginIF iLoginCall) {
		LoginActivity.setOnLoginCall(iLoginCall);
		boolean netWorkState = NetworkUtil.isConnected(context);
		if (!netWorkState) {
			Toast.makeText(context, "网路连接失败,请稍后再试！", Toast.LENGTH_SHORT).show();
		}
		LoginTask loginTask = new LoginTask(context, productType);
		loginTask.execute();
	}

	static void login(Context context, String loginUrl, String productType) {
		Intent i = new Intent(context, LoginActivity.class);
		i.putExtra("url", loginUrl);
		i.putExtra("appCode", productType);
		context.startActivity(i);
	}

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
