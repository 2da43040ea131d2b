// Stand-in for the RTSP player's video view: no network, no native code. start() after
// setVideoPath reports onPrepared on the main looper; setOutputVideo(true) then hands a plain
// 640x480 frame (format 0: YUV 4:2:0 planar) to the received-frame listener about every 100 ms,
// from a worker thread, until stopPlayback or release; takePicture writes a plain JPEG with
// Bitmap.compress; sendRtcpRrData accepts the bytes.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class IjkVideoView extends View {
	public interface IVideoView {
		interface OnPreparedListener {
			void onPrepared(IjkVideoView mp);
		}

		interface OnErrorListener {
			boolean onError(IjkVideoView mp, int resultCode, int msg);
		}

		interface OnCompletionListener {
			void onCompletion(IjkVideoView mp);
		}

		interface OnReceivedRtcpSrDataListener {
			void onReceivedRtcpSrData(IjkVideoView mp, byte[] data);
		}

		interface OnReceivedDataListener {
			void onReceivedData(IjkVideoView mp, byte[] data);
		}

		interface OnTookPictureListener {
			void onTookPicture(IjkVideoView mp, int resultCode, String path);
		}

		interface OnRecordVideoListener {
			void onRecordVideo(IjkVideoView mp, int resultCode, String path);
		}

		interface OnReceivedFrameListener {
			void onReceivedFrame(IjkVideoView mp, byte[] data, int w, int h, int format);
		}
	}

	private static final int FRAME_WIDTH = 640;
	private static final int FRAME_HEIGHT = 480;
	private static final int FRAME_INTERVAL = 100;

	private IVideoView.OnPreparedListener mOnPrepared;
	private IVideoView.OnErrorListener mOnError;
	private IVideoView.OnCompletionListener mOnCompletion;
	private IVideoView.OnReceivedRtcpSrDataListener mOnRtcpSrData;
	private IVideoView.OnReceivedDataListener mOnData;
	private IVideoView.OnTookPictureListener mOnTookPicture;
	private IVideoView.OnRecordVideoListener mOnRecordVideo;
	private volatile IVideoView.OnReceivedFrameListener mOnFrame;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private String mPath;
	private volatile boolean mPlaying = false;
	// the thread handing out frames; null when no frames are wanted
	private volatile Thread mFrames;

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPreparedListener(IVideoView.OnPreparedListener l) {
		mOnPrepared = l;
	}

	public void setOnErrorListener(IVideoView.OnErrorListener l) {
		mOnError = l;
	}

	public void setOnCompletionListener(IVideoView.OnCompletionListener l) {
		mOnCompletion = l;
	}

	public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) {
		mOnRtcpSrData = l;
	}

	public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) {
		mOnData = l;
	}

	public void setOnTookPictureListener(IVideoView.OnTookPictureListener l) {
		mOnTookPicture = l;
	}

	public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener l) {
		mOnRecordVideo = l;
	}

	public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener l) {
		mOnFrame = l;
	}

	public void setOptions(IjkMpOptions options) {
	}

	public void setRender(int render) {
	}

	public void setAspectRatio(int aspectRatio) {
	}

	public void setVideoPath(String path) {
		mPath = path;
	}

	public void start() {
		if (mPath == null)
			return;
		mPlaying = true;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (mPlaying && mOnPrepared != null)
					mOnPrepared.onPrepared(IjkVideoView.this);
			}
		});
	}

	public void setOutputVideo(boolean output) {
		mFrames = null;
		if (!output || !mPlaying)
			return;
		Thread frames = new Thread("ijk-frames") {
			@Override
			public void run() {
				byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
				Arrays.fill(frame, (byte) 0x80);
				while (mFrames == this) {
					IVideoView.OnReceivedFrameListener lis = mOnFrame;
					if (lis != null)
						lis.onReceivedFrame(IjkVideoView.this, frame, FRAME_WIDTH, FRAME_HEIGHT, 0);
					try {
						Thread.sleep(FRAME_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		frames.setDaemon(true);
		mFrames = frames;
		frames.start();
	}

	public void stopPlayback() {
		mPlaying = false;
		mFrames = null;
	}

	public void release(boolean clearTargetState) {
		stopPlayback();
	}

	public boolean isBackgroundPlayEnabled() {
		return false;
	}

	public void enterBackground() {
	}

	public void stopBackgroundPlay() {
	}

	public void sendRtcpRrData(byte[] data) {
	}

	/** Writes a plain w x h JPEG as folder/name.jpg and reports it (1 written, -1 not). */
	public void takePicture(String folder, String name, int w, int h, int num) {
		String path = folder + "/" + name + ".jpg";
		int result = 1;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.DKGRAY);
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			result = -1;
		} finally {
			bitmap.recycle();
		}
		if (mOnTookPicture != null)
			mOnTookPicture.onTookPicture(this, result, path);
	}
}
