/*
 * Sends an order to the SDK server's unifiedorder action as a URL-encoded form and turns the JSON
 * answer into a PayResponse. The getInstance singleton keeps the first Context it is given;
 * unifiedOrder is static and uses neither.
 */
package com.zendalia.pay.net;

import android.content.Context;

import com.zendalia.pay.model.PayResponse;
import com.zendalia.resource.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UnifiedOrderClient {
	private static UnifiedOrderClient instance;
	private Context context;
	private NetworkUtil client;

	private UnifiedOrderClient(Context context) {
		this.context = context;
		this.client = NetworkUtil.getInstance();
	}

	public static synchronized UnifiedOrderClient getInstance(Context context) {
		if (instance == null) {
			instance = new UnifiedOrderClient(context);
		}
		return instance;
	}

	// Places the order with the SDK's server; null when the request or its
	// answer fails.
	public static PayResponse unifiedOrder(String price, String propsInfo,
			String userId, String detail, String clientIp) {
		String url = "https://sdk-api.example/payControllerAction/unifiedorder.action";
		try {
			// Each value is UTF-8 percent-encoded; propsInfo, userId, detail and clientIp go
			// through String.valueOf, so a null one is sent as the text null.
			String body = "price=" + URLEncoder.encode(price, "UTF-8")
					+ "&propsInfo=" + URLEncoder.encode(String.valueOf(propsInfo), "UTF-8")
					+ "&userId=" + URLEncoder.encode(String.valueOf(userId), "UTF-8")
					+ "&detail=" + URLEncoder.encode(String.valueOf(detail), "UTF-8")
					+ "&spbill_create_ip=" + URLEncoder.encode(String.valueOf(clientIp), "UTF-8");
			// On failure NetworkUtil.post answers {}, which has no return_code and so gives null;
			// an HTML answer throws JSONException here and also gives null.
			JSONObject object = new JSONObject(NetworkUtil.post(url, body));
			if (!object.has("return_code")) {
				return null;
			}
			return new PayResponse(object);
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
