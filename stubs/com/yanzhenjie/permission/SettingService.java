// Replacement for the permission helper library (not served here): execute() opens the app's
// system details screen, cancel() does nothing.
package com.yanzhenjie.permission;

public interface SettingService {
	void execute();

	void cancel();
}
