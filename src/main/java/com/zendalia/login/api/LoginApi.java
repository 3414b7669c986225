/*
 * Holds the two login HTTP calls. fetchLoginInfo GETs the login-info endpoint, and loginWithToken
 * POSTs the percent-encoded token. Both parse the reply as JSON and return null when parsing
 * throws JSONException. getInstance keeps one process-wide instance built from the first context
 * passed.
 */
package com.zendalia.login.api;

import android.content.Context;
import android.net.Uri;

import com.zendalia.resource.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginApi {
	private static LoginApi instance;
	private Context context;
	private NetworkUtil client;

	private LoginApi(Context context) {
		this.context = context;
		this.client = NetworkUtil.getInstance();
	}

	/**
	 * Once the instance exists, later contexts are ignored; synchronized keeps two threads from
	 * building two instances.
	 */
	public static synchronized LoginApi getInstance(Context context) {
		if (instance == null) {
			instance = new LoginApi(context);
		}
		return instance;
	}

	public static JSONObject fetchLoginInfo() {
		String url = "https://sdk-api.example/loginControllerAction/tologin.action";
		JSONObject object = null;
		try {
			String result = NetworkUtil.get(url);
			object = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	public static JSONObject loginWithToken(String token) {
		String url = "https://sdk-api.example/loginControllerAction/tologintoken.action";
		JSONObject object = null;
		try {
			// Uri.encode percent-encodes the token so characters such as & or = cannot split the
			// form field.
			String result = NetworkUtil.post(url, "token=" + Uri.encode(token));
			object = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

}
