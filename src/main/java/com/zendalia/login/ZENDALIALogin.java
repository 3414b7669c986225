/*
 * Connects the SDK's login and pay entry points to this module's activities. init registers one
 * instance as the pay-call handler. onLoginCall checks connectivity and starts LoginTask, whose
 * result opens LoginActivity through login. onPayCall gives the pay callback to both pay
 * activities and starts PayActivity with the order details and the device IPv4 address. One static
 * loading dialog is shared by showLoading and dismissMyLoading.
 */
package com.zendalia.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zendalia.ZENDALIA;
import com.zendalia.ZYSDKIF;
import com.zendalia.login.activity.LoginActivity;
import com.zendalia.pay.ZENDALIAPayIF;
import com.zendalia.pay.activity.AlipayActivity;
import com.zendalia.pay.activity.PayActivity;
import com.zendalia.resource.NetworkUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class ZENDALIALogin implements ZYSDKIF {
	/**
	 * Created lazily by showLoading and nulled by dismissMyLoading, so the next show builds a
	 * fresh dialog bound to the caller's context.
	 */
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
		PayActivity.setOnPayCall(iPayCall);
		AlipayActivity.setOnPayCall(iPayCall);
		Intent i = new Intent(context, PayActivity.class);
		i.putExtra("url", "https://sdk-api.example/payControllerAction/topay.action");
		// This is the id that LoginActivity.token saves under "userInfo"; before any login it is
		// the default "ZENDALIA".
		i.putExtra("userId", context.getSharedPreferences("ZENDALIA", Context.MODE_PRIVATE)
				.getString("userInfo", "ZENDALIA"));
		i.putExtra("propsInfo", subject);
		// Integer.parseInt throws NumberFormatException for a price such as "6.00", so pay_price
		// must be a whole-number string.
		i.putExtra("price", Integer.parseInt(pay_price));
		i.putExtra("sign", out_trade_no);
		i.putExtra("detail", product_id);
		i.putExtra("spbill_create_ip", getIpAddress());
		context.startActivity(i);
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order. If there is
	 * none, or enumeration throws SocketException, it returns 127.0.0.1.
	 */
	private static String getIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface
					.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	@Override
	public void onLoginCall(Context context, String productType,
			ZENDALIALoginIF iLoginCall) {
		initLogin(context, productType, iLoginCall);

	}

	/**
	 * The callback is registered before the connectivity check. When offline, a toast is shown and
	 * no login request is made.
	 */
	private static void initLogin(Context context, String productType,
			ZENDALIALoginIF iLoginCall) {
		LoginActivity.setOnLoginCall(iLoginCall);
		boolean netWorkState = NetworkUtil.isConnected(context);
		if (!netWorkState) {
			Toast.makeText(context, "网路连接失败,请稍后再试！", Toast.LENGTH_SHORT).show();
			return;
		}
		LoginTask loginTask = new LoginTask(context, productType);
		loginTask.execute();
	}

	/**
	 * Called from LoginTask.onPostExecute with the server's login URL. productType travels as
	 * "appCode" and becomes the "c" field that LoginActivity posts.
	 */
	static void login(Context context, String loginUrl, String productType) {
		Intent i = new Intent(context, LoginActivity.class);
		i.putExtra("url", loginUrl);
		i.putExtra("appCode", productType);
		context.startActivity(i);
	}

	/**
	 * disappear is applied as the cancelable flag only when a new dialog is built; a reused dialog
	 * keeps its first setting and context.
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
