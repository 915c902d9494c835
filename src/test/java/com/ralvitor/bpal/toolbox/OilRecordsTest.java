/*
 * Robolectric tests for the fuel-record screen, reached by clicks from home through the toolbox,
 * with a user logged in whose records the stub server keeps under id "1". setUp logs in before any
 * screen is built, so the screens it builds see the logged-in user. The add helper fills the form
 * and saves it, and addSaved waits for the add button to be found again before the next step.
 * stored reads the server's own list, so tests check what was persisted as well as what the screen
 * shows.
 */
package com.ralvitor.bpal.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.Backend;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.server.OilEndpoints;
import com.ralvitor.server.StubServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Fuel records, kept on the server for the logged-in user (demo, id 1). */
@RunWith(RobolectricTestRunner.class)
public class OilRecordsTest {
	private StubServer server;
	private ToolsOilManagerAct act;

	@Before
	public void setUp() {
		server = Backend.start();
		// The login is saved and flagged before home is built, so the screens built after it see a
		// logged-in user.
		MyApplication.appContext.saveLogin("1", "demo@example.com", "demo");
		MyApplication.appContext.isLogin = true;
		LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(Intent.ACTION_MAIN).putExtra("isFirst", false)).setup().get();
		home.findViewById(R.id.insure_tools_id).performClick();
		ToolBoxAct toolbox = Robolectric.buildActivity(ToolBoxAct.class, shadowOf(home).getNextStartedActivity()).setup().get();
		toolbox.findViewById(R.id.tools_oil_manage_id).performClick();
		// Home, toolbox and the oil screen are each built from the Intent the previous click
		// recorded.
		act = Robolectric.buildActivity(ToolsOilManagerAct.class, shadowOf(toolbox).getNextStartedActivity()).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private List<OilEndpoints.Oil> stored() {
		// Keyed by the user id passed to saveLogin in setUp.
		return server.oils.byUser.get("1");
	}

	/** Fills the add form (price 7.5, full tank, today) and saves. */
	private void add(String liters, String mileage) {
		act.findViewById(R.id.add_id).performClick();
		((EditText) act.findViewById(R.id.liters_id)).setText(liters);
		((EditText) act.findViewById(R.id.price_id)).setText("7.5");
		((EditText) act.findViewById(R.id.amount_id)).setText("300");
		((EditText) act.findViewById(R.id.mileage_id)).setText(mileage);
		act.findViewById(R.id.save_id).performClick();
	}

	private void addSaved(String liters, String mileage) {
		add(liters, mileage);
		// Polls until findViewById finds the add button in the activity's current views before the
		// next step runs.
		Backend.waitFor(() -> act.findViewById(R.id.add_id) != null);
	}

	@Test
	public void summaryAveragesTwoFullTanksAndFormShowsLastMileage() {
		// Two full tanks: 45 litres over 10500 − 10000 = 500 km gives 45 / 500 × 100 = 9.00 litres
		// per 100 km.
		addSaved("40", "10000");
		addSaved("45", "10500");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, stored().size());
		Backend.waitFor(() -> text(R.id.average_id).equals("9.00 升/百公里"));
		// With only one interval between fills, the last-3, last-6 and last-12 averages equal the
		// overall one.
		for (int id : new int[] { R.id.last_3_average_id, R.id.last_6_average_id, R.id.last_12_average_id })
			assertEquals("9.00 升/百公里", text(id));

		act.findViewById(R.id.add_id).performClick();
		// Reopening the form shows the newest record's mileage, 10500.
		Backend.waitFor(() -> text(R.id.last_mileage_id).equals("上次里程：10500 公里"));
	}

	@Test
	public void recordWithoutLitresIsRefusedWithTheReason() {
		add("", "10000");
		Backend.waitFor(() -> "请填写正确的加油量".equals(ShadowToast.getTextOfLatestToast()));
		// A refused record keeps the save button enabled and stores nothing on the server.
		assertTrue(act.findViewById(R.id.save_id).isEnabled());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void listShowsRecordsDeletesOneAndClearsAll() {
		addSaved("40", "10000");
		addSaved("45", "10500");
		act.findViewById(R.id.quick_look).performClick();
		final ListView lv = (ListView) act.findViewById(R.id.oil_list);
		Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		ListAdapter a = lv.getAdapter();
		View newest = a.getView(0, null, lv);
		// Row 0 is the newest record, 45 litres at 10500 km, and its consumption is the 9.00
		// worked out above.
		assertEquals("45 升  300 元  10500 公里  加满", ((TextView) newest.findViewById(R.id.oil_item_id)).getText().toString());
		assertEquals("油耗 9.00 升/百公里", ((TextView) newest.findViewById(R.id.average_id)).getText().toString());

		lv.performItemClick(newest, 0, 0);
		// A row click asks for confirmation; the positive button deletes that record.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(1, stored().size());
		// The one record left is the 10000 km entry, so the row deleted was the newest.
		assertEquals("10000", stored().get(0).mileage);

		act.findViewById(R.id.clear_id).performClick();
		// Clearing also asks for confirmation; afterwards the empty text shows and the server list
		// is empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> act.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
		assertTrue(stored().isEmpty());
	}
}
