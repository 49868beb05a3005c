package com.dorvebex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dorvebex.TestSupport;
import com.dorvebex.activity.FindPasswordActivity;
import com.dorvebex.activity.ForgetPasswordActivity;
import com.dorvebex.activity.QuickRegisterActivity;
import com.dorvebex.fragment.ForgetPsd01Fragment;
import com.dorvebex.lujiatongpublic.LoginActivity;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.lujiatongpublic.RegisterActivity;
import com.dorvebex.utils.ValidationCodeUtil;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static int seq = (int) (System.currentTimeMillis() % 10000000);
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@Test
	public void loginKeepsUserAndReturnsOk() {
		String name = "acc" + (++seq);
		String id = server.addUser(name, "pw1234", newPhone(), name + "@mail.test").getString("userid");
		// login returns when the screen finishes or a toast appears, so success must still be
		// checked here through isFinishing.
		LoginActivity a = login(name, "pw1234");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertNotNull(shadowOf(a).getResultIntent());
		assertTrue(prefs().getBoolean("islogin", false));
		assertEquals(id, prefs().getString("userid", ""));
		assertEquals(name, prefs().getString("nickname", ""));
		// The stored type must be "1" for a user created by addUser.
		assertEquals("1", prefs().getString("type", ""));
	}

	@Test
	public void quickRegisterByPhoneThenLogin() {
		String phone = newPhone();
		QuickRegisterActivity a = open(R.id.tv_quick_register, QuickRegisterActivity.class);
		type(step(a, "ONE"), R.id.edt_phone, phone);
		// Step TWO is added only after the server answers this click, hence waitStep instead of
		// step.
		click(step(a, "ONE"), R.id.register_next);
		View two = waitStep(a, "TWO");
		String code = sendCode(two, phone, "01");
		fillCodeAndPasswords(two, code, "new123");
		click(two, R.id.register_next);
		click(waitStep(a, "THREE"), R.id.btn_to_login);
		// Step three's button both starts LoginActivity and closes the registration screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		assertTrue(login(phone, "new123").isFinishing());
		assertEquals(phone, prefs().getString("phone", ""));
	}

	@Test
	public void forgottenPasswordByPhone() {
		String phone = newPhone();
		server.addUser("fp" + (++seq), "old123", phone, "");
		ForgetPasswordActivity a = open(R.id.tv_forget_password, ForgetPasswordActivity.class);
		type(step(a, "ONE"), R.id.edt_phone, phone);
		click(step(a, "ONE"), R.id.register_next);
		View two = waitStep(a, "TWO");
		fillCodeAndPasswords(two, sendCode(two, phone, "03"), "new456");
		click(two, R.id.register_next);
		assertNotNull(waitStep(a, "THREE"));

		// The old password must now be refused: the login screen stays open and shows a toast.
		assertFalse(login(phone, "old123").isFinishing());
		assertTrue(login(phone, "new456").isFinishing());
		assertEquals(phone, prefs().getString("phone", ""));
	}

	@Test
	public void registerByEmailThenLoginByEmail() {
		String email = "reg" + (++seq) + "@mail.test";
		RegisterActivity a = open(R.id.tv_register_email, RegisterActivity.class);
		View root = a.getWindow().getDecorView();
		type(root, R.id.edt_email, email);
		type(root, R.id.edt_nickname, "邮箱用户");
		type(root, R.id.edt_password, "mail123");
		type(root, R.id.edt_confirm_password, "mail123");
		click(root, R.id.btn_send_register);
		// Email registration has no steps; the screen closes itself once the server accepts.
		TestSupport.waitFor(() -> a.isFinishing());

		assertTrue(login(email, "mail123").isFinishing());
		assertEquals("邮箱用户", prefs().getString("nickname", ""));
	}

	@Test
	public void resetPasswordByEmail() {
		String email = "rs" + (++seq) + "@mail.test";
		server.addUser("rs" + seq, "old123", "", email);
		FindPasswordActivity a = open(R.id.tv_find_password, FindPasswordActivity.class);
		View one = step(a, "ONE");
		type(one, R.id.edt_email, email);
		// The singleton holds the code of the last picture drawn, which is what a person would
		// read off the screen.
		type(one, R.id.edt_validationcode, ValidationCodeUtil.getInstance().getCode());
		click(one, R.id.btn_confirm_next);
		View two = waitStep(a, "TWO");
		type(two, R.id.edt_password, "mail789");
		type(two, R.id.edt_confirm_password, "mail789");
		click(two, R.id.btn_send_modify);
		TestSupport.waitFor(() -> a.isFinishing());

		assertTrue(login(email, "mail789").isFinishing());
	}

	@Test
	public void refusals() {
		// 已注册的手机号在第一步被拒
		String phone = newPhone();
		server.addUser("rf" + (++seq), "right1", phone, "");
		QuickRegisterActivity reg = open(R.id.tv_quick_register, QuickRegisterActivity.class);
		type(step(reg, "ONE"), R.id.edt_phone, phone);
		// Clears earlier toasts so assertServerMsg waits for the toast from this click and not an
		// older one.
		ShadowToast.reset();
		click(step(reg, "ONE"), R.id.register_next);
		assertServerMsg();
		// After the refusal, step TWO must not have been added.
		assertNull(step(reg, "TWO"));

		// 错误的短信验证码
		String fresh = newPhone();
		// The same screen is reused, still on step ONE, now with a phone not yet registered.
		type(step(reg, "ONE"), R.id.edt_phone, fresh);
		click(step(reg, "ONE"), R.id.register_next);
		View two = waitStep(reg, "TWO");
		sendCode(two, fresh, "01");
		fillCodeAndPasswords(two, "wrong!", "abc123");
		ShadowToast.reset();
		click(two, R.id.register_next);
		assertServerMsg();
		assertNull(step(reg, "THREE"));

		// 错误的密码显示服务器的提示
		LoginActivity login = login(phone, "wrong1");
		assertFalse(login.isFinishing());
		assertServerMsg();
		assertFalse(prefs().getBoolean("islogin", false));

		// 错误的图片验证码，正确的验证码但未注册的邮箱
		FindPasswordActivity find = open(R.id.tv_find_password, FindPasswordActivity.class);
		View one = step(find, "ONE");
		type(one, R.id.edt_email, "nobody" + (++seq) + "@mail.test");
		// A picture code that does not match is refused without a request, so the toast is checked
		// right away.
		type(one, R.id.edt_validationcode, "WRONG");
		click(one, R.id.btn_confirm_next);
		assertEquals(find.getString(R.string.validation_code_not_the_same), ShadowToast.getTextOfLatestToast());
		// With the right picture code the request goes out, and the server refuses the unknown
		// email.
		type(one, R.id.edt_validationcode, ValidationCodeUtil.getInstance().getCode());
		ShadowToast.reset();
		click(one, R.id.btn_confirm_next);
		assertServerMsg();
		assertNull(step(find, "TWO"));
	}

	@Test
	public void stepsStayOneAfterRotation() {
		String phone = newPhone();
		server.addUser("rot" + (++seq), "old123", phone, "");
		rotateThroughSteps(QuickRegisterActivity.class, newPhone(), "01");
		rotateThroughSteps(ForgetPasswordActivity.class, phone, "03");
		// The email reset screen is only recreated after setup, and afterwards its manager must
		// hold a single fragment.
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().recreate().get();
		assertEquals(1, find.getSupportFragmentManager().getFragments().size());
	}

	/** Rotates on step one and on step two; at step three only it is shown. */
	private void rotateThroughSteps(Class<? extends FragmentActivity> cls, String phone, String useType) {
		// Recreating right after setup is the rotation on step one; the later c.recreate() is the
		// rotation on step two, and each step view is fetched again from the new activity.
		ActivityController<? extends FragmentActivity> c = Robolectric.buildActivity(cls).setup().recreate();
		type(step(c.get(), "ONE"), R.id.edt_phone, phone);
		click(step(c.get(), "ONE"), R.id.register_next);
		waitStep(c.get(), "TWO");
		View two = step(c.recreate().get(), "TWO");
		fillCodeAndPasswords(two, sendCode(two, phone, useType), "rot123");
		click(two, R.id.register_next);
		waitStep(c.get(), "THREE");
		for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
			// The tag is the failure message, and only the THREE fragment may be left unhidden.
			assertEquals(f.getTag(), "THREE".equals(f.getTag()), !f.isHidden());
		}
	}

	@Test
	public void leavingBeforeTheAnswerDoesNotCrash() {
		// There is no wait after the click, so the request is still out when leaveBeforeAnswers
		// destroys the screen.
		ActivityController<QuickRegisterActivity> reg = Robolectric.buildActivity(QuickRegisterActivity.class).setup();
		type(step(reg.get(), "ONE"), R.id.edt_phone, newPhone());
		click(step(reg.get(), "ONE"), R.id.register_next);
		leaveBeforeAnswers(reg);

		// 服务器不可达: 邮箱找回的第一步, 手机找回的第二步
		ActivityController<ForgetPasswordActivity> forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
		type(step(forget.get(), "ONE"), R.id.edt_phone, newPhone());
		click(step(forget.get(), "ONE"), R.id.register_next);
		View two = waitStep(forget.get(), "TWO");
		fillCodeAndPasswords(two, "123456", "abc123");
		ActivityController<FindPasswordActivity> find = Robolectric.buildActivity(FindPasswordActivity.class).setup();
		View one = step(find.get(), "ONE");
		type(one, R.id.edt_email, "gone" + (++seq) + "@mail.test");
		type(one, R.id.edt_validationcode, ValidationCodeUtil.getInstance().getCode());
		// Set after step ONE's answer has arrived, so only the two clicks below send requests to
		// the /gone address.
		MyApplication.url = server.url() + "/gone";
		click(two, R.id.register_next);
		click(one, R.id.btn_confirm_next);
		leaveBeforeAnswers(forget, find);
	}

	@Test
	public void refusedCodeShowsServerMsg() {
		ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(step(a, "ONE"), R.id.edt_phone, newPhone());
		click(step(a, "ONE"), R.id.register_next);
		View two = waitStep(a, "TWO");
		// Clearing the phone that step one left in the static field makes step two send with an
		// empty phone, which must be refused with the empty-phone toast.
		ForgetPsd01Fragment.phone = null; // 进程重启后的第二步
		sendCode(two, "", "03");
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
	}

	/** Closes the screens while their requests are out, then lets every answer arrive. */
	private static void leaveBeforeAnswers(ActivityController<?>... screens) {
		for (ActivityController<?> c : screens) {
			// Screens are destroyed first, so every outstanding answer arrives for a screen that
			// is gone.
			c.pause().stop().destroy();
		}
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) MyApplication.getInstance().getAsyncHttpClient().getThreadPool();
		// The wait ends only when the completed-task count of loopj's pool equals its submitted
		// count, that is, when every request has finished; the extra idle then runs the callbacks
		// they posted.
		TestSupport.waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String newPhone() {
		// Example: a clock value giving seq = 1234567 makes the next call return "13901234568",
		// eleven digits.
		return String.format("139%08d", ++seq);
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	/** Opens a screen the way a person does: from the login screen's link. */
	private <T extends Activity> T open(int linkId, Class<T> cls) {
		// A fresh login screen is used each time. Its link click is read back as the next started
		// intent, and the target is built from that intent so any extras the login screen added
		// are kept.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(linkId).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Logs in as MyFragment starts it, and waits for the answer (closed, or a toast). */
	private LoginActivity login(String name, String password) {
		// The "msg" extra "my" starts login the way MyFragment does, the mode in which a result
		// code and result intent are checked.
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("msg", "my")).setup().get();
		type(a.getWindow().getDecorView(), R.id.edt_username, name);
		type(a.getWindow().getDecorView(), R.id.edt_password, password);
		ShadowToast.reset();
		a.findViewById(R.id.btn_login).performClick();
		// Ends on either outcome, so callers decide success from isFinishing.
		TestSupport.waitFor(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	private String sendCode(View two, final String phone, final String useType) {
		ShadowToast.reset();
		click(two, R.id.send_code);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return server.lastCode(phone, useType);
	}

	private void fillCodeAndPasswords(View two, String code, String password) {
		type(two, R.id.edt_checkCode, code);
		type(two, R.id.edt_password, password);
		type(two, R.id.edt_confirm_password, password);
	}

	/** A toast that came from the server's answer: not a network failure. */
	private void assertServerMsg() {
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Any toast other than the load-failed text counts as an answer from the server.
		assertNotEquals(RuntimeEnvironment.getApplication().getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
	}

	private static View step(FragmentActivity a, String tag) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		// Gives null while the step fragment is not yet added; waitStep and the refusal checks
		// rely on this.
		return f == null ? null : f.getView();
	}

	private static View waitStep(final FragmentActivity a, final String tag) {
		TestSupport.waitFor(() -> step(a, tag) != null);
		return step(a, tag);
	}

	private static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}
}
