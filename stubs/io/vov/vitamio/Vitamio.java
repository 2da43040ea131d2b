// Stand-in for the Vitamio player's start-up check: no native code; MyApplication only asks it.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	public static boolean isInitialized(Context context) {
		return true;
	}
}
