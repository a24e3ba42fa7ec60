/*
 * Shows the contact screen with the display kept on, and closes it from its image button or the
 * back key, with a click sound from a SoundPool created in onCreate and released in onDestroy.
 */
package com.lanvavio.wly_ewm;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;

public class ContactActivity extends BaseActivity {
	//返回键
	private ImageButton btn_in = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.more_contact);
        //声音池
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // load returns the sample id that play needs later.
        music = sp.load(this, R.raw.click, 1); //第二个参数是音乐的资源id
        
        btn_in = (ImageButton) findViewById(R.id.btn_in);
        btn_in.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            		// Full left and right volume, priority 0, no loop, normal rate.
            		sp.play(music, 1, 1, 0, 0, 1); //播放音乐
                    finish();
            }
        });
    }
	
	//声音池
	private SoundPool sp;
	private int music;
	//监听返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back finishes the activity and reports the key as handled; other keys go to the default
        // handling.
        boolean returnValue=true;  
        switch (keyCode) {  
        case KeyEvent.KEYCODE_BACK:  
        	this.finish();  
            break;  
        default:  
            returnValue=super.onKeyDown(keyCode, event);  
            break;  
        } 
        return returnValue;  
    } 

	@Override
	protected void onDestroy() {
		sp.release();
		super.onDestroy();
	}
}
