/*
 * Turns a response body into status, msg and data through the one factory parse; nothing is set
 * after that.
 */
package com.dorvebex.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer {status, msg, data}; text that is no JSON reads as status 0.
 */
public class MyResponse {
	private int status;
	private String msg;
	private JSONObject data;

	/**
	 * Missing keys do not throw: optInt gives 0, optString an empty string and optJSONObject null.
	 * Text that isn't JSON, or null text (which makes the JSONObject constructor throw
	 * NullPointerException), leaves msg and data null with status 0, so callers see a failed parse
	 * just as they see a server status of 0.
	 */
	public static MyResponse parse(String text) {
		MyResponse response = new MyResponse();
		try {
			JSONObject jo = new JSONObject(text);
			response.status = jo.optInt("status");
			response.msg = jo.optString("msg");
			response.data = jo.optJSONObject("data");
		} catch (JSONException e) {
			response.status = 0;
		} catch (NullPointerException e) {
			response.status = 0;
		}
		return response;
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public JSONObject getData() {
		return data;
	}
}
