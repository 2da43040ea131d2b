// Stand-in for the newer boards' Wi-Fi library: no network, no native code. StartPlay hands a
// plain 640x480 frame (StreamFormat 0: YUV 4:2:0 planar, width * height * 3 / 2 bytes) to
// Interface.CallbackStream about every 100 ms until StopPlay; CapturePhoto writes a plain JPEG with
// Bitmap.compress; StartAppRecord/RecSpsPps/RecH26/StopRecord write the bytes handed in to a file;
// the other calls accept and return.
package com.zenvevan.lgwifilib;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LogicWiFi {
	public interface LogicWiFiInterface {
		void CallbackStream(lgFrameInFo InFo, byte[] FrameBuf);

		void CallbackBroadcastInFo(lgBroadcastInFo bInFo);

		void CallbackConnectState(int status);

		void CallbackParameters(lgRecvInFo[] RecvInFoArray);

		void CallbackH264Stream(lgH264StreamInFo InFo, byte[] Data);

		void CallbackRecYuv(byte[] Data, int w, int h);

		void CallbackCapturePhoto(String path);

		void CallbackSdCarBasicInFo(lgSdCarBasicInFo InFo);

		void CallbackSdCarFileInFo(lgSdCarFileInFo FileNodeArray);

		void CallbackSdCarState(lgSdCarStatusInFo SCSInFo);

		void CallbackSdCarDlState(lgSdCarDlState ScdlStatus);

		void CallbackUpgrade(int Percent, int statie);
	}

	/** One parameter for SetParameters: its id and its value bytes. */
	public class lgRecvInFo {
		public int KId;
		public byte[] Data;

		public lgRecvInFo(int kid, byte[] data) {
			KId = kid;
			Data = data;
		}
	}

	public class lgFrameInFo {
		public int Width;
		public int Height;
		public int StreamFormat;

		public lgFrameInFo(int width, int height) {
			Width = width;
			Height = height;
		}
	}

	public class lgBroadcastInFo {
	}

	public class lgH264StreamInFo {
	}

	public class lgSdCarBasicInFo {
	}

	public class lgSdCarFileInFo {
	}

	public class lgSdCarStatusInFo {
	}

	public class lgSdCarDlState {
	}

	private static final int STREAM_WIDTH = 640;
	private static final int STREAM_HEIGHT = 480;
	private static final int FRAME_INTERVAL = 100;
	private static final int MIRROR_IMG_KID = 1;
	private static final int WIFI_CHANNEL_KID = 2;

	private static LogicWiFi instance;

	public LogicWiFiInterface Interface;
	public long ConnetTimeOut;
	public int RecvTimeOutMs;
	public int DecodeType;
	public int ListBufferType;
	public int ListCount;
	public boolean EnableSendData;
	public int AudioPlay;
	public boolean AudioCapture;
	public int AudioRecType;
	public int AudioPushType;
	public boolean AutoGetPriv;
	public boolean EableFlyDbugData;

	// the thread handing out frames; null when not playing
	private volatile Thread mPlay;
	private FileOutputStream mRecord;
	private long mRecordStart;

	public static synchronized LogicWiFi getInstance() {
		if (instance == null)
			instance = new LogicWiFi();
		return instance;
	}

	public synchronized int StartPlay(int mode, int channel) {
		if (mPlay != null)
			return 0;
		mPlay = new Thread("lgwifi-play") {
			@Override
			public void run() {
				byte[] frame = new byte[STREAM_WIDTH * STREAM_HEIGHT * 3 / 2];
				Arrays.fill(frame, (byte) 0x80);
				while (mPlay == this) {
					LogicWiFiInterface lis = Interface;
					if (lis != null)
						lis.CallbackStream(new lgFrameInFo(STREAM_WIDTH, STREAM_HEIGHT), frame);
					try {
						Thread.sleep(FRAME_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		mPlay.setDaemon(true);
		mPlay.start();
		return 0;
	}

	public synchronized void StopPlay() {
		mPlay = null;
	}

	public int IsConnect() {
		return mPlay != null ? 1 : 0;
	}

	/** Writes a plain JPEG at path, width x height (the stream's size when 0 is given). */
	public int CapturePhoto(String path, int width, int height) {
		if (width <= 0 || height <= 0) {
			width = STREAM_WIDTH;
			height = STREAM_HEIGHT;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.DKGRAY);
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return -1;
		} finally {
			bitmap.recycle();
		}
		LogicWiFiInterface lis = Interface;
		if (lis != null)
			lis.CallbackCapturePhoto(path);
		return 0;
	}

	public synchronized int StartAppRecord(int width, int height, boolean audio, String path) {
		StopRecord();
		try {
			mRecord = new FileOutputStream(path);
		} catch (IOException e) {
			return -1;
		}
		mRecordStart = System.nanoTime();
		return 0;
	}

	public synchronized int RecSpsPps(byte[] sps, byte[] pps) {
		if (mRecord == null)
			return -1;
		try {
			mRecord.write(sps);
			mRecord.write(pps);
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	public synchronized int RecH26(byte[] data, long pts, int keyFrame) {
		if (mRecord == null)
			return -1;
		try {
			mRecord.write(data);
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	public synchronized int StopRecord() {
		if (mRecord == null)
			return 0;
		try {
			mRecord.close();
		} catch (IOException e) {
			return -1;
		} finally {
			mRecord = null;
		}
		return 0;
	}

	/** Milliseconds since StartAppRecord, 0 when not recording. */
	public synchronized long RecordTimes() {
		if (mRecord == null)
			return 0;
		return (System.nanoTime() - mRecordStart) / 1000000L;
	}

	public int GetAVRecModel() {
		return 1;
	}

	/** Returns how many parameters it took. */
	public int SetParameters(List<lgRecvInFo> ParArray) {
		return ParArray.size();
	}

	public int getStMirrorImgKId() {
		return MIRROR_IMG_KID;
	}

	public int getWiFiChannelKId() {
		return WIFI_CHANNEL_KID;
	}

	public int SendCtrlData(byte[] data, int len) {
		return len;
	}

	public int Protocol() {
		return 2;
	}

	public boolean IsCtrlPrivilege() {
		return true;
	}

	public boolean IsMjxBoard() {
		return false;
	}

	public int BoardID() {
		return 0;
	}

	public boolean SdOnLine() {
		return false;
	}

	public boolean SdIsFull() {
		return false;
	}

	public int SdCarGeneralPhoto(int count) {
		return 0;
	}

	public int StartSdCarRecord() {
		return 0;
	}

	public int StopSdCarRecord() {
		return 0;
	}
}
