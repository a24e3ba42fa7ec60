/*
 * Only shows the more_help layout; no extras are read.
 */
package com.lanvavio.wly_ewm;

import android.os.Bundle;

/**
 * All the help pictures.
 */
public class HelpAllActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_help);
	}
}
