package com.dorvebex.convenience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvebex.TestSupport;
import com.dorvebex.activity.MessageActivity;
import com.dorvebex.activity.WebViewActivity;
import com.dorvebex.bean.MsgBean;
import com.dorvebex.fragment.QueryCaseActivity;
import com.dorvebex.lujiatongpublic.DailyPriceActivity;
import com.dorvebex.lujiatongpublic.MainActivity;
import com.dorvebex.lujiatongpublic.MyApplication;
import com.dorvebex.lujiatongpublic.PriceQueryActivity;
import com.dorvebex.lujiatongpublic.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConvenienceTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@Test
	public void eachGridCellOpensItsScreenOrPage() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
		int[] grids = { R.id.gv_bm01, R.id.gv_bm02, R.id.gv_bm03 };
		for (int g = 0; g < grids.length; g++) {
			GridView grid = (GridView) main.findViewById(grids[g]);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// The grid's item click is used with no view, as a tap on cell i would.
				grid.performItemClick(null, i, i);
				Intent intent = shadowOf(main).getNextStartedActivity();
				// In the first grid, cell 2 starts nothing and cells 0 and 3 open native screens;
				// every other cell of all three grids must open WebViewActivity with an http
				// address.
				if (g == 0 && i == 2) {
					assertNull(intent); // 敬请期待
				} else if (g == 0 && (i == 0 || i == 3)) {
					assertEquals((i == 0 ? QueryCaseActivity.class : DailyPriceActivity.class).getName(), intent.getComponent().getClassName());
				} else {
					assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
					assertTrue(intent.getStringExtra("url").startsWith("http"));
				}
			}
		}
		// getView with no recycled view builds cell 3 anew, so its label can be read without a
		// layout pass.
		assertEquals("每日价格", ((TextView) ((GridView) main.findViewById(R.id.gv_bm01)).getAdapter()
				.getView(3, null, null).findViewById(R.id.tv_bm_name)).getText().toString());
		controller.pause().stop().destroy();
	}

	@Test
	public void dailyPricesListTheServerRows() {
		DailyPriceActivity daily = Robolectric.buildActivity(DailyPriceActivity.class).setup().get();
		final ListView lv = (ListView) daily.findViewById(R.id.lv_price);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == server.prices.size());
		TextView price = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_price_price);
		assertTrue(price.getText().length() > 0);
	}

	@Test
	public void priceQueryFiltersByName() {
		PriceQueryActivity query = Robolectric.buildActivity(PriceQueryActivity.class).setup().get();
		query.findViewById(R.id.btn_query).performClick();
		// An empty name is refused without a request, so the toast is present right after the
		// click.
		assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) query.findViewById(R.id.edt_name)).setText("鸡蛋");
		query.findViewById(R.id.btn_query).performClick();
		final ListView lv = (ListView) query.findViewById(R.id.lv_price);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("鸡蛋", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_price_name)).getText().toString());
	}

	@Test
	public void messagesListMoreOpenAndBack() throws Exception {
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) messages.findViewById(R.id.lv_msg);
		// The first page shows 10 rows; the pull-up must add 2 more for 12, show the no-more-data
		// toast and switch the list to pull-from-start only.
		TestSupport.waitFor(() -> rows(lv) == 10);
		TestSupport.pullListener(lv).onPullUpToRefresh(lv);
		TestSupport.waitFor(() -> rows(lv) == 12);
		assertEquals(messages.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, lv.getMode());

		ListView list = lv.getRefreshableView();
		// Rows with an empty url are skipped. k counts data rows, and the list's header count is
		// added to turn it into an adapter position.
		int k = 0;
		while (((MsgBean) list.getAdapter().getItem(k + list.getHeaderViewsCount())).getUrl().isEmpty()) {
			k++;
		}
		String url = ((MsgBean) list.getAdapter().getItem(k + list.getHeaderViewsCount())).getUrl();
		list.performItemClick(null, k + list.getHeaderViewsCount(), 0);
		Intent web = shadowOf(messages).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(url, web.getStringExtra("url"));

		messages.findViewById(R.id.img_back).performClick();
		// Back opens MainActivity explicitly and closes the message screen.
		assertEquals(MainActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
		assertTrue(messages.isFinishing());
	}

	@Test
	public void messageFailuresAreToldAndEndTheRefresh() throws Exception {
		// Set before the screen is built, so its first load already fails.
		MyApplication.url = server.url() + "/none"; // answers 404
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		PullToRefreshListView lv = (PullToRefreshListView) messages.findViewById(R.id.lv_msg);
		// One toast for the failed first load.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, lv.getMode()); // no pull-up before a first page
		PullToRefreshBase.OnRefreshListener2<ListView> pull = TestSupport.pullListener(lv);
		// a network failure, an answer with status 0, an answer that is not JSON
		String[] urls = { server.url() + "/none", server.url() + "/api/app/login?", server.url() + "/files/banner1.png?" };
		int toasts = 1;
		for (String url : urls) {
			MyApplication.url = url;
			for (int up = 0; up < 2; up++) {
				// Puts the list in the refreshing state as a person's pull would; the listener is
				// then called by hand.
				lv.setRefreshing(false);
				if (up == 0) {
					pull.onPullDownToRefresh(lv);
				} else {
					pull.onPullUpToRefresh(lv);
				}
				// n is the expected running total: one toast for the first load plus one per pull,
				// so 1 + 3 addresses × 2 pulls = 7 at the end.
				final int n = ++toasts;
				TestSupport.waitFor(() -> ShadowToast.shownToastCount() == n);
				// Every kind of failure must end the refresh.
				assertFalse(lv.isRefreshing());
			}
		}
		// The last address answers with a picture, and its toast must be the plain load-failed
		// text.
		assertEquals(messages.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
		TestSupport.server();
	}

	private static int rows(PullToRefreshListView lv) {
		ListAdapter adapter = lv.getRefreshableView().getAdapter();
		ListView list = lv.getRefreshableView();
		// The header and footer rows the pull list adds are not counted; before an adapter is set
		// the count is 0.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
