/*
 * Contract for the implementation behind ZENDALIA: once stored through ZENDALIA.setOnPayCall, it
 * receives each login and pay call with the host's arguments as they were passed.
 */
package com.zendalia;

import android.content.Context;

import com.zendalia.login.ZENDALIALoginIF;
import com.zendalia.pay.ZENDALIAPayIF;

public interface ZYSDKIF {

	public abstract void onLoginCall(Context context, String productType,
			ZENDALIALoginIF iLoginCall);

	public abstract void onPayCall(Context context, String out_trade_no,
			String subject, String pay_price, String product_id,
			String productType, String serverName, ZENDALIAPayIF iPayCall);

}
