package com.zenvevan.ffcamlib;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.newsurfacelib.lgXxhView;
import com.mjx.mjxh.R;
import com.renberio.mjxh.BaseActivity;
import com.renberio.mjxh.WifiStateReceiver;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Live view of the newer camera boards, taking the stream as NewControlActivity does. With
 * ipAddress 1 the IjkVideoView plays the RTSP stream and the frames it hands over are drawn by
 * the lgXxhView; otherwise LogicWiFi plays and its StreamFormat 0 frames are drawn by the
 * lgXxhView. The stream runs while the screen is in front and stops when it leaves.
 */
@SuppressLint("HandlerLeak")
public class NewMonitorActivity extends BaseActivity implements LogicWiFi.LogicWiFiInterface {

	private IjkVideoView mVideoView;
	// The host is the camera-address setting, the board's own address by default.
	private String mVideoPath = "rtsp://" + System.getProperty("camera.host", "192.168.199.1")
			+ ":6060/logic_01";
	private static final int VIDEO_VIEW_ASPECT = 1;
	private static final int VIDEO_VIEW_RENDER = 2;
	private static final int RECONNECT_INTERVAL = 500;

	private lgXxhView video_view;
	private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
	private int ipAddress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display on while the stream is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_newmonitor);

		mVideoView = (IjkVideoView) findViewById(R.id.newmonitor_ijkview);
		video_view = (lgXxhView) findViewById(R.id.newmonitor_sView);

		// Read once, so the stream stopped in onPause is the one started in onResume.
		ipAddress = WifiStateReceiver.getIpAddress(this);
		if (ipAddress == 1) {
			IjkMediaPlayer.loadLibrariesOnce(null);
			initVideoView();
		}
	}

	private void initVideoView() {
		mVideoView.setRender(VIDEO_VIEW_RENDER);
		mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);

		mVideoView.setOnPreparedListener(mPlayerPreparedListener);
		mVideoView.setOnErrorListener(mPlayerErrorListener);
		mVideoView.setOnReceivedFrameListener(mReceivedFrameListener);
		mVideoView.setOnCompletionListener(mPlayerCompletionListener);

		// Same player options as the control screen.
		NewControlActivity.applyOptionsToVideoView(mVideoView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ipAddress == 1) {
			mVideoView.setVisibility(View.VISIBLE);
			UI_Handler.postDelayed(startPlayback, 500);
		} else {
			mVideoView.setVisibility(View.GONE);
			video_view.setVisibility(View.VISIBLE);
			initLogicLib();
		}
	}

	private void initLogicLib() {
		// Interface must be set before StartPlay so the frames reach this activity.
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
	protected void onPause() {
		// Leaving the screen stops the stream; a pending start or reconnect is dropped with it.
		if (ipAddress == 1) {
			UI_Handler.removeCallbacks(startPlayback);
			UI_Handler.removeCallbacks(stopPlayback);
			UI_Handler.removeMessages(FRAMECALLBACK);
			stopPlayback.run();
		} else {
			mLogicWiFi.StopPlay();
		}
		super.onPause();
	}

	public void onNewMonitorClick(View view) {
		finish();
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same slide-down animation as the back button.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	private Runnable startPlayback = new Runnable() {
		@Override
		public void run() {
			mVideoView.setRender(VIDEO_VIEW_RENDER);
			mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
			mVideoView.setVideoPath(mVideoPath);
			mVideoView.start();
		}
	};

	private Runnable stopPlayback = new Runnable() {
		@Override
		public void run() {
			mVideoView.stopPlayback();
			mVideoView.release(true);
			mVideoView.stopBackgroundPlay();
		}
	};

	private final int FRAMECALLBACK = 0x11;
	// Created on the main thread, so frames posted from the player's thread are drawn there.
	Handler UI_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case FRAMECALLBACK:
				// Frames from the ijk player are drawn by video_view, so the player view is hidden
				// once they arrive.
				mVideoView.setVisibility(View.GONE);
				video_view.setVisibility(View.VISIBLE);
				LogicWiFi.lgFrameInFo InFo = mLogicWiFi.new lgFrameInFo(msg.arg1, msg.arg2);
				video_view.doFrame(InFo, (byte[]) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	private IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener = new IjkVideoView.IVideoView.OnPreparedListener() {
		@Override
		public void onPrepared(IjkVideoView mp) {
			// Asks the player to hand over the decoded frames.
			mVideoView.setOutputVideo(true);
		}
	};

	private IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener = new IjkVideoView.IVideoView.OnErrorListener() {
		@Override
		public boolean onError(IjkVideoView mp, int resultCode, int msg) {
			// Every player error triggers a full reconnect: teardown first, then the stream is
			// opened again after RECONNECT_INTERVAL (500 ms).
			UI_Handler.post(stopPlayback);
			UI_Handler.postDelayed(startPlayback, RECONNECT_INTERVAL);
			return true;
		}
	};

	private IjkVideoView.IVideoView.OnReceivedFrameListener mReceivedFrameListener = new IjkVideoView.IVideoView.OnReceivedFrameListener() {
		@Override
		public void onReceivedFrame(IjkVideoView mp, final byte[] data, int w,
				int h, int format) {
			// Size and data travel in the message, so each frame is drawn with its own size.
			if (data != null && data.length > 0 && w > 0 && h > 0) {
				UI_Handler.obtainMessage(FRAMECALLBACK, w, h, data).sendToTarget();
			}
		}
	};

	private IjkVideoView.IVideoView.OnCompletionListener mPlayerCompletionListener = new IjkVideoView.IVideoView.OnCompletionListener() {
		@Override
		public void onCompletion(IjkVideoView mp) {
			mVideoView.stopPlayback();
			mVideoView.release(true);
			mVideoView.stopBackgroundPlay();
		}
	};

	@Override
	public void CallbackStream(LogicWiFi.lgFrameInFo InFo, byte[] FrameBuf) {
		if (InFo == null) return;
		// Only StreamFormat 0 frames are drawn.
		if (InFo.Width > 0 && InFo.Height > 0 && FrameBuf != null) {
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
}
