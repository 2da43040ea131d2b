/*
 * Sets up the process before any activity starts. It creates the shared CameraManage only when
 * WifiStateReceiver.getIpAddress returns 3, initialises Vitamio and configures the global
 * ImageLoader. Static fields hold activity references that other code writes and reads through the
 * setters and getters.
 */
package com.renberio.mjxh;

import android.app.Application;

import com.zenvevan.ffcamlib.NewControlActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.vov.vitamio.Vitamio;

public class MyApplication extends Application{
	public static CameraManage camera=null;
	public static int newipbool = 0;
	public static MonitorActivity flyer=null;
	public static ControlActivity controler=null;
	public static NewControlActivity newcontroler=null;

	@Override
	public void onCreate() {
		super.onCreate();

		// For any other result, camera stays null.
		newipbool= WifiStateReceiver.getIpAddress(this);
		if(newipbool==3){
			camera= new CameraManage();
		}
		Vitamio.isInitialized(this);
		// Rounded corners of radius 10, a placeholder for empty or failed images, and caching in
		// memory and on disk, which is capped at 50 MB or 1000 files.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.displayer(new RoundedBitmapDisplayer(10))
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(1000)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	public static ControlActivity getControlView(){
		return controler;
	}
	
	/**
	 * An instance setter that writes a static field, so the value is shared across the whole
	 * process.
	 */
	public void setControlView(ControlActivity controlActivity) {
		controler=controlActivity;
	}
	
	public static NewControlActivity getNewControlView(){
		return newcontroler;
	}

	public void setNewControlView(NewControlActivity newcontrolActivity) {
		newcontroler=newcontrolActivity;
	}
}
