/*
 * Shows the product details decoded from a scanned code and lets the user save a screenshot of the
 * page. The details arrive in the intent extra "infomation" as a '$'-separated record. onCreate
 * must call Disp before init. Disp parses the record into the str* fields and picture URLs, and
 * starts SaveFileThread workers for any picture not yet cached under ALBUM_PATH; init then picks a
 * layout, fills the views and shows any picture already on disk. Cache files are named by the
 * Base64 of the URL plus ".png", so a picture downloaded on one visit is found on the next.
 */
package com.lanvavio.wly_ewm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.wly_ewm.piccache.BitmapCacheFile;
import com.lanvavio.wly_ewm.piccache.BitmapCacheWeb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.InvalidParameterException;
import java.util.Date;

public class KLEWMResultHActivity extends BaseActivity implements OnClickListener{
	private Intent intent_h;
	/**
	 * Substrings checked in order against the product name in init; the first match picks the
	 * bundled wine picture, and no match leaves the layout's own image.
	 */
	private String xpwly = "新品五粮液";
	private String wly1618 = "五粮液1618";
	private String zm1995 = "1995";
	private String wlc = "五粮春";
	private ImageButton btn_back = null;
	private ImageButton btn_camera = null;
	private ImageView imgView = null;
	private ImageView iv_wine = null;
	private Bitmap mBitmap = null;
	private Bitmap picBitmap = null;
	/**
	 * Screenshots are written here; getScreenHot creates only this last directory when it is
	 * missing.
	 */
	private String fileDir="/sdcard/DCIM/Camera/";
	/**
	 * Cache folder for pictures written by SaveFileThread and read back by Disp and init.
	 */
	private String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/wly_pic/";
	/**
	 * 0 until a screenshot is saved, then 1, after which the save button only warns against saving
	 * again.
	 */
	private int pic_save = 0;
	
	private String dimcode="";
	private String infomation="";
	private String pic_wine_url="";
	private String pic_extension_url = "";
	private String extension_url = "";
	private final static String ACTION_EWM = "ewm_action";
	
	private SoundPool sp;
	
	private TextView tv_name = null;
	private TextView tv_content = null;
	private TextView tv_degree = null;
	private TextView tv_batch = null;
	private TextView tv_date = null;
	private TextView tv_wlm = null;
	
