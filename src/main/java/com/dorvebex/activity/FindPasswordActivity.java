/*
 * Runs password recovery as two fragments in one frame: InitView adds ConfirmAccountFragment under
 * tag "ONE". When that fragment calls onConfirmNextBtnClick, the activity hides it and adds
 * ResetPasswordFragment under tag "TWO". The fields always point at the instances the
 * FragmentManager actually holds, so later transactions act on the fragments on screen.
 */
package com.dorvebex.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dorvebex.fragment.ConfirmAccountFragment;
import com.dorvebex.fragment.ResetPasswordFragment;
import com.dorvebex.lujiatongpublic.R;

/**
 * 邮箱找回密码：先确认邮箱（ConfirmAccountFragment），再设置新密码（ResetPasswordFragment）
 */
public class FindPasswordActivity extends FragmentActivity implements View.OnClickListener, ConfirmAccountFragment.ConfirmNextBtnClick {
	private ConfirmAccountFragment confirmAccountFragment;
	private ResetPasswordFragment resetPasswordFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		InitView();
	}

	private void InitView() {
		((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.findPsd);
		findViewById(R.id.img_back).setOnClickListener(this);
		confirmAccountFragment = new ConfirmAccountFragment();
		// Fresh instances are made first so neither field is null; the tag lookups below swap in
		// restored ones when the manager already has them.
		resetPasswordFragment = new ResetPasswordFragment();
		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the manager has restored the steps: use those, add none.
		if (fm.findFragmentByTag("ONE") != null) {
			confirmAccountFragment = (ConfirmAccountFragment) fm.findFragmentByTag("ONE");
			// Step two exists only if the user had passed step one before the restart; otherwise
			// the fresh instance stays, ready for onConfirmNextBtnClick.
			if (fm.findFragmentByTag("TWO") != null) {
				resetPasswordFragment = (ResetPasswordFragment) fm.findFragmentByTag("TWO");
			}
			return;
		}
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(R.id.frameLayout_findPsd, confirmAccountFragment, "ONE");
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			finish();
		}
	}

	@Override
	public void onConfirmNextBtnClick() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		// Hiding rather than replacing keeps step one's view and typed input alive, and the
		// back-stack entry lets Back undo the hide and the add together.
		tx.hide(confirmAccountFragment);
		tx.add(R.id.frameLayout_findPsd, resetPasswordFragment, "TWO");
		tx.addToBackStack(null);
		tx.commit();
	}
}
