/*
 * Static entry point for the host app: login and pay pass every argument unchanged to the ZYSDKIF
 * stored by setOnPayCall. That call must come first, because with none stored both methods throw
 * NullPointerException.
 */
package com.zendalia;

import android.content.Context;

import com.zendalia.login.ZENDALIALoginIF;
import com.zendalia.pay.ZENDALIAPayIF;

public final class ZENDALIA {
	private static ZYSDKIF sdk;

	private ZENDALIA() {

	}

	public static void setOnPayCall(ZYSDKIF call) {
		sdk = call;
	}

	public static void login(Context context, String productType,
			ZENDALIALoginIF iLoginCall) {
		sdk.onLoginCall(context, productType, iLoginCall);
	}

	public static void pay(Context context, String out_trade_no,
			String subject, String pay_price, String product_id,
			String productType, String serverName, ZENDALIAPayIF iPayCall) {
		sdk.onPayCall(context, out_trade_no, subject, pay_price, product_id,
				productType, serverName, iPayCall);
	}
}
