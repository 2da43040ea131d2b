package com.renberio.mjxh;

import android.app.Activity;

/**
 * Common base of the app's screens. It adds nothing of its own.
 */
public class BaseActivity extends Activity {
}
