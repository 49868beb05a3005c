/*
 * Drives the nearby tab of MainActivity under Robolectric. setUp fakes a GPS fix, opens the main
 * activity, switches the pager to index 2 and polls until the NearbyFragment's WebView has loaded
 * a URL. The tests then check several things: the map URL carries the faked coordinates and a
 * cookie; link clicks and JavaScript-interface actions start the expected activities; and a
 * refresh event or a returned login result reloads the page. The helpers action, nearbyFragment
 * and nearbyWebView all read the activity field, so each depends on setUp having run first.
 */
package com.dorvebex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dorvebex.TestSupport;
import com.dorvebex.activity.FastInformActivity;
import com.dorvebex.activity.QuickRegisterActivity;
import com.dorvebex.activity.WebViewActivity;
import com.dorvebex.event.ChangeVPEvent;
import com.dorvebex.fragment.NearbyFragment;
import com.dorvebex.guide.GuideActivity;
import com.dorvebex.lujiatongpublic.LoginActivity;
import com.dorvebex.lujiatongpublic.MainActivity;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.JsFunction;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	/**
	 * Base map address; the first loaded URL must be exactly this plus a longitude and latitude
	 * query built from the faked location.
	 */
	private static final String MAP = "https://portal.example/car-web/car/carmobile/carmsg/carMap";

	/**
	 * Kept so tearDown can take the activity through the rest of its lifecycle.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Captured once after setUp's wait, so a test that rebuilds the fragment's view must look the
	 * WebView up again through nearbyWebView.
	 */
	private WebView webView;

	@Before
	public void setUp() {
		TestSupport.server();
		// The last known GPS location is set before the activity is built, so the fragment's first
		// load already sees it; 30.25 and 120.16 reappear in the expected query as latitude=30.25
		// and longitude=120.16.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(30.25);
		location.setLongitude(120.16);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		((ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(2);
		// The fragment's view and its first load need not exist right after setCurrentItem, so
		// this polls for both before the WebView is stored.
		TestSupport.waitFor(() -> nearbyWebView() != null && shadowOf(nearbyWebView()).getLastLoadedUrl() != null);
		webView = nearbyWebView();
	}

	@After
	public void tearDown() {
		// Pause, stop and destroy end each test's activity so the next test starts from a fresh
		// one.
		controller.pause().stop().destroy();
	}

	@Test
	public void mapAtLocationLinksAndRefresh() throws Exception {
		assertEquals(MAP + "?longitude=120.16&latitude=30.25", shadowOf(webView).getLastLoadedUrl());
		// The cookie is read for the map address and must include the appType entry the page is
		// loaded with.
		assertTrue(CookieManager.getInstance().getCookie(MAP).contains("appType=1"));

		String link = TestSupport.server().url() + "/page/1";
		// A true return means the WebView does not load the link itself; instead an intent for
		// WebViewActivity carrying the link in its "url" extra must have been started.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(link, next.getStringExtra("url"));

		// Logging in before the login result comes back is what makes the cookie checked below
		// contain username=nearby_user.
		TestSupport.loginAs("nearby_user", "123456", "13900000031", "nearby@example.com");
		// The interface is looked up by the name it was registered under, spelled as it stands.
		JsFunction js = (JsFunction) shadowOf(webView).getJavascriptInterface("webViewFuaction");
		Intent login = action(js, "{\"actionId\":1,\"message\":\"请先登录\"}");
		// Delivering RESULT_OK for the login intent and then idling the main looper lets posted
		// work run; exactly one reload of the WebView must follow.
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		assertTrue(CookieManager.getInstance().getCookie(MAP).contains("username=nearby_user"));
	}

	@Test
	public void viewMadeAgainReloadsOnRefresh() {
		Fragment nearby = nearbyFragment();
		// Detaching and reattaching with commitNow destroys and recreates the fragment's view at
		// once, so the WebView stored in setUp is no longer the one shown.
		activity.getSupportFragmentManager().beginTransaction().detach(nearby).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(nearby).commitNow();
		TestSupport.waitFor(() -> nearbyWebView() != null && shadowOf(nearbyWebView()).getLastLoadedUrl() != null);
		EventBus.getDefault().post(ChangeVPEvent.REFRESH_NEARBY);
		// The reload is counted on the freshly found WebView, so a count of 1 shows the refresh
		// event reached the recreated view, not the old one.
		assertEquals(1, shadowOf(nearbyWebView()).getReloadInvocations());
	}

	@Test
	public void pageActionsOpenTheirScreens() throws Exception {
		JsFunction js = (JsFunction) shadowOf(webView).getJavascriptInterface("webViewFuaction");
		ShadowActivity shadow = shadowOf(activity);
		// getNextStartedActivity removes one entry per call, so the empty loop drains intents
		// started during setup and each action below reads only the intent it caused.
		while (shadow.getNextStartedActivity() != null) {
		}
		// actionId chooses the outcome: 0 registration, 1 login, 2 a dial intent whose tel: URI is
		// built from message, 3 FastInformActivity with message as the "name" extra, 4
		// GuideActivity with lng and lat.
		Intent reg = action(js, "{\"actionId\":0,\"message\":\"请先注册\"}");
		assertEquals(QuickRegisterActivity.class.getName(), reg.getComponent().getClassName());
		Intent login = action(js, "{\"actionId\":1,\"message\":\"请先登录\"}");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Intent call = action(js, "{\"actionId\":2,\"message\":\"057112345\"}");
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:057112345", call.getDataString());
		Intent inform = action(js, "{\"actionId\":3,\"message\":\"某某停车场\"}");
		assertEquals(FastInformActivity.class.getName(), inform.getComponent().getClassName());
		assertEquals("某某停车场", inform.getStringExtra("name"));
		Intent guide = action(js, "{\"actionId\":4,\"lng\":\"120.17\",\"lat\":\"30.26\",\"message\":\"湖滨停车场\"}");
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

		// The guide intent is replayed in a real GuideActivity, which must start a geo: view and
		// finish itself. For lat 30.26, lng 120.17 and the given name, the decoded URI is
		// geo:30.26,120.17?q=30.26,120.17(name); Uri.decode is needed because the data string is
		// percent-encoded.
		Activity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		Intent map = shadowOf(guideActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:30.26,120.17?q=30.26,120.17(湖滨停车场)", Uri.decode(map.getDataString()));
		assertTrue(guideActivity.isFinishing());
	}

	/**
	 * Calls doAction, idles the main looper so anything the interface posted to the UI thread
	 * runs, then pops the next started intent, or null if nothing was started.
	 */
	private Intent action(JsFunction js, String json) throws Exception {
		js.doAction(json);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Returns the first NearbyFragment held by the support fragment manager, or null;
	 * nearbyWebView calls getView on the result without checking it.
	 */
	private Fragment nearbyFragment() {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof NearbyFragment) {
				return f;
			}
		}
		return null;
	}

	private WebView nearbyWebView() {
		View view = nearbyFragment().getView();
		// Null while the fragment has no view yet, which lets the waitFor conditions poll this
		// before the view exists.
		return view == null ? null : (WebView) view.findViewById(R.id.webview);
	}
}
