/*
 * Walks the report tab of MainActivity under Robolectric through its four steps: the notice, the
 * form, the evidence step and the success step. Cases go to a StubServer from TestSupport. setUp
 * switches the ViewPager to page 1, agrees to the notice and waits for the form, so every test
 * begins on EventRegisterFragment; tearDown takes the controller through pause, stop and destroy.
 * step finds the current step as a fragment of the given class that has a view. The header labels
 * in the InformFragment view show progress through their text colour. Picker requests are answered
 * by pick through the activity's result path.
 */
package com.dorvebex.reporttab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvebex.TestSupport;
import com.dorvebex.fragment.EventRegisterFragment;
import com.dorvebex.fragment.InformFragment;
import com.dorvebex.fragment.ReadNoteFragment;
import com.dorvebex.fragment.RegisterSuccessFragment;
import com.dorvebex.fragment.SubmitEvidenceFragment;
import com.dorvebex.lujiatongpublic.MainActivity;
import com.dorvebex.lujiatongpublic.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTabTest {

	private StubServer server;
	/**
	 * Kept so tearDown can end the activity's lifecycle after each test.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * The InformFragment view that holds the agree layout and the step labels. It must be re-read
	 * after that fragment's view is recreated.
	 */
	private View inform;

	@Before
	public void setUp() {
		server = TestSupport.server();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		((ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(1);
		TestSupport.waitFor(() -> step(ReadNoteFragment.class) != null);
		inform = step(InformFragment.class).getView();
		// Agreeing to the notice is what brings up the form step, EventRegisterFragment.
		inform.findViewById(R.id.btn_agree).performClick();
		TestSupport.waitFor(() -> step(EventRegisterFragment.class) != null);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	@Test
	public void reportFromNoticeToSuccessAndBack() throws Exception {
		// After agreeing, the agree layout is hidden and the label of the current step turns
		// actionbar_color.
		assertEquals(View.GONE, inform.findViewById(R.id.layout_agree).getVisibility());
		assertEquals(color(R.color.actionbar_color), textColor(R.id.tv_eventRegister));
		View form = fillForm("13800138007", "zhao@example.com", "361000");
		form.findViewById(R.id.btn_event_register_next).performClick();
		TestSupport.waitFor(() -> step(SubmitEvidenceFragment.class) != null);
		assertEquals(color(R.color.actionbar_color), textColor(R.id.tv_SubmitEvidence));

		View evidence = step(SubmitEvidenceFragment.class).getView();
		byte[] billBytes = "receipt: 3 kg pork, 180 yuan".getBytes("UTF-8");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4x4 PNG is encoded so that the picture decodes as an image. The text file goes in
		// through the attachment picker instead.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] photoBytes = png.toByteArray();
		evidence.findViewById(R.id.iv_take_file).performClick();
		pick(write("bill.txt", billBytes));
		evidence.findViewById(R.id.iv_take_pic).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.choose_pic).performClick();
		pick(write("stall.png", photoBytes));
		ListView attach = (ListView) evidence.findViewById(R.id.lv_submit_evidence_attach);
		// The attachment list gets only bill.txt, while the picture goes to the image grid.
		assertEquals(1, attach.getAdapter().getCount());
		assertEquals("bill.txt", ((TextView) attach.getAdapter().getView(0, null, attach)
				.findViewById(R.id.tv_attach_name)).getText().toString());
		assertEquals(1, ((GridView) evidence.findViewById(R.id.gv_submit_evidence_image)).getAdapter().getCount());

		evidence.findViewById(R.id.btn_submit_evidence_next).performClick();
		TestSupport.waitFor(() -> step(RegisterSuccessFragment.class) != null);
		View success = step(RegisterSuccessFragment.class).getView();
		assertEquals("赵先生", text(success, R.id.tv_register_success_username));
		// The case number shown on the success screen is the key used to fetch the stored case.
		JSONObject stored = server.findCase(text(success, R.id.tv_register_success_caseid));
		assertNotNull(stored);
		JSONObject by = stored.getJSONObject("byReportPerson");
		JSONObject reporter = stored.getJSONObject("reportPerson");
		assertEquals("鹭岛生鲜超市", by.getString("byreportPersonName"));
		// The district picked at position 1 is prefixed with province and city: 福建省厦门市 + 湖里区 +
		// 江头北路8号.
		assertEquals("福建省厦门市湖里区江头北路8号", by.getString("byreportPersonAddress1"));
		assertEquals("猪肉标价与结算价不符", by.getString("recordContents"));
		assertEquals("赵先生", reporter.getString("reportPersonName"));
		// Clicking radiobutton_male in fillForm stores the sex as "1".
		assertEquals("1", reporter.getString("reportPersonSex"));
		assertEquals("13800138007", reporter.getString("reportPersonMobile"));
		assertEquals("zhao@example.com", reporter.getString("reportPersonMail"));
		assertEquals("361000", reporter.getString("reportPersonPostcode"));
		List<String> names = server.caseFiles.get(stored.getString("unid"));
		assertEquals(2, names.size());
		byte[] first = server.files.get(names.get(0));
		byte[] second = server.files.get(names.get(1));
		// The two uploads may be stored in either order, so both orders are accepted. In each, the
		// stored bytes must equal what was written.
		assertTrue(Arrays.equals(first, billBytes) && Arrays.equals(second, photoBytes)
				|| Arrays.equals(first, photoBytes) && Arrays.equals(second, billBytes));

		// Going back resets the flow: the notice shows again, the agree layout is visible, and all
		// three step labels return to black.
		success.findViewById(R.id.btn_back).performClick();
		TestSupport.waitFor(() -> step(ReadNoteFragment.class) != null);
		assertEquals(View.VISIBLE, inform.findViewById(R.id.layout_agree).getVisibility());
		assertEquals(color(R.color.black), textColor(R.id.tv_eventRegister));
		assertEquals(color(R.color.black), textColor(R.id.tv_SubmitEvidence));
		assertEquals(color(R.color.black), textColor(R.id.tv_registerSussess));
	}

	@Test
	public void formRejectsWrongMobileEmailAndPostCode() {
		// 1380013800 has ten digits and fails the mobile check. Each fix then exposes the next
		// check, in the order mobile, email, postcode; 36100 fails because it has five digits.
		View form = fillForm("1380013800", "zhao@example.com", "361000");
		form.findViewById(R.id.btn_event_register_next).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edt_register_reportPersonMobile)).setText("13800138007");
		((EditText) form.findViewById(R.id.edt_register_reportPersonMail)).setText("zhao.example.com");
		form.findViewById(R.id.btn_event_register_next).performClick();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edt_register_reportPersonMail)).setText("zhao@example.com");
		((EditText) form.findViewById(R.id.edt_register_reportPersonPostcode)).setText("36100");
		form.findViewById(R.id.btn_event_register_next).performClick();
		assertEquals("请输入正确的邮编", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> true);
		// After three rejections, the form must not have moved on to the evidence step.
		assertNull(step(SubmitEvidenceFragment.class));
	}

	@Test
	public void attachmentOnlyEvidenceMeetsMalformedReplies() throws Exception {
		View evidence = evidence();
		evidence.findViewById(R.id.iv_take_file).performClick();
		pick(write("bill.txt", "receipt".getBytes("UTF-8")));
		// The evidence here is a single attachment with no picture or audio, submitted against
		// both broken-reply variants.
		TestSupport.submitToBrokenServer(evidence.findViewById(R.id.btn_submit_evidence_next), true);
		TestSupport.submitToBrokenServer(evidence.findViewById(R.id.btn_submit_evidence_next), false);
	}

	/** The evidence step, reached with a valid form. */
	private View evidence() {
		// A form that passes all three checks, so the next click moves on.
		fillForm("13800138007", "zhao@example.com", "361000").findViewById(R.id.btn_event_register_next).performClick();
		TestSupport.waitFor(() -> step(SubmitEvidenceFragment.class) != null);
		return step(SubmitEvidenceFragment.class).getView();
	}

	@Test
	public void cancelledRecordingIsStoppedAndListed() throws Exception {
		View evidence = evidence();
		View record = evidence.findViewById(R.id.layout_record);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(1100);
		// The hold ends with ACTION_CANCEL rather than ACTION_UP, and the clip must still be
		// stopped and listed.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertEquals(1, ((ListView) evidence.findViewById(R.id.lv_submit_evidence_audio)).getAdapter().getCount());
	}

	@Test
	public void recreatedViewStillFollowsTheSteps() {
		Fragment f = step(InformFragment.class);
		// Detaching and re-attaching recreates InformFragment's view, so inform is re-read. The
		// new view must still receive the step colours.
		activity.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
		inform = f.getView();
		inform.findViewById(R.id.btn_agree).performClick();
		evidence();
		assertEquals(color(R.color.actionbar_color), textColor(R.id.tv_SubmitEvidence));
	}

	/** Opens both sections as a person would and fills the form; the district is 湖里区. */
	private View fillForm(String mobile, String mail, String postcode) {
		View form = step(EventRegisterFragment.class).getView();
		// Both section headers are clicked to open them; the assert confirms the reporter section
		// is showing.
		form.findViewById(R.id.tv_ER_ByReportInfo).performClick();
		form.findViewById(R.id.tv_ER_reportInfo).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.layout_ER_reportInfo).getVisibility());
		((Spinner) form.findViewById(R.id.sp_district)).setSelection(1);
		((EditText) form.findViewById(R.id.edt_register_byReportPerson)).setText("鹭岛生鲜超市");
		((EditText) form.findViewById(R.id.edt_register_byreportPersonAddress1)).setText("江头北路8号");
		((EditText) form.findViewById(R.id.edt_register_recordContents)).setText("猪肉标价与结算价不符");
		((EditText) form.findViewById(R.id.edt_register_reportPersonName)).setText("赵先生");
		form.findViewById(R.id.radiobutton_male).performClick();
		((EditText) form.findViewById(R.id.edt_register_reportPersonMobile)).setText(mobile);
		((EditText) form.findViewById(R.id.edt_register_reportPersonMail)).setText(mail);
		((EditText) form.findViewById(R.id.edt_register_reportPersonPostcode)).setText(postcode);
		// fillForm passes an always-true condition to waitFor before handing back the form.
		TestSupport.waitFor(() -> true);
		return form;
	}

	/** Answers the picker the fragment started, through the activity's result path. */
	private void pick(File file) {
		ShadowActivity shadow = shadowOf(activity);
		// Both the attachment and the picture requests are expected to use ACTION_GET_CONTENT.
		Intent request = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private File write(String name, byte[] bytes) throws Exception {
		// Files go in the activity's cache folder, which already exists, so no mkdirs is needed.
		File file = new File(activity.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	private <T extends Fragment> T step(Class<T> type) {
		// A fragment still held by the manager but without a view is skipped, so a step that has
		// been left no longer counts. Returns null when no fragment matches.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return type.cast(f);
			}
		}
		return null;
	}

	private int textColor(int id) {
		// The step labels live in inform, not in the activity's own layout.
		return ((TextView) inform.findViewById(id)).getCurrentTextColor();
	}

	private int color(int id) {
		return activity.getResources().getColor(id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
