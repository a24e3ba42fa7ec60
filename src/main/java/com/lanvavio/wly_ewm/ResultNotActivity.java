package com.lanvavio.wly_ewm;

import android.os.Bundle;

/**
 * Says that the data center does not know the code (a tag, a scanned code or a logistics code).
 */
public class ResultNotActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfid_not);
		closeOnClick(R.id.btn_back, false);
	}
}
