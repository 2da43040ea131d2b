package com.renberio.mjxh;

import android.os.Bundle;

/**
 * Help screen. Its layout shows the help text from the string resources.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
