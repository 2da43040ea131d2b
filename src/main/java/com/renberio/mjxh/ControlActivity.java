/*
 * Runs the flight-control screen: it shows the live camera picture, turns the on-screen sticks
 * (AirSld) and trim bars (Seekbar_package) into a 14-byte frame, and sends that frame over the
 * camera manager's serial link every 20 ms once the start button is on. Callbacks from
 * CameraManage (on_connect, on_video, on_record) are turned into message codes and handled in
 * UI_Handler, which changes views and starts or stops playback, the serial link and recording. The
 * targets array is shared: button handlers set or flip flag bits in bytes 10 to 12 on the UI
 * thread, while the send timer fills the stick bytes and the checksum on its own thread. The
 * control mode stored under "values" and the throttle rest value (64 when thromiddle, else 0)
 * decide how the sticks map and when leaving or starting is allowed.
 */
package com.renberio.mjxh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.ffcamlib.MyToast;
import com.renberio.mjxhtrack.DrawingWithBezier_translate;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements CameraManage.live_ui_listerner so the shared camera manager can report connection,
 * video and recording events to this activity.
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class ControlActivity extends Activity implements CameraManage.live_ui_listerner {

	// Read once when the object is built, so MainActivity must have set mwidth and mheight before
	// this activity starts; all sizes in initLayout come from these two values.
	private int screenWidth = MainActivity.mwidth;
	private int screenHeight = MainActivity.mheight;
	// Half the screen width; initLayout gives it to the right-hand view used for side-by-side
	// display.
	private int videosize;

	// Control mode 1 to 4, loaded from the "values" preference by slidercurrent; it decides which
	// stick and trim bar drives which channel.
	public static int selectmode;

	private FrameLayout ctrllayout;
	private FrameLayout sliderlayout;
	private LinearLayout sidelayout;
	private LinearLayout toplayout;
	private LinearLayout bottomlayout;
	
	private ImageView hidebtn;
	private ImageView turn180;
	private ImageView turn360;
	private ImageView speedbtn;
	private ImageView gravity;
	private ImageView headbtn;
	private ImageView homebtn;
	private ImageView lightbtn;
	private ImageView ctrlback;
	private ImageView takeoff;
	private ImageView startbtn;
	private ImageView englishstart;
	private ImageView landingbtn;
	private ImageView wifi;
	private ImageView trackbtn;
	private ImageView thromodebtn;
	private ImageView mytouch;
	private ImageView modebtn;
	private ImageView mTitle;
	private ImageView mBack;
	private ImageView mMovja_iv;
	private ImageView mMovja_ivr;
	
	private ImageView d3btn;
	private ImageView record;
	public static ImageView trackball;
	
	private Seekbar_package package1;
	private Seekbar_package package2;
	private Seekbar_package package3;
	private Seekbar_package package4;
	// Static so other classes can reach the left and right sticks; initLayout places show1 on the
	// left and show2 mirrored on the right.
	public static AirSld show1;
	public static AirSld show2;
	private TextView upl;
	private TextView leftl;
	private TextView upr;
	private TextView leftr;
	public double sldmarginleft;
	public double sldmargintop;
	public double textsize;
	private float slidersize;

	SurfaceView video_view;
	public SurfaceView video_view_r;
	// Taken from the application, so the connection outlives this activity; onCreate checks
	// connect_status to decide between a fresh connect and reuse.
	public  CameraManage camera_mgr =MyApplication.camera;
	private String photopath = FileManageSys.get_snapshot_path();
	private String videopath = FileManageSys.get_record_path();
	private Toast toast = null;
	private boolean turncount = false;
	private String str = "save=1\0reinit_camera=1\0flip=";
	private String tmp = "";
	// Control frame: byte 0 is 0xff, byte 1 is 0x02, bytes 2 to 5 come from the sticks, 6 to 9
	// from the trim bars, 10 to 12 hold function flags and byte 13 the checksum.
	public byte[] targets = new byte[14];
	private Accelerate acc;

	private boolean speedbool = false;
	private boolean trackbool = false;
	private boolean headbool = false;
	private boolean backhome = false;
	private boolean lightbool = false;
	private boolean landingbool = false;
	private boolean startbtnbool = false;

	private WifiStateReceiver wifistatereceiver = null;
	private IntentFilter filter;
	private boolean wifiFlag = false;
	private SharedPreferences userInfo;
	private SharedPreferences trackInfo;
	// While true, the back key, the back button and the start button are all ignored.
	public boolean touchdown = false;
	// True means the throttle rests at 64, false means it rests at 0; the back and start checks
	// and initcurrent all branch on it.
	public boolean thromiddle = false;
	
	
	public boolean takeoffbool = false;
	// Takeoff pulse timer; timel, timer and timere below drive the landing pulse, the recording
	// clock and the one-key pulse.
	private Timer timert;
	private Timer timel;
	private Timer timer;
	private Timer timere;
	private int sec = 0;
	private int min = 0;
	private String secondText;
	private String minuteText;
	private TextView record_time;
	private LinearLayout backlayout;
	private LinearLayout mTrackDistanceLayout;
	private ImageView mTrackDistance;
	// Holds selectmode while track mode forces mode 2, so onTrackClick can put it back.
	private static int currentMode = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_control);
		((MyApplication)getApplication()).setControlView(this);
		initView();
		// trackInfo and userInfo open the same preferences file; trackInfo must be set before
		// initTrackmode reads it.
		trackInfo = getSharedPreferences("test_info", Context.MODE_PRIVATE);
		initTrackmode();
		initLayout();
		wifistatereceiver = new WifiStateReceiver(ControlActivity.this, wifi);
		filter = new IntentFilter();
		filter.addAction("android.net.wifi.RSSI_CHANGED");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		// wifiFlag pairs this register with the single unregister in onDestroy.
		if (!wifiFlag) {
			wifiFlag = true;
			registerReceiver(wifistatereceiver, filter);
		}
		userInfo = getSharedPreferences("test_info", Context.MODE_PRIVATE);
		// The high-speed choice persists between sessions; only the icon is set here, and the bit
		// itself goes into byte 10 when startsendMsg runs.
		speedbool = userInfo.getBoolean("highspeed", false);
		if (!speedbool)
			speedbtn.setImageResource(R.drawable.hl_nor);
		else
			speedbtn.setImageResource(R.drawable.hl_sel);
		camera_mgr.set_live_listener(this);
		camera_mgr.setContext(this);
		camera_mgr.set3dDisplay(false);
		// Without a connection, connect() is started and the CONNECTED message later opens the
		// serial link and plays video; with one, both are done at once.
		if (!camera_mgr.connect_status) {
			camera_mgr.connect();
		} else {
			camera_mgr.openSerial();
			camera_mgr.set_video_view(video_view);
		}
		File photofolder = new File(photopath);
		File videofolder = new File(videopath);
		if (!photofolder.exists())
			photofolder.mkdirs();
		if (!videofolder.exists())
			videofolder.mkdirs();
		// slidercurrent sets the mode mapping first, then enddronestate dims and locks every
		// control until the start button is pressed.
		slidercurrent();
		enddronestate();
		d3btn.setOnClickListener(new D3Listener());
		modebtn.setOnClickListener(new ModeListener());
		gravity.setOnClickListener(new GravityListener());
		takeoff.setOnTouchListener(takeoffclk);
		englishstart.setOnTouchListener(englishstartclk);
		landingbtn.setOnTouchListener(landingclk);

		headbool = false;
		backhome = false;
		// lightbool starts true, which makes startsendMsg put 0x01 into byte 12.
		lightbool = true;
		thromiddle = true;
		takeoffbool = false;
		landingbool = false;
		startbtnbool = false;
		
		// Asks for write access through AndPermission with request code 100; the rationale dialog
		// lets the user retry or cancel, and the shared listener only acts on code 200.
		AndPermission.with(this)
		.requestCode(100).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                // 这里使用一个Dialog询问用户是否继续授权。
                AlertDialog.newBuilder(ControlActivity.this).setTitle("友好提醒").setMessage("你已拒绝过存储权限！再次拒绝您将无法存储照片录像，请慎重选择").setPositiveButton("再次尝试授权 ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 如果用户继续：执行
                        rationale.resume();
                    }
                }).setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 如果用户中断：终止
                        rationale.cancel();
                    }
                }).show();
            }
        }
        ).callback(listener)
                                                     .start();			
		
		// Same request flow for read access, again under request code 100.
		AndPermission.with(this)
		.requestCode(100).permission(Manifest.permission.READ_EXTERNAL_STORAGE)
        .rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                // 这里使用一个Dialog询问用户是否继续授权。
                AlertDialog.newBuilder(ControlActivity.this).setTitle("友好提醒").setMessage("你已拒绝过存储权限！再次拒绝您将无法存储照片录像，请慎重选择").setPositiveButton("再次尝试授权 ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 如果用户继续：执行
                        rationale.resume();
                    }
                }).setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 如果用户中断：终止
                        rationale.cancel();
                    }
                }).show();
            }
        }
        ).callback(listener)
                                                     .start();			
		
	}

	@SuppressLint("ClickableViewAccessibility") private void initLayout(){
		// The main view takes the full width; the right view gets half for side-by-side mode.
		videosize = screenWidth / 2;
		video_view.getLayoutParams().width = screenWidth;
		video_view_r.getLayoutParams().width = videosize;
		sidelayout.getLayoutParams().width = (int) (screenWidth * 0.1);
		toplayout.getLayoutParams().width = (int) (screenWidth * 0.9);
		// Both bars are 9% of screen height, and each button is 1.8 times that wide: on a
		// 1080-pixel-high screen the bar is 97 px and a button 174 px.
		toplayout.getLayoutParams().height = (int) (screenHeight * 0.09);
		hidebtn.getLayoutParams().width = (int) (toplayout.getLayoutParams().height * 1.8);
		turn180.getLayoutParams().width = (int) (toplayout.getLayoutParams().height * 1.8);
		turn360.getLayoutParams().width = (int) (toplayout.getLayoutParams().height * 1.8);
		speedbtn.getLayoutParams().width = (int) (toplayout.getLayoutParams().height * 1.8);
		gravity.getLayoutParams().width = (int) (toplayout.getLayoutParams().height * 1.8);
		headbtn.getLayoutParams().width = (int) (toplayout.getLayoutParams().height * 1.8);
		homebtn.getLayoutParams().width = (int) (toplayout.getLayoutParams().height * 1.8);
		lightbtn.getLayoutParams().width = (int) (toplayout.getLayoutParams().height * 1.8);
		bottomlayout.getLayoutParams().width = (int) (screenWidth * 0.9);
		bottomlayout.getLayoutParams().height = (int) (screenHeight * 0.09);
		ctrlback.getLayoutParams().width = (int) (bottomlayout.getLayoutParams().height * 1.8);
		takeoff.getLayoutParams().width = (int) (bottomlayout.getLayoutParams().height * 1.8);
		// Uses the top bar's height, which equals the bottom bar's since both are 9% of screen
		// height.
		englishstart.getLayoutParams().width = (int) (toplayout.getLayoutParams().height * 1.8);
		startbtn.getLayoutParams().width = (int) (bottomlayout.getLayoutParams().height * 1.8);
		landingbtn.getLayoutParams().width = (int) (bottomlayout.getLayoutParams().height * 1.8);
		wifi.getLayoutParams().width = (int) (bottomlayout.getLayoutParams().height * 1.8);
		float scale = getResources().getDisplayMetrics().density;
		// Converts 10 dp to pixels, with 0.5 added for rounding.
		double timedp = 10 * scale + 0.5f;
		// Centres the clock in one eighth of the bottom bar: with a 1728 px bar and a 97 px
		// height, (216 - 174.6) / 2 = 20.7 px, plus the 10 dp margin.
		double timeleft = timedp
				+ (bottomlayout.getLayoutParams().width / 8 - bottomlayout.getLayoutParams().height
						* 1.8) / 2;
		double timetop = timedp + bottomlayout.getLayoutParams().height;
		LayoutParams paramstime = setlayout(timeleft, timetop,
				bottomlayout.getLayoutParams().height * 1.8,
				bottomlayout.getLayoutParams().height);
		record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.05));
		record_time.setLayoutParams(paramstime);
		slidersize = show1.airsize;
		// screenHeight / 8 is integer division before it becomes a double; the top margin centres
		// the stick vertically, so 1080 high with a 600 px stick gives 240.
		sldmarginleft = screenHeight / 8;
		sldmargintop = (screenHeight - slidersize) / 2;
		textsize = screenHeight * 0.035;

		LayoutParams paramsshow1 = setlayout(sldmarginleft, sldmargintop,
				slidersize, slidersize);
		show1.setLayoutParams(paramsshow1);
		// The "up" label sits at the stick's top centre and the "left" label at its left middle,
		// each pulled back by one text size.
		LayoutParams paramsupl = setlayout(sldmarginleft + slidersize / 2
				- textsize, sldmargintop, 0, 0);
		upl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		upl.setLayoutParams(paramsupl);
		LayoutParams paramsleftl = setlayout(sldmarginleft, sldmargintop
				+ slidersize / 2 - textsize, 0, 0);
		leftl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		leftl.setLayoutParams(paramsleftl);

		// Mirrors show1 inside the area left of the side bar: 1920 wide with a 192 px side bar,
		// 135 margin and 600 px stick gives 993.
		double show2marginleft = screenWidth - sidelayout.getLayoutParams().width
				- sldmarginleft - slidersize;
		LayoutParams paramsshow2 = setlayout(show2marginleft, sldmargintop,
				slidersize, slidersize);
		show2.setLayoutParams(paramsshow2);
		LayoutParams paramsupr = setlayout(slidersize / 2 + show2marginleft - textsize,
				sldmargintop, 0, 0);
		upr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		upr.setLayoutParams(paramsupr);
		LayoutParams paramsleftr = setlayout(
				show2marginleft,
				sldmargintop + slidersize / 2 - textsize, 0, 0);
		leftr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textsize);
		leftr.setLayoutParams(paramsleftr);

		// Trim bars sit 5% of screen height below the sticks, and package2 is centred under show1.
		double top = sldmargintop + slidersize + screenHeight * 0.05;
		double package2left = sldmarginleft + slidersize / 2
				- package2.seekbarwidth / 2.0;
		LayoutParams paramspg1 = setlayout(-package1.seekbarwidth / 2.0
				+ package1.seekbarheight * 2.0 / 3.0, (screenHeight - package1.seekbarheight) / 2.0, 0, 0);
		package1.setLayoutParams(paramspg1);
		LayoutParams paramspg2 = setlayout(package2left, top, 0, 0);
		package2.setLayoutParams(paramspg2);
		LayoutParams paramspg3 = setlayout(
				screenWidth - sidelayout.getLayoutParams().width - package2left - package3.seekbarwidth, top, 0, 0);
		package3.setLayoutParams(paramspg3);
		LayoutParams paramspg4 = setlayout(screenWidth-sidelayout.getLayoutParams().width-package4.seekbarwidth / 2.0 - package4.seekbarheight
				* 2.0 / 3.0, (screenHeight - package4.seekbarheight) / 2.0, - screenWidth, 0);
		package4.setLayoutParams(paramspg4);
	}
	
	// Binds every view field, so it must run before initLayout, slidercurrent or any listener
	// touches them; onCreate calls it first.
	@SuppressLint("ClickableViewAccessibility") private void initView() {
		mTrackDistanceLayout = (LinearLayout) findViewById(R.id.distance_ll);
		trackball = (ImageView) findViewById(R.id.contrackball);
		backlayout = (LinearLayout) findViewById(R.id.back_ll);
		mTrackView = (DrawingWithBezier_translate) findViewById(R.id.contrackview);
		mTitle = (ImageView) findViewById(R.id.contracktitle);
		mBack = (ImageView) findViewById(R.id.contrackback);
		mTrackDistance = (ImageView) findViewById(R.id.condistancerate);
		
		video_view = (SurfaceView) findViewById(R.id.control_sView);
		video_view_r = (SurfaceView) findViewById(R.id.control_sView_r);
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

	@Override
	protected void onResume() {
		super.onResume();
		// Listener, context and video view are set again because onPause cleared the view and
		// another activity may have taken the listener.
		camera_mgr.set_live_listener(this);
		camera_mgr.setContext(this);
		camera_mgr.set_video_view(video_view);
		// Already playing: show the video views again and redraw the last frame; connected but not
		// playing: start playback.
		if (camera_mgr.play_status) {
			video_view.setVisibility(View.VISIBLE);
			if (camera_mgr.d3_view)
				video_view_r.setVisibility(View.VISIBLE);
			camera_mgr.show_last_view();
		}
		if (camera_mgr.connect_status && !camera_mgr.play_status) {
			camera_mgr.play_video(video_view);
		}

	}
	
	private void startsendMsg() {
		// Byte 10 is rebuilt on every start, so flip, takeoff, landing and one-key bits set
		// earlier are dropped. The headless bit 0x02 and the speed bit 0x04 are set again from
		// headbool and speedbool.
		targets[10] = (byte) (headbool ? 0x02 : 0x00);
		if (!speedbool)
			targets[10] = (byte) (targets[10] & 0xfb);
		else
			targets[10] = (byte) (targets[10] | 0x04);
		// Byte 11 starts at 0x20, with the return-home bit 0x01 while backhome is set; byte 12 is
		// 0x01 while lightbool, which onCreate sets to true, holds.
		targets[11] = (byte) (backhome ? 0x21 : 0x20);
		targets[12] = (byte) (lightbool ? 0x01 : 0x00);
		// A new timer is made for each start, and StartWhetherOrNot cancels it on stop.
		timersend = new Timer();
		// Sends the control frame to the serial port every 20 ms
		timersend.schedule(new TimerTask() {
			@Override
			public void run() {
				// The header and all stick and trim values are read again on each tick, so the
				// latest touch positions go out.
				targets[0] = (byte) 0xff;
				targets[1] = (byte) 0x02;
				targets[2] = (byte) AirSld.thro;
				targets[3] = (byte) AirSld.rudd;
				targets[4] = (byte) AirSld.elev;
				targets[5] = (byte) AirSld.aile;
				targets[6] = (byte) Seekbar_package.thro;
				targets[7] = (byte) Seekbar_package.aile;
				targets[8] = (byte) Seekbar_package.elev;
				targets[9] = (byte) Seekbar_package.rudd;
				// Adds bytes 1 to 12 as signed values and keeps the low 7 bits: with 2, four
				// sticks at 64, zero trims, 0, 0x20 and 1, the sum is 291 and the checksum 291 &
				// 0x7F = 35.
				targets[13] = (byte) ((targets[1] + targets[2] + targets[3]
						+ targets[4] + targets[5] + targets[6] + targets[7]
						+ targets[8] + targets[9] + targets[10] + targets[11]
						+ targets[12]) & 0x7F);
				camera_mgr.serialWrite(targets, targets.length);
				// Prints each frame, which means 50 lines a second while sending.
				System.out.println(targets[0] + " " + targets[1] + " "
						+ targets[2] + " " + targets[3] + " " + targets[4]
						+ " " + targets[5] + " " + targets[6] + " " + targets[7]
						+ " " + targets[8] + " " + targets[9] + " " + targets[10]
						+ " " + targets[11] + " " + targets[12]+ " " +  targets[13]);
			}
		}, 0, 20);

	}
	
	// Result callbacks for AndPermission requests; both branches only act when the request code is
	// 200.
	private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
            if(requestCode == 200) {
            	Toast.makeText(ControlActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if(requestCode == 200) {
                // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                if (AndPermission.hasAlwaysDeniedPermission(ControlActivity.this, deniedPermissions)) {
                    // 第一种：用AndPermission默认的提示语。
                	SettingService settingService = AndPermission.defineSettingDialog(
                			ControlActivity.this,400);

                    settingService.execute();

                    settingService.cancel();
                }
            }
        }
    };	

	
	// Built in a field initializer, so it is bound to the main thread's looper; the event
	// callbacks and the recording clock post codes here so all view changes happen on that thread.
	Handler UI_Handler = new Handler() {
		@Override
		@SuppressLint("UseValueOf")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Code 1 comes from on_connect with status 1 and only hands this handler to
				// ObtainBaudRate.BaudRate.
				ObtainBaudRate.BaudRate(UI_Handler);
				break;
			case CameraManage.DISCONNECT:
				// Recording is stopped before playback so the recording ends first; then the views
				// are hidden, play_status is reset and the serial link closed.
				if (camera_mgr.record_status()) {
					camera_mgr.stopRecord();
				}
				if (camera_mgr.play_status) {
					camera_mgr.stop_video();
					video_view.setVisibility(View.GONE);
					video_view_r.setVisibility(View.GONE);
					camera_mgr.play_status = false;
					camera_mgr.closeSerial();
				}
				System.out.println("CameraManage.DISCONNECT");
				break;
			case CameraManage.PALY:
				System.out.println("CameraManage.PALY");
				break;
			case CameraManage.STOP:
				video_view.setVisibility(View.GONE);
				video_view_r.setVisibility(View.GONE);
				if (camera_mgr.record_status()) {
					camera_mgr.stopRecord();
				}
				System.out.println("CameraManage.STOP");
				break;
			case CameraManage.SHOW:
				video_view.setVisibility(View.VISIBLE);
				if (camera_mgr.d3_view){
					video_view_r.setVisibility(View.VISIBLE);
				}
				System.out.println("CameraManage.SHOW");
				break;
			// Code 6 comes from on_record when recording starts: it marks the button and starts
			// the one-second clock; code 7 undoes this and resets the text.
			case 6:
				record.setImageResource(R.drawable.video_sel);
				record_time.setVisibility(View.VISIBLE);
				StartTimerTask();
				break;
			case 7:
				StopTimerTask();
				record_time.setVisibility(View.GONE);
				record_time.setText(R.string.time);
				record.setImageResource(R.drawable.video_nor);

				break;
			case CameraManage.CONNECTED:
				// Second half of the connect path begun in onCreate: serial link first, then
				// playback into the main view.
				camera_mgr.openSerial();
				camera_mgr.play_video(video_view);
				System.out.println("CameraManage.CONNECTED");
				
				break;
			case CameraManage.RESTART:
				// Clearing connect_status makes the next onCreate call connect() again instead of
				// reusing the link.
				camera_mgr.connect_status = false;
				toast = Toast.makeText(ControlActivity.this, getString(R.string.baudreset),
						Toast.LENGTH_LONG);
				toast.show();
				break;
			case 100:
				record_time.setText(minuteText+":"+secondText);
				break;
			default:
				break;
			}
		}
	};
	
	// Toggles side-by-side display, but only while video plays; turning it on halves the main view
	// and shows the right view, and turning it off restores full width.
	private class D3Listener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if (camera_mgr.play_status) {
				boolean d3bool = camera_mgr.get3dDisplay();
				if (!d3bool){
					camera_mgr.set3dDisplay(true);
					video_view.getLayoutParams().width = screenWidth / 2;
					camera_mgr.set_3dview(video_view, video_view_r);
					video_view_r.setVisibility(View.VISIBLE);
					d3btn.setImageResource(R.drawable.d3_sel);
					sliderlayout.setVisibility(View.GONE);
					ctrllayout.setEnabled(true);
					// XOR toggles bit 0x10: 0x20 becomes 0x30, the same value hidebtn writes when
					// it hides the slider layer.
					targets[11] ^= 0x10;
				}else{
					video_view.getLayoutParams().width = screenWidth;
					camera_mgr.set_3dview(video_view, video_view_r);
					video_view_r.setVisibility(View.GONE);
					camera_mgr.set3dDisplay(false);
					d3btn.setImageResource(R.drawable.d3_nor);
				}
				
			}
		}
	}
	

	// Toggles the static AirSld.gravitymode; each switch-on builds a new Accelerate, and onPause
	// also switches it off.
	class GravityListener implements OnClickListener{	
		@Override
		public void onClick(View v) {
			if(!AirSld.gravitymode){
				gravity.setImageResource(R.drawable.gravity_sel);
				acc = new Accelerate(ControlActivity.this);
				acc.startGravity();
				AirSld.gravitymode = true;
			}else{
				acc.endGravity();
				gravity.setImageResource(R.drawable.gravity_nor);
				AirSld.gravitymode = false;
			}
			
		}
		
	}
	
	class ModeListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Cycles the stored mode 1 to 2 to 3 to 4 and back to 1; a mode outside 1 to 4 writes
			// nothing.
			if (selectmode == 1) {
				userInfo.edit().putInt("values", 2).apply();
			} else if (selectmode == 2) {
				userInfo.edit().putInt("values", 3).apply();
			} else if (selectmode == 3) {
				userInfo.edit().putInt("values", 4).apply();
			} else if (selectmode == 4) {
				userInfo.edit().putInt("values", 1).apply();
			}
			// slidercurrent reads the new mode back and remaps, then initcurrent moves the
			// throttle position to the stick that now carries throttle.
			slidercurrent();
			initcurrent();
		}
	}
	
	private void slidercurrent() {
		// Defaults to mode 1 when nothing is stored.
		selectmode = userInfo.getInt("values", 1);
		// Both outer trim bars are reset to visible and clickable first, so the bar dimmed by the
		// previous mode does not stay locked.
		package1.setbarAlpha(255);
		package4.setbarAlpha(255);
		package1.setbarClick(true);
		package4.setbarClick(true);
		// Modes 1 and 3 put throttle on the right stick and lock package4; modes 2 and 4 put it on
		// the left stick and lock package1.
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
		// Each trim bar rebuilds itself for its new seekbarmode.
		package1.initView();
		package2.initView();
		package3.initView();
		package4.initView();
	}

	private void initcurrent() {
		// Centred-throttle mode puts all four channels at 64 and both knobs at the middle: a 600
		// px stick with radius 100 gives 250.
		if (thromiddle) {
			AirSld.elev = AirSld.aile = AirSld.thro = AirSld.rudd = 64;
			show1.currentY = (slidersize - show1.radius) / 2;
			show1.currentX = (slidersize - show1.radius) / 2;
			show2.currentY = (slidersize - show1.radius) / 2;
			show2.currentX = (slidersize - show1.radius) / 2;
		} else {
			// Otherwise throttle keeps its value and only the other three channels go back to 64.
			AirSld.elev = AirSld.aile = 64;
			AirSld.rudd = 64;
			// The old throttle stick's Y is copied to the new one: going from mode 4 to 1 moves it
			// from show1 to show2, and from 1 to 2 it moves it from show2 to show1.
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
		// postInvalidate asks both sticks to redraw with the new knob positions.
		show1.postInvalidate();
		show2.postInvalidate();
	}

	// Sets flag back to true after one second, so takephoto allows at most one snapshot per
	// second.
	private class TimeThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean flag = true;

	public void takephoto() {
		if (flag) {
			setFlag();
			camera_mgr.snapshot();
			new TimeThread().start();
		}
	}

	private synchronized void setFlag() {
		flag = false;
	}

	public void onControlClick(View view) {
		switch (view.getId()) {
		case R.id.condistancerate:
			// Cycles the track mode through 0 to 4: 3 stores 4, and 4 stores -1 + 1 = 0.
			if (trackmode == 4){ 
				trackmode = -1;
			}
			trackInfo.edit().putInt("trackmode", trackmode + 1).apply();
			initTrackmode();
			break;
		case R.id.control_framelayout:
			// Showing the slider layer disables the frame and writes the whole of byte 11, so any
			// other bit in it, such as the return-home bit 0x01, is replaced.
			sliderlayout.setVisibility(View.VISIBLE);
			ctrllayout.setEnabled(false);
			targets[11] = 0x20;
			break;
		case R.id.hidebtn:
			sliderlayout.setVisibility(View.GONE);
			ctrllayout.setEnabled(true);
			targets[11] = 0x30;
			break;
		case R.id.control_photo:
			takephoto();
			MyToast.showtoast(this, "snapshot");
			break;
		case R.id.control_turn180:
			if (camera_mgr.play_status){
				// Sends the NUL-terminated ASCII name "flip", so the character count given as
				// length equals the byte count.
				String getpm="flip\0";
				 camera_mgr.getParams(getpm.getBytes(), getpm.length());
			}	
			break;
		case R.id.control_scanfiles:
		    Intent intent = new Intent();
			intent.setClass(this, ScanActivity.class);
			startActivity(intent);
			break;
		case R.id.control_video:
			// Only toggles recording while video plays; the on_record callback then updates the
			// button and clock.
			if (camera_mgr.play_status) {
				if (!camera_mgr.record_status())
					camera_mgr.startRecord();
				else
					camera_mgr.stopRecord();
			}
			break;
		case R.id.controlback:
			// Leaving is only allowed when the throttle rests: 64 with a centred throttle, 0
			// otherwise.
			if (!touchdown) {
				if (thromiddle && AirSld.thro == 64) {
					finish();
					overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_down);
				} else if (!thromiddle && AirSld.thro == 0) {
					finish();
					overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_down);
				}
			}

			break;
		case R.id.startbtn:
			// Uses the same throttle-at-rest check before the start button can switch sending on
			// or off.
			if (!touchdown) {
				if (thromiddle && AirSld.thro == 64) {
					StartWhetherOrNot();
				} else if (!thromiddle && AirSld.thro == 0) {
					StartWhetherOrNot();
				}
			}

			break;

		case R.id.trackbtn:
			// Track mode hides every control except the left stick, saves the current mode and
			// forces mode 2 before remapping.
			if (!trackbool) {
				trackbool = true;
				mTitle.setVisibility(View.VISIBLE);
				mBack.setVisibility(View.VISIBLE);
				backlayout.setVisibility(View.GONE);
				mTrackDistanceLayout.setVisibility(View.VISIBLE);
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
				if(selectmode == 1 || selectmode == 2 || selectmode == 3 || selectmode == 4){
					userInfo.edit().putInt("values", 2).apply();
				}
				slidercurrent();
				initcurrent();
			}

			break;

		default:
			break;
		}
	}
	public void onTrackClick(View view){
		switch (view.getId()) {
		case R.id.contrackback:
			if(trackbool){
				trackbool = false;
				mTitle.setVisibility(View.GONE);
				mBack.setVisibility(View.GONE);
				backlayout.setVisibility(View.VISIBLE);
				mTrackDistanceLayout.setVisibility(View.GONE);
				toplayout.setVisibility(View.VISIBLE);
				sidelayout.setVisibility(View.VISIBLE);
				package1.setVisibility(View.VISIBLE);
				package2.setVisibility(View.VISIBLE);
				package3.setVisibility(View.VISIBLE);
				package4.setVisibility(View.VISIBLE);
				show2.setVisibility(View.VISIBLE);
				upr.setVisibility(View.VISIBLE);
				leftr.setVisibility(View.VISIBLE);
				mTrackView.cleanTrack();
				mTrackView.setVisibility(View.GONE);
				if(camera_mgr.record_status()){
					record_time.setVisibility(View.VISIBLE);
				}
				// The saved mode is only written back if the mode is still 2.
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

	public void onClickFunc(View view) {
		switch (view.getId()) {
		case R.id.turnup:
			// Flips bit 0x08 of byte 10; startsendMsg clears it on the next start.
			targets[10] ^= 8;
			break;
		case R.id.headbtn:
			if (!headbool) {
				headbool = true;
				headbtn.setImageResource(R.drawable.nohead_sel);
			}

			else {
				headbool = false;
				headbtn.setImageResource(R.drawable.nohead_nor);
				// Turning headless off also clears return-home, since the comeback button only
				// works while headless is on.
				if (backhome) {
					backhome = false;
					homebtn.setImageResource(R.drawable.comeback_nor);
					targets[11] ^= 1;
				}

			}
			// Flips bit 0x02 of byte 10 in both branches, in step with headbool.
			targets[10] ^= 2;
			break;
		case R.id.comeback:
			// Return-home only toggles while headless is on; bit 0x01 of byte 11 follows backhome.
			if (headbool) {
				if (!backhome) {
					backhome = true;
					homebtn.setImageResource(R.drawable.comeback_sel);
				} else {
					backhome = false;
					homebtn.setImageResource(R.drawable.comeback_nor);

				}
				targets[11] ^= 1;
			}
			break;
		case R.id.lightbtn:
			// Byte 12 carries the light state as 0x00 or 0x01.
			if (lightbool) {
				targets[12] = 0x00;
				lightbtn.setImageResource(R.drawable.light_nor);
				lightbool = false;
			} else {
				targets[12] = 0x01;
				lightbtn.setImageResource(R.drawable.light_sel);
				lightbool = true;
			}
			break;
		case R.id.speedbtn:
			// Sets or clears bit 0x04 of byte 10 and stores the choice; apply updates the
			// in-memory value at once, so the read back returns the value just written.
			if (!speedbool) {
				targets[10] = (byte) (targets[10] | 0x04);
				userInfo.edit().putBoolean("highspeed", true).apply();
				speedbtn.setImageResource(R.drawable.hl_sel);
				speedbool = userInfo.getBoolean("highspeed", true);
			} else {
				targets[10] = (byte) (targets[10] & 0xfb);
				userInfo.edit().putBoolean("highspeed", false).apply();
				speedbtn.setImageResource(R.drawable.hl_nor);
				speedbool = userInfo.getBoolean("highspeed", false);
			}
			break;
		default:
			break;
		}
	}

	// Clears return-home from outside; the XOR only runs while backhome is true, so bit 0x01 flips
	// from set to clear.
	public void cacelReturn() {
		if (backhome) {
			homebtn.setImageResource(R.drawable.comeback_nor);
			targets[11] ^= 1;
			backhome = false;
		}

	}

	// Builds absolute placement through margins, cut to whole pixels; a width or height of 0
	// leaves WRAP_CONTENT, so a true zero size cannot be asked for.
	private LayoutParams setlayout(double marginleft, double margintop,
			double width, double height) {
		LayoutParams paramsz = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsz.setMargins((int) marginleft, (int) margintop, 0, 0);
		if (width != 0)
			paramsz.width = (int) width;
		if (height != 0)
			paramsz.height = (int) height;
		return paramsz;
	}

	// Dims to alpha 100 and disables every flight control while sending is off; photo, video, back
	// and start buttons are left alone.
	private void enddronestate() {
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

	private void startdronestate() {
		turn360.setAlpha(255);
		speedbtn.setAlpha(255);
		gravity.setAlpha(255);
		headbtn.setAlpha(255);
		homebtn.setAlpha(255);
		lightbtn.setAlpha(255);
		modebtn.setAlpha(255);
		// The throttle-mode button stays dim and disabled even after start.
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

		// Called last so the locked trim bar of the current mode drops back to alpha 50 and
		// unclickable after the blanket reset to 255.
		slidercurrent();
	}

	@Override
	public void on_video(int error, int res) {
		System.out.println("--------------on_video: " + res);
		switch (res) {
		case CameraManage.PALY:
			UI_Handler.sendEmptyMessage(CameraManage.PALY);
			break;
		case CameraManage.STOP:
			UI_Handler.sendEmptyMessage(CameraManage.STOP);
			break;
		case CameraManage.SHOW:
			UI_Handler.sendEmptyMessage(CameraManage.SHOW);
			break;
		default:
			break;
		}
	}

	@Override
	public void on_connect(int error, int res) {
		System.out.println("--------: " + error + ", status: " + res);
		// Status 1 leads to code 1; any other status is treated as a disconnect.
		switch (res) {
		case 1:
			UI_Handler.sendEmptyMessage(1);

			break;
		default:
			UI_Handler.sendEmptyMessage(CameraManage.DISCONNECT);

			break;
		}
	}

	@Override
	public void on_record(int result) {
		// A result of 1 or more means recording started (code 6); anything lower means it stopped
		// (code 7).
		if (result >= 1) {
			UI_Handler.sendEmptyMessage(6);
		} else {
			UI_Handler.sendEmptyMessage(7);
		}
	}

	private void StartTimerTask() {
		sec = 0;
		min = 0;
		secondText = null;
		minuteText = null;
		timer = new Timer();
		// Ticks every second on the timer's thread and formats two digits each: 65 seconds gives
		// min 1, sec 5 and the text "01:05"; code 100 shows it on the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sec++;
				if (sec == 60) {
					sec = 0;
					min++;
					// Recording is stopped once the clock reaches 60 minutes.
					if (min == 60) {
						camera_mgr.stopRecord();
					}
				}
				minuteText = "" + min;
				secondText = "" + sec;
				if (sec < 10) {
					secondText = "0" + sec;
				}
				if (min < 10) {
					minuteText = "0" + min;
				}
				android.os.Message message = new android.os.Message();
				message.what = 100;
				UI_Handler.sendMessage(message);
			}
		}, 1000, 1000);
	}

	private void StopTimerTask() {
		timer.cancel();
	}

	public void StartWhetherOrNot() {

		// Start unlocks the controls and begins the 20 ms frames; stop locks them and cancels the
		// send timer, so no frames go out.
		if (!startbtnbool) {
			startbtnbool = true;
			startbtn.setImageResource(R.drawable.ctrlrise_sel);
			startdronestate();
			startsendMsg();
		} else {
			startbtnbool = false;
			startbtn.setImageResource(R.drawable.ctrlrise_nor);
			enddronestate();
			timersend.cancel();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaches the video view and ends recording and gravity mode, so neither keeps running
		// while the screen is hidden.
		camera_mgr.set_video_view(null);
		if (camera_mgr.record_status()) {
			camera_mgr.stopRecord();
		}
		if (AirSld.gravitymode) {
			acc.endGravity();
			gravity.setImageResource(R.drawable.gravity_nor);
			AirSld.gravitymode = false;
		}
		System.out.println("-----onPause()-----");
	}

	@Override
	protected void onDestroy() {
		// Drops this activity from the shared camera manager so it holds no reference to it after
		// destruction.
		camera_mgr.set_live_listener(null);
		camera_mgr.setContext(null);
		camera_mgr.set_video_view(null);
		if (camera_mgr.connect_status) {
			camera_mgr.closeSerial();
		}
		if (wifiFlag) {
			wifiFlag = false;
			unregisterReceiver(wifistatereceiver);
		}
		// The send timer only exists and runs while startbtnbool is set, so it is cancelled only
		// then.
		if (startbtnbool) {
			timersend.cancel();
		}
		
		super.onDestroy();
		System.out.println("-----onDestroy()-----");
	}

	private void StartTakeoff() {
		// Sets bit 0x40 of byte 10, clears any landing pulse and restarts the timer, so the bit
		// clears 2000 ms later even if the button is still held.
		takeoffbool = true;
		targets[10] |= 0x40;
		StopLanding();
		if (timert != null)
			timert.cancel();
		timert = new Timer();
		timert.schedule(new TimerTask() {
			@Override
			public void run() {
				StopTakeoff();
			}
		}, 2000);
	}

	public void StopTakeoff() {
		// Only acts while a takeoff pulse is active, so StartLanding and EnglishStart can call it
		// when none is running.
		if (takeoffbool) {
			timert.cancel();
			takeoffbool = false;
			targets[10] &= (byte) 0xbf;// 0xbf：1011 1111
		}
	}

	private void StartLanding() {
		// Landing uses bit 0x20 the same way: it cancels takeoff and clears after 2000 ms, and
		// 0xdf removes only that bit.
		landingbool = true;
		targets[10] |= 0x20;
		StopTakeoff();
		if (timel != null)
			timel.cancel();
		timel = new Timer();
		timel.schedule(new TimerTask() {
			@Override
			public void run() {
				StopLanding();
			}
		}, 2000);
	}

	public void StopLanding() {
		if (landingbool) {
			timel.cancel();
			landingbool = false;
			targets[10] &= (byte) 0xdf;
		}
	}

	private void EnglishStart() {
		// Sets bit 0x10 of byte 10, cancels any takeoff and landing pulse, and EnglishStop clears
		// the bit after 2000 ms.
		targets[10] |= 0x10;
		StopTakeoff();
		StopLanding();
		if (timere != null)
			timere.cancel();
		timere = new Timer();
		timere.schedule(new TimerTask() {
			@Override
			public void run() {
				EnglishStop();
			}
		}, 2000);
	}

	public void EnglishStop() {
		targets[10] &= (byte) 0xef;
		timere.cancel();
	}

	
	private OnTouchListener takeoffclk = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Takeoff, landing and one-key only react while throttle is at 64; each listener
			// returns true for every event, so the touch is always taken here.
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

	private OnTouchListener landingclk = new OnTouchListener() {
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

	private OnTouchListener englishstartclk = new OnTouchListener() {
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
	
	
	
	private DrawingWithBezier_translate mTrackView;
	// Track speed level 0 to 4, stored as "trackmode" and cycled by the distance button.
	private int trackmode = 0;
	private Timer timersend;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key uses the same checks as the back button; returning true swallows the key,
		// while after finish the key goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			System.out.println("----onKeyDown");
			 if(touchdown)
				 return true;
			 else if (thromiddle && AirSld.thro == 64) {
					finish();
					overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_down);
				} else if (!thromiddle && AirSld.thro == 0) {
					finish();
					overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_down);
				} else
					return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    private void initTrackmode() {
		trackmode = trackInfo.getInt("trackmode", 0);
		// The level picks the image shown by the distance button, and the track time grows in
		// steps of 2.3: level 0 gives 2.3 and level 4 gives 11.5.
		mTrackDistance.setImageLevel(trackmode);
		DrawingWithBezier_translate.Translate_Time = 2.3 * (trackmode + 1);
	}
}
