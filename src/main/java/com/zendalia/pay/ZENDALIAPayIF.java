/*
 * Callback that receives the payment outcome as a single string.
 */
package com.zendalia.pay;

public interface ZENDALIAPayIF {

	public abstract void onPayResult(String result);

}
