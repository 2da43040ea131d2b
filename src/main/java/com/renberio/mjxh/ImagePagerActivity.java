/*
 * Shows the shared list ScanAdapter.picList as a full-screen pager with one photo per page, a play
 * icon on entries that have a video, a page counter, a delete button and a share action. onCreate
 * wires the pager, the page-change listener and the delete listener. The page listener keeps
 * currentposition and videoabspath in step with the shown page, and those two fields decide which
 * entry share, delete and play act on. Share and delete turn a file path into a media-store
 * content Uri through static lookup helpers that try the external volume first, then the internal
 * one. Tapping a photo slides the top and bottom bars out or back in.
 */
package com.renberio.mjxh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevan.utils.MediaScannerNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint({ "InflateParams", "CutPasteId", "ClickableViewAccessibility" })
public class ImagePagerActivity extends BaseActivity {

	// Intent extra holding the page index to open first; a missing extra opens page 0.
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String FILENAME ="fileName";

	// Boolean intent extra; true, which is also the default, picks video mode for the title
	// images, the share action and the delete dialog text.
	public static final String VIDEO_OR_PHOTO = "modechose";
	private HackyViewPager mPager;
	private ImagePagerAdapter mAdapter;
	private TextView indicator;
	private View mTopView;
	private View mBottomView;
	private ImageView videotitle;
	private ImageView phototitle;

	private LayoutInflater inflater;
	private ImageView sharedimg;
	private ImageView hackdelete;

	// Index into urls of the entry that share and delete act on; set by the page listener and
	// clamped again after a deletion.
	private int currentposition;// 当前位置
	// Replaced in onCreate by ScanAdapter.picList itself, so both names refer to one list and a
	// removal here also shows there.
	private ArrayList<ScanImage> urls = new ArrayList<ScanImage>();
	private ScanImage scanimg;

	// The constructor takes title, activityName, packageName in that order, which differs from the
	// field order.
	private class ShareItem {
		String title;
		String packageName;
		String activityName;

		public ShareItem(String title, String activityName, String packageName) {
			this.title = title;
			this.activityName = activityName;
			this.packageName = packageName;
		}
	}

	// Holder of the page view inflated last; findHackyView replaces it on every call, so once the
	// pager builds neighbouring pages it refers to whichever page was inflated most recently.
	private HackyHolder holder;

	// The view findHackyView inflated last; instantiateItem adds it to the pager and returns it as
	// the page key.
	private View hackyview = null;

	private List<ShareItem> mListData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		mPager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		videotitle = (ImageView) findViewById(R.id.hackyvideo);
		phototitle = (ImageView) findViewById(R.id.hackyphoto);
		hackdelete=(ImageView)findViewById(R.id.hackdelete);
		mTopView = findViewById(R.id.hackytitle);
		mBottomView = findViewById(R.id.hackybottom);

		// Gives holder a value before any adapter or page callback can read it.
		findHackyView();
		urls = ScanAdapter.picList;
		// Lets the first onPageScrolled callback record the shown page as currentposition and set
		// the counter.
		firstScrolled = true;
		mAdapter = new ImagePagerAdapter(urls);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(pageChangListener);
		// The counter is 1-based: index 2 of 5 entries formats the string with 3 and 5.
		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		mPager.setCurrentItem(pagerPosition);
		CharSequence text = getString(R.string.viewpager_indicator,
				pagerPosition + 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		modechose = getIntent().getBooleanExtra(VIDEO_OR_PHOTO, true);
		if (modechose) {
			// The isEmpty check keeps get from running on an empty list.
			if (!urls.isEmpty()) {
				videoabspath = urls.get(pagerPosition).getVideoPath();
			}
			videotitle.setImageResource(R.drawable.videoshow_sel);
			phototitle.setImageResource(R.drawable.photoshow_nor);
		} else {
			videotitle.setImageResource(R.drawable.videoshow_nor);
			phototitle.setImageResource(R.drawable.photoshow_sel);
		}
		hackdelete.setOnClickListener(new DelectListener());
	}

	// Dispatches on the clicked view's id: back closes the screen, and the share view shares the
	// current entry's video or photo, chosen by modechose.
	public void onHackyClick(View view) {
		switch (view.getId()) {
		case R.id.hackyback:
			finish();
			break;
		case R.id.systemshared:
			// The video branch uses only the first path, while ShareImages takes the whole list
			// because it can send several files.
			ArrayList<String> path = new ArrayList<String>();
			if (modechose) {
				path.add(urls.get(currentposition).getVideoPath());

				ShareVideos(this, path.get(0),urls.get(currentposition).getFilename());
			} else {
				path.add(urls.get(currentposition).getPhotoPath());
				ShareImages(this, path,urls.get(currentposition).getFilename());
			}
			break;

		default:
			break;
		}
	}

