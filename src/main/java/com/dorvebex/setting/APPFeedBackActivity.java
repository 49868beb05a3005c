/*
 * Collects a feedback text and a phone number, checks them, and posts them together with the
 * stored user id as a JSON body to the feedback endpoint. initView fills the phone field and reads
 * userid from the "login" preferences. onClick validates the input and then calls post. The
 * response handler closes the screen only when the server reports status 1; otherwise the entered
 * text stays on screen.
 */
package com.dorvebex.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.bean.MyResponse;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.RegexUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class APPFeedBackActivity extends Activity implements OnClickListener {

	/**
	 * Opens the same "login" preferences file as mSharedPreferences; this one is only used to read
	 * userid.
	 */
	private SharedPreferences sharedPreferences;
	private EditText edt_content;
	private EditText edt_phone;
	/**
	 * Read once in initView. An absent entry becomes the empty string, and post sends it
	 * unchanged.
	 */
	private String userid;
	private SharedPreferences mSharedPreferences;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		title.setText(getResources().getString(R.string.advice_feedback));
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);

		mSharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		edt_content = (EditText) findViewById(R.id.edt_feedback_content);
		edt_phone = (EditText) findViewById(R.id.edt_feedback_phone);
		// Prefills the phone field with the stored login phone, or leaves it empty when none is
		// saved.
		edt_phone.setText(mSharedPreferences.getString("phone", ""));
		findViewById(R.id.btn_send).setOnClickListener(this);

		sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		userid = sharedPreferences.getString("userid", "");
	}

	/**
	 * Builds the body {userid, phone, content} from the field values at the moment of the click
	 * and sends it as UTF-8. The call returns at once, and the outcome arrives later in the
	 * handler.
	 */
	private void post() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userid", userid);
			jo.put("phone", edt_phone.getText().toString());
			jo.put("content", edt_content.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().getAsyncHttpClient().post(getApplicationContext(), MyApplication.url + "/api/app/feedback/add", entity, MyApplication.contentType, new TextHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				MyResponse response = MyResponse.parse(responseString);
				// Status 1 means the feedback was accepted, so the screen confirms and closes. Any
				// other status shows the server's message and keeps the input for another try.
				if (response.getStatus() == 1) {
					Toast.makeText(getApplicationContext(), R.string.send_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			// Network or HTTP errors show a generic message and keep the screen open with the
			// entered text.
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_send:
			// Checks run in order: empty content first, then the phone format through
			// RegexUtils.isMobileNO. post is reached only when both pass, so blank content with a
			// bad phone shows only the content message.
			if(edt_content.getText().toString().length()==0){
				Toast.makeText(getApplicationContext(), R.string.content_not_null,Toast.LENGTH_SHORT).show();
				
			}else if(!RegexUtils.isMobileNO(edt_phone.getText().toString())){
				Toast.makeText(getApplicationContext(), "请输入正确的手机号码",Toast.LENGTH_SHORT).show();
			}else{
			post();}
			break;
		}
	}
}
