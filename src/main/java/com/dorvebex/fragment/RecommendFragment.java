/*
 * Home recommendation screen: it shows a rotating image banner loaded from the carousel list
 * endpoint, two headline titles from an info list request, and a set of tiles that open web pages,
 * native activities or a phone call. Both requests start from InitView when the view is created
 * and fill the UI asynchronously through the shared async HTTP client. Banner data is kept in two
 * parallel lists, image URLs for display and CarouselBean objects for click handling, so one
 * banner position indexes both. Banner rotation follows the fragment lifecycle, starting in
 * onResume and stopping in onPause.
 */
package com.dorvebex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.dorvebex.activity.FastInformActivity;
import com.dorvebex.activity.WebViewActivity;
import com.dorvebex.banner.NetworkImageHolderView;
import com.dorvebex.bean.CarouselBean;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.PriceQueryActivity;
import com.dorvebex.lujiatongpublic.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, OnItemClickListener {
	private View view;
	private ConvenientBanner convenientBanner;
	private TextView tv_title1, tv_title2;
	/**
	 * Image URLs given to the banner, in the same order and of the same length as carouselList.
	 */
	private List<String> networkImages;
	/**
	 * Beans behind each banner page, looked up by position when a page is clicked.
	 */
	private List<CarouselBean> carouselList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recommend_fragment_layout_2, container, false);
		InitView();
		return view;
	}

	private void InitView() {
		convenientBanner = (ConvenientBanner) view.findViewById(R.id.viewpager_banner);
		tv_title1 = (TextView) view.findViewById(R.id.tv_info1);
		tv_title2 = (TextView) view.findViewById(R.id.tv_info2);
		view.findViewById(R.id.layout_parkinglot_near).setOnClickListener(this);
		view.findViewById(R.id.layout_price_query).setOnClickListener(this);
		view.findViewById(R.id.layout_typical_case).setOnClickListener(this);
		view.findViewById(R.id.iv_call12358).setOnClickListener(this);
		view.findViewById(R.id.layout_volunteer).setOnClickListener(this);
		view.findViewById(R.id.fast_inform).setOnClickListener(this);
		view.findViewById(R.id.layout_info).setOnClickListener(this);

		// The two requests are independent, and their responses may arrive in either order.
		getBannerList();
		GetInfo();
	}

	private void getBannerList() {

		JSONObject jo = new JSONObject();

		try {
			jo.put("data", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpEntity entity = null;
		try {
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		MyApplication.getInstance().getAsyncHttpClient().post(getActivity(), MyApplication.url + "/api/app/carousel/list", entity, MyApplication.contentType, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {
				Log.d("mytag", "---》-" + responseString);
				if (getActivity() == null) {
					return;
				}

				Toast.makeText(getActivity().getApplicationContext(), "获取广告失败", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				if (getActivity() == null) {
					return;
				}
				// Both lists are replaced on each response, so they stay aligned with the pages
				// passed to initBanner.
				networkImages = new ArrayList<String>();
				carouselList = new ArrayList<>();
				try {
					JSONObject jo = new JSONObject(responseString);
					Log.d("mytag", "---》-" + responseString);
					final int status = jo.getInt("status");
					if (status == 1 && jo.getJSONArray("data") != null) {
						final JSONArray ja = jo.getJSONArray("data");

						// An empty list only shows a toast; initBanner is not called, so the
						// banner keeps any pages it already had.
						if (ja.length() == 0) {
							Toast.makeText(getActivity().getApplicationContext(), "暂无广告", Toast.LENGTH_SHORT).show();
						} else {
							for (int j = 0; j < ja.length(); j++) {

								// Each array element is mapped to a CarouselBean with fastjson,
								// and its url becomes the image at the same index.
								CarouselBean carouselBean = JSON.parseObject(ja.getJSONObject(j).toString(), CarouselBean.class);

								carouselList.add(carouselBean);

								networkImages.add(carouselBean.getUrl());

							}

							initBanner();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Initializes the image loader before setting the pages, then binds the URL list, the two
	 * indicator drawables (normal, focused) and this fragment as the page click listener.
	 */
	private void initBanner() {
		// 初始化网络图片缓存库
		initImageLoader();
		convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, networkImages).setPageIndicator(new int[] { R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused }).setOnItemClickListener(RecommendFragment.this);

	}

	/**
	 * Sets global ImageLoader defaults: memory and disk caching, a placeholder image for empty
	 * URIs, lowered thread priority, one cached size per image in memory, MD5-named disk files and
	 * last-in-first-out task order so the newest requests load first. It runs each time the banner
	 * is initialized.
	 */
	private void initImageLoader() {
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_image).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(defaultOptions).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Turns the banner every 4000 ms while the fragment is resumed; onPause stops it so it
		// does not keep turning in the background.
		convenientBanner.startTurning(4000);
	}

	@Override
	public void onPause() {
		super.onPause();
		convenientBanner.stopTurning();
	}

	@Override
	public void onClick(View v) {
		// One Intent shared by the tile cases; the call tile builds its own.
		Intent intent = new Intent();
		switch (v.getId()) {
		// 首页的信息资讯 添加点击查看全部事件
		case R.id.layout_info:

			// The web tiles all open WebViewActivity and pass the page address in the url extra.
			intent.setClass(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "https://portal.example/doone-web-app/ljtPublic/info/infoContentList");
			startActivity(intent);
			break;
		case R.id.fast_inform:
			intent.setClass(getActivity(), FastInformActivity.class);
			this.startActivity(intent);
			break;
		case R.id.iv_call12358:
			// ACTION_CALL places the call directly instead of opening the dialer, which on Android
			// requires the CALL_PHONE permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:12358"));
			startActivity(callIntent);
			break;
		case R.id.layout_typical_case:
			intent.setClass(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "https://portal.example/doone-web-app/ljtPublic/case/casePublicList");
			startActivity(intent);
			break;
		case R.id.layout_price_query:
			intent.setClass(getActivity(), PriceQueryActivity.class);
			this.startActivity(intent);
			break;
		case R.id.layout_parkinglot_near: // 查询周边停车场
			intent.setClass(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "https://portal.example/car-web/car/carmobile/carmsg/carMap");
			startActivity(intent);
			break;
		case R.id.layout_volunteer:
			intent.setClass(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "https://portal.example/doone-web-app/ljtPublic/volunteer/volunteerList");
			startActivity(intent);
			break;
		}
	}

	/**
	 * The page-change callbacks have empty bodies, so nothing here reacts to page changes.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	// 点击广告监听
	@Override
	public void onItemClick(int position) {

		// Banner click: position indexes carouselList, which matches the pages set in initBanner;
		// a page with a null or empty linkUrl does nothing.
		if (carouselList.get(position).getLinkUrl() != null && !carouselList.get(position).getLinkUrl().equals("")) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);

			intent.putExtra("url", carouselList.get(position).getLinkUrl());
			startActivity(intent);
		}

	}

	/**
	 * AdapterView click callback required by the interface; it does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Requests the first page of two items from info_content with typeid 3 and publicFlag 1, to
	 * fill the two headline TextViews.
	 */
	private void GetInfo() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("tableName", "info_content");
			jo.put("userId", "1");
			JSONObject apiParams = new JSONObject();
			apiParams.put("listType", "part");
			apiParams.put("publicFlag", "1");
			apiParams.put("typeid", "3");
			apiParams.put("pageIndex", "1");
			apiParams.put("pageSize", "2");
			jo.put("apiParams", apiParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().getAsyncHttpClient().post(getContext(), MyApplication.url + "/api/two/base/list", entity, MyApplication.contentType, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				JSONObject jo;
				try {
					jo = new JSONObject(responseString);
					int status = jo.getInt("status");
					if (status == 1 && jo.getJSONArray("data") != null) {

						JSONArray ja = jo.getJSONArray("data");
						try {
							// A missing first item throws and shows the no-news text, and a
							// missing second item leaves the second title blank, so zero, one or
							// two results all display.
							tv_title1.setText(ja.getJSONObject(0).getString("title"));
						} catch (Exception e) {
							tv_title1.setText("暂无新的资讯");
						}
						try {
							tv_title2.setText(ja.getJSONObject(1).getString("title"));
						} catch (Exception e) {
							tv_title2.setText("");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

}