	/**
	 *
	 * 通知媒体库更新文件
	 */
	public static void updateFileFromDatabase(Context context, File file) {
		// From KitKat on, only the one file is scanned; earlier versions broadcast
		// ACTION_MEDIA_MOUNTED for the whole external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			MediaScannerConnection.scanFile(context,
					new String[] { file.getAbsolutePath() }, null, null);
		} else {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	// The entry the lookup returns is removed through its own Uri, so the row leaves the table and
	// volume it was found in. The file must still exist for the lookup.
	private void deleteFiles(Context Cntx, String path) {
		// A null context or path returns quietly, with no delete.
		if ((Cntx == null) || (path == null)) {
			return;
		}
		// get the content Uri of the video

		Uri videoUri = ImagePagerActivity.getVideoContentUri(Cntx, path,
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

		// The external Video table is tried first and the internal one only when that gives null.
		// Because the lookup inserts a row when none matches, the row deleted can be one it has
		// just created.
		if (videoUri == null) {

			videoUri = ImagePagerActivity.getVideoContentUri(Cntx, path,
					MediaStore.Video.Media.INTERNAL_CONTENT_URI);
			if (videoUri != null) {
				getContentResolver().delete(videoUri, null, null);
			}
		} else

		{
			this.getContentResolver().delete(videoUri, null, null);
		}

	}

	// Same steps as deleteFiles, over the Images tables; the generic lookup takes whichever table
	// Uri it is given.
	private void deleteImages(Context Cntx, String path) {
		if ((Cntx == null) || (path == null)) {
			return;
		}
		// get the content Uri of the image

		Uri imageUri = ImagePagerActivity.getVideoContentUri(Cntx, path,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Number of rows the resolver deleted; it is only logged.
		int result;
		if (imageUri == null) {

			imageUri = ImagePagerActivity.getVideoContentUri(Cntx, path,
					MediaStore.Images.Media.INTERNAL_CONTENT_URI);
			Log.e("uri ", "uri***  " + imageUri);
			if (imageUri != null) {
				result = this.getContentResolver().delete(imageUri, null, null);
				Log.e("result ", "result " + result);


			}
		} else {

			result = this.getContentResolver().delete(imageUri, null, null);
			Log.e("result ", "result1 " + result);

		}

	}

	// Sends one video through a chooser titled with titel; when neither volume gives a Uri,
	// nothing is sent and nothing is shown.
	public static void ShareVideos(Context Cntx, String path, String titel) {
		if ((Cntx == null) || (path == null)) {
			return;
		}
		// get the content Uri of the video
		Uri videoUri = ImagePagerActivity.getVideoContentUri(Cntx, path,
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

		if (videoUri == null) {

			videoUri = ImagePagerActivity.getVideoContentUri(Cntx, path,
					MediaStore.Video.Media.INTERNAL_CONTENT_URI);

		}
		if (videoUri != null) {
			// create the ACTION_SEND intent
			Intent VideoIntent = new Intent(Intent.ACTION_SEND);
			// setFlags replaces every flag, so it must come before addFlags; in the other order
			// the read and write grants would be dropped.
			VideoIntent
					.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			VideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			VideoIntent.setType("video/*");
			VideoIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
			{
				Cntx.startActivity(Intent.createChooser(VideoIntent,titel));
			}
		}
	}

	// Returns the content Uri of the row whose DATA exactly equals the file's absolute path. If no
	// row matches, it inserts one, so a lookup can add a media-store entry; where the media store
	// refuses a path (Android 10 on), the file's FileProvider Uri, as in shareMsg. Returns null for
	// null or empty input or a missing file.
	private static Uri getVideoContentUri(Context Cntx, String Path, Uri MediaUri) {
		Uri rtnUri = null;
		String filePath;
		// Null or empty input returns null before any query.
		if ((Cntx == null) || (Path == null) || (Path.equals(""))
				|| (MediaUri == null)) {
			return rtnUri;
		}
		File Pathfile = new File(Path);
		if (Pathfile.exists()) {
			filePath = Pathfile.getAbsolutePath();
		} else {
			return rtnUri;
		}
		// Only _ID is fetched, and the path is bound as an argument to DATA = ?, so it must equal
		// the stored path exactly; a row with id 42 gives MediaUri followed by /42.
		Cursor c = Cntx.getContentResolver().query(MediaUri,
				new String[] { BaseColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { filePath },
				null);

		if (c != null && c.moveToFirst()) {
			int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
			rtnUri = Uri.withAppendedPath(MediaUri, "" + id);
			// The cursor is closed on both branches, including when it exists but has no rows.
			c.close();
		} else {
			if (c != null) c.close();
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, filePath);
			// Only IllegalArgumentException is caught; any other failure from insert reaches the
			// caller. The fallback authority is the package name plus .provider, which must match
			// a FileProvider declared with that authority.
			try {
				rtnUri = Cntx.getContentResolver().insert(MediaUri, values);
			} catch (IllegalArgumentException e) {
				rtnUri = FileProvider.getUriForFile(Cntx, Cntx.getApplicationContext().getPackageName() + ".provider", Pathfile);
			}
		}

		return rtnUri;
	}

	// Builds one ACTION_SEND_MULTIPLE intent with a Uri per path. From Android N on, paths for
	// which neither volume gives a Uri are skipped, so the list can be empty and the chooser still
	// opens.
	public static void ShareImages(Context Cntx, ArrayList<String> paths, String titel) {
		Intent share_intent = new Intent();
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for (String pth : paths) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

				Uri mUri = ImagePagerActivity.getImageContentUri(Cntx,
						pth, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (mUri == null) {
					mUri = ImagePagerActivity.getImageContentUri(
							Cntx, pth, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
				}
				if (mUri != null) {
					imageUris.add(mUri);
				}
			} else {
				// Below API 24 the file's own file:// Uri is passed.
				imageUris.add(Uri.fromFile(new File(pth)));
			}
		}

		share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		share_intent.setType("image/*");
		// Same order as in ShareVideos: flags are replaced first, then the URI grants are added.
		share_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		Cntx.startActivity(Intent.createChooser(share_intent, titel));
	}

	// Same lookup-or-insert steps as getVideoContentUri, without the null check on MediaUri; the
	// callers here always pass an Images table Uri.
	private static Uri getImageContentUri(Context Cntx, String Path, Uri MediaUri) {
		Uri rtnUri = null;
		String filePath;
		if ((Cntx == null) || (Path == null) || (Path.equals(""))) {
			return rtnUri;
		}
		File Pathfile = new File(Path);
		if (Pathfile.exists()) {
			filePath = Pathfile.getAbsolutePath();
		} else {
			return rtnUri;
		}
		Cursor c = Cntx.getContentResolver().query(MediaUri,
				new String[] { BaseColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { filePath },
				null);
		if (c != null && c.moveToFirst()) {
			int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
			rtnUri = Uri.withAppendedPath(MediaUri, "" + id);
			c.close();
		} else {
			if (c != null) c.close();
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, filePath);
			try {
				rtnUri = Cntx.getContentResolver().insert(MediaUri, values);
			} catch (IllegalArgumentException e) {
				rtnUri = FileProvider.getUriForFile(Cntx, Cntx.getApplicationContext().getPackageName() + ".provider", Pathfile);
			}
		}
		return rtnUri;
	}
	/**
	 * @param context
	 *            上下文
	 * @param activityTitle
	 *            Activity的名字
	 * @param msgTitle
	 *            消息的标题
	 * @param msgText
	 *            消息的内容
	 * @param filePath
	 *            要分享的文件路径
	 */
	public static void shareMsg(Context context, String activityTitle,
								String msgTitle, String msgText, String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The extension is the text after the last dot, or the whole path when there is no dot,
		// because lastIndexOf gives -1. The match is case-sensitive, so clip.MP4 matches neither
		// list and the intent gets no type.
		String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
		File f = new File(filePath);
		// For a missing path or a directory, the intent carries only the subject and text, with no
		// stream.
		if (f != null && f.exists() && f.isFile()) {
			if (("jpg".equals(extension) || "png".equals(extension))) {
				intent.setType("image/*");
			} else if ("mov".equals(extension) ||
					"mp4".equals(extension) ||
					"3gp".equals(extension) ||
					"avi".equals(extension)) {
				intent.setType("video/*");
			}

			Uri u =
					FileProvider.getUriForFile(context, context.getApplicationContext()
							.getPackageName() + ".provider", f);
			intent.putExtra(Intent.EXTRA_STREAM, u);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// NEW_TASK, on the chooser that is started too, lets this start from a context that is not
		// an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, activityTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	// Set true whenever the pager starts over from a fresh adapter; the next onPageScrolled call
	// uses it up once.
	private boolean firstScrolled;

	// Asks before deleting. Yes sits on the negative button and runs deletelistener, while No is
	// the positive button with no listener, so it only dismisses.
	class DelectListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			AlertDialog.Builder builderdel=new AlertDialog.Builder(ImagePagerActivity.this);
			if (modechose){
				builderdel.setTitle("Are you sure to delete this video?");
			}else {
				builderdel.setTitle("Are you sure to delete this picture?");
			}
			builderdel.setNegativeButton("Yes",deletelistener);
			builderdel.setPositiveButton("No", null);
			builderdel.create().show();
		}
	}
	private DialogInterface.OnClickListener deletelistener =new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
			// Both the photo and the video file of the current entry leave the media store while
			// the lookup can still find them, then the disk, then are rescanned.
			scanimg = urls.get(currentposition);
			if (scanimg.getPhotoPath() != null) {
				File filep = new File(scanimg.getPhotoPath());
				if (filep.exists()) {
                    deleteImages(ImagePagerActivity.this, filep.getPath());
					filep.delete();
                    new MediaScannerNotifier(ImagePagerActivity.this, filep.getPath());

				}

			}
			if (scanimg.getVideoPath() != null) {
				File filev = new File(scanimg.getVideoPath());
				if (filev.exists()) {
	                deleteFiles(ImagePagerActivity.this, filev.getPath());
					filev.delete();
	                new MediaScannerNotifier(ImagePagerActivity.this, filev.getPath());
				}
			}
            // Also removes the entry from ScanAdapter.picList, since urls is that same list.
            urls.remove(currentposition);
			if (urls.size()==0) {
                finish();
            } else {
				// A new adapter makes the pager drop and rebuild every page for the shortened
				// list.
				mAdapter=new ImagePagerAdapter(urls);
				mPager.setAdapter(mAdapter);
				// Example: deleting index 2 of 5 leaves 4 entries, and setCurrentItem(2) shows the
				// entry that was at index 3. Deleting index 4 of 5 asks for 4, which the pager
				// clamps to 3, and Math.min picks the same entry for videoabspath.
				if (currentposition != 0 && urls.size() != 1) {
					mPager.setCurrentItem(currentposition);
					Log.e("currentposition","currentposition"+currentposition);
					videoabspath = urls.get(Math.min(currentposition, urls.size() - 1)).getVideoPath();
				} else {
					// At position 0, or with one entry left, the first scroll callback sets
					// currentposition and the counter instead.
					firstScrolled = true;
					mPager.setOnPageChangeListener(pageChangListener);
				}

				// 删除最后一项时，把当前位置移到新的最后一项
				if (currentposition+1>mPager.getAdapter().getCount())
				{


				// Continuing the index 4 of 5 case: 4 + 1 > 4, so currentposition becomes 3 and
				// the counter reads 4 of 4.
				currentposition = mPager.getAdapter().getCount() - 1;
				CharSequence	text=getString(R.string.viewpager_indicator,
                        currentposition + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
				}else {
				CharSequence	text=getString(R.string.viewpager_indicator,
						currentposition + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}
			}
		}
	};
	// Keeps the counter, currentposition and videoabspath in step with the shown page.
	private ViewPager.OnPageChangeListener pageChangListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_SETTLING) {
				// Since the adapter does not override getItemPosition, the PagerAdapter default
				// keeps existing pages in place on this refresh.
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			// Runs its body only once after firstScrolled is set, so later scroll frames do not
			// move currentposition.
			if (firstScrolled) {
				firstScrolled = false;
				CharSequence text = getString(R.string.viewpager_indicator,
						position + 1, mPager.getAdapter().getCount());
				currentposition = position;
				indicator.setText(text);
				if (!urls.isEmpty()) {
					videoabspath = urls.get(position).getVideoPath();
					System.out.println("onPageScrolled() = " + position);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			CharSequence text = getString(R.string.viewpager_indicator,
					position + 1, mPager.getAdapter().getCount());
			currentposition = position;
			indicator.setText(text);
			// videoabspath is null for photo-only entries. The listener goes on the last inflated
			// page's icon, which holder points to, not on the icon of the selected page.
			videoabspath = urls.get(position).getVideoPath();
			if (videoabspath != null) {
				holder.videoIcon.setOnClickListener(videoClickListener);
			}
			System.out.println("onPageSelected() = " + position);

		}

	};

	// Video path of the current entry, read when the play icon is clicked; null when the entry has
	// no video.
	private String videoabspath;
	private boolean modechose;
	// Reads videoabspath at click time, so the video played follows the current page rather than
	// the page whose icon was tapped.
	private View.OnClickListener videoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("开始播放视频");
			Intent intent = new Intent(ImagePagerActivity.this,
					ImagePagerVideo.class);
			intent.putExtra(ImagePagerVideo.VIDEO_URL, videoabspath);
			startActivity(intent);
		}
	};

	// Keeps the same list object it was given, so removals from urls change its count directly.
	private class ImagePagerAdapter extends PagerAdapter {
		public List<ScanImage> fileList = new ArrayList<ScanImage>();

		public ImagePagerAdapter(List<ScanImage> urls) {
			fileList = urls;

		}

		@Override
		public int getCount() {

			// A null list counts as no pages.
			return fileList == null ? 0 : fileList.size();

		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each call inflates a fresh page view and holder, so pages never share views.
			findHackyView();
			ScanImage image = fileList.get(position);
			String photopath = image.getPhotoPath();
			String videopath = image.getVideoPath();

			if (photopath != null) {
				// 加载图片
				Uri uri = Uri.parse(photopath);
				holder.photoView.setImageURI(uri);

			}

			if (videopath == null) {
				holder.videoIcon.setVisibility(View.GONE);
			} else {
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.videoIcon.setOnClickListener(videoClickListener);
			}
			holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					showOrHide();
				}
			});

			System.out.println("viewadapter: instantiateItem(" + position + ")");
			// The same view is added and returned, so the identity test in isViewFromObject
			// matches it, and destroyItem later removes it.
			container.addView(hackyview);

			return hackyview;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			System.out.println("viewadapter: destroyItem(" + position + ")");
			container.removeView((View) object);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}
	}

	private class HackyHolder {
		public PhotoView photoView;
		public ImageView videoIcon;
	}

	// The layout is inflated with no parent; instantiateItem attaches it to the pager afterwards.
	// The holder is also stored as the view's tag.
	private void findHackyView() {
		holder = new HackyHolder();
		inflater = LayoutInflater.from(this);
		hackyview = inflater.inflate(R.layout.image_detail_hackypagerview, null);
		holder.photoView = (PhotoView) hackyview.findViewById(R.id.photoview);
		holder.videoIcon = (ImageView) hackyview.findViewById(R.id.hackyvideoicon);
		hackyview.setTag(holder);
	}

	private void showOrHide() {
		System.out.println("屏幕点击事件！");

		// The top bar's visibility decides the direction for both bars, so they hide or show
		// together.
		if (mTopView.getVisibility() == View.VISIBLE) {
			// Clearing first cancels an animation still running from a previous tap before the new
			// one starts.
			mTopView.clearAnimation();
			Animation topAnimation = AnimationUtils.loadAnimation(this,
					R.anim.option_leave_from_top);
			topAnimation.setAnimationListener(new AnimationImp() {

				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					// The bar is set to GONE only when its leave animation ends, so it stays
					// visible while it slides out.
					mTopView.setVisibility(View.GONE);
				}

			});
			mTopView.startAnimation(topAnimation);

			mBottomView.clearAnimation();
			Animation bottomAnimation = AnimationUtils.loadAnimation(this,
					R.anim.option_leave_from_bottom);
			bottomAnimation.setAnimationListener(new AnimationImp() {

				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mBottomView.setVisibility(View.GONE);
				}

			});
			mBottomView.startAnimation(bottomAnimation);
		} else {
			// The bars are made visible before their entry animations start, or the animations
			// would not be seen.
			mTopView.setVisibility(View.VISIBLE);
			mTopView.clearAnimation();
			Animation topAnimation = AnimationUtils.loadAnimation(this,
					R.anim.option_entry_from_top);
			mTopView.startAnimation(topAnimation);

			mBottomView.setVisibility(View.VISIBLE);
			mBottomView.clearAnimation();
			Animation bottomAnimation = AnimationUtils.loadAnimation(this,
					R.anim.option_entry_from_bottom);
			mBottomView.startAnimation(bottomAnimation);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the page views the pager still holds after the screen is destroyed.
		mPager.removeAllViews();
	}

	// Animation listener that does nothing, so the anonymous subclasses in showOrHide override
	// only onAnimationEnd.
	private class AnimationImp implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

}
