/*
 * Opens the monitor screen from the home screen under two application setups, one per stream path.
 * It waits until the video view has counted three frames, then presses back and checks that the
 * activity finishes and that frames stop once it is paused.
 */
package com.zenvevan.ffcamlib;

import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mjx.mjxh.R;
import com.renberio.mjxh.TestSupport;
import com.zenvevan.newsurfacelib.lgXxhView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NewMonitorTest {

	@Test
	@Config(application = TestSupport.PathTwoApp.class)
	public void logicWiFiFramesAreDrawnUntilBack() {
		watchAndLeave();
	}

	@Test
	@Config(application = TestSupport.PathOneApp.class)
	public void rtspFramesAreDrawnUntilBack() {
		watchAndLeave();
	}

	private static void watchAndLeave() {
		NewMonitorActivity monitor = TestSupport.open(TestSupport.home(), R.id.mainmonitor);
		lgXxhView view = monitor.findViewById(R.id.newmonitor_sView);
		TestSupport.until("frames drawn", () -> view.FrameCount >= 3);
		monitor.findViewById(R.id.newmonitorback).performClick();
		assertTrue(monitor.isFinishing());
		// Under Robolectric, finish() only marks the activity as finishing, so pause is driven by
		// hand for the screen to stop its stream.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(monitor);
		int drawn = view.FrameCount;
		TestSupport.waitUpTo(300, () -> view.FrameCount > drawn + 1);
		// One frame already in flight at pause is allowed: with drawn at 5, a count of 6 passes
		// and 7 fails.
		assertTrue("frames after leaving: " + (view.FrameCount - drawn), view.FrameCount <= drawn + 1);
	}
}
