/*
 * Shows the result screen for a scanned code and lets the user save a screenshot, open help, or
 * check a typed code. onCreate reads the "dimcode" extra into ewmInfo, picks a layout by exact
 * screen size, plays a sound clip, and attaches one ResultListener to all three buttons. The
 * search button starts a GGMThread, whose Handler shows a progress dialog, then routes the
 * DataService reply to EWMResultRightActivity, an SMS fallback dialog, or EWMResultNotActivity.
 * Both activities are started with request code DIALOG_CHECK, and onActivityResult passes any
 * returned data back to this activity's caller and finishes.
 */
package com.lanvavio.wly_ewm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Date;

public class EWMResultLActivity extends BaseActivity{
	
	/**
	 * Set to 1 by the prepared listener; the buffering listener starts playback only once this is
	 * 1.
	 */
	private int playerState = 0;
	private float density;
	private ImageButton btn_save = null;
	private ImageButton img_btn_help = null;
	private Button btn_search_dim = null;
	private EditText edt_ewm = null;
	
	/**
	 * Serves as the directory that getScreenHot creates and as the prefix of every saved file
	 * path; the dialog messages repeat the same path as literal text.
	 */
	private String fileDir = "/sdcard/DCIM/Camera/";  //文件存放路径
	/**
	 * Filled from the "dimcode" extra and sent together with the typed code in GGMThread.run.
	 */
	private String ewmInfo = "";  //记录源码信息
	
	private View textEntryView = null;
	private EditText edt_ggm = null;
	
	LayoutInflater inflater = null;
	
