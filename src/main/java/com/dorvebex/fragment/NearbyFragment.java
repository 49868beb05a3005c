/*
 * Shows a parking map web page in a WebView and adds the device location to its address. initView,
 * reached through lazyLoad, shows a progress dialog, configures the WebView, exposes JsFunction to
 * page scripts and writes cookies taken from the "login" preferences. It then starts a location
 * client. The first location callback appends longitude and latitude to the URL, loads it, stops
 * the client and closes the dialog. Links tapped in the page open in WebViewActivity, and a
 * REFRESH_NEARBY event writes the cookies again and reloads the page.
 */
package com.dorvebex.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorvebex.activity.WebViewActivity;
import com.dorvebex.event.ChangeVPEvent;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.JsFunction;

import de.greenrobot.event.EventBus;

/**
 * Classname:NearbyFragment.java
 * Project:LuJiaTongPublic
 * Function:附近界面
 */

public class NearbyFragment extends BaseFragment {
	private static final String APP_CACHE_DIRNAME = "/webcache";
	/**
	 * 用于js交互的webview
	 */
	WebView webView;
	/**
	 * 百度地图的获取定位的类
	 */
	private LocationClient mlocationClient;
	/**
	 * web地址
	 */
	String url;
	private View view;
	/**
	 * 获取定位时显示的进度框
	 */
	private ProgressDialog dialog;
	/**
	 * 登录信息，用于设置cookie
	 */
	private SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	/**
	 * Requests high-accuracy fixes in bd09ll coordinates with address info, every 30000 ms (30
	 * seconds); the listener stops the client on each callback it receives.
	 */
	private void Initlocation() {
		mlocationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		int span = 30000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		mlocationClient.setLocOption(option);
		mlocationClient.registerLocationListener(new MyLocationListener());
		// The listener is registered before start so the first fix is not missed.
		mlocationClient.start();
	}

	@Override
	protected void lazyLoad() {
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_nearby, container, false);
		// Paired with the unregister call in onDestroyView.
		EventBus.getDefault().register(this);
		return view;
	}


	/**
	 * @Description: 加载布局
	 * @return void
	 */
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	private void initView() {
		// The dialog stays up until a location callback or onDestroyView dismisses it.
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle("正在获取停车场信息");
		dialog.show();

		// Base address only; MyLocationListener appends the coordinates before anything is loaded.
		url = "https://portal.example/car-web/car/carmobile/carmsg/carMap";
		sharedPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		webView = (WebView) view.findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		// Every link the page follows is passed to WebViewActivity; returning true keeps this
		// WebView on the map. Direct loadUrl calls do not pass through here.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}
		});

		webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放
		webSettings.setLoadWithOverviewMode(true); //设置此属性，可支持自适应屏幕
		webSettings.setSupportZoom(false);//不支持缩放
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// Geolocation data is stored under the app-private "database" directory.
		String dir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);//开启DOM存储
		// Grants geolocation to any requesting origin without a prompt; retain is false, so the
		// grant is not remembered.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		// Page scripts reach JsFunction under the name "webViewFuaction", which must match what
		// the page calls.
		webView.addJavascriptInterface(new JsFunction(getContext(), getActivity(), webView), "webViewFuaction");
		// Cookies are written here, before the location callback loads the page, so the first
		// request carries them.
		setCookies();
		//获取定位参数
		Initlocation();
	}

	/**
	 * Always sets appType=1 for the map address; userid, username and type are added only when the
	 * stored login flag is true. Before Lollipop, CookieSyncManager.sync persists them; on API 21
	 * and above, CookieManager.flush does.
	 */
	private void setCookies() {
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie("https://portal.example/car-web/car/carmobile/carmsg/carMap", "appType=1");
		if (sharedPreferences.getBoolean("islogin", false)) {
			cookieManager.setCookie("https://portal.example/car-web/car/carmobile/carmsg/carMap", "userid=" + sharedPreferences.getString("userid", ""));
			cookieManager.setCookie("https://portal.example/car-web/car/carmobile/carmsg/carMap", "username=" + sharedPreferences.getString("username", ""));
			cookieManager.setCookie("https://portal.example/car-web/car/carmobile/carmsg/carMap", "type=" + sharedPreferences.getString("type", ""));
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		} else {
			CookieManager.getInstance().flush();
		}

	}

	/**
	 * Writing the cookies again picks up a login or logout done elsewhere; reload then requests
	 * the current page with them.
	 */
	public void onEventMainThread(ChangeVPEvent event) {
		switch (event) {
			case REFRESH_NEARBY:
				setCookies();
				webView.reload();
				break;

			default:
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		// The client and dialog are both created in initView, so a non-null client means the
		// dialog exists as well.
		if (mlocationClient != null) {
			mlocationClient.stop();
			dialog.dismiss();
		}
	}

	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Example: longitude 116.4 and latitude 39.9 give the base address plus
			// "?longitude=116.4&latitude=39.9". The result is stored back into the url field.
			url = url + "?longitude=" + location.getLongitude() + "&latitude=" + location.getLatitude();
			Log.d("mytag", url);
			// Posting to the WebView runs loadUrl on its thread, whatever thread delivered the
			// location.
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(url);
				}
			});

			mlocationClient.stop();
			dialog.dismiss();
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {

		}

	}

}
