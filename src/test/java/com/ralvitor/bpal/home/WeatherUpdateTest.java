/*
 * Robolectric tests drive the home screen, the three-day forecast, the location service and the
 * update screen against a stub backend that is started before each test and stopped after it. The
 * screens never start each other here: a click only records an Intent, and the test builds the
 * next activity from that Intent with setup(). Network replies arrive asynchronously, so tests
 * poll with Backend.waitFor on a visible effect before asserting. The tests share state through
 * the server's latestVersion and minVersion fields, which decide whether an update is offered and
 * whether it is forced, and through the static HttpConfig.cityNum, which the location service
 * sets.
 */
package com.ralvitor.bpal.home;

import static com.ralvitor.bpal.home.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ralvitor.bpal.Backend;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.bpal.more.AboutAct;
import com.ralvitor.bpal.weather.WeatherAct;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.server.StubServer;
import com.ralvitor.util.UpdateAct;
import com.ralvitor.util.gps.service.MPLocationService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Weather (home block, 3-day screen, the user's city) and the update offer. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateTest {
	/**
	 * Stub backend for the current test; tests change its version fields to shape the update
	 * answer.
	 */
	private StubServer server;
	private Application app;

	@Before
	public void setUp() {
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Runs after every test, failing or not, so each server started in setUp is stopped.
		server.stop();
	}

	/** The home screen as a user returns to it (no splash). */
	private LaunchActivity home(boolean waitForWeather) {
		// The isFirst extra set to false is what selects the returning-user path, and setup() runs
		// the activity through create, start and resume.
		final LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(app, LaunchActivity.class).putExtra("isFirst", false)).setup().get();
		// An empty temperature field means the weather reply has not been applied yet; tests that
		// wait on something else pass false.
		if (waitForWeather) Backend.waitFor(() -> text(a, R.id.temperature_id).length() > 0);
		return a;
	}

	private static ImageView image(Activity a, int id) {
		return (ImageView) a.findViewById(id);
	}

	@Test
	public void weatherBlockOpensThreeDayForecast() {
		LaunchActivity a = home(true);
		a.findViewById(R.id.weather_id).performClick();
		WeatherAct w = Robolectric.buildActivity(WeatherAct.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Idling the main looper runs work posted during setup, so the forecast views are filled
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		// The first day's date must begin with today's date in yyyy-MM-dd form; startsWith allows
		// more text after the date.
		assertTrue(text(w, R.id.first_date).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		assertEquals("上海市", text(w, R.id.city_name_f));
		assertEquals("18~25℃", text(w, R.id.weather_temper_f));
		assertEquals("多云", text(w, R.id.weather_desc_f));
		assertEquals("东南风   3-4级", text(w, R.id.weather_wind_f));
		assertEquals("适宜洗车", text(w, R.id.wash_title_f));
		assertEquals("未来两天无雨，风力不大，洗车后可保持较长时间", text(w, R.id.wash_reason_f));
		// A null drawable on the rain layer means the screen set no rain image for day one.
		assertNull("no rain layer on a cloudy day", image(w, R.id.weather_image_ffff).getDrawable());

		// Switching to day two hides the first panel and shows the second, so the day-two fields
		// read below are the visible ones.
		w.findViewById(R.id.second_btn).performClick();
		assertEquals(View.GONE, w.findViewById(R.id.first_day).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.second_day).getVisibility());
		assertEquals("阵雨", text(w, R.id.weather_desc_s));
		assertEquals("上海市", text(w, R.id.city_name_s));
		assertNotNull("rain falls on day 2", image(w, R.id.weather_image_ssss).getDrawable());
	}

	/** A fix in Guangzhou: the location service looks up its area code and the weather is Guangzhou's. */
	@Test
	public void fixInAnotherCityGivesThatCitysWeather() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.26);
		fix.setTime(System.currentTimeMillis());
		// GPS is enabled and the fix is posted before the service is created, so the fix is
		// already in place when the service starts.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
		ServiceController<MPLocationService> service = Robolectric.buildService(MPLocationService.class).create();
		// Polls until the service's area-code lookup has set the static cityNum to "020"; the
		// service is destroyed only after that.
		Backend.waitFor(() -> "020".equals(HttpConfig.cityNum));
		service.destroy();

		// Home is built only after cityNum has changed, so its weather request is made with the
		// new value.
		LaunchActivity a = home(true);
		assertEquals("广州市", text(a, R.id.city_name_id));
		assertEquals("24~31℃", text(a, R.id.temperature_id));
		assertEquals("雷阵雨", text(a, R.id.weather_detail_id));
	}

	@Test
	public void updateOfferedOnlyWhenServerNamesNewerVersion() {
		home(true);
		// With the server's default versions no update screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());

		// A newer latest version yields an offer without the force flag; the next home start picks
		// it up.
		server.latestVersion = "1.0.5.0";
		home(true);
		Intent offer = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateAct.class.getName(), offer.getComponent().getClassName());
		assertFalse(offer.getBooleanExtra("force", false));
		final UpdateAct u = Robolectric.buildActivity(UpdateAct.class, offer).setup().get();
		assertEquals(server.updateText, text(u, R.id.msgText));
		u.findViewById(R.id.btnUpdate).performClick();
		// Clicking update downloads the package and the screen finishes when done, which is what
		// the wait detects.
		Backend.waitFor(u::isFinishing);
		Intent install = shadowOf(u).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install Intent is ACTION_VIEW with the package-archive MIME type and points at a
		// downloaded file that is not empty.
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
	}

	/** Below the lowest version served the update is forced; refusing it quits, closing open screens. */
	@Test
	public void forcedUpdateRefusedQuitsTheApp() {
		// A minimum version above the app's own makes the offer forced, so its force extra is
		// true.
		server.minVersion = "1.0.5.0";
		// The wait here is for the started update screen rather than the temperature.
		LaunchActivity a = home(false);
		Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent offer = shadowOf(app).getNextStartedActivity();
		assertTrue(offer.getBooleanExtra("force", false));
		// An extra screen is opened so the test can check that quitting also finishes screens
		// other than the update screen.
		a.findViewById(R.id.about_btn).performClick();
		AboutAct about = Robolectric.buildActivity(AboutAct.class, shadowOf(a).getNextStartedActivity()).setup().get();

		UpdateAct u = Robolectric.buildActivity(UpdateAct.class, offer).setup().get();
		assertEquals("退出", text(u, R.id.btnCancel));
		u.findViewById(R.id.btnCancel).performClick();
		// Idling lets the work posted by the cancel click run before the finishing flags are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(u.isFinishing());
		assertTrue(about.isFinishing());
	}
}
