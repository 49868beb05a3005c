/*
 * Sends the signed-in user's application to become a price collector, holding name, phone and ID
 * card number. The send button checks the three fields in order, and Post() wraps them as
 * apiParams with the table name and user id. The request goes to the generic add endpoint. The
 * server's message is always shown, and the screen closes only on status 1.
 */
package com.dorvebex.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.bean.MyResponse;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采价员申请: name, phone and ID card, sent to the app_collector table.
 */
public class ImCaiJiaYuanActivity extends Activity implements View.OnClickListener {

	private EditText edt_name, edt_phone, edt_cardId;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caijiayuan_layout);
		InitView();
	}

	private void InitView() {
		((TextView) findViewById(R.id.tv_actionbar_title)).setText("采价员申请");
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_cardId = (EditText) findViewById(R.id.edt_cardId);
		findViewById(R.id.btn_send).setOnClickListener(this);
		// Read from the preferences that LoginActivity writes; a user who never logged in is sent
		// as "".
		userid = getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_send:
			// Fields are checked in order, name then phone then ID card, and only the first empty
			// one is reported; trimming makes spaces-only input count as empty. No format check is
			// done on the phone or card number.
			if (edt_name.getText().toString().trim().length() == 0) {
				Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
			} else if (edt_phone.getText().toString().trim().length() == 0) {
				Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
			} else if (edt_cardId.getText().toString().trim().length() == 0) {
				Toast.makeText(getApplicationContext(), "身份证号不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Post();
			}
			break;
		}
	}

	private void Post() {
		JSONObject jo = new JSONObject();
		JSONObject apiParams = new JSONObject();
		try {
			apiParams.put("name", edt_name.getText().toString().trim());
			apiParams.put("phone", edt_phone.getText().toString().trim());
			apiParams.put("cardId", edt_cardId.getText().toString().trim());
			// The server reads the body by its shape: the target table, the user, and the field
			// values nested under "apiParams".
			jo.put("tableName", "app_collector");
			jo.put("userId", userid);
			jo.put("apiParams", apiParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().getAsyncHttpClient().post(getApplicationContext(), MyApplication.url + "/api/two/base/add", entity, MyApplication.contentType, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The message is shown whatever the status, so a refusal from the server still
				// reaches the user; only status 1 closes the screen.
				MyResponse response = MyResponse.parse(responseString);
				Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
				if (response.getStatus() == 1) {
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network or HTTP error only shows a toast, and the form keeps its input for
				// another try.
				Toast.makeText(getApplicationContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
