/*
 * Registration screen: onClick checks the form fields in a fixed order, and only when every check
 * passes does Post build a JSON user record and send it to the server's user-add endpoint. The
 * response handler closes the screen when the returned status is 1 and otherwise shows the
 * server's msg text. Validation failures and network failures are reported through MyToast, which
 * centers the toast.
 */
package com.dorvebex.lujiatongpublic;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.utils.MD5Utils;
import com.dorvebex.utils.RegexUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Bound once in InitView, then read by onClick and Post on each press, so InitView must run
	 * before any click is handled.
	 */
	private EditText edt_email, edt_nickname, edt_password,
			edt_confirm_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		InitView();
	}

	private void InitView() {
		((TextView) findViewById(R.id.tv_actionbar_title))
				.setText(R.string.register);
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_nickname = (EditText) findViewById(R.id.edt_nickname);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_confirm_password = (EditText) findViewById(R.id.edt_confirm_password);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_send_register).setOnClickListener(this);
	}

	/**
	 * Builds the request body from the current field values. The email text goes out under both
	 * username and email, while the head image path and sex are fixed values.
	 */
	private void Post() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("username", edt_email.getText().toString());
			jo.put("nickname", edt_nickname.getText().toString());
			jo.put("headimage", "/upload/user/image/admin.jpg");
			// The password is sent as the MD5Utils.encode result of the typed text, not as
			// entered; the confirmation field is only compared locally in onClick.
			jo.put("password", MD5Utils.encode(edt_password.getText().toString()));
			jo.put("email", edt_email.getText().toString());
			jo.put("sex", "1");
			jo.put("telephone", "");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		StringEntity entity = null;
		try {
			// UTF-8 is named explicitly so that non-ASCII nicknames are encoded as UTF-8 bytes,
			// matching the charset the server is asked to read.
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().getAsyncHttpClient()
				.post(getApplicationContext(),
						MyApplication.url + "/api/app/user/add", entity,
						MyApplication.contentType, new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseBody) {
								// A JSONException here, such as a body that isn't JSON or has no
								// status or msg key, is only printed, so the user sees no message
								// and the screen stays open.
								try {
									JSONObject jo;
									jo = new JSONObject(responseBody);
									if (jo.getInt("status") == 1) {
										Toast.makeText(getApplicationContext(), R.string.register_success,
												Toast.LENGTH_SHORT).show();
										finish();
									}else{
										Toast.makeText(getApplicationContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();		
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseBody,
									Throwable throwable) {
								MyToast(getString(R.string.load_failed));
							}
						});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_send_register:
			// Checks run top to bottom and stop at the first failure: empty email, email rejected
			// by RegexUtils.isEmail, empty nickname, empty password, empty confirmation, then a
			// mismatch. For example, a valid email with matching passwords but a blank nickname
			// stops at the nickname toast, and Post is not called.
			if (edt_email.getText().toString().length() == 0) {
				MyToast("邮箱不能为空");
			} else if (!RegexUtils.isEmail(edt_email.getText().toString())) {
				MyToast("请输入正确的邮箱");
			} else if (edt_nickname.getText().toString().length() == 0) {
				MyToast("请输入用户名");
			} else if (edt_password.getText().toString().length() == 0) {
				MyToast("请输入密码");
			} else if (edt_confirm_password.getText().toString().length() == 0) {
				MyToast("请输入确认密码");
			} else if (!edt_password.getText().toString()
					.equals(edt_confirm_password.getText().toString())) {
				MyToast("两次输入的密码不一致");
			} else {
				Post();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the application context and centers the toast on screen, unlike the plain bottom toasts
	 * shown from the response handler.
	 */
	private void MyToast(String string) {
		Toast toast = Toast.makeText(getApplicationContext(), string,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
