/*
 * Holds the five string fields of a unified-order JSON answer, read once in the constructor and
 * exposed through getters; any key missing from the JSON leaves its field null.
 */
package com.zendalia.pay.model;

import org.json.JSONObject;

// The unified order's answer from the SDK's server.
public final class PayResponse {
	private String return_code;
	private String return_msg;
	private String result_code;
	private String prepay_id;
	private String prepay_url;

	/**
	 * UnifiedOrderClient builds it only after checking that return_code is present.
	 */
	public PayResponse(JSONObject object) {
		return_code = object.optString("return_code", null);
		return_msg = object.optString("return_msg", null);
		result_code = object.optString("result_code", null);
		prepay_id = object.optString("prepay_id", null);
		prepay_url = object.optString("prepay_url", null);
	}

	public String getReturn_code() {
		return return_code;
	}

	public String getReturn_msg() {
		return return_msg;
	}

	public String getResult_code() {
		return result_code;
	}

	public String getPrepay_id() {
		return prepay_id;
	}

	public String getPrepay_url() {
		return prepay_url;
	}
}
