/*
 * Boots the app against a local StubServer. A location fix is fed first, then LaunchActivity is
 * built, any service it started is run by hand, main-looper time is advanced for delayed work, and
 * the test waits until the temperature view shows text. It then collects the visible texts
 * depth-first and renders the content view at screen size into a PNG.
 */
package com.ralvitor.bpal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvitor.server.StubServer;
import com.ralvitor.util.gps.service.MPLocationService;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README: mvn -q test -Dtest=Start): starts the backend stand-in, feeds a
 * location, builds LaunchActivity as Android would, waits for the home screen with the weather,
 * prints the screen's texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = Backend.start();
		System.out.println("backend stand-in at " + server.base());
		// Fed before launch, so a fix already exists when the app's location code first runs.
		feedLocation(31.2304, 121.4737);

		ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		// Robolectric records startService calls instead of running them, so the service is built
		// and started here; startCommand(0, 1) passes flags 0 and start id 1.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null) Robolectric.buildService(MPLocationService.class, service).create().startCommand(0, 1);
		final LaunchActivity home = launch.get();
		// Robolectric's main-looper clock does not move with real time, so 3.1 s are advanced by
		// hand and posts delayed up to that long run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		// waitFor keeps idling the looper and fails after 15 s if the temperature view never gets
		// text.
		Backend.waitFor(() -> home.findViewById(R.id.temperature_id) != null
				&& ((TextView) home.findViewById(R.id.temperature_id)).getText().length() > 0);

		// The content view itself: the faded-out splash may still be drawn as a leaving child.
		View root = ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("home screen:" + texts);
		// Measured and laid out explicitly at the screen size set by the w360dp-h640dp qualifier,
		// so the PNG has the screen's dimensions.
		int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// try-with-resources closes the file even if compress throws; the target directory must
		// already exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/start.png");
		server.stop();
	}

	/** Gives Robolectric's location manager a fix, as a device would. */
	static void feedLocation(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
	}

	private static void collect(View v, StringBuilder out) {
		// Hidden or gone views are skipped together with their whole subtree, so only what is
		// visible on screen is printed.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("\n  ").append(((TextView) v).getText());
		}
		// Children are visited in index order, so the texts print in the order of the view tree.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
