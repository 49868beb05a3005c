/*
 * Runs a three-step password reset inside one container. Step one is added at start under tag
 * "ONE". When the first and second fragments call back through their interfaces, the current step
 * is hidden and the next is added under "TWO" or "THREE". Each of these transactions is added to
 * the back stack, so back undoes one step at a time.
 */
package com.dorvebex.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dorvebex.fragment.ForgetPsd01Fragment;
import com.dorvebex.fragment.ForgetPsd02Fragment;
import com.dorvebex.fragment.ForgetPsd03Fragment;
import com.dorvebex.lujiatongpublic.R;

public class ForgetPasswordActivity extends FragmentActivity implements View.OnClickListener,ForgetPsd01Fragment.PhoneBtnClick,ForgetPsd02Fragment.ConfirmNextBtnClick{
	private ForgetPsd01Fragment forgetPsd01Fragment;
	private ForgetPsd02Fragment forgetPsd02Fragment;
	private ForgetPsd03Fragment forgetPsd03Fragment;
	private FragmentManager fm;
	private FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		InitView();
	}
	private void InitView(){
		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		title.setText(getResources().getString(R.string.findPsd));
		findViewById(R.id.img_back).setOnClickListener(this);	
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		// Fresh instances are made on every create; the restore branch below swaps in the
		// manager's restored ones where their tags exist.
		forgetPsd01Fragment = new ForgetPsd01Fragment();
		forgetPsd02Fragment = new ForgetPsd02Fragment();
		forgetPsd03Fragment = new ForgetPsd03Fragment();
		//第二步. 取得FragmentManager
		fm = getSupportFragmentManager();
		// After a configuration change the manager has restored the steps: use those, add none.
		if (fm.findFragmentByTag("ONE") != null) {
			forgetPsd01Fragment = (ForgetPsd01Fragment) fm.findFragmentByTag("ONE");
			// Only the first two steps are looked up on restore.
			if (fm.findFragmentByTag("TWO") != null)
				forgetPsd02Fragment = (ForgetPsd02Fragment) fm.findFragmentByTag("TWO");
			return;
		}
		//第三步. 建立FragmentTransaction
		transaction = fm.beginTransaction();
		//第四步. 使用add()，新增Fragment集 
		transaction.add(R.id.frameLayout_forgerPsd, forgetPsd01Fragment,"ONE");
		transaction.show(forgetPsd01Fragment);
		//第五步. commit()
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
	@Override
	public void onConfirmPhoneNextBtnClick() {
		// Reuses the existing step two when there is one, creating it only if the field is null.
		if (forgetPsd02Fragment == null)
			forgetPsd02Fragment = new ForgetPsd02Fragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		// Hiding rather than replacing keeps step one's view and input alive, and popping the back
		// stack reverses both the hide and the add.
		tx.hide(forgetPsd01Fragment);
		tx.add(R.id.frameLayout_forgerPsd,forgetPsd02Fragment,"TWO");
		tx.addToBackStack(null);
		tx.commit();
		
	}
	@Override
	public void onConfirmNextBtnClick() {
		if (forgetPsd03Fragment == null)
			forgetPsd03Fragment = new ForgetPsd03Fragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		// Hides step two, so the reporting chain must reach step two before step three is shown.
		tx.hide(forgetPsd02Fragment);
		tx.add(R.id.frameLayout_forgerPsd,forgetPsd03Fragment,"THREE");
		tx.addToBackStack(null);
		tx.commit();
	}
}
