/*
 * Shows a finished screen whose one button leads back to LoginActivity and closes the host
 * activity. The layout comes from getLayoutId, which subclasses override to reuse the flow.
 */
package com.dorvebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvebex.lujiatongpublic.LoginActivity;
import com.dorvebex.lujiatongpublic.R;

/**
 * 快速注册第三步：注册完成，去登录
 */
public class QuickReg03Fragment extends Fragment implements View.OnClickListener {
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(getLayoutId(), container, false);
		view.findViewById(R.id.btn_to_login).setOnClickListener(this);
		return view;
	}

	/**
	 * An overriding layout must still contain btn_to_login, or onCreateView throws
	 * NullPointerException when it wires the click.
	 */
	protected int getLayoutId() {
		return R.layout.register_step3;
	}

	@Override
	public void onClick(View v) {
		// 回到登录页（从登录页进来时回到原来的那个）
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// Finishing the host means Back on the login screen does not return to this completed
		// flow.
		getActivity().finish();
	}
}
