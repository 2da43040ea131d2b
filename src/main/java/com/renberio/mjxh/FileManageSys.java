package com.renberio.mjxh;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.zenvevan.utils.MediaScannerNotifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where photos and videos live. Both folders end with "/", so callers append file names to them.
 */
public class FileManageSys {

	/**
	 * Stamp used for file names, e.g. "20190723_142501". Locale.US keeps the digits ASCII.
	 */
	public static SimpleDateFormat y_sformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

	public static String get_snapshot_path() {
		return Environment.getExternalStorageDirectory().getPath() + "/MJXH/Snapshot/";
	}

	public static String get_record_path() {
		return Environment.getExternalStorageDirectory().getPath() + "/MJXH/Record/";
	}

	/**
	 * Saves the frame as "<stamp>.jpg" in the snapshot folder and hands it to the media scanner.
	 */
	public static void savePicture(Context context, Bitmap bitmap) {
		String folder = get_snapshot_path();
		String name = y_sformat.format(new Date()) + ".jpg";
		if (write_bitmap(folder, context, bitmap, name)) {
			new MediaScannerNotifier(context, folder + name);
		}
	}

	/**
	 * Writes the frame as JPEG at folder + name, creating the folder first. Returns false when the
	 * file could not be written.
	 */
	public static boolean write_bitmap(String folder, Context context, Bitmap bitmap, String name) {
		File dir = new File(folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder + name));
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return written;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
