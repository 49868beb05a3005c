/*
 * Tests PersonalInfoActivity against the stub server and the "login" shared preferences. open
 * builds the activity and waits until the username view has text, as the sign that the user's data
 * has loaded. user finds the server-side record by userid, so changes can be checked where they
 * are stored. One test reaches the screen from the mine tab, edits and saves, then waits for the
 * tab's username to change. The other picks a picture, answers the crop request, and checks the
 * upload in the server's files and the user's headimage.
 */
package com.dorvebex.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvebex.TestSupport;
import com.dorvebex.lujiatongpublic.MainActivity;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.setting.PersonalInfoActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** Personal info: load, edit and save (the mine tab follows), and a new avatar picked, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

	private StubServer server;

	@Before
	public void setUp() {
		// Set for every test; both tests read the server's users, and the avatar test also reads
		// its files.
		server = TestSupport.server();
	}

	private static PersonalInfoActivity open(Intent intent) {
		// The given intent is passed to buildActivity, so the screen opened from the mine tab
		// receives the same extras.
		final PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> ((TextView) a.findViewById(R.id.tv_username)).length() > 0);
		return a;
	}

	private JSONObject user(String userid) {
		// Linear scan of server.users; returns null if no record has that userid.
		for (Object o : server.users) {
			if (userid.equals(((JSONObject) o).getString("userid"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	@Test
	public void loadsEditsAndSaves() {
		final String id = TestSupport.loginAs("infouser", "pw123456", "13800000201", "info@example.com").getString("userid");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		((ViewPager) main.get().findViewById(R.id.vp_main)).setCurrentItem(4);
		main.get().findViewById(R.id.layout_my_info).performClick();
		// The click only queues the start; the intent is taken from the main activity's queue and
		// used to build the screen.
		PersonalInfoActivity a = open(shadowOf(main.get()).getNextStartedActivity());
		assertEquals("info@example.com", ((TextView) a.findViewById(R.id.tv_email)).getText().toString());
		assertEquals("infouser", ((EditText) a.findViewById(R.id.edt_nickname)).getText().toString());

		((EditText) a.findViewById(R.id.edt_nickname)).setText("小信");
		((EditText) a.findViewById(R.id.edt_phone)).setText("13900000201");
		((RadioGroup) a.findViewById(R.id.radioGroup_sex)).check(R.id.radiobutton_female);
		a.findViewById(R.id.tv_actionbar_add).performClick();
		// The wait ends only when the main activity, still alive behind the edit screen, shows the
		// new nickname, so the tab must have been updated by the save.
		TestSupport.waitFor(() -> "小信".equals(((TextView) main.get().findViewById(R.id.tv_my_username)).getText().toString()));
		assertEquals("13900000201", user(id).getString("phone"));
		// Checking the female button must store sex as "0".
		assertEquals("0", user(id).getString("sex"));
		main.pause().stop().destroy();
	}

	@Test
	public void newAvatarIsPickedCroppedAndUploaded() throws Exception {
		final String id = TestSupport.loginAs("avataruser", "pw123456", "13800000202", "avatar@example.com").getString("userid");
		PersonalInfoActivity a = open(new Intent());
		a.findViewById(R.id.img_user_icon).performClick();
		// The avatar click opens a popup window, which is taken from the application shadow as the
		// latest one shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.choose_pic).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		// A real PNG is copied into the cache dir, so the upload carries known bytes to compare
		// against.
		byte[] png = Files.readAllBytes(new File("stubs/server/files/banner1.png").toPath());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		Files.write(picked.toPath(), png);
		// The pick result carries the file Uri, and the activity must then request a crop of that
		// same Uri.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// The crop result comes with null data, so the activity has to find the cropped image
		// without it.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);

		final SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
		TestSupport.waitFor(() -> login.getString("head", "").length() > 0);
		String head = login.getString("head", "");
		assertEquals(head, user(id).getString("headimage"));
		// The stored file is keyed by the part of head after the last '/', and its bytes must
		// equal the picked PNG.
		assertArrayEquals(png, server.files.get(head.substring(head.lastIndexOf('/') + 1)));
	}
}
