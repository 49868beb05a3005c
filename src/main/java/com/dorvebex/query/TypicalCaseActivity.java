/*
 * Typical case search form: the button packs the entered reported-person name, with paging of page
 * 1 and size 20, into a JSON string and opens QueryCaseResultActivity with it as the json extra.
 * No request is made here; the result screen posts the string, and because no type extra is set,
 * it uses the typical-case list endpoint.
 */
package com.dorvebex.query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvebex.lujiatongpublic.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TypicalCaseActivity extends Activity implements View.OnClickListener {

	private EditText edt_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typical_case_layout);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_actionbar_title))
				.setText(R.string.typical_case);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		edt_name = (EditText) findViewById(R.id.edt_byreport_name);
		findViewById(R.id.btn_quary_typical_case).setOnClickListener(this);
	}

	private void Post() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("byreportPersonName", edt_name.getText().toString());
			jo.put("pageIndex", "1");
			// This page size is larger than the ten used by the company search, so up to twenty
			// cases come back in the single page requested.
			jo.put("pageSize", "20");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(getApplicationContext(),QueryCaseResultActivity.class);
		// The object is passed as a string, and QueryCaseResultActivity posts that string as the
		// request body.
		intent.putExtra("json", jo.toString());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_quary_typical_case:
			Post();
			break;

		default:
			break;
		}
	}
}
