/*
 * Tests the launch screen against the stub server: the location service it starts, weather and web
 * panel, where each menu entry leads, master-data failures and parsing, and the about screen with
 * the Back key. Launches use a launcher intent and then run the main looper 3100 ms so the 3 s
 * splash ends; results that arrive from the server are awaited with Backend.waitFor. Tests that
 * need a different master-data reply set it with server.on before launching.
 */
package com.ralvitor.bpal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.Backend;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.bpal.auto.AutoInsuranceQueryAct;
import com.ralvitor.bpal.expert.ExpertListAct;
import com.ralvitor.bpal.more.AboutAct;
import com.ralvitor.bpal.news.NewsMainAct;
import com.ralvitor.bpal.school.SchoolListAct;
import com.ralvitor.bpal.threeonefive.Bp315MainAct;
import com.ralvitor.bpal.toolbox.ToolBoxAct;
import com.ralvitor.bpal.user.UserCenterAct;
import com.ralvitor.bpal.user.UserLoginAct;
import com.ralvitor.server.Fail;
import com.ralvitor.server.StubServer;
import com.ralvitor.util.gps.service.MPLocationService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start and home menu, the web panel, quitting, about, and reading the master data. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the app as the launcher does and lets the 3 s splash fade run out. */
	private LaunchActivity launch() {
		LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String loadedUrl(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webViewId)).getLastLoadedUrl();
	}

	@Test
	public void startShowsWeatherWebPanelAndMenu() {
		// partiesName is static, so it is cleared first; the insurer asserted below must then come
		// from this launch.
		LaunchActivity.partiesName = null;
		LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Building the launch screen alone already starts the location service.
		assertEquals(MPLocationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		final String url = server.base() + "/home.html";
		// The wait covers three asynchronous results: the web view created, home.html loaded into
		// it, and the temperature filled.
		Backend.waitFor(() -> a.findViewById(R.id.webViewId) != null && url.equals(loadedUrl(a))
				&& text(a, R.id.temperature_id).length() > 0);

		assertEquals("上海市", text(a, R.id.city_name_id));
		assertEquals("18~25℃", text(a, R.id.temperature_id));
		assertEquals("多云", text(a, R.id.weather_detail_id));
		ImageView icon = (ImageView) a.findViewById(R.id.weather_img_id);
		assertEquals(R.drawable.weather_n3, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("平安保险", LaunchActivity.partiesName[0]);

		// ids and screens are parallel arrays; each menu entry must start the screen at the same
		// index, the user center going to the login screen while no user is logged in.
		int[] ids = { R.id.auto_insure_id, R.id.user_center_btn, R.id.expert_item, R.id.insure_tools_id, R.id.news_id,
				R.id.school, R.id.threeonefive_item, R.id.about_btn };
		Class<?>[] screens = { AutoInsuranceQueryAct.class, UserLoginAct.class, ExpertListAct.class, ToolBoxAct.class,
				NewsMainAct.class, SchoolListAct.class, Bp315MainAct.class, AboutAct.class };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The news entry passes on the poi_id from the master data.
			if (ids[i] == R.id.news_id) assertEquals("5413", next.getStringExtra("poi_id"));
		}
		// After a login is saved and isLogin set, the same user center entry opens the user center
		// instead of the login screen.
		MyApplication.appContext.saveLogin("1", "demo@example.com", "demo");
		MyApplication.appContext.isLogin = true;
		a.findViewById(R.id.user_center_btn).performClick();
		assertEquals(UserCenterAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void masterDataErrorShowsToastAndStillTheMenu() {
		// The handler fails the master-data request; its message must reach the user as a toast
		// while the menu and weather still load.
		server.on("bpal_master_data", c -> {
			throw new Fail("主数据暂不可用");
		});
		LaunchActivity a = launch();
		Backend.waitFor(() -> "主数据暂不可用".equals(ShadowToast.getTextOfLatestToast()) && a.findViewById(R.id.auto_insure_id) != null
				&& text(a, R.id.temperature_id).length() > 0);
		assertTrue(a.findViewById(R.id.news_id).isShown());
	}

	/** Text before data_json in the reply must not spoil the master data. */
	@Test
	public void masterDataAfterOtherElementsIsRead() {
		// The reply puts a status element before data_json, with one insurer under key "9" and a
		// poi_id of "7", to check that only the data_json content is parsed.
		server.on("bpal_master_data", c -> "<status>1</status><data_json>{\"master_data\":{\"poi_id\":\"7\","
				+ "\"bp_parties\":[{\"9\":\"测试保险\"}],\"bp_insure_cates\":[],\"order_status\":[]},\"url\":\"" + server.base()
				+ "/home.html\"}</data_json>");
		LaunchActivity.partiesName = null;
		LaunchActivity a = launch();
		Backend.waitFor(() -> LaunchActivity.partiesName != null && a.findViewById(R.id.webViewId) != null);
		assertEquals(1, LaunchActivity.partiesName.length);
		assertEquals("测试保险", LaunchActivity.partiesName[0]);
		assertEquals("7", LaunchActivity.poi_id);
		assertEquals(server.base() + "/home.html", loadedUrl(a));
	}

	@Test
	public void aboutShowsVersionAndBackWalksWebHistoryThenQuits() {
		// isFirst false skips master data, so the web panel and about screen are tested without
		// waiting for it.
		LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class).putExtra("isFirst", false)).setup().get();
		a.findViewById(R.id.about_btn).performClick();
		AboutAct about = Robolectric.buildActivity(AboutAct.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The about screen shows the version text, and its home button finishes it.
		assertEquals("V1.0.4.0 for android", text(about, R.id.version_text));
		about.findViewById(R.id.home_id).performClick();
		assertTrue(about.isFinishing());

		// a link followed in the web panel stays there; Back returns to the first page, the next Back quits
		WebView web = (WebView) a.findViewById(R.id.webViewId);
		String link = server.base() + "/rss/policy.xml";
		// The web view client handles the link itself, returning true and loading it in the same
		// view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// With two history entries, the first Back must call goBack once and keep the screen open;
		// the next Back finishes it.
		shadowOf(web).pushEntryToHistory(server.base() + "/home.html");
		shadowOf(web).pushEntryToHistory(link);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
