/*
 * Drives the case and company query screens under Robolectric against the StubServer that
 * TestSupport provides. Each screen is checked through the Intent it starts next. A test builds
 * the first activity, types into its fields and clicks. It then passes the captured Intent to
 * start, which asserts the target class and builds that activity from the same Intent, so screens
 * chain the way a user would move through them. Lists and detail text are read only behind
 * TestSupport.waitFor conditions. addCase posts a case directly to the server so the number query
 * has a known record to find.
 */
package com.dorvebex.queries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvebex.TestSupport;
import com.dorvebex.activity.ReportDetailActivity;
import com.dorvebex.activity.WebViewActivity;
import com.dorvebex.bean.CaseData;
import com.dorvebex.fragment.QueryCaseActivity;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.query.CompanyDetailActivity;
import com.dorvebex.query.QueryCaseResultActivity;
import com.dorvebex.query.QueryCompanyActivity;
import com.dorvebex.query.QueryCompanyResult;
import com.dorvebex.query.TypicalCaseActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QueriesTest {

	/**
	 * Set in setUp before every test; addCase reads its url to post cases.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@Test
	public void numberQueryListsTheCaseAndItsDetail() throws Exception {
		// The number typed into the query screen is baseInfo.recordViewNo from the data object of
		// the add reply.
		String no = addCase("厦门查询测试商行", "湖里区金山路1号", "白菜标价3元收5元").getJSONObject("baseInfo").getString("recordViewNo");
		QueryCaseActivity query = Robolectric.buildActivity(QueryCaseActivity.class).setup().get();
		((EditText) query.findViewById(R.id.edt_id)).setText(no);
		query.findViewById(R.id.btn_query).performClick();
		// start fails unless the click started QueryCaseResultActivity. It builds the result
		// screen from that exact Intent, so the typed number reaches it.
		QueryCaseResultActivity result = start(query, QueryCaseResultActivity.class);
		final ListView lv = (ListView) result.findViewById(R.id.lv_query_case_result);
		// Exactly one row is expected because the number was just created. The count is re-read
		// inside the condition because the adapter can still be empty right after setup.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 1);
		// A null convertView makes the adapter inflate a fresh row. The same row view is then
		// passed to performItemClick.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(no, ((TextView) row.findViewById(R.id.tv_case_no)).getText().toString());
		lv.performItemClick(row, 0, 0);
		final ReportDetailActivity detail = start(result, ReportDetailActivity.class);
		// A non-empty tv_inform_time is taken as the sign that the detail has been filled, and the
		// other fields are read only after it.
		TestSupport.waitFor(() -> text(detail, R.id.tv_inform_time).length() > 0);
		assertEquals(no, text(detail, R.id.tv_cd_caseid));
		// A freshly added case reads 待受理. The name, address, contents and 王先生 checks echo what
		// addCase sent.
		assertEquals("待受理", text(detail, R.id.tv_inform_state));
		assertEquals("厦门查询测试商行", text(detail, R.id.tv_casedetail_byreportPersonName));
		assertEquals("湖里区金山路1号", text(detail, R.id.tv_casedetail_byreportPersonAddress1));
		assertEquals("白菜标价3元收5元", text(detail, R.id.tv_recordContents));
		assertEquals("王先生", text(detail, R.id.tv_casedetail_reportPersonName));
		// The informant block starts hidden and tv_ReportInfo toggles it, so a second click
		// returns it to GONE.
		View informants = detail.findViewById(R.id.layout_informants_info);
		assertEquals(View.GONE, informants.getVisibility());
		detail.findViewById(R.id.tv_ReportInfo).performClick();
		assertEquals(View.VISIBLE, informants.getVisibility());
		detail.findViewById(R.id.tv_ReportInfo).performClick();
		assertEquals(View.GONE, informants.getVisibility());
		// addCase sends recordPublishFlag '0', and for this case the publish button is expected to
		// stay hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_case_public_info).getVisibility());
	}

	@Test
	public void emptyNumberIsToldAndUnknownNumberShowsNoResult() {
		QueryCaseActivity query = Robolectric.buildActivity(QueryCaseActivity.class).setup().get();
		// With the field blank, the click must toast and start nothing; a null from
		// getNextStartedActivity confirms that no screen opened.
		query.findViewById(R.id.btn_query).performClick();
		assertEquals("编号不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(query).getNextStartedActivity());
		((EditText) query.findViewById(R.id.edt_id)).setText("000000000000");
		query.findViewById(R.id.btn_query).performClick();
		final QueryCaseResultActivity result = start(query, QueryCaseResultActivity.class);
		TestSupport.waitFor(() -> result.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
	}

	@Test
	public void typicalCasesByNameOpenWithThePublishButton() {
		TypicalCaseActivity typical = Robolectric.buildActivity(TypicalCaseActivity.class).setup().get();
		((EditText) typical.findViewById(R.id.edt_byreport_name)).setText("某某超市");
		typical.findViewById(R.id.btn_quary_typical_case).performClick();
		QueryCaseResultActivity result = start(typical, QueryCaseResultActivity.class);
		final ListView lv = (ListView) result.findViewById(R.id.lv_query_case_result);
		// The name 某某超市 is expected to match two cases.
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
		// getItem returns the CaseData behind the row, so its unid can later be compared with the
		// publish link.
		CaseData first = (CaseData) lv.getAdapter().getItem(0);
		assertEquals("厦门某某超市有限公司", first.getByreportPersonName());
		// A null row view is passed, so the listener is expected to act on the position alone.
		lv.performItemClick(null, 0, 0);
		final ReportDetailActivity detail = start(result, ReportDetailActivity.class);
		final TextView contents = (TextView) detail.findViewById(R.id.tv_recordContents);
		TestSupport.waitFor(() -> contents.length() > 0); // the detail has come
		View publish = detail.findViewById(R.id.btn_case_public_info);
		// Unlike a case found by number, a typical case shows the publish button.
		assertEquals(View.VISIBLE, publish.getVisibility());
		publish.performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The page is chosen by the case's unid: the url extra must end with "id=" followed by it,
		// so a unid of abc gives a url ending in id=abc.
		assertTrue(web.getStringExtra("url").endsWith("id=" + first.getUnid()));
	}

	@Test
	public void companyQueryDetailAndItsCases() {
		final QueryCompanyActivity query = Robolectric.buildActivity(QueryCompanyActivity.class).setup().get();
		((EditText) query.findViewById(R.id.edt_company_name)).setText("超市");
		query.findViewById(R.id.btn_quary_company).performClick();
		// This screen is started only once the condition sees a pending Intent.
		// peekNextStartedActivity looks without consuming it, so start can still take it.
		TestSupport.waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		QueryCompanyResult result = start(query, QueryCompanyResult.class);
		ListView lv = (ListView) result.findViewById(R.id.lv_query_company_result);
		// No wait is used here because the list is expected to be filled from the Intent. One
		// company matches 超市.
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		final CompanyDetailActivity detail = start(result, CompanyDetailActivity.class);
		final ListView cases = (ListView) detail.findViewById(R.id.lv_company_detail_case);
		// The >= allows more than the two cases this company is expected to have.
		TestSupport.waitFor(() -> cases.getAdapter().getCount() >= 2);
		assertEquals("厦门某某超市有限公司", text(detail, R.id.tv_company_name));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_no_case).getVisibility());
		cases.performItemClick(null, 0, 0);
		ReportDetailActivity report = start(detail, ReportDetailActivity.class);
		// Opened from a company, the case detail hides textView3 and the state field, whereas the
		// number query shows 待受理 in it.
		assertEquals(View.GONE, report.findViewById(R.id.textView3).getVisibility());
		assertEquals(View.GONE, report.findViewById(R.id.tv_inform_state).getVisibility());

		// A detail built directly from an Intent whose id extra is 3 is expected to end in the
		// empty state, tv_no_case.
		Intent none = new Intent().putExtra("id", 3);
		final CompanyDetailActivity empty = Robolectric.buildActivity(CompanyDetailActivity.class, none).setup().get();
		TestSupport.waitFor(() -> empty.findViewById(R.id.tv_no_case).getVisibility() == View.VISIBLE);
	}

	/** Reports a case as the quick report does, by /api/case/add. */
	private JSONObject addCase(String byreportName, String address, String content) throws Exception {
		// recordType 1 and recordPublishFlag '0' are fixed. The three caller values are added
		// under byReportPerson, which is also where recordContents sits.
		JSONObject jo = JSON.parseObject("{baseInfo:{recordType:1,recordPublishFlag:'0'},reportPerson:{reportUserID:'',reportPersonName:'王先生'},"
				+ "byReportPerson:{}}");
		jo.getJSONObject("byReportPerson").fluentPut("byreportPersonName", byreportName).fluentPut("byreportPersonAddress1", address)
				.fluentPut("recordContents", content);
		// The case is created over plain HttpURLConnection, so it exists on the server before any
		// screen is built.
		HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/api/case/add").openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		OutputStream out = http.getOutputStream();
		out.write(jo.toJSONString().getBytes("UTF-8"));
		out.close();
		InputStream in = http.getInputStream();
		// The \A delimiter makes Scanner return the whole body as one token. An empty body would
		// make next() throw NoSuchElementException.
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Callers get the reply's data object; numberQueryListsTheCaseAndItsDetail reads
		// baseInfo.recordViewNo from it.
		return JSON.parseObject(answer).getJSONObject("data");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Activity from, Class<T> type) {
		// getNextStartedActivity removes the Intent it returns, so each call consumes one start.
		// If nothing was started, intent is null and getComponent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The unchecked cast is backed by the class-name assert above.
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