	private static final String ACTION_EWM = "ewm_action";
	private SoundPool sp;
	private int pic_save = 0;                               //当前界面是否已经保存，0表示未保存，1表示已保存
	/**
	 * Used both as the progress dialog id for showDialog/dismissDialog and as the request code
	 * that onActivityResult checks.
	 */
	private static final int DIALOG_CHECK = 2;
	private MediaPlayer mediaPlayer;
	/**
	 * Called when the activity is first created.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final Intent intent = getIntent();
        ewmInfo = intent.getStringExtra("dimcode");
        // The returned value is discarded.
        intent.getStringExtra("infomation");
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        
        // Only exact pixel matches of 800 high by 480 wide or 1800 high by 1080 wide get dedicated
        // layouts. Any other size, including those sizes rotated, uses the default layout.
        if(screenHeight == 800 && screenWidth == 480) 
        	setContentView(R.layout.dimcode_result_l_800x480);
        else if(screenHeight == 1800 && screenWidth == 1080) 
        	setContentView(R.layout.dimcode_result_l_1800x1080);
        else setContentView(R.layout.dimcode_result_l);
        
        inflater = getLayoutInflater();
        edt_ewm = (EditText)findViewById(R.id.edt_ewm);

        mediaPlayer = MediaPlayer.create(this, R.raw.noguzhang);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			public void onPrepared(MediaPlayer mp) {
				playerState = 1;
			}
		});
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if(playerState == 1)
					mediaPlayer.start();
			}
		});
        
        // Both exceptions are only printed, so start() below still runs whether or not prepare()
        // succeeds.
        try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		mediaPlayer.start();
		
        btn_save = (ImageButton)findViewById(R.id.btn_save);
        img_btn_help = (ImageButton)findViewById(R.id.img_btn_help);
        btn_search_dim = (Button)findViewById(R.id.btn_search_dim);
        
        btn_save.setOnClickListener(new ResultListener());
        img_btn_help.setOnClickListener(new ResultListener());
        btn_search_dim.setOnClickListener(new ResultListener());
    }
	
	//触屏时效果处理
	public static final View.OnTouchListener TouchDark=new View.OnTouchListener() {
		
		// Android color matrices are 4x5 and row-major. The -50 offsets at the end of the R, G and
		// B rows darken a pressed background by 50 per channel, and BT_NOT_SELECTED is the
		// identity matrix that restores it.
		public final float[] BT_SELECTED=new float[] { 1, 0, 0, 0, -50, 0, 1, 0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };
		public final float[] BT_NOT_SELECTED=new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// runs.
			return false;
		}
		
	};
	
	/**
	 * Reached through showDialog(DIALOG_CHECK) from GGMThread's handler. The spinner can be
	 * cancelled with Back but not by touching outside it.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CHECK:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在数据中心验证，请稍等...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			dialog = progressDialog;
			break;
		}
		// Any id other than DIALOG_CHECK yields null.
		return dialog;
	}
	
	//按键事件处理
    private class ResultListener implements View.OnClickListener  {

    	@Override
    	public void onClick(View v) {
    		// Each click releases the previous pool before building a new one, so at most one
    		// SoundPool is held at a time; the click sound is played through PlayWhenLoaded after
    		// loading.
    		if (sp != null) {
    			sp.release();
    		}
    		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			sp.load(EWMResultLActivity.this, R.raw.click, 1); 
    		sp.setOnLoadCompleteListener(new PlayWhenLoaded());
    		if(v.getId() == btn_save.getId()) {
    			// pic_save stays 0 until a save succeeds, so a failed capture can be retried,
    			// while a second save of the same screen only shows a warning.
    			if(pic_save == 0) {
    				Date date = new Date();
    				String strTime = "";
					// Builds yyyyMMdd_HHmmss: getYear() counts from 1900 and getMonth() from 0, so
					// a getMonth() of 2 becomes "03".
					strTime += (date.getYear() + 1900);
					// Parts are appended with two digits each, and "_" is the only separator,
					// between the date and the time.
					strTime += String.format("%02d", date.getMonth() + 1);
					strTime += String.format("%02d", date.getDate());
					strTime += "_";
					strTime += String.format("%02d", date.getHours());
					strTime += String.format("%02d", date.getMinutes());
					strTime += String.format("%02d", date.getSeconds());  //获取时间并转化为字符串
					// Captures the whole decor view, status area of the window included, not just
					// the content layout.
					boolean isOk = getScreenHot(getWindow().getDecorView(), fileDir + strTime + ".png");
					if(isOk) {
						// Replaces the click sound with the shutter sound only on success.
						sp.release();
						sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
						sp.load(EWMResultLActivity.this, R.raw.kaca, 1); 
						sp.setOnLoadCompleteListener(new PlayWhenLoaded());  //保存成功后，播放音效
						pic_save = 1;                  //说明已经保存过了
						AlertDialog ad = new AlertDialog.Builder(EWMResultLActivity.this)  
							.setTitle("信息提示")
							.setCancelable(false)
							.setMessage("截屏保存成功，图片已经保存到/sdcard/DCIM/Camera/目录下！") 
							.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {  
				        		public void onClick(DialogInterface dialog, int whichButton) {  
				        		}  
				        	}).create(); 
						ad.show();
						// Hands the same path built above, with the PNG MIME type, to
						// MediaScanner.
						MediaScanner ms = new MediaScanner(getApplicationContext());  
						ms.scanFile(fileDir + strTime + ".png", "image/png");
					}else {
						AlertDialog ad = new AlertDialog.Builder(EWMResultLActivity.this)  
						.setTitle("信息提示")
						.setCancelable(false)
						.setMessage("截屏保存失败，请重新保存！") 
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {  
			        		public void onClick(DialogInterface dialog, int whichButton) {  
			        		}  
			        	}).create(); 
						ad.show();
					}
    			}else if (pic_save == 1) {	
    				AlertDialog ad = new AlertDialog.Builder(EWMResultLActivity.this)  
					.setTitle("信息提示")
					.setCancelable(false)
					.setMessage("此图片已经保存到/sdcard/DCIM/Camera/目录下，请勿重复保存！") 
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {  
		        		public void onClick(DialogInterface dialog, int whichButton) {  
		        		}  
		        	}).create();  
					ad.show();
    			}
    			
    		}else if(v.getId() == img_btn_help.getId()) {
    			final Intent ezm_intent = new Intent(); 
    			ezm_intent.putExtra("action", ACTION_EWM);
    			ezm_intent.setClass(EWMResultLActivity.this, HelpActivity.class);
    			startActivity(ezm_intent);
    			EWMResultLActivity.this.overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
    		}else if (v.getId() == btn_search_dim.getId()) {
    			// Blank input shows a warning; anything else, including only spaces, is sent for
    			// checking.
    			String GGM = edt_ewm.getText().toString();
    			if(GGM == null || "".equals(GGM)) {
    				AlertDialog ad = new AlertDialog.Builder(EWMResultLActivity.this)  
					.setTitle("信息提示")
					.setCancelable(false)
					.setMessage("防伪码不能为空，请重新输入！")   
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {  
		        		public void onClick(DialogInterface dialog, int whichButton) {  
		        		}  
		        	}).create();  
					ad.show();
    			}else {
    				// The check runs off the UI thread; its dialogs are driven through GGMThread's
    				// handler.
    				Thread td = new Thread(new GGMThread(GGM));
    				td.start();
    			}
    		}
    	}
    }
    
    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's size and writes it as PNG, where
     * the quality value 100 has no effect. Any failure returns false: a zero-sized view makes
     * createBitmap throw, and a FileNotFoundException is rethrown as InvalidParameterException.
     * Both are swallowed by the outer catch.
     */
    private boolean getScreenHot(View v, String filePath) {
		boolean isOk = false;  //默认未保存成功
		try {
			Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			v.draw(canvas);

			try {
				File file = new File(fileDir);
				if (!file.exists()) {
					// mkdir creates only the last path level, so it fails if a parent directory is
					// absent.
					file.mkdir();
				}
				FileOutputStream fos = new FileOutputStream(filePath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				isOk = true;
			} catch (FileNotFoundException e) {// 文件未找到
				throw new InvalidParameterException();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOk;
	}
    
    public void onAttachedToWindow() {

	}
    
    /**
     * Any result with data from either result activity is passed to this activity's caller with
     * result code 1, and this screen then finishes. A null result, such as from Back, leaves it
     * open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode == DIALOG_CHECK) {
    		if(data != null) {
    			setResult(1, data);
        		finish();
    		}
    	}
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	protected void onDestroy() {
		// Releases both sound sources.
		mediaPlayer.release();
		if (sp != null) {
			sp.release();
		}
		super.onDestroy();
	}
	
	/**
	 * Each instance holds the typed code in content and the service reply in myString, which the
	 * handler reads once message 1 arrives.
	 */
	class GGMThread implements Runnable {
		String content = "";
		String myString = "";
		public GGMThread(String cont) {
			content = cont;
		}

		@Override
		public void run() {
			// Message 2 shows the spinner on the UI thread before the blocking service call.
			mHandler.sendMessage(mHandler.obtainMessage(2));
			myString = DataService.checkEWM_GGM(ewmInfo, content);
			try {
				// Keeps the spinner up for a further 2000 ms after the reply before it is
				// dismissed.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			dismissDialog(DIALOG_CHECK);
			// Sent last, so myString is already set when the handler reads it.
			mHandler.sendMessage(mHandler.obtainMessage(1));
		}
		
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 2) {
					showDialog(DIALOG_CHECK);
				}else if (msg.what == 1) {
					// Routing example: "" or any reply containing "NULL" opens
					// EWMResultNotActivity; exactly "hasException" opens the SMS dialog; any other
					// reply is passed as "infomation" to EWMResultRightActivity.
					if (!"".equals(myString) && !myString.contains("NULL")) {
						if (!"hasException".equals(myString)) {
							Intent intent_to = new Intent();
							intent_to.putExtra("infomation", myString);
							intent_to.setClass(EWMResultLActivity.this, EWMResultRightActivity.class);
							startActivityForResult(intent_to, DIALOG_CHECK);
							EWMResultLActivity.this.overridePendingTransition(
									R.anim.zoom_enter,R.anim.zoom_exit);
						}else {
							// A new view is inflated each time, so edt_ggm always refers to the
							// field of the dialog being shown.
							textEntryView = inflater.inflate(R.layout.ggm_dialog, null); 
							edt_ggm = (EditText)textEntryView.findViewById(R.id.edt_ggm);
							AlertDialog.Builder alert = new AlertDialog.Builder(EWMResultLActivity.this); 
							alert.setTitle("短信发送验证");
							alert.setMessage("当前网络不稳定，可以输入防伪码发送短信进行验证。");
							alert.setView(textEntryView);
							alert.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog, int whichButton) { 
									// The SMS body is the originally typed code followed directly
									// by the dialog's field, with no separator.
									boolean isSent = MyMessageUtil.sendMessage(EWMResultLActivity.this, content + edt_ggm.getText().toString());
									if(isSent) {
										Toast.makeText(EWMResultLActivity.this, "信息发送成功，请等待返回结果",
												Toast.LENGTH_SHORT).show();
								
									}else {
										Toast.makeText(EWMResultLActivity.this, "信息发送失败，请检查sim卡是否可用",
												Toast.LENGTH_SHORT).show();
									}
								} 
							}); 
							// A null listener just dismisses the dialog.
							alert.setNegativeButton("取消", null); 
							alert.show(); 
						}
					}else {
						Intent intent_to = new Intent();
						intent_to.putExtra("ewm", "ewm");
						intent_to.setClass(EWMResultLActivity.this, EWMResultNotActivity.class);
						startActivityForResult(intent_to, DIALOG_CHECK);
						EWMResultLActivity.this.overridePendingTransition(
								R.anim.zoom_enter,R.anim.zoom_exit);
					}
				}
			}
		};
	}
}
