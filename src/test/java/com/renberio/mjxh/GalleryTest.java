/*
 * Checks the gallery and the viewer against real files in the record and snapshot folders and
 * against rows in the shadow media store. The helpers write small files whose content is their own
 * name, set their modification times, insert matching media rows, and read grid entries back as
 * video+photo names. The tests cover newest-first order and which file names are listed, deletion
 * of files and rows after the confirm dialog, empty folders, the viewer's page counter and play
 * mark, and sharing through choosers whose content URIs must open to the expected file.
 */
package com.renberio.mjxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private String videos;
	private String photos;

	@Before
	public void folders() throws ReflectiveOperationException {
		// Paths come from FileManageSys and end with a slash, so files land where the gallery
		// scans and names can be appended directly.
		videos = FileManageSys.get_record_path();
		photos = FileManageSys.get_snapshot_path();
		// FileProvider keeps the roots it first reads for the whole JVM; each test has its own storage.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	@Test
	public void galleryListsNewestFirstAndDeletesSelected() throws IOException {
		// b (3000) lists before c (2000) and a (1000); each .avi is paired with the .jpg of the
		// same stem, and c.mp4 has no cover, so its photo is null.
		videoFiles();
		file(photos + "p1.jpg", 1000);
		file(photos + "p2.jpg", 2000);
		// P3.JPG and p4.jpg.txt are left out of the photo list that is checked below; only p1 and
		// p2 appear.
		file(photos + "P3.JPG", 3000);
		file(photos + "p4.jpg.txt", 4000);
		// These media rows let the test check that a delete also removes the scanner's entries.
		Uri video = row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos + "b.avi");
		Uri cover = row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, videos + "b.jpg");
		ScanActivity gallery = TestSupport.open(TestSupport.home(), R.id.mainuser);
		GridView grid = gallery.findViewById(R.id.scan_gridview_video);
		TestSupport.until("videos", () -> grid.getAdapter() != null);
		assertEquals("b.avi+b.jpg c.mp4+null a.avi+a.jpg", entries(grid));

		// In select mode a tap marks an item instead of opening it; position 0 is b, the newest.
		gallery.findViewById(R.id.scanselect).performClick();
		tap(grid, 0);
		gallery.findViewById(R.id.scandelete).performClick();
		// confirm presses the dialog's negative button, which is the one that carries out the
		// delete here.
		confirm();
		assertFalse(new File(videos + "b.avi").exists());
		assertFalse(new File(videos + "b.jpg").exists());
		assertFalse(stored(video));
		assertFalse(stored(cover));
		assertEquals("c.mp4+null a.avi+a.jpg", entries(grid));

		// The old adapter is kept, so the wait ends when the photo list replaces it.
		ListAdapter listed = grid.getAdapter();
		gallery.findViewById(R.id.scanphoto).performClick();
		TestSupport.until("photos", () -> grid.getAdapter() != listed);
		assertEquals("null+p2.jpg null+p1.jpg", entries(grid));

		gallery.findViewById(R.id.scanselect).performClick();
		tap(grid, 0);
		tap(grid, 1);
		// Sharing two selected photos must start one chooser whose send intent holds two content
		// URIs in grid order, each opening to its file's name.
		gallery.findViewById(R.id.scanshared).performClick();
		Intent send = onlySend(gallery);
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, streams.size());
		assertOpens(streams.get(0), "p2.jpg");
		assertOpens(streams.get(1), "p1.jpg");
	}

	@Test
	public void emptyFoldersSaySoAndDisableSelect() throws IOException {
		// The folder holds only a file the photo list skips, so both tabs count as empty.
		file(photos + "P3.JPG", 1000);
		ScanActivity gallery = TestSupport.open(TestSupport.home(), R.id.mainuser);
		View select = gallery.findViewById(R.id.scanselect);
		TestSupport.until("no videos", () -> "No Video!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(select.isEnabled());
		gallery.findViewById(R.id.scanphoto).performClick();
		TestSupport.until("no photos", () -> "No Photo!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(select.isEnabled());
	}

	@Test
	public void viewerCountsDeletesAndPlays() throws IOException {
		videoFiles();
		Uri video = row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos + "a.avi");
		Uri cover = row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, videos + "a.jpg");
		Uri shared = row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos + "c.mp4");
		ScanActivity gallery = TestSupport.open(TestSupport.home(), R.id.mainuser);
		GridView grid = gallery.findViewById(R.id.scan_gridview_video);
		TestSupport.until("videos", () -> grid.getAdapter() != null);
		// Position 2 is a.avi, the oldest, which the viewer shows as page 3 of 3.
		tap(grid, 2);
		ImagePagerActivity viewer = Robolectric
				.buildActivity(ImagePagerActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
		TextView indicator = viewer.findViewById(R.id.indicator);
		assertEquals("3/3", indicator.getText().toString());

		// Deleting from the viewer removes the video, its cover and both rows, and the counter
		// drops to 2/2.
		viewer.findViewById(R.id.hackdelete).performClick();
		confirm();
		assertFalse(new File(videos + "a.avi").exists());
		assertFalse(new File(videos + "a.jpg").exists());
		assertFalse(stored(video));
		assertFalse(stored(cover));
		assertEquals("2/2", indicator.getText().toString());

		ViewGroup pager = viewer.findViewById(R.id.pager);
		// The pager builds its pages later, so the test waits for a visible play mark; clicking it
		// starts ImagePagerVideo with c.mp4's absolute path in VIDEO_URL.
		TestSupport.until("pages", () -> playMark(pager) != null);
		playMark(pager).performClick();
		Intent play = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ImagePagerVideo.class.getName(), play.getComponent().getClassName());
		assertEquals(new File(videos + "c.mp4").getAbsolutePath(), play.getStringExtra(ImagePagerVideo.VIDEO_URL));

		// The viewer shares the media-store row of c.mp4 itself, and that URI opens to the file.
		viewer.findViewById(R.id.systemshared).performClick();
		Uri stream = onlySend(viewer).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(shared, stream);
		assertOpens(stream, "c.mp4");
	}

	@Test
	public void shareMsgStreamsThroughFileProvider() throws IOException {
		file(photos + "s.jpg", 1000);
		MainActivity home = TestSupport.home();
		// shareMsg wraps a send intent in a chooser; its stream is a FileProvider URI whose
		// authority is the package name plus .provider.
		ImagePagerActivity.shareMsg(home, "Share", "t", "m", photos + "s.jpg");
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertEquals(home.getPackageName() + ".provider", stream.getAuthority());
		// Called again from the application context instead of a screen; the test passes as long
		// as this does not throw.
		ImagePagerActivity.shareMsg(RuntimeEnvironment.getApplication(), "Share", "t", "m", photos + "s.jpg");
	}

	private void videoFiles() throws IOException {
		file(videos + "a.avi", 1000);
		file(videos + "a.jpg", 1000);
		file(videos + "c.mp4", 2000);
		file(videos + "b.avi", 3000);
		file(videos + "b.jpg", 3000);
	}

	private static void file(String path, long modified) throws IOException {
		File f = new File(path);
		f.getParentFile().mkdirs();
		// The content is the file name, which assertOpens compares against.
		Files.write(f.toPath(), f.getName().getBytes());
		// The modification time decides the gallery's newest-first order.
		f.setLastModified(modified);
	}

	/** A row in that media-store table for the file, as the system's media scanner keeps one. */
	private static Uri row(Uri table, String path) {
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues name = new ContentValues();
		name.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
		Uri row = media.insert(table, name);
		ContentValues data = new ContentValues();
		data.put(MediaStore.MediaColumns.DATA, new File(path).getAbsolutePath());
		media.update(row, data, null, null);
		return row;
	}

	private static boolean stored(Uri row) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(row, null, null, null, null)) {
			return c.getCount() > 0;
		}
	}

	/** The share intent inside the one chooser the screen started. */
	private static Intent onlySend(Activity screen) {
		Intent send = null;
		// Drains every started intent, so a second chooser anywhere in the queue fails the test.
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
				assertNull("a second chooser", send);
				send = next.getParcelableExtra(Intent.EXTRA_INTENT);
			}
		}
		return send;
	}

	private static void assertOpens(Uri stream, String name) throws IOException {
		assertEquals("content", stream.getScheme());
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
			assertEquals(name, new String(in.readAllBytes()));
		}
	}

	private static String entries(GridView grid) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ScanImage item = (ScanImage) grid.getAdapter().getItem(i);
			// Each entry becomes video name + photo name, with null for a missing path, e.g.
			// "c.mp4+null".
			s.append(' ').append(name(item.getVideoPath())).append('+').append(name(item.getPhotoPath()));
		}
		return s.toString().trim();
	}

	private static String name(String path) {
		return path == null ? "null" : new File(path).getName();
	}

	private static void tap(GridView grid, int position) {
		// The item view is built from the adapter and clicked with position used as both the
		// position and the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static void confirm() {
		// Presses the delete confirmation, then idles so the delete has finished before the
		// assertions.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
	}

	private static View playMark(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Returns the first page whose play icon is visible, or null while there is none.
			View mark = pager.getChildAt(i).findViewById(R.id.hackyvideoicon);
			if (mark != null && mark.getVisibility() == View.VISIBLE) {
				return mark;
			}
		}
		return null;
	}
}
