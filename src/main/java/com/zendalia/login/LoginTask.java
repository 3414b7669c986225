/*
 * Runs the first login step off the main thread: it shows the shared loading dialog, fetches login
 * info through LoginApi, then dismisses the dialog. When the reply has "a" equal to "1", it opens
 * the login page from "b" through ZENDALIALogin.login. A missing or empty reply shows an error
 * toast instead.
 */
package com.zendalia.login;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zendalia.login.api.LoginApi;

import org.json.JSONObject;

final class LoginTask extends AsyncTask {

	private Context context;
	private String product;

	public LoginTask(Context context, String product) {
		this.context = context;
		this.product = product;
	}

	protected void onPreExecute() {
		ZENDALIALogin.showLoading(false, "正在加载..", context);
	}

	protected void onPostExecute(Object obj) {
		ZENDALIALogin.dismissMyLoading();
		JSONObject object = (JSONObject) obj;
		String loginObj = String.valueOf(object);
		// String.valueOf turns a null reply into "null", so the explicit null test catches a
		// failed parse, while "{}" catches a reply that parsed but holds nothing.
		if (object == null || loginObj.equals("{}")) {
			Toast.makeText(context, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		// "a" == "1" means the server returned a login page URL in "b"
		if (object.optString("a", "0").equals("1")) {
			String url = object.optString("b", " ");
			ZENDALIALogin.login(context, url, product);
		}
	}

	protected Object doInBackground(Object[] params) {
		// fetchLoginInfo is static, so getInstance here only makes sure the shared LoginApi
		// exists.
		LoginApi loginApi = LoginApi.getInstance(context);
		return loginApi.fetchLoginInfo();
	}
}
