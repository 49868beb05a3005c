/*
 * Runs registration as three fragment steps in one container. Step one is added on creation under
 * tag "ONE". The fragments then call back through PhoneBtnClick and ConfirmNextBtnClick to move on
 * to steps two and three. Each move hides the current step, adds the next one under its tag and
 * records the transaction on the back stack. The Back key then pops that transaction, which
 * removes the new step and shows the previous one again.
 */
package com.dorvebex.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dorvebex.fragment.QuickReg01Fragment;
import com.dorvebex.fragment.QuickReg02Fragment;
import com.dorvebex.fragment.QuickReg03Fragment;
import com.dorvebex.lujiatongpublic.R;

public class QuickRegisterActivity extends FragmentActivity implements View.OnClickListener,QuickReg01Fragment.PhoneBtnClick,QuickReg02Fragment.ConfirmNextBtnClick {

	private FragmentManager fm;
	private FragmentTransaction transaction;
	private QuickReg01Fragment quickReg01Fragment;
	private QuickReg02Fragment quickReg02Fragment;
	private QuickReg03Fragment quickReg03Fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_register);
		InitView();
	}

	private void InitView() {
		TextView title = (TextView)findViewById(R.id.tv_actionbar_title);
		title.setText(getResources().getString(R.string.register));
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		quickReg01Fragment = new QuickReg01Fragment();
		quickReg02Fragment = new QuickReg02Fragment();
		quickReg03Fragment = new QuickReg03Fragment();
		fm = getSupportFragmentManager();
		// After a configuration change the manager has restored the steps: use those, add none.
		if (fm.findFragmentByTag("ONE") != null) {
			quickReg01Fragment = (QuickReg01Fragment) fm.findFragmentByTag("ONE");
			if (fm.findFragmentByTag("TWO") != null) {
				quickReg02Fragment = (QuickReg02Fragment) fm.findFragmentByTag("TWO");
			}
			return;
		}
		transaction = fm.beginTransaction();
		transaction.add(R.id.frameLayout_quickreg, quickReg01Fragment, "ONE");
		transaction.show(quickReg01Fragment);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Called by step one when the user moves on. It hides step one instead of replacing it, so
	 * step one keeps its view and input when Back returns to it.
	 */
	@Override
	public void onConfirmPhoneNextBtnClick() {
		if (quickReg02Fragment == null) {
			quickReg02Fragment = new QuickReg02Fragment();
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		tx.hide(quickReg01Fragment);
		tx.add(R.id.frameLayout_quickreg, quickReg02Fragment, "TWO");
		tx.addToBackStack(null);
		tx.commit();
	}

	/**
	 * Called by step two. It follows the same pattern, adding step three under tag "THREE" over
	 * the hidden step two.
	 */
	@Override
	public void onConfirmNextBtnClick() {
		if (quickReg03Fragment == null) {
			quickReg03Fragment = new QuickReg03Fragment();
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		tx.hide(quickReg02Fragment);
		tx.add(R.id.frameLayout_quickreg, quickReg03Fragment, "THREE");
		tx.addToBackStack(null);
		tx.commit();
	}

}
