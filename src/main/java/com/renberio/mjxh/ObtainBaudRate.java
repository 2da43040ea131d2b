package com.renberio.mjxh;

import android.os.Handler;

/**
 * The step after connect: the flight controller talks at 115200 baud, so the camera's serial port
 * must use that rate before the serial link is opened.
 */
public class ObtainBaudRate {

	/**
	 * Asks the camera for "baudrate". The reply "baudrate=N\0" is written into the same buffer.
	 * N = 115200 sends 9 (connected) to the handler. Any other answer sets 115200, saved, with a
	 * camera re-init, and sends 10 (baud reset): the camera restarts and must be connected again.
	 */
	public static void BaudRate(Handler handler) {
		CameraManage camera = MyApplication.camera;

		byte[] request = "baudrate\0".getBytes();
		byte[] buffer = new byte[256];
		System.arraycopy(request, 0, buffer, 0, request.length);
		camera.getParams(buffer, buffer.length);

		if (readBaudRate(buffer) == 115200) {
			handler.sendEmptyMessage(CameraManage.CONNECTED);
		} else {
			String setstr = "save=1\0reinit_camera=1\0baudrate=115200\0";
			camera.setParams(setstr.getBytes(), setstr.length());
			handler.sendEmptyMessage(CameraManage.RESTART);
		}
	}

	/**
	 * Reads N from "baudrate=N" up to the first zero byte. Returns -1 when the buffer holds no
	 * such reply.
	 */
	private static int readBaudRate(byte[] buffer) {
		int end = 0;
		while (end < buffer.length && buffer[end] != 0) {
			end++;
		}
		String reply = new String(buffer, 0, end);
		String key = "baudrate=";
		int at = reply.indexOf(key);
		if (at < 0) {
			return -1;
		}
		try {
			return Integer.parseInt(reply.substring(at + key.length()).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
