/*
 * Exercises the expert question screens from the home menu against the stub server. setUp builds
 * the launch screen without master data, opens the expert list and waits until its first page of
 * questions has arrived. The static helpers start and rows are shared with SchoolTest: start
 * builds whatever screen was started last, and rows renders each adapter row to read one text view
 * from it. The tests cover topic tabs, search mode and its Back handling, a question's answer
 * screen, and the ask form's check of each field before it sends.
 */
package com.ralvitor.bpal.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.bpal.Backend;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.server.ContentEndpoints;
import com.ralvitor.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Expert questions by topic, search, an answer, and asking a question. */
@RunWith(RobolectricTestRunner.class)
public class ExpertTest {
	private StubServer server;
	private ExpertListAct experts;
	private ListView list;

	@Before
	public void setUp() {
		server = Backend.start();
		LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class, new Intent().putExtra("isFirst", false))
				.setup().get();
		home.findViewById(R.id.expert_item).performClick();
		// The menu click started the expert list; start builds it from that intent.
		experts = (ExpertListAct) start(home);
		list = (ListView) experts.findViewById(R.id.expert_ask_list);
		Backend.waitFor(() -> rows().equals("单方事故能走车损险吗？|定损金额和修理厂报价不一致怎么办？|发生小事故后多久内要报案？"));
		Backend.settle(); // the first tab's own request, which its auto-click sent
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Builds the screen the activity started. */
	static Activity start(Activity from) {
		// Reads and consumes the last intent started from the given activity.
		Intent it = shadowOf(from).getNextStartedActivity();
		try {
			// The class is looked up from the intent's component name, so callers need not name
			// the screen's type; an unknown class fails the test as an AssertionError.
			return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The list's row texts, joined by "|". */
	static String rows(ListView list, int field) {
		StringBuilder b = new StringBuilder();
		// Without an adapter the result is "", which lets a waitFor on rows keep polling until the
		// data arrives.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates a fresh row each time, so each index is
			// read from its own view.
			b.append(i == 0 ? "" : "|").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(field)).getText());
		}
		return b.toString();
	}

	private String rows() {
		return rows(list, R.id.expert_title);
	}

	@Test
	public void topicTabsListTheirOwnQuestions() {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) experts.findViewById(R.id.tag_scrollView)).getChildAt(0);
		// Four tabs; the one at index 1 is "投保", and its click loads a different list of
		// questions.
		assertEquals(4, tabs.getChildCount());
		assertEquals("投保", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		Backend.waitFor(() -> rows().equals("新车第一年应该买哪些险种？|续保时保费为什么上涨了？|交强险和商业险有什么区别？"));
	}

	@Test
	public void searchListsMatchesAndBackLeavesSearchMode() {
		((EditText) experts.findViewById(R.id.search_edit_id)).setText(" 驾照 ");
		experts.findViewById(R.id.search_btn).performClick();
		// Search mode hides the tag layer at once, before the results arrive.
		assertEquals(View.GONE, experts.findViewById(R.id.expert_tag_layer).getVisibility());
		Backend.waitFor(() -> rows().equals("驾照扣满12分怎么办？"));
		// The first Back leaves search mode and shows the tags again without finishing; only the
		// second Back finishes the list.
		experts.findViewById(R.id.back_id).performClick();
		assertEquals(View.VISIBLE, experts.findViewById(R.id.expert_tag_layer).getVisibility());
		assertFalse(experts.isFinishing());
		experts.findViewById(R.id.back_id).performClick();
		assertTrue(experts.isFinishing());
	}

	@Test
	public void questionOpensWithItsAnswer() {
		// Row 0 opens its detail screen, which loads the answer from the server; the wait lasts
		// until the answer text is filled.
		shadowOf(list).performItemClick(0);
		final Activity detail = start(experts);
		Backend.waitFor(() -> ((TextView) detail.findViewById(R.id.a_content)).length() > 0);
		assertEquals("投保了车损险的，单方事故造成的本车损失可以理赔；护栏等公共设施的损失由第三者责任险赔付。",
				((TextView) detail.findViewById(R.id.a_content)).getText().toString());
		assertEquals("单方事故能走车损险吗？", ((TextView) detail.findViewById(R.id.q_title)).getText().toString());
		assertEquals("王先生", ((TextView) detail.findViewById(R.id.q_name)).getText().toString());
		assertEquals("标签： 事故,理赔", ((TextView) detail.findViewById(R.id.q_tag)).getText().toString());
		assertEquals("自己撞到路边护栏，没有第三方，车损险能赔吗？", ((TextView) detail.findViewById(R.id.q_content)).getText().toString());
		assertEquals("2025-02-20 13:10", ((TextView) detail.findViewById(R.id.a_time)).getText().toString());
	}

	@Test
	public void askChecksEachFieldThenSends() {
		experts.findViewById(R.id.ask_id).performClick();
		Activity ask = start(experts);
		// The question count is read after the ask screen opens, so the final check counts only
		// what this form sent.
		int before = server.content.questions.size();
		int[] fields = { R.id.ask_title_id, R.id.ask_info_id, R.id.ask_name_id, R.id.ask_mail_id };
		String[] values = { "年检要预约吗", "车辆年检需要提前预约吗？", "钱先生", "qian@example.com" };
		// Blanks alone count as empty.
		((EditText) ask.findViewById(fields[0])).setText("  ");
		// Each round presses send with fields 0 to i-1 filled; only field i may carry the error,
		// all errors are cleared for the next round, and then field i is filled; after four rounds
		// the form is complete.
		for (int i = 0; i < fields.length; i++) {
			ask.findViewById(R.id.btn_sure_id).performClick();
			for (int j = 0; j < fields.length; j++) {
				EditText field = (EditText) ask.findViewById(fields[j]);
				if (j == i) assertEquals("内容不能为空", field.getError().toString());
				else assertNull(field.getError());
				field.setError(null);
			}
			((EditText) ask.findViewById(fields[i])).setText(values[i]);
		}
		// The fifth press sends, and the screen finishes once the server has replied.
		ask.findViewById(R.id.btn_sure_id).performClick();
		Backend.waitFor(() -> ask.isFinishing());
		assertEquals("提问成功，请等待专家解答", ShadowToast.getTextOfLatestToast());
		// Only the full form was sent.
		assertEquals(before + 1, server.content.questions.size());
		ContentEndpoints.Question q = server.content.questions.get(0);
		assertEquals("年检要预约吗", q.title);
		assertEquals("车辆年检需要提前预约吗？", q.info);
		assertEquals("钱先生", q.userName);
	}
}
