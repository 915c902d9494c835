/*
 * Tests the driving-school screens from the home menu against the stub server, reusing
 * ExpertTest.start and ExpertTest.rows. setUp builds the launch screen, opens the school list and
 * waits for the first topic's four articles, then settles the extra request the first tab's click
 * sent. One test checks a second topic's articles; the other opens an article and moves between
 * articles with horizontal flings, ending with a toast when none is left in that direction.
 */
package com.ralvitor.bpal.expert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.bpal.Backend;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Driving-school topics, their articles, and reading one with prev/next flings. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest {
	private StubServer server;
	private Activity school;
	private ListView list;

	@Before
	public void setUp() {
		server = Backend.start();
		LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class, new Intent().putExtra("isFirst", false))
				.setup().get();
		home.findViewById(R.id.school).performClick();
		school = ExpertTest.start(home);
		list = (ListView) school.findViewById(R.id.list);
		Backend.waitFor(() -> ExpertTest.rows(list, R.id.school_title)
				.equals("什么是交强险|商业车险主要有哪些险种|什么是无赔款优待|保险期间车辆过户怎么办"));
		Backend.settle(); // the first tab's own request, which its auto-click sent
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void topicsListTheirArticles() {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) school.findViewById(R.id.tag_scrollView)).getChildAt(0);
		// Three tabs; the one at index 1 holds the safe-driving articles listed below.
		assertEquals(3, tabs.getChildCount());
		assertEquals("安全驾驶", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		Backend.waitFor(() -> ExpertTest.rows(list, R.id.school_title)
				.equals("安全跟车距离是多少|夜间行车如何使用灯光|高速公路爆胎怎么处理"));
	}

	@Test
	public void articleOpensAndFlingsMoveToNextAndPrevious() {
		shadowOf(list).performItemClick(0);
		final Activity detail = ExpertTest.start(school);
		final TextView title = (TextView) detail.findViewById(R.id.detail_title);
		Backend.waitFor(() -> title.getText().toString().equals("什么是交强险"));
		assertEquals("2025-01-05 10:00", ((TextView) detail.findViewById(R.id.detail_time)).getText().toString());
		assertEquals("交强险全称机动车交通事故责任强制保险，是我国首个由法律规定实行的强制保险。它只赔付事故中第三方的人身伤亡和财产损失，不赔付本车损失。",
				((TextView) detail.findViewById(R.id.detail_content)).getText().toString());

		// A swipe from x 50 to 250 moves to the next article and one from 250 to 50 back to the
		// previous; a second swipe back from the first article finds none and only shows "已无数据".
		fling(detail, 50, 250);
		Backend.waitFor(() -> title.getText().toString().equals("商业车险主要有哪些险种"));
		fling(detail, 250, 50);
		Backend.waitFor(() -> title.getText().toString().equals("什么是交强险"));
		fling(detail, 250, 50);
		assertEquals("已无数据", ShadowToast.getTextOfLatestToast());
	}

	/** A quick horizontal swipe across the screen from x1 to x2. */
	private static void fling(Activity a, float x1, float x2) {
		// The three events share the down time t and come at 0, 20 and 40 ms after it, moving 200
		// px along a fixed y of 200, with a midpoint move in between.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 200, 0));
	}
}
