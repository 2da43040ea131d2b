/*
 * Shows a control screen with a slider and a row of command buttons, and turns button presses into
 * bits in element 10 of the command array held by whichever controller MyApplication supplies.
 * onCreate picks ControlActivity or NewControlActivity by newipbool, copies the slider margins and
 * text size from it, and sizes the bottom row from the screen height. Takeoff, landing and the
 * onerise button each set one bit on press, and a Timer for that button clears it 2000 ms later,
 * but only while AirSld.thro is 64. The distance-rate button cycles a mode from 0 to 4, kept in
 * the "test_info" preferences, which sets DrawingWithBezier_translate.Translate_Time.
 */
package com.renberio.mjxhtrack;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvevan.ffcamlib.NewControlActivity;
import com.zenvevan.showview.LgPlayGlView;
import com.mjx.mjxh.R;
import com.renberio.mjxh.AirSld;
import com.renberio.mjxh.BaseActivity;
import com.renberio.mjxh.ControlActivity;
import com.renberio.mjxh.MainActivity;
import com.renberio.mjxh.MyApplication;
import com.renberio.mjxh.WifiStateReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class TrackActivity extends BaseActivity 
{
	private AirSld trackslider;
	private TextView tracktextleft,tracktextup;
	/**
	 * Public and static, so other classes can reach the ball view without a reference to this
	 * activity; it holds the view from the latest onCreate.
	 */
	public static ImageView  trackball;
	private LinearLayout bottomlayout;
	private ImageView distancerate,startbtn,takeoff,landingbtn,englishstart,wifi;

	/**全局变量设置更新ip 地址*/
	private int newipbool=MyApplication.newipbool;
	
	private LgPlayGlView mLgPlayGlView;
	/**
	 * One Timer per timed command (landing, onerise, takeoff), replaced on every press of its
	 * button.
	 */
	private Timer timel,timere,timert;
	private double sldmarginleft,sldmargintop,slidersize,textsize;
	private int screenWidth = MainActivity.mwidth;
	private int  screenHeight = MainActivity.mheight;
	/**
	 * wifibool decides both registering and unregistering the Wi-Fi receiver, so both steps see
	 * the same value.
	 */
	private boolean takeoffbool,landingbool,startbool,wifibool;
	private SharedPreferences trackInfo;
	/**
	 * Value from 0 to 4, used as the distancerate image level and persisted under "trackmode".
	 */
	private int trackmode;
	
	/**
	 * onCreate assigns only one of these, chosen by newipbool, and every later branch tests
	 * newipbool==3 the same way to pick the assigned one.
	 */
	private ControlActivity controler;
	private NewControlActivity newcontroler;
	
	private WifiStateReceiver wifistatereceiver=null;
	private IntentFilter filter ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track);
		trackslider=(AirSld)findViewById(R.id.trackslider);
		tracktextleft=(TextView)findViewById(R.id.tracktextleft);
		tracktextup=(TextView)findViewById(R.id.tracktextup);
		trackball=(ImageView)findViewById(R.id.trackball);
		bottomlayout=(LinearLayout)findViewById(R.id.tracklayout);
		distancerate=(ImageView)findViewById(R.id.distancerate);
		startbtn=(ImageView)findViewById(R.id.track_startbtn);
		takeoff=(ImageView)findViewById(R.id.track_takeoffbtn);
		englishstart=(ImageView)findViewById(R.id.tracck_onerisebtn);
		landingbtn=(ImageView)findViewById(R.id.track_landingbtn);
		wifi=(ImageView)findViewById(R.id.trackwifi);
		
		mLgPlayGlView = (LgPlayGlView)findViewById(R.id.trackplayview);
		
		takeoffbool=false;
		landingbool=false;
		startbool=false;
		// Only this branch reads a connection status; otherwise wifibool stays false and the
		// receiver is never registered.
		if(newipbool==3)
		{
			controler=MyApplication.getControlView();
			sldmarginleft=controler.sldmarginleft;	sldmargintop=controler.sldmargintop;	textsize=controler.textsize;
			wifibool=controler.camera_mgr.connect_status;			
		}
		else
		{
			newcontroler=MyApplication.getNewControlView();
			sldmarginleft=newcontroler.sldmarginleft;	sldmargintop=newcontroler.sldmargintop;	textsize=newcontroler.textsize;
		}
		slidersize=trackslider.airsize;
		FrameLayout.LayoutParams paramssld=setlayout(sldmarginleft ,sldmargintop,slidersize,slidersize) ;
		trackslider.setLayoutParams(paramssld);

		// Places the throttle label over the slider's horizontal centre, shifted left by one text
		// size; margin 100, size 400 and text 30 give a left margin of 270.
		FrameLayout.LayoutParams paramsupl=setlayout(sldmarginleft + slidersize/2 - textsize , sldmargintop, 0, 0);
		tracktextup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)textsize);
		tracktextup.setText(R.string.throttle);
		tracktextup.setLayoutParams(paramsupl);
							
		// Same offset applied vertically, putting the side label at the slider's left edge about
		// halfway down.
		FrameLayout.LayoutParams paramsleftl=setlayout(sldmarginleft, sldmargintop + slidersize/2 - textsize, 0, 0);
		tracktextleft.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)textsize);
		tracktextleft.setText(R.string.lrside);
		tracktextleft.setLayoutParams(paramsleftl);
		
		// The bar is 9% of screen height and each button 1.8 times that; a 1080 px screen gives 97
		// px high and (int)174.6 = 174 px wide.
		int titleheight=(int)(screenHeight * 0.09);
		bottomlayout.getLayoutParams().width=screenWidth;
		bottomlayout.getLayoutParams().height=titleheight;
		distancerate.getLayoutParams().width=(int)(titleheight * 1.8);
		startbtn.getLayoutParams().width=(int)(titleheight * 1.8);
		takeoff.getLayoutParams().width=(int)(titleheight * 1.8);
		landingbtn.getLayoutParams().width=(int)(titleheight * 1.8);
		wifi.getLayoutParams().width=(int)(titleheight * 1.8);
		

		
		takeoff.setOnTouchListener(takeoffclk);
		englishstart.setOnTouchListener(englishstartclk);
		startbtn.setOnClickListener(new StartListener());
		landingbtn.setOnTouchListener(landingclk);
		startbtn.setOnClickListener(new StartListener());
		distancerate.setOnClickListener(new RateListener());
		wifistatereceiver=new WifiStateReceiver(this,wifi);
		filter = new IntentFilter();   
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);   
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); 
		if(wifibool)
		{
			registerReceiver(wifistatereceiver, filter); 
		}
		trackslider.mode=2;
		trackslider.setsldClick(true);
		DrawingWithBezier_translate.initballp();
		trackInfo=getSharedPreferences("test_info", MODE_PRIVATE);
		initTrackmode();
		
	}
	
	/**
	 * A missing key reads as mode 0. Translate_Time is 2.3 * (mode + 1), so mode 0 gives 2.3 and
	 * mode 4 gives 11.5.
	 */
	private void initTrackmode()
	{
		trackmode=trackInfo.getInt("trackmode", 0);
		distancerate.setImageLevel(trackmode);
		DrawingWithBezier_translate.Translate_Time=2.3 * (trackmode+1);
	}

	/**
	 * Only the back button is handled, closing the activity; any other view id does nothing.
	 */
	public void onTrackClick(View view)
	{
		switch (view.getId()) 
		{
		case R.id.trackback:
			finish();
			break;
		default:break;
		}
	}
	
	private class RateListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Mode 4 becomes -1 so that 0 is stored; otherwise mode+1 is stored, giving the cycle
			// 0,1,2,3,4,0. commit writes before initTrackmode reads the value back.
			if(trackmode==4)
			{
				trackmode=-1;
			}
			trackInfo.edit().putInt("trackmode", trackmode+1).commit();
			initTrackmode();
		}
	}
	
	private  class StartListener implements View.OnClickListener	
	{
		@Override
		public void onClick(View v) 
		{
			
			if(newipbool==3)
			{
				controler.StartWhetherOrNot();
			}
			else 
			{
				newcontroler.StartWhetherOrNot();
			}
			// startbool only chooses the button image; it starts false in onCreate and is never
			// read back from the controller.
			startbool=!startbool;
			if(startbool==true)
				startbtn.setImageResource(R.drawable.ctrlrise_nor);
			else
				startbtn.setImageResource(R.drawable.ctrlrise_sel);
			
		}
	}
	/**起飞**/
	@SuppressLint("ClickableViewAccessibility")
	private OnTouchListener  takeoffclk=new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{			
			// When thro is not 64 the touch is still consumed by returning true, with no image
			// change or command. Release only restores the image, since the timer, not the finger
			// lifting, clears the bit.
			if(AirSld.thro==64)
			{
				switch (event.getAction()) 
				{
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
	
	/**
	 * Sets bit 0x40 and clears it 2000 ms later; cancelling the old timer first means a second
	 * press within that time restarts the window instead of clearing early.
	 */
	private void StartTakeoff()
	{
		
		takeoffbool=true;
		if(newipbool==3)
			controler.targets[10]|=0x40;
		else 
			newcontroler.newtargets[10]|=0x40;
		if(timert!=null)
			timert.cancel();
		timert=new Timer();
		timert.schedule(new TimerTask()	{		
			public void run() 
			{
				StopTakeoff();
			}
		}, 2000);
	}
	/**
	 * Runs on the Timer's thread. Masking with 0xbf clears the 0x40 bit and keeps the other
	 * low-byte bits.
	 */
	private void StopTakeoff()
	{
		
		takeoffbool=false;
		if(newipbool==3)
			controler.targets[10]&=0xbf;
		else 
			newcontroler.newtargets[10]&=0xbf;
		timert.cancel();
	}
	
	/**
	 * Same gating and image handling as the takeoff listener, driving the landing bit.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private OnTouchListener  landingclk=new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			if(AirSld.thro==64)
			{
				switch (event.getAction()) 
				{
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
	/**
	 * Same pattern for the onerise button, driving bit 0x10 through EnglishStart.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private OnTouchListener  englishstartclk=new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			if(AirSld.thro==64)
			{
				switch (event.getAction()) 
				{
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
	/**
	 * Landing has its own timer timel, so its 0x20 pulse can overlap a takeoff or onerise pulse
	 * without cancelling it.
	 */
	private void StartLanding()
	{
		landingbool=true;
		if(newipbool==3)
			controler.targets[10]|=0x20;
		else
			newcontroler.newtargets[10]|=0x20;
		if(timel!=null)
			timel.cancel();
		timel=new Timer();
		timel.schedule(new TimerTask()
		{			
			public void run()
			{
				StopLanding();
			}
		}, 2000);
	}
	/**
	 * Mask 0xdf clears just the 0x20 bit.
	 */
	private void StopLanding()
	{
		
		landingbool=false;
		if(newipbool==3)
			controler.targets[10]&=0xdf;
		else 
			newcontroler.newtargets[10]&=0xdf;
		timel.cancel();
	}
	/**
	 * Sets bit 0x10 for 2000 ms through timere; unlike takeoff and landing, no flag field tracks
	 * it.
	 */
	private void EnglishStart()
	{
		if(newipbool==3)
			controler.targets[10]|=0x10;
		else
			newcontroler.newtargets[10]|=0x10;
		if(timere!=null)
			timere.cancel();
		timere=new Timer();
		timere.schedule(new TimerTask()
		{			
			public void run()
			{
				EnglishStop();
			}
		}, 2000);
	}
	/**
	 * Mask 0xef clears only the 0x10 bit.
	 */
	public void EnglishStop()
	{
		
		if(newipbool==3)
			controler.targets[10]&=0xef;
		else 
			newcontroler.newtargets[10]&=0xef;
		timere.cancel();
	}

	private FrameLayout.LayoutParams setlayout(double marginleft,double margintop,double width,double height)
	{
		// A width or height of 0 leaves that dimension at WRAP_CONTENT, and margins
		// are truncated to whole pixels.
		FrameLayout.LayoutParams paramsz=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsz.setMargins((int)marginleft, (int)margintop, 0, 0);
		if(width!=0)
			paramsz.width=(int)width;
		if(height!=0)
			paramsz.height=(int)height;
		return paramsz;
	}
	
	@Override
	protected void onDestroy()
	{
		
		super.onDestroy();
		DrawingWithBezier_rotate.endAnimer();
		// Uses the same wifibool test as onCreate, so the receiver is removed only when it was
		// added.
		if(wifibool)
		{
			unregisterReceiver(wifistatereceiver);  
		}
	}
}
