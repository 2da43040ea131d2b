package com.zenvevan.ffcamlib;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

	private static Toast toast = null;

	/**
	 * Shows text as a short toast. A toast from an earlier call that is still showing is cancelled
	 * first, so quick repeated calls do not queue up. The application context is used, so the
	 * kept toast holds no screen.
	 */
	public static void showtoast(Context context, String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
