/*
 * Fetches price rows from /api/two/base/list for tableName price_daily and shows them through a
 * SimpleAdapter. onCreate calls InitView, which sets the layout, has initList wire the title, back
 * button, ListView and adapter over the list field, then calls post(null). A subclass can override
 * InitView with its own layout and title and call post with a name. post sends one JSON request;
 * on status 1 it replaces the list's contents and notifies the adapter, and on any other status it
 * shows the server's msg.
 */
package com.dorvebex.lujiatongpublic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日价格: the price_daily rows, each with its name, price, unit and market. PriceQueryActivity
 * shows the rows of a goods name the same way.
 */
public class DailyPriceActivity extends Activity implements View.OnClickListener {

	private ListView lv_price;
	private List<Map<String, String>> list;
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InitView();
	}

	/**
	 * setContentView must come before initList, which looks up views in this layout.
	 */
	protected void InitView() {
		setContentView(R.layout.activity_daily_price);
		initList("每日价格");
		post(null);
	}

	/**
	 * The layout must contain tv_actionbar_title, img_back and lv_price. The adapter is bound to
	 * this very list object, so later code must clear and add to it rather than assign a new list.
	 */
	protected void initList(String title) {
		((TextView) findViewById(R.id.tv_actionbar_title)).setText(title);
		findViewById(R.id.img_back).setOnClickListener(this);
		lv_price = (ListView) findViewById(R.id.lv_price);
		list = new ArrayList<Map<String, String>>();
		adapter = new SimpleAdapter(this, list, R.layout.price_item,
				new String[] { "name", "price", "unit", "market" },
				new int[] { R.id.tv_price_name, R.id.tv_price_price, R.id.tv_price_unit, R.id.tv_price_market });
		lv_price.setAdapter(adapter);
	}

	/** Loads the rows; a name keeps only those whose name holds it. */
	protected void post(String name) {
		// The body is
		// {"tableName":"price_daily","apiParams":{"listType":"part","pageIndex":"1","pageSize":"100"}},
		// plus "name" inside apiParams when given; the numbers go as strings, and only the first
		// page of up to 100 rows is asked for.
		JSONObject jo = new JSONObject();
		try {
			jo.put("tableName", "price_daily");
			JSONObject joparams = new JSONObject();
			joparams.put("listType", "part");
			joparams.put("pageIndex", "1");
			joparams.put("pageSize", "100");
			if (name != null) {
				joparams.put("name", name);
			}
			jo.put("apiParams", joparams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The activity is passed as the request's context, and the handler is created on the main
		// thread, so its callbacks run there and can touch the list and show toasts.
		MyApplication.getInstance().getAsyncHttpClient().post(this, MyApplication.url + "/api/two/base/list", entity, MyApplication.contentType, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject jo = new JSONObject(responseString);
					// getInt throws JSONException when status is missing; the catch below then
					// leaves the rows shown before untouched.
					if (jo.getInt("status") == 1) {
						JSONArray ja = jo.getJSONArray("data");
						// Clearing first makes a second post, such as a new name search, replace
						// the rows instead of appending to them.
						list.clear();
						for (int k = 0; k < ja.length(); k++) {
							JSONObject job = ja.getJSONObject(k);
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", job.optString("name"));
							map.put("price", job.optString("price"));
							map.put("unit", job.optString("unit"));
							map.put("market", job.optString("market"));
							list.add(map);
						}
						adapter.notifyDataSetChanged();
						// An empty result still clears and notifies, so earlier rows vanish before
						// the "no data" toast.
						if (ja.length() == 0) {
							Toast.makeText(DailyPriceActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}
					} else {
						// If msg is absent, getString throws and no toast appears; the earlier
						// rows remain.
						Toast.makeText(DailyPriceActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network or HTTP failure only shows load_failed; the rows already in the list
				// stay on screen.
				Toast.makeText(DailyPriceActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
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
