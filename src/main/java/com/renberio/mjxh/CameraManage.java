/*
 * Manages one IP camera through the native CamLib library and draws its frames onto Android
 * surfaces. The constructor initialises the library, builds an Ipcamera descriptor and starts a
 * background message loop. connect() registers this object as the library listener and opens the
 * camera. The library then calls on_connect, on_video and video_data, which update the status
 * flags and pass events to the UI listener. Each frame is kept in lastMap and drawn by
 * show_bitmap, and pending snapshot and record-cover requests are handled on the next drawn frame.
 * setContext and set_live_listener should run before connect, and connect before play_video,
 * recording or serial calls.
 */
package com.renberio.mjxh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.zenvevan.utils.MediaScannerNotifier;
import com.thinker.camlib.CamLib;
import com.thinker.camlib.Ipcamera;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

//摄像头管理类	

public class CameraManage extends Activity implements Ipcamera.camera_manage_listener {
	/**
	 * Callbacks the UI receives; the calls to it are made while holding the listener object's own
	 * lock.
	 */
	public interface live_ui_listerner {
		public void on_video(int error, int status);

		public void on_record(int status);

		public void on_connect(int error, int status);
	}

	private Context context;
	/**
	 * Sent to the UI as on_video status when the library reports stream status 2; it shares the
	 * value 3 with EXIT, but the two go to different receivers.
	 */
	public final static int PALY = 3;
	public boolean play_status = false;
	public boolean connect_status = false;

	/**
	 * Camera id returned by CamLib.newCamera in connect and passed to every later CamLib call; it
	 * stays 0 until connect runs.
	 */
	int uid;
	Ipcamera camera;
	
	/**
	 * When true, show_bitmap also draws each frame onto video_view_r.
	 */
	public boolean d3_view = false;//3dview是开启

	/**
	 * SHOW goes to the UI through on_video; EXIT, SD_PHOTO and SHOW_LAST_VIEW are handled by
	 * EventLoop.
	 */
	public final static int SHOW_VIDEO = 1;
	public final static int SHOW_LAST_VIEW = 2;
	public final static int EXIT = 3;
	public final static int STOP = 4;
	public final static int SHOW = 5;
	public final static int RECORD_OK = 6;
	public final static int RECORD_ERROR = 7;
	public final static int SD_PHOTO = 8;
	public final static int CONNECTED = 9;
	public final static int RESTART = 10;
	
	public final static int DISCONNECT = 2;
	public final static int CONNECTING = 1;

	/**
	 * 
	 * 错误码 如果错误码小于0 则表示出错 错误码： -6: 参数错误 -7：状态错误
	 */
	public static final int ERROR_BAD_PARAM = -6;
	public static final int ERROR_BAD_STATUS = -7;

	private SurfaceView video_view;
	private SurfaceView video_view_r;

	live_ui_listerner listener;
	/**
	 * Newest frame; it is also the lock that show_video and show_bitmap share, and the previous
	 * frame is recycled when a new one replaces it.
	 */
	public Bitmap lastMap = null;
	/**
	 * Set by snapshot() and cleared once show_bitmap has saved the next frame.
	 */
	boolean isSnapshot = false;
	boolean isSnapshot_end = true;

	private boolean isRecord = false;
	/**
	 * Set to 1 by startRecord and passed back to CamLib.stopRecord.
	 */
	private int record_result = -1;

	private String record_cover = null;
	/**
	 * When true, the next drawn frame is written as the recording's cover, named by record_cover.
	 */
	private boolean save_cover = false;

	int show_video_height;
	int show_video_width;

	/**
	 * Stays false until the first frame after a reset has sent SHOW to the UI.
	 */
	private boolean start_view = false;

	private Handler EventLoop = null;

	/**
	 * Sent with setParams when recording starts and stops; both are empty strings, so a length of
	 * 0 is passed.
	 */
	private String sdstart = "";
	private String sdend = "";
	private String Videoename = null;

