/*
 * Drives the monitor screen against the camera in MyApplication.camera, waiting on its play_status
 * and lastMap until frames arrive. The tests then check the 3D split, the stream returning after a
 * stop, photo and recording files with the record timer, a record stop with no live listener, and
 * the reset of a baud rate other than 115200. The created helper opens the screen through the real
 * home click. The playing helper opens it fully and waits for frames.
 */
package com.renberio.mjxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

	/**
	 * Stops the camera's video after each test, so frames from one test don't keep reaching the
	 * next through the static camera.
	 */
	@After
	public void stopFrames() {
		MyApplication.camera.stop_video();
	}

	@Test
	public void monitorConnectsPassesBaudStepPlaysSplits3dAndGoesBack() {
		ActivityController<MonitorActivity> controller = created();
		CameraManage camera = MyApplication.camera;
		TestSupport.until("frames", () -> camera.play_status && camera.lastMap != null);
		assertTrue(camera.connect_status);
		MonitorActivity monitor = controller.start().resume().visible().get();
		monitor.findViewById(R.id.monitor_3d).performClick();
		// In 3D mode the left view takes half the screen width: 960 of the 1920 px the home screen
		// recorded.
		assertEquals(MainActivity.mwidth / 2, monitor.findViewById(R.id.sView).getLayoutParams().width);
		View right = monitor.findViewById(R.id.sView_r);
		assertEquals(View.VISIBLE, right.getVisibility());
		// The stream stops, then shows again with the next frame.
		camera.on_video(0, 1);
		TestSupport.idle();
		TestSupport.until("the stream shown again", () -> monitor.findViewById(R.id.sView).getVisibility() == View.VISIBLE);
		// The right half is still shown after the stream returns, so the 3D split survives the
		// stop.
		assertEquals(View.VISIBLE, right.getVisibility());
		monitor.findViewById(R.id.monitorback).performClick();
		assertTrue(monitor.isFinishing());
	}

	@Test
	public void photoAndRecordingLandWithTimer() {
		MonitorActivity monitor = playing();
		File snapshots = new File(FileManageSys.get_snapshot_path());
		File records = new File(FileManageSys.get_record_path());
		monitor.findViewById(R.id.monitor_photo).performClick();
		TestSupport.until("a photo", () -> names(snapshots, ".jpg").length == 1);

		TextView timer = monitor.findViewById(R.id.monitor_record_time);
		monitor.findViewById(R.id.monitor_video).performClick();
		// The until loop moves the looper clock in step with real time, so the timer reaches 00:01
		// after about a second of recording.
		TestSupport.until("the timer at 00:01", () -> "00:01".equals(timer.getText().toString()));
		TestSupport.until("a cover", () -> names(records, ".jpg").length == 1);
		monitor.findViewById(R.id.monitor_video).performClick();
		TestSupport.idle();
		assertEquals(View.GONE, timer.getVisibility());
		String[] videos = names(records, ".avi");
		assertEquals(1, videos.length);
		// The cover photo and the video share a base name and differ only in .jpg and .avi.
		assertEquals(videos[0].replace(".avi", ".jpg"), names(records, ".jpg")[0]);
	}

	@Test
	public void recordingStopsWithoutAListener() {
		playing();
		CameraManage camera = MyApplication.camera;
		// With no live listener set, starting and stopping a recording must still leave
		// record_status false.
		camera.set_live_listener(null);
		camera.startRecord();
		camera.stopRecord();
		assertFalse(camera.record_status());
	}

	@Test
	public void otherBaudRateIsResetTo115200() {
		ActivityController<MonitorActivity> controller = created();
		CameraManage camera = MyApplication.camera;
		String rate = "baudrate=9600\0";
		// Sends the parameter string with its trailing NUL, 14 characters in all. A rate of 9600
		// makes the screen show the baudreset toast and drops the connection.
		camera.setParams(rate.getBytes(), rate.length());
		String reset = controller.get().getString(R.string.baudreset);
		TestSupport.until("the baud reset toast", () -> reset.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(camera.connect_status);
		// getParams takes NUL-separated key names in a zeroed 64-byte buffer and writes key=value
		// pairs over them. The expected 39-byte reply asks for save, camera reinit and a rate of
		// 115200.
		byte[] params = "save\0reinit_camera\0baudrate\0".getBytes();
		byte[] reply = new byte[64];
		System.arraycopy(params, 0, reply, 0, params.length);
		camera.getParams(reply, reply.length);
		assertTrue(new String(reply).startsWith("save=1\0reinit_camera=1\0baudrate=115200\0"));
	}

	/** The monitor opened from home and created only, so that just the baud step's answer can start playback. */
	private static ActivityController<MonitorActivity> created() {
		MainActivity home = TestSupport.home();
		home.findViewById(R.id.mainmonitor).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(MonitorActivity.class, started).create();
	}

	private static MonitorActivity playing() {
		MonitorActivity monitor = TestSupport.open(TestSupport.home(), R.id.mainmonitor);
		TestSupport.until("frames", () -> MyApplication.camera.play_status && MyApplication.camera.lastMap != null);
		return monitor;
	}

	private static String[] names(File folder, String end) {
		String[] found = folder.list((dir, name) -> name.endsWith(end));
		// File.list returns null when the folder doesn't exist yet, which counts here as no files.
		return found == null ? new String[0] : found;
	}
}
