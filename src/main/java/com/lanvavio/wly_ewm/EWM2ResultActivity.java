package com.lanvavio.wly_ewm;

import android.os.Bundle;

/**
 * Shows the record of a scanned code whose scratch code matched.
 */
public class EWM2ResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dimcode_result_2);
		showRecord(getIntent().getStringExtra("infomation"));
		closeOnClick(R.id.btn_back, false);
	}
}
