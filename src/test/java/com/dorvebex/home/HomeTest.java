/*
 * Checks the home page inside MainActivity: the banner carousel with its dot row, the two newest
 * notices, the call button and the shortcut tiles. setUp finds the RecommendFragment view and
 * picks the banner's ViewPager and dot row out of the banner container by type. It then waits
 * until the carousel adapter is set and the first notice has text, so each test starts with the
 * server's answers in place. The last test destroys a second main screen while its answers are
 * still held back.
 */
package com.dorvebex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvebex.TestSupport;
import com.dorvebex.activity.FastInformActivity;
import com.dorvebex.activity.WebViewActivity;
import com.dorvebex.fragment.RecommendFragment;
import com.dorvebex.lujiatongpublic.MainActivity;
import com.dorvebex.lujiatongpublic.PriceQueryActivity;
import com.dorvebex.lujiatongpublic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private StubServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private View home;
	private ViewPager pager;
	private LinearLayout dots;

	@Before
	public void setUp() {
		server = TestSupport.server();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The home fragment is found by class among all the fragments the main screen holds.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof RecommendFragment) {
				home = f.getView();
			}
		}
		ViewGroup banner = (ViewGroup) home.findViewById(R.id.viewpager_banner);
		// The banner container's children are told apart by type: the ViewPager holds the pages
		// and the LinearLayout holds the dots.
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i) instanceof ViewPager) {
				pager = (ViewPager) banner.getChildAt(i);
			} else if (banner.getChildAt(i) instanceof LinearLayout) {
				dots = (LinearLayout) banner.getChildAt(i);
			}
		}
		TestSupport.waitFor(() -> pager.getAdapter() != null && text(R.id.tv_info1).length() > 0);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	@Test
	public void bannerPagesWithDotsAndNewestTwoNotices() {
		int pages = server.carousel.size();
		assertEquals(pages, pager.getAdapter().getCount());
		assertEquals(pages, dots.getChildCount());
		// Each dot's drawable is identified by the resource it was created from; after the move to
		// page 1, the focus must pass from dot 0 to dot 1.
		assertEquals(R.drawable.ic_page_indicator_focused, dot(0));
		pager.setCurrentItem(1, false);
		assertEquals(R.drawable.ic_page_indicator, dot(0));
		assertEquals(R.drawable.ic_page_indicator_focused, dot(1));

		List<JSONObject> notices = new ArrayList<JSONObject>();
		for (Object o : server.infos) {
			JSONObject info = (JSONObject) o;
			// Only infos with publicflag "1" and typeid "3" count as notices here.
			if ("1".equals(info.getString("publicflag")) && "3".equals(info.getString("typeid"))) {
				notices.add(info);
			}
		}
		// Sorted newest first by comparing the createtime strings as text; the top two must fill
		// tv_info1 and tv_info2.
		Collections.sort(notices, (a, b) -> b.getString("createtime").compareTo(a.getString("createtime")));
		assertEquals(notices.get(0).getString("title"), text(R.id.tv_info1));
		assertEquals(notices.get(1).getString("title"), text(R.id.tv_info2));

		ShadowActivity shadow = shadowOf(activity);
		for (int i = 0; i < pages; i++) {
			String link = server.carousel.getJSONObject(i).getString("linkUrl");
			page(i).performClick();
			Intent next = shadow.getNextStartedActivity();
			if (link.isEmpty()) {
				assertNull(next);
			} else {
				assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(server.url() + link, next.getStringExtra("url"));
			}
		}
	}

	@Test
	public void callAndShortcutsOpenTheirScreens() {
		ShadowActivity shadow = shadowOf(activity);
		home.findViewById(R.id.iv_call12358).performClick();
		Intent call = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:12358", call.getDataString());

		// ids and screens are parallel: the first two tiles open native screens, and the other
		// four open WebViewActivity with an http address.
		int[] ids = { R.id.fast_inform, R.id.layout_price_query, R.id.layout_info, R.id.layout_typical_case,
				R.id.layout_parkinglot_near, R.id.layout_volunteer };
		Class<?>[] screens = { FastInformActivity.class, PriceQueryActivity.class, WebViewActivity.class,
				WebViewActivity.class, WebViewActivity.class, WebViewActivity.class };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			Intent next = shadow.getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (screens[i] == WebViewActivity.class) {
				assertTrue(next.getStringExtra("url").startsWith("http"));
			}
		}
	}

	@Test
	public void leavingBeforeTheAnswersArrive() {
		TextView found = null;
		// While this lock is held, the second screen is built and destroyed before its requests
		// can be answered.
		synchronized (server) { // the server stand-in answers once the screen is gone
			ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
			for (Fragment f : left.get().getSupportFragmentManager().getFragments()) {
				if (f instanceof RecommendFragment) {
					found = (TextView) f.getView().findViewById(R.id.tv_info1);
				}
			}
			left.pause().stop().destroy();
		}
		final TextView notice = found;
		// found belongs to the destroyed screen; waiting for its text shows the answer handler
		// still ran after the screen was gone.
		TestSupport.waitFor(() -> notice.length() > 0);
		long end = System.currentTimeMillis() + 500;
		// The condition only keeps the looper running for 500 ms, so later posted work for the
		// destroyed screen also runs inside the test.
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private int dot(int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	/** The page the banner shows at that position, as a person sees it before tapping. */
	private View page(int position) {
		assertTrue(pager.getWidth() > 0);
		pager.setCurrentItem(position, false);
		// Measuring and laying out at the pager's own size places its page children for the item
		// just set.
		pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
		pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// The page in view is the child whose left edge equals the pager's scroll offset; with
			// no padding or page margin on a 720-px-wide pager, page 1 sits at left 720 and
			// scrollX is 720.
			if (child.getLeft() == pager.getScrollX()) {
				return child;
			}
		}
		throw new AssertionError("no page shown at " + position);
	}
}
