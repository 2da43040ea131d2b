// Stand-in for the older camera's native SDK: no network, no native code. connectCamera reports
// status 3 and disconnectCamera status 0 to the camera's listener on another thread; playVideo
// reports on_video(0, 0), then hands a plain 640x480 frame to video_data about every 100 ms until
// stopVideo, disconnectCamera or deleteCamera; startRecord creates the file and stopRecord closes
// it; getParams/setParams keep "key=value\0" records; the serial calls accept the link.
package com.thinker.camlib;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CamLib {
	private static final int ERROR_BAD_PARAM = -6;
	private static final int FRAME_WIDTH = 640;
	private static final int FRAME_HEIGHT = 480;
	private static final int FRAME_INTERVAL = 100;
	private static final Charset ASCII = Charset.forName("US-ASCII");

	private static final Map<Integer, Ipcamera> cameras = new HashMap<Integer, Ipcamera>();
	private static int nextUid = 1;

	private static final ThreadFactory daemons = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "camlib-events");
			t.setDaemon(true);
			return t;
		}
	};
	// Connect and disconnect reports, in order, on one thread that ends when idle.
	private static final ThreadPoolExecutor events = new ThreadPoolExecutor(0, 1, 1,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), daemons);

	public static int initIpcamLib(Integer version, Integer ret, String etherName,
			String udpHost, int udpPort, int timeout) {
		return 0;
	}

	public static synchronized int deinitIpcamLib() {
		for (Ipcamera camera : cameras.values())
			release(camera);
		cameras.clear();
		return 0;
	}

	public static synchronized int newCamera(Ipcamera camera) {
		int uid = nextUid++;
		cameras.put(uid, camera);
		return uid;
	}

	public static synchronized int deleteCamera(int uid) {
		Ipcamera camera = cameras.remove(uid);
		if (camera == null)
			return ERROR_BAD_PARAM;
		release(camera);
		return 0;
	}

	public static synchronized int setCamLan(int uid, int lan, String host, int port) {
		return cameras.containsKey(uid) ? 0 : ERROR_BAD_PARAM;
	}

	public static synchronized int connectCamera(int uid, int mode, int timeout) {
		Ipcamera camera = cameras.get(uid);
		if (camera == null)
			return ERROR_BAD_PARAM;
		report(camera, 3);
		return 0;
	}

	public static synchronized int disconnectCamera(int uid) {
		Ipcamera camera = cameras.get(uid);
		if (camera == null)
			return ERROR_BAD_PARAM;
		camera.video = null;
		report(camera, 0);
		return 0;
	}

	public static synchronized int playVideo(int uid, int stream) {
		final Ipcamera camera = cameras.get(uid);
		if (camera == null)
			return ERROR_BAD_PARAM;
		Thread video = new Thread("camlib-video-" + uid) {
			@Override
			public void run() {
				Ipcamera.camera_manage_listener lis = camera.listener;
				if (lis != null)
					lis.on_video(0, 0);
				while (camera.video == this) {
					lis = camera.listener;
					if (lis != null) {
						Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT,
								Bitmap.Config.ARGB_8888);
						frame.eraseColor(Color.DKGRAY);
						lis.video_data(0, frame);
					}
					try {
						Thread.sleep(FRAME_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		video.setDaemon(true);
		camera.video = video;
		video.start();
		return 0;
	}

	public static synchronized int stopVideo(int uid) {
		Ipcamera camera = cameras.get(uid);
		if (camera == null)
			return ERROR_BAD_PARAM;
		camera.video = null;
		return 0;
	}

	public static synchronized int startRecord(int uid, int stream, int format, String path) {
		Ipcamera camera = cameras.get(uid);
		if (camera == null)
			return ERROR_BAD_PARAM;
		closeRecord(camera);
		try {
			camera.record = new FileOutputStream(path);
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	public static synchronized int stopRecord(int uid, int result) {
		Ipcamera camera = cameras.get(uid);
		if (camera == null)
			return ERROR_BAD_PARAM;
		closeRecord(camera);
		return 0;
	}

	/**
	 * con holds "key\0" names; the "key=value\0" records are written back into con (as much as
	 * fits) and their full length is returned. An unknown key gives ERROR_BAD_PARAM.
	 */
	public static synchronized int getParams(int uid, byte[] con, int len) {
		Ipcamera camera = cameras.get(uid);
		if (camera == null)
			return ERROR_BAD_PARAM;
		StringBuilder reply = new StringBuilder();
		for (String key : new String(con, 0, Math.min(len, con.length), ASCII).split("\0")) {
			if (key.length() == 0)
				continue;
			String value = camera.params.get(key);
			if (value == null)
				return ERROR_BAD_PARAM;
			reply.append(key).append('=').append(value).append('\0');
		}
		byte[] out = reply.toString().getBytes(ASCII);
		System.arraycopy(out, 0, con, 0, Math.min(out.length, con.length));
		return out.length;
	}

	/** con holds "key=value\0" records; each one is stored. */
	public static synchronized int setParams(int uid, byte[] con, int len) {
		Ipcamera camera = cameras.get(uid);
		if (camera == null)
			return ERROR_BAD_PARAM;
		for (String record : new String(con, 0, Math.min(len, con.length), ASCII).split("\0")) {
			int eq = record.indexOf('=');
			if (eq > 0)
				camera.params.put(record.substring(0, eq), record.substring(eq + 1));
		}
		return 0;
	}

	public static synchronized int openSerial(int uid) {
		return cameras.containsKey(uid) ? 0 : ERROR_BAD_PARAM;
	}

	public static synchronized int closeSerial(int uid) {
		return cameras.containsKey(uid) ? 0 : ERROR_BAD_PARAM;
	}

	public static synchronized int serialWriteData(int uid, byte[] con, int len) {
		if (!cameras.containsKey(uid))
			return ERROR_BAD_PARAM;
		return Math.min(len, con.length);
	}

	public static synchronized int serialReadData(int uid) {
		return cameras.containsKey(uid) ? 0 : ERROR_BAD_PARAM;
	}

	private static void report(final Ipcamera camera, final int status) {
		events.execute(new Runnable() {
			@Override
			public void run() {
				Ipcamera.camera_manage_listener lis = camera.listener;
				if (lis != null)
					lis.on_connect(0, status);
			}
		});
	}

	private static void release(Ipcamera camera) {
		camera.video = null;
		closeRecord(camera);
	}

	private static void closeRecord(Ipcamera camera) {
		if (camera.record != null) {
			try {
				camera.record.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.record = null;
		}
	}
}
