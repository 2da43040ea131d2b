/*
 * Mirrors Wi-Fi state into an ImageView's level. A signal change sets a 0..4 bar level, and a
 * disconnect or Wi-Fi turning off sets it to 0. Static helpers also classify the connected subnet
 * and check the network name against a list of prefixes.
 */
package com.renberio.mjxh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.ImageView;

public class WifiStateReceiver extends BroadcastReceiver {

	ImageView wifiStateImage;

	/**
	 * Static and overwritten by each new receiver; onReceive uses it rather than the context
	 * passed in.
	 */
	static Context context;

	public WifiStateReceiver( Context context, ImageView imageView
			) {
		this.wifiStateImage = imageView;
		WifiStateReceiver.context=context;
	}

	@Override
	public void onReceive(Context content, Intent intent) {
		System.out.println(intent.getAction());
		// 接收wifi信号强度改变的广播
		if (intent.getAction().equals("android.net.wifi.RSSI_CHANGED")) {
			int strength = getStrength(context);
			wifiStateImage.setImageLevel(strength);

		} else if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
			NetworkInfo info = intent.getParcelableExtra("networkInfo");
			// 接收wifi断开时的广播
			if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
				wifiStateImage.setImageLevel(0);
			}
		} else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
			// A missing extra counts as disabled and clears the icon.
			int wifistate = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_DISABLED);
			if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
				wifiStateImage.setImageLevel(0);
			}

		}
	}

	/**
	 * A zero IP address is taken as not connected and gives 0; otherwise the RSSI maps to one of 5
	 * levels, 0 to 4.
	 */
	public int getStrength(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// 判断WiFi是否已经连接
		if (info.getIpAddress() != 0) {
			return WifiManager.calculateSignalLevel(info.getRssi(), 5);
		} else {
			return 0;
		}
	}

	/**
	 * Returns 1 on 192.168.199, 2 on 172.16.10 and 3 otherwise. That includes not being connected,
	 * since an address of 0 gives "0.0.0".
	 */
	public static int getIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = intToIp(ipAddress);
		String ijkIp="192.168.199";
		String logicIp="172.16.10";
		Log.e("123456","ip "+ip);
		if (ijkIp.equals(ip)) {
			return 1;
		}
		else if(logicIp.equals(ip)){
			return 2;
		}
		return 3;
	}

	/**
	 * WifiInfo keeps the first octet in the low byte, so 0x0A0BA8C0 yields "192.168.11"; the
	 * fourth octet is left out.
	 */
	public static String intToIp(int ipAddress) {

		return (ipAddress & 0xFF) + "." +
				((ipAddress >> 8 ) & 0xFF) + "." +
				((ipAddress >> 16) & 0xFF) ;

	}


	/**
	 * True only on active Wi-Fi whose name, with quotes removed, starts with a prefix and is
	 * longer than it; a name equal to a prefix alone does not match.
	 */
	public static boolean getWifiName(Context con){
		ConnectivityManager connectivityManager = (ConnectivityManager) con.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

			if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				String wifiname = connectivityManager.getActiveNetworkInfo().getExtraInfo();
				if (wifiname != null) {
					wifiname = wifiname.replaceAll("\"", "");
					String[] ssid = {
							"MJX",
							"FUNTEKCAM01_",
							"CAMTECH_",
					};
					for (int i = 0; i < ssid.length; i++) {
						if (wifiname.length() > ssid[i].length()) {
							String wifipre = wifiname.substring(0, ssid[i].length());

							if (ssid[i].equals(wifipre)) {
								return true;
							}
						}
					}
				}

			}
		}
		return false;
	}
}
