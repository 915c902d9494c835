package com.ralvitor.bpal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvitor.server.StubServer;

import java.util.function.BooleanSupplier;

/** Tests' shared helper: a fresh backend stand-in per test, and a bounded wait on the main looper. */
public final class Backend {
	private Backend() {}

	public static StubServer start() {
		try {
			// Port 0 lets the OS pick a free port.
			StubServer server = StubServer.start(0);
			server.useAsBackend();
			return server;
		} catch (Exception e) {
			// Wrapped as unchecked so tests can call start without a throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Waits until no request has run on the app's ThreadPool for 100 ms, then runs what they posted. */
	public static void settle() {
		// An array so the lambda can update it.
		final long[] quietSince = { 0 };
		waitFor(() -> {
			boolean busy = Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getName().equals("ThreadPool") && t.getState() == Thread.State.RUNNABLE);
			// Work seen resets the timer; the first quiet check starts it.
			if (busy || quietSince[0] == 0) quietSince[0] = busy ? 0 : System.currentTimeMillis();
			return !busy && System.currentTimeMillis() - quietSince[0] >= 100;
		});
		// Runs what the finished tasks posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(BooleanSupplier done) {
		// The 15 s limit is wall-clock time, not the looper's virtual time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idles each round so posted callbacks run while waiting.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 15 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
