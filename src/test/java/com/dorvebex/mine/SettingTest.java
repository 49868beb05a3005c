/*
 * Covers SettingActivity, PasswordManagerActivity, APPFeedBackActivity and AboutActivity against
 * the stub server. setUp fetches the server and the application. clickPositive presses the
 * positive button of the latest alert and idles the main looper, so the work that button posts
 * runs before the next assertion. The version tests rely on the installed version 1.0 and the 1.1
 * the server offers. The download uses the server's files map, and removing its entry makes the
 * download fail. The form tests check that invalid input only shows a toast and that valid input
 * is stored on the server.
 */
package com.dorvebex.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvebex.TestSupport;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.setting.APPFeedBackActivity;
import com.dorvebex.setting.AboutActivity;
import com.dorvebex.setting.PasswordManagerActivity;
import com.dorvebex.setting.SettingActivity;
import com.dorvebex.utils.FileUtils;
import com.dorvebex.utils.MD5Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Settings (cache, version check and download, its links), password change, feedback and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() {
		server = TestSupport.server();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Fully qualified because only Application is imported; it throws ClassCastException if the id
	 * is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clickPositive() {
		// Acts on the latest alert dialog, so it has to follow directly the action that showed the
		// dialog to be confirmed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsShowAndCleanCacheAndOpenPasswordAndFeedback() throws Exception {
		TestSupport.loginAs("settinguser", "pw123456", "13800000401", "setting@example.com");
		// 2048 zero bytes in the external cache dir give the expected label: 2048 / 1024 = 2.00KB.
		Files.write(new File(app.getExternalCacheDir(), "c.bin").toPath(), new byte[2048]);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("2.00KB", text(a, R.id.tv_set_cacheSize));
		a.findViewById(R.id.tv_set_CleanCache).performClick();
		clickPositive();
		// Confirming the clean empties the directory, and the label drops to 0B.
		assertEquals("0B", text(a, R.id.tv_set_cacheSize));
		assertEquals(0, app.getExternalCacheDir().listFiles().length);

		a.findViewById(R.id.tv_changePsd).performClick();
		// The start is recorded on the application shadow, so the intent is read there rather than
		// from the activity.
		assertEquals(PasswordManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.tv_set_feedback).performClick();
		assertEquals(APPFeedBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerVersionIsDownloadedAndOffered() throws Exception {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The label joins the installed version 1.0 with a fixed suffix.
		assertEquals("当前版本：1.0（公众版）", text(a, R.id.tv_checkForUpdate));
		a.findViewById(R.id.layout_check_for_update).performClick();
		// The check runs asynchronously; once the server answers with 1.1, the label shows the
		// new-version text and a dialog asks whether to update.
		TestSupport.waitFor(() -> "有新版本".equals(text(a, R.id.tv_checkForUpdate)));
		assertEquals("发现新版本1.1，是否更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickPositive();
		TestSupport.waitFor(() -> "下载完成，是否打开？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The saved file under FileUtils.DownLoadPath is named without the hyphen the server's key
		// has, and its bytes must match the server's copy.
		File apk = new File(FileUtils.DownLoadPath + "lujiatongpublic1.1.apk");
		assertArrayEquals(server.files.get("lujiatongpublic-1.1.apk"), Files.readAllBytes(apk.toPath()));
		clickPositive();
		// Confirming the second dialog opens the downloaded file with the package-archive MIME
		// type.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(apk), open.getData());
		assertEquals("application/vnd.android.package-archive", open.getType());
	}

	@Test
	public void failedDownloadClosesItsDialogAndSaysSo() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.layout_check_for_update).performClick();
		TestSupport.waitFor(() -> "有新版本".equals(text(a, R.id.tv_checkForUpdate)));
		// Removing the file makes the download fail; the finally block puts it back so later uses
		// of the same files map still find it.
		byte[] apk = server.files.remove("lujiatongpublic-1.1.apk"); // the download answers 404
		try {
			clickPositive();
			TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
		} finally {
			server.files.put("lujiatongpublic-1.1.apk", apk);
		}
		assertEquals(app.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
		// After the failure the progress dialog must be closed, not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sameVersionIsLatest() {
		// With the installed version name set to the offered 1.1, the check reports the latest
		// version and shows no dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.layout_check_for_update).performClick();
		TestSupport.waitFor(() -> "已是最新版本".equals(text(a, R.id.tv_checkForUpdate)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void passwordChangeNeedsTheOldOne() {
		// The password set at login is oldpass1; the first try with wrongpass must be rejected
		// with a toast while the screen stays open.
		String id = TestSupport.loginAs("psduser", "oldpass1", "13800000402", "psd@example.com").getString("userid");
		PasswordManagerActivity a = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edt_PM_oldpassword)).setText("wrongpass");
		((EditText) a.findViewById(R.id.edt_PM_newpassword1)).setText("newpass1");
		((EditText) a.findViewById(R.id.edt_PM_newpassword2)).setText("newpass1");
		a.findViewById(R.id.tv_actionbar_add).performClick();
		TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.edt_PM_oldpassword)).setText("oldpass1");
		a.findViewById(R.id.tv_actionbar_add).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		for (Object o : server.users) {
			if (id.equals(((JSONObject) o).getString("userid"))) {
				// The server holds the MD5Utils encoding of the new password, not the plain text.
				assertEquals(MD5Utils.encode("newpass1"), ((JSONObject) o).getString("password"));
			}
		}
	}

	@Test
	public void feedbackIsCheckedAndStored() {
		TestSupport.loginAs("fbuser", "pw123456", "13800000403", "fb@example.com");
		APPFeedBackActivity a = Robolectric.buildActivity(APPFeedBackActivity.class).setup().get();
		// The phone field is prefilled from the logged-in user's phone.
		assertEquals("13800000403", text(a, R.id.edt_feedback_phone));
		a.findViewById(R.id.btn_send).performClick();
		// Empty content is rejected before any request is sent.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edt_feedback_content)).setText("希望增加夜间服务");
		((EditText) a.findViewById(R.id.edt_feedback_phone)).setText("12345");
		a.findViewById(R.id.btn_send).performClick();
		// A 5-digit phone is rejected the same way; only a valid number lets the send go on.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edt_feedback_phone)).setText("13800000403");
		a.findViewById(R.id.btn_send).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		// The last row of server.feedback is the submission just sent.
		JSONObject row = server.feedback.getJSONObject(server.feedback.size() - 1);
		assertEquals("希望增加夜间服务", row.getString("content"));
		assertEquals("13800000403", row.getString("phone"));
	}

	@Test
	public void aboutShowsVersionAndCallsAfterDialog() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("当前版本：1.0（公众版）", text(a, R.id.tv_checkForUpdate));
		a.findViewById(R.id.layout_callPhone).performClick();
		// Clicking alone places no call; only after the dialog is confirmed is an ACTION_CALL to
		// tel:12358 started.
		assertNull(shadowOf(a).getNextStartedActivity());
		clickPositive();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:12358", call.getDataString());
	}
}
