/*
 * Shows a pull-to-refresh list of pushed messages, loaded page by page from the list API. Tapping
 * a row with a non-empty url opens that url in WebViewActivity. post() fetches page 1, replaces
 * list and adapter, and lets the list be pulled in both directions. LoadMore() appends the page
 * numbered by currentIndex to the same list and adapter. Pull-up is enabled only after post() has
 * shown a non-empty page, so LoadMore() can rely on list and adapter existing. Back, from the
 * toolbar or the key, first starts MainActivity when ActivityCollector reports it absent, then
 * finishes.
 */
package com.dorvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorvebex.adapter.MsgListAdapter;
import com.dorvebex.bean.MsgBean;
import com.dorvebex.lujiatongpublic.ActivityCollector;
import com.dorvebex.lujiatongpublic.MainActivity;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity implements View.OnClickListener{

	PullToRefreshListView lv;
	MsgListAdapter adapter;
	/**
	 * Rows currently shown. Each successful non-empty post() replaces it, LoadMore() appends to
	 * it, and the item click listener reads it.
	 */
	List<MsgBean> list;
	
	/**
	 * Next page number for LoadMore(). post() always loads page 1 and resets this to 2. Each
	 * non-empty LoadMore() page raises it by one, so after pages 2 and 3 have loaded, the next
	 * pull-up asks for page 4.
	 */
	private int currentIndex = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initview();
	}

	private void initview() {
		
		TextView title = (TextView)findViewById(R.id.tv_actionbar_title);
		title.setText(R.string.message);
		findViewById(R.id.tv_actionbar_add).setVisibility(View.INVISIBLE);
		findViewById(R.id.img_back).setOnClickListener(this);
		
		lv = (PullToRefreshListView) findViewById(R.id.lv_msg);
		
		//设置item点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list counts its refresh header as row 0, so the tapped
				// position is one past the index into list: tapping the first message gives
				// position 1 and list index 0.
				String url = list.get(position - 1).getUrl();
				if (url != null && !url.equals("")) {
					Intent intent = new Intent(MessageActivity.this,
							WebViewActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});
		
		//设置刷新模式: pull-up stays off until post() has loaded a first page
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		//列表刷新操作监听
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the refresh header with the current date and time, abbreviated, as its
				// last-updated label.
				String label = DateUtils.formatDateTime(MessageActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				//load network data
				post();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadMore();
			}
		});
		//获取数据
		post();
	}

	/**
	 * Loads page 1 and rebuilds the list from it. It runs once on start and again on every
	 * pull-down.
	 */
	private void post() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("tableName", "app_msg_push");
			jo.put("userId", "1");
			JSONObject jocase = new JSONObject();
			jocase.put("listType", "part");
			jocase.put("pageIndex", "1");
			jo.put("apiParams", jocase);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jo.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A non-1 status, an empty page, a parse error and a failed request each show a toast and
		// call onRefreshComplete, so the refresh indicator stops in every handled outcome.
		MyApplication.getInstance().getAsyncHttpClient().post(this, MyApplication.url+"/api/two/base/list", entity, MyApplication.contentType, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject jo = new JSONObject(responseString);
					int status = jo.getInt("status");
					if(status == 1){
						// getJSONArray throws JSONException when "data" is missing or is not an
						// array, so that case reaches the catch below and shows the load-failed
						// toast.
						JSONArray ja = jo.getJSONArray("data");
						if(ja != null){
							if(ja.length() > 0){
								list = new ArrayList<MsgBean>();
								for(int k = 0;k<ja.length();k++){
									JSONObject job = ja.getJSONObject(k);
									// Each element is turned back into JSON text and mapped onto
									// MsgBean by fastjson.
									MsgBean msg = JSON.parseObject(job.toString(), MsgBean.class);
									list.add(msg);
								}
								
								adapter = new MsgListAdapter(MessageActivity.this, list);
								lv.setAdapter(adapter);
								// Turns pull-up on after the first page, and back on in case LoadMore
								// switched the list to PULL_FROM_START after reaching the last page.
								lv.setMode(PullToRefreshBase.Mode.BOTH);
								// Page 1 is now shown, so the next pull-up requests page 2 even if
								// earlier pull-ups had moved the counter further.
								currentIndex = 2;
								//call refresh complete
								lv.onRefreshComplete();
							}else{
								Toast.makeText(MessageActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
								//call refresh complete
								lv.onRefreshComplete();
							}
						}
					} else {
						Toast.makeText(MessageActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
						lv.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MessageActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
					lv.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Toast.makeText(MessageActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
				lv.onRefreshComplete();
			}
		});
	}

	/**
	 * Appends page currentIndex to the list built by post(). Only pull-up calls it, and pull-up is
	 * enabled once post() has shown a non-empty page.
	 */
	private void LoadMore() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("tableName", "app_msg_push");
			jo.put("userId", "1");
			JSONObject jocase = new JSONObject();
			jocase.put("listType", "part");
			jocase.put("pageIndex", currentIndex);
			jo.put("apiParams", jocase);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jo.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		MyApplication.getInstance().getAsyncHttpClient().post(this, MyApplication.url+"/api/two/base/list", entity, MyApplication.contentType, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject jo = new JSONObject(responseString);
					int status = jo.getInt("status");
					if(status == 1){
						JSONArray ja = jo.getJSONArray("data");
						if(ja != null){
							if(ja.length() > 0){
								for(int k = 0;k<ja.length();k++){
									JSONObject job = ja.getJSONObject(k);
									MsgBean msg = JSON.parseObject(job.toString(), MsgBean.class);
									// Appends into the same list object the adapter holds, so
									// notifyDataSetChanged below is enough to show the new rows.
									list.add(msg);
								}
								adapter.notifyDataSetChanged();
								//call refresh complete
								lv.onRefreshComplete();
								
								//如果当前获取到的数据<10条，表示没有数据了
								if(ja.length() < 10){
									Toast.makeText(MessageActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
									lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								// Only a non-empty page advances the counter, so after an empty
								// reply the next pull-up asks for the same page again.
								currentIndex++;
							}else{
								Toast.makeText(MessageActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
								//call refresh complete
								lv.onRefreshComplete();
							}
						}
					} else {
						Toast.makeText(MessageActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
						lv.onRefreshComplete();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MessageActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
					lv.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Toast.makeText(MessageActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
				lv.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// Starts MainActivity when it is not among the tracked activities, so the main screen
			// is still there once this one finishes.
			if(!ActivityCollector.isActivityExist(MainActivity.class)){
				Intent intent = new Intent(MessageActivity.this,MainActivity.class);
				startActivity(intent);
			}
			finish();
			break;

		default:
			break;
		}
	}
	
	/** 通过onKeyDown() 监听返回按钮  */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Treats the back key like the toolbar back button. Both branches return true, so the
		// default back handling never runs for this key.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
			if(!ActivityCollector.isActivityExist(MainActivity.class)){
				Intent intent = new Intent(MessageActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
				return true;
			}else{
				finish();
				return true;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
