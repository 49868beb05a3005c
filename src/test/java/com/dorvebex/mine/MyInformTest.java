/*
 * Exercises MyInformActivity, the logged-in user's list of reports, against the stub server. The
 * first test posts twelve cases for the user and then checks the count label, a first page of ten
 * rows, a pull up that brings the list to twelve, and a tap that opens ReportDetailActivity with a
 * case number the server can resolve. The second test points MyApplication.url at endpoints that
 * fail or answer unexpectedly. It checks that every attempt shows one more toast and that no
 * attempt leaves the list refreshing.
 */
package com.dorvebex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvebex.TestSupport;
import com.dorvebex.activity.ReportDetailActivity;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.setting.MyInformActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** My reports: the count, the first page, a pull up for more, and a case's detail. */
@RunWith(RobolectricTestRunner.class)
public class MyInformTest {

	@Test
	public void listsCountsLoadsMoreAndOpensDetail() throws Exception {
		StubServer server = TestSupport.server();
		// The userid from the login answer ties each posted case to this user through
		// reportPerson.reportUserID.
		String id = TestSupport.loginAs("informuser", "pw123456", "13800000301", "inform@example.com").getString("userid");
		// Twelve cases exceed one page of ten, so the first load shows 10 rows and a single pull
		// up adds the last 2.
		for (int i = 1; i <= 12; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/case/add").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("{\"baseInfo\":{},\"reportPerson\":{\"reportUserID\":\"" + id + "\"},\"byReportPerson\":{\"byreportPersonName\":\"商户" + i
						+ "\"}}").getBytes(StandardCharsets.UTF_8));
			}
			// Every post must be answered with 200 before the list opens, so the first load sees
			// all twelve.
			assertEquals(200, c.getResponseCode());
		}

		final MyInformActivity a = Robolectric.buildActivity(MyInformActivity.class).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_my_inform);
		final ListView list = lv.getRefreshableView();
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals("共 12 条举报", ((TextView) a.findViewById(R.id.tv_caseNum)).getText().toString());
		// A ListView's adapter counts header and footer views too, so they are subtracted to leave
		// only data rows.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		TestSupport.pullListener(lv).onPullUpToRefresh(lv);
		TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12);
		// Once the last page has loaded, the list allows only pulling from the start.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, lv.getMode());

		// The item at position 1 is expected to be the newest case: its detail resolves to the
		// name of the twelfth posted case.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The "no" extra is looked up on the server, which proves it names a real stored case.
		assertEquals("商户12", server.findCase(detail.getStringExtra("no")).getJSONObject("byReportPerson").getString("byreportPersonName"));
	}

	@Test
	public void failuresEndTheRefreshAndPullUpWaitsForAFirstPage() throws Exception {
		StubServer server = TestSupport.server();
		TestSupport.loginAs("informfail", "pw123456", "13800000302", "informfail@example.com");
		MyApplication.url = server.url() + "/none"; // answers 404
		MyInformActivity a = Robolectric.buildActivity(MyInformActivity.class).setup().get();
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_my_inform);
		// The first load fails and shows one toast; the mode stays PULL_FROM_START, so there is no
		// pull up until a page has loaded.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, lv.getMode());
		PullToRefreshBase.OnRefreshListener2<ListView> pull = TestSupport.pullListener(lv);
		// pull down and up on a network failure, then up on an answer with status 0
		String[] urls = { "/none", "/none", "/api/app/login?" };
		// Each pass sets the base address, starts a pull and waits for a toast count of i + 2,
		// which gives 2, 3 and 4 because the first load already showed one.
		for (int i = 0; i < urls.length; i++) {
			MyApplication.url = server.url() + urls[i];
			// The list is put into its refreshing state first, so the assertFalse below shows the
			// failure path ended the refresh; the argument only turns off scrolling.
			lv.setRefreshing(false);
			if (i == 0) {
				pull.onPullDownToRefresh(lv);
			} else {
				pull.onPullUpToRefresh(lv);
			}
			// Copied into a final local because the lambda cannot capture the changing loop
			// variable.
			final int n = i + 2;
			TestSupport.waitFor(() -> ShadowToast.shownToastCount() == n);
			assertFalse(lv.isRefreshing());
		}
		TestSupport.server();
	}
}
