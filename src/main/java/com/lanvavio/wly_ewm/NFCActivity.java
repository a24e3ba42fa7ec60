package com.lanvavio.wly_ewm;

import android.os.Bundle;

/**
 * The RFID tab: asks to hold the phone to a tag.
 */
public class NFCActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc);
	}
}
