// Replacement for the permission helper library (not served here), on Android's own permission
// calls: checkSelfPermission, shouldShowRequestPermissionRationale and requestPermissions of the
// Activity.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {
	public static Request with(Activity activity) {
		return new Request(activity);
	}

	/** True when one of the permissions is denied and no rationale would be shown for it. */
	public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
		for (String permission : deniedPermissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
					&& !activity.shouldShowRequestPermissionRationale(permission))
				return true;
		}
		return false;
	}

	/** execute() opens the app's system details screen with requestCode; cancel() does nothing. */
	public static SettingService defineSettingDialog(final Activity activity, final int requestCode) {
		return new SettingService() {
			@Override
			public void execute() {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", activity.getPackageName(), null));
				activity.startActivityForResult(intent, requestCode);
			}

			@Override
			public void cancel() {
			}
		};
	}

	public static class Request {
		private final Activity mActivity;
		private int mRequestCode;
		private String[] mPermissions = new String[0];
		private RationaleListener mRationale;
		private PermissionListener mCallback;

		Request(Activity activity) {
			mActivity = activity;
		}

		public Request requestCode(int requestCode) {
			mRequestCode = requestCode;
			return this;
		}

		public Request permission(String... permissions) {
			mPermissions = permissions;
			return this;
		}

		public Request rationale(RationaleListener listener) {
			mRationale = listener;
			return this;
		}

		public Request callback(PermissionListener callback) {
			mCallback = callback;
			return this;
		}

		/**
		 * All granted: onSucceed. Otherwise, when a rationale should be shown and a listener is set,
		 * the listener decides through a Rationale; else the system is asked.
		 */
		public void start() {
			final List<String> denied = new ArrayList<String>();
			boolean showRationale = false;
			for (String permission : mPermissions) {
				if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					denied.add(permission);
					showRationale |= mActivity.shouldShowRequestPermissionRationale(permission);
				}
			}
			if (denied.isEmpty()) {
				mCallback.onSucceed(mRequestCode, Arrays.asList(mPermissions));
			} else if (showRationale && mRationale != null) {
				mRationale.showRequestPermissionRationale(mRequestCode, new Rationale() {
					@Override
					public void resume() {
						mActivity.requestPermissions(mPermissions, mRequestCode);
					}

					@Override
					public void cancel() {
						mCallback.onFailed(mRequestCode, denied);
					}
				});
			} else {
				mActivity.requestPermissions(mPermissions, mRequestCode);
			}
		}
	}
}
