package com.zendalia.login;

public interface ZENDALIALoginIF {

	public abstract void onLoginResult(String paramString1, String paramString2);

}
