/*
 * Second login step: sends the page's token to LoginApi.loginWithToken in the background. When
 * "state" is "1", it reports the server's token with the user id through
 * LoginActivity.loginCallback; otherwise it shows an error toast. It shows and dismisses
 * LoginActivity's loading dialog.
 */
package com.zendalia.login.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zendalia.login.api.LoginApi;

import org.json.JSONObject;

final class TokenLoginTask extends AsyncTask {
	private Context context;
	private String userInfo;
	private String token;

	public TokenLoginTask(Context context, String token, String userId) {
		this.context = context;
		this.token = token;
		this.userInfo = userId;
	}

	protected void onPreExecute() {
		LoginActivity.showLoading(false, "正在加载..", context);
	}

	protected void onPostExecute(Object obj) {
		LoginActivity.dismissMyLoading();
		JSONObject object = (JSONObject) obj;
		// A null reply and a missing state, which defaults to "0", both take the error branch; a
		// missing token is reported as a single space.
		if (object != null && object.optString("state", "0").equals("1")) {
			LoginActivity.loginCallback.onLoginResult(
					object.optString("token", " "), userInfo);
		} else {
			Toast.makeText(context, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	protected Object doInBackground(Object[] params) {
		LoginApi loginApi = LoginApi.getInstance(context);
		return loginApi.loginWithToken(token);
	}
}
