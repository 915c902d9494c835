/*
 * Exercises the toolbox screens end to end under Robolectric against a StubServer that each test
 * starts with Backend.start and that tearDown stops. setUp fixes the GPS position, builds
 * LaunchActivity and clicks through to ToolBoxAct, which every test uses as its starting screen.
 * The start helper turns a click into the next screen by taking the started intent and building
 * its class by name. openPlace and searchRoute build on start to reach a place's map and drive a
 * route search there. Backend.waitFor polls conditions because server replies arrive
 * asynchronously.
 */
package com.ralvitor.bpal.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.RouteOverlay;
import com.ralvitor.bpal.Backend;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.info.TrafficExtra;
import com.ralvitor.server.StubServer;
import com.ralvitor.util.IntentExtra;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.widget.StoreLocationOverlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Toolbox: nearby places, directions, traffic violations, social-insurance calculator. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {
	/**
	 * A new server for each test; the nearby test also stops it early to make a search fail.
	 */
	private StubServer server;
	private ToolBoxAct toolbox;

	@Before
	public void setUp() {
		server = Backend.start();
		// openPlace(false) and the last part of the car-route test overwrite this with 0, 0, which
		// the screens treat as having no fix.
		GPSConstInfo.setLoction(31.2304, 121.4737);
		// setup() runs the full create/start/resume sequence, so the home screen's buttons can be
		// clicked.
		LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(Intent.ACTION_MAIN).putExtra("isFirst", false)).setup().get();
		// The cast fails at once if insure_tools_id leads to any screen other than the toolbox.
		toolbox = (ToolBoxAct) start(home, R.id.insure_tools_id);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Clicks the view and builds the activity it starts. */
	@SuppressWarnings("unchecked")
	private static Activity start(Activity from, int id) {
		// The click only records the intent on the shadow activity; nothing is built until
		// buildActivity below.
		from.findViewById(id).performClick();
		// getNextStartedActivity consumes the recorded intent, so a second call would see a later
		// launch or null.
		Intent it = shadowOf(from).getNextStartedActivity();
		try {
			// The class is resolved from the intent's component name, so any target screen can be
			// built with the intent and its extras; the unchecked cast is needed because
			// Class.forName returns Class<?>.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(it.getComponent().getClassName()), it).setup().get();
		} catch (ClassNotFoundException e) {
			// A missing class becomes an assertion failure, so callers need not handle a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * Collects the name and distance text of each data row in adapter order.
	 */
	private static List<String[]> rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		List<String[]> rows = new ArrayList<String[]>();
		// With footers present the ListView wraps its adapter and counts them, so subtracting the
		// footer count leaves only data rows; the footer sits after them.
		for (int i = 0; i < a.getCount() - lv.getFooterViewsCount(); i++) {
			// Passing no recycled view makes the adapter inflate a fresh row for each position.
			View v = a.getView(i, null, lv);
			rows.add(new String[] { text(v, R.id.around_name_id), text(v, R.id.around_distance_id) });
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void nearbyListsEachCategoryNearestFirstAndPages() {
		// Each case holds the button id as text, a word every result name must contain, the
		// first-page row count and the total after paging: 10 then 13 for the first case, 6 at
		// once for the others.
		String[][] cases = { { "" + R.id.tools_around_stop_id, "停车场", "10", "13" },
				{ "" + R.id.tools_around_oil_id, "加油站", "6", "6" }, { "" + R.id.tools_around_hospital_id, "医院", "6", "6" } };
		for (String[] c : cases) {
			ToolsAroundAct act = (ToolsAroundAct) start(toolbox, Integer.parseInt(c[0]));
			final ListView lv = (ListView) act.findViewById(R.id.around_list);
			final int firstPage = Integer.parseInt(c[2]);
			// The adapter count includes the footer, so it is subtracted before comparing with the
			// first page.
			Backend.waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == firstPage);
			// A full page of 10 means more may follow, so exactly one load-more footer is
			// expected.
			if (firstPage == 10) {
				assertEquals(1, lv.getFooterViewsCount());
				// Position 10 is the footer, just past the ten data rows; clicking it asks for the
				// next page.
				lv.performItemClick(null, 10, 10);
				Backend.waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() > 10);
			}
			// Once the last page is in, or the first page was short, no footer remains.
			assertEquals(0, lv.getFooterViewsCount());
			List<String[]> rows = rows(lv);
			assertEquals(Integer.parseInt(c[3]), rows.size());
			// Starting at -1 lets the first distance pass the non-decreasing check.
			double last = -1;
			for (String[] r : rows) {
				assertTrue(r[0], r[0].contains(c[1]));
				// Distances are turned into metres: the 千多公里 suffix maps to 1e9 so it can only
				// come last, 公里 values are multiplied by 1000 (1.2公里 becomes 1200) and otherwise
				// the number before 米 is used.
				double m = r[1].endsWith("千多公里") ? 1e9 : r[1].endsWith("公里")
						? Double.parseDouble(r[1].replace("公里", "")) * 1000 : Double.parseDouble(r[1].replace("米", ""));
				// Equal distances pass; the order may never decrease.
				assertTrue(r[1], m >= last);
				last = m;
			}
		}

		server.stop(); // a failed search hides the spinner and says why
		final ToolsAroundAct act = (ToolsAroundAct) start(toolbox, R.id.tools_around_stop_id);
		// The spinner going away marks that the failed request has finished, so the toast can be
		// checked.
		Backend.waitFor(() -> act.findViewById(R.id.progress_id).getVisibility() == View.GONE);
		assertEquals("请检查网络是否正常!", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the first nearby parking place on the map; without a fix, the position is lost meanwhile. */
	private ActivityController<ToolsAroundDetial> openPlace(boolean fix) {
		ToolsAroundAct act = (ToolsAroundAct) start(toolbox, R.id.tools_around_stop_id);
		final ListView lv = (ListView) act.findViewById(R.id.around_list);
		// Waits for at least one row so position 0 exists.
		Backend.waitFor(() -> lv.getAdapter().getCount() > 0);
		// The position is lost after the list loaded but before the detail opens, so the list
		// keeps its rows while the map sees no fix.
		if (!fix) GPSConstInfo.setLoction(0, 0);
		lv.performItemClick(null, 0, 0);
		Intent it = shadowOf(act).getNextStartedActivity();
		// The controller is returned instead of the activity so a caller can recreate the screen.
		return Robolectric.buildActivity(ToolsAroundDetial.class, it).setup();
	}

	/** Taps 查路线 until its one-second debounce lets the search through and a reply arrives. */
	private static void searchRoute(final ToolsAroundDetial map) {
		// The screen takes a search only a second after it opened: tap until its progress shows.
		Backend.waitFor(() -> {
			// A shown dialog means the search was accepted and is in progress, so tapping stops.
			if (ShadowDialog.getLatestDialog() != null) return true;
			// A tap inside the debounce window is ignored, so it is repeated on every poll.
			map.findViewById(R.id.traffic_go).performClick();
			return false;
		});
		// The search ends either by starting the route list or with a toast, such as when no route
		// is found.
		Backend.waitFor(() -> shadowOf(map).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void carRouteToAPlaceIsListedWithItsStepsAndDrawn() {
		ActivityController<ToolsAroundDetial> place = openPlace(true);
		ToolsAroundDetial found = place.get();
		assertEquals("人民广场地下停车场", ((TextView) found.findViewById(R.id.around_name)).getText().toString());
		MapView mv = (MapView) found.findViewById(R.id.mapView);
		// Overlay order: the place's marker first, then the own-position overlay.
		assertTrue(mv.getOverlays().get(0) instanceof StoreLocationOverlay);
		assertTrue(mv.getOverlays().get(1) instanceof ToolsAroundDetial.MyLocationOverlay);

		// traffic_car chooses driving, which the started intent carries as traffic_mode 1.
		found.findViewById(R.id.traffic_car).performClick();
		searchRoute(found);
		Intent it = shadowOf(found).getNextStartedActivity();
		assertEquals(1, it.getIntExtra("traffic_mode", 0));
		// Rotated: both screens are created again, the list from the intent it last holds.
		final ToolsAroundDetial map = place.recreate().get();
		mv = (MapView) map.findViewById(R.id.mapView);
		// Built once from the search intent and again from the intent it holds after creation,
		// which is what a rotation would restore.
		TrafficDetailAct detail = Robolectric.buildActivity(TrafficDetailAct.class, it).setup().get();
		detail = Robolectric.buildActivity(TrafficDetailAct.class, detail.getIntent()).setup().get();
		assertEquals("共找到1条路线", ((TextView) detail.findViewById(R.id.overview)).getText().toString());
		ViewGroup steps = (ViewGroup) detail.findViewById(R.id.tric_steps);
		assertEquals(1, steps.getChildCount()); // the first step is shown
		assertTrue(((TextView) steps.getChildAt(0)).getText().toString().startsWith("从起点直行约"));

		// Tapping the content finishes the list with a result for the map.
		detail.findViewById(R.id.tric_content).performClick();
		assertTrue(detail.isFinishing());
		// Activities built separately are not linked by Robolectric, so the list's result is
		// handed to the recreated map by hand.
		shadowOf(map).receiveResult(it, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The drawn route is appended after the marker and position overlays.
		Overlay last = mv.getOverlays().get(mv.getOverlays().size() - 1);
		assertTrue(last instanceof RouteOverlay);

		// The details button reopens the list in the mode of the search.
		map.findViewById(R.id.to_detial).performClick();
		// The mode chosen before recreation still applies after the result came back.
		assertEquals(1, shadowOf(map).getNextStartedActivity().getIntExtra("traffic_mode", 0));

		// Another place arrives with the position lost: its map is shown, and a search that finds
		// no route takes away the details of the earlier one.
		GPSConstInfo.setLoction(0, 0);
		TrafficExtra other = new TrafficExtra();
		other.name = "外滩停车场";
		other.addr = "中山东一路1号";
		other.targetLat = 31240000;
		other.targetLon = 121490000;
		// onNewIntent swaps the place on the same screen instead of opening a new one.
		map.onNewIntent(new Intent(map, ToolsAroundDetial.class).putExtra(IntentExtra.EXTRA_TRAFFIC, other));
		assertEquals("外滩停车场", ((TextView) map.findViewById(R.id.around_name)).getText().toString());
		// Taps repeat until the debounce lets one through and a toast reports the outcome.
		Backend.waitFor(() -> {
			map.findViewById(R.id.traffic_go).performClick();
			return ShadowToast.getTextOfLatestToast() != null;
		});
		assertEquals(View.GONE, map.findViewById(R.id.to_detial).getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void routeWithoutOwnPositionIsNotFound() {
		// Without a fix only the place's marker is added; the own-position overlay is left out.
		ToolsAroundDetial map = openPlace(false).get();
		MapView mv = (MapView) map.findViewById(R.id.mapView);
		assertEquals(1, mv.getOverlays().size());

		// A tap on the place's marker shows its bubble, each text line below the one before.
		final RectF[] bubble = new RectF[1];
		// Baseline of the previous text line; drawRoundRect resets it to the bubble's top.
		final float[] lineBottom = new float[1];
		// A Canvas subclass records what the map draws instead of checking pixels: drawRoundRect
		// captures the bubble frame and drawText checks each line against it.
		Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRoundRect(RectF r, float rx, float ry, Paint p) {
				bubble[0] = new RectF(r);
				lineBottom[0] = r.top;
			}

			@Override
			public void drawText(String text, float x, float y, Paint p) {
				// The line's top (baseline minus text size) may not rise above the previous
				// baseline, and the baseline must stay inside the bubble; with size 20 after a
				// baseline of 40, a baseline of 55 fails because its top, 35, overlaps.
				assertTrue(text, y - p.getTextSize() >= lineBottom[0] && y <= bubble[0].bottom);
				lineBottom[0] = y;
			}
		};
		mv.draw(canvas);
		// An ACTION_UP just above the view's centre is aimed at the place's marker.
		mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mv.getWidth() / 2, mv.getHeight() / 2 - 2, 0));
		mv.draw(canvas);
		// A recorded round rect shows the bubble was drawn after the tap.
		assertTrue(bubble[0] != null);
		searchRoute(map);
		// With no own position the search finds no route.
		assertEquals("没有找到路线!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trafficViolationsLoadsItsPage() {
		ToolsBreakRuleAct act = (ToolsBreakRuleAct) start(toolbox, R.id.tools_break_rule_id);
		WebView web = (WebView) act.findViewById(R.id.break_webview);
		// The WebView shadow reports the requested URL without any network access.
		assertEquals("http://www.toolsite.example/tools/wz", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void socialInsuranceCalculatorComputesAndWarns() {
		ToolsSocialSearchAct act = (ToolsSocialSearchAct) start(toolbox, R.id.tools_social_search_id);
		// Each pair is a rate input and the text that shows its amount; the four person rates come
		// first, then the six company rates.
		int[][] rates = { { R.id.old_person_pay_edit, R.id.old_person_pay_text }, { R.id.med_person_pay_edit, R.id.med_person_pay_text },
				{ R.id.lose_person_pay_edit, R.id.lose_person_pay_text }, { R.id.fund_person_pay_edit, R.id.fund_person_pay_text },
				{ R.id.old_company_pay_edit, R.id.old_company_pay_text }, { R.id.med_company_pay_edit, R.id.med_company_pay_text },
				{ R.id.lose_company_pay_edit, R.id.lose_company_pay_text }, { R.id.hurt_company_pay_edit, R.id.hurt_company_pay_text },
				{ R.id.bear_company_pay_edit, R.id.bear_company_pay_text }, { R.id.fund_company_pay_edit, R.id.fund_company_pay_text } };
		// Rates are percentages of the 5000 base: 8 gives 400.00, 1.5 gives 75.00 and 0.8 gives
		// 40.00.
		String[] typed = { "8", "2", "1", "7", "20", "10", "2", "1.5", "0.8", "7" };
		String[] amounts = { "400.00", "100.00", "50.00", "350.00", "1000.00", "500.00", "100.00", "75.00", "40.00", "350.00" };
		((EditText) act.findViewById(R.id.base_pay)).setText("5000");
		for (int i = 0; i < rates.length; i++) ((EditText) act.findViewById(rates[i][0])).setText(typed[i]);
		act.findViewById(R.id.query).performClick();
		// Amounts are read through the decor view, which spans the whole window.
		for (int i = 0; i < rates.length; i++) assertEquals(amounts[i], text(act.getWindow().getDecorView(), rates[i][1]));
		// The person total sums the first four amounts: 400 + 100 + 50 + 350 = 900.00.
		assertEquals("900.00", text(act.getWindow().getDecorView(), R.id.all_person_pay));
		// The company total sums the last six: 1000 + 500 + 100 + 75 + 40 + 350 = 2065.00.
		assertEquals("2065.00", text(act.getWindow().getDecorView(), R.id.all_copany_pay));
		assertEquals(View.GONE, act.findViewById(R.id.warning).getVisibility());

		((EditText) act.findViewById(R.id.base_pay)).setText("");
		// An empty base makes the warning show on the same query.
		act.findViewById(R.id.query).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.warning).getVisibility());
	}
}
