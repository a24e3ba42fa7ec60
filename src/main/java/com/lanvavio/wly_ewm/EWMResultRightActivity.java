package com.lanvavio.wly_ewm;

import android.os.Bundle;

/**
 * Shows the record of a scanned code whose anti-fake code matched; its back control
 * closes the caller too.
 */
public class EWMResultRightActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ewm_result_h_right);
		showRecord(getIntent().getStringExtra("infomation"));
		closeOnClick(R.id.btn_back, true);
	}
}
