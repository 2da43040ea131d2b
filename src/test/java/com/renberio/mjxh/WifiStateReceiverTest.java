/*
 * Tests WifiStateReceiver through the shadowed Wi-Fi and connectivity services. The monitor's
 * Wi-Fi icon level must follow RSSI and Wi-Fi state broadcasts, the Wi-Fi address decides the
 * network kind, and the active network's SSID decides whether it counts as a camera's Wi-Fi. The
 * wifi helper replaces the connection info before each broadcast or query. levelAfter runs the
 * main looper so the receiver has handled the broadcast before the icon is read.
 */
package com.renberio.mjxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class WifiStateReceiverTest {

	/**
	 * The Robolectric application, whose system services the helpers reconfigure before each
	 * check.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void stopFrames() {
		MyApplication.camera.stop_video();
	}

	@Test
	public void monitorWifiIconFollowsSignal() throws Exception {
		MonitorActivity monitor = TestSupport.open(TestSupport.home(), R.id.mainmonitor);
		ImageView icon = monitor.findViewById(R.id.monitor_wifi);
		// Paused and resumed, as on a visit to the gallery.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(monitor);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(monitor);
		// The level expected for -60 dBm on a 5-level scale. It must be above zero so that the
		// later drops to 0 can be seen.
		int level = WifiManager.calculateSignalLevel(-60, 5);
		assertTrue(level > 0);
		wifi("10.0.0.5", -60);
		assertEquals(level, levelAfter(new Intent(WifiManager.RSSI_CHANGED_ACTION), icon));
		// Without an address the icon falls to 0 even at the same signal, and it comes back once
		// the address returns.
		wifi(null, -60);
		assertEquals(0, levelAfter(new Intent(WifiManager.RSSI_CHANGED_ACTION), icon));
		wifi("10.0.0.5", -60);
		assertEquals(level, levelAfter(new Intent(WifiManager.RSSI_CHANGED_ACTION), icon));
		Intent off = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
		// Wi-Fi reported as disabled also sets level 0.
		assertEquals(0, levelAfter(off, icon));
	}

	@Test
	public void networkKindFromAddress() throws Exception {
		wifi("192.168.199.7", 0);
		// 192.168.199.x gives 1 and 172.16.10.x gives 2; the other address, or none at all, gives
		// 3.
		assertEquals(1, WifiStateReceiver.getIpAddress(app));
		wifi("172.16.10.3", 0);
		assertEquals(2, WifiStateReceiver.getIpAddress(app));
		wifi("192.168.1.7", 0);
		assertEquals(3, WifiStateReceiver.getIpAddress(app));
		wifi(null, 0);
		assertEquals(3, WifiStateReceiver.getIpAddress(app));
		// intToIp reads the int from its lowest byte up: 0x0A0B0C0D gives 13, 12, 11, and -1 gives
		// 255 three times.
		assertEquals("13.12.11", WifiStateReceiver.intToIp(0x0A0B0C0D));
		assertEquals("255.255.255", WifiStateReceiver.intToIp(-1));
	}

	@Test
	public void cameraWifiNamePrefixes() {
		// Accepted names start with a camera prefix, with or without the quotes Android puts round
		// an SSID. A bare prefix, other prefixes, a prefix later in the name, or a mobile network
		// are all refused.
		assertTrue(named("\"MJX_1234\"", ConnectivityManager.TYPE_WIFI));
		assertTrue(named("CAMTECH_9", ConnectivityManager.TYPE_WIFI));
		assertFalse(named("MJX", ConnectivityManager.TYPE_WIFI));
		assertFalse(named("FUNTEKCAM01", ConnectivityManager.TYPE_WIFI));
		assertFalse(named("HOME_MJX1", ConnectivityManager.TYPE_WIFI));
		assertFalse(named("MJX_1234", ConnectivityManager.TYPE_MOBILE));
	}

	private void wifi(String ip, int rssi) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ip != null) {
			shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		}
		shadowOf(info).setRssi(rssi);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private int levelAfter(Intent broadcast, ImageView icon) {
		app.sendBroadcast(broadcast);
		TestSupport.idle();
		return icon.getDrawable().getLevel();
	}

	private boolean named(String ssid, int type) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(info).setExtraInfo(ssid);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		return WifiStateReceiver.getWifiName(app);
	}
}

