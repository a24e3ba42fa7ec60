package com.lanvavio.wly_ewm;

import android.os.Bundle;

/**
 * Shows the record of an NFC tag that the data center knows.
 */
public class NFCResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfid_result);
		showRecord(getIntent().getStringExtra("infomation"));
		closeOnClick(R.id.btn_back, false);
	}
}
