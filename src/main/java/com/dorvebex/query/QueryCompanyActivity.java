/*
 * Company search form: the button sends the entered company name, with fixed paging of page 1 and
 * size 10, to the enterprise list endpoint while a progress dialog shows. A status-1 reply is
 * passed unchanged as the data extra to QueryCompanyResult, which parses it; any other status
 * shows the server's msg. A spinner is filled from a fixed label array, and onActivityResult
 * stores a kind number and shows its name when request code 101 returns.
 */
package com.dorvebex.query;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvebex.bean.MyResponse;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryCompanyActivity extends Activity implements View.OnClickListener {

	private Spinner mSpinner;

	ArrayAdapter<String> adapter;

	private EditText edt_content,edt_name;
	private ProgressDialog dialog;
	/**
	 * Fixed spinner labels, shown in array order through spinner_item rows.
	 */
	private String[] SpItem = { "全部分类", "本局", "工商局", "中改办" };

	private TextView tv_kindname;
	/**
	 * Set only by a result with request code 101.
	 */
	private String kindNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_company_layout);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_actionbar_title))
				.setText(R.string.query_company);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		mSpinner = (Spinner) findViewById(R.id.sp_quary_company);
		adapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.spinner_item, SpItem);
		mSpinner.setAdapter(adapter);
		edt_content = (EditText) findViewById(R.id.edt_quary_company);
		edt_name = (EditText) findViewById(R.id.edt_company_name);
		tv_kindname = (TextView) findViewById(R.id.tv_kindname);
		findViewById(R.id.btn_quary_company).setOnClickListener(this);
		findViewById(R.id.layout_belongto).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any result for 101 is applied; data and its extras must be
		// non-null and carry kindno and kindname.
		switch (requestCode) {
		case 101:
			kindNo = data.getExtras().getString("kindno");
			tv_kindname.setText(data.getExtras().getString("kindname"));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_quary_company:
			post();
			break;
		default:
			break;
		}
	}

	private void post() {
		// A new dialog is created for each search and is cancelable, so the user can close it
		// while waiting.
		dialog = new ProgressDialog(this);
		dialog.setTitle(getString(R.string.loading));
		dialog.setCancelable(true);
		dialog.show();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", edt_name.getText().toString());
			// Paging values are sent as strings, and only the first page of ten is requested; the
			// result screen does not fetch further pages.
			jsonObject.put("pageIndex", "1");
			jsonObject.put("pageSize", "10");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication
				.getInstance()
				.getAsyncHttpClient()
				.post(getApplicationContext(), MyApplication.url +
						"/api/enterprise/list", entity,
						MyApplication.contentType,
						new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseBody) {
								System.out.println(responseBody);
								MyResponse response = MyResponse.parse(responseBody);
								if (response.getStatus() == 1) {
									Intent intent = new Intent(getApplicationContext(), QueryCompanyResult.class);
									// The whole raw body is passed on rather than parsed items, so
									// QueryCompanyResult has to parse the same layout again.
									intent.putExtra("data", responseBody);
									startActivity(intent);
								} else {
									Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseBody, Throwable throwable) {
								// A failure only closes the dialog; no message is shown.
								dialog.dismiss();
							}
						});
	}
}
