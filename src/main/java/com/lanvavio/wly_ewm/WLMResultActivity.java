package com.lanvavio.wly_ewm;

import android.os.Bundle;

/**
 * Shows the record of a logistics code that the data center knows.
 */
public class WLMResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wlm_result);
		showRecord(getIntent().getStringExtra("infomation"));
		closeOnClick(R.id.btn_back, false);
	}
}
