/*
 * Opens the control screen from home and the track screen over it, draws a three-leg path on the
 * track screen's drawing pad, and checks what playback does to TrackActivity.trackball and the
 * AirSld rudder and elevator. A right turn puts the rudder at 127 and a left turn at 0. Leaving
 * the screen, during playback or before it starts, must leave both at 64 a second later.
 */
package com.renberio.mjxhtrack;

import static com.renberio.mjxh.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renberio.mjxh.AirSld;
import com.renberio.mjxh.ControlActivity;
import com.renberio.mjxh.MainActivity;
import com.renberio.mjxh.R;
import com.renberio.mjxh.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The track screen, started by Intent over an open control screen. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

	private ActivityController<ControlActivity> control;
	private ActivityController<TrackActivity> screen;

	@Before
	public void open() {
		MainActivity home = TestSupport.home();
		home.findViewById(R.id.maincontrol).performClick();
		control = Robolectric.buildActivity(ControlActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		screen = Robolectric.buildActivity(TrackActivity.class, new Intent(control.get(), TrackActivity.class)).setup();
		TestSupport.idle();
	}

	@After
	public void close() {
		// Some tests destroy the track screen themselves, and it must not be destroyed twice.
		if (!screen.get().isDestroyed()) {
			screen.pause().stop().destroy();
		}
		control.pause().stop().destroy();
	}

	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Draws up, then a right turn, then a left turn (90 degrees each). */
	private void draw() {
		// The pad is found by its type among the children of the content root's first child.
		ViewGroup frame = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
		View pad = null;
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof DrawingWithBezier_rotate) {
				pad = frame.getChildAt(i);
			}
		}
		assertNotNull(pad);
		ShadowChoreographer.setPaused(true);
		// Screen y grows downward, so the moves go up 300 px, right 300 px, then up 300 px: a
		// right turn followed by a left turn.
		touch(pad, MotionEvent.ACTION_DOWN, 500, 800);
		touch(pad, MotionEvent.ACTION_MOVE, 500, 500);
		touch(pad, MotionEvent.ACTION_MOVE, 800, 500);
		touch(pad, MotionEvent.ACTION_MOVE, 800, 200);
		touch(pad, MotionEvent.ACTION_UP, 800, 190);
	}

	/** Draws the path and waits for the right turn. */
	private void drawAndTurnRight() {
		draw();
		until("the right turn", () -> TrackActivity.trackball.getRotation() > 0);
	}

	@Test
	public void pathTurnsBallAndRudder() {
		drawAndTurnRight();
		assertEquals(127, AirSld.rudd);
		// The ball turns to 90 degrees on the right leg, then falls back below 90 as the left turn
		// begins.
		until("the turn's end", () -> TrackActivity.trackball.getRotation() == 90);
		until("the left turn", () -> TrackActivity.trackball.getRotation() < 90);
		assertEquals(0, AirSld.rudd);
	}

	@Test
	public void leavingStopsPlayback() {
		drawAndTurnRight();
		screen.pause().stop().destroy();
		TestSupport.idle();
		assertEquals(64, AirSld.rudd);
		assertEquals(64, AirSld.elev);
	}

	@Test
	public void leavingBeforePlaybackStartsKeepsSticksNeutral() {
		draw();
		leaveAndWaitASecond();
		// The second pass reopens the screen and leaves only once the ball's x is below 500, on
		// the first point.
		screen = Robolectric.buildActivity(TrackActivity.class, new Intent(control.get(), TrackActivity.class)).setup();
		draw();
		until("the ball on the first point", () -> TrackActivity.trackball.getX() < 500);
		leaveAndWaitASecond();
	}

	private void leaveAndWaitASecond() {
		screen.pause().stop().destroy();
		// Runs the looper for a full second, so any delayed post has its chance to move the
		// sticks.
		TestSupport.waitUpTo(1000, () -> false);
		assertEquals(64, AirSld.elev);
		assertEquals(64, AirSld.rudd);
	}
}
