/*
 * Signs a user in with a user name, phone number or e-mail and a password, and tells the caller
 * whether it worked. The login button checks that both fields are filled in, then Post() sends the
 * name and an MD5 hash of the password to the login endpoint. On status 1 it saves the returned
 * profile to the "login" preferences and finishes with RESULT_OK. The other links only open the
 * register and password-recovery screens.
 */
package com.dorvebex.lujiatongpublic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.activity.FindPasswordActivity;
import com.dorvebex.activity.ForgetPasswordActivity;
import com.dorvebex.activity.QuickRegisterActivity;
import com.dorvebex.utils.MD5Utils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：用户名、手机号或邮箱加密码，成功后保存到"login"并返回RESULT_OK
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText edt_username, edt_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		InitView();
	}

	private void InitView() {
		((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.login);
		findViewById(R.id.img_back).setOnClickListener(this);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_quick_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		findViewById(R.id.tv_register_email).setOnClickListener(this);
		findViewById(R.id.tv_find_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_login:
			// Only an empty field is rejected here; input made only of spaces still goes to the
			// server.
			if (edt_username.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			} else if (edt_password.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				Post();
			}
			break;
		case R.id.tv_quick_register:
			startActivity(new Intent(this, QuickRegisterActivity.class));
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.tv_register_email:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_find_password:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	private void Post() {
		// Because the dialog is cancelable, the back key can dismiss it, but nothing here cancels
		// the request. Both callbacks still call dismiss() when the reply arrives.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("正在登录,请稍候");
		dialog.setCancelable(true);
		dialog.show();
		JSONObject jo = new JSONObject();
		try {
			jo.put("username", edt_username.getText().toString());
			// Only the 32-hex-digit MD5 of the password is sent, never the typed text, so the
			// server must compare against the same hash.
			jo.put("password", MD5Utils.encode(edt_password.getText().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().getAsyncHttpClient().post(this, MyApplication.url + "/api/app/login", entity,
				MyApplication.contentType, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						dialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							// A status of 1 means success; any other status shows the server's
							// "msg" and keeps the screen open so the user can retry.
							if (jsonObject.getInt("status") == 1) {
								JSONObject data = jsonObject.getJSONObject("data");
								// Other screens read these keys. For example, the collector
								// application reads "userid", and it gets "" if this commit never
								// happened. The picture URL is stored as "head", taken from the
								// reply's "headimage".
								SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
								editor.putBoolean("islogin", true);
								editor.putString("userid", data.optString("userid"));
								editor.putString("username", data.optString("username"));
								editor.putString("nickname", data.optString("nickname"));
								editor.putString("phone", data.optString("phone"));
								editor.putString("type", data.optString("type"));
								editor.putString("head", data.optString("headimage"));
								editor.commit();
								// The caller learns of the login only through RESULT_OK in its
								// onActivityResult; backing out gives the default cancelled
								// result.
								setResult(RESULT_OK, new Intent());
								finish();
							} else {
								Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A reply that does not parse has already closed the dialog, so the
							// user sees no message at all.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						dialog.dismiss();
						Toast.makeText(LoginActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
