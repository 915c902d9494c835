/*
 * Robolectric tests that walk the app from its launch screen through the user centre to the order
 * list, against a StubServer that is started before each test and stopped after it, with user "1"
 * saved as logged in. openList builds the launcher, optionally waits for the master data, clicks
 * through, and returns the list screen once its first page has loaded. next builds whichever
 * screen the last click started, loaded waits until the progress view is gone, and rows and text
 * read the list's data rows back as text. The tests cover the first page, paging through the
 * footer, the reload on resume and the status filter.
 */
package com.ralvitor.bpal.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.Backend;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.server.StubServer;

import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** The seeded user's orders, the status filter and paging. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
	StubServer server;

	@Before
	public void setUp() {
		server = Backend.start();
		// The login is saved before any screen is built, so every test opens its screens as this
		// user.
		MyApplication.appContext.saveLogin("1", "demo@example.com", "demo");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Starts the app (with the master data when masterData, else as isFirst=false does), opens
	 * 用户中心 → 我的订单 and waits for the first page.
	 */
	static UserCenterOrderListAct openList(boolean masterData) {
		// These statics outlive a single test in the same JVM, so they are cleared here. Without
		// this, the wait below could pass at once on a value left over from an earlier test.
		LaunchActivity.partiesId = null;
		LaunchActivity.partiesName = null;
		LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(Intent.ACTION_MAIN).putExtra("isFirst", masterData)).setup().get();
		if (masterData) {
			Backend.waitFor(() -> LaunchActivity.partiesId != null);
			// Once partiesId is set, the main looper's clock is moved on by 3.1 s, so that
			// main-thread work posted with a delay up to that long runs before the user centre
			// button is clicked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		}
		home.findViewById(R.id.user_center_btn).performClick();
		UserCenterAct center = next(UserCenterAct.class);
		center.findViewById(R.id.user_center_order).performClick();
		return loaded(next(UserCenterOrderListAct.class));
	}

	/** Builds the activity the app started last, which must be a cls. */
	static <T extends Activity> T next(Class<T> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getNextStartedActivity also takes the intent off Robolectric's queue, so each call
		// checks the next screen that was started. The assertion fails the test when a click
		// opened a different screen.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static UserCenterOrderListAct loaded(UserCenterOrderListAct list) {
		Backend.waitFor(() -> list.findViewById(R.id.progress_id).getVisibility() == View.GONE);
		return list;
	}

	/** The rows as "order no status premium". */
	static List<String> rows(UserCenterOrderListAct list) {
		ListView lv = (ListView) list.findViewById(R.id.order_list);
		List<String> rows = new ArrayList<String>();
		// With no header views, the footer sits after the data rows in the adapter, so subtracting
		// the footer count leaves only orders. For example, ten orders and one footer give
		// getCount() 11 and ten rows.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(text(row, R.id.order_num) + " " + text(row, R.id.order_status) + " " + text(row, R.id.order_money));
		}
		return rows;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void listsNewestFirstAndPagesWithTheFooter() {
		UserCenterOrderListAct list = openList(false);
		ListView lv = (ListView) list.findViewById(R.id.order_list);
		List<String> rows = rows(list);
		assertEquals(10, rows.size());
		assertEquals("订单号：1013 待报价 ", rows.get(0));
		assertEquals("订单号：1010 交易成功 4460", rows.get(3));
		assertEquals("2025-05-06 10:30:00", text(lv.getAdapter().getView(3, null, lv), R.id.order_time));
		assertEquals(1, lv.getFooterViewsCount());

		// Position 10 is the footer right after the ten rows. Clicking it loads the next page,
		// which adds the last three orders, and the footer is removed once nothing more follows.
		lv.performItemClick(lv.getAdapter().getView(10, null, lv), 10, 10);
		rows = rows(loaded(list));
		assertEquals(13, rows.size());
		assertEquals("订单号：1001 交易成功 4570", rows.get(12));
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void comingBackReloadsFromTheStart() {
		ActivityController<UserCenterOrderListAct> c = Robolectric.buildActivity(UserCenterOrderListAct.class).setup();
		ListView lv = (ListView) loaded(c.get()).findViewById(R.id.order_list);
		// Taps the footer position with no view, which is enough to load the second page.
		lv.performItemClick(null, 10, 10);
		assertEquals(13, rows(loaded(c.get())).size());
		// back from a detail, scrolled before the reload arrives
		c.pause().resume();
		lv.scrollListBy(300);
		// Ten rows, not thirteen, means the reload replaced the list instead of adding to it. It
		// also shows that the scroll made while the reload was pending did not fetch another page.
		assertEquals(10, rows(loaded(c.get())).size());
	}

	@Test
	public void filterShowsOnlyThatStatus() {
		UserCenterOrderListAct list = openList(false);
		list.findViewById(R.id.title_filter).performClick();
		// Picks the fourth entry of the filter dialog; the assertions below expect it to be 待支付.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// the old page's footer tapped before the new page arrives
		ListView lv = (ListView) list.findViewById(R.id.order_list);
		// getCount() - 1 is the footer of the page shown before the filter. Because only two 待支付
		// rows are expected afterwards, this stale tap must not add rows from the old list.
		lv.performItemClick(null, lv.getCount() - 1, 0);
		assertEquals(Arrays.asList("订单号：1011 待支付 4290", "订单号：1007 待支付 4690"), rows(loaded(list)));
		assertEquals("待支付", text(list, R.id.title_filter));
	}
}
