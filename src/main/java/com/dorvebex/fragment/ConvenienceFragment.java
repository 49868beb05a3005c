/*
 * Builds a page of three bordered icon grids, each backed by a BmItemAdapter that pairs a drawable
 * list written here with a string array from resources, and routes taps by grid position. Most
 * positions open WebViewActivity with a fixed address in the "url" extra, while a few start a
 * dedicated activity instead. Each grid has its own item-click listener, and positions without a
 * case do nothing.
 */
package com.dorvebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorvebex.activity.WebViewActivity;
import com.dorvebex.adapter.BmItemAdapter;
import com.dorvebex.lujiatongpublic.BorderGridView;
import com.dorvebex.lujiatongpublic.DailyPriceActivity;
import com.dorvebex.lujiatongpublic.R;

public class ConvenienceFragment extends Fragment implements View.OnClickListener {

	private View view;
	/**
	 * The click switches map positions 0 to 5, 0 to 3 and 0 to 3 to destinations; if the adapter
	 * shows items in array order, reordering an icon list or string array changes which label
	 * opens which page unless the switch is updated too.
	 */
	private BorderGridView gv_01, gv_02, gv_03;
	private BmItemAdapter adapter01, adapter02, adapter03;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.convenience_fragment_layout, container, false);
		InitView();
		return view;
	}

	private void InitView() {
		// Labels come from resources while icons are listed in code, so both must be kept in the
		// same order and length for each grid.
		String[] strs01=getResources().getStringArray(R.array.bm01);//治安违法类
		String[] strs02=getResources().getStringArray(R.array.bm02);//交通出行类
		String[] strs03=getResources().getStringArray(R.array.bm03);//医疗生活类
		// The layout must declare a BorderGridView at this ID; any other view type makes this cast
		// throw ClassCastException.
		gv_01=(BorderGridView)view.findViewById(R.id.gv_bm01);
		adapter01=new BmItemAdapter(getActivity(), new int[]{R.drawable.bm_icon01,
				R.drawable.bm_icon02,R.drawable.bm_icon03,
				R.drawable.bm_icon04,R.drawable.bm_icon05,
				R.drawable.bm_icon06},strs01);
		gv_01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Created with WebViewActivity as its target up front: cases that only add a url
				// reuse it, case 3 retargets it, and case 0 builds a separate intent.
				Intent intent=new Intent(getActivity(),WebViewActivity.class);
				switch (position) {
				case 0:
					Intent queryIntent=new Intent(getActivity(),QueryCaseActivity.class);
					startActivity(queryIntent);
					break;
				case 1:
					// The address goes under the key "url", the same key used by every web entry
					// on this page.
					intent.putExtra("url","https://portal.example/doone-web-app/ljtPublic/case/casePublicList");
					startActivity(intent);
					break;
				case 3:
					// setClass replaces the WebViewActivity target, so this tap opens
					// DailyPriceActivity with no url extra.
					intent.setClass(getActivity(), DailyPriceActivity.class);
					startActivity(intent);
					break;
				case 4:
					intent.putExtra("url", "https://portal.example/doone-web-app/ljtPublic/volunteer/volunteerList");
					startActivity(intent);
					break;
				case 5:
					intent.putExtra("url", "https://portal.example/doone-web-app/ljtPublic/law/lawList");
					startActivity(intent);
					break;

				default:
					break;
				}

			}
		});
		
		gv_02=(BorderGridView)view.findViewById(R.id.gv_bm02);
		adapter02=new BmItemAdapter(getActivity(), new int[]{R.drawable.bm_icon07,
				R.drawable.bm_icon08,R.drawable.bm_icon09,
				R.drawable.bm_icon10},strs02);
		gv_02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Starts with no target; each case sets WebViewActivity with setClass before
				// starting it, so the default branch starts nothing.
				Intent intent=new Intent();
				switch (position) {
				case 0:
					intent.setClass(getActivity(), WebViewActivity.class);
					intent.putExtra("url", "https://portal.example/car-web/car/carmobile/carmsg/carMap");
					startActivity(intent);
					break;
				case 1:
					intent.setClass(getActivity(),WebViewActivity.class);
					intent.putExtra("url", "http://m.xmferry.com/wx/hb/");
					startActivity(intent);
					break;

				case 2:
					intent.setClass(getActivity(),WebViewActivity.class);
					intent.putExtra("url", "http://203.0.113.10/xmgs/web/roadIndex?gzhId=YOUR_GZH_ID");
					startActivity(intent);
					break;
				case 3:
					intent.setClass(getActivity(),WebViewActivity.class);
					intent.putExtra("url", "http://xmitcc.xmjj.gov.cn/vio-wsite/jdcwf/vehicle_violation_query");
					startActivity(intent);
					break;

				default:
					break;
				}

			}
		});
		
		gv_03=(BorderGridView)view.findViewById(R.id.gv_bm03);
		adapter03=new BmItemAdapter(getActivity(), new int[]{R.drawable.bm_icon11,
				R.drawable.bm_icon12,R.drawable.bm_icon13,
				R.drawable.bm_icon14},strs03);
		
		// Same pattern as the second grid: positions 0 to 3 each open WebViewActivity on one fixed
		// address.
		gv_03.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				switch (position) {
				case 0:
					intent.setClass(getActivity(),WebViewActivity.class);
					intent.putExtra("url", "http://203.0.113.11:8000/Home/SearchWater");
					startActivity(intent);
					break;
				case 1:
					intent.setClass(getActivity(),WebViewActivity.class);
					intent.putExtra("url", "http://wscx.xmgjj.gov.cn/xmgjj/bindPage?openId=YOUR_OPEN_ID");
					startActivity(intent);
					break;
				case 2:
					intent.setClass(getActivity(),WebViewActivity.class);
					intent.putExtra("url", "http://203.0.113.12/SBServer/register?wechatId=YOUR_WECHAT_ID");
					startActivity(intent);
					break;
				case 3:
					intent.setClass(getActivity(),WebViewActivity.class);
					intent.putExtra("url", "http://m.kuaidi100.com/");
					startActivity(intent);
					break;

				default:
					break;
				}

			}
		});
		
		// Adapters are attached after the listeners; the listeners only use the position argument,
		// so this order does not change routing.
		gv_01.setAdapter(adapter01);
		gv_02.setAdapter(adapter02);
		gv_03.setAdapter(adapter03);	
	}
	

	

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;

		default:
			break;
		}
	}
}
