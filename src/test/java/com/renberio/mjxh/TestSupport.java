package com.renberio.mjxh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the app on the newer boards' networks, the home screen, waiting. */
public class TestSupport {

	/** The app on the network of the boards played through ijkplayer (path 1). */
	public static class PathOneApp extends MyApplication {
		@Override
		public void onCreate() {
			StartApp.setWifiIp(this, "192.168.199.20");
			super.onCreate();
		}
	}

	/** The app on the network of the boards played through LogicWiFi (path 2). */
	public static class PathTwoApp extends MyApplication {
		@Override
		public void onCreate() {
			StartApp.setWifiIp(this, "172.16.10.20");
			super.onCreate();
		}
	}

	/** Opens the home screen, which sets the screen size every other screen lays itself out by. */
	public static MainActivity home() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return home;
	}

	/** Clicks the view with that id and opens the screen the click started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity from, int id) {
		from.findViewById(id).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		Class<T> screen;
		try {
			screen = (Class<T>) Class.forName(started.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		T opened = Robolectric.buildActivity(screen, started).setup().get();
		idle();
		return opened;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, its clock kept in step with real time so delayed posts come due, until
	 * the condition holds; fails after 5 s.
	 */
	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Runs the main looper as until does, for at most ms or until the condition holds. */
	public static void waitUpTo(int ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		until("a while", () -> condition.getAsBoolean() || System.currentTimeMillis() >= end);
	}
}
