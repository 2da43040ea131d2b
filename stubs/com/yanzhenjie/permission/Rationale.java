// Replacement for the permission helper library (not served here): handed to a RationaleListener;
// resume() asks the system for the permissions, cancel() reports them as denied.
package com.yanzhenjie.permission;

public interface Rationale {
	void resume();

	void cancel();
}
