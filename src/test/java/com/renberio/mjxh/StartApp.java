package com.renberio.mjxh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

/**
 * The start, run by `mvn test -Dtest=StartApp` and not by the default test run: it does the host's
 * part and no more. The app is created from its manifest, the home screen opens in landscape at
 * 1920x1080 px (robolectric.properties), the main looper settles, and what the screen shows is
 * printed and written to target/home.png. -Dwifi.ip=a.b.c.d is the phone's Wi-Fi address (default
 * none, which is the older camera's path).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** The app, on a phone whose Wi-Fi has the address -Dwifi.ip gives. */
	public static class App extends MyApplication {
		@Override
		public void onCreate() {
			setWifiIp(this, System.getProperty("wifi.ip", ""));
			super.onCreate();
		}
	}

	/** Gives the phone's Wi-Fi the address ip (none when empty), as the network would. */
	public static void setWifiIp(Context context, String ip) {
		if (ip.isEmpty()) {
			return;
		}
		WifiInfo info = ShadowWifiInfo.newInstance();
		try {
			shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		} catch (java.net.UnknownHostException e) {
			throw new IllegalArgumentException(ip, e);
		}
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void start() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = home.getWindow().getDecorView();
		System.out.println("Home screen (" + screen.getWidth() + "x" + screen.getHeight()
				+ " px, camera path " + MyApplication.newipbool + ") shows:");
		print(screen);
		Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(png));
		File out = new File("target/home.png");
		try (FileOutputStream f = new FileOutputStream(out)) {
			png.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("Screen written to " + out.getAbsolutePath());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
