/*
 * Case result list: it takes a JSON query string from the json extra, posts it unchanged to either
 * the user's own cases or the typical-case list endpoint, and parses the data array of the reply
 * into CaseData items shown through QueryCaseAdapter. A status other than 1 shows the server's msg
 * and reveals the no-result label. Tapping a row opens ReportDetailActivity with that case's unid,
 * record view number and status.
 */
package com.dorvebex.query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorvebex.activity.ReportDetailActivity;
import com.dorvebex.adapter.QueryCaseAdapter;
import com.dorvebex.bean.CaseData;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryCaseResultActivity extends Activity implements
		View.OnClickListener {

	private JSONObject jo;
	/**
	 * Raw request body taken from the json extra and sent exactly as received, so the caller
	 * decides the filter and paging fields.
	 */
	private String joString;
	private ListView lv;
	private List<CaseData> list;
	private QueryCaseAdapter adapter;
	/**
	 * Holds only the path; LoadData prefixes it with MyApplication.url.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_case_result_layout);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_actionbar_title))
				.setText(R.string.query_result);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		if (getIntent().getExtras().getString("json")!=null) {
			joString = getIntent().getExtras().getString("json");
			try {
				jo = new JSONObject(joString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A "type" extra selects the user's own cases instead of typical cases
		if (getIntent().getExtras().getString("type") != null) {
			url = "/api/user/mycase";
		} else {
			url = "/api/case/typical/list";
		}
		lv = (ListView) findViewById(R.id.lv_query_case_result);
		list = new ArrayList<CaseData>();
		adapter = new QueryCaseAdapter(getApplicationContext(), list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),ReportDetailActivity.class);
				startActivity(intent);
			}
		});
		// Passes three values from the tapped CaseData, and the case status travels under the
		// flowname key.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						ReportDetailActivity.class);
				intent.putExtra("id", list.get(position).getUnid());
				intent.putExtra("no", list.get(position).getRecordViewNo());
				intent.putExtra("flowname", list.get(position).getStatus());
				startActivity(intent);
			}
		});
		// LoadData must run after the list and adapter exist, because its response handler appends
		// to them.
		LoadData();
	}

	private void LoadData() {
		StringEntity entity = null;
		try {
			entity = new StringEntity(joString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance()
				.getAsyncHttpClient()
				.post(getApplicationContext(), MyApplication.url + url, entity,
						MyApplication.contentType,
						new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseBody) {
								JSONObject jo;
								try {
									jo = new JSONObject(responseBody);
									// Only a status of 1 is treated as success; every other value
									// goes to the msg branch.
									if (jo.getInt("status") == 1) {
										if (jo.getJSONArray("data") != null) {
											JSONArray ja = jo
													.getJSONArray("data");
											// An empty array shows the no-result label. The loop
											// below then adds nothing, but notifyDataSetChanged
											// still runs.
											if (ja.length() == 0) {
												findViewById(R.id.tv_no_result)
														.setVisibility(
																View.VISIBLE);
											} 
											for (int i = 0; i < ja
														.length(); i++) {
													// Each element is turned into a string so that
													// fastjson can bind it to CaseData by field name.
													CaseData caseData = JSON
															.parseObject(ja
																	.getJSONObject(
																			i)
																	.toString(),
																	CaseData.class);
													list.add(caseData);
												}
												adapter.notifyDataSetChanged();
										}
									} else {
										Toast.makeText(
												getApplicationContext(),
												jo.getString("msg"),
												Toast.LENGTH_SHORT).show();
										findViewById(R.id.tv_no_result)
												.setVisibility(View.VISIBLE);
									}
								} catch (JSONException e) {
									// A reply that isn't JSON or lacks status, data or msg is only
									// logged, so the screen shows neither rows nor the no-result
									// label.
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseBody,
									Throwable throwable) {
								// A transport failure shows a generic load-failed toast but leaves
								// the no-result label hidden.
								Toast.makeText(getApplicationContext(),
										R.string.load_failed,
										Toast.LENGTH_SHORT).show();
							}
						});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}
}
