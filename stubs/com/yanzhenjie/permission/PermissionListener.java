// Replacement for the permission helper library (not served here): the result callback of
// AndPermission's requests.
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {
	void onSucceed(int requestCode, List<String> grantPermissions);

	void onFailed(int requestCode, List<String> deniedPermissions);
}
