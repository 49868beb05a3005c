/*
 * Shows the account panel: name, role label and avatar come from the "login" SharedPreferences,
 * and each panel entry opens its screen. Entries that need an account check the stored login flag
 * on every click, and if it is false they launch LoginActivity with request code 1.
 * onActivityResult then refreshes the panel and server data when the login screen returns data.
 * GetUserInfo posts the stored userid and parses a successful reply into the static user field.
 * Logout clears the flag and all WebView cookies and resets the views. EventBus registration in
 * onCreateView is paired with unregistering in onDestroyView, and a SETINFO event redraws the
 * panel from preferences.
 */
package com.dorvebex.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorvebex.activity.WebViewActivity;
import com.dorvebex.bean.User;
import com.dorvebex.event.UpdateInfoEvent;
import com.dorvebex.lujiatongpublic.CircleImageView;
import com.dorvebex.lujiatongpublic.LoginActivity;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.setting.APPFeedBackActivity;
import com.dorvebex.setting.AboutActivity;
import com.dorvebex.setting.ImCaiJiaYuanActivity;
import com.dorvebex.setting.MyInformActivity;
import com.dorvebex.setting.PersonalInfoActivity;
import com.dorvebex.setting.SettingActivity;
import com.dorvebex.setting.ShareActivity;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classname:MyFragment.java
 * Project:LuJiaTongPublic
 * Function:我的界面
 *
 */
