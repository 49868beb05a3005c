/*
 * Company result list: it parses the data extra, which holds the raw enterprise-list reply, into
 * Company objects and shows them through QueryCompanyAdapter. Tapping a row opens
 * CompanyDetailActivity with that company's integer id.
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

import com.dorvebex.adapter.QueryCompanyAdapter;
import com.dorvebex.bean.Company;
import com.dorvebex.lujiatongpublic.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryCompanyResult extends Activity implements View.OnClickListener {

	private ListView lv;
	List<Company> list;
	private QueryCompanyAdapter Adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_company_result_layout);
		InitView();
	}

	private void InitView() {
		((TextView) findViewById(R.id.tv_actionbar_title))
				.setText(R.string.query_result);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		lv = (ListView) findViewById(R.id.lv_query_company_result);
		list = new ArrayList<Company>();
		// The adapter wraps the list but is attached only at the end of bind, after the list has
		// been filled, so no notifyDataSetChanged call is needed.
		Adapter = new QueryCompanyAdapter(getApplicationContext(), list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						CompanyDetailActivity.class);
				intent.putExtra("id", list.get(position).getId());
				startActivity(intent);
			}
		});
		bind();
	}

	private void bind() {
		String joString = getIntent().getExtras().getString("data");
		try {
			// Expects a top-level data array whose elements each carry id, name, businessAddress
			// and registerAddress; getInt and getString throw if any of them is missing.
			JSONArray ja = new JSONObject(joString).getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				Company company = new Company();
				JSONObject jsonObject = ja.getJSONObject(i);
				company.setId(jsonObject.getInt("id"));
				company.setName(jsonObject.getString("name"));
				company.setBusinessAddress(jsonObject
						.getString("businessAddress"));
				company.setRegisterAddress(jsonObject
						.getString("registerAddress"));
				list.add(company);
			}
		} catch (JSONException e) {
			// Companies parsed before the bad element stay in the list and are still shown next to
			// the load-failed toast. For example, if the third element lacks registerAddress, two
			// rows appear.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
		}
		lv.setAdapter(Adapter);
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