	private String strName = null;
	private String strContent = null;
	private String strDegree = null;
	private String strBatch = null;
	private String strDate = null;
	private String strWlm = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		intent_h  = getIntent();
		dimcode = intent_h.getStringExtra("dimcode");
		infomation = intent_h.getStringExtra("infomation");
		Disp(infomation);
		init();
	}
	
	private void init(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		// Only exact 480x800 and 1080x1800 screens get their own layout; any other size, including
		// those screens turned to landscape where the two values swap, uses the default layout.
		if(screenHeight == 800 && screenWidth == 480){
			setContentView(R.layout.bead_result_h_800x480);
		} else if(screenHeight == 1800 && screenWidth == 1080){
			setContentView(R.layout.bead_result_h_1800x1080);
		} else{
			setContentView(R.layout.bead_result_h);
		}
		
		btn_back = (ImageButton) this.findViewById(R.id.img_btn_back);
		btn_back.setOnClickListener(this);
		
		btn_camera = (ImageButton) this.findViewById(R.id.btn_save_h);
		btn_camera.setOnClickListener(this);
		
		imgView = (ImageView)this.findViewById(R.id.img_gg_h);
		String fName;
		imgView.setOnClickListener(this);

		
		tv_name = (TextView) this.findViewById(R.id.textView_name1_h);
		tv_content = (TextView) this.findViewById(R.id.textView_content1_h);
		tv_degree = (TextView) this.findViewById(R.id.textView_degree1_h);
		tv_batch = (TextView) this.findViewById(R.id.textView_batch1_h);
		tv_date = (TextView) this.findViewById(R.id.textView_date1_h);
		tv_wlm = (TextView) this.findViewById(R.id.textView_wlm1_h);
		
		iv_wine = (ImageView) findViewById(R.id.img_wine_h);
		
		// These strings were filled by Disp, which onCreate runs before this method.
		tv_name.setText(strName);
		tv_content.setText(strContent);
		tv_degree.setText(strDegree);
		tv_batch.setText(strBatch);
		tv_date.setText(strDate);
		tv_wlm.setText(strWlm);
		// picBitmap is non-null only when Disp found the wine picture already cached; otherwise a
		// bundled picture is chosen from the name.
		if(picBitmap == null){
			if (strName.contains(xpwly)){
				iv_wine.setImageResource(R.drawable.xpwly);
			} else if (strName.contains(wly1618)) {
				iv_wine.setImageResource(R.drawable.wly1618);
			} else if (strName.contains(zm1995)) {
				iv_wine.setImageResource(R.drawable.zmd1995);
			} else if (strName.contains(wlc)) {
				iv_wine.setImageResource(R.drawable.wlc);
			}
		} else {
			iv_wine.setImageBitmap(picBitmap);
		}
		
		// Builds the name the same way as Disp, so it finds an advert picture saved by an earlier
		// visit; a download started during this visit is not awaited and shows up on the next
		// opening.
		fName = Base64Util.encode(pic_extension_url.getBytes())+".png";
		File imageFile = new File(
				ALBUM_PATH  + fName);

		if (imageFile.exists()) {
			BitmapCacheFile bmpc = new BitmapCacheFile();
			mBitmap = bmpc.getBitmap(ALBUM_PATH + fName, this);
			imgView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
		} 
	}
	
	private void Disp(String info){
		// split takes a regex, so '$' must be escaped. The record needs at least eight fields,
		// because indices 0 to 7 are read without a length check; fields 11, 13, 14 and 15 are
		// read only when the array is long enough, and split drops trailing empty fields, which
		// shortens it.
		String[] str = info.split("\\$");
		strName = str[0];
		// Any name containing 1995 becomes one fixed label, which still contains 1995, so init
		// picks the zmd1995 picture.
		if(strName.contains("1995"))
		{
			strName = "1995专卖店酒";
		}
		strContent = str[2]; 
		strDegree = str[1];
		strBatch = str[5] + "  " + str[6];
		strDate = str[7];
		if(str.length > 11){
			// Long codes are broken into two lines at the middle: a 14-character code splits at 7
			// into 7 plus 7, a 13-character one at 6 into 6 plus 7.
			if(str[11].length() > 12){
				int index = str[11].length()/2;
				strWlm = str[11].substring(0, index) + "\n" + str[11].substring(index);
			} else {
				strWlm = str[11];
			}
		}
		
		if(str.length > 13){
			pic_wine_url = str[13];
			// When the file is missing, a worker downloads it and mBitmap is still null here,
			// since nothing has set it yet, so picBitmap stays null and init falls back to the
			// bundled picture.
			String fName = Base64Util.encode(pic_wine_url.getBytes())+".png";
			File imageFile = new File(ALBUM_PATH + fName);
			if (!imageFile.exists()) {
				new Thread(new SaveFileThread(pic_wine_url, fName)).start();
			} else {
				mBitmap = BitmapFactory.decodeFile(ALBUM_PATH + fName);
			}
			picBitmap = mBitmap;
		}
		
		if(str.length > 14){
			extension_url = str[14];
		}
		
		if(str.length > 15){
			// Only the download happens here; init reads this picture from disk when an earlier
			// visit saved it.
			pic_extension_url = str[15];
			String fName = Base64Util.encode(pic_extension_url.getBytes())+".png";
			File imageFile = new File(ALBUM_PATH + fName);
			if (!imageFile.exists()) {
				new Thread(new SaveFileThread(pic_extension_url, fName)).start();
			}
		}
	}
	
	@Override
	public void onClick(View v){
		
		
		// Every tap plays the click sound; the save button releases that pool and plays its own sound.
		if (sp != null) {
			sp.release();
		}
		// SoundPool.load is asynchronous, so the sound is started from the load-complete listener
		// rather than right after load.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM,5);
		sp.load(this, R.raw.click, 1);
		sp.setOnLoadCompleteListener(new PlayWhenLoaded());
		
		switch(v.getId()){
		case R.id.img_btn_back:
			this.finish();
			break;
		case R.id.btn_save_h:
			sp.release();
			sp = new SoundPool(10, AudioManager.STREAM_SYSTEM,5);
			sp.load(this, R.raw.kaca, 1);
			sp.setOnLoadCompleteListener(new PlayWhenLoaded());
			if(0 == pic_save){
				Date date=new Date();
				// getYear/getMonth count from 1900 and 0. Each part after the year has two digits,
				// so different moments give different names.
				String fileName=""+(date.getYear()+1900)+String.format("%02d%02d_%02d%02d%02d", date.getMonth()+1,
				date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
				
				Boolean save_ok = false;
				// The whole decor view is captured, so the title bar and buttons appear in the
				// image too.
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
		case R.id.img_gg_h:
			// Opens the advert link in a browser only for a non-blank value starting with http or
			// HTTP, which also covers https. A prefix such as Http is ignored, and so is an absent
			// field 14, which leaves extension_url empty.
			if(extension_url != null && !"".equals(extension_url.trim()) && (extension_url.startsWith("http") || extension_url.startsWith("HTTP"))){
				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(extension_url));
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Draws v into an ARGB_8888 bitmap of its current size and writes it as PNG to filePath,
	 * returning true only after the stream is closed. Any failure is printed and yields false: a
	 * zero-sized view rejected by createBitmap, or a path that cannot be opened, which is rethrown
	 * as InvalidParameterException and caught by the outer handler.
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
	
	
	/**
	 * Downloads one picture whose URL is held in filePath and writes it under ALBUM_PATH as
	 * mFileName. If the download throws, nothing is saved and the next opening starts another
	 * download.
	 */
	class SaveFileThread implements Runnable {
		String filePath = "";
		String mFileName = "";
		SaveFileThread(String path, String fileName){
			filePath = path;
			mFileName = fileName;
		}
		@Override
		public void run() {  
			try {  
					BitmapCacheWeb btc = new BitmapCacheWeb();
					// A local bitmap, so the worker never writes the mBitmap that init shows.
					Bitmap bitmap = btc.getBitmap(filePath,KLEWMResultHActivity.this);
					WebServiceUtil.saveFile(bitmap, ALBUM_PATH, mFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
    @Override
    protected void onDestroy() {
            // Releases the last pool created in onClick, if a tap made one.
            if (sp != null) {
            	sp.release();
            }
            super.onDestroy();
    }
}
