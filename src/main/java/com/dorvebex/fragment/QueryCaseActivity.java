/*
 * Screen where the user types a record number to query. The number is wrapped in JSON and passed
 * to QueryCaseResultActivity, along with the type "query". An empty field shows a toast instead.
 */
package com.dorvebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.query.QueryCaseResultActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryCaseActivity extends Activity implements View.OnClickListener {
	private EditText edt_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_case);
		initView();
		
	}
	/**
	 * Project:LuJiaTongPublic
	 * Method:initView
	 * Return:void
	 * Description:加载布局
	 */
	private void initView() {
		((TextView) findViewById(R.id.tv_actionbar_title))
		.setText(R.string.query_case);
		edt_id = (EditText) findViewById(R.id.edt_id);
		// The shared action bar's add button is hidden on this screen.
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_query).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		
	}
	
	/**
	 * Project:LuJiaTongPublic
	 * Method:Post
	 * Return:void
	 * Description:将编号封装为json，跳转到查询结果界面
	 */
	private void Post() {
		JSONObject jo=new JSONObject();
		try {
			// Example: input "A123" gives {"recordViewNo":"A123"} as the "json" extra.
			jo.put("recordViewNo", edt_id.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent=new Intent(getApplicationContext(), QueryCaseResultActivity.class);
		intent.putExtra("type", "query");
		intent.putExtra("json", jo.toString());
		startActivity(intent);
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_query:
			// The text is not trimmed, so input made only of spaces passes this check.
			if (edt_id.getText().toString().length()>0) {
				Post();
			}else {
				Toast.makeText(this, "编号不能为空", Toast.LENGTH_SHORT).show();
			}			
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
