package com.renberio.mjxh;

/**
 * One gallery entry: a photo (photoPath only) or a video with its cover picture (photoPath may be
 * null when no cover exists). equals is not overridden, so lists find an entry by identity.
 */
public class ScanImage {
	private String photoPath;
	private String videoPath;
	private String filename;

	public ScanImage(String photoPath, String videoPath, String filename) {
		this.photoPath = photoPath;
		this.videoPath = videoPath;
		this.filename = filename;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public String getFilename() {
		return filename;
	}
}
