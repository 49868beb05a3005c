/*
 * First registration step: it checks the phone format locally, then asks the server whether the
 * number is already an account. A valid number is stored in the static phone field and posted to
 * the account-check API. Status 2 hands control to the host activity through PhoneBtnClick. Status
 * 1 shows the server's message and keeps the user on this step. The host activity must implement
 * PhoneBtnClick, because the success path casts getActivity to it.
 */
package com.dorvebex.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.RegexUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickReg01Fragment extends Fragment implements View.OnClickListener {
	private AutoCompleteTextView edt_phone;
	private View view;
	/**
	 * 要输入的手机号码
	 */
	public static String phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.register_step1, container, false);
		InitView();
		return view;
	}
	
	/**
	 * Project:LuJiaTongPublic
	 * Method:InitView
	 * Return:void
	 * Description:加载布局
	 */
	private void InitView() {
		view.findViewById(R.id.register_next).setOnClickListener(this);
		edt_phone = (AutoCompleteTextView) view.findViewById(R.id.edt_phone);
		view.findViewById(R.id.register_next).setOnClickListener(this);
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_next:
			if (RegexUtils.isMobileNO(edt_phone.getText().toString())) {
				phone=edt_phone.getText().toString();
				post();
			}else{
				Toast.makeText(getActivity(), "手机号码有误", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Project:LuJiaTongPublic
	 * Method:post
	 * Return:void
	 * Description:校验手机号是否已注册
	 */
	private void post() {
		final ProgressDialog dialog=new ProgressDialog(getActivity());
		dialog.setTitle("正在验证,请稍候");
		// The dialog can be cancelled, but the request continues, and its callbacks still call
		// dismiss.
		dialog.setCancelable(true);
		dialog.show();
		// Body: {"tableName":"app_user","apiParams":{"type":"phone","value":phone}}.
		JSONObject jo=new JSONObject();
		try {
			jo.put("tableName", "app_user");
			JSONObject apiParams=new JSONObject();
			apiParams.put("type", "phone");
			apiParams.put("value", phone);
			jo.put("apiParams",apiParams);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// The explicit UTF-8 charset fixes how the body is encoded.
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		MyApplication.getInstance().getAsyncHttpClient().post(getActivity(), MyApplication.url+"/api/two/base/account/check", entity, MyApplication.contentType, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Returning when the fragment is detached avoids showing a toast or casting a null
				// activity.
				if (getActivity() == null) return;
				Log.d("mytag", responseString);
				try {
					JSONObject jsonObject=new JSONObject(responseString);
					// Status 1 shows the server message and keeps the user on this step, while
					// status 2 moves on to the next step.
					if (jsonObject.getInt("status")==1) {
						Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}else if (jsonObject.getInt("status")==2) {
						// The cast to PhoneBtnClick throws ClassCastException if the host activity
						// does not implement it.
						dialog.dismiss();
						((PhoneBtnClick)getActivity()).onConfirmPhoneNextBtnClick();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
				dialog.dismiss();			
			}
		});
		
	}

	/**
	 * classname:PhoneBtnClick
	 * Function:手机号校验通过后的回调
	 */
	public interface PhoneBtnClick{
		/**
		 * Called only after the server answers with status 2.
		 */
		void onConfirmPhoneNextBtnClick();
	}


}
