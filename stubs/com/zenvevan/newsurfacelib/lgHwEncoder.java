// Stand-in for the newer boards' hardware H.264 encoder: no codec, no native code. Started by
// lgXxhView.startHwEncoder, it reports a plain SPS/PPS with the size asked for, one short access
// unit with a rising pts (microseconds, 100 ms apart) for each frame it gets, and then the stop.
package com.zenvevan.newsurfacelib;

public class lgHwEncoder {
	public interface lgHwEncoderInterface {
		void lgHwEncoderStop();

		void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h);

		void lgHwEncoderH264(byte[] h264, long pts, int keyFrame);
	}

	private static final long FRAME_PTS = 100000L;

	private final lgHwEncoderInterface mListener;
	private long mFrames;
	private boolean mStopped;

	lgHwEncoder(lgHwEncoderInterface listener) {
		mListener = listener;
	}

	synchronized void start(int w, int h) {
		mListener.lgHwEncoderSpsPps(new byte[] { 0, 0, 0, 1, 0x67 },
				new byte[] { 0, 0, 0, 1, 0x68 }, w, h);
	}

	synchronized void encode(byte[] frame) {
		if (mStopped)
			return;
		mFrames++;
		boolean key = mFrames == 1;
		mListener.lgHwEncoderH264(new byte[] { 0, 0, 0, 1, (byte) (key ? 0x65 : 0x41) },
				mFrames * FRAME_PTS, key ? 1 : 0);
	}

	synchronized void stop() {
		mStopped = true;
		mListener.lgHwEncoderStop();
	}
}
