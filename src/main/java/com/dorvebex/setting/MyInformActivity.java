/*
 * Lists the reports filed by the stored user in a pull-to-refresh list. It loads the first page on
 * open and further pages on pull-up. Load fetches without a page index, replaces the list and
 * adapter, enables pulling from both ends, and resets currentIndex to 2. loadMore sends
 * currentIndex, appends the results to the same list, and advances the index. Tapping a row opens
 * ReportDetailActivity with that report's id, record number and status.
 */
package com.dorvebex.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorvebex.activity.ReportDetailActivity;
import com.dorvebex.adapter.MyInformAdapter;
import com.dorvebex.bean.CaseData;
import com.dorvebex.bean.MyCaseData;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInformActivity extends Activity implements OnClickListener {

	private MyInformAdapter adapter;
	/**
	 * Holds every loaded report. Load replaces it, loadMore grows it in place, and row clicks
	 * index into it.
	 */
	private List<CaseData> list;
	private PullToRefreshListView lv;
	private SharedPreferences sharedPreferences;
	private String userid;
	private TextView tv_caseNum;
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinform_layout);
		InitView();
	}

	private void InitView() {
		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		title.setText(R.string.my_inform);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		lv = (PullToRefreshListView) findViewById(R.id.lv_my_inform);
		tv_caseNum = (TextView) findViewById(R.id.tv_caseNum);
		lv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), ReportDetailActivity.class);
				// Row positions count the pull-to-refresh header as position 0, so position 1 is
				// list index 0.
				intent.putExtra("id", list.get(position - 1).getUnid());
				intent.putExtra("no", list.get(position - 1).getRecordViewNo());
				intent.putExtra("flowname",list.get(position-1).getStatus());
				startActivity(intent);
			}
		});
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Shows the current date and time as the last-updated label, then reloads from the
				// first page.
				String label = DateUtils.formatDateTime(MyInformActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				Load();
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
		// Only pull-down is allowed until the first page arrives; Load switches to BOTH on
		// success.
		lv.setMode(Mode.PULL_FROM_START);
		sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		userid = sharedPreferences.getString("userid", "");

		// A non-cancelable dialog covers the first load, and every Load callback path dismisses
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.loding));
		progressDialog.setCancelable(false);
		progressDialog.show();

		Load();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}

	/**
	 * Requests the first page for userid. A pull-down rebuilds the list and adapter from scratch,
	 * dropping any pages added by loadMore.
	 */
	private void Load() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// Built without a charset argument, unlike the UTF-8 bodies sent by the other screens.
			entity = new StringEntity(jo.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().getAsyncHttpClient().post(getApplicationContext(), MyApplication.url + "/api/user/mycase", entity, MyApplication.contentType, new TextHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				MyCaseData myCaseData = JSON.parseObject(responseString, MyCaseData.class);
				if (myCaseData.getStatus() == 1) {
					list = myCaseData.getData();
					// An empty first page shows the no-result view instead of a blank list.
					if (list.size() == 0) {
						findViewById(R.id.tv_no_result).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.tv_no_result).setVisibility(View.GONE);
					}
					adapter = new MyInformAdapter(getApplicationContext(), list);
					lv.setAdapter(adapter);
					// The count comes from the server's page info, not from the number of rows
					// shown.
					tv_caseNum.setText("共 " + myCaseData.getPage().getTotal() + " 条举报");
					progressDialog.dismiss();
					// Pull-up is enabled only after a successful load, and the next page to
					// request is 2.
					lv.setMode(Mode.BOTH);
					currentIndex = 2;
					lv.onRefreshComplete();
				} else {
					progressDialog.dismiss();
					lv.onRefreshComplete();
					Toast.makeText(getApplicationContext(), myCaseData.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				progressDialog.dismiss();
				lv.onRefreshComplete();
				Toast.makeText(getApplicationContext(), getString(R.string.load_failed) + statusCode, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Page number the next loadMore asks for. It starts at 2 because Load covers the first page.
	 */
	private int currentIndex = 2;

	private void loadMore() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("userid", userid);
			jo.put("pageIndex", currentIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jo.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().getAsyncHttpClient().post(getApplicationContext(), MyApplication.url + "/api/user/mycase", entity, MyApplication.contentType, new TextHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				MyCaseData myCaseData = JSON.parseObject(responseString, MyCaseData.class);
				if (myCaseData.getStatus() == 1) {
					List<CaseData> cases = myCaseData.getData();
					// Each non-empty page is appended and advances the index. For example, after
					// Load, two pull-ups request pages 2 and 3 and leave currentIndex at 4.
					if (cases.size() > 0) {
						for (int i = 0; i < cases.size(); i++) {
							list.add(cases.get(i));
						}
						adapter.notifyDataSetChanged();
						lv.onRefreshComplete();
						// Fewer than 10 rows is read as the last page, so pull-up is turned off. A
						// final page of exactly 10 rows needs one more pull-up, which returns
						// empty.
						if (cases.size() < 10) {
							Toast.makeText(MyInformActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
							lv.setMode(Mode.PULL_FROM_START);
						}
						currentIndex++;
					} else {
						Toast.makeText(MyInformActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						lv.onRefreshComplete();
					}
				} else {
					lv.onRefreshComplete();
					Toast.makeText(getApplicationContext(), myCaseData.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			// A failure leaves currentIndex unchanged, so the next pull-up retries the same page.
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				progressDialog.dismiss();
				lv.onRefreshComplete();
				Toast.makeText(getApplicationContext(), getString(R.string.load_failed) + statusCode, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
