// Stand-in for the newer boards' GL playback view: no GL, no native code; a plain View that a
// layout can hold.
package com.zenvevan.showview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LgPlayGlView extends View {
	public LgPlayGlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
