package com.lanvavio.wly_ewm;

import android.os.Bundle;

/**
 * Says that the anti-fake page does not know the typed code.
 */
public class GGMResultNotActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ggm_result_not);
		closeOnClick(R.id.btn_back, false);
	}
}
