package com.dorvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Shared by the tests: one server stand-in per test JVM, the app pointed at it, and a wait that
 * runs the main looper until loopj's answers have arrived.
 */
public class TestSupport {

	private static StubServer server;

	/** Starts the server stand-in once and points the app at it, as the app.url setting does. */
	public static synchronized StubServer server() {
		try {
			if (server == null) {
				server = new StubServer(0);
				server.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("app.url", server.url());
		MyApplication.url = server.url();
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("condition not met within 10 s");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Creates a user on the server stand-in and logs in as the app keeps it ("login" preferences). */
	public static JSONObject loginAs(String username, String password, String phone, String email) {
		JSONObject user = server().addUser(username, password, phone, email);
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
		editor.putBoolean("islogin", true);
		editor.putString("userid", user.getString("userid"));
		editor.putString("username", user.getString("username"));
		editor.putString("nickname", user.getString("nickname"));
		editor.putString("phone", user.getString("phone"));
		editor.putString("type", user.getString("type"));
		editor.putString("head", user.getString("headimage"));
		editor.commit();
		return user;
	}

	/**
	 * Presses a two-step submit while the server answers with a picture, not JSON: from the first
	 * request on, or only for the second (the upload). The progress dialog must close with the
	 * failure toast.
	 */
	public static void submitToBrokenServer(View submit, boolean firstRequest) {
		String broken = server().url() + "/files/banner1.png?";
		if (firstRequest) {
			MyApplication.url = broken;
		}
		submit.performClick();
		MyApplication.url = broken;
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(submit.getContext().getString(R.string.load_failed) + 200, ShadowToast.getTextOfLatestToast());
		server();
	}

	/** The screen's pull listener, which a person's pull down or up calls. */
	@SuppressWarnings("unchecked")
	public static PullToRefreshBase.OnRefreshListener2<ListView> pullListener(PullToRefreshListView lv) throws Exception {
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(lv);
	}
}
