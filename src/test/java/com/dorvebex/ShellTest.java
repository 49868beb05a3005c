package com.dorvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.dorvebex.activity.WebViewActivity;
import com.dorvebex.event.ChangeVPEvent;
import com.dorvebex.fragment.ConvenienceFragment;
import com.dorvebex.fragment.InformFragment;
import com.dorvebex.fragment.MyFragment;
import com.dorvebex.fragment.NearbyFragment;
import com.dorvebex.fragment.RecommendFragment;
import com.dorvebex.lujiatongpublic.MainActivity;
import com.dorvebex.lujiatongpublic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	/**
	 * TABS and PAGES are parallel: index i gives the tab view and the fragment class for pager
	 * position i, so reordering one without the other breaks assertShows.
	 */
	private static final int[] TABS = { R.id.tab_home, R.id.tab_inform, R.id.tab_nearby, R.id.tab_convenience,
			R.id.tab_my };

	private static final Class<?>[] PAGES = { RecommendFragment.class, InformFragment.class, NearbyFragment.class,
			ConvenienceFragment.class, MyFragment.class };

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ViewPager pager;

	@Before
	public void setUp() {
		TestSupport.server();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		pager = (ViewPager) activity.findViewById(R.id.vp_main);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	@Test
	public void startsOnHomeAndTabsFollowTapsAndSwipes() {
		assertShows(0);
		// Going from the last tab back to the first means every click has to move the pager away
		// from where it is.
		for (int i = TABS.length - 1; i >= 0; i--) {
			activity.findViewById(TABS[i]).performClick();
			assertShows(i);
		}
		pager.setCurrentItem(3);
		assertShows(3);
	}

	@Test
	public void tabEventsSwitchPages() {
		// Per the assertions, the report event leads to position 1 and the nearby event to
		// position 2.
		EventBus.getDefault().post(ChangeVPEvent.WANT_TO_REPORT_EVENT);
		assertShows(1);
		EventBus.getDefault().post(ChangeVPEvent.NEARBY_EVENT);
		assertShows(2);
	}

	@Test
	public void webPageScreenLoadsItsAddressAndKeepsLinksInside() {
		String url = TestSupport.server().url() + "/page/1";
		Intent intent = new Intent().putExtra("url", url);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertNotNull(shadowOf(webView).getJavascriptInterface("webViewFuaction"));
		String link = TestSupport.server().url() + "/page/2";
		// A true result together with page 2 as the last loaded address shows that the link is
		// opened in the same WebView.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
		assertEquals(link, shadowOf(webView).getLastLoadedUrl());
		web.findViewById(R.id.img_back).performClick();
		assertTrue(web.isFinishing());
	}

	/** The page at position shows, its tab alone is marked, and all five pages stay alive. */
	private void assertShows(int position) {
		assertEquals(position, pager.getCurrentItem());
		for (int i = 0; i < TABS.length; i++) {
			assertEquals(i == position, activity.findViewById(TABS[i]).isSelected());
		}
		// Each fragment matching any page class counts once, and the total must equal
		// PAGES.length.
		int alive = 0;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			for (int i = 0; i < PAGES.length; i++) {
				if (PAGES[i].isInstance(f)) {
					alive++;
					assertNotNull(f.getView());
					assertEquals(i == position, f.getUserVisibleHint());
				}
			}
		}
		assertEquals(PAGES.length, alive);
	}
}
