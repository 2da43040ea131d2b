// Stand-in for the older camera's native SDK: no network, no native code. One camera as
// CameraManage sees it: its listener, the uid CamLib gives it, and the state CamLib keeps for it
// (parameters, the frame thread, the open recording).
package com.thinker.camlib;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class Ipcamera {
	public interface camera_manage_listener {
		public void video_data(int error, Bitmap bitmap);

		public void on_connect(int error, int status);

		public void on_video(int error, int status);

		public void on_record(int status);
	}

	public int uid;

	volatile camera_manage_listener listener;
	// "key" -> "value", as getParams/setParams exchange them
	final Map<String, String> params = new LinkedHashMap<String, String>();
	// the thread handing out frames; null when not playing
	volatile Thread video;
	FileOutputStream record;

	public Ipcamera(int type, int mode, String id, String name, String host, int port,
			int channel, String user, String password, camera_manage_listener lis) {
		listener = lis;
		params.put("baudrate", "115200");
		params.put("flip", "0");
	}

	public void set_manage_listener(camera_manage_listener lis) {
		listener = lis;
	}
}
