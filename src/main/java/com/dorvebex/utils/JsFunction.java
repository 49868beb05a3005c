/*
 * Bridges JavaScript in a WebView to native screens. The page calls doAction with a JSON string,
 * and doAction wraps it in a Message under the key "jsResult". The handler then reads actionId and
 * starts the matching activity with fields from the same JSON. Unknown ids are ignored, and
 * malformed JSON or missing keys are logged and dropped.
 */
package com.dorvebex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorvebex.activity.FastInformActivity;
import com.dorvebex.activity.QuickRegisterActivity;
import com.dorvebex.guide.GuideActivity;
import com.dorvebex.lujiatongpublic.LoginActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsFunction {
	
	private Context context;
	private Activity activity;
	private WebView webView;

	/**
	 * Action codes matched against the page's actionId field, values 0 to 4.
	 */
	private static final int OPEN_REG = 0;
	
	private static final int OPEN_LOGIN = 1;
	
	private static final int CALL = 2;
	
	private static final int FAST_INFORM = 3;
	
	private static final int GUIDE = 4;
	
	public JsFunction(Context context,Activity activity ,WebView webView) {
		this.context = context;
		this.activity = activity;
		this.webView = webView;
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread constructing
	 * JsFunction, so it must be built on a Looper thread and activities start there, not on the
	 * JavaScript bridge thread.
	 */
	private final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String jsResult = b.getString("jsResult");
			Log.d("mytag", jsResult);
			try {
				JSONObject jo = new JSONObject(jsResult);
				// getInt throws when actionId is absent, skipping the switch entirely; e.g.
				// {"actionId":2,"message":"110"} opens the dialer with tel:110.
				int actionId = jo.getInt("actionId");
				Intent intent = new Intent();
				switch (actionId) {
				case OPEN_REG:
					intent.setClass(context, QuickRegisterActivity.class);
					intent.putExtra("msg", jo.getString("message"));
					// Registration and login both use request code 1001.
					activity.startActivityForResult(intent, 1001);
					break;
				case OPEN_LOGIN:
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("msg", jo.getString("message"));
					activity.startActivityForResult(intent, 1001);
					break;
				case CALL:
					// Replaces the empty intent built above; ACTION_DIAL only fills in the number
					// and does not place the call.
					intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",
							jo.getString("message"), null));
					activity.startActivity(intent);
					break;
				case FAST_INFORM:
					intent.setClass(context, FastInformActivity.class);
					intent.putExtra("name", jo.getString("message"));
					activity.startActivity(intent);
					break;
				case GUIDE:
					intent.setClass(context, GuideActivity.class);
					// lng, lat and message must all be present; if any is missing the exception is
					// caught and no screen opens.
					intent.putExtra("lng", jo.getString("lng"));
					intent.putExtra("lat", jo.getString("lat"));
					intent.putExtra("message", jo.getString("message"));
					activity.startActivity(intent);
					break;

				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Called from JavaScript; passes the JSON action to the UI thread handler.
	 */
	@JavascriptInterface
	public void doAction(final String jsResult)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Null and empty strings are dropped here, so the handler never parses them.
		if (jsResult != null && !"".equals(jsResult)) {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("jsResult", jsResult);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
