/*
 * Final step of resetting a password by email: the user enters the new password twice, and when
 * the two match, the fragment posts the email stored statically in ConfirmAccountFragment with the
 * MD5-encoded new password to the change-by-code endpoint. A status of 1 shows a success toast and
 * finishes the host activity; any other status shows the server's msg, and a network failure shows
 * the generic load-failed text.
 */
package com.dorvebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ResetPasswordFragment extends Fragment implements View.OnClickListener {
	private View view;
	private EditText edt_password, edt_confirm_psd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.reset_psd_fragment_layout, container, false);
		InitView();
		return view;
	}

	private void InitView() {
		edt_password = (EditText) view.findViewById(R.id.edt_password);
		edt_confirm_psd = (EditText) view.findViewById(R.id.edt_confirm_password);
		view.findViewById(R.id.btn_send_modify).setOnClickListener(this);

	}

	private void post() {
		JSONObject jo = new JSONObject();
		try {
			// Read at send time, so ConfirmAccountFragment must already have stored it.
			jo.put("email", ConfirmAccountFragment.Email);

			jo.put("newpassword", MD5Utils.encode(edt_password.getText().toString()));
			// The check code is always sent as an empty string.
			jo.put("checkcode", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().getAsyncHttpClient().post(getActivity(), MyApplication.url + "/api/app/password/changebycode", entity, MyApplication.contentType, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					if (jsonObject.getInt("status") == 1) {
						Toast.makeText(getActivity(), "修改密码成功，马上去登陆吧", Toast.LENGTH_SHORT).show();
						// Finishing the host activity ends the reset screen after the toast asks
						// the user to log in.
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {
				Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Only equality is checked, so two empty fields match and go on to post(); btn_send_modify
		// is the only view wired to this listener.
		if (!edt_password.getText().toString().equals(edt_confirm_psd.getText().toString())) {

			Toast.makeText(getActivity(), R.string.psd_not_same, Toast.LENGTH_SHORT).show();
		} else {
			post();
		}

	}

}
