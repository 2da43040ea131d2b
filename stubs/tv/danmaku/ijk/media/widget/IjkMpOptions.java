// Stand-in for the RTSP player's option set: no native player to pass them to, so options are
// accepted and dropped.
package tv.danmaku.ijk.media.widget;

public class IjkMpOptions {
	public static IjkMpOptions defaultOptions() {
		return new IjkMpOptions();
	}

	public void setPlayerOption(String name, long value) {
	}

	public void setPlayerOption(String name, String value) {
	}
}
