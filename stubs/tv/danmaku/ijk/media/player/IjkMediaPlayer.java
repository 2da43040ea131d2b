// Stand-in for the RTSP player's native library loader: no native code; the static calls
// NewControlActivity makes, accepted.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
	public static void loadLibrariesOnce(Object libLoader) {
	}

	public static void native_profileBegin(String libName) {
	}

	public static void native_profileEnd() {
	}
}
