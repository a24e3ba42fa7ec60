/*
 * Shows the product details from a scanned code, passed as a '$'-separated record in the intent
 * extra "infomation", with no pictures, and lets the user save one screenshot. onCreate calls Disp
 * before init, so the str* fields are filled before init copies them into the views. onClick
 * handles the back and save buttons; on save it swaps the click sound for a shutter sound and uses
 * pic_save to refuse a second save.
 */
package com.lanvavio.wly_ewm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.InvalidParameterException;
import java.util.Date;

public class KLEWMResultMActivity extends BaseActivity implements OnClickListener{
	private Intent intent_m;
	private ImageButton btn_back = null;
	private ImageButton btn_camera = null;
	/**
	 * Screenshot folder; getScreenHot creates only this last directory when it is missing.
	 */
	private String fileDir="/sdcard/DCIM/Camera/";
	/**
	 * 0 until a screenshot is saved, then 1, after which the save button only shows the
	 * already-saved dialog.
	 */
	private int pic_save = 0;
	
	private String dimcode="";
	private String infomation="";
	private final static String ACTION_EWM = "ewm_action";
	
	private SoundPool sp;
	
	private TextView tv_name = null;
	private TextView tv_content = null;
	private TextView tv_degree = null;
	private TextView tv_batch = null;
	private TextView tv_date = null;
	
	private String strName = null;
	private String strContent = null;
	private String strDegree = null;
	private String strBatch = null;
	private String strDate = null;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        intent_m = getIntent();
        dimcode = intent_m.getStringExtra("dimcode");
		infomation = intent_m.getStringExtra("infomation");
		Disp(infomation);
        init();
    }
	
	private void init(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		// Only exact 480x800 and 1080x1800 screens get their own layout; every other size,
		// including those screens in landscape, uses the default.
		if(screenHeight == 800 && screenWidth == 480){
			setContentView(R.layout.bead_result_m_800x480);
		} else if(screenHeight == 1800 && screenWidth == 1080){
			setContentView(R.layout.bead_result_m_1800x1080);
		} else{
			setContentView(R.layout.bead_result_m);
		}
		
		btn_back = (ImageButton) this.findViewById(R.id.img_btn_back);
		btn_back.setOnClickListener(this);
		
		btn_camera = (ImageButton) this.findViewById(R.id.btn_save_m);
		btn_camera.setOnClickListener(this);

		tv_name = (TextView) this.findViewById(R.id.textView_name1_m);
		tv_content = (TextView) this.findViewById(R.id.textView_content1_m);
		tv_degree = (TextView) this.findViewById(R.id.textView_degree1_m);
		tv_batch = (TextView) this.findViewById(R.id.textView_batch1_m);
		tv_date = (TextView) this.findViewById(R.id.textView_date1_m);
		
		tv_name.setText(strName);
		tv_content.setText(strContent);
		tv_degree.setText(strDegree);
		tv_batch.setText(strBatch);
		tv_date.setText(strDate);
	}
	
	public void Disp(String info){
		// Needs at least eight fields, since indices 0 to 7 are read without a length check, and
		// split drops trailing empty fields. Fields 3 and 4 are not shown.
		String[] str = info.split("\\$");
		strName = str[0];
		// Any name containing 1995 is shown under one fixed label.
		if(strName.contains("1995"))
		{
			strName = "1995专卖店酒";
		}
		strContent = str[2]; 
		strDegree = str[1];
		// Batch is fields 5 and 6 joined by two spaces.
		strBatch = str[5] + "  " + str[6];
		strDate = str[7];
	}
	
	@Override
	public void onClick(View v) {
		
		// Every tap plays the click sound; the save button releases that pool and plays its own sound.
		if (sp != null) {
			sp.release();
		}
		// SoundPool.load is asynchronous, so the sound starts from the load-complete listener.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM,5);
		sp.load(this, R.raw.click, 1);
		sp.setOnLoadCompleteListener(new PlayWhenLoaded());
		
		switch(v.getId()){
		case R.id.img_btn_back:
			this.finish();
			break;
		case R.id.btn_save_m:
			// The click pool is released before the shutter sound is loaded, so only one pool is
			// left for the next tap or onDestroy to release.
			sp.release();
			sp = new SoundPool(10, AudioManager.STREAM_SYSTEM,5);
			sp.load(this, R.raw.kaca, 1);
			sp.setOnLoadCompleteListener(new PlayWhenLoaded());
			if(0 == pic_save){
				Date date=new Date();
				// Each part after the year has two digits, so different moments give different names.
				String fileName=""+(date.getYear()+1900)+String.format("%02d%02d_%02d%02d%02d", date.getMonth()+1,
				date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
				
				Boolean save_ok = false;
				// The whole decor view is captured, so the title bar and buttons appear in the
				// saved image.
				save_ok = getScreenHot(this.getWindow().getDecorView(), fileDir+fileName+".png"); //将屏幕的view变成bitmap
				if (save_ok){
					pic_save = 1;
					AlertDialog ad = new AlertDialog.Builder(this)
					.setTitle("信息提示")
					.setCancelable(false)
					.setMessage("截屏保存成功，图片已经保存到/sdcard/DCIM/Camera/目录下！")
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							
						}
					}).create();
					ad.show();
					MediaScanner mediaScanner = new MediaScanner(getApplicationContext());
					mediaScanner.scanFile(fileDir+fileName+".png", "image/png");
					
		        }
		        else{
		        	AlertDialog ad = new AlertDialog.Builder(this)
					.setTitle("信息提示")
					.setCancelable(false)
					.setMessage("截屏保存失败，请重新保存！")
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							
						}
					}).create();
					ad.show();
		        }
			}else if(1 == pic_save){
				    AlertDialog ad = new AlertDialog.Builder(this)
					.setTitle("信息提示")
					.setCancelable(false)
					.setMessage("此图片已经保存到/sdcard/DCIM/Camera/目录下，请勿重复保存！")
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							
						}
					}).create();
					ad.show();
			}
			
			break;
		}
	}
	
	/**
	 * Draws v into an ARGB_8888 bitmap of its current size and writes it as PNG, returning true
	 * only after the stream closes. A zero-sized view, or a path that cannot be opened (rethrown
	 * as InvalidParameterException and caught by the outer handler), is printed and gives false.
	 */
	private boolean getScreenHot(View v, String filePath) {
		Bitmap bmp;
		boolean ret = false;
		try{
		bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(),Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bmp);
		v.draw(canvas);
	        try {
	        	   	File file = new File(fileDir);
                        if (!file.exists()) 
                        {
                                file.mkdir();
                        }
                FileOutputStream fos = new FileOutputStream(filePath);
                bmp.compress(CompressFormat.PNG, 100, fos);
                fos.close();
                ret = true;
          } 
          catch (FileNotFoundException e) 
          {
        	  throw new InvalidParameterException();
          }
         }
        catch(Exception e)
        {
                e.printStackTrace();
        }
         
         return ret;
	}

	@Override
	protected void onDestroy() {
		// Releases the last pool created in onClick, if there was a tap.
		if (sp != null) {
			sp.release();
		}
		super.onDestroy();
	}
}
