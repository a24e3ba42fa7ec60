package com.lanvavio.wly_ewm;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Says that the typed anti-fake code is genuine, with how often it has been queried ("num").
 */
public class GGMResultRightActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ggm_result_right);
		((TextView) findViewById(R.id.textView_cxcs)).setText(getIntent().getStringExtra("num"));
		closeOnClick(R.id.btn_back, false);
	}
}
