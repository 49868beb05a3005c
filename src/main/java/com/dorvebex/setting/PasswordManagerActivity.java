/*
 * Lets a logged-in user change their password: the form takes the old password and the new one
 * twice and checks them on the device. It then posts MD5 hashes of both passwords to the server's
 * password endpoint, along with the user id read from the "login" preferences. onCreate builds the
 * views and loads that id, and the action-bar save button drives onClick, which validates and
 * calls PostData. A status of 1 shows the server message and closes the screen.
 */
package com.dorvebex.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.MD5Utils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordManagerActivity extends Activity implements View.OnClickListener {

	private String userid;// 用户id
	/**
	 * Refreshed from the three inputs on each save press, then read by PostData.
	 */
	String oldPsd, NewPsd, NewPsd2;// 旧密码，新密码
	private EditText edt_OldPsd, edt_NewPsd, edt_NewPsd2;// 密码输入框
	private  SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_manager_layout);
		InitView();
	}

	private void InitView() {

		((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.change_psd);// 标题
		findViewById(R.id.img_back).setOnClickListener(this);// 返回
		TextView tv_add = (TextView) findViewById(R.id.tv_actionbar_add);// 标题栏的保存
		tv_add.setOnClickListener(this);
		tv_add.setText(R.string.save);

		edt_OldPsd = (EditText) findViewById(R.id.edt_PM_oldpassword);
		edt_NewPsd = (EditText) findViewById(R.id.edt_PM_newpassword1);
		edt_NewPsd2 = (EditText) findViewById(R.id.edt_PM_newpassword2);
		sharedPreferences=getSharedPreferences("login",Context.MODE_PRIVATE);
		// An empty string when no id is stored; the request is still sent with that value.
		userid = sharedPreferences.getString("userid", "");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_actionbar_add:
			oldPsd = edt_OldPsd.getText().toString();
			NewPsd = edt_NewPsd.getText().toString();
			NewPsd2 = edt_NewPsd2.getText().toString();
			if (0 == oldPsd.length() || oldPsd.equals("")) {
				Toast.makeText(getApplicationContext(), "旧密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (0 == NewPsd.length() || oldPsd.equals("")) {
				Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (0 == NewPsd2.length() || oldPsd.equals("")) {
				Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The comparison is exact, so case and whitespace differences count as a mismatch.
			if (!NewPsd.equals(NewPsd2)) {
				Toast.makeText(getApplicationContext(), "两次密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			PostData();
			break;
		}
	}

	// 提交数据
	private void PostData() {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			// Only the MD5 digests of the old and new passwords are placed in the request body.
			jsonObject.put("oldpassword", MD5Utils.encode(oldPsd));// 旧密码
			jsonObject.put("newpassword", MD5Utils.encode(NewPsd));// 新密码
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// An explicit UTF-8 charset is given so the JSON text is encoded as UTF-8.
			entity = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().getAsyncHttpClient()
				.post(getApplicationContext(), MyApplication.url + "/api/app/password", entity, MyApplication.contentType, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						try {
							System.out.println(arg2);
							JSONObject jo = new JSONObject(arg2);
							// Status 1 closes the screen, while any other value keeps it open so
							// the user can retry. A reply without "status" or "msg" throws
							// JSONException, which is only logged, so no toast appears.
							if (jo.getInt("status") == 1) {
								Toast.makeText(getApplicationContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						// The HTTP status code is appended to the failure text; for example, a 500
						// reply shows the load_failed string followed by 500.
						Toast.makeText(getApplicationContext(), getString(R.string.load_failed) + arg0, Toast.LENGTH_SHORT).show();
					}
				});

	}

}
