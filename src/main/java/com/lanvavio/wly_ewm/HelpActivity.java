/*
 * Picks one help drawable from the intent extra "action" and shows it in img_0.
 */
package com.lanvavio.wly_ewm;

import android.os.Bundle;
import android.widget.ImageView;

/**
 * The help picture for the screen named by the extra "action".
 */
public class HelpActivity extends BaseActivity {
	/**
	 * The two values callers pass in "action".
	 */
	private static final String ACTION_EWM = "ewm_action";
	private static final String ACTION_GGM = "ggm_action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		String action = getIntent().getStringExtra("action");
		ImageView img = (ImageView) findViewById(R.id.img_0);
		if (ACTION_EWM.equals(action)) {
			img.setImageResource(R.drawable.help_ewm);
		} else if (ACTION_GGM.equals(action)) {
			img.setImageResource(R.drawable.help_ggm);
		} else {
			// A missing extra, or a value matching neither constant, shows the RFID picture.
			img.setImageResource(R.drawable.help_rfid);
		}
	}
}
