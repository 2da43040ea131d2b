/*
 * Tests NewControlActivity as the home screen opens it on the newer networks. On path 2 it checks
 * the control frame in newtargets, the Wi-Fi channel list, photos, recording, and start/stop
 * handling. On path 1 it checks that the board id from FakeBoard sets the photo size. The frame is
 * built from the static AirSld and Seekbar_package values, so the tests change them and put them
 * back to 64 and 32 in finally blocks. The screen tests leave through the pause and destroy
 * callbacks.
 */
package com.zenvevan.ffcamlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mjx.mjxh.R;
import com.renberio.mjxh.AirSld;
import com.renberio.mjxh.FileManageSys;
import com.renberio.mjxh.Seekbar_package;
import com.renberio.mjxh.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewControlTest {

	@Test
	@Config(application = TestSupport.PathTwoApp.class)
	public void sendsFramePicksChannelTakesPhotoAndRecords() {
		NewControlActivity control = TestSupport.open(TestSupport.home(), R.id.maincontrol);
		try {
			control.findViewById(R.id.startbtn).performClick();
			// A tap on the left end of the rudder trim, found where the screen lays it out.
			View trim = control.findViewById(R.id.package2).findViewById(R.id.tuningclicklayout);
			int[] at = new int[2];
			trim.getLocationInWindow(at);
			// The touch lands 1 px inside the left edge of the trim, at half its height, in window
			// coordinates.
			MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + trim.getHeight() / 2f, 0);
			control.getWindow().getDecorView().dispatchTouchEvent(down);
			// One tap on the left end brings the rudder trim at index 9 to 31.
			TestSupport.until("the rudder trim in the frame", () -> control.newtargets[9] == 31);
			AirSld.rudd = 10;
			AirSld.elev = 20;
			AirSld.aile = 30;
			Seekbar_package.thro = 33;
			Seekbar_package.aile = 34;
			Seekbar_package.elev = 35;
			Seekbar_package.rudd = 36;
			// The stick values land at indices 3 to 5 (rudder, elevator, aileron) and the trims at
			// 6 to 9 (throttle, aileron, elevator, rudder), as the values set above show.
			byte[] want = { (byte) 0xff, 2, 64, 10, 20, 30, 33, 34, 35, 36, 0, 0x20, 1, 41 };
			TestSupport.until("the control frame", () -> Arrays.equals(want, control.newtargets.clone()));

			control.findViewById(R.id.channelShow).performClick();
			TestSupport.idle();
			ListView channels = control.findViewById(R.id.channelList);
			// Picks the fifth channel, at position 4. Closing the confirmation dialog by its
			// negative button updates the label to channel 5.
			channels.performItemClick(channels.getChildAt(4), 4, channels.getItemIdAtPosition(4));
			AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("设置成功，请重启", shadowOf(done).getTitle().toString());
			done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			TestSupport.idle();
			assertEquals("Wifi  信道: 5", ((TextView) control.findViewById(R.id.channelShow)).getText().toString());

			control.findViewById(R.id.control_photo).performClick();
			assertEquals(1, files(FileManageSys.get_snapshot_path(), ".jpg").length);

			control.findViewById(R.id.control_video).performClick();
			control.findViewById(R.id.control_video).performClick();
			File[] videos = files(FileManageSys.get_record_path(), ".mp4");
			assertEquals(1, videos.length);
			assertTrue(videos[0].length() > 0);
			// Each recording leaves a non-empty .mp4 and a .jpg cover with the same base name.
			assertTrue(new File(videos[0].getPath().replace(".mp4", ".jpg")).isFile());
		} finally {
			AirSld.rudd = AirSld.elev = AirSld.aile = 64;
			Seekbar_package.thro = Seekbar_package.aile = Seekbar_package.elev = Seekbar_package.rudd = 32;
			leave(control);
		}
	}

	@Test
	@Config(application = TestSupport.PathTwoApp.class)
	public void stopInPreambleSendsNothingAndRestartKeepsHeadlessAndLight() {
		NewControlActivity control = TestSupport.open(TestSupport.home(), R.id.maincontrol);
		View start = control.findViewById(R.id.startbtn);
		try {
			// Two quick taps start and stop sending before the first frame, so a rudder change a
			// second later never reaches index 3.
			byte rudder = control.newtargets[3];
			start.performClick();
			start.performClick();
			AirSld.rudd = 10;
			TestSupport.waitUpTo(1000, () -> false);
			assertEquals(rudder, control.newtargets[3]);

			start.performClick();
			TestSupport.until("the control frame", () -> control.newtargets[3] == 10);
			control.findViewById(R.id.headbtn).performClick();
			control.findViewById(R.id.lightbtn).performClick();
			start.performClick();
			start.performClick();
			AirSld.rudd = 11;
			TestSupport.until("the control frame again", () -> control.newtargets[3] == 11);
			// After a stop and a restart, the headless bit 0x02 of index 10 is still set and index
			// 12 is still 0, as the headless and light buttons left them.
			assertEquals(0x02, control.newtargets[10] & 0x02);
			assertEquals(0, control.newtargets[12]);
		} finally {
			AirSld.rudd = 64;
			leave(control);
		}
	}

	@Test
	@Config(application = TestSupport.PathTwoApp.class)
	public void leavingWhileRecordingStopsIt() {
		NewControlActivity control = TestSupport.open(TestSupport.home(), R.id.maincontrol);
		View record = control.findViewById(R.id.control_video);
		TextView time = control.findViewById(R.id.control_record_time);
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		record.performClick();
		// The pause and resume fall between the two taps, and the second tap must still leave the
		// timer shown.
		instrumentation.callActivityOnPause(control);
		instrumentation.callActivityOnResume(control);
		record.performClick();
		assertEquals(View.VISIBLE, time.getVisibility());

		control.findViewById(R.id.trackbtn).performClick();
		leave(control);
		TestSupport.waitUpTo(1000, () -> false);
		// Leaving while recording resets the timer to 00:00 within a second.
		assertEquals("00:00", time.getText().toString());
	}

	@Test
	@Config(application = TestSupport.PathOneApp.class)
	public void boardIdFromFirmwareQuerySizesPhotos() throws Exception {
		// On path 1 the screen asks FakeBoard for the firmware type. With cpu 3 and pix byte 0x12
		// in the reply, photos must come out at 1920x1080.
		try (FakeBoard board = new FakeBoard(FakeBoard.reply(0, 3, 0x12))) {
			NewControlActivity control = TestSupport.open(TestSupport.home(), R.id.maincontrol);
			try {
				View photo = control.findViewById(R.id.control_photo);
				TestSupport.until("the board's reply", () -> board.requester != null);
				// Photos are taken over and over until one decodes at that size, since the reply
				// arrives on its own thread. inJustDecodeBounds reads only the size.
				TestSupport.until("a photo at 1920x1080", () -> {
					photo.performClick();
					return Arrays.stream(files(FileManageSys.get_snapshot_path(), ".jpg")).anyMatch(f -> {
						BitmapFactory.Options size = new BitmapFactory.Options();
						size.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(f.getPath(), size);
						return size.outWidth == 1920 && size.outHeight == 1080;
					});
				});
			} finally {
				leave(control);
			}
		}
	}

	@Test
	public void formatsRecordTime() {
		NewControlActivity control = new NewControlActivity();
		// Milliseconds become minutes and seconds, with the remainder cut off. 125000 is 125 s,
		// shown as 02:05. 59999 gives 59 s. 6000000 is 100 minutes, shown with three digits.
		assertEquals("02:05", control.lgformatTime(125000));
		assertEquals("100:00", control.lgformatTime(6000000));
		assertEquals("00:00", control.lgformatTime(0));
		assertEquals("00:59", control.lgformatTime(59999));
		assertEquals("10:00", control.lgformatTime(600000));
	}

	private static File[] files(String folder, String suffix) {
		return new File(folder).listFiles((dir, name) -> name.endsWith(suffix));
	}

	/**
	 * Calls onPause and then onDestroy directly, without onStop.
	 */
	private static void leave(Activity screen) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnDestroy(screen);
	}
}