	@SuppressLint("UseValueOf")
	public CameraManage() {

		Integer iRet = new Integer(0);
		Integer iVersion = new Integer(0);
		String pEtherName = "";
		String pUdpHost = "";

		// init
		CamLib.initIpcamLib(iVersion, iRet, pEtherName, pUdpHost, 18118,
				30000);
		// Descriptor for the camera with port 80 and user "admin"; its listener and uid are set
		// later, in connect.
		camera = new Ipcamera(1, 1, null, null, "", 80, 0, "admin", "", null);

		// Runs EventLoop on its own thread, so the HTTP snapshot request never blocks the frame
		// callback; the thread is named after the current time.
		HandlerThread msgThread = new HandlerThread(
				String.valueOf(System.currentTimeMillis()));
		msgThread.start();

		EventLoop = new Handler(msgThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_LAST_VIEW: {
					System.out.println("------SHOW_LAST_VIEW--------");
					break;
				}
				case EXIT: {
					System.out.println("------EventLoop.quit()--------");
					// Quits the looper, so messages posted after EXIT are not handled.
					this.getLooper().quit();
					break;
				}
				case SD_PHOTO: {
					// Sends a GET to the camera's snapshot CGI; the host comes from the
					// camera.host system property, with a built-in default.
					getHtml("http://" + System.getProperty("camera.host", "192.168.1.1") + ":80/snapshot.cgi?user=admin&pwd=");
					break;
				}
				}
			}
		};

	}

	/**
	 * Takes the old listener's lock, so the swap waits for any callback currently running on it.
	 */
	public void set_live_listener(live_ui_listerner lis) {
		if (listener != null) {
			synchronized (listener) {
				listener = lis;
			}
		} else
			listener = lis;
	}

	public void connect() {
		System.out.println("------connect--------");
		// The listener is registered before newCamera so that connection callbacks reach
		// on_connect; the result of connectCamera arrives later through that callback.
		camera.set_manage_listener(this);
		// create camera
		uid = CamLib.newCamera(camera);
		camera.uid = uid;

		// set camera director connect
		CamLib.setCamLan(uid, 1, "", 80);

		// connect
		CamLib.connectCamera(uid, 1, 5);
	}

	public void disconnect() {
		
		System.out.println("------disconnect 1--------");
		// connect_status is not changed here; only on_connect updates it.
		CamLib.disconnectCamera(uid);
		System.out.println("------disconnect 2--------");
	}

	public void play_video(SurfaceView view) {
		System.out.println("------play_video--------");
		video_view = view;
		// Requests stream 0; start_view is reset so the next frame notifies the UI again.
		CamLib.playVideo(uid, 0);
		play_status = true;
		start_view = false;
	}

	public void set_video_view(SurfaceView view) {
		if (video_view != null) {
			synchronized (video_view) {
				video_view = view;
			}
		} else
			video_view = view;
		start_view = false;
		System.out.println("------set_video_view--------: " + view);
	}

	public void stop_video() {
		System.out.println("------stop_video 1--------");
		CamLib.stopVideo(uid);
		System.out.println("------stop_video 2--------");
		play_status = false;
	}
	
	//exit apk
	public void exitApk(){

		// EXIT is posted before the camera is deleted and the library deinitialised, so the loop
		// stops independently of the native teardown.
		EventLoop.sendEmptyMessage(EXIT);
		CamLib.deleteCamera(uid);

		// do deinit ipcam lib
		Log.e("123", "try to deinit ipcam lib");
		CamLib.deinitIpcamLib();
		System.out.println("------deinitIpcamLib--------");
	}
	
	//exit streaming pthread
	public void exitsp(){
		
		// Stops only the message loop; the camera and the library stay alive.
		EventLoop.sendEmptyMessage(EXIT);
		
	}

	/**
	 * error: 错误码
	 * 
	 */
	@Override
	public void video_data(int error, Bitmap bitmap) {
		// The error code is ignored; a null bitmap is dropped in show_video.
		show_video(bitmap);
	}

	public void show_last_view() {
		show_bitmap();
	}

	/**
	 * The new frame always replaces lastMap; if there is no view or no listener it is recycled at
	 * once, and the isRecycled checks in show_bitmap then skip drawing it.
	 */
	private void show_video(Bitmap bitmap) {
		if (bitmap != null) {
			if (lastMap != null) {
				synchronized (lastMap) {
					lastMap.recycle();
					lastMap = bitmap;
				}
			} else {
				lastMap = bitmap;
			}
			
			if(video_view == null) {
				bitmap.recycle();
				return;
			}
			
			if (listener == null) {
				bitmap.recycle();
				return;
			}
			
			show_bitmap();
		}
	}

	public void set_3dview(SurfaceView view1, SurfaceView view2) {
		// Does not turn on d3_view; set3dDisplay controls that separately.
		video_view = view1;
		video_view_r = view2;
	}
	
	//设置3dview
	public void set3dDisplay(boolean display){

		d3_view = display;
	}
	
	//查找3dview
	public boolean get3dDisplay(){
		
		return d3_view;
	}
	
	/**
	 * Under the lastMap lock it saves a pending snapshot and posts SD_PHOTO, writes a pending
	 * cover, sends SHOW once per reset (returning without drawing if there is no listener), then
	 * fills the view gray and draws the frame.
	 */
	private void show_bitmap() {
		if (lastMap != null) {
			synchronized (lastMap) {
				if (isSnapshot) {
					FileManageSys.savePicture(context, lastMap);
					EventLoop.sendEmptyMessage(SD_PHOTO);
					isSnapshot = false;
				}

				if (save_cover) {
					// save album
					FileManageSys.write_bitmap(FileManageSys.get_record_path(),
							context, lastMap, record_cover);
					save_cover = false;
				}

				if (!start_view) {
					if (listener == null)
						return;
					synchronized (listener) {
						listener.on_video(0, SHOW);
					}
					start_view = true;
				}

				if (video_view != null) {
					synchronized (video_view) {
						Canvas cvs = null;
						try {
							cvs = video_view.getHolder().lockCanvas();
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						if (cvs != null) {
							cvs.drawColor(Color.GRAY);
							if (!lastMap.isRecycled()) {
								// The frame is stretched to the view's full size, so a 640x480
								// frame drawn into a 1280x720 view fills it without keeping the
								// aspect ratio.
								cvs.drawBitmap(lastMap, new Rect(0, 0,
										lastMap.getWidth(), lastMap.getHeight()),
										new Rect(0, 0, video_view.getWidth(),
												video_view.getHeight()), null);
							}
							try {
								video_view.getHolder().unlockCanvasAndPost(cvs);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						if(d3_view){
							
							// Needs video_view_r to have been set through set_3dview.
							Canvas cvs_r = video_view_r.getHolder().lockCanvas();
							if (cvs_r != null) {
								cvs_r.drawColor(Color.GRAY);
								if (!lastMap.isRecycled()) {
									cvs_r.drawBitmap(lastMap, new Rect(0, 0, lastMap.getWidth(), lastMap.getHeight()), new Rect(0,
													0, video_view_r.getWidth(),
													video_view_r.getHeight()), null);
								}
								try {
									video_view_r.getHolder().unlockCanvasAndPost(cvs_r);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void on_connect(int error, int status) {
		System.out.println("-------con error : " + error + ", status: " + status);

		if (listener != null) {
			// Library status 3 means connected: connect_status is set and 1 is reported to the UI.
			if (status == 3) {
				// check Wi-Fi state
				WifiStateReceiver.getWifiName(context);
				boolean wifi = true;
				if(wifi){
					connect_status = true;
					System.out.println("wifi 连接成功！！！");
					synchronized (listener) {
						listener.on_connect(error, 1);
					}
				}else{
					connect_status = false;
					synchronized (listener) {
						System.out.println("");
						listener.on_connect(error, DISCONNECT);
					}
				}
				
			} else {
				// Every other status clears connect_status and reports DISCONNECT.
				connect_status = false;
				synchronized (listener) {
					listener.on_connect(error, DISCONNECT);
				}
			}
		}
	}

	@Override
	public void on_video(int error, int status) {
		if (listener != null) {
			System.out.println("-------1 on_video : " + error + ", status: "
					+ status);
			synchronized (listener) {
				// Status 0 only marks playing; status 2 marks playing, resets start_view and
				// reports PALY; any other value stops playback and reports STOP; with no listener
				// nothing changes.
				switch (status) {
				case 0: {
					play_status = true;
					break;
				}
				
				case 2:{
					play_status = true;
					start_view = false;
					listener.on_video(0, PALY);
					break;
				}

				default: {
					play_status = false;
					start_view = false;
					listener.on_video(0, STOP);
					break;
				}
				}
			}
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	// 在下一帧显示时拍照
	public void snapshot() {
		// Ignored unless video is playing; the flag is used by the next frame that show_bitmap
		// draws.
		if (play_status) {
			isSnapshot = true;
		}
	}
	/**
	 * Sends a GET with a 5-second connect timeout and reads the response code twice; every path
	 * returns null.
	 */
	public static Bitmap getHtml(String urlPath) {
        // 获得连接
		try {
		URL url = new URL(urlPath);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");// 设置请求方法，get要全部大写。
		connection.setConnectTimeout(5000);
		System.out.println("connection.getResponseCode() = " + connection.getResponseCode() );
		connection.getResponseCode();
		
	} catch (IOException e) {
		e.printStackTrace();
	}
		return null;
	}
	
	public boolean record_status() {
		return isRecord;
	}

	public void startRecord() {
		isRecord = true;
		Date video_date = new Date();
		// A single timestamp names both the .avi file under the record path and the .jpg cover, so
		// the two match.
		String date_ytf = FileManageSys.y_sformat.format(video_date);

		if (Videoename != null) {
			Videoename = null;
			Videoename = FileManageSys.get_record_path() + date_ytf + ".avi";
		} else
			Videoename = FileManageSys.get_record_path() + date_ytf + ".avi";

		File fp = new File(FileManageSys.get_record_path());
		// Creates the record folder before CamLib writes into it.
		if (!fp.exists())
			fp.mkdirs();
		record_cover = date_ytf + ".jpg";
		CamLib.startRecord(uid, 0, 2, Videoename);
		//更新
		setParams(sdstart.getBytes(), sdstart.length());
		// The cover is taken from the next drawn frame, not from this call.
		save_cover = true;
		record_result = 1;
		if(listener != null) {
			synchronized (listener) {
				listener.on_record(record_result);
			}
		}
	}

	public void stopRecord() {
		// Does nothing unless startRecord ran; it then notifies the UI with -1 and asks the media
		// scanner to index the video file.
		if (isRecord) {
			CamLib.stopRecord(uid, record_result);
			setParams(sdend.getBytes(),sdend.length());
			isRecord = false;
			if(listener != null) {
				synchronized (listener) {
					listener.on_record(-1);
				}
			}
			record_cover = null;
			if (Videoename != null)
				new MediaScannerNotifier(this.context, Videoename);
		}

	}

	@Override
	public void on_record(int status) {
	}
	

	/**
	 * 
	 * @param con
	 *            返回内容
	 * @param len
	 *            缓存长度
	 * @return 错误码 如果错误码小于0 则表示出错
	 */
	public int getParams(byte[] con, int len) {
		// Only a missing listener is checked here, not connect_status.
		if (listener == null)
			return ERROR_BAD_PARAM;
		return CamLib.getParams(uid, con, len);
	}

	/**
	 * 
	 * @param con
	 *            返回内容
	 * @param len
	 *            缓存长度
	 * @return 错误码 如果错误码小于0 则表示出错
	 */
	public int setParams(byte[] con, int len) {
		if (listener == null)
			return ERROR_BAD_PARAM;
		return CamLib.setParams(uid, con, len);
	}

	/**
	 * 
	 * @return 错误码 如果错误码小于0 则表示出错
	 */
	public int openSerial() {
		// Serial calls need connect_status, which only on_connect status 3 sets.
		if (!connect_status)
			return ERROR_BAD_STATUS;
		return CamLib.openSerial(uid);
	}

	/**
	 * * @return 错误码 如果错误码小于0 则表示出错
	 */
	public int closeSerial() {
		if (!connect_status)
			return ERROR_BAD_STATUS;
		return CamLib.closeSerial(uid);
	}

	/**
	 * 
	 * @param con
	 *            串口写内容
	 * @param len
	 *            长度
	 * @return 错误码 如果错误码小于0 则表示出错
	 */
	public int serialWrite(byte[] con, int len) {
		if (!connect_status)
			return ERROR_BAD_STATUS;
		return CamLib.serialWriteData(uid, con, len);
	}

	/**
	 * 
	 * @return 错误码 如果错误码小于0 则表示出错
	 */
	public int serialRead() {
		if (!connect_status)
			return ERROR_BAD_STATUS;
		return CamLib.serialReadData(uid);
	}

}
