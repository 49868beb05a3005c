/*
 * Second step of a phone registration: it asks the server to send a verification code to the phone
 * value held statically by QuickReg01Fragment, then submits that phone, the entered code and an
 * MD5-encoded password to the quick-register endpoint. onClick picks one of these two requests by
 * the clicked view id. Each request posts a JSON body through the application's shared async HTTP
 * client and reports the result by toast. A successful code request starts a one-second handler
 * countdown that keeps the send button disabled, and a successful registration hands control to
 * the host activity through ConfirmNextBtnClick.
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

public class QuickReg02Fragment extends Fragment implements View.OnClickListener {
	private View view;
	private EditText edt_password, edt_confirm_password;
	private AutoCompleteTextView edt_checkCode;
	private String code;
	private Button btn;
	/**
	 * Seconds shown on the send button; set back to 120 when a countdown ends so the next request
	 * starts fresh.
	 */
	private int recLen = 120;// 发送验证码间隔
	/**
	 * Each what==1 message lowers recLen and schedules itself again one second later. Starting
	 * from 120, the button shows 119 down to 0; the 121st tick drops it to -1, restores the label
	 * and re-enables the button, so a resend waits about 121 seconds.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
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
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Implemented by the host activity to move on after registration succeeds; the fragment calls
	 * it only when getActivity() is an instance of it.
	 */
	public interface ConfirmNextBtnClick {
		public void onConfirmNextBtnClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.register_step2, container, false);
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
		// A new dialog for each click, captured by the response handlers below; for register_next
		// it is shown only after validation passes.
		final ProgressDialog dialog = new ProgressDialog(getActivity());

		switch (v.getId()) {
		case R.id.send_code:
			dialog.setTitle("正在验证,请稍候");
			dialog.setCancelable(true);
			dialog.show();
			// Disabled at once so repeated taps cannot start overlapping requests; the failure
			// paths below re-enable it, while success leaves it to the countdown.
			btn.setEnabled(false);

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("tableName", "app_user");

				JSONObject apiParams = new JSONObject();
				apiParams.put("type", "phone");
				// Read at click time, so QuickReg01Fragment must already have stored the phone.
				apiParams.put("toUser", QuickReg01Fragment.phone);
				apiParams.put("useType", "01");
				jsonObject.put("apiParams", apiParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("mytag", jsonObject.toString());
			StringEntity entity1 = null;
			try {
				entity1 = new StringEntity(jsonObject.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			MyApplication.getInstance().getAsyncHttpClient().post(getActivity(),
			        MyApplication.url + "/api/two/base/sendMsg", entity1, MyApplication.contentType, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							// The response can arrive after the fragment is detached; with no
							// activity there is no context for toasts, so the result is dropped.
							if (getActivity() == null) return;
							Log.d("mytag", responseString);
							try {
								JSONObject jsonObject = new JSONObject(responseString);
								if (jsonObject.getInt("status") == 1) {
									Toast.makeText(getActivity(), "验证码已发送至您的手机", Toast.LENGTH_SHORT).show();
									// The countdown starts only after the server confirms the
									// send, so a failed send leaves the button usable.
									handler.sendEmptyMessageDelayed(1, 1000);
								} else {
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
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							if (getActivity() == null) return;
							Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
							btn.setEnabled(true);
							dialog.dismiss();
						}
					});
			break;
		case R.id.register_next:

			// Checks run in order (code, password, confirmation, match); the first failure shows
			// its message and returns before any request is built.
			code = edt_checkCode.getText().toString();
			if (code.length() == 0) {
				Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (edt_password.getText().toString().length() == 0) {
				MyToast("请输入密码");
				return;
			} else if (edt_confirm_password.getText().toString().length() == 0) {
				MyToast("请输入确认密码");
				return;

			} else if (!edt_password.getText().toString().equals(edt_confirm_password.getText().toString())) {
				MyToast("两次输入的密码不一致");
				return;
			}
			dialog.setTitle("正在验证,请稍候");
			dialog.setCancelable(true);
			dialog.show();

			JSONObject jo = new JSONObject();
			try {
				jo.put("tableName", "app_user");

				JSONObject apiParams = new JSONObject();
				apiParams.put("phone", QuickReg01Fragment.phone);
				apiParams.put("checkCode", code);
				// Only the MD5-encoded password is sent; the confirmation field serves only the
				// match check above.
				apiParams.put("password", MD5Utils.encode(edt_password.getText().toString()));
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

			MyApplication.getInstance().getAsyncHttpClient().post(getActivity(),
			        MyApplication.url + "/api/two/base/quickRegister", entity, MyApplication.contentType, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							if (getActivity() == null) return;
							Log.d("mytag", responseString);
							try {
								JSONObject jsonObject = new JSONObject(responseString);
								int status = jsonObject.getInt("status");
								if (status == 1) {
									Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									// If the host does not implement the callback, only the toast
									// is shown.
									if (getActivity() instanceof ConfirmNextBtnClick) {
										dialog.dismiss();
										((ConfirmNextBtnClick) getActivity()).onConfirmNextBtnClick();
									}
								} else {
									Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							if (getActivity() == null) return;
							Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});

			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick so handleMessage does not touch the button after the
		// fragment is destroyed.
		handler.removeMessages(1);
	}

	/**
	 * Centers the toast on screen, unlike the plain Toast calls elsewhere in this class; used for
	 * the password validation messages.
	 */
	private void MyToast(String message) {// 显示toast
		Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
