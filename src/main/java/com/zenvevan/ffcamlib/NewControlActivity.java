/*
 * Shows the camera's live video and sends flight-control packets over one of two transports. The
 * transport is picked from WifiStateReceiver.getIpAddress: the value 1 uses IjkVideoView with an
 * RTSP stream and sends through sendRtcpRrData; any other value uses the LogicWiFi library, which
 * renders frames into lgXxhView and sends through SendCtrlData. Pressing start runs a short timer
 * that alternates byte1 and byte2, and UI_Handler counts its ticks, then switches to a 40 ms loop.
 * That loop packs the static AirSld and Seekbar_package stick values into newtargets. Buttons flip
 * bits in newtargets bytes 10 to 12, which the loop picks up on its next tick. Recording drives
 * video_view's hardware encoder, whose callbacks feed LogicWiFi's app recorder.
 */
package com.zenvevan.ffcamlib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.newsurfacelib.lgHwEncoder;
import com.zenvevan.newsurfacelib.lgXxhView;
import com.zenvevan.utils.MediaScannerNotifier;
import com.mjx.mjxh.R;
import com.renberio.mjxh.Accelerate;
import com.renberio.mjxh.AirSld;
import com.renberio.mjxh.BaseActivity;
import com.renberio.mjxh.FileManageSys;
import com.renberio.mjxh.MainActivity;
import com.renberio.mjxh.MyApplication;
import com.renberio.mjxh.ScanActivity;
import com.renberio.mjxh.Seekbar_package;
import com.renberio.mjxh.WifiStateReceiver;
import com.renberio.mjxhtrack.DrawingWithBezier_translate;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * The activity receives LogicWiFi stream and SD callbacks, hardware encoder callbacks, and the
 * board id reported by FirmwareUpdateManager. That board id, with the frame size, picks the
 * snapshot and recording resolution.
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class NewControlActivity extends BaseActivity implements
		LogicWiFi.LogicWiFiInterface, lgHwEncoder.lgHwEncoderInterface, FirmwareUpdateManager.GetBordId {

	private IjkVideoView mVideoView;
	// The host comes from the camera.host system property, with a default. onResume and
	// stopAndRestartPlayback both open this path on the IJK transport.
	private String mVideoPath = "rtsp://" + System.getProperty("camera.host", "192.168.199.1") + ":6060/logic_01";
	// Copied from MainActivity's statics when the activity is constructed. initlayout sizes every
	// bar, slider and label from these two values.
	private int screenWidth = MainActivity.mwidth;
	private int screenHeight = MainActivity.mheight;

	// Message code that StartTimerTask posts every 500 ms. It shares UI_Handler's switch with
	// FRAMECALLBACK and the preamble tick 0x70, so it must stay distinct from them.
	private final int TIME_UPDATE = 100;
	private String photoFileName;
	private String videoFileName;
	// takePhoto drops the last character of these paths before using them as a folder. record and
	// the photo button append file names to them directly.
	private String photopath = FileManageSys.get_snapshot_path();
	private String videopath = FileManageSys.get_record_path();
	// Passed to IjkVideoView.setAspectRatio and setRender on first setup and again on every
	// restart.
	private static final int VIDEO_VIEW_ASPECT = 1;
	private static final int VIDEO_VIEW_RENDER = 2;
	// Delay in milliseconds between tearing down the player and reopening the stream after an
	// error.
	private static final int RECONNECT_INTERVAL = 500;

	private LinearLayout sidelayout, toplayout, bottomlayout;
	private FrameLayout sliderlayout;
	private ImageView hidebtn, turn180, turn360, speedbtn,
			gravity, headbtn, homebtn, lightbtn, ctrlback, takeoff, startbtn,
			englishstart, landingbtn, wifi, modebtn, thromodebtn, trackbtn, d3btn,record,mytouch;
	public static ImageView trackball;
	private IntentFilter filter = null;
	private Seekbar_package package1, package2, package3, package4;
	public static AirSld show1, show2;
	private TextView record_time,wifiChannelShow,leftl, upl, leftr, upr;
	private WifiStateReceiver wifistatereceiver = null;
	private String recordTime;
	private SharedPreferences userInfo, trackInfo;
	private FrameLayout ctrllayout;
	private LinearLayout mTrackDistanceLayout,backlayout;
	private DrawingWithBezier_translate mTrackView;
	private ImageView mTitle, mBack, mTrackDistance;
	private ListView setWifiChannelListView;
	private int videosize;
	private float slidersize;
	public double textsize,sldmarginleft, sldmargintop;
	private Bitmap bitmap;

	private lgXxhView video_view;
	// Control packet sent every 40 ms. Byte 0 is 0xff and byte 1 is 0x02. Bytes 2 to 5 hold the
	// AirSld sticks and bytes 6 to 9 the Seekbar_package bars. Byte 10 holds the headless, speed,
	// flip and pulse bits, byte 11 the mode and return-home bits, byte 12 the light, and byte 13 a
	// 7-bit checksum. The UI thread writes it and the timer thread reads and writes it.
	public byte[] newtargets = new byte[14];
	// timer drives the recording clock, timersend the control loop, timert, timel and timere the 2
	// s takeoff, landing and one-key pulses, and sendTimer the start preamble.
	private Timer timer, timersend, timert, timel, timere,
			sendTimer;
    // StartWhetherOrNot fills byte1 with 1 to 16 and byte2 with 0x11 to 0x20. The preamble sends
    // them alternately.
    byte[] byte1 = new byte[16];
    byte[] byte2 = new byte[16];
	private boolean isHide = false, headbool = false, backhome = false,
			lightbool = true,trackbool = false,recording;
	// When true, a neutral throttle reads 64 and the sticks recentre fully. When false, a neutral
	// throttle reads 0 and initcurrent keeps the throttle stick's height. The start button and
	// both exit paths read this flag.
	public boolean thromiddle = true,takeoffbool;
	private boolean landingbool, isConnect = false,startbtnbool;

	// Shared LogicWiFi singleton. initLogicLib points its Interface back at this activity so
	// stream and capture callbacks arrive here.
	private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
	// Counts down the preamble ticks counted by UI_Handler. It starts at 20, and stopSend restores
	// 20 after cancelling a running preamble.
	int preambleTicksLeft = 20;
	private ArrayList<String> mList = new ArrayList<String>();
	// RecButFlag is true between the two presses handled by record(). onPause, onDestroy and
	// onTrackClick read it to stop recording or restore the timer label.
	private boolean speedbool = false, RecButFlag = false,vrbool = false;
	
	// While true, the start button, the back button and the back key do nothing.
	public boolean touchdown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initView, because initView looks up every widget and
		// initlayout then resizes those widgets.
		super.onCreate(savedInstanceState);

		// 长亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_control);

		((MyApplication) getApplication()).setNewControlView(this);

		initView();
		initlayout();
		DrawingWithBezier_translate.initballp();

		// Builds the channel choices "1" to "13". ChannelItemClick turns position 0 back into
		// channel 1.
		for (int i = 0; i < 13; i++)
			mList.add("" + (i + 1));

		Log.e("getCount", " " + mList.size());

		setWifiChannelListView.setAdapter(new ChannelAdatpter(this, mList));
		setWifiChannelListView.setOnItemClickListener(new ChannelItemClick());


		// The receiver is built here but registered once further down, with isConnect guarding
		// against a second registration and letting onDestroy unregister it.
		wifistatereceiver = new WifiStateReceiver(this, wifi);
		filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		// The "test_info" preferences hold highspeed, values (stick mode 1 to 4), istrun180 and
		// trackmode. trackInfo opens the same file.
		userInfo = getSharedPreferences("test_info",
				Context.MODE_PRIVATE);
		speedbool = userInfo.getBoolean("highspeed", false);
		if (speedbool) {
			speedbtn.setImageResource(R.drawable.hl_sel);
		} else {
			speedbtn.setImageResource(R.drawable.hl_nor);
		}

		// Creates the snapshot and recording folders up front. onResume repeats this in case they
		// were removed while the activity was in the background.
		File photofolder = new File(photopath);
		File videofolder = new File(videopath);
		if (!photofolder.exists()) {
			photofolder.mkdirs();
		}
		if (!videofolder.exists()) {
			videofolder.mkdirs();
		}

		// 初始化底部航模模式
		slidercurrent();

		// Flight controls start dimmed and disabled. StartWhetherOrNot enables them when start is
		// pressed.
		enddronestate();

		// 设置各个按钮的监听事件
		d3btn.setOnClickListener(new D3Listener());
		// The takeoff, landing and one-key buttons use touch listeners rather than click
		// listeners. Their pulse starts on ACTION_DOWN.
		modebtn.setOnClickListener(new ModeListener());
		gravity.setOnClickListener(new GravityListener());
		takeoff.setOnTouchListener(takeoffclk);
		englishstart.setOnTouchListener(englishstartclk);
		landingbtn.setOnTouchListener(landingclk);
		trackInfo = getSharedPreferences("test_info",
				Context.MODE_PRIVATE);
		initTrackmode();

		// 初始化链接监听
		if (!isConnect) {
			registerReceiver(wifistatereceiver, filter);
			isConnect = true;
		}

		// Reads the stored flip angle, 0 or 180, that the turn180 button persists on boards where
		// IsMjxBoard is true.
		mjxValue = userInfo.getFloat("istrun180", 0);
		// Decides the transport before the video view is set up. onResume reads it again because
		// the Wi-Fi network may change while paused.
		ipAddress = WifiStateReceiver.getIpAddress(this);
		
		// The IJK native libraries must be loaded before initVideoView applies player options.
		// native_profileBegin is paired with native_profileEnd in onDestroy.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		// 初始化视频窗口
		initVideoView();

		String ip = System.getProperty("camera.host", "192.168.199.1");

		// Uses the same camera host as the RTSP path. Setting mGetBordId routes the board id to
		// boradId here, which sets icType and ijkboradId.
		updateManager = new FirmwareUpdateManager(NewControlActivity.this, 
				ip);
		updateManager.mGetBordId=this;
		updateManager
				.setOnSocketConnectListener(new FirmwareUpdateManager.SocketConnect() {

					@Override
					public void onConnectSstae(int state) {
						Log.e("123", "onConnectSstae: " + state);
						// On Connected, the manager's startUpDate runs straight away. On
						// DisConnect, only a log entry is written.
						if (state == FirmwareUpdateManager.Connected) {
							updateManager.startUpDate();
						}
						if (state == FirmwareUpdateManager.DisConnect) {
							// 连接失败
							Log.e("123", "onConnectSstae: 连接失败");
						}
					}
				});
	}

	// Confirms a channel change and asks for a restart. The negative button, labelled yes, updates
	// the channel label and hides the list. The positive button, labelled no, only closes the
	// dialog.
	private void SetSuccess(){
		AlertDialog.Builder builderdel = new AlertDialog.Builder(this);
		builderdel.setTitle("设置成功，请重启");
		builderdel.setNegativeButton("是",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						wifiChannelShow.setText("Wifi  信道: " + currentChannel);
						setWifiChannelListView.setVisibility(View.GONE);
					}
				});

		builderdel.setPositiveButton("否", null);
		
		builderdel.create().show();
	}
	
	// Toggles recording. Starting captures a thumbnail named REC plus a timestamp, starts the
	// hardware encoder at a size chosen per board, starts the on-screen clock and, on LogicWiFi,
	// starts SD card recording. Stopping undoes each step. The encoder's callbacks write the MP4
	// to videoFileName.
	public void record(){
		if (!RecButFlag) {// 开始录像
			RecButFlag = true;

			Date date = new Date();
			String time = FileManageSys.y_sformat.format(date);
			// 抓拍缩略图
			
			String thum = videopath + "REC" + time + ".jpg";

			videoFileName = videopath + "REC" + time + ".mp4";

			// App抓拍
			if (ipAddress == 1) {
				takePhoto(1, false, "REC" + time);
			} else {
				if (setImageChange() == 2) {
					mLogicWiFi.CapturePhoto(thum, 1920, 1080);
				} else {
					mLogicWiFi.CapturePhoto(thum, frameWith, frameHeight);
				}
			}

			// 改变录像时的画面样式
			record.setImageResource(R.drawable.video_sel);
			record_time.setVisibility(View.VISIBLE);

			//适配不同图像大小
			if (ipAddress == 1) {
				// IJK sizing: icType 7 with board 1, or any frame wider than 640, gives 1280x720;
				// board 2 gives 1920x1080; otherwise the frame size is kept, for example 640x480.
				// takePhoto applies the same rule.
				if ((icType == 7 && ijkboradId == 1) || frameWith > 640) {
					video_view.startHwEncoder(1280, 720, this);
				} else if(ijkboradId == 2){
					video_view.startHwEncoder(1920, 1080, this);
				}else{
					video_view.startHwEncoder(frameWith, frameHeight, this);
				}
			} else {
				if (setImageChange() == 2) {
					video_view.startHwEncoder(1920, 1080, this);
				} else {
					video_view.startHwEncoder(frameWith, frameHeight, this);
				}
			}
			// 录像状态的计时
			StartTimerTask();

			// SD recording starts only on LogicWiFi with a card present that is not full. Stopping
			// calls StopSdCarRecord on LogicWiFi whatever the card state.
			if (ipAddress != 1 && !mLogicWiFi.SdIsFull() && mLogicWiFi.SdOnLine()) {
				mLogicWiFi.StartSdCarRecord();
			}
		} else {
			
			RecButFlag = false;
			if (ipAddress != 1) mLogicWiFi.StopSdCarRecord();
			
			// Stopping the encoder leads to lgHwEncoderStop, which stops the app recorder and
			// scans videoFileName.
			video_view.stopHwEncoder();

			// 停止录像时间的计时
			record_time.setText("00:00");
			StopTimerTask();

			// 改变录像时的画面样式
			record.setImageResource(R.drawable.video_nor);
			record_time.setVisibility(View.GONE);
		}
	}
	
	// Every 500 ms on the Timer thread, formats LogicWiFi's RecordTimes and hands the text to
	// UI_Handler, so the TextView is only touched on the main thread.
	private void StartTimerTask() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				recordTime = lgformatTime(mLogicWiFi.RecordTimes());
				UI_Handler.sendEmptyMessage(TIME_UPDATE);
			}
		}, 0, 500);
	}
	
	
	// Returns false and wires nothing if the layout has no IJK view. Otherwise it sets render and
	// aspect, attaches every player listener, and applies the codec options before any path is
	// opened.
	private boolean initVideoView() {
		boolean showIntent = false;
		if (mVideoView == null) {
			showIntent = false;
		} else {
			mVideoView.setRender(VIDEO_VIEW_RENDER);
			mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);

			mVideoView.setOnPreparedListener(mPlayerPreparedListener);
			mVideoView.setOnErrorListener(mPlayerErrorListener);
			mVideoView.setOnReceivedRtcpSrDataListener(mReceivedRtcpSrDataListener);
			mVideoView.setOnReceivedDataListener(mReceivedDataListener);
			mVideoView.setOnTookPictureListener(mTookPictureListener);
			mVideoView.setOnRecordVideoListener(mRecordVideoListener);

			mVideoView.setOnReceivedFrameListener(mReceivedFrameListener);

			mVideoView.setOnCompletionListener(mPlayerCompletionListener);

			applyOptionsToVideoView(mVideoView);
			 showIntent = true;
		}

		return showIntent;
	}
	
	// Captures an IJK frame into the photo folder, or into the video folder when isPho is false.
	// photoFileName is stored so that mTookPictureListener can scan photopath plus that name plus
	// ".jpg". Any exception from takePicture is printed and swallowed.
	private void takePhoto(int num, boolean isPho,String path) {
		photoFileName = path;
		
		String pho = photopath.substring(0, photopath.length() - 1);
		if (!isPho)pho = videopath.substring(0, videopath.length() - 1);
		
		try {
			if ((icType == 7 && ijkboradId == 1) || frameWith > 640) {
				mVideoView.takePicture(pho, photoFileName, 1280, 720, num);
			} else if(ijkboradId == 2){
				mVideoView.takePicture(pho, photoFileName, 1920, 1080, num);
			}else{
				mVideoView.takePicture(pho, photoFileName, 640, 480,num);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Runs from onPrepared once the RTSP stream is ready.
	private void onStartPlayback() {
		mVideoView.setOutputVideo(true);
	}

	// Teardown is posted to the view's queue, and the reopen is posted 500 ms later, so stop,
	// release and restart happen in that order on the UI thread. The error listener calls this to
	// reconnect.
	private void stopAndRestartPlayback() {
		mVideoView.post(new Runnable() {
			@Override
			public void run() {
				mVideoView.stopPlayback();
				mVideoView.release(true);
				mVideoView.stopBackgroundPlay();

			}
		});
		mVideoView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mVideoView.setRender(VIDEO_VIEW_RENDER);
				mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
				mVideoView.setVideoPath(mVideoPath);
				mVideoView.start();

			}
		}, RECONNECT_INTERVAL);
	}

	// Builds IJK player options from defaults and sets them on the view. The option keys and
	// numbers are passed through unchanged to the player library.
	static void applyOptionsToVideoView(IjkVideoView videoView) {
		IjkMpOptions options = IjkMpOptions.defaultOptions();
		
		options.setPlayerOption("mediacodec", 0L);
		options.setPlayerOption("rtp-jpeg-parse-packet-method", 1L);
		options.setPlayerOption("readtimeout", 5000000L);
		options.setPlayerOption("preferred-image-type", 0L);
		options.setPlayerOption("image-quality-min", 2L);
		options.setPlayerOption("image-quality-max", 20L);

		options.setPlayerOption("preferred-video-type", 2L);
		//rtsp优化--start
		options.setPlayerOption("video-need-transcoding", 1L);
		options.setPlayerOption("mjpeg-pix-fmt", 1L); 
		options.setPlayerOption("video-quality-min", 2L); 
		options.setPlayerOption("video-quality-max", 20L);
		options.setPlayerOption("x264-option-preset", 0L); 
		options.setPlayerOption("x264-option-tune", 5L); 
		options.setPlayerOption("x264-option-profile", 1L); 
		options.setPlayerOption("x264-params", "crf=20");
		//rtsp优化--end
		videoView.setOptions(options);
	}
	
	// Looks up every widget and the two video surfaces. It must run after setContentView, and the
	// many fields it assigns are dereferenced in most later methods.
	private void initView() {
		setWifiChannelListView=(ListView)findViewById(R.id.channelList);
		wifiChannelShow=(TextView) findViewById(R.id.channelShow);
		mVideoView = (IjkVideoView) findViewById(R.id.conijkVideoView);
		mTrackDistanceLayout=(LinearLayout) findViewById(R.id.distance_ll);
		backlayout=(LinearLayout) findViewById(R.id.back_ll);
		trackball=(ImageView) findViewById(R.id.contrackball);
		mTrackView=(DrawingWithBezier_translate)findViewById(R.id.contrackview);
		mTitle=(ImageView)findViewById(R.id.contracktitle);
		mBack=(ImageView)findViewById(R.id.contrackback);
		mTrackDistance=(ImageView)findViewById(R.id.condistancerate);
		mytouch=(ImageView)findViewById(R.id.touch_iv);
		video_view = (lgXxhView) findViewById(R.id.newcontrol_sView);

		ctrllayout = (FrameLayout) findViewById(R.id.control_framelayout);
		sliderlayout = (FrameLayout) findViewById(R.id.hidelayout);
		sidelayout = (LinearLayout) findViewById(R.id.controlsidelayout);
		toplayout = (LinearLayout) findViewById(R.id.controltoplayout);
		bottomlayout = (LinearLayout) findViewById(R.id.controlbottomlayout);
		hidebtn = (ImageView) findViewById(R.id.hidebtn);
		turn180 = (ImageView) findViewById(R.id.control_turn180);
		turn360 = (ImageView) findViewById(R.id.turnup);
		
		speedbtn = (ImageView) findViewById(R.id.speedbtn);
		gravity = (ImageView) findViewById(R.id.gravity);
		headbtn = (ImageView) findViewById(R.id.headbtn);
		homebtn = (ImageView) findViewById(R.id.comeback);
		lightbtn = (ImageView) findViewById(R.id.lightbtn);
		ctrlback = (ImageView) findViewById(R.id.controlback);
		takeoff = (ImageView) findViewById(R.id.takeoffbtn);
		startbtn = (ImageView) findViewById(R.id.startbtn);
		englishstart = (ImageView) findViewById(R.id.onerisebtn);
		landingbtn = (ImageView) findViewById(R.id.landingbtn);
		wifi = (ImageView) findViewById(R.id.controlwifi);
		modebtn = (ImageView) findViewById(R.id.modebtn);
		thromodebtn = (ImageView) findViewById(R.id.thromode);
		trackbtn = (ImageView) findViewById(R.id.trackbtn);
		
		d3btn = (ImageView) findViewById(R.id.control_3d);
		record = (ImageView) findViewById(R.id.control_video);
		record_time = (TextView) findViewById(R.id.control_record_time);

		package1 = (Seekbar_package) findViewById(R.id.package1);
		package2 = (Seekbar_package) findViewById(R.id.package2);
		package3 = (Seekbar_package) findViewById(R.id.package3);

		package4 = (Seekbar_package) findViewById(R.id.package4);

		show1 = (AirSld) findViewById(R.id.show1);
		show2 = (AirSld) findViewById(R.id.show2);

		upl = (TextView) findViewById(R.id.upl);
		leftl = (TextView) findViewById(R.id.leftl);
		upr = (TextView) findViewById(R.id.upr);
		leftr = (TextView) findViewById(R.id.leftr);
	}

	// 布局
	private void initlayout() {
		// Every bar button is this many times the bar height wide.
		double multiple = 1.8;

		// 左边控制竖条 left side
		videosize = screenWidth / 2;
		// For screenWidth=1920, screenHeight=1080: side bar 192 px, top and bottom bars 1728x97, and
		// each bar button 97*1.8 = 174.6, cast to 174 px.
		double sidelayoutwidth = sidelayout.getLayoutParams().width = (int) (screenWidth * 0.1);
		int titlewidth = (int) (screenWidth * 0.9);
		toplayout.getLayoutParams().width = titlewidth;
		int titleheight = (int) (screenHeight * 0.09);
		toplayout.getLayoutParams().height = titleheight;

		hidebtn.getLayoutParams().width = (int) (titleheight * multiple);
		turn180.getLayoutParams().width = (int) (titleheight * multiple);
		turn360.getLayoutParams().width = (int) (titleheight * multiple);
		speedbtn.getLayoutParams().width = (int) (titleheight * multiple);

		gravity.getLayoutParams().width = (int) (titleheight * multiple);
		headbtn.getLayoutParams().width = (int) (titleheight * multiple);
		homebtn.getLayoutParams().width = (int) (titleheight * multiple);
		lightbtn.getLayoutParams().width = (int) (titleheight * multiple);

		// bottom
		bottomlayout.getLayoutParams().width = titlewidth;
		bottomlayout.getLayoutParams().height = titleheight;

		ctrlback.getLayoutParams().width = (int) (titleheight * multiple);
		takeoff.getLayoutParams().width = (int) (titleheight * multiple);
		englishstart.getLayoutParams().width = (int) (titleheight * multiple);
		startbtn.getLayoutParams().width = (int) (titleheight * multiple);
		landingbtn.getLayoutParams().width = (int) (titleheight * multiple);
		wifi.getLayoutParams().width = (int) (titleheight * multiple);
		mTrackDistance.getLayoutParams().width = (int) (titleheight * multiple);
		
		
		//  时间
		float scale = getResources().getDisplayMetrics().density;
		double timedp = (10.0f * scale + 0.5f);
		double timeleft = (titlewidth / 8 - titleheight * multiple) / 2.0 + timedp;
		double timetop = titleheight + timedp;
		FrameLayout.LayoutParams paramstime = setlayout(
				timeleft, timetop, titleheight * multiple, titleheight);
		record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenHeight*0.05)); 
		record_time.setLayoutParams(paramstime);

		// 摇感
		slidersize = show1.airsize;

		// screenHeight / 8 is integer division before widening, e.g. 1080 gives 135. Sliders are
		// centred vertically using show1.airsize.
		sldmarginleft = screenHeight / 8;
		sldmargintop = (screenHeight - slidersize) / 2;

		// Label text is 3.5% of the screen height, so 1080 gives 37.8 px.
		textsize = (screenHeight*0.035);

		FrameLayout.LayoutParams paramsshow1 = setlayout(sldmarginleft,
				sldmargintop, slidersize, slidersize);
		show1.setLayoutParams(paramsshow1);

		// Places the top label near show1's horizontal centre and the side label near its vertical
		// centre, each pulled back by one text size.
		FrameLayout.LayoutParams paramsupl = setlayout(sldmarginleft
				+ slidersize / 2 - textsize, sldmargintop, 0, 0);
		upl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		upl.setLayoutParams(paramsupl);

		FrameLayout.LayoutParams paramsleftl = setlayout(sldmarginleft,
				sldmargintop + slidersize / 2 - textsize, 0, 0);
		leftl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		leftl.setLayoutParams(paramsleftl);

		// show2 mirrors show1 from the right edge, inside the side bar: screenWidth minus side bar,
		// left margin and slider width.
		double show2marginleft = screenWidth - sidelayoutwidth - sldmarginleft - slidersize;
		FrameLayout.LayoutParams paramsshow2 = setlayout(show2marginleft,
				sldmargintop, slidersize, slidersize);
		show2.setLayoutParams(paramsshow2);

		FrameLayout.LayoutParams paramsupr = setlayout(
				slidersize / 2 + show2marginleft - textsize, sldmargintop,
				0, 0);	
		upr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		upr.setLayoutParams(paramsupr);

		FrameLayout.LayoutParams paramsleftr = setlayout(show2marginleft,
				sldmargintop + slidersize / 2 - textsize, 0, 0);
		leftr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)textsize);
		leftr.setLayoutParams(paramsleftr);

		// 摇杆
		double gunleft = sldmarginleft + slidersize / 2
				- package2.seekbarwidth / 2.0;
		// package1 is centred on the left edge. Half its width is shifted off screen, then pushed
		// back in by two thirds of its height, and it is centred vertically.
		FrameLayout.LayoutParams paramspg1 = setlayout(
				-package1.seekbarwidth / 2.0 + package1.seekbarheight * 2.0 / 3.0,
				(screenHeight - package1.seekbarheight) / 2.0, 0, 0);
		package1.setLayoutParams(paramspg1);

		// gunleft centres package2 under show1. Both lower bars sit 5% of the screen height below
		// the sliders.
		FrameLayout.LayoutParams paramspg2 = setlayout(gunleft, sldmargintop
				+ slidersize + screenHeight * 0.05, 0, 0);
		package2.setLayoutParams(paramspg2);

		// package3 mirrors package2 from the right, inside the side bar.
		FrameLayout.LayoutParams paramspg3 = setlayout(screenWidth
				- sidelayoutwidth
				- gunleft- package3.seekbarwidth , sldmargintop
				+ slidersize + screenHeight * 0.05, 0, 0);
		package3.setLayoutParams(paramspg3);

		// package4 mirrors package1 against the side bar, at the same vertical centre.
		FrameLayout.LayoutParams paramspg4 = setlayout(
				screenWidth - sidelayoutwidth - package4.seekbarwidth / 2.0 - package4.seekbarheight * 2.0 / 3.0,
				(screenHeight - package4.seekbarheight) / 2.0,
				-screenWidth, 0);
		package4.setLayoutParams(paramspg4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//画面回来后初始化
		ipAddress = WifiStateReceiver.getIpAddress(this);
		if (ipAddress == 1) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mVideoView.setVisibility(View.VISIBLE);
			
			Runnable run = new Runnable() {
				@Override
				public void run() {
					mVideoView.setRender(VIDEO_VIEW_RENDER);
					mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
					mVideoView.setVideoPath(mVideoPath);
					mVideoView.start();
				}
			};
			new Handler().postDelayed(run, 500);
		} else {
			video_view.setVisibility(View.VISIBLE);
			initLogicLib();
		}
		File photofolder = new File(photopath);
		File videofolder = new File(videopath);
		if (!photofolder.exists()) {
			photofolder.mkdirs();
		}
		if (!videofolder.exists()) {
			videofolder.mkdirs();
		}
		// Shows 0 until a channel has been picked in this activity instance.
		wifiChannelShow.setText("Wifi  信道: " + currentChannel);
	}

	// Configures LogicWiFi before StartPlay. EnableSendData starts false, and the control loop
	// turns it on only when the protocol check passes.
	private void initLogicLib() {
		mLogicWiFi.Interface = this;

		mLogicWiFi.ConnetTimeOut = 500L;
		mLogicWiFi.RecvTimeOutMs = 4000;
		mLogicWiFi.DecodeType = 1;
		mLogicWiFi.ListBufferType = 1;
		mLogicWiFi.ListCount = 5;
		mLogicWiFi.EnableSendData = false;
		mLogicWiFi.AudioPlay = 50;
		mLogicWiFi.AudioCapture = false;
		mLogicWiFi.AudioRecType = 0;
		mLogicWiFi.AudioPushType = 0;
		mLogicWiFi.AutoGetPriv = true;
		mLogicWiFi.EableFlyDbugData = false;

		mLogicWiFi.StartPlay(1, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 摇感部分
	private void stopsendMsg() {
		// Disables LogicWiFi sending first, so the camera stops taking control data even before
		// the timer is cancelled.
		if (ipAddress != 1) mLogicWiFi.EnableSendData = false;
		if (timersend != null || mtask != null) {
			timersend.cancel();
			mtask.cancel();
			timersend = null;
			mtask = null;
		}
	}

	// Kept next to timersend so stopsendMsg can cancel both.
	private TimerTask mtask;

	// stopsendMsg runs first, so at most one control loop runs. The loop runs every 40 ms, 25
	// packets a second, and reads the static stick values fresh on each tick. Bytes 10 to 12 are
	// set once here, and the buttons change them afterwards.
	private void startsendMsg() {
		stopsendMsg();
		// Byte 10 is rebuilt from the headless and speed flags, so any pulse bits set in it
		// earlier are cleared. Byte 11 starts at 0x20, the value the control-layout tap writes,
		// with the return-home bit while backhome is set; byte 12 is 1 while the light is on.
		newtargets[10] = (byte) (headbool ? 0x02 : 0);
		if (!speedbool) {
			newtargets[10] &= ~0x04;
		} else {
			newtargets[10] |= 0x04;
		}
		newtargets[11] = (byte) (backhome ? 0x21 : 0x20);
		newtargets[12] = (byte) (lightbool ? 1 : 0);
		timersend = new Timer();
		timersend.schedule(mtask = new TimerTask() {
			@Override
			public void run() {
				newtargets[0] = (byte) 0xff;
				newtargets[1] = 0x02;
				newtargets[2] = (byte) AirSld.thro;
				newtargets[3] = (byte) AirSld.rudd;
				newtargets[4] = (byte) AirSld.elev;
				newtargets[5] = (byte) AirSld.aile;

				newtargets[6] = (byte) Seekbar_package.thro;
				newtargets[7] = (byte) Seekbar_package.aile;
				newtargets[8] = (byte) Seekbar_package.elev;
				newtargets[9] = (byte) Seekbar_package.rudd;
				// Sums bytes 1 to 12 as signed Java bytes and keeps the low 7 bits. If all eight
				// stick bytes were 64, with byte 10 at 0, byte 11 at 0x20 and byte 12 at 1, the
				// sum is 2 + 512 + 0 + 32 + 1 = 547, and 547 & 0x7F = 35.
				newtargets[13] = (byte) ((newtargets[1] + newtargets[2]
						+ newtargets[3] + newtargets[4] + newtargets[5]
						+ newtargets[6] + newtargets[7] + newtargets[8]
						+ newtargets[9] + newtargets[10] + newtargets[11] + newtargets[12]) & 0x7F);

				//航拍发送
				if (ipAddress == 1) {
					// The IJK transport sends the packet as RTCP receiver-report data.
					mVideoView.sendRtcpRrData(newtargets);
				} else {
					//wifi发送
					if((mLogicWiFi.Protocol() == 3 && mLogicWiFi.IsCtrlPrivilege() )|| mLogicWiFi.Protocol() <3){
						// Reached when the protocol is below 3, or is 3 with control privilege. In
						// any other case sending is switched off, and the packet is dropped on
						// that tick.
						mLogicWiFi.EnableSendData = true;
						mLogicWiFi.SendCtrlData(newtargets, newtargets.length);
					}else{
						mLogicWiFi.EnableSendData = false;
					}
				}
			}
		}, 0, 40);
	}

	// Stick mode 1 to 4, read from the "values" preference with a default of 1. It is static, so
	// it outlives the activity instance.
	public static int selectmode;
	int currentChannel = 0;
	int result;
	// Holds the stick mode chosen before the track view forced mode 2, so onTrackClick can restore
	// it.
	private static int currentMode = 0;

	// Applies the stored stick mode. Both outer bars are first re-enabled, then each mode sets the
	// slider modes, labels and bar modes, and greys out one outer bar. Modes 1 and 3 disable
	// package4; modes 2 and 4 disable package1. A value outside 1 to 4 leaves both enabled and the
	// labels unchanged. Each bar's initView then redraws it.
	private void slidercurrent() {
		selectmode = userInfo.getInt("values", 1);
		package1.setbarAlpha(255);
		package4.setbarAlpha(255);
		package1.setbarClick(true);
		package4.setbarClick(true);
		
		if (selectmode == 1) {
			show1.mode = 3;
			show2.mode = 4;
			upl.setText(R.string.fb);
			leftl.setText(R.string.lrside);
			upr.setText(R.string.throttle);
			leftr.setText(R.string.lr);
			modebtn.setImageResource(R.drawable.mode1);

			package1.seekbarmode = 1;
			package2.seekbarmode = 4;
			package3.seekbarmode = 2;
			package4.seekbarmode = 3;
			package4.setbarAlpha(50);
			package4.setbarClick(false);
		} else if (selectmode == 2) {
			show1.mode = 2;
			show2.mode = 1;
			upl.setText(R.string.throttle);
			leftl.setText(R.string.lrside);
			upr.setText(R.string.fb);
			leftr.setText(R.string.lr);
			modebtn.setImageResource(R.drawable.mode2);

			package1.seekbarmode = 3;
			package2.seekbarmode = 4;
			package3.seekbarmode = 2;
			package4.seekbarmode = 1;
			package1.setbarAlpha(50);
			package1.setbarClick(false);
		} else if (selectmode == 3) {
			show1.mode = 1;
			show2.mode = 2;
			upl.setText(R.string.fb);
			leftl.setText(R.string.lr);
			upr.setText(R.string.throttle);
			leftr.setText(R.string.lrside);
			modebtn.setImageResource(R.drawable.mode3);

			package1.seekbarmode = 1;
			package2.seekbarmode = 2;
			package3.seekbarmode = 4;
			package4.seekbarmode = 3;
			package4.setbarAlpha(50);
			package4.setbarClick(false);

		} else if (selectmode == 4) {

			show1.mode = 4;
			show2.mode = 3;
			upl.setText(R.string.throttle);
			leftl.setText(R.string.lr);
			upr.setText(R.string.fb);
			leftr.setText(R.string.lrside);
			modebtn.setImageResource(R.drawable.mode4);

			package1.seekbarmode = 3;
			package2.seekbarmode = 2;
			package3.seekbarmode = 4;
			package4.seekbarmode = 1;
			package1.setbarAlpha(50);
			package1.setbarClick(false);
		}

		package1.initView();
		package2.initView();
		package3.initView();
		package4.initView();

	}

	// Recentres the sticks after a mode change. With thromiddle, all four channels return to 64
	// and both knobs go to (slidersize - radius) / 2. Otherwise the throttle channel keeps its
	// value, and its knob height moves to whichever slider now carries throttle: show2 in modes 1
	// and 3, show1 in modes 2 and 4.
	private void initcurrent() {
		if (thromiddle) {
			AirSld.elev = 64;
			AirSld.aile = 64;
			AirSld.thro = 64;
			AirSld.rudd = 64;

			show1.currentY = (slidersize - show1.radius) / 2;
			show1.currentX = (slidersize - show1.radius) / 2;
			show2.currentY = (slidersize - show1.radius) / 2;
			show2.currentX = (slidersize - show1.radius) / 2;
		} else {
			AirSld.elev = 64;
			AirSld.aile = 64;
			AirSld.rudd = 64;

			if (selectmode == 1 || selectmode == 3) {
				show2.currentY = show1.currentY;
				show1.currentY = (slidersize - show1.radius) / 2;
				show1.currentX = (slidersize - show1.radius) / 2;
				show2.currentX = (slidersize - show1.radius) / 2;
			} else if (selectmode == 2 || selectmode == 4) {
				show1.currentY = show2.currentY;
				show1.currentX = (slidersize - show1.radius) / 2;
				show2.currentY = (slidersize - show1.radius) / 2;
				show2.currentX = (slidersize - show1.radius) / 2;
			}
		}

		show1.postInvalidate();
		show2.postInvalidate();

	}

	// Toggles VR rendering on video_view. Turning it on also hides the sliders, shows the touch
	// overlay, enables the control layout and flips bit 0x10 of byte 11. Turning it off only
	// changes the icon.
	private class D3Listener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			video_view.EnableVR = !video_view.EnableVR;

			if (video_view.EnableVR) {
				d3btn.setImageResource(R.drawable.d3_sel);
				mytouch.setVisibility(View.VISIBLE);
				mytouch.setEnabled(true);
				sliderlayout.setVisibility(View.GONE);
				ctrllayout.setEnabled(true);
				newtargets[11] ^= 0x10;
			} else {
				d3btn.setImageResource(R.drawable.d3_nor);
			}
		}

	}

	// Cycles the stored mode 1 to 2 to 3 to 4 and back to 1. slidercurrent must run before
	// initcurrent, because initcurrent branches on the selectmode that slidercurrent reloads.
	class ModeListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (selectmode == 1) {
				userInfo.edit().putInt("values", 2).apply();
			} else if (selectmode == 2) {
				userInfo.edit().putInt("values", 3).apply();
			} else if (selectmode == 3) {
				userInfo.edit().putInt("values", 4).apply();
			} else if (selectmode == 4) {
				userInfo.edit().putInt("values", 1).apply();
			}

			slidercurrent();
			initcurrent();
		}

	}

	// Each time gravity is enabled, a new Accelerate is created and kept in acc. Disabling here or
	// in onPause calls endGravity on that same instance.
	class GravityListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (!AirSld.gravitymode) {
				gravity.setImageResource(R.drawable.gravity_sel);
				acc = new Accelerate(NewControlActivity.this);
				acc.startGravity();

				AirSld.gravitymode = true;
			} else {
				acc.endGravity();
				gravity.setImageResource(R.drawable.gravity_nor);
				AirSld.gravitymode = false;

			}
		}

	}

	// Lists the channel strings using a holder cached in each recycled row's tag. Every item id is
	// 0, and the click handler uses only the position.
	class ChannelAdatpter extends BaseAdapter {
		Context mContext;
		ArrayList<String> mChannel = null;

		public ChannelAdatpter(Context context, ArrayList<String> channel) {
			mContext = context;
			mChannel = channel;
		}

		@Override
		public int getCount() {
			Log.e("getCount", "" + mChannel.size());
			return mChannel.size();
		}

		@Override
		public Object getItem(int position) {
			return mChannel.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem, null);

				holder.mTextView = (TextView) convertView
						.findViewById(R.id.listTextView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.mTextView.setText(" " + mChannel.get(position));

			return convertView;
		}

		class Holder {
			TextView mTextView;
		}
	}

	// Sends the chosen channel, position plus one, as a single byte under LogicWiFi's channel key.
	// A result above 0 shows the restart dialog; anything else shows a failure toast.
	// currentChannel is set before the result is known.
	private class ChannelItemClick implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			currentChannel=position+1;
			
			ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<LogicWiFi.lgRecvInFo>();

			byte[] value = new byte[1];
			value[0] = (byte) currentChannel;

			
			// 设置信道
			
			ParArray.add(mLogicWiFi.new lgRecvInFo(
					mLogicWiFi.getWiFiChannelKId(), value));

			result = mLogicWiFi.SetParameters(ParArray);
			if (result > 0) {
				SetSuccess();
			} else {
				Toast.makeText(NewControlActivity.this, "设置失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// Handles the control screen's buttons by view id. The hide button and a tap on the control
	// layout write byte 11 whole, as 0x30 and 0x20 respectively, instead of flipping one bit.
	public void onControlClick(View view) {
		switch (view.getId()) {
		case R.id.hidebtn:
			sliderlayout.setVisibility(View.GONE);
			mytouch.setVisibility(View.VISIBLE);
			ctrllayout.setEnabled(true);
			newtargets[11] = 0x30;

			break;

		case R.id.touch_iv:
			sliderlayout.setVisibility(View.VISIBLE);
			mytouch.setVisibility(View.GONE);
			break;

		// Start toggles only while the throttle sits at its neutral value: 64 when thromiddle is
		// set, 0 otherwise.
		case R.id.startbtn:
			if (!touchdown) {
				if (thromiddle && AirSld.thro == 64) {
					StartWhetherOrNot();
				} else if (!thromiddle && AirSld.thro == 0) {
					StartWhetherOrNot();
				}
			}
			break;

		case R.id.control_framelayout:
			sliderlayout.setVisibility(View.VISIBLE);
			ctrllayout.setEnabled(false);
			newtargets[11] = 0x20;

			break;

		// Steps trackmode through 0 to 4 and wraps: 4 becomes -1, so 0 is stored. initTrackmode
		// then reloads it.
		case R.id.condistancerate:

			if(trackmode==4)
				trackmode=-1;
			trackInfo.edit().putInt("trackmode", trackmode+1).apply();
			initTrackmode();
			
			break;

		case R.id.controlback:

			if (!touchdown) {
				if (thromiddle && AirSld.thro == 64) {
					finish();
					overridePendingTransition(R.anim.slide_in_up,
							R.anim.slide_out_down);
				} else if (!thromiddle && AirSld.thro == 0) {
					finish();
					overridePendingTransition(R.anim.slide_in_up,
							R.anim.slide_out_down);
				}
			}
			break;
			
		// Opens the track view. It hides the right-hand and bar controls, remembers the current
		// stick mode, and forces mode 2 so a single left slider remains. Every valid mode 1 to 4
		// is switched.
		case R.id.trackbtn:
			if(!trackbool){
				trackbool = true;
				mTrackDistanceLayout.setVisibility(View.VISIBLE);
				mTitle.setVisibility(View.VISIBLE);
				mBack.setVisibility(View.VISIBLE);
				
				backlayout.setVisibility(View.GONE);
				toplayout.setVisibility(View.GONE);
				sidelayout.setVisibility(View.GONE);
				mTrackView.setVisibility(View.VISIBLE);
				package1.setVisibility(View.GONE);
				package2.setVisibility(View.GONE);
				package3.setVisibility(View.GONE);
				package4.setVisibility(View.GONE);
				show2.setVisibility(View.GONE);
				upr.setVisibility(View.GONE);
				leftr.setVisibility(View.GONE);
				
				record_time.setVisibility(View.INVISIBLE);
				
				currentMode = selectmode;
				if (selectmode == 1||selectmode == 2||selectmode == 3||selectmode == 4) {
					userInfo.edit().putInt("values", 2).apply();
				}
				slidercurrent();
				initcurrent();
			}
			
			break;

		// Photo names are the timestamp plus ".jpg" in the photo folder on LogicWiFi, and PIC plus
		// the timestamp on IJK. On LogicWiFi nothing happens unless IsConnect is above 0. The size
		// is 1920x1080 for image id 2, otherwise 0,0. The SD card also takes a photo when it is
		// online, and the toast appears at once, without waiting for the capture callback.
		case R.id.control_photo:

			Date pdate = new Date();
			String ptime = FileManageSys.y_sformat.format(pdate);

			final String photoName = photopath + ptime + ".jpg";

			if (ipAddress == 1) {
				takePhoto(1, true,"PIC"+ ptime);
			} else {
				if (mLogicWiFi.IsConnect() > 0) {
					if (setImageChange() == 2) {
						mLogicWiFi.CapturePhoto(photoName, 1920, 1080);
					} else {
						mLogicWiFi.CapturePhoto(photoName, 0, 0);
					}

					//sd卡拍照
					if (mLogicWiFi.SdOnLine()) {
						mLogicWiFi.SdCarGeneralPhoto(1);
					}

					Toast.makeText(this, getString(R.string.snapshot),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.control_video:
			this.record();
			break;

		case R.id.control_scanfiles:
			Intent intent = new Intent();
			intent.setClass(this, ScanActivity.class);
			startActivity(intent);
			break;

		// Image flip has three paths. IJK sends a 5-byte packet: 0x66, 0x00, 0x01, the XOR of
		// bytes 1 and 2 (here 0x01), then 0x99. Boards where IsMjxBoard is true toggle a local
		// mirror of 0 or 3 and persist 0 or 180. Every other board sends value 6 under the mirror
		// parameter key, the same call with or without privilege.
		case R.id.control_turn180:
			
			if (ipAddress == 1) {
				revByte[0] = 0x66; // 数据头
				revByte[4] = (byte) 0x99; // 数据头
				revByte[1] = 0x00;
				revByte[2] = 0x01;
				revByte[3] = (byte) ((revByte[1] ^ revByte[2]) & 0xff);

				mVideoView.sendRtcpRrData(revByte);
			}else if(mLogicWiFi.IsMjxBoard()){
				if(isMjx != 0){
					isMjx = 0;
					userInfo.edit().putFloat("istrun180", 0).apply();
					mjxValue = userInfo.getFloat("istrun180", 0);
				}else{
					isMjx = 3;
					userInfo.edit().putFloat("istrun180", 180).apply();
					mjxValue = userInfo.getFloat("istrun180", 180);
				}
				
				if(isMjx == 0){
					video_view.setMirror(0);
				}else if(isMjx == 3){
					video_view.setMirror(3);
				}
			}else{
				if(mLogicWiFi.IsCtrlPrivilege() && mLogicWiFi.Protocol() >= 3){
					ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<LogicWiFi.lgRecvInFo>();
					byte[] value = new byte[1];
					
					value[0] = 6;
					
					ParArray.add(mLogicWiFi.new lgRecvInFo(mLogicWiFi.getStMirrorImgKId(), value));
					mLogicWiFi.SetParameters(ParArray);
					ParArray.clear();
				}else{
					//没权限
					ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<LogicWiFi.lgRecvInFo>();
					byte[] value = new byte[1];
					
					value[0] = 6;
					
					ParArray.add(mLogicWiFi.new lgRecvInFo(mLogicWiFi.getStMirrorImgKId(), value));
					mLogicWiFi.SetParameters(ParArray);
					ParArray.clear();
				}
			}
			break;

		default:
			break;
		}
	}

	// Handles the flight-option buttons by view id. Each toggles its flag and icon and flips or
	// sets the matching bit in newtargets, which the control loop sends on its next 40 ms tick.
	public void onClickFunc(View view) {
		switch (view.getId()) {

		case R.id.comeback:

			// Return-home toggles only while headless is on. It flips bit 0x01 of byte 11 together
			// with backhome.
			if (headbool) {
				if (!backhome) {
					backhome = true;
					homebtn.setImageResource(R.drawable.comeback_sel);
				} else {
					backhome = false;
					homebtn.setImageResource(R.drawable.comeback_nor);
				}
				newtargets[11] ^= 0x01;
			}
			break;

		// Headless flips bit 0x02 of byte 10. Turning headless off also cancels return-home, so
		// that bit never stays set without headless.
		case R.id.headbtn:
			if (!headbool) {
				headbool = true;
				headbtn.setImageResource(R.drawable.nohead_sel);

			} else {
				headbool = false;
				headbtn.setImageResource(R.drawable.nohead_nor);
				if (backhome) {
					backhome = false;
					homebtn.setImageResource(R.drawable.comeback_nor);
					newtargets[11] ^= 0x01;
				}
			}
			newtargets[10] ^= 0x02;
			break;

		case R.id.lightbtn:
			if (lightbool) {
				newtargets[12] = 0;
				lightbtn.setImageResource(R.drawable.light_nor);
				lightbool = false;
			} else {
				newtargets[12] = 1;
				lightbtn.setImageResource(R.drawable.light_sel);
				lightbool = true;
			}
			break;

		case R.id.channelShow:
			setWifiChannelListView.setVisibility(View.VISIBLE);
			
			break;

		// The speed choice is persisted, so onCreate and startsendMsg restore bit 0x04 from it.
		case R.id.speedbtn:
			if (!speedbool) {
				newtargets[10] |= 0x04;
				userInfo.edit().putBoolean("highspeed", true).apply();
				speedbtn.setImageResource(R.drawable.hl_sel);
				speedbool = userInfo.getBoolean("highspeed", true);
			} else {
				newtargets[10] &= ~0x04;
				userInfo.edit().putBoolean("highspeed", false).apply();
				speedbtn.setImageResource(R.drawable.hl_nor);
				speedbool = userInfo.getBoolean("highspeed", false);
			}
			break;

		// Flips bit 0x08 of byte 10. startsendMsg rebuilds byte 10 without this bit.
		case R.id.turnup:
			newtargets[10] ^=0x08;
			break;
			
		default:
			break;

		}
	}

	// Closes the track view and restores the controls. The timer label reappears only if recording
	// is still on. The saved stick mode is restored only if mode 2 is still selected.
	public void onTrackClick(View view) {
		switch (view.getId()) {
		case R.id.contrackback:
			if(trackbool){
				trackbool = false;
				mTitle.setVisibility(View.GONE);
				mBack.setVisibility(View.GONE);
				backlayout.setVisibility(View.VISIBLE);
				toplayout.setVisibility(View.VISIBLE);
				sidelayout.setVisibility(View.VISIBLE);
				mTrackDistanceLayout.setVisibility(View.GONE);
				package1.setVisibility(View.VISIBLE);
				package2.setVisibility(View.VISIBLE);
				package3.setVisibility(View.VISIBLE);
				package4.setVisibility(View.VISIBLE);
				show2.setVisibility(View.VISIBLE);
				upr.setVisibility(View.VISIBLE);
				leftr.setVisibility(View.VISIBLE);
				mTrackView.cleanTrack();
				mTrackView.setVisibility(View.GONE);
				
				if(RecButFlag)
				record_time.setVisibility(View.VISIBLE);
				
				if(selectmode == 2){
					userInfo.edit().putInt("values", currentMode).apply();
				}
				slidercurrent();
				initcurrent();
			}
			
			break;

		default:
			break;
		}
	}
	
	// Clears return-home and its bit. It does nothing when return-home is already off, so calling
	// it twice is harmless.
	public void cacelReturn(){
		if(backhome){
			homebtn.setImageResource(R.drawable.comeback_nor);
			newtargets[11] ^= 0x01;
			backhome = false;
		}
	}

	// 虚化地面控制台
	private void enddronestate() {
		// Dims controls to alpha 100 and disables them until start is pressed. onCreate and the
		// start toggle call it.
		turn360.setAlpha(100);
		speedbtn.setAlpha(100);
		gravity.setAlpha(100);
		headbtn.setAlpha(100);
		homebtn.setAlpha(100);
		lightbtn.setAlpha(100);
		modebtn.setAlpha(100);
		thromodebtn.setAlpha(100);
		trackbtn.setAlpha(100);

		takeoff.setAlpha(100);
		englishstart.setAlpha(100);
		landingbtn.setAlpha(100);

		package1.setbarAlpha(100);
		package2.setbarAlpha(100);
		package3.setbarAlpha(100);
		package4.setbarAlpha(100);
		show1.setsldAlpha(100);
		show2.setsldAlpha(100);

		turn360.setEnabled(false);
		speedbtn.setEnabled(false);
		gravity.setEnabled(false);
		headbtn.setEnabled(false);
		homebtn.setEnabled(false);
		lightbtn.setEnabled(false);
		modebtn.setEnabled(false);
		thromodebtn.setEnabled(false);
		trackbtn.setEnabled(false);

		takeoff.setEnabled(false);
		englishstart.setEnabled(false);
		landingbtn.setEnabled(false);

		package1.setbarClick(false);
		package2.setbarClick(false);
		package3.setbarClick(false);
		package4.setbarClick(false);
		show1.setsldClick(false);
		show2.setsldClick(false);
	}

	// 恢复控制台，允许可操作
	private void startdronestate() {

		// Re-enables the controls at full alpha. thromodebtn stays dimmed and disabled here too.
		// slidercurrent runs last, so the outer bar the current mode disables is greyed out again.
		turn360.setAlpha(255);
		speedbtn.setAlpha(255);
		gravity.setAlpha(255);
		headbtn.setAlpha(255);
		homebtn.setAlpha(255);
		lightbtn.setAlpha(255);
		modebtn.setAlpha(255);
		thromodebtn.setAlpha(100);
		trackbtn.setAlpha(255);

		takeoff.setAlpha(255);
		englishstart.setAlpha(255);
		landingbtn.setAlpha(255);

		package1.setbarAlpha(255);
		package2.setbarAlpha(255);
		package3.setbarAlpha(255);
		package4.setbarAlpha(255);
		show1.setsldAlpha(255);
		show2.setsldAlpha(255);

		turn360.setEnabled(true);
		speedbtn.setEnabled(true);
		gravity.setEnabled(true);
		headbtn.setEnabled(true);
		homebtn.setEnabled(true);
		lightbtn.setEnabled(true);
		modebtn.setEnabled(true);
		thromodebtn.setEnabled(false);
		trackbtn.setEnabled(true);

		takeoff.setEnabled(true);
		englishstart.setEnabled(true);
		landingbtn.setEnabled(true);

		package1.setbarClick(true);
		package2.setbarClick(true);
		package3.setbarClick(true);
		package4.setbarClick(true);
		show1.setsldClick(true);
		show2.setsldClick(true);
		
		slidercurrent();
	}

	// 停止额头发送
	private void stopSend() {
		// The counter is reset only when a preamble timer was running, so a preamble that already
		// finished leaves it at 0 or below.
		if (sendTimer != null) {
			sendTimer.cancel();
			sendTimer = null;
			preambleTicksLeft = 20;
		}
	}

	// 额头发送
	private void setForhead() {
		// The null check keeps a second preamble timer from starting, and preambleTicksLeft > 0
		// keeps it from restarting until stopSend resets preambleTicksLeft to 20.
		if (sendTimer == null && preambleTicksLeft > 0) {
			sendTimer = new Timer();
			// 定时任务，交替发送两组数据
			sendTimer.schedule(new TimerTask() {
				public void run() {
					// count is never reset, so the parity carries over between presses. The first
					// packet of a new preamble may be byte2.
					count++;
					if (count % 2 == 1) {
						if (ipAddress == 1) {
							mVideoView.sendRtcpRrData(byte1);
						} else {
							// On LogicWiFi the preamble enables sending without the protocol check
							// that the control loop applies.
							mLogicWiFi.EnableSendData = true;
							mLogicWiFi.SendCtrlData(byte1, byte1.length);
						}
					} else {
						if (ipAddress == 1) {
							mVideoView.sendRtcpRrData(byte2);
						} else {
							mLogicWiFi.EnableSendData = true;
							mLogicWiFi.SendCtrlData(byte2, byte2.length);
						}
					}
					// 112 equals 0x70, the tick code UI_Handler counts down.
					UI_Handler.sendEmptyMessage(112);
				}
			}, 0, 40);
		}
	}

	private int count;
	// Start toggles the control session. Switching on enables the controls, fills the two preamble
	// arrays and starts the preamble; UI_Handler then starts the control loop after 20 ticks.
	// Switching off disables the controls and cancels both timers.
	public void StartWhetherOrNot(){
		if(!startbtnbool){
			startbtnbool = true;
			startbtn.setImageResource(R.drawable.ctrlrise_sel);
			startdronestate();

			for (int i = 0; i < byte1.length; i++) {
				byte1[i] = (byte) (i + 1);
			}
			for (int i = 0; i < byte2.length; i++) {
				byte2[i] = (byte) ((i + 1) + 0x10);
			}

			setForhead();
		}else{
			startbtnbool = false;
			startbtn.setImageResource(R.drawable.ctrlrise_nor);
			enddronestate();

			stopSend();
			stopsendMsg();
		}
	}

	// 暂停
	@Override
	protected void onPause() {
		
		// 录像
		if (!trackbool && RecButFlag) {
			
			// Leaving with recording on stops it through the record button's own path, except
			// while the track view is open; then onDestroy stops it.
			record();
		
		}
		// 重力感应
		if (AirSld.gravitymode) {
			// Gravity control is switched off on every pause, and stays off after resume until
			// pressed again.
			acc.endGravity();
			gravity.setImageResource(R.drawable.gravity_nor);
			AirSld.gravitymode = false;
		}
		
		super.onPause();
	}

	// 销毁
	@Override
	protected void onDestroy() {
		// On IJK the player is fully released unless background play is enabled, in which case it
		// only enters background mode.
		if (ipAddress == 1) {
			if (!mVideoView.isBackgroundPlayEnabled()) {
				mVideoView.stopPlayback();
				mVideoView.release(true);
				mVideoView.stopBackgroundPlay();
			} else {
				mVideoView.enterBackground();
			}
		}

		// A recording left running while the track view was open stops here.
		if (RecButFlag) record();
		// Closes the profile that onCreate began.
		IjkMediaPlayer.native_profileEnd();
		// StopPlay runs on either transport.
		mLogicWiFi.StopPlay();
		
		// 停止摇感发送
		stopsendMsg();
		if(updateManager!=null){
			updateManager.closeUpDate();
		}
		// 取消连接状态监听
		if (isConnect) {
			// Unregisters only when onCreate registered the receiver, and resets the Wi-Fi icon
			// level to 0.
			unregisterReceiver(wifistatereceiver);
			wifi.setImageLevel(0);
		}
		// 盖头循环发送停止状态
		if (startbtnbool) {
			if(timersend!=null){
			timersend.cancel();
			timersend = null;
			}
		}
		
		super.onDestroy();
	}

	// 起飞
	private void StartTakeoff() {
		// Sets bit 0x40 of byte 10 for 2 s, about 50 packets at 40 ms, and clears any landing
		// pulse first. Another press cancels the pending timer and restarts the 2 s window.
		takeoffbool = true;
		newtargets[10] |= 0x40;
		StopLanding();

		if (timert != null) timert.cancel();
		timert = new Timer();
		timert.schedule(new TimerTask() {
			public void run() {
				StopTakeoff();
			}
		}, 2000);
	}

	// Called from the 2 s timer thread and from StartLanding and EnglishStart. It does nothing
	// unless a takeoff pulse is active, which keeps timert non-null when cancel is called.
	public void StopTakeoff() {
		if (takeoffbool) {
			timert.cancel();
			takeoffbool = false;
			newtargets[10] &= ~0x40;
		}
	}

	// 降落
	private void StartLanding() {
		// Same pattern as takeoff, with bit 0x20 and its own 2 s timer. It clears any takeoff
		// pulse first.
		landingbool = true;
		newtargets[10] |= 0x20;
		StopTakeoff();

		if (timel != null) timel.cancel();
		timel = new Timer();
		timel.schedule(new TimerTask() {
			public void run() {
				StopLanding();
			}
		}, 2000);
	}

	public void StopLanding() {
		if (landingbool) {
			timel.cancel();
			landingbool = false;
			newtargets[10] &= ~0x20;
		}
	}

	// 一键起飞
	private void EnglishStart() {

		// Sets bit 0x10 for 2 s and clears the takeoff and landing pulses. No flag guards it, so
		// EnglishStop clears the bit and cancels unconditionally.
		newtargets[10] |= 0x10;
		StopTakeoff();
		StopLanding();

		if (timere != null) timere.cancel();
		timere = new Timer();
		timere.schedule(new TimerTask() {
			public void run() {
				EnglishStop();
			}
		}, 2000);

	}

	public void EnglishStop() {
		newtargets[10] &= ~0x10;
		timere.cancel();
	}

	// 返回键：油门归位时才允许退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed without leaving while touchdown is set or the throttle is off
		// neutral. Leaving plays a slide-down animation. Other keys go to the base activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("----onKeyDown");
			if (touchdown) {
				return true;
			}
			if (thromiddle && AirSld.thro == 64) {
				finish();
				overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide_out_down);
			} else if (!thromiddle && AirSld.thro == 0) {
				finish();
				overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide_out_down);
			} else {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 生成带左上边距的布局参数
	private FrameLayout.LayoutParams setlayout(double x, double y, double w,
			double h) {
		// Only left and top margins are set; all four doubles are truncated to int, and a width or
		// height of 0 keeps WRAP_CONTENT.
		FrameLayout.LayoutParams paramsz = new FrameLayout.LayoutParams(
				w != 0 ? (int) w : FrameLayout.LayoutParams.WRAP_CONTENT,
				h != 0 ? (int) h : FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsz.setMargins((int) x, (int) y, 0, 0);
		return paramsz;
	}

	// Set when gravity is first enabled. The disable path and onPause use it.
	private Accelerate acc;

	// 起飞
	private View.OnTouchListener takeoffclk = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Takeoff, landing and one-key start react only while throttle reads 64. Otherwise the
			// touch is still consumed and nothing happens.
			if (AirSld.thro == 64) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					takeoff.setImageResource(R.drawable.takeoff_sel);

					StartTakeoff();
					break;

				case MotionEvent.ACTION_UP:
					takeoff.setImageResource(R.drawable.takeoff_nor);

					break;

				default:
					break;
				}
			}
			return true;
		}
	};

	// 降落
	private View.OnTouchListener landingclk = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (AirSld.thro == 64) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					landingbtn.setImageResource(R.drawable.landing_sel);
					StartLanding();
					break;

				case MotionEvent.ACTION_UP:
					landingbtn.setImageResource(R.drawable.landing_nor);
					break;

				default:
					break;
				}
			}
			return true;
		}
	};

	// 一键起飞
	private View.OnTouchListener englishstartclk = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (AirSld.thro == 64) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					englishstart.setImageResource(R.drawable.onerise_sel);
					EnglishStart();
					break;

				case MotionEvent.ACTION_UP:
					englishstart.setImageResource(R.drawable.onerise_nor);
					break;

				default:
					break;
				}
			}
			return true;
		}
	};
	
	// 时间
	public String lgformatTime(long msTime) {
		long second, min;
		String minText, secondText;
		second = (msTime / 1000) % 60;
		min = msTime / (1000 * 60);
		if (min < 10) {
			minText = "0" + min;
		} else {
			minText = "" + min;
		}

		if (second < 10) {
			secondText = "0" + second;
		} else {
			secondText = "" + second;
		}

		return minText + ":" + secondText;
	}

	// Safe to call when no clock is running. Clearing the field lets StartTimerTask create a fresh
	// Timer.
	private void StopTimerTask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private int streamFormat = -1;
	int startRecord = -1;
	@Override
	public void CallbackStream(LogicWiFi.lgFrameInFo InFo, byte[] FrameBuf) {
		if(InFo == null)return;
		if (InFo.Width > 0 && InFo.Height > 0 && FrameBuf != null) {
			frameWith = InFo.Width;
			frameHeight = InFo.Height;
			streamFormat = InFo.StreamFormat;
			// 渲染
			if (InFo.StreamFormat == 0) {
				video_view.doFrame(InFo, FrameBuf);
			}
		}
	}

	@Override
	public void CallbackBroadcastInFo(LogicWiFi.lgBroadcastInFo bInFo) {
	}

	@Override
	public void CallbackConnectState(int status) {
	}

	@Override
	public void CallbackParameters(LogicWiFi.lgRecvInFo[] RecvInFoArray) {
	}

	@Override
	public void CallbackH264Stream(LogicWiFi.lgH264StreamInFo InFo, byte[] Data) {
	}

	@Override
	public void CallbackRecYuv(byte[] Data, int w, int h) {
	}

	@Override
	public void CallbackCapturePhoto(final String path) {
		if (path != null){
			new MediaScannerNotifier(this, path);
		}	
	}

	@Override
	public void CallbackSdCarBasicInFo(LogicWiFi.lgSdCarBasicInFo InFo) {
	}

	@Override
	public void CallbackSdCarFileInFo(LogicWiFi.lgSdCarFileInFo FileNodeArray) {
	}

	@Override
	public void CallbackSdCarState(LogicWiFi.lgSdCarStatusInFo SCSInFo) {
	}

	@Override
	public void CallbackSdCarDlState(LogicWiFi.lgSdCarDlState ScdlStatus) {
	}

	@Override
	public void CallbackUpgrade(int Percent, int statie) {
	}

	// ipAddress 1 selects the IJK path. frameWith and frameHeight are updated by both transports'
	// frame callbacks.
	private int ipAddress = 0, frameWith, frameHeight;

	/********************** 消息接收与监听 *******************************/
	
	// 对于不同板子做不同处理
	private int setImageChange() {
		mBoardId = mLogicWiFi.BoardID() >> 10;
		mImageId = mBoardId >> 6;

		return mImageId;
	}
	
	private final int FRAMECALLBACK = 0x11;
	// Created during field initialisation on the main thread, so its messages run there. Timer
	// threads and player callbacks post here instead of touching views directly.
	Handler UI_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// On each IJK frame, hides the IJK view and draws the last stored frameData into
			// video_view through doFrame.
			case FRAMECALLBACK:
				mVideoView.setVisibility(View.GONE);
				video_view.setVisibility(View.VISIBLE);
				// 渲染
				if ((frameWith > 0) && (frameHeight > 0)
						&& (frameData.length > 0)) {
					LogicWiFi.lgFrameInFo InFo = mLogicWiFi.new lgFrameInFo(frameWith,
							frameHeight);
					if (InFo != null) {
						video_view.doFrame(InFo, frameData);

					}

				}
				break;
			case TIME_UPDATE:
				record_time.setText(recordTime);
				break;

			// 盖头发送
			case 0x70:
				// Each tick of setForhead posts 112, which is 0x70, so this counts those ticks.
				// When preambleTicksLeft reaches 0 (20 ticks at 40 ms, about 800 ms of alternating
				// byte1/byte2) the preamble stops and the regular control loop starts.
				preambleTicksLeft--;
				if (preambleTicksLeft <= 0) {
					stopSend();

					startsendMsg();
				}
				break;

			default:
				break;
			}
		}
	};

	// 推流接收处理
	private IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener = new IjkVideoView.IVideoView.OnPreparedListener() {
		@Override
		public void onPrepared(IjkVideoView mp) {
			onStartPlayback();

		}
	};

	// Any player error triggers a teardown and a reconnect 500 ms later. Returning true marks the
	// error as handled.
	private IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener = new IjkVideoView.IVideoView.OnErrorListener() {
		@Override
		public boolean onError(IjkVideoView mp, int resultCode, int msg) {
			stopAndRestartPlayback();
			return true;

		}
	};

	// Both stay 0 until boradId reports nonzero values. They feed the IJK photo and recording size
	// rules.
	private int ijkboradId = 0,icType = 0;

	private IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener = new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
		@Override
		public void onReceivedRtcpSrData(IjkVideoView mp, byte[] data) {
		}
	};

	// revByte is the 5-byte flip packet. frameData holds the last IJK frame for UI_Handler.
	private byte[] frameData,revByte = new byte[5];
	private int mImageId = -1, mBoardId = -1, isMjx;
	private float mjxValue;
	
	private IjkVideoView.IVideoView.OnReceivedDataListener mReceivedDataListener = new IjkVideoView.IVideoView.OnReceivedDataListener() {
		@Override
		public void onReceivedData(IjkVideoView mp, byte[] data) {
			String cmd = new String(data, Charset.forName("utf-8"));
			if (cmd.equals("TAKE PHOTO")) {

			} else if (cmd.equals("RECORD VIDEO")) {

			}
		}
	};

	// On result 1, scans photopath plus the stored photoFileName plus ".jpg" and shows the
	// snapshot toast.
	private IjkVideoView.IVideoView.OnTookPictureListener mTookPictureListener = new IjkVideoView.IVideoView.OnTookPictureListener() {
		@Override
		public void onTookPicture(IjkVideoView mp, int resultCode, String path) {
			if (resultCode == 1) {
				if (photoFileName != null) {
					new MediaScannerNotifier(NewControlActivity.this, photopath+ photoFileName + ".jpg");
				}
				Toast.makeText(NewControlActivity.this, getString(R.string.snapshot),Toast.LENGTH_SHORT).show();
			}
		}
	};

	// Moves the result to the main looper. A negative code clears recording, 0 sets it, and a
	// positive code scans videoFileName and clears it.
	private IjkVideoView.IVideoView.OnRecordVideoListener mRecordVideoListener = new IjkVideoView.IVideoView.OnRecordVideoListener() {
		@Override
		public void onRecordVideo(IjkVideoView mp, final int resultCode,final String path) {
			Handler handler = new Handler(getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (resultCode < 0) {
						recording = false;
					} else if (resultCode == 0) {
						recording = true;
					} else {
						if (videoFileName != null) {

							new MediaScannerNotifier(NewControlActivity.this, videoFileName);


						}
						recording = false;
					}
				}
			});
		}
	};
	

	// Stores only the latest frame and size, then posts FRAMECALLBACK. If frames arrive faster
	// than the UI thread runs, each message draws whatever frameData holds at that moment.
	private IjkVideoView.IVideoView.OnReceivedFrameListener mReceivedFrameListener = new IjkVideoView.IVideoView.OnReceivedFrameListener() {
		@Override
		public void onReceivedFrame(IjkVideoView mp, final byte[] data, int w,
				int h, int format) {

			frameData = data;
			frameHeight = h;
			frameWith = w;

			if (frameData.length > 0 && frameWith > 0 && frameHeight > 0) {
				UI_Handler.sendEmptyMessage(FRAMECALLBACK);
			}

		}
	};

	// Releases the player when the stream ends, with no reconnect, unlike the error path.
	private IjkVideoView.IVideoView.OnCompletionListener mPlayerCompletionListener = new IjkVideoView.IVideoView.OnCompletionListener() {
		@Override
		public void onCompletion(IjkVideoView mp) {
			mVideoView.stopPlayback();
			mVideoView.release(true);
			mVideoView.stopBackgroundPlay();

		}
	};
	private int trackmode;
	// Loads the stored track mode, shows it as the image level, and sets the track translate time
	// to 2.3 s per step: mode 0 gives 2.3, mode 4 gives 11.5.
	private void initTrackmode()
	{
		trackmode= trackInfo.getInt("trackmode", 0);
		
		mTrackDistance.setImageLevel(trackmode);
		DrawingWithBezier_translate.Translate_Time = 2.3*(trackmode+1);
	}

	@Override
	public void boradId(int ic, int id) {
		if (id != 0 && ic != 0) {
			icType = ic;
			ijkboradId = id;
			Log.e("boradId ", "boradId " + ijkboradId);
		}

	}

	@Override
	public void lgHwEncoderStop() {
		if (mLogicWiFi.GetAVRecModel() == 1) {
			mLogicWiFi.StopRecord();
			if (videoFileName != null) {
				new MediaScannerNotifier(this, videoFileName);
			}
		}
	}

	@Override
	public void lgHwEncoderSpsPps(byte[] sps, byte[] pps, final  int w, final int h) {
		if ((w > 0) && (h > 0) && (sps.length > 0) && (pps.length > 0) && videoFileName != null) {
			Log.e(" w ","w " + w + " h " +h);
			startRecord = mLogicWiFi.StartAppRecord(w, h, true, videoFileName);
			mLogicWiFi.RecSpsPps(sps, pps);
		}
	}
	
	@Override
	public void lgHwEncoderH264(final byte[] h264, final long pts, final int keyFrame) {
		if (mLogicWiFi.GetAVRecModel() == 1) {
			if (h264.length > 0 && pts > 0) {
				mLogicWiFi.RecH26(h264, pts, keyFrame);	
			}
		}
	}
	
	// Created in onCreate with the camera host. onDestroy closes it if present.
	private FirmwareUpdateManager updateManager;

}
