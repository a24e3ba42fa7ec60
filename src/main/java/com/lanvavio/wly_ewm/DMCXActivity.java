/*
 * Queries an anti-counterfeit code against a remote server and routes the user to a result screen.
 * A click on the query button checks the entered length, then starts a DMThread whose run fetches
 * the server response on a worker thread. run posts message 3 to show a progress dialog, then 1 on
 * success or 2 on any exception. handleMessage, on the UI thread, reads the shared myString
 * response to choose between the two result activities or a timeout toast. The help and back
 * buttons play a click sound and then open help or finish.
 */
package com.lanvavio.wly_ewm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class DMCXActivity extends BaseActivity {
	//帮助
	private ImageButton img_btn_help = null;
	//返回键
	private ImageButton btn_img_back = null;
	//查询按钮
	private Button btn_dmcx;
	//防伪码输入框
	private EditText edt_dm;
	
	//声音池
	private SoundPool sp;
	private int music;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.dmcx_2);
        //声音池
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music = sp.load(this, R.raw.click, 1); //第二个参数是音乐的资源id
        
        img_btn_help = (ImageButton) findViewById(R.id.img_btn_help);
        img_btn_help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	sp.play(music, 1, 1, 0, 0, 1); //播放音乐
            	Intent intent = new Intent();
            	intent.putExtra("action", ACTION_GGM);
				intent.setClass(DMCXActivity.this, HelpActivity.class);
				startActivity(intent);
				// Called right after startActivity so the zoom animations apply to this
				// transition.
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });
        
        btn_img_back = (ImageButton) findViewById(R.id.btn_img_back);
        btn_img_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            		sp.play(music, 1, 1, 0, 0, 1); //播放音乐
                    finish();
            }
        });
        btn_img_back.setOnTouchListener(TouchDark2);
        
        btn_dmcx = (Button) findViewById(R.id.btn_dm);
        btn_dmcx.setOnTouchListener(TouchDark);
        btn_dmcx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	sp.play(music, 1, 1, 0, 0, 1); //播放音乐
            	String str_dm = edt_dm.getText().toString();
            	// Only 16 or 22 characters pass; a 20-character entry shows the alert instead of
            	// querying.
            	if(str_dm == null || (str_dm.length() != 22 && str_dm.length() != 16)){
            		// The OK button has an empty listener, so it only closes the alert.
            		AlertDialog ad = new AlertDialog.Builder(DMCXActivity.this).setTitle("信息提示").setMessage("请输入22位或16位防伪码！").setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
				    }
				}).create();
        		ad.show();
            	}else{
            		// DMThread is constructed here on the UI thread, so its Handler field binds to
            		// the main looper and handleMessage runs on the UI thread.
            		Thread t_dm = new Thread(new DMThread(str_dm));
        			t_dm.start();
            	}
            }
        });
        
        // Assigned after the click listener is set; the listener reads it only when clicked, which
        // happens after onCreate returns.
        edt_dm = (EditText) findViewById(R.id.edt_dm);
	}
	
	/**
	 * Swaps the background on press and release; returning false lets the view still handle the
	 * event, so click listeners fire.
	 */
	public static final OnTouchListener TouchDark = new OnTouchListener(){  
        public boolean onTouch(View v, MotionEvent event) {  
            if(event.getAction() == MotionEvent.ACTION_DOWN){
            	v.setBackgroundResource(R.drawable.btn_kscx_down);
            }else if(event.getAction() == MotionEvent.ACTION_UP){
            	v.setBackgroundResource(R.drawable.btn_kscx);
            }
            return false;
        }  
    };
    
    public static final OnTouchListener TouchDark2 = new OnTouchListener(){  
        public boolean onTouch(View v, MotionEvent event) {  
            if(event.getAction() == MotionEvent.ACTION_DOWN){
            	v.setBackgroundResource(R.drawable.btn_img_back_down);
            }else if(event.getAction() == MotionEvent.ACTION_UP){
            	v.setBackgroundResource(R.drawable.btn_img_back);
            }
            return false;
        }  
    };
	
    /**
     * Id shared by showDialog, dismissDialog and onCreateDialog for the progress spinner.
     */
    private static final int DIALOG_CHECK = 2;  
    class DMThread implements Runnable {
    	String str_dm = "";
    	/**
    	 * Written by run on the worker thread before a message is sent, then read by
    	 * handleMessage.
    	 */
    	String myString = "";
    	
    	public DMThread(String str) {
    		str_dm = str;
    	}
    	
        //公共线程处理UI
        public Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                if (what == 1) {
                	// Closes the spinner that message 3 opened.
                	dismissDialog(DIALOG_CHECK);
                	// Any empty response, one containing either listed phrase, or one lacking a 第
                	// followed later by 次 is shown as not verified.
                	if("".equals(myString) || myString.contains("谨防假冒") || myString.contains("不足22位")
                			|| myString.lastIndexOf("第") < 0 || myString.lastIndexOf("次") <= myString.lastIndexOf("第")){
                		Intent intent = new Intent();
          				intent.setClass(DMCXActivity.this, GGMResultNotActivity.class);
          				startActivity(intent);
          				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                	}else{
                		Intent intent = new Intent();
                		int i = myString.lastIndexOf("第");
                		int j = myString.lastIndexOf("次");
                		// Takes the text between the last 第 and the last 次; for "ab第3次" i is 2, j
                		// is 4, and substring(3, 4) gives "3".
                		String str = myString.substring(i+1, j);
                		intent.putExtra("num", str);
          				intent.setClass(DMCXActivity.this, GGMResultRightActivity.class);
          				startActivity(intent);
          				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                	}
                } else if(what == 3){
                	showDialog(DIALOG_CHECK);  
                } else if(what == 2){
                	dismissDialog(DIALOG_CHECK);  
                	Toast.makeText(DMCXActivity.this, "查询超时，请重试", Toast.LENGTH_LONG).show();
                }
            }
        };
        /**
         * 向数据中心查询防伪码，并通知UI结果
         */
        public void run() {
        	try { 
        		// Sent before connecting so the spinner appears while the request is pending.
        		mHandler.sendMessage(mHandler.obtainMessage(3));
        		// The host comes from the wly.server system property, falling back to the default,
        		// and the code is URL-encoded as UTF-8.
        		String strUrl = "http://" + System.getProperty("wly.server", "www.antifake.example") + "/wlyfw.aspx?queryfwm=" + URLEncoder.encode(str_dm, "UTF-8");
        		URL myURL = new URL(strUrl);
        		URLConnection ucon = myURL.openConnection();
        		// Both limits are 10 seconds; exceeding either throws, which lands in the catch
        		// and sends message 2.
        		ucon.setConnectTimeout(10000);
        		ucon.setReadTimeout(10000);
        		InputStream inputStream = ucon.getInputStream();
        		BufferedInputStream bis = new BufferedInputStream(inputStream);
        		// 50 is only the initial capacity; append grows the buffer as bytes arrive.
        		ByteArrayBuffer baf = new ByteArrayBuffer(50);
        		int current = 0;
        		while ((current = bis.read()) != -1) {
        			baf.append((byte) current);
        		}
        		bis.close();
        		// Decoding the whole body at once keeps multi-byte UTF-8 characters intact.
        		myString = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
        		//通告UI更新
  	          	mHandler.sendMessage(mHandler.obtainMessage(1));
        	} catch (Exception e) { 
        		// handleMessage for message 2 only dismisses the spinner and shows the retry
        		// toast; it does not read this text.
        		myString = e.getMessage();
        		mHandler.sendMessage(mHandler.obtainMessage(2));
        	} 
        }
    } 

    /**
     * Builds the spinner for DIALOG_CHECK; back can cancel it but an outside touch cannot, and
     * other ids get null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog;
        switch(id) {
        case DIALOG_CHECK:
        	dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在数据中心验证，请稍等...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
        return null;
    }
	
	  
	//监听返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	     // Back finishes the activity and reports the key as handled; other keys use the default
	     // handling.
	     boolean returnValue=true;  
	     switch (keyCode) {  
	     case KeyEvent.KEYCODE_BACK:
	         finish();  
	         break;  
	     default:  
	         returnValue=super.onKeyDown(keyCode, event);  
	         break;  
	     } 
	     return returnValue;  
	} 
	
	@Override
    protected void onDestroy() {
        // Frees the sound pool created in onCreate.
        sp.release();
        super.onDestroy();
	}
	
	/**
     * 传给帮助页面的Action
     */
    private static final String ACTION_GGM = "ggm_action";
}
