package com.renberio.mjxh;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one recorded video from the viewer, full screen, with the standard playback controls.
 */
public class ImagePagerVideo extends BaseActivity {

	/** Extra holding the absolute path of the video file. */
	public static final String VIDEO_URL = "video_url";

	private VideoView videoview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		videoview = (VideoView) findViewById(R.id.videoview);
		String path = getIntent().getStringExtra(VIDEO_URL);
		videoview.setMediaController(new MediaController(this));
		videoview.setVideoPath(path);
		videoview.requestFocus();
		videoview.start();
	}
}
