package com.lanvavio.wly_ewm;

import android.os.Bundle;

/**
 * Says that a scanned code's anti-fake code did not match; its back control closes the
 * caller too.
 */
public class EWMResultNotActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ewm_result_h_not);
		closeOnClick(R.id.btn_back, true);
	}
}
