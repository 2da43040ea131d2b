/*
 * Checks the home screen with Robolectric: it records a 1920x1080 screen size in static fields,
 * shows its version text, and each entry, once visible and clicked, starts the expected screen.
 * The default app gets the older camera screens. The app on the second newer network gets
 * NewMonitorActivity and NewControlActivity instead. The help screen, opened through its own
 * entry, must show the help_text string.
 */
package com.renberio.mjxh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenvevan.ffcamlib.NewControlActivity;
import com.zenvevan.ffcamlib.NewMonitorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeShowsEntriesAndOpensOldCameraScreens() {
		MainActivity home = TestSupport.home();
		assertEquals(1920, MainActivity.mwidth);
		assertEquals(1080, MainActivity.mheight);
		assertEquals("Version:10.14-build20190723", ((TextView) home.findViewById(R.id.versiontxt)).getText().toString());
		assertEquals(MonitorActivity.class, opened(home, R.id.mainmonitor));
		assertEquals(ControlActivity.class, opened(home, R.id.maincontrol));
		assertEquals(ScanActivity.class, opened(home, R.id.mainuser));
		assertEquals(HelpActivity.class, opened(home, R.id.mainhelp));
	}

	@Test
	@Config(application = TestSupport.PathTwoApp.class)
	public void newBoardNetworkOpensNewScreens() {
		MainActivity home = TestSupport.home();
		assertEquals(NewMonitorActivity.class, opened(home, R.id.mainmonitor));
		assertEquals(NewControlActivity.class, opened(home, R.id.maincontrol));
	}

	@Test
	public void helpShowsItsText() {
		HelpActivity help = TestSupport.open(TestSupport.home(), R.id.mainhelp);
		assertEquals(help.getString(R.string.help_text), ((TextView) help.findViewById(R.id.helptext)).getText().toString());
	}

	/**
	 * Clicks the entry and returns the class of the activity the click started, read from the next
	 * intent the shadow recorded. A hidden entry fails first, and a class name that can't be
	 * loaded fails as an assertion.
	 */
	private static Class<?> opened(Activity home, int entry) {
		View v = home.findViewById(entry);
		assertEquals(View.VISIBLE, v.getVisibility());
		v.performClick();
		try {
			return Class.forName(shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