public class MyFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * The three view fields are assigned only in InitView, so setUser and the logout handler
	 * depend on InitView having run first.
	 */
	private TextView tv_name;
	private TextView tv_my_email;
	private CircleImageView iv_headIcon;
	/**
	 * Cached copy of the stored flag; onClick reads it again from preferences before using it.
	 */
	private boolean islogin;
	private View view;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Public and static, so a successful GetUserInfo reply is visible to other classes and
	 * outlives this fragment; it is written only when the server status is 1.
	 */
	public static User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.my_fragment_layout, container, false);
		// Registration is tied to the view lifecycle and undone in onDestroyView, so a recreated
		// view registers once per creation.
		EventBus.getDefault().register(this);
		return view;
	}

	private void InitView() {
		// The same "login" file supplies islogin, userid, nickname, type and head to the methods
		// below, and NearbyFragment reads it too.
		preferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		editor = preferences.edit();
		tv_name = (TextView) view.findViewById(R.id.tv_my_username);
		tv_my_email = (TextView) view.findViewById(R.id.tv_my_email);
		iv_headIcon = (CircleImageView) view.findViewById(R.id.img_user_icon);

		//登录设置
		islogin = preferences.getBoolean("islogin", false);
		//判断是否登录
		if (islogin) {
			// setUser first shows the values already in preferences, then GetUserInfo asks the
			// server for fresh details.
			setUser();
			GetUserInfo();
		} else {
			//隐藏退出登录
			view.findViewById(R.id.btn_my_abort).setVisibility(View.GONE);
		}

		// Every listed view routes to onClick, which tells them apart by id.
		iv_headIcon.setOnClickListener(this);
		view.findViewById(R.id.layout_my_login_or_more).setOnClickListener(this);
		view.findViewById(R.id.layout_my_info).setOnClickListener(this);
		view.findViewById(R.id.layout_my_inform).setOnClickListener(this);
		view.findViewById(R.id.layout_my_caijiayuan).setOnClickListener(this);
		view.findViewById(R.id.layout_my_setting).setOnClickListener(this);
		view.findViewById(R.id.layout_my_feedback).setOnClickListener(this);
		view.findViewById(R.id.layout_my_about).setOnClickListener(this);
		view.findViewById(R.id.layout_my_share).setOnClickListener(this);
		view.findViewById(R.id.btn_my_abort).setOnClickListener(this);
		view.findViewById(R.id.layout_my_volunteer).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The "msg"="my" extra reaches each target built with setClass on this intent; the
		// feedback case and the logged-in info and inform cases use fresh intents without it.
		Intent intent = new Intent();
		intent.putExtra("msg", "my");
		// Re-reading the flag picks up a login or logout that happened after InitView.
		islogin = preferences.getBoolean("islogin", false);

		switch (v.getId()) {
			//登录注册
			case R.id.img_user_icon:
			case R.id.layout_my_login_or_more:
			// The avatar, the login row and the info row fall through to one branch: the profile
			// screen when logged in, the login screen otherwise.
			case R.id.layout_my_info: //个人信息
				if (islogin) {
					//已经登录
					Intent infointent = new Intent(getActivity(), PersonalInfoActivity.class);
					startActivity(infointent);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
					// Request code 1 is the only one onActivityResult handles.
					startActivityForResult(intent, 1);
				}
				break;
			//我的消息
			case R.id.layout_my_inform:
				if (islogin) {
					//已经登录
					Intent informintent = new Intent(getActivity(), MyInformActivity.class);
					startActivity(informintent);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 1);
				}
				break;
			//志愿服务
			case R.id.layout_my_volunteer:
				if (islogin) {
					//已经登录
					intent.setClass(getActivity(), WebViewActivity.class);
					// WebViewActivity loads the page named by the "url" extra.
					intent.putExtra("url", "https://portal.example/web-app/ljtPublic/volunteer/volunteerService");
					startActivity(intent);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 1);
				}
				break;
			//采驾员申请
			case R.id.layout_my_caijiayuan:
				if (islogin) {
					//已经登录
					intent.setClass(getActivity(), ImCaiJiaYuanActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 1);
				}
				break;
			//关于我们
			case R.id.layout_my_about:
				intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
			//分享APP
			case R.id.layout_my_share:
				intent.setClass(getActivity(), ShareActivity.class);
				startActivity(intent);
				break;
			//我的反馈
			case R.id.layout_my_feedback:
				intent = new Intent(getActivity(), APPFeedBackActivity.class);
				startActivity(intent);
				break;
			//系统设置
			case R.id.layout_my_setting:
				intent.setClass(getActivity(), SettingActivity.class);
				startActivity(intent);
				break;
			//退出登录
			case R.id.btn_my_abort:
				// Logout happens only after the positive button; the negative button has no
				// listener and just closes the dialog.
				new AlertDialog.Builder(getActivity()).setTitle(R.string.sure_loginout)
						.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								editor.putBoolean("islogin", false);
								islogin = false;
								// commit writes the flag synchronously, so later reads of
								// "islogin" already see false.
								editor.commit();
								//退出登录，并删除cookie;
								removeCookie();
								//设置界面显示
								tv_name.setText(R.string.log_or_reg);
								tv_my_email.setText(R.string.my_log_hint);
								iv_headIcon.setImageResource(R.drawable.user_default_head_image);

								// Hides the logout button again, matching the logged-out state set
								// up in InitView.
								view.findViewById(R.id.btn_my_abort).setVisibility(View.GONE);
							}
						}).setNegativeButton(R.string.cancel, null).show();
				break;
			default:
		}
	}

	/**
	 * @Description: 获取用户信息
	 * @return void
	 */
	private void GetUserInfo() {
		// Request body is {"userid": value}; if no userid is stored, the empty string is sent.
		JSONObject jo = new JSONObject();
		try {
			jo.put("userid", preferences.getString("userid", ""));
		} catch (JSONException e) {
			e.printStackTrace();

		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jo.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
		MyApplication.getInstance().getAsyncHttpClient().post(
				getActivity(), MyApplication.url + "/api/app/user/detail",
				entity, MyApplication.contentType,
				new TextHttpResponseHandler() {

					// Callbacks can run after the fragment is detached, when getActivity is null;
					// returning early avoids building a Toast without a context.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
						if (getActivity() == null) return;
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							// Status 1 means success, and the "data" object is mapped onto User
							// with fastjson; any other status shows the server's "msg" text.
							if (jsonObject.getInt("status") == 1) {
								user = JSON.parseObject(jsonObject.getJSONObject("data").toString(), User.class);
							} else {
								Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();

					}
				});

	}

	/**
	 * @Description: 清除cookie，用于退出登录
	 * @return void
	 */
	private void removeCookie() {
		// createInstance must come before CookieSyncManager.getInstance, which throws
		// IllegalStateException otherwise.
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		// CookieManager is process-wide, so this also removes the appType, userid, username and
		// type cookies that NearbyFragment sets.
		cookieManager.removeAllCookie();
		CookieManager.getInstance().removeSessionCookie();
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().startSync();
	}

	/**
	 * EventBus calls methods named onEventMainThread on the main thread, so the views can be
	 * touched directly.
	 */
	public void onEventMainThread(UpdateInfoEvent event) {
		switch (event) {
			case SETINFO:
				//设置个人信息界面
				setUser();
				break;
			default:
				break;

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Only the presence of returned data is tested; if LoginActivity returns without data,
			// nothing is refreshed.
			case 1:
				if (data != null) {
					setUser();
					//获取用户信息
					GetUserInfo();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * @Description: 设置用户信息，登录成功后，或者修改个人信息后調用
	 * @return void
	 */
	private void setUser() {
		// If no nickname is stored, the literal text "null" is shown.
		tv_name.setText(preferences.getString("nickname", "null"));
		// The default "0" matches no case in getType, so the role line ends up empty.
		String type = preferences.getString("type", "0");
		tv_my_email.setText(getType(type));

		// The avatar is cached in memory and on disk, and RGB_565 uses two bytes per pixel instead
		// of four; a failed load or an empty URI falls back to the default head image.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.user_default_head_image)
				.showImageForEmptyUri(R.drawable.user_default_head_image).bitmapConfig(Bitmap.Config.RGB_565).build();
		// When "head" is missing, the empty URI triggers showImageForEmptyUri.
		ImageLoader.getInstance().displayImage(preferences.getString("head", ""),
				iv_headIcon, options);

		//显示退出登录
		view.findViewById(R.id.btn_my_abort).setVisibility(View.VISIBLE);
	}

	/**
	 * @Description: 设置用户权限
	 * @return String
	 */
	private String getType(String type) {
		// Example: type "3" returns "停车场用户", and the default "0" from setUser returns "".
		String typeStr = "";
		// 1 普通用户, 2 采价员, 3 停车场用户, 4 志愿者, 其他返回空串
		switch (type) {
			case "1":
				typeStr = "普通用户";
				break;
			case "2":
				typeStr = "采价员";
				break;
			case "3":
				typeStr = "停车场用户";
				break;
			case "4":
				typeStr = "志愿者";
				break;
		}
		return typeStr;
	}

	/**
	 * InitView runs from this hook, not from onCreateView, so the view fields and listeners stay
	 * unset until lazyLoad is called.
	 */
	@Override
	protected void lazyLoad() {
		InitView();
	}

}
