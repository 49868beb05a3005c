/*
 * Shows the reporter name and case view number that the submit flow stored in the "record" store,
 * with the number selectable for copying. Going back clears that store and closes the screen.
 */
package com.dorvebex.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvebex.lujiatongpublic.R;

public class InformSuccessActivity extends Activity implements View.OnClickListener{
	private TextView tv_name,tv_caseid;
	private SharedPreferences recordPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform_success);
		InitView();
	}
	private void InitView() {	
		recordPreferences = getSharedPreferences("record", MODE_PRIVATE);
		tv_name = (TextView) findViewById(R.id.tv_register_success_username);
		tv_caseid = (TextView) findViewById(R.id.tv_register_success_caseid);
		// If a key is absent the fallback text "null" or "1" is shown.
		tv_name.setText(recordPreferences.getString("name", "null"));
		tv_caseid.setText(recordPreferences.getString("id", "1"));
		tv_caseid.setTextIsSelectable(true);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.tv_actionbar_title)).setText("快速举报");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// Clearing wipes the entire "record" store, including the saved text draft, so the
			// report form next opens with those fields empty apart from the login prefill.
			SharedPreferences.Editor editor = recordPreferences.edit();
			editor.clear();
			editor.commit();
			finish();
			break;
		default:
			break;
		}
	}
}
