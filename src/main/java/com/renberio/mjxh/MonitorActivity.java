/*
 * Shows the live camera feed full width or as a side-by-side 3D split, and lets the user take
 * snapshots, toggle recording, ask the camera for its flip parameter and open the file browser.
 * The shared camera_mgr does the streaming. This activity hands it the listener, context and
 * surface in onCreate and onResume, and clears them in onPause and onDestroy. Camera callbacks
 * (on_video, on_connect, on_record) only post a message code to UI_Handler, which makes every view
 * change and drives the recording clock. A Wi-Fi receiver watches signal and state changes while
 * the activity exists.
 */
package com.renberio.mjxh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.ffcamlib.MyToast;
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

@SuppressLint("HandlerLeak")
public class MonitorActivity extends Activity implements CameraManage.live_ui_listerner{
	private ImageView photo;
	private ImageView record;
	private ImageView back;
	private ImageView turn180;
	/**
	 * Right half of the 3D split, visible only while 3D display is on; being static, it refers to
	 * the surface of the most recently created instance.
	 */
	public static SurfaceView video_view_r;
	SurfaceView video_view;
	private ImageView wifi;
	/**
	 * Screen width is read once, when the activity is built. Full view is screenWidth wide, each 3D
	 * half is screenWidth/2 and the control column is 10%: screenWidth=1920 gives 960 and 192.
	 */
	private int screenWidth=MainActivity.mwidth;
	private FrameLayout zlayout;
	private FrameLayout hidelayout;
	private LinearLayout monitorlayout;
	/**
	 * Read from a static field, so connect, play, record and 3D state live in camera_mgr and
	 * persist across instances of this activity.
	 */
	public CameraManage camera_mgr=MainActivity.camera_mgr;
	/**
	 * Message code for timer ticks; the handler switch also uses 1, 6, 7 and CameraManage
	 * constants, so all these values must stay distinct to compile.
	 */
	private final int TIME_UPDATE=100;
	private TextView record_time;
	private ImageView d3btn;
	private ImageView files;
	/**
	 * Snapshot and recording folders; onCreate creates either one, with any parents, when it is
	 * missing.
	 */
	private String photopath=FileManageSys.get_snapshot_path();
	private String videopath=FileManageSys.get_record_path();
	private Toast toast=null;
	private boolean turncount=false;
	private WifiStateReceiver wifistatereceiver=null;
	private IntentFilter filter;

	/**
	 * A new Timer is made for each recording; its thread writes minuteText and secondText, and the
	 * handler reads them on TIME_UPDATE.
	 */
	private Timer timer;
	private String minuteText;
	private String secondText;
	private String str="save=1\0reinit_camera=1\0flip=";
	private String tmp="";
	
	/**
	 * Elapsed recording time, reset to zero each time StartTimerTask runs.
	 */
	private int sec=0;
	private int min=0;
	private boolean wifiFlag=false;
	/**
	 * Shared result callback for both storage requests; it acts only on request code 200.
	 */
	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
			if (requestCode == 200) {

				Toast.makeText(MonitorActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			if (requestCode == 200) {

				if (AndPermission.hasAlwaysDeniedPermission(MonitorActivity.this, deniedPermissions)) {
					SettingService settingService = AndPermission.defineSettingDialog(MonitorActivity.this,400);
					settingService.execute();
					settingService.cancel();
				}
			}
		}
	};
	public MonitorActivity(){
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while the feed is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_monitor);
		video_view = (SurfaceView) findViewById(R.id.sView);
		video_view_r = (SurfaceView) findViewById(R.id.sView_r);
		monitorlayout=(LinearLayout)findViewById(R.id.monitorlayout);
		hidelayout=(FrameLayout)findViewById(R.id.monhidelayout);
		zlayout=(FrameLayout)findViewById(R.id.monitor_framelayout);
		record = (ImageView)findViewById(R.id.monitor_video);
		wifi=(ImageView)findViewById(R.id.monitor_wifi);
		d3btn=(ImageView)findViewById(R.id.monitor_3d);
		back=(ImageView)findViewById(R.id.monitorback);
		turn180=(ImageView)findViewById(R.id.monitor_turn180);
		photo = (ImageView)findViewById(R.id.monitor_photo);
		files=(ImageView)findViewById(R.id.monitor_scanfiles);
		record_time= (TextView)findViewById(R.id.monitor_record_time);
		filter = new IntentFilter();
		// Starts in single view: the left surface takes the full width, and the right one is
		// pre-sized to half for 3D.
		video_view.getLayoutParams().width = screenWidth;
		video_view_r.getLayoutParams().width = screenWidth/2;
		monitorlayout.getLayoutParams().width = (int)(screenWidth*0.1);
		wifistatereceiver = new WifiStateReceiver(this,wifi);
		filter.addAction("android.net.wifi.RSSI_CHANGED");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		// wifiFlag records that the receiver is registered, so the unregister in onDestroy runs
		// at most once and only after a registration.
		if(!wifiFlag){
			wifiFlag=true;
			registerReceiver(wifistatereceiver, filter);
		}
		// Listener and context are set before connecting so connection callbacks reach this
		// instance; 3D is reset to off each time the screen is created.
		camera_mgr.set_live_listener(this);
		camera_mgr.setContext(this);
		camera_mgr.set3dDisplay(false);
		
