/*
 * Robolectric tests walk the 315 complaint screens from the home menu: the featured gallery and
 * latest list, search, complaint detail with swipe navigation, remarks, the company ranking and
 * filing a complaint, each test against a stub server started fresh and stopped afterwards.
 * Navigation is always two steps: a click records an Intent, and next turns that Intent into a
 * built activity after checking that it targets the expected class. Screen data arrives
 * asynchronously, so tests poll with Backend.waitFor on a visible effect, such as an adapter being
 * set, a title changing or a toast appearing, before asserting. Some tests make an endpoint throw
 * Fail through server.on and expect the screen to show the message as a toast.
 */
package com.ralvitor.bpal.threeonefive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.bpal.Backend;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.server.Fail;
import com.ralvitor.server.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The 315 complaints screens, from the home menu, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Bp315Test {
	/**
	 * Title of the complaint the server lists first; list, search and detail checks use it to
	 * recognise the newest entry.
	 */
	private static final String NEWEST = "新车交付一周发动机故障灯亮";
	/**
	 * Badge drawables expected on the seven ranking rows, indexed by row position.
	 */
	private static final int[] BADGES = { R.drawable.company_1, R.drawable.company_2, R.drawable.company_3,
			R.drawable.company_4, R.drawable.company_5, R.drawable.company_6, R.drawable.company_7 };
	private StubServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The 315 screen as the home menu opens it, once its list has loaded. */
	private Bp315MainAct openMain() {
		LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(Intent.ACTION_MAIN).putExtra("isFirst", false)).setup().get();
		home.findViewById(R.id.threeonefive_item).performClick();
		final Bp315MainAct main = next(home, Bp315MainAct.class);
		// A non-null adapter means the list reply has arrived, so callers can read rows at once.
		Backend.waitFor(() -> list(main).getAdapter() != null);
		return main;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the recorded Intent, so each call returns the next one;
		// the class check fails early if a click opened a different screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ListView list(Bp315MainAct main) {
		return (ListView) main.findViewById(R.id.bp315_list);
	}

	/** The text of view id in each row the list's adapter makes. */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// getView with a null convertView builds every row fresh, so this reads all adapter items,
		// not just the rows the ListView has laid out.
		for (int i = 0; i < a.getCount(); i++) texts.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The colours of the dots PointsView draws, in order. */
	private static List<Integer> dots(Activity a) {
		final List<Integer> colours = new ArrayList<Integer>();
		// Draws the dots view on a Canvas whose only override records each drawCircle paint
		// colour, so the result holds one colour per circle, in drawing order.
		a.findViewById(R.id.point).draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				colours.add(paint.getColor());
			}
		});
		return colours;
	}

	@Test
	public void featuredImagesWithDotsAndLatestList() {
		Bp315MainAct main = openMain();
		final Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
		Backend.waitFor(() -> gallery.getAdapter() != null);
		assertEquals(3, gallery.getAdapter().getCount());
		ImageView image = (ImageView) gallery.getAdapter().getView(2, null, gallery);
		// The third image holds a decoded bitmap 120 pixels wide, showing that the served picture
		// was loaded into the gallery item.
		assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// Colours are captured before the selection changes so they can be compared with the
		// colours after it.
		List<Integer> dots = dots(main);
		assertEquals(3, dots.size());
		gallery.setSelection(2);
		// Polls until the third dot's colour changes, then expects it to match the first dot's
		// earlier colour; the highlight has moved from dot 0 to dot 2.
		Backend.waitFor(() -> !dots(main).get(2).equals(dots.get(2)));
		assertEquals(dots.get(0), dots(main).get(2));

		List<String> rows = rows(list(main), R.id.bp315_title_tv);
		assertEquals(10, rows.size());
		assertEquals(NEWEST, rows.get(0));
	}

	@Test
	public void searchListsOnlyMatchesAndHomeLeavesSearchFirst() {
		final Bp315MainAct main = openMain();
		// The old adapter is kept so that the search results can be detected by the adapter being
		// replaced.
		final ListAdapter latest = list(main).getAdapter();
		((TextView) main.findViewById(R.id.bp315_edit_id)).setText(" 安达 ");
		main.findViewById(R.id.search_btn).performClick();
		// Padding the keyword with spaces still yields the four expected matches.
		Backend.waitFor(() -> list(main).getAdapter() != latest);
		assertEquals(Arrays.asList(NEWEST, "购车时被强制购买装饰套餐", "延保服务无法兑现", "车辆维修工期严重超时"),
				rows(list(main), R.id.bp315_title_tv));
		// The recommended block is hidden while search results show.
		assertEquals(View.GONE, main.findViewById(R.id.recommend_lay).getVisibility());

		// The first home press leaves search and brings the recommended block back without
		// closing; only the second press finishes the screen.
		main.findViewById(R.id.home_id).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.recommend_lay).getVisibility());
		assertFalse(main.isFinishing());
		main.findViewById(R.id.home_id).performClick();
		assertTrue(main.isFinishing());
	}

	/** The newest complaint's detail, opened from the list, once loaded. */
	private Bp315DetailAct openNewest() {
		Bp315MainAct main = openMain();
		shadowOf(list(main)).performItemClick(0);
		final Bp315DetailAct detail = next(main, Bp315DetailAct.class);
		// The detail screen loads asynchronously, so its title is polled until it shows the
		// clicked complaint.
		Backend.waitFor(() -> text(detail, R.id.bp315_title).equals(NEWEST));
		return detail;
	}

	private static void fling(Activity a, float fromX, float toX) {
		// Sends down, move and up events 20 ms apart along y 300; from 100 to 300 is a rightward
		// swipe, and from 300 to 100 is leftward.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void detailShowsReplyAndFlingsToNextAndPrevious() {
		final Bp315DetailAct detail = openNewest();
		assertEquals("安达汽车销售服务有限公司", text(detail, R.id.bp315_company_name));
		assertEquals("刘先生", text(detail, R.id.bp315_name));
		assertEquals("已安排技术人员检测，检测结果出来后将与车主协商处理方案。", text(detail, R.id.bp315_answer));
		// The remark count "2" matches the two remarks the remark list test finds for this
		// complaint.
		assertEquals("2", text(detail, R.id.count));

		// Trace: a right swipe moves to another complaint, which has an empty answer; a left swipe
		// returns to the newest; a further left swipe hits the end, shows the no-data toast and
		// leaves the title unchanged.
		fling(detail, 100, 300);
		Backend.waitFor(() -> text(detail, R.id.bp315_title).equals("二手车实际里程与合同不符"));
		assertEquals("", text(detail, R.id.bp315_answer));
		fling(detail, 300, 100);
		Backend.waitFor(() -> text(detail, R.id.bp315_title).equals(NEWEST));
		fling(detail, 300, 100);
		Backend.waitFor(() -> "已无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(NEWEST, text(detail, R.id.bp315_title));
	}

	@Test
	public void detailErrorShowsAndAFlingWaitsForARecord() {
		// Every detail request fails, so the screen never holds a record.
		server.on("bp315_detail", c -> {
			throw new Fail("详情暂不可用");
		});
		Bp315MainAct main = openMain();
		shadowOf(list(main)).performItemClick(0);
		Bp315DetailAct detail = next(main, Bp315DetailAct.class);
		Backend.waitFor(() -> "详情暂不可用".equals(ShadowToast.getTextOfLatestToast()));
		// With no record loaded the swipe changes nothing and the title stays empty.
		fling(detail, 100, 300);
		assertEquals("", text(detail, R.id.bp315_title));
	}

	@Test
	public void remarksListAndPostingStoresOne() {
		Bp315DetailAct detail = openNewest();
		detail.findViewById(R.id.remark_count).performClick();
		// Peeking leaves the Intent recorded, so next can still take it and the test can rebuild
		// the remark screen from the same Intent later.
		Intent intent = shadowOf(detail).peekNextStartedActivity();
		final Bp315RemarkListAct remarks = next(detail, Bp315RemarkListAct.class);
		final ListView list = (ListView) remarks.findViewById(R.id.remark_list);
		Backend.waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("demo", "路人甲"), rows(list, R.id.remark_name_item));
		assertEquals("我也遇到过类似情况，建议找消协。", rows(list, R.id.remark_content_item).get(0));

		// Sending with an empty field is refused with a toast before any text is entered.
		remarks.findViewById(R.id.send_button_id).performClick();
		Backend.waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) remarks.findViewById(R.id.remark_edit)).setText("同样的问题，已找消协");
		remarks.findViewById(R.id.send_button_id).performClick();
		Backend.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

		// A freshly built remark screen reloads from the server; the posted remark lists first,
		// ahead of the two older ones.
		Bp315RemarkListAct again = Robolectric.buildActivity(Bp315RemarkListAct.class, intent).setup().get();
		final ListView stored = (ListView) again.findViewById(R.id.remark_list);
		Backend.waitFor(() -> stored.getAdapter() != null);
		assertEquals(Arrays.asList("同样的问题，已找消协", "我也遇到过类似情况，建议找消协。", "新车就出问题，应该给换车。"),
				rows(stored, R.id.remark_content_item));
	}

	@Test
	public void rankingListsCompaniesInOrderWithBadgesAndLogos() {
		Bp315MainAct main = openMain();
		main.findViewById(R.id.rank_main_id).performClick();
		Bp315RankAct rank = next(main, Bp315RankAct.class);
		final ListView list = (ListView) rank.findViewById(R.id.company_list);
		// Logos load separately from the rows, so the test waits until seven rows are laid out and
		// every logo has a drawable; getChildAt reads laid-out rows, unlike rows.
		Backend.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 7 && IntStream.range(0, 7)
				.allMatch(i -> ((ImageView) list.getChildAt(i).findViewById(R.id.company_logo)).getDrawable() != null));
		assertEquals("安达汽车销售服务有限公司", rows(list, R.id.cmpany_tv).get(0));
		List<String> counts = rows(list, R.id.number);
		assertEquals("3", counts.get(0));
		for (int i = 0; i < 7; i++) {
			View row = list.getChildAt(i);
			// Complaint counts never rise down the list, so the companies are ordered by count.
			if (i > 0) assertTrue(Integer.parseInt(counts.get(i)) <= Integer.parseInt(counts.get(i - 1)));
			// getCreatedFromResId shows which drawable resource the badge was built from, checked
			// against BADGES by row.
			assertEquals(BADGES[i], shadowOf(((ImageView) row.findViewById(R.id.rank_id)).getDrawable()).getCreatedFromResId());
			assertEquals(48, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.company_logo)).getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void filingStoresTheComplaintAndItLists() {
		Bp315MainAct main = openMain();
		main.findViewById(R.id.to_make).performClick();
		final Bp315MakeAct make = next(main, Bp315MakeAct.class);
		// Sending the empty form shows the missing-fields toast and leaves the screen open.
		make.findViewById(R.id.mark_send_id).performClick();
		Backend.waitFor(() -> "请填写被投诉企业、标题和投诉内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(make.isFinishing());

		((TextView) make.findViewById(R.id.make_company_name)).setText("速捷洗车连锁");
		((TextView) make.findViewById(R.id.make_title)).setText("洗车后后视镜被损坏");
		((TextView) make.findViewById(R.id.make_content)).setText("洗车时后视镜被撞裂，店方拒绝赔偿。");
		((TextView) make.findViewById(R.id.make_name)).setText("周先生");
		((TextView) make.findViewById(R.id.make_mail)).setText("zhou@example.com");
		((TextView) make.findViewById(R.id.make_phone)).setText("13800000000");
		make.findViewById(R.id.mark_send_id).performClick();
		// With the fields filled, a successful send finishes the screen.
		Backend.waitFor(make::isFinishing);
		assertEquals("投诉已提交", ShadowToast.getTextOfLatestToast());

		// A newly opened main screen lists the filed title first, showing that the server stored
		// it.
		assertEquals("洗车后后视镜被损坏", rows(list(openMain()), R.id.bp315_title_tv).get(0));
	}
}
