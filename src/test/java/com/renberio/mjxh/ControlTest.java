/*
 * Drives the old camera's control screen under Robolectric. Before each test it is opened from the
 * home screen, and each test presses start and waits for the outgoing frame in control.targets to
 * begin with 0xff. Tests then move sticks, tap trims and press buttons, and check the static
 * channel values in AirSld and Seekbar_package and the bits of the frame. Values that appear in
 * the frame later are waited for with until rather than read at once. close() tears the screen
 * down and clears the static gravity flag.
 */
package com.renberio.mjxh;

import static com.renberio.mjxh.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renberio.mjxhtrack.DrawingWithBezier_translate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The old camera's control screen (path 3), opened from home's control entry. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	private ActivityController<ControlActivity> screen;
	private ControlActivity control;

	@Before
	public void open() {
		// Home's control entry starts the screen; the intent it started is replayed into a full
		// lifecycle, so the control screen gets the same extras.
		MainActivity home = TestSupport.home();
		home.findViewById(R.id.maincontrol).performClick();
		screen = Robolectric.buildActivity(ControlActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		control = screen.get();
		TestSupport.idle();
	}

	@After
	public void close() {
		// Full teardown of the screen; savedHighSpeedSetsIconAndFrameOnReopen also calls close and
		// open itself to reopen the screen within one test.
		screen.pause().stop().destroy();
		// Gravity mode is a static flag, so it is cleared here for whatever test runs next.
		AirSld.gravitymode = false;
	}

	private void start() {
		click(R.id.startbtn);
		// The first byte of targets turns 0xff only once a frame is built, so the checks after
		// start read a live frame.
		until("frames", () -> control.targets[0] == (byte) 0xff);
	}

	private void click(int id) {
		control.findViewById(id).performClick();
	}

	private static void touch(View v, int action, float x, float y) {
		// A single-pointer event at (x, y) with time 0; it is recycled after dispatch because
		// obtain takes it from a pool.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private void press(int id) {
		touch(control.findViewById(id), MotionEvent.ACTION_DOWN, 1, 1);
	}

	private void tap(int pack, float x, int times) {
		// The tap area of the trim inside the given package; where x falls on it picks the step
		// direction, as the trim test shows with x 1 and x 600.
		View bar = control.findViewById(pack).findViewById(R.id.tuningclicklayout);
		for (int i = 0; i < times; i++) {
			// Each down counts as one trim step, so times is the number of steps.
			touch(bar, MotionEvent.ACTION_DOWN, x, 1);
		}
	}

	private void move(AirSld pad, float x, float y, String what, BooleanSupplier done) {
		// The channel values are waited for with until instead of being read right after the move.
		touch(pad, MotionEvent.ACTION_MOVE, x, y);
		until(what, done);
	}

	@Test
	public void startSendsFrameTakeoffPulsesBackOnlyAtRest() {
		start();
		AirSld.rudd = 10;
		AirSld.elev = 100;
		AirSld.aile = 20;
		Seekbar_package.thro = 1;
		Seekbar_package.aile = 2;
		Seekbar_package.elev = 3;
		Seekbar_package.rudd = 4;
		// t is the live frame array, not a copy, so later reads see every rewrite.
		byte[] t = control.targets;
		// 111 = (2 + 64 + 10 + 100 + 20 + 1 + 2 + 3 + 4 + 0 + 0x20 + 1) & 0x7f
		byte[] want = {(byte) 0xff, 2, 64, 10, 100, 20, 1, 2, 3, 4, 0, 0x20, 1, 111};
		// Comparing a clone checks one copy of the array taken at a single moment.
		until("the frame " + Arrays.toString(want), () -> Arrays.equals(t.clone(), want));

		// Takeoff sets bit 0x40 of byte 10 at once, and the test measures how long it stays set:
		// at least 1900 ms.
		press(R.id.takeoffbtn);
		assertEquals(0x40, t[10] & 0x40);
		long down = System.currentTimeMillis();
		until("takeoff bit clears", () -> (t[10] & 0x40) == 0);
		assertTrue(System.currentTimeMillis() - down >= 1900);

		// With throttle at 100 neither the back button nor the back key leaves the screen, though
		// the key is still reported handled; at 64 both finish it, and resetIsFinishing lets the
		// key path be checked on its own.
		AirSld.thro = 100;
		click(R.id.controlback);
		assertTrue(control.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(control.isFinishing());
		AirSld.thro = 64;
		click(R.id.controlback);
		assertTrue(control.isFinishing());
		shadowOf(control).resetIsFinishing();
		control.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(control.isFinishing());
	}

	@Test
	public void savedHighSpeedSetsIconAndFrameOnReopen() {
		start();
		// The speed choice is saved under highspeed in test_info, and the reopened screen reads it
		// back for both the hl_sel icon and bit 0x04 of byte 10.
		click(R.id.speedbtn);
		assertTrue(control.getSharedPreferences("test_info", 0).getBoolean("highspeed", false));
		close();
		open();
		start();
		ImageView speed = control.findViewById(R.id.speedbtn);
		assertEquals(R.drawable.hl_sel, shadowOf(speed.getDrawable()).getCreatedFromResId());
		assertEquals(0x04, control.targets[10] & 0x04);
	}

	@Test
	public void gravityTiltMovesSticks() {
		// The accelerometer is added to the shadow before gravity mode is switched on, so the
		// screen has a sensor to register its Accelerate listener with.
		SensorManager sensors = (SensorManager) control.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadow.addSensor(accel);
		start();
		click(R.id.gravity);
		assertTrue(AirSld.gravitymode);
		assertTrue(shadow.getListeners().get(0) instanceof Accelerate);

		// Mode 1: the left pad (elev + rudd) takes the tilt.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {-4, -7, 0}).build());
		// The reading (-4, -7, 0) puts elev at 95 and rudd at its low end 0, leaves aile centred
		// at 64, and moves the left pad's point to (0, 91.5).
		assertEquals(95, AirSld.elev);
		assertEquals(0, AirSld.rudd);
		assertEquals(64, AirSld.aile);
		assertEquals(0, ControlActivity.show1.currentX, 0.01);
		assertEquals(91.5, ControlActivity.show1.currentY, 0.01);
		until("elev in the frame", () -> control.targets[4] == 95);

		// Mode 3: the left pad is elev + aile.
		click(R.id.modebtn);
		// Second of two mode clicks, which take the screen from mode 1 to mode 3.
		click(R.id.modebtn);
		// The opposite tilt (4, 7, 0) in mode 3 drives elev to 32 and aile to its top 127, while
		// rudd, no longer on this pad, stays at 64.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {4, 7, 0}).build());
		assertEquals(32, AirSld.elev);
		assertEquals(127, AirSld.aile);
		assertEquals(64, AirSld.rudd);

		// Turning gravity off removes the listener and recentres the tilted channels at 64.
		click(R.id.gravity);
		assertFalse(AirSld.gravitymode);
		assertTrue(shadow.getListeners().isEmpty());
		assertEquals(64, AirSld.elev);
		assertEquals(64, AirSld.aile);
	}

	@Test
	public void trackPathMovesBallAndDistanceRateCycles() {
		start();
		click(R.id.trackbtn);
		View track = control.findViewById(R.id.contrackview);
		assertTrue(track instanceof DrawingWithBezier_translate);
		assertEquals(View.VISIBLE, track.getVisibility());
		// The choreographer is paused before the drag so that frame callbacks do not advance
		// during the touches.
		ShadowChoreographer.setPaused(true);
		// A drag from (100, 600) to (400, 200) on the track view, after idling, shows the ball and
		// sets aile to 101 and elev to 114.
		touch(track, MotionEvent.ACTION_DOWN, 100, 600);
		touch(track, MotionEvent.ACTION_MOVE, 400, 200);
		touch(track, MotionEvent.ACTION_UP, 400, 200);
		TestSupport.idle();
		assertEquals(View.VISIBLE, control.findViewById(R.id.contrackball).getVisibility());
		assertEquals(101, AirSld.aile);
		assertEquals(114, AirSld.elev);

		// trackmode starts at 0, so each click steps it by one and wraps after 4; Translate_Time
		// follows as 2.3 × (mode + 1), e.g. 11.5 for mode 4 and back to 2.3 for mode 0.
		int[] modes = {1, 2, 3, 4, 0, 1};
		for (int mode : modes) {
			click(R.id.condistancerate);
			assertEquals(mode, control.getSharedPreferences("test_info", 0).getInt("trackmode", -1));
			assertEquals(2.3 * (mode + 1), DrawingWithBezier_translate.Translate_Time, 1e-9);
		}
		// Leaving track mode hides the ball and recentres aile at 64.
		click(R.id.contrackback);
		assertEquals(View.GONE, control.findViewById(R.id.contrackball).getVisibility());
		assertEquals(64, AirSld.aile);
	}

	@Test
	public void sticksMapChannels() {
		start();
		// Mode 1: show1 is elev + rudd, show2 is thro + aile; pad 486 px, edges 60/426, centre 183..303.
		AirSld left = ControlActivity.show1;
		// A down sets touchdown; the moves after it map x to rudd and y to elev, with top-left
		// giving rudd 0 and elev 127 and a lower y giving a higher elev.
		touch(left, MotionEvent.ACTION_DOWN, 10, 10);
		assertTrue(control.touchdown);
		move(left, 10, 10, "top left", () -> AirSld.rudd == 0 && AirSld.elev == 127);
		// x 170 lies in rudd's dead band and holds it at 64, while y 100 gives elev 113.
		move(left, 170, 100, "rudd dead band", () -> AirSld.rudd == 64);
		assertEquals(113, AirSld.elev);
		// x 150, just left of the band, gives rudd 31; y 470 is past the bottom edge and gives
		// elev 0.
		move(left, 150, 470, "rudd below band", () -> AirSld.rudd == 31);
		assertEquals(0, AirSld.elev);
		move(left, 480, 243, "right edge", () -> AirSld.rudd == 127);
		assertEquals(64, AirSld.elev);
		// Releasing recentres both channels and clears touchdown.
		touch(left, MotionEvent.ACTION_UP, 480, 243);
		until("left release", () -> AirSld.rudd == 64 && AirSld.elev == 64);
		assertFalse(control.touchdown);

		AirSld right = ControlActivity.show2;
		// On the right pad y drives thro and x drives aile; y 200 gives thro 69 on its linear
		// scale, and release puts both back at 64.
		touch(right, MotionEvent.ACTION_DOWN, 10, 10);
		move(right, 10, 10, "throttle top", () -> AirSld.aile == 0);
		assertEquals(127, AirSld.thro);
		move(right, 243, 420, "throttle bottom", () -> AirSld.aile == 64);
		assertEquals(0, AirSld.thro);
		move(right, 480, 200, "throttle linear", () -> AirSld.aile == 127);
		assertEquals(69, AirSld.thro);
		touch(right, MotionEvent.ACTION_UP, 480, 200);
		until("right release", () -> AirSld.aile == 64 && AirSld.thro == 64);
	}

	@Test
	public void trimsStepAndClamp() {
		start();
		// Mode 1: package1 elev (inverted), package2 rudd, package3 aile, package4 thro (disabled).
		tap(R.id.package1, 1, 1);
		// Trims start at 32; package1 is inverted, so a tap at x 1 raises elev to 33.
		assertEquals(33, Seekbar_package.elev);
		// Forty steps down from 33 stop at 0, and seventy steps up then stop at 64, the two clamp
		// limits.
		tap(R.id.package1, 600, 40);
		assertEquals(0, Seekbar_package.elev);
		tap(R.id.package1, 1, 70);
		assertEquals(64, Seekbar_package.elev);
		// Rudd is not inverted: x 1 lowers it to 31, and 40 steps up stop at 64.
		tap(R.id.package2, 1, 1);
		assertEquals(31, Seekbar_package.rudd);
		tap(R.id.package2, 600, 40);
		assertEquals(64, Seekbar_package.rudd);
		tap(R.id.package3, 600, 1);
		assertEquals(33, Seekbar_package.aile);
		tap(R.id.package3, 1, 40);
		assertEquals(0, Seekbar_package.aile);
		// package4 is disabled in mode 1, so this tap leaves thro at 32.
		tap(R.id.package4, 1, 1);
		assertEquals(32, Seekbar_package.thro);

		click(R.id.modebtn);
		// Mode 2: package4 is elev, not inverted; package1 (thro) is disabled.
		assertEquals(32, Seekbar_package.elev);
		// After the mode switch elev still reads 32; on package4, without inversion, x 1 lowers it
		// to 31, while the now disabled package1 leaves thro at 32.
		tap(R.id.package4, 1, 1);
		assertEquals(31, Seekbar_package.elev);
		tap(R.id.package1, 1, 1);
		assertEquals(32, Seekbar_package.thro);
	}

	@Test
	public void modeCyclesAndDisablesOneTrim() {
		start();
		// pads[mode - 1] holds the expected modes of show1 and show2. The loop ends on mode 1
		// again to check the wrap after 4, and odd modes enable package1's trim while even modes
		// enable package4's.
		int[][] pads = {{3, 4}, {2, 1}, {1, 2}, {4, 3}};
		for (int mode : new int[] {1, 2, 3, 4, 1}) {
			assertEquals(mode, ControlActivity.selectmode);
			assertEquals(mode, control.getSharedPreferences("test_info", 0).getInt("values", 1));
			assertEquals(pads[mode - 1][0], ControlActivity.show1.mode);
			assertEquals(pads[mode - 1][1], ControlActivity.show2.mode);
			boolean odd = mode % 2 == 1;
			assertEquals(odd, control.findViewById(R.id.package1).findViewById(R.id.tuningclicklayout).isEnabled());
			assertEquals(!odd, control.findViewById(R.id.package4).findViewById(R.id.tuningclicklayout).isEnabled());
			click(R.id.modebtn);
		}
	}

	@Test
	public void pulsesExcludeEachOther() {
		start();
		byte[] t = control.targets;
		// With throttle at 100 takeoff is refused and byte 10 stays 0. At 64 takeoff sets 0x40,
		// landing replaces it with 0x20, takeoff replaces landing again, and one-rise 0x10 clears
		// both.
		AirSld.thro = 100;
		press(R.id.takeoffbtn);
		assertEquals(0, t[10]);
		AirSld.thro = 64;
		press(R.id.takeoffbtn);
		assertEquals(0x40, t[10] & 0x60);
		press(R.id.landingbtn);
		assertEquals(0x20, t[10] & 0x60);
		press(R.id.takeoffbtn);
		assertEquals(0x40, t[10] & 0x60);
		press(R.id.onerisebtn);
		assertEquals(0x10, t[10] & 0x70);
	}

	@Test
	public void headlessOffCancelsReturnHomeAndRestartKeepsBits() {
		start();
		byte[] t = control.targets;
		// Return home (bit 1 of byte 11) toggles only while headless (bit 2 of byte 10) is on, and
		// turning headless off clears it as well.
		click(R.id.comeback);
		assertEquals(0, t[11] & 1);
		click(R.id.headbtn);
		assertEquals(2, t[10] & 2);
		click(R.id.comeback);
		assertEquals(1, t[11] & 1);
		click(R.id.headbtn);
		assertEquals(0, t[10] & 2);
		assertEquals(0, t[11] & 1);
		click(R.id.comeback);
		assertEquals(0, t[11] & 1);

		// With headless and return home on and the light clicked, stopping and starting again
		// keeps both bits, and byte 12 reads 0.
		click(R.id.headbtn);
		click(R.id.comeback);
		click(R.id.lightbtn);
		click(R.id.startbtn);
		start();
		assertEquals(2, t[10] & 2);
		assertEquals(1, t[11] & 1);
		assertEquals(0, t[12]);
	}
}