		// Not yet connected: connect and let the CONNECTED message start playback. Already
		// connected: only attach the surface, and onResume starts playback.
		if(!camera_mgr.connect_status){
			camera_mgr.connect();
		}else{
			camera_mgr.set_video_view(video_view);
		}
		File photofolder=new File(photopath);
		File videofolder=new File(videopath);
		if(!photofolder.exists()){
			photofolder.mkdirs();
		}
		if(!videofolder.exists()){
			videofolder.mkdirs();
		}
		d3btn.setOnClickListener(new D3Listener());
		zlayout.setOnClickListener(monitor);
		back.setOnClickListener(monitor);
		turn180.setOnClickListener(monitor);
		photo.setOnClickListener(monitor);
		record.setOnClickListener(monitor);
		files.setOnClickListener(monitor);

	 // Requests write, then read, storage permission, both with code 100; after an earlier denial
	 // a dialog lets the user resume or cancel the request.
	 AndPermission.with(this).requestCode(100).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
						AlertDialog.newBuilder(MonitorActivity.this).setTitle("友好提醒").setMessage("你已拒绝过此权限！再次拒绝您将无法存储照片录像，请慎重选择").setPositiveButton("再次尝试授权 ",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								rationale.resume();
								}
							}).setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								rationale.cancel();
								}
							}).show();
						}
					}).callback(listener).start();
		 AndPermission.with(this).requestCode(100).permission(Manifest.permission.READ_EXTERNAL_STORAGE).rationale(new RationaleListener() {
			 @Override
			 public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
				 AlertDialog.newBuilder(MonitorActivity.this).setTitle("友好提醒").setMessage("你已拒绝过此权限！再次拒绝您将无法存储照片录像，请慎重选择").setPositiveButton("再次尝试授权 ",new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 rationale.resume();
					 }
				 }).setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 rationale.cancel();
					 }
				 }).show();
			 }
		 }).callback(listener).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reattaches what onPause and onDestroy cleared. If already playing, it shows the surfaces
		// and redraws the last frame; if connected but idle, it starts playback.
		camera_mgr.set_live_listener(this);
		camera_mgr.setContext(this);
		camera_mgr.set_video_view(video_view);
		if(camera_mgr.play_status){
			video_view.setVisibility(View.VISIBLE);
			if(camera_mgr.get3dDisplay())
				video_view_r.setVisibility(View.VISIBLE);
			camera_mgr.show_last_view();
		}
		if(camera_mgr.connect_status&&!camera_mgr.play_status){
			camera_mgr.play_video(video_view);
		}
	}

	/**
	 * Toggles split-screen 3D, only while playing. camera_mgr holds the state, which onResume and
	 * the SHOW message read too.
	 */
	private class D3Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(camera_mgr.play_status){
				boolean d3bool=camera_mgr.get3dDisplay();
				if(!d3bool){
					camera_mgr.set3dDisplay(true);
					// Halves the left surface so both halves fit side by side; set_3dview hands
					// both surfaces to camera_mgr.
					video_view.getLayoutParams().width = screenWidth/2;
					camera_mgr.set_3dview(video_view, video_view_r);
					video_view_r.setVisibility(View.VISIBLE);
					d3btn.setImageResource(R.drawable.d3_sel);
					// Turning 3D on also hides the overlay and re-enables taps on the frame.
					hidelayout.setVisibility(View.GONE);
					zlayout.setEnabled(true);
				}else{
					// Back to single view: full-width left surface, right half hidden.
					video_view.getLayoutParams().width = screenWidth;
					camera_mgr.set_3dview(video_view, video_view_r);
					video_view_r.setVisibility(View.GONE);
					camera_mgr.set3dDisplay(false);
					d3btn.setImageResource(R.drawable.d3_nor);
				}
			}
		}
	}


	/**
	 * Debounces snapshots: flag drops to false and TimeThread sets it back after one second, so a
	 * second tap 300 ms later is ignored.
	 */
	public  void takephoto(){	
		if(flag) {
			setFlag ();
			camera_mgr.snapshot();
			new TimeThread().start();
		}
	}
	
	private class TimeThread extends Thread{
 
		@Override
 
		public void run() {
 
			try {
  
				Thread.sleep(1000);
  
				flag=true; 
  
			} catch (Exception mException) {
  
  
				mException.printStackTrace();
  
			}
 
		}
	}
	private synchronized void setFlag(){
		flag=false;
	}
	/**
	 * True while a snapshot may be taken.
	 */
	private boolean flag=true;
	/**
	 * One click handler for the frame and every button, dispatched by view id.
	 */
	private View.OnClickListener monitor=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
    				case R.id.monitor_framelayout:
    					// Tapping the video shows the overlay and disables further frame taps
    					// until turning 3D on re-enables them.
    					hidelayout.setVisibility(View.VISIBLE);
    					zlayout.setEnabled(false);
    					break;
    				case R.id.monitorback:
    					finish();
    					overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    					break;
    				case R.id.monitor_photo:
    					takephoto();
    					// The toast appears on every tap, even when the debounce skipped the
    					// snapshot.
    					MyToast.showtoast(MonitorActivity.this, "snapshot");
    					break;
    				case R.id.monitor_video:
    					if(camera_mgr.play_status){
    						// Toggles only while playing; the icon and clock change later, when
    						// on_record reports the result.
    						if(!camera_mgr.record_status()){
    							camera_mgr.startRecord();
        					}else{
        						camera_mgr.stopRecord();
        					}
    					}
    					break;
    				case R.id.monitor_turn180:
    					if(camera_mgr.play_status){
    						// asks the camera for its "flip" parameter
    						String getpm="flip\0";
    						// Sends 5 bytes, the name plus its trailing NUL, since every character
    						// is single-byte.
    						camera_mgr.getParams(getpm.getBytes(), getpm.length());
    					}
    					break;
    				case R.id.monitor_scanfiles:
    					 Intent intent=new Intent();
    					 intent.setClass(MonitorActivity.this, ScanActivity.class);
                        startActivity(intent);
    					break;
    			}
		}

	};

	/**
	 * Forwards only PALY, STOP and SHOW to the UI thread; other codes are dropped.
	 */
	@Override
	public void on_video(int error, int res) {
		System.out.println("--------------on_video: "+res);
		switch(res){
		case CameraManage.PALY:
			UI_Handler.sendEmptyMessage(CameraManage.PALY);
			break;
		case CameraManage.STOP:
			UI_Handler.sendEmptyMessage(CameraManage.STOP);
			break;
		case CameraManage.SHOW:
			UI_Handler.sendEmptyMessage(CameraManage.SHOW);
			break;
		}
	}

	/**
	 * Status 1 becomes message 1, which starts the baud-rate lookup; any other status is handled
	 * as a disconnect.
	 */
	@Override
	public void on_connect(int error, int res) {
		System.out.println("--------: "+error+", status: "+res);
		switch(res){
			case 1:
				UI_Handler.sendEmptyMessage(1);
				break;
			default:
				UI_Handler.sendEmptyMessage(CameraManage.DISCONNECT);
				break;
		}
	}
	
	/**
	 * Created in a field initializer, so it runs on the looper of the thread that builds the
	 * activity; camera callbacks and timer ticks reach the views only through it.
	 */
	Handler UI_Handler =new Handler(){

		@SuppressLint("UseValueOf") @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case CameraManage.PALY:
				System.out.println("CameraManage.PALY");
				break;
			case CameraManage.STOP:
				// When the stream stops, both surfaces hide and any running recording is stopped.
				video_view.setVisibility(View.GONE);
				video_view_r.setVisibility(View.GONE);
				if(camera_mgr.record_status()){
					camera_mgr.stopRecord();
				}
				System.out.println("CameraManage.STOP");
				break;
			case CameraManage.SHOW:
				video_view.setVisibility(View.VISIBLE);
				if(camera_mgr.get3dDisplay())
					video_view_r.setVisibility(View.VISIBLE);
				System.out.println("CameraManage.SHOW");
				break;
			// Recording is stopped before playback. play_status is cleared so onResume will not
			// treat the stream as live.
			case CameraManage.DISCONNECT:
				if(camera_mgr.record_status()){
					camera_mgr.stopRecord();
				}
				if(camera_mgr.play_status){
					camera_mgr.stop_video();
					video_view.setVisibility(View.GONE);
					video_view_r.setVisibility(View.GONE);
					camera_mgr.play_status=false;
				}
				System.out.println("CameraManage.DISCONNECT");
				break;
				// Playback always starts on the full-width surface.
				case CameraManage.CONNECTED:
					camera_mgr.play_video(video_view);
					System.out.println("CameraManage.CONNECTED");
					break;
				// ObtainBaudRate receives this handler.
				case 1:
					ObtainBaudRate.BaudRate(UI_Handler);
					break;
				// Clearing connect_status makes the next onCreate call connect again instead of
				// reusing the link.
				case CameraManage.RESTART:
					camera_mgr.connect_status = false;
					toast = Toast.makeText(MonitorActivity.this,getString(R.string.baudreset), Toast.LENGTH_LONG);
					toast.show();
					break;
				case TIME_UPDATE:
					record_time.setText(minuteText+":"+secondText);
					break;
				// Recording started: highlight the icon, show the clock and start counting.
				case 6:
					record.setImageResource(R.drawable.video_sel);
					record_time.setVisibility(View.VISIBLE);
					StartTimerTask();
					break;
				// Recording stopped: cancel the clock, restore the default time text and the idle
				// icon.
				case 7:
					StopTimerTask();
					record_time.setVisibility(View.GONE);
					record_time.setText(R.string.time);
					record.setImageResource(R.drawable.video_nor);
					break;
			}
		}
		
	};

	/**
	 * A result of 1 or more means recording is on (message 6); zero or negative means off (message
	 * 7).
	 */
	@Override
	public void on_record(int result) {
		if(result>=1){
			UI_Handler.sendEmptyMessage(6);
		}else{
			UI_Handler.sendEmptyMessage(7);
		}
		
	}

	/**
	 * Ticks first after one second, then every second, on the Timer thread, and posts TIME_UPDATE
	 * each time. For example, 75 ticks roll sec over once at 60, giving min=1, sec=15 and the text
	 * "01:15". At 60 minutes it calls stopRecord.
	 */
	private void StartTimerTask() {  
		sec=0;
		min=0;
		secondText=null;
		minuteText=null;
		timer = new Timer();
		timer.schedule(new TimerTask() {  
			@Override
            public void run() {  
   				sec++;
                        if (sec == 60) {
                                sec =0;
                                min++;
                                if(min==60){
                                    camera_mgr.stopRecord(); 
                                }
                        }
                        minuteText=min+"";
                        secondText=sec+"";
                        if(sec<10){                
                                secondText="0"+sec;
                        }
                        if(min<10){
                                minuteText="0"+min;
                        }
                        	Message message = new Message();
                		    message.what = TIME_UPDATE;
                		    UI_Handler.sendMessage(message);                   
                      }  
             }, 1000, 1000);  
	}  
	/**
	 * A cancelled Timer cannot be rescheduled, which is why StartTimerTask builds a new one each
	 * time.
	 */
	private void StopTimerTask() { 
	    timer.cancel();                    
	}  
	
	
	
	/**
	 * Detaches the surface and ends any recording when the screen leaves the foreground; onResume
	 * reattaches it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		camera_mgr.set_video_view(null);
		if(camera_mgr.record_status()){
			camera_mgr.stopRecord();
		}
		System.out.println("-----onPause()-----");
	}
	
	
	/**
	 * Clears listener, context and surface so camera_mgr stops calling into this instance;
	 * wifiFlag guards a single unregister.
	 */
	@Override
	protected void onDestroy() {
		camera_mgr.set_live_listener(null);
		camera_mgr.setContext(null);
		camera_mgr.set_video_view(null);
		if(wifiFlag){
			wifiFlag=false;
			unregisterReceiver(wifistatereceiver);
		}
		super.onDestroy();
			System.out.println("-----onDestroy()-----");
		}
	@Override
	public void onBackPressed() {
	       // Uses the same slide-down transition as the on-screen back button.
	       super.onBackPressed();
	       System.out.println("按下了back键   onBackPressed()");
	       overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}
}
