/*
 * Exercises the quick report screen FastInformActivity and its FillMoreActivity draft path under
 * Robolectric, with a StubServer from TestSupport receiving cases and files. Evidence is faked the
 * way the recorder, picker and camera would supply it. That means touch events on the record
 * button, results handed back through ShadowActivity, and bytes written to the paths the app
 * chose. After a submit, the case is looked up by the id the app keeps under key id in the
 * "record" SharedPreferences. The test then checks the stored fields and the number of uploaded
 * files. The private helpers at the bottom keep no state of their own.
 */
package com.dorvebex.quickreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvebex.TestSupport;
import com.dorvebex.activity.FastInformActivity;
import com.dorvebex.activity.FillMoreActivity;
import com.dorvebex.activity.InformSuccessActivity;
import com.dorvebex.bean.AudioBean;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.media.ImagePagerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The quick report as a new (logged-out) user makes it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuickReportTest {

	/**
	 * Set in setUp; used to look up stored cases and the file names recorded per case unid.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@Test
	public void submitStoresCaseAndEvidenceAndShowsSuccess() throws Exception {
		final FastInformActivity a = Robolectric.buildActivity(FastInformActivity.class).setup().get();
		fill(a, "张快报", "13900006601", "快报超市");
		// Two holds are made so that the audio list has two rows.
		recordClip(a);
		recordClip(a);
		ListAdapter clips = ((ListView) a.findViewById(R.id.lv_submit_evidence_audio)).getAdapter();
		assertEquals(2, clips.getCount());
		for (int i = 0; i < 2; i++) {
			AudioBean clip = (AudioBean) clips.getItem(i);
			// recordClip holds for 1100 ms, so each clip's length is expected to be at least 1.
			assertTrue(clip.getLength() >= 1);
			// Each clip path gets different bytes (amr0, amr1) so that both uploads have content.
			write(new File(clip.getPath()), "amr" + i); // what the microphone would have written
		}
		pickPicture(a);
		takeVideo(a);

		GridView images = (GridView) a.findViewById(R.id.gv_submit_evidence_image);
		// Clicking the first grid cell opens the pager on the one picture picked.
		images.performItemClick(null, 0, 0);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, nextStarted(a, ImagePagerActivity.class)).setup().get();
		// The indicator reads position/total, so a single picture gives 1/1.
		assertEquals("1/1", text(pager, R.id.tv_image_indicator));

		a.findViewById(R.id.tv_submit).performClick();
		// The quick screen finishing is the signal that the submit has completed.
		TestSupport.waitFor(() -> a.isFinishing());

		// If the submit never stored an id, this is null and findCase gets null.
		String viewNo = prefs("record").getString("id", null);
		JSONObject stored = server.findCase(viewNo);
		assertEquals("张快报", stored.getJSONObject("reportPerson").getString("reportPersonName"));
		assertEquals("13900006601", stored.getJSONObject("reportPerson").getString("reportPersonMobile"));
		assertEquals("快报超市", stored.getJSONObject("byReportPerson").getString("byreportPersonName"));
		// Four files: two audio clips, one picture and one video.
		assertEquals(4, server.caseFiles.get(stored.getString("unid")).size());

		// nextStarted skips the ImagePagerActivity Intent queued earlier and finds the success
		// screen.
		InformSuccessActivity success = Robolectric.buildActivity(InformSuccessActivity.class, nextStarted(a, InformSuccessActivity.class)).setup().get();
		assertEquals("张快报", text(success, R.id.tv_register_success_username));
		assertEquals(viewNo, text(success, R.id.tv_register_success_caseid));
		success.findViewById(R.id.img_back).performClick();
		// Leaving the success screen is expected to clear the "record" preferences.
		assertTrue(prefs("record").getAll().isEmpty());
	}

	@Test
	public void draftThroughFillMoreSubmitsAddedFields() throws Exception {
		final FastInformActivity a = Robolectric.buildActivity(FastInformActivity.class).setup().get();
		fill(a, "李草稿", "13900006602", "草稿商店");
		pickPicture(a);
		// Saving a draft opens FillMoreActivity, which must arrive prefilled with the three quick
		// fields.
		a.findViewById(R.id.tv_save).performClick();

		final FillMoreActivity more = Robolectric.buildActivity(FillMoreActivity.class, nextStarted(a, FillMoreActivity.class)).setup().get();
		assertEquals("李草稿", text(more, R.id.edt_register_reportPersonName));
		assertEquals("13900006602", text(more, R.id.edt_register_reportPersonMobile));
		assertEquals("草稿商店", text(more, R.id.edt_register_byReportPerson));
		((Spinner) more.findViewById(R.id.sp_district)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) more.findViewById(R.id.edt_register_byreportPersonAddress1)).setText("湖滨南路1号");
		((EditText) more.findViewById(R.id.edt_register_recordContents)).setText("标价外加价");
		((EditText) more.findViewById(R.id.edt_register_reportPersonMail)).setText("caogao@example.com");
		more.findViewById(R.id.tv_submit).performClick();
		TestSupport.waitFor(() -> more.isFinishing());

		JSONObject stored = server.findCase(prefs("record").getString("id", null));
		JSONObject byReport = stored.getJSONObject("byReportPerson");
		// The address is built as province and city, then the district, then the typed text:
		// 福建省厦门市 + 湖里区 + 湖滨南路1号.
		assertEquals("福建省厦门市湖里区湖滨南路1号", byReport.getString("byreportPersonAddress1"));
		assertEquals("标价外加价", byReport.getString("recordContents"));
		assertEquals("caogao@example.com", stored.getJSONObject("reportPerson").getString("reportPersonMail"));
		// One file is stored, the picture picked on the quick screen, so the evidence was carried
		// across into the draft.
		assertEquals(1, server.caseFiles.get(stored.getString("unid")).size());
		// By the time FillMore has finished, the quick screen a is finishing as well.
		assertTrue(a.isFinishing());
		assertTrue(prefs("file").getAll().isEmpty());
	}

	@Test
	public void phoneChecks() {
		FastInformActivity a = Robolectric.buildActivity(FastInformActivity.class).setup().get();
		// An empty phone gives the first toast. Then the seven-digit 1390000 fails the format
		// check.
		a.findViewById(R.id.tv_submit).performClick();
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
		fill(a, "王电话", "1390000", "电话商行");
		a.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void malformedRepliesCloseTheDialog() throws Exception {
		FastInformActivity a = Robolectric.buildActivity(FastInformActivity.class).setup().get();
		fill(a, "孙坏包", "13900006605", "坏包商店");
		pickPicture(a);
		// Each submit button is run against both variants of a broken reply: first on the quick
		// screen, then on FillMore after saving a draft.
		TestSupport.submitToBrokenServer(a.findViewById(R.id.tv_submit), true);
		TestSupport.submitToBrokenServer(a.findViewById(R.id.tv_submit), false);
		a.findViewById(R.id.tv_save).performClick();
		FillMoreActivity more = Robolectric.buildActivity(FillMoreActivity.class, nextStarted(a, FillMoreActivity.class)).setup().get();
		TestSupport.submitToBrokenServer(more.findViewById(R.id.tv_submit), true);
		TestSupport.submitToBrokenServer(more.findViewById(R.id.tv_submit), false);
	}

	@Test
	public void recordingsEndTheirVoiceLevelThreads() throws Exception {
		FastInformActivity a = Robolectric.buildActivity(FastInformActivity.class).setup().get();
		recordClip(a);
		recordClip(a);
		// The condition becomes true only once no live thread has a frame in a nested or anonymous
		// class of FastInformActivity, that is, a class name starting with the outer name followed
		// by "$".
		TestSupport.waitFor(() -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement frame : stack) {
					if (frame.getClassName().startsWith(FastInformActivity.class.getName() + "$")) {
						return false;
					}
				}
			}
			return true;
		});
	}

	@Test
	public void fillMoreWithoutDraftKeepsLoginNameAndPhone() {
		// With a login and no draft Intent, FillMore must take the name and phone from the login.
		TestSupport.loginAs("钱登录", "pass1234", "13900006604", "qian@example.com");
		FillMoreActivity more = Robolectric.buildActivity(FillMoreActivity.class).setup().get();
		assertEquals("钱登录", text(more, R.id.edt_register_reportPersonName));
		assertEquals("13900006604", text(more, R.id.edt_register_reportPersonMobile));
	}

	private static void fill(Activity a, String name, String phone, String byreportName) {
		((EditText) a.findViewById(R.id.edt_name)).setText(name);
		((EditText) a.findViewById(R.id.edt_phone)).setText(phone);
		((EditText) a.findViewById(R.id.edt_byreport_name)).setText(byreportName);
	}

	/** Holds the record button a little over a second. */
	private static void recordClip(Activity a) throws InterruptedException {
		View record = a.findViewById(R.id.layout_record);
		// Down at time 0 and up at 1100 ms, with a real 1.1 s sleep in between, so a length taken
		// from either the event times or the wall clock comes out over a second.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(1100);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Picks a picture through the picture menu; the picker hands back a file Uri. */
	private static void pickPicture(Activity a) throws Exception {
		a.findViewById(R.id.iv_take_pic).performClick();
		// The picture menu is a PopupWindow, reached as the application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choose_pic).performClick();
		ShadowActivity sa = shadowOf(a);
		// nanoTime keeps each picture name unique, so repeated picks never write to the same file.
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/shop" + System.nanoTime() + ".jpg");
		write(picture, "jpeg");
		// The result is matched to the exact picker Intent and carries a file Uri.
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/** Takes a video; the camera writes the file it was given. */
	private static void takeVideo(Activity a) throws Exception {
		a.findViewById(R.id.iv_take_video).performClick();
		ShadowActivity sa = shadowOf(a);
		Intent capture = sa.getNextStartedActivityForResult().intent;
		// The capture Intent names its output file in EXTRA_OUTPUT. The test writes there and
		// returns an empty data Intent, so the app must read back the file it named.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(output.getPath()), "mp4");
		sa.receiveResult(capture, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Drains started Intents until one targets screen. Intents without a component, or for other
	 * screens, are discarded. If the queue runs out, intent is null and the assert fails.
	 */
	private static Intent nextStarted(Activity a, Class<?> screen) {
		Intent intent;
		do {
			intent = shadowOf(a).getNextStartedActivity();
		} while (intent != null && (intent.getComponent() == null || !screen.getName().equals(intent.getComponent().getClassName())));
		assertTrue(screen.getSimpleName() + " started", intent != null);
		return intent;
	}

	private static void write(File file, String content) throws Exception {
		// Creates missing parent folders, such as DCIM for picked pictures.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static android.content.SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
