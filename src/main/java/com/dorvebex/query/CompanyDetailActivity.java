/*
 * Company detail screen: InitView reads the integer id extra and binds an empty case list to
 * AllCaseAdapter, then Load posts that id to the enterprise detail endpoint while a progress
 * dialog shows. On a status-1 reply the handler fills in the company name and appends each
 * recordlist entry to the shared list before notifying the adapter; an empty recordlist shows the
 * no-case label instead. Tapping a row opens ReportDetailActivity with that case's unid and the
 * type "company".
 */
package com.dorvebex.query;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorvebex.activity.ReportDetailActivity;
import com.dorvebex.adapter.AllCaseAdapter;
import com.dorvebex.bean.Case;
import com.dorvebex.bean.MyResponse;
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

public class CompanyDetailActivity extends Activity implements View.OnClickListener {

	private AllCaseAdapter adapter;
	private ProgressDialog dialog;
	private List<Case> list;
	private ListView lv;
	private String id;
	private TextView tv_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_detail_layout);
		InitView();
	}

	private void InitView() {
		((TextView) findViewById(R.id.tv_actionbar_title))
				.setText(R.string.company_detail);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		// The int extra is turned into a string and sent as a JSON string, so an id of 42 goes out
		// as "42".
		id = getIntent().getExtras().getInt("id") + "";
		lv = (ListView) findViewById(R.id.lv_company_detail_case);
		tv_name = (TextView) findViewById(R.id.tv_company_name);
		list = new ArrayList<Case>();
		// The adapter holds this same list object, so the add calls in the response handler
		// followed by notifyDataSetChanged are what make rows appear.
		adapter = new AllCaseAdapter(getApplicationContext(), list);
		lv.setAdapter(adapter);
		dialog = new ProgressDialog(this);
		dialog.setTitle(getString(R.string.loading));
		dialog.setCancelable(true);
		Load();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),ReportDetailActivity.class);
				// position indexes the shared list directly, which lines up with the rows because
				// the adapter reads the same list.
				intent.putExtra("id", list.get(position).getUnid());
				intent.putExtra("type", "company");
				startActivity(intent);
			}
		});
	}

	private void Load() {
		dialog.show();
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(jo.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication
				.getInstance()
				.getAsyncHttpClient()
				.post(getApplicationContext(),
						MyApplication.url + "/api/enterprise/detail", entity,
						MyApplication.contentType, new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseBody) {
								System.out.println(responseBody);
								MyResponse response = MyResponse.parse(responseBody);
								// Any other status leaves the screen empty and shows no message;
								// only the dialog is dismissed.
								if (response.getStatus() == 1) {
									try {
										tv_name.setText(response.getData().getJSONObject("enterprise").getString("name"));
										// optJSONArray returns null when recordlist is absent or
										// is not an array, and in that case neither the list nor
										// the no-case label changes.
										if (response.getData().optJSONArray("recordlist") != null) {
											JSONArray ja = response.getData().getJSONArray("recordlist");
											if (ja.length() == 0) {
												findViewById(R.id.tv_no_case).setVisibility(View.VISIBLE);
											}else {
												for (int i = 0; i < ja.length(); i++) {
													Case mcase = new Case();
													// Each record is turned back into a string so that
													// fastjson can map it onto Case by field name.
													mcase = JSON.parseObject(ja.getJSONObject(i).toString(), Case.class);
													list.add(mcase);
												}
											adapter.notifyDataSetChanged();
											}
										}
									} catch (JSONException e) {
										// The exception is only printed and the code falls
										// through, so the dialog below is still dismissed.
										e.printStackTrace();
									}
								}
								dialog.dismiss();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseBody,
									Throwable throwable) {
								// A network failure only hides the dialog; the list stays empty
								// and the no-case label stays hidden.
								dialog.dismiss();
							}
						});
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
}
