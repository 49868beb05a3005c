/*
 * Reuses every behaviour of the registration's last step and changes only the layout it inflates.
 */
package com.dorvebex.fragment;

import com.dorvebex.lujiatongpublic.R;

/**
 * 找回密码第三步：密码已重置，去登录
 */
public class ForgetPsd03Fragment extends QuickReg03Fragment {

	@Override
	protected int getLayoutId() {
		return R.layout.forget_psd_step3;
	}
}
