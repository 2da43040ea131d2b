// Replacement for the permission helper library (not served here): told when the activity should
// explain a permission before asking again.
package com.yanzhenjie.permission;

public interface RationaleListener {
	void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
