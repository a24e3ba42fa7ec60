/*
 * Shows one shop's name, address and phone number, taken from the "name", "address" and
 * "telephone" extras of the launching intent. The back button plays a click sound from a SoundPool
 * and finishes the screen. The SoundPool is created in onCreate and released in onDestroy, so it
 * lives exactly as long as the activity.
 */
package com.lanvavio.wly_ewm;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ZmdListInfoActivity extends BaseActivity {
	
    private SoundPool sp;
	private int music;
	
	private ImageButton btn_img_back = null;
	private TextView tv_name = null;
	private TextView tv_address = null;
	private TextView tv_telephone = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.zmd_list_info);
		
	    sp = new SoundPool(10,AudioManager.STREAM_SYSTEM,5);
	    // load is asynchronous, so a tap before loading completes may play no sound.
	    music = sp.load(this, R.raw.click, 1);
		
		btn_img_back = (ImageButton)findViewById(R.id.btn_img_back);
		btn_img_back.setOnClickListener(new View.OnClickListener(){  
		@Override
		public void onClick(View v) {
			// Full volume on both channels, priority 0, no looping, normal speed.
			sp.play(music,1, 1, 0, 0, 1);
			ZmdListInfoActivity.this.finish();
		}});
		
		Intent intent = getIntent();
	    String strName = intent.getStringExtra("name");
	    String strAddr = intent.getStringExtra("address");
	    String strTel = intent.getStringExtra("telephone");
	    
	    tv_name = (TextView)findViewById(R.id.tv_name);
	    tv_name.setText(strName);
	    
	    tv_address = (TextView)findViewById(R.id.tv_address);
	    tv_address.setText(strAddr);
	    
	    tv_telephone = (TextView)findViewById(R.id.tv_telephone);
	    tv_telephone.setText(strTel);
	}

	@Override
	protected void onDestroy() {
		sp.release();
		super.onDestroy();
	}
}
