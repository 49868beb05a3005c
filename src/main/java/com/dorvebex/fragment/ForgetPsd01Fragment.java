/*
 * Validates the phone number entered as the first step of resetting a password, keeps it in a
 * static field, and hands control to the host activity through PhoneBtnClick.
 */
package com.dorvebex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.RegexUtils;

public class ForgetPsd01Fragment extends Fragment implements OnClickListener{

	private View view;
	private AutoCompleteTextView edt_phone;
	/**
	 * Static so that the next step, ForgetPsd02Fragment, can read it. It is written only after the
	 * number passes RegexUtils.isMobileNO.
	 */
	public static String phone;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.register_step1, container,false);
		InitView();
		return view;
	}
	
	private void InitView(){
		view.findViewById(R.id.register_next).setOnClickListener(this);
		edt_phone = (AutoCompleteTextView) view.findViewById(R.id.edt_phone);
		view.findViewById(R.id.register_next).setOnClickListener(this);
	}
	
	/**
	 * Implemented by the host activity to move on to the next step.
	 */
	public interface PhoneBtnClick{
		public void onConfirmPhoneNextBtnClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_next:
			boolean phoneOK = RegexUtils.isMobileNO(edt_phone.getText().toString());
			if(!phoneOK){
				Toast.makeText(getActivity(), "手机号码有误", Toast.LENGTH_SHORT).show();
				return;
			}
			// The host activity must implement PhoneBtnClick, because the cast below is not
			// checked.
			phone = edt_phone.getText().toString();
			((PhoneBtnClick)getActivity()).onConfirmPhoneNextBtnClick();
			break;

		default:
			break;
		}
	}
}
