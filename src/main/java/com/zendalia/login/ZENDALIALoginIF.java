/*
 * Callback that receives the login token and user id after a successful token login.
 */
package com.zendalia.login;

public interface ZENDALIALoginIF {

	public abstract void onLoginResult(String token, String userId);

}
