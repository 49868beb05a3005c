/*
 * Tests ShareActivity and ImCaiJiaYuanActivity. openShare builds the share screen and waits, by
 * reflection on its private downloadURl field, until the download address has arrived, since both
 * share texts include it. If the package com.tencent.mm is registered with the package manager,
 * the share starts an intent to it; otherwise it only shows a toast. The SMS path is checked in
 * the same test. The collector test checks that a missing ID number stops the form with a toast
 * and that a complete form is stored on the server under the user's id.
 */
package com.dorvebex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dorvebex.TestSupport;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.setting.ImCaiJiaYuanActivity;
import com.dorvebex.setting.ShareActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Share by WeChat (installed or not) and SMS, and the price-collector application. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndCollectorTest {

	private static ShareActivity openShare() throws Exception {
		TestSupport.server();
		final ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// The field is private, so setAccessible is needed; the test only reads it.
		final Field url = ShareActivity.class.getDeclaredField("downloadURl");
		url.setAccessible(true);
		TestSupport.waitFor(() -> url.get(a) != null);
		return a;
	}

	@Test
	public void withoutWeChatItSaysSo() throws Exception {
		ShareActivity a = openShare();
		a.findViewById(R.id.layout_friend).performClick();
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		// Without the package installed, the click only shows a toast and starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void withWeChatAndBySmsTheTextCarriesTheDownloadAddress() throws Exception {
		// The package is registered before the activity is built, so the share finds it when
		// clicked.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.tencent.mm");
		ShareActivity a = openShare();
		// A fixed prefix plus the stub server's address for the 1.1 APK, so it matches only if the
		// address fetched in openShare is the one used.
		String text = "我正在使用12358价格举报手机应用，下载地址：" + TestSupport.server().url() + "/files/lujiatongpublic-1.1.apk";
		a.findViewById(R.id.layout_friend).performClick();
		Intent wx = shadowOf(a).getNextStartedActivity();
		assertEquals("com.tencent.mm", wx.getPackage());
		assertEquals(text, wx.getStringExtra(Intent.EXTRA_TEXT));
		// This layout leads to the SMS intent: ACTION_SENDTO with the same text in sms_body.
		a.findViewById(R.id.layout_qZone).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(text, sms.getStringExtra("sms_body"));
	}

	@Test
	public void collectorApplicationIsStored() {
		StubServer server = TestSupport.server();
		String id = TestSupport.loginAs("collector", "pw123456", "13800000501", "collector@example.com").getString("userid");
		final ImCaiJiaYuanActivity a = Robolectric.buildActivity(ImCaiJiaYuanActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edt_name)).setText("张三");
		((EditText) a.findViewById(R.id.edt_phone)).setText("13800000501");
		a.findViewById(R.id.btn_send).performClick();
		// Name and phone are filled but the ID number is missing, so sending stops with a toast.
		assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edt_cardId)).setText("110101199001011234");
		a.findViewById(R.id.btn_send).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		// The last collector row must carry the login's userid together with the entered name and
		// ID number.
		JSONObject row = server.collectors.getJSONObject(server.collectors.size() - 1);
		assertEquals(id, row.getString("userId"));
		assertEquals("张三", row.getString("name"));
		assertEquals("110101199001011234", row.getString("cardId"));
		assertTrue(ShadowToast.showedToast("申请已提交，请等待审核"));
	}
}
