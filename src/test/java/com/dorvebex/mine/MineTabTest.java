/*
 * Checks the mine tab of MainActivity, which is page 4 of the pager, in three states: logged out,
 * logged in and after its fragment's view is rebuilt. openMineTab builds the activity and stores
 * the controller that tearDown later destroys, so tearDown relies on a test having called it.
 * Login state is set through TestSupport.loginAs before the activity is built. Log out is checked
 * both in the views and in the "login" shared preferences.
 */
package com.dorvebex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorvebex.TestSupport;
import com.dorvebex.lujiatongpublic.LoginActivity;
import com.dorvebex.lujiatongpublic.MainActivity;
import com.dorvebex.lujiatongpublic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mine tab: the log-in hint when logged out, the user when logged in, and log out. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		// TestSupport.server() is called before any activity is built in each test.
		TestSupport.server();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private MainActivity openMineTab() {
		// Index 4 of vp_main is the mine page; the detach test builds its fragment tag from the
		// same pager id and index.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		((ViewPager) controller.get().findViewById(R.id.vp_main)).setCurrentItem(4);
		TestSupport.waitFor(() -> true);
		return controller.get();
	}

	private static String text(MainActivity a, int id) {
		// Reads a view's text as a String; it throws ClassCastException if the id is not a
		// TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutShowsHintAndOpensLogin() {
		MainActivity a = openMineTab();
		// Logged out, the username field shows the login/register hint and the log-out button is
		// GONE.
		assertEquals("登录/注册", text(a, R.id.tv_my_username));
		assertEquals(View.GONE, a.findViewById(R.id.btn_my_abort).getVisibility());
		// While logged out, the reports entry opens LoginActivity instead of the reports.
		a.findViewById(R.id.layout_my_inform).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInShowsUserAndLogsOut() {
		TestSupport.loginAs("minetab", "pw123456", "13800000101", "minetab@example.com");
		MainActivity a = openMineTab();
		assertEquals("minetab", text(a, R.id.tv_my_username));
		assertEquals("普通用户", text(a, R.id.tv_my_email));
		// Every entry of the logged-in menu, the log-out button included, must be VISIBLE.
		for (int id : new int[] { R.id.layout_my_info, R.id.layout_my_inform, R.id.layout_my_caijiayuan, R.id.layout_my_volunteer,
				R.id.layout_my_setting, R.id.layout_my_feedback, R.id.layout_my_about, R.id.layout_my_share, R.id.btn_my_abort }) {
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		}

		a.findViewById(R.id.btn_my_abort).performClick();
		// Log out asks for confirmation first; only pressing the positive button of the latest
		// dialog carries it out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals("登录/注册", text(a, R.id.tv_my_username));
		assertEquals(View.GONE, a.findViewById(R.id.btn_my_abort).getVisibility());
		// The default of true means this passes only if islogin was actually written as false, not
		// if the key is simply missing.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("islogin", true));
	}

	/** The pager detaches a far page and attaches it again: its view is made anew. */
	@Test
	public void viewMadeAgainInThePager() {
		MainActivity a = openMineTab();
		FragmentManager fm = a.getSupportFragmentManager();
		// FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<index>", so
		// this finds page 4 without going through the adapter.
		Fragment mine = fm.findFragmentByTag("android:switcher:" + R.id.vp_main + ":4");
		fm.beginTransaction().detach(mine).commitNow();
		fm.beginTransaction().attach(mine).commitNow();
		// After reattaching, the view is new; seeing the hint again shows the fragment filled in
		// the rebuilt view.
		assertEquals("登录/注册", text(a, R.id.tv_my_username));
	}
}
