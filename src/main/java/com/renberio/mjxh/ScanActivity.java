/*
 * Shows recorded videos or snapshot photos from two storage folders in a grid, lets the user
 * select items to delete or share, and opens a pager for a tapped item. On resume or on a mode
 * switch, a fresh ScanAdapter is built and an AsyncTask lists the folder newest first, publishing
 * each ScanImage to the adapter on the UI thread. Its onPostExecute then binds the adapter and the
 * item click listener to the grid. Selection state lives in isSelect, selectfilesList and the
 * adapter's position strings, and cancelSelect resets all three. Deleting and sharing first look
 * up or create MediaStore rows for the files before acting on them.
 */
package com.renberio.mjxh;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvevan.utils.MediaScannerNotifier;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ScanActivity extends BaseActivity{
	/**
	 * Shared static loader; ScanAdapter reads this field directly to draw thumbnails, and
	 * onDestroy clears its memory and disc caches.
	 */
	public static ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Picks which loader task runs and is passed to the pager as modechose; it starts true,
	 * matching the initial video mode.
	 */
	private boolean  scanvideois = true;   // true video, false photo
	private boolean  isSelect = false;
	/**
	 * Set when the share button is clicked and cleared by cancelSelect; while true, onResume keeps
	 * the current adapter and selection instead of reloading, so coming back from the share
	 * chooser leaves the grid as it was.
	 */
	private boolean  isShared = false;
	
	private ImageView  scanselect; //Left
	private ImageView  scandelete; //Middle
	private ImageView  scanvideo;
	private ImageView  scanphoto;
	private ImageView  scanshared; //right
	private GridView   gridvideo;
	private View       mBottomView;   //Bottom View
	
	private ScanAdapter  scanadapter;
	private Toast toast = null;
	/**
	 * Both folder paths are read once, when the activity is constructed; the loader tasks and the
	 * delete handler create the folders if they are missing.
	 */
	private String photopath = FileManageSys.get_snapshot_path();
	private String videopath = FileManageSys.get_record_path();
	/**
	 * Items picked in select mode, in tap order; the delete and share actions work only on this
	 * list.
	 */
	private List<ScanImage> selectfilesList = new ArrayList<ScanImage>();
	/**
	 * Last item tapped in select mode; imageBrower adds its name to the intent only when this is
	 * set.
	 */
	ScanImage currentfile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		
		scanselect  = (ImageView) findViewById(R.id.scanselect);
		scandelete  = (ImageView) findViewById(R.id.scandelete);
		scanvideo   = (ImageView) findViewById(R.id.scanvideo);
		scanphoto   = (ImageView) findViewById(R.id.scanphoto);
		scanshared  = (ImageView) findViewById(R.id.scanshared);
		gridvideo   = (GridView)  findViewById(R.id.scan_gridview_video);
		mBottomView = findViewById(R.id.scanbottom);
		
		scanselect.setOnClickListener(new SelectListener());
		scandelete.setOnClickListener(new DelectListener());	
		// Delete and share stay disabled until ItemClickListener sees at least one selected item.
		scandelete.setEnabled(false);  //  scanvideois = true
		scanshared.setEnabled(false);  //  scanvideois = true
	}
	
	
	/**
	 * On the first resume isShared is false, so scanadapter is always created before the notify
	 * call below runs.
	 */
	protected void onResume() {
		super.onResume();
		System.out.println("onResume()");
		if(isShared==false)
		{
			scanadapter = new ScanAdapter(this);
			if(scanvideois == true)
			{
				new AsyncLoadedVideoImage().execute();
			}
			else
			{
				new AsyncLoadedPhotoImage().execute();
			}		
		}
		// On a reload this runs before the task publishes anything, so it refreshes the new, empty
		// adapter; on the share path it just redraws the kept one.
		scanadapter.notifyDataSetChanged();  //isShared == true
	}
	
	/**
	 * Opens ImagePagerActivity at the tapped grid position, passing the current mode flag.
	 */
	private void  imageBrower(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		if(currentfile!=null)
		intent.putExtra("fileName", currentfile.getFilename());
		intent.putExtra("image_index", position);
		intent.putExtra("modechose", scanvideois);
		startActivity(intent);
	}
		
	/**
	 * Leaves select mode and drops the whole selection in both the activity and the adapter; it
	 * does not change scanselect's icon, so callers set that themselves.
	 */
	private void cancelSelect() 
	{
		isSelect = false;
		isShared = false;
		
		mBottomView.setVisibility(View.GONE);
		scandelete.setImageResource(R.drawable.delete_dis);
		scandelete.setEnabled(false);
		scanshared.setImageResource(R.drawable.forwardbtn_dis);
		scanshared.setEnabled(false);
		scanadapter.clear();
		
		selectfilesList.clear();
	}
		
	// 删除Files文件
	private DialogInterface.OnClickListener deletelistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
			File photofolder = new File(photopath);
			File videofolder = new File(videopath);
			if(!photofolder.exists()) { photofolder.mkdirs();}
			if(!videofolder.exists()) { videofolder.mkdirs();}
			// Items leave the adapter's list first; the loop below still walks selectfilesList,
			// which is not changed until cancelSelect.
			scanadapter.deleteFiles(selectfilesList); 
			for(int i = 0; i< selectfilesList.size(); i++)
			{
				ScanImage loadimg = selectfilesList.get(i);
				
				if(loadimg.getPhotoPath()!=null)
				{
					File filep = new File(loadimg.getPhotoPath());
					if (filep.exists()) 
					{
						// For a video item the photo path is its matching .jpg thumbnail, so the
						// thumbnail is deleted along with the video.
						deleteImages(ScanActivity.this, filep.getPath());
						filep.delete();
						new MediaScannerNotifier(ScanActivity.this, filep.getPath());
						scanadapter.notifyDataSetChanged();
					}
				}
				if(loadimg.getVideoPath()!=null)
				{
					File filev = new File(loadimg.getVideoPath());
					if (filev.exists()) 
					{
						deleteFiles(ScanActivity.this, filev.getPath());
						filev.delete();
						new MediaScannerNotifier(ScanActivity.this, filev.getPath());
						scanadapter.notifyDataSetChanged();
					}
				}
			}
			// Must follow the loop, since cancelSelect empties selectfilesList.
			cancelSelect();
			// An empty grid disables the select button; otherwise it returns to its normal icon.
			if(scanadapter.getCount()== 0)
			{
				scanselect.setImageResource(R.drawable.select_dis);
				scanselect.setEnabled(false);
			}
			else
				scanselect.setImageResource(R.drawable.select_nor);
		}

	};
	
	// 判断是否选中
	class SelectListener implements View.OnClickListener
	{
		/**
		 * Entering select mode shows the bottom bar; leaving it drops the whole selection.
		 */
		public void onClick(View v) 
		{
			if (!isSelect) 
			{
				isSelect = true;
				scanselect.setImageResource(R.drawable.select_sel);
				mBottomView.setVisibility(View.VISIBLE);
			} else 
			{
				cancelSelect();
				scanselect.setImageResource(R.drawable.select_nor);
			}
		}
	}
	
	// 删除
	class DelectListener implements View.OnClickListener 
	{
		public void onClick(View v) 
		{
			// The confirming action sits on the negative button, labelled "Yes" and wired to
			// deletelistener; the positive "No" button only dismisses the dialog.
			AlertDialog.Builder builderdel = new AlertDialog.Builder(ScanActivity.this);
			builderdel.setTitle("Are you sure to delete the selected file?");
			builderdel.setNegativeButton("Yes", deletelistener);
			builderdel.setPositiveButton("No", null);
			builderdel.create().show();
		}
	}
	
	// Grid item click: toggle selection in select mode, otherwise open the viewer
	class ItemClickListener implements AdapterView.OnItemClickListener 
	{

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if (isSelect) 
			{
				// The holder comes from the tag that ScanAdapter.getView sets on each cell.
				ScanAdapter.ScanHolder holder = (ScanAdapter.ScanHolder) view.getTag();
				currentfile = scanadapter.getItem(position);

				// A second tap on a selected item unselects it; its position string is also
				// removed from the adapter so a redraw agrees with the icon.
				if (selectfilesList.contains(currentfile)) 
				{
					holder.selecticon.setVisibility(ImageView.INVISIBLE);
					scanadapter.delNumber("" + position);
					selectfilesList.remove(currentfile);
				} 
				else 
				{
					holder.selecticon.setVisibility(ImageView.VISIBLE);
					scanadapter.addNumber("" + position);
					selectfilesList.add(currentfile);
				}
				// Delete and share are enabled exactly when at least one item is selected.
				if(selectfilesList.size() != 0)
				{
					scandelete.setImageResource(R.drawable.delete_bg);
					scandelete.setEnabled(true);
					scanshared.setImageResource(R.drawable.forwardbtn_bg);
					scanshared.setEnabled(true);
				}
				else
				{
					scandelete.setImageResource(R.drawable.delete_dis);
					scandelete.setEnabled(false);
					scanshared.setImageResource(R.drawable.forwardbtn_dis);
					scanshared.setEnabled(false);
				}
			} 
			else 
			{
				imageBrower(position);
			}

		}
	}
	
	//返回、选择照片、选择视频、转发
	public void onScanClick(View view) 
	{
		// Switching mode drops the selection, builds a new adapter, which empties the shared item
		// list, and starts the matching loader task.
		switch (view.getId()) 
		{
		case R.id.scanback:
			finish();
			break;
		case R.id.scanvideo:
			scanvideois = true;
			cancelSelect();
			scanvideo.setImageResource(R.drawable.videoshow_sel);  
			scanphoto.setImageResource(R.drawable.photoshow_nor);
			scanadapter = new ScanAdapter(this);
			new AsyncLoadedVideoImage().execute();
			break;
		case R.id.scanphoto:
			scanvideois = false;
			cancelSelect();
			scanvideo.setImageResource(R.drawable.videoshow_nor);
			scanphoto.setImageResource(R.drawable.photoshow_sel);
			scanadapter = new ScanAdapter(this);
			new AsyncLoadedPhotoImage().execute();
			break;
		case R.id.scanshared:
			// Set before any chooser opens, so the next onResume skips the reload and keeps the
			// selection.
			isShared = true;
			ArrayList<String> path = new ArrayList<String>();
			// Videos get one chooser per selected file, in selection order; photos are sent
			// together in one multi-item intent.
			if(scanvideois)
			{
				for(int i=0; i<selectfilesList.size(); i++)
				{
					path.add(selectfilesList.get(i).getVideoPath());
					// path.get(i) is the entry just added, so path and selectfilesList stay
					// index-aligned.
					ShareVideos(this, path.get(i), selectfilesList.get(i).getFilename());
				}	
			}
			else
			{
				for(int i=0; i<selectfilesList.size(); i++)
				{
					path.add(selectfilesList.get(i).getPhotoPath());
				}	
				// One chooser carries all selected photos, titled with the last one's file name.
				ShareImages(this, path, selectfilesList.get(selectfilesList.size() - 1).getFilename());
			}
			break;

		}
	}
		

	/**
	 * Remove a video's entry from the media database
	 * @param Cntx
	 * @param Path
	 */
	private void deleteFiles(Context Cntx, String Path) 
	{
		
		if(null == Cntx || null == Path)
			return;
		
		Uri uri = null;
		// Lookups go through getVideoContentUri, which inserts a MediaStore row when the path has
		// none. It returns null when the file is not on disk, so this runs before the file is
		// deleted; the entry found is removed through its own Uri.
		uri = getVideoContentUri(Cntx, Path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		
		if(uri == null)
		{
			// Check In INTERNAL Storage
			uri = getVideoContentUri(Cntx, Path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
			
			if(uri != null)
			{	
				getContentResolver().delete(uri, null, null);
			}	
		}
		else
		{
			getContentResolver().delete(uri, null, null);
		}
		

	}
	
	/**
	 * Update new file into database
	 * @param context
	 * @param file
	 */
	public void updateFileFromDatabase(Context context, File file) 
	{
		
		// From KitKat on, only this file is scanned; before that, a media-mounted broadcast for
		// the external storage root requests a full rescan.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
		}
		else 
		{
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
		
	}
	
	/**
	 * Remove an image's entry from the media database
	 * @param Cntx
	 * @param Path
	 */

	private void deleteImages(Context Cntx, String Path) {

		// Same lookup-then-delete steps as deleteFiles, against the Images tables;
		// getVideoContentUri takes the table as a parameter, so it serves images here too.
		if(null == Cntx || null == Path)
			return;

		Uri uri = null;
		uri = getVideoContentUri(Cntx, Path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);


		if(uri == null)
		{
			// Check In INTERNAL Storage
			uri = getVideoContentUri(Cntx, Path, MediaStore.Images.Media.INTERNAL_CONTENT_URI);

			if(uri != null)
			{	
				getContentResolver().delete(uri, null, null);
			}	
		}
		else
		{
			getContentResolver().delete(uri, null, null);
		}

	}

	/**
	 * share video
	 * @param Cntx
	 * @param Path
	 * @param titel
	 */

	public static void ShareVideos(Context Cntx, String Path, String titel) 
	{

		if(null == Cntx || null == Path)
			return;

		// External storage is searched first, then internal. If neither yields a Uri, no chooser
		// is shown.
		Uri u = getVideoContentUri(Cntx, Path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

		// If Not found in EXTERNAL Storage then search in INTERNAL Storage
		if(u == null) 
		{
			u = getVideoContentUri(Cntx, Path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
		}

		if(u != null)
		{
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// These flags give the receiving app read and write access to the content Uri.
			it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			it.setType("video/*");
			it.putExtra(Intent.EXTRA_STREAM, u);
			Cntx.startActivity(Intent.createChooser(it, titel));
		}
	}

	/**
	 * Returns the MediaStore Uri for an existing file, matched on its absolute path in DATA. If no
	 * row matches, one is inserted; where the media store refuses a path (Android 10 on), the
	 * file's FileProvider Uri is returned, as in ImagePagerActivity.shareMsg. Returns null for a
	 * null or empty path or a missing file.
	 */
	private static Uri getVideoContentUri(Context Cntx, String Pth, Uri MediaUri) {

		Uri videoUri = null;
		if(null == Cntx || null == Pth || Pth.equals("") || null == MediaUri)
			return videoUri;

		File f = new File(Pth);
		if(f.exists()) {
			String filePath = f.getAbsolutePath();

			// Matches the DATA column against the absolute path; the Images column names are used
			// for whichever table is passed in.
			Cursor cursor = Cntx.getContentResolver().query(MediaUri, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[] { filePath }, null);
			if(cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				cursor.close();
				// For example, a row with _ID 42 in the external video table gives that table's
				// Uri with "/42" appended.
				videoUri = Uri.withAppendedPath(MediaUri, "" + id);
			} else {
				if(cursor != null) cursor.close();
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				try {
					videoUri = Cntx.getContentResolver().insert(MediaUri, values);
				} catch (IllegalArgumentException e) {
					// The FileProvider authority is the application package name followed by
					// ".provider".
					videoUri = FileProvider.getUriForFile(Cntx, Cntx.getApplicationContext().getPackageName() + ".provider", f);
				}
			}
		}
		return videoUri;
	}
	
	/**
	 * share selected Image files.
	 * 
	 * @param Cntx
	 * @param Pth
	 * @param titel
	 */
	public static void ShareImages(Context Cntx, ArrayList<String> Pth, String titel) 
	{
		
		Intent share_intent = new Intent();  
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for( String pth : Pth)
		{
			Uri mUri;
			// From N on, each path is resolved to a content Uri, external table first and then
			// internal; a path that resolves to nothing is dropped, so the chooser can carry fewer
			// items than were selected.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
			{
				mUri = getImageContentUri(Cntx, pth, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (mUri == null) 
				{
					mUri = getImageContentUri(Cntx, pth, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
				}
				if (mUri != null) 
				{
					imageUris.add(mUri);
				}
			}
			else
			{
				// Before N, the file's own file:// Uri is passed.
				imageUris.add(Uri.fromFile(new File(pth)));
			}
						
		}

		share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);  
		share_intent.setType("image/*");  
		share_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		Cntx.startActivity(Intent.createChooser(share_intent, titel));
	}
	
	/**
	 * Query-or-insert lookup like getVideoContentUri: it returns the matching row's Uri, otherwise
	 * inserts a row, or falls back to the FileProvider Uri when the insert throws
	 * IllegalArgumentException; a null or empty path or a missing file gives null.
	 */
	private static Uri getImageContentUri(Context Cntx, String Pth, Uri MediaUri) 
	{
		Uri imgUri = null;
		if(null == Cntx || null == Pth || Pth.equals(""))
			return imgUri;

		File f = new File(Pth);
		if(f.exists()) 
		{
			String filePath = f.getAbsolutePath();
			Cursor cursor = Cntx.getContentResolver().query(MediaUri, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[] { filePath }, null);
			if(cursor != null && cursor.moveToFirst()) 
			{
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				cursor.close();
				imgUri = Uri.withAppendedPath(MediaUri, "" + id);
			} 
			else 
			{
				if(cursor != null) cursor.close();
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				try
				{
					imgUri = Cntx.getContentResolver().insert(MediaUri, values);
				}
				catch (IllegalArgumentException e)
				{
					imgUri = FileProvider.getUriForFile(Cntx, Cntx.getApplicationContext().getPackageName() + ".provider", f);
				}
			}
		}
		return imgUri;
		
	}
	

	/**
	 * The previous toast is cancelled first, so quick messages replace each other instead of
	 * queueing.
	 */
	private void showToast(String info) 
	{
		if (toast == null) 
		{
			toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
			toast.show();
		}
		else 
		{
			toast.cancel();
			toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
	}
	
	//Load Photo files 
	class AsyncLoadedPhotoImage extends AsyncTask<Object, ScanImage, Boolean> 
	{	
		@Override
		protected Boolean doInBackground(Object... params) 
		{
			// Stays false unless at least one .jpg is found; a null listFiles result, as for an
			// unreadable folder, also gives false.
			boolean result = false;
			File photofolder = new File(photopath);
			if(!photofolder.exists()) { photofolder.mkdirs();}
				
			File[] photofilesname = photofolder.listFiles();
			if (photofilesname == null) 
			{
				result = false;
			}
			else 
			{
				// newest first
				Arrays.sort(photofilesname, new Comparator<File>()
				{
					public int compare(File f1, File f2) 
					{
						// Returns only the sign of the difference, so later-modified files sort
						// first; e.g. f1 at 2000 ms and f2 at 1000 ms give diff -1000, so -1, and
						// f1 comes first.
						long diff = f2.lastModified() - f1.lastModified();
						if (diff > 0)
							return 1;
						else if (diff == 0)
							return 0;
						else
							return -1;
					}
				});
				for (int i = 0; i < photofilesname.length; i++) 
				{
					if (photofilesname[i].isFile()) 
					{
						File file = photofilesname[i];
						String filename = file.getName();
												
						// The suffix test is case-sensitive, so only names ending exactly in
						// ".jpg" are listed.
						if (filename.endsWith(".jpg")) 
						{
							String filePhotoPath = file.getAbsolutePath();
							// Photo items have no video path, which ScanAdapter uses to hide the
							// video flag.
							ScanImage loadImage=new ScanImage(filePhotoPath,null, filename);
							// Each item reaches onProgressUpdate on the UI thread, so the
							// adapter's list is only changed there.
							this.publishProgress(loadImage);
							result = true;
						}
					}
				}
			}
			return result;
		}
			
		@Override
		public void onProgressUpdate(ScanImage... value) 
		{   
			for (ScanImage loadImage : value) 
			{
				scanadapter.addFiles(loadImage);
			}
		}
		@Override
		protected void onPostExecute(Boolean result) 
		{
			if (!result) 
			{
				showToast("No Photo!");
				scanselect.setImageResource(R.drawable.select_dis);
				scanselect.setEnabled(false);	
			} 
			else 
			{
				scanselect.setImageResource(R.drawable.select_nor);
				scanselect.setEnabled(true);			
			}
			
			// The adapter and click listener are bound only after the whole folder has been
			// scanned.
			gridvideo.setAdapter(scanadapter);
			gridvideo.setOnItemClickListener(new ItemClickListener());

		}
	}

	
	//Load Video files 
	class AsyncLoadedVideoImage extends AsyncTask<Object, ScanImage, Boolean> 
	{	
		@Override
		protected Boolean doInBackground(Object... params) 
		{
			boolean result = false;
			File videofolder = new File(videopath);
			if(!videofolder.exists()) 
			{ 
				System.out.println("videofolder.mkdirs(); 1");
				videofolder.mkdirs();
				System.out.println("videofolder.mkdirs(); 2");
			}
			File[] videofilesname = videofolder.listFiles();
			if (videofilesname == null) 
			{
				result = false;
			}
			else 
			{
				// newest first
				Arrays.sort(videofilesname, new Comparator<File>()
				{
					public int compare(File f1, File f2) 
					{
						long diff = f2.lastModified() - f1.lastModified();
						if (diff > 0)
							return 1;
						else if (diff == 0)
							return 0;
						else
							return -1;
					}
				});
				for (int i = 0; i < videofilesname.length; i++) 
				{
					if (videofilesname[i].isFile()) 
					{
						File file = videofilesname[i];
						String filename = file.getName();
												
						// The suffix test is case-sensitive and accepts only these four
						// extensions.
						if (filename.endsWith(".mov") || filename.endsWith(".mp4") || filename.endsWith(".3gp") || filename.endsWith(".avi"))
						{
							// thumbnail is the .jpg with the same base name
							String VideoPicPath = null;
							String fileVideoPath = file.getAbsolutePath();
							// Base name before the last dot; e.g. "clip.mp4" gives "clip", which
							// the loop below matches with "clip.jpg" in the same folder.
							String videonamepre = filename.substring(0,filename.lastIndexOf("."));
							for(int j=0;j<videofilesname.length;j++)
							{
								String picturename = videofilesname[j].getName();
								if(picturename.endsWith(".jpg"))
								{
									String picturenamepre = picturename.substring(0,picturename.lastIndexOf("."));
									if(videonamepre.equals(picturenamepre))
									{
										VideoPicPath = videofilesname[j].getAbsolutePath();
										break;
									}
								}
							}
							
							// VideoPicPath stays null when no matching .jpg exists, and the name
							// stored is the base name without extension, unlike photo items, which
							// keep the full file name.
							ScanImage loadImage=new ScanImage(VideoPicPath, fileVideoPath, videonamepre);
							this.publishProgress(loadImage);
							result = true;
						}
					}
				}
			}
			return result;
		}
			
		@Override
		public void onProgressUpdate(ScanImage... value) 
		{   
			for (ScanImage loadImage : value) 
			{
				scanadapter.addFiles(loadImage);
			}
		}
		@Override
		protected void onPostExecute(Boolean result) 
		{
			if (!result) 
			{
				showToast("No Video!");	
				scanselect.setImageResource(R.drawable.select_dis);
				scanselect.setEnabled(false);
			} 
			else 
			{
				scanselect.setImageResource(R.drawable.select_nor);
				scanselect.setEnabled(true);
			}
			
			gridvideo.setAdapter(scanadapter);
			gridvideo.setOnItemClickListener(new ItemClickListener());
		}
	}
	

}
