// Stand-in for the newer boards' video view: no GL, no native code. doFrame keeps the frame's size
// and counts it, then draws a plain frame of that size through invalidate (twice side by side when
// EnableVR is set); while an encoder runs, each frame also goes to it.
package com.zenvevan.newsurfacelib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenvevan.lgwifilib.LogicWiFi;

public class lgXxhView extends View {
	public boolean EnableVR = false;
	// frames handed to doFrame
	public volatile int FrameCount = 0;

	private volatile int mFrameWidth, mFrameHeight;
	private volatile lgHwEncoder mEncoder;
	private final Paint mFramePaint = new Paint();

	public lgXxhView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFramePaint.setColor(Color.DKGRAY);
	}

	public void doFrame(LogicWiFi.lgFrameInFo InFo, byte[] FrameBuf) {
		mFrameWidth = InFo.Width;
		mFrameHeight = InFo.Height;
		FrameCount++;
		lgHwEncoder encoder = mEncoder;
		if (encoder != null)
			encoder.encode(FrameBuf);
		postInvalidate();
	}

	/** A plain frame looks the same mirrored or turned: accepted, nothing to change. */
	public void setMirror(int mirror) {
	}

	public void startHwEncoder(int w, int h, lgHwEncoder.lgHwEncoderInterface listener) {
		stopHwEncoder();
		lgHwEncoder encoder = new lgHwEncoder(listener);
		encoder.start(w, h);
		mEncoder = encoder;
	}

	public void stopHwEncoder() {
		lgHwEncoder encoder = mEncoder;
		mEncoder = null;
		if (encoder != null)
			encoder.stop();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		int w = mFrameWidth, h = mFrameHeight;
		if (w <= 0 || h <= 0)
			return;
		int views = EnableVR ? 2 : 1;
		int areaWidth = getWidth() / views;
		// the frame fitted into each area, centred
		float scale = Math.min((float) areaWidth / w, (float) getHeight() / h);
		float fw = w * scale, fh = h * scale;
		float top = (getHeight() - fh) / 2;
		for (int i = 0; i < views; i++) {
			float left = i * areaWidth + (areaWidth - fw) / 2;
			canvas.drawRect(left, top, left + fw, top + fh, mFramePaint);
		}
	}
}
