/*
 * Runs the second step of a password reset. It asks the server to text a verification code to the
 * number saved by ForgetPsd01Fragment, then sends that code along with the MD5 of a new password.
 * A Handler drives a once-per-second countdown on the send button and shares recLen and btn with
 * the network callbacks, which re-enable the button on failure. When the change succeeds, the host
 * activity is told through ConfirmNextBtnClick.
 */
package com.dorvebex.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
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

public class ForgetPsd02Fragment extends Fragment implements OnClickListener {

	private View view;
	private EditText edt_password, edt_confirm_password;
	private AutoCompleteTextView edt_checkCode;
	private String code;
	
	/**
	 * Countdown seconds before a resend is allowed; it goes back to 120 once it drops below zero.
	 */
	private int recLen = 120;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each tick decrements the count and then reschedules itself one second later.
			// Starting at 120, the button shows 119 down to 0. The tick that reaches -1 restores
			// 120, the send label and the enabled state instead of rescheduling.
			if (msg.what == 1) {
				recLen--;
				btn.setEnabled(false);
				btn.setText("重新发送(" + recLen + ")");
				if (recLen < 0) {
					recLen = 120;
					btn.setText("发送验证码");
					btn.setEnabled(true);
				} else {
					handler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}
	};
	private Button btn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.forget_psd_step2, container, false);
		InitView();
		return view;
	}

	private void InitView() {
		btn = (Button) view.findViewById(R.id.send_code);
		btn.setOnClickListener(this);
		edt_password = (EditText) view.findViewById(R.id.edt_password);
		edt_confirm_password = (EditText) view.findViewById(R.id.edt_confirm_password);
		edt_checkCode = (AutoCompleteTextView) view.findViewById(R.id.edt_checkCode);
		view.findViewById(R.id.register_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh dialog is made for each click, and each request's callbacks dismiss the instance
		// they captured.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		switch (v.getId()) {
		case R.id.send_code:
			// 发送验证码
			dialog.setTitle("正在验证,请稍候");
			dialog.setCancelable(true);
			dialog.show();
			// Disabled before the request so repeated taps cannot send again. Failure paths
			// re-enable it; on success it waits for the countdown.
			btn.setEnabled(false);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("tableName", "app_user");
				
				JSONObject apiParams = new JSONObject();
				apiParams.put("type", "phone");
				// Phone number saved by step one once it passed validation.
				apiParams.put("toUser", ForgetPsd01Fragment.phone);
				apiParams.put("useType", "03");
				jsonObject.put("apiParams", apiParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("mytag", jsonObject.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonObject.toString(),"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			MyApplication.getInstance().getAsyncHttpClient().post(getActivity(),
					MyApplication.url + "/api/two/base/sendMsg", entity,
					MyApplication.contentType, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							// Responses can arrive after the fragment is detached, when
							// getActivity() is null, and are then ignored.
							if (getActivity() == null) return;
							Log.d("mytag", responseString);
							try {
								// 解析jsonObject
								JSONObject jsonObject = new JSONObject(responseString);
								// Status 1 means the code was sent, so the first countdown tick is
								// posted one second later.
								if (jsonObject.getInt("status") == 1) {
									Toast.makeText(getActivity(), "验证码已发送至您的手机", Toast.LENGTH_SHORT).show();
									handler.sendEmptyMessageDelayed(1, 1000);
								} else {
									// Any other status shows the server's msg text and lets the
									// user try again.
									Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									btn.setEnabled(true);
								}
								dialog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
								btn.setEnabled(true);
								dialog.dismiss();
							}
								
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// On a network or HTTP error, the button is re-enabled and the dialog
							// closed.
							if (getActivity() == null) return;
							Toast.makeText(getActivity(), R.string.load_failed,
									Toast.LENGTH_SHORT).show();
							btn.setEnabled(true);
							dialog.dismiss();
						}
					});
			break;
		case R.id.register_next:
			// Checks run in this order: code, password, confirmation, then whether the two match.
			// The first one that fails shows a centred toast and stops.
			if(edt_checkCode.getText().toString().length() == 0){
				MyToast("验证码不能为空");
				return;
			}
			if(edt_password.getText().toString().length() == 0){
				MyToast("请输入密码");
				return;
			}
			if(edt_confirm_password.getText().toString().length() == 0){
				MyToast("请输入确认密码");
				return;
			}
			if(!edt_password.getText().toString().equals(edt_confirm_password.getText().toString())){
				MyToast("两次输入的密码不一致");
				return;
			}
			code = edt_checkCode.getText().toString();
			if(code.length() == 0){
				Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			dialog.setTitle("正在验证,请稍候");
			dialog.setCancelable(true);
			dialog.show();
			JSONObject jo = new JSONObject();
			try {
				jo.put("tableName", "app_user");
				
				JSONObject params = new JSONObject();
				params.put("type", "phone");
				params.put("value", ForgetPsd01Fragment.phone);
				// Only the MD5 hash of the new password goes into the request.
				params.put("newpassword", MD5Utils.encode(edt_password.getText().toString()));
				params.put("checkcode", code);
				jo.put("apiParams", params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity entity2 = null;
			try {
				entity2 = new StringEntity(jo.toString(),"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			MyApplication.getInstance().getAsyncHttpClient().post(getActivity(),
					MyApplication.url + "/api/two/base/password/forget/change", entity2,
					MyApplication.contentType, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							if (getActivity() == null) return;
							Log.d("mytag", responseString);
							try {
								// 解析jsonObject
								JSONObject jsonObject = new JSONObject(responseString);
								if(jsonObject.getInt("status") == 1){
									Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									// The host is told to move on only if it implements
									// ConfirmNextBtnClick, and the dialog is dismissed inside that
									// branch.
									if(getActivity() instanceof ConfirmNextBtnClick){
										dialog.dismiss();
										((ConfirmNextBtnClick) getActivity()).onConfirmNextBtnClick();
									}
								}else{
									Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							} catch (JSONException e) {
								// A body that isn't valid JSON, or that lacks status or msg, ends
								// up here.
								e.printStackTrace();
								Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
								
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							if (getActivity() == null) return;
							Toast.makeText(getActivity(), R.string.load_failed,
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so none runs after the fragment is destroyed.
		handler.removeMessages(1);
	}

	/**
	 * Shows a short toast centred on the screen rather than at the default position.
	 */
	private void MyToast(String string){
		Toast toast = Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Implemented by the host activity to leave the flow after the password is changed.
	 */
	public interface ConfirmNextBtnClick{
		public void onConfirmNextBtnClick();
	}
}
