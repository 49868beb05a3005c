/*
 * Hosts the app's five main pages in a ViewPager, with a row of tab labels kept in step with the
 * visible page. Tapping a tab, swiping, or an EventBus ChangeVPEvent from a page all change the
 * current item; the page listener then recolours the tabs. The activity is registered on EventBus
 * from onCreate until onDestroy. A login or register result for request 1001 is forwarded as a
 * REFRESH_NEARBY event.
 */
package com.dorvebex.lujiatongpublic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorvebex.event.ChangeVPEvent;
import com.dorvebex.fragment.ConvenienceFragment;
import com.dorvebex.fragment.InformFragment;
import com.dorvebex.fragment.MyFragment;
import com.dorvebex.fragment.NearbyFragment;
import com.dorvebex.fragment.RecommendFragment;

import de.greenrobot.event.EventBus;

/**
 * The launcher: five tabs (home, report, nearby, convenience, mine) over a ViewPager.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Indices into the fragments array built in InitView: 1 is InformFragment and 2 is
	 * NearbyFragment, so reordering that array means changing these.
	 */
	private static final int TAB_INFORM = 1;

	private static final int TAB_NEARBY = 2;

	private ViewPager vp_main;

	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		InitView();
		// Registration lets onEventMainThread receive page-switch events; the matching unregister
		// is in onDestroy.
		EventBus.getDefault().register(this);
	}

	private void InitView() {
		final Fragment[] fragments = new Fragment[] { new RecommendFragment(), new InformFragment(),
				new NearbyFragment(), new ConvenienceFragment(), new MyFragment() };
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_inform),
				(TextView) findViewById(R.id.tab_nearby), (TextView) findViewById(R.id.tab_convenience),
				(TextView) findViewById(R.id.tab_my) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		vp_main = (ViewPager) findViewById(R.id.vp_main);
		// The tab pages register on EventBus when their view is made: all five stay alive.
		vp_main.setOffscreenPageLimit(fragments.length - 1);
		vp_main.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		vp_main.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
			}
		});
		// The listener only reports later changes, so the first tab is marked by hand for the
		// opening page.
		markTab(0);
	}

	/**
	 * Exactly one tab is selected and drawn in the action-bar colour; all others turn gray. A
	 * position outside 0 to 4 leaves every tab gray.
	 */
	private void markTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.actionbar_color : R.color.gray));
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				// The switch happens without animation; when the page really changes, the page
				// listener runs markTab.
				vp_main.setCurrentItem(i, false);
			}
		}
	}

	/**
	 * EventBus delivers ChangeVPEvent here on the main thread, so the pager can be touched
	 * directly. Events not listed, such as REFRESH_NEARBY posted by this class, are ignored.
	 */
	public void onEventMainThread(ChangeVPEvent event) {
		switch (event) {
		case WANT_TO_REPORT_EVENT:
			vp_main.setCurrentItem(TAB_INFORM, false);
			break;
		case NEARBY_EVENT:
			vp_main.setCurrentItem(TAB_NEARBY, false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The map page's register and login (JsFunction, request 1001) return here: it reloads for the user.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			EventBus.getDefault().post(ChangeVPEvent.REFRESH_NEARBY);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
