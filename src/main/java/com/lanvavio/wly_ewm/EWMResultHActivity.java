/*
 * Shows the details of a scanned product code and lets the user act on them. onCreate reads the
 * code and a '$'-separated info string from the Intent. splitInfo fills the string fields and
 * starts image downloads into ALBUM_PATH. onCreate then fills the text views, picks a wine picture
 * and wires one shared click listener. Clicks save a screenshot, open help, open the advert link,
 * or send a typed code to DataService on a GGMThread. A Handler brings that thread's result back
 * to the UI, which opens a result activity whose reply onActivityResult passes up before
 * finishing.
 */
package com.lanvavio.wly_ewm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.Date;

public class EWMResultHActivity extends BaseActivity 
{
	//初始化我们需要的声音数据
	private SoundPool sp ;
	/*新品五粮液*/
	private String xpwly = "新品五粮液";
	/*五粮液1618*/
	private String wly1618 = "五粮液1618";
	/*1995*/
	private String zm1995 = "1995";
	/*五粮春*/
	private String wlc = "五粮春";
	/* 音频播放器 */
	private MediaPlayer mediaPlayer;
	/* 音频播放器播放状态 */
	private int playerState = 0;
	/*截屏保存*/
	private ImageButton btn_save = null;
	/*帮助*/
	private ImageButton img_btn_help = null;
	/*广告码验证*/
	private Button btn_search_dim = null;
	/*输入防伪码*/
	private EditText edt_ewm = null;
	/*广告图*/
	private ImageView imgView = null; 
	/*图片路径*/
	private String fileDir = "/sdcard/DCIM/Camera/";	
	/**
	 * Cache folder for downloaded pictures; each file is named by Base64Util.encode of its URL
	 * bytes plus ".png", so the same URL always maps to the same file.
	 */
	private String ALBUM_PATH = Environment.getExternalStorageDirectory()
			+ "/wly_pic/";
	/**
	 * Scanned code from the "dimcode" extra; GGMThread sends it to DataService.checkEWM_GGM with
	 * the typed code.
	 */
	private String ewmInfo = "";
	/**
	 * Serves both as the progress dialog id for showDialog/onCreateDialog and as the request code
	 * for the result activities, which onActivityResult tests for.
	 */
	private static final int DIALOG_CHECK = 2 ;
	
	/*用来显示扫描出来的防伪码相关信息*/
	private TextView tv_name = null;
	private TextView tv_content = null;
	private TextView tv_degree = null;
	private TextView tv_batch = null;
	private TextView tv_date = null;
	private TextView tv_wlm = null;
	/*用来保存解析出来的防伪码信息*/
	private String strName = null;
	private String strContent = null;
	private String strDegree = null;
	private String strBatch = null;
	private String strDate = null;
	private String strWlm = null;
	/*对话框数据*/
	private View textEntryView = null;
	private EditText edt_ggm = null;
	private LayoutInflater inflater = null;
	/*是否已经保存防伪图片*/
	private int pic_save = 0;
	/*酒图*/
	private ImageView iv_wine = null;
	/**
	 * Field 13 of the info string: the wine picture URL.
	 */
	private String pic_wine_url = "";
	/**
	 * Field 15: the advert picture URL, whose cached file becomes imgView's background.
	 */
	private String pic_extension_url = "";
	private static final String ACTION_EWM = "ewm_action";
	/**
	 * Field 14: the link opened when the advert image is tapped.
	 */
	private String extension_url = "";
	private String mFileName = "";
	// 加载显示的图片
	private Bitmap mBitmap = null;
	/**
	 * Set in splitInfo from mBitmap; when it is non-null onCreate shows it instead of a bundled
	 * drawable.
	 */
	private Bitmap picBitmap = null;
	//屏幕密度
	private float density;
	/**
	 * Never assigned in the code shown; the screenshot scan uses a local MediaScanner instead.
	 */
	MediaScannerConnection msc =null;	
	
	//点击变暗
    public final static View.OnTouchListener TouchDark = new OnTouchListener() 
    {	 
	        //按钮变暗时
	        final float[] BT_SELECTED=new float[] { 1, 0, 0, 0, -50, 0, 1,  
	                0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };
	        //按钮还原时   
	        final float[] BT_NOT_SELECTED=new float[] { 1, 0, 0, 0, 0, 0, 1,  
	                0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };  
            // Each matrix row maps one channel as c' = c*1 + offset. The pressed matrix's offsets
            // of -50 darken red, green and blue: a channel of 200 becomes 150, and values below 50
            // clamp to 0. The other matrix is the identity and restores the colours.
            @Override  
            public boolean onTouch(View v, MotionEvent event) 
            {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) 
                {   
                    v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));   
                    v.setBackgroundDrawable(v.getBackground());   
                } 
                else if (event.getAction() == MotionEvent.ACTION_UP) 
                {
                    v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED)); 
                    v.setBackgroundDrawable(v.getBackground());  
                }   
               // Returning false leaves the event unconsumed, so the view still gets its normal
               // click handling after the tint.
               return false;
           }    
    };
	
	/**
	 * splitInfo must run before setContentView and the setText calls, because it fills the str
	 * fields and picBitmap that they read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*设置常亮*/
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent in = getIntent();
		ewmInfo = in.getStringExtra("dimcode");
		String info = in.getStringExtra("infomation");
		// A null or short info string throws here and stops onCreate; splitInfo indexes up to
		// field 7 without checking the length.
		splitInfo(info);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density=dm.density;
		int H=dm.heightPixels;
		int W=dm.widthPixels;
		// Only exact portrait sizes 480x800 and 1080x1800 get their own layouts; any other size,
		// including the same screens in landscape, uses the default layout.
		if(H==800&&W==480){
			setContentView(R.layout.dimcode_result_h_800x480);
		}else if(H==1800&&W==1080){
			setContentView(R.layout.dimcode_result_h_1800x1080);
		}else{
			setContentView(R.layout.dimcode_result_h);
		}
		iv_wine = (ImageView)this.findViewById(R.id.img_wine);
		
		inflater = getLayoutInflater();
		edt_ewm = (EditText)this.findViewById(R.id.edt_ewm);
		
		/* 创建音频播放 */
		mediaPlayer = MediaPlayer.create(this, R.raw.noguzhang);
		// playerState turns 1 only in this callback, and the buffering listener below starts
		// playback only once it has.
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				/* 改变播放状态 */
				playerState = 1;
			}
		});

		mediaPlayer
				.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						if (playerState == 1) {
							/* 开始播放 */
							mediaPlayer.start();
						}
					}
				});
		// Failures here are only printed, and start() below runs anyway.
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.start();

		tv_name = (TextView)this.findViewById(R.id.textView_name1);
		tv_content = (TextView)this.findViewById(R.id.textView_content1);
		tv_degree = (TextView)this.findViewById(R.id.textView_degree1);
		tv_batch = (TextView)this.findViewById(R.id.textView_batch1);
		tv_date = (TextView)this.findViewById(R.id.textView_date1);
		tv_wlm = (TextView)this.findViewById(R.id.textView_wlm1);
		tv_name.setText(strName);
		tv_content.setText(strContent);
		tv_degree.setText(strDegree);
		tv_batch.setText(strBatch);
		tv_date.setText(strDate);
		tv_wlm.setText(strWlm);
		// The checks go in order and the first name match wins. splitInfo renames any "1995" name
		// to "1995专卖店酒", which still contains "1995". If nothing matches, the image keeps what the
		// layout gives it.
		if(picBitmap == null){
			if(strName.contains(xpwly)){
				iv_wine.setImageResource(R.drawable.xpwly);
			}else
				if(strName.contains(wly1618)){
					iv_wine.setImageResource(R.drawable.wly1618);
				}else
					if(strName.contains(zm1995)){
						iv_wine.setImageResource(R.drawable.zmd1995);
					}else
						if(strName.contains(wlc)){
							iv_wine.setImageResource(R.drawable.wlc);
						}
		}else{
			iv_wine.setImageBitmap(picBitmap);
		}
		
		btn_save = (ImageButton)this.findViewById(R.id.btn_save);
		
		img_btn_help = (ImageButton)this.findViewById(R.id.img_btn_help);
		
		btn_search_dim = (Button)this.findViewById(R.id.btn_search_dim);
		
		imgView = (ImageView)this.findViewById(R.id.img_gg);
		btn_save.setOnClickListener(new ResultListener());
		img_btn_help.setOnClickListener(new ResultListener());
		btn_search_dim.setOnClickListener(new ResultListener());
		imgView.setOnClickListener(new ResultListener());
		// Only the search button gets the darkening touch effect; the other controls have click
		// handling alone.
		btn_search_dim.setOnTouchListener(TouchDark);
		// 图片名称
		String fName = Base64Util.encode(pic_extension_url.getBytes()) + ".png";
		// The advert background is set only if the file is already cached; a download that
		// splitInfo has just started is not picked up on this screen.
		File imageFile = new File(ALBUM_PATH + fName);
		if (imageFile.exists()) {
			mBitmap = BitmapFactory
					.decodeFile(ALBUM_PATH + fName);
			imgView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
		}
	}
	
	/**
	 * Field layout used here: 0 name, 1 strength, 2 content, 5 and 6 batch, 7 date, 11 code, 13
	 * wine picture, 14 link and 15 advert picture. Fields 0 to 7 must exist, while 11, 13, 14 and
	 * 15 are read only when the array is long enough.
	 */
	private void splitInfo(String info)
	{
		// String.split drops trailing empty fields, so a string ending in "$$" gives fewer
		// elements than it has separators. The length checks below can then skip fields that were
		// present but empty.
		String[] arrs = info.split("\\$");
		strName = arrs[0];
		if(strName.contains("1995")){
			strName = "1995专卖店酒";
		}
		strContent = arrs[2];
		strDegree = arrs[1];
		strBatch = arrs[5] + "  " + arrs[6];
		strDate = arrs[7];
		
		if(arrs.length>11){
			// A value longer than 12 characters is cut in half over two lines. For example, 15
			// characters give index 7: the first 7 characters, a newline, then the last 8.
			if(arrs[11].length()>12){
				int index = arrs[11].length()/2;
				strWlm = arrs[11].substring(0, index) + "\n" + arrs[11].substring(index);
			}else{
				strWlm = arrs[11];
			}
		}
		if(arrs.length>13){
			pic_wine_url = arrs[13];
			// 图片名称
			String fName = Base64Util.encode(pic_wine_url.getBytes())
					+ ".png";
			// When the picture is cached it is decoded at once. Otherwise a SaveFileThread
			// downloads it to the same name for a later visit.
			File imageFile = new File(ALBUM_PATH + fName);
			if (!imageFile.exists()) {
				SaveFileThread sft = new SaveFileThread(pic_wine_url,fName);
				new Thread(sft).start();
			}else{
				mBitmap = BitmapFactory
						.decodeFile(ALBUM_PATH + fName);
			}
			// picBitmap takes mBitmap as it stands at this moment, so a download started just
			// above has not yet written to it here.
			picBitmap = mBitmap;
		}
		if(arrs.length>14){
			extension_url = arrs[14];
		}
		// The advert picture is only downloaded here; onCreate decodes it from the cache.
		if(arrs.length>15){
			pic_extension_url = arrs[15];
			// 图片名称
			String fName = Base64Util.encode(pic_extension_url
					.getBytes()) + ".png";
			File imageFile = new File(ALBUM_PATH + fName);
			if (!imageFile.exists()) {
				SaveFileThread sft = new SaveFileThread(pic_extension_url,fName);
				new Thread(sft).start();
			}
		}
	}
	
	/**
	 * Downloads one image URL, decodes it into the activity's shared mBitmap and writes it to
	 * ALBUM_PATH under the given name. Its own mFileName hides the activity field of the same
	 * name.
	 */
	class SaveFileThread implements Runnable{
		String filePath = "";
		String mFileName = "";
		
		SaveFileThread(String filePath,String fileName){
			this.filePath = filePath;
			this.mFileName = fileName;
		}
		
		public void run(){
			try {
				InputStream is = WebServiceUtil.getImageStream(filePath);
				// mBitmap is the outer field, so a running download overwrites whatever bitmap the
				// activity held there.
				mBitmap = BitmapFactory.decodeStream(is);
				if (is != null) {
					is.close();
				}
				// Any failure in the download, decode or save is only printed; no file is written
				// and nothing tells the UI.
				WebServiceUtil.saveFile(mBitmap,ALBUM_PATH, mFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * One listener class serves all four controls and tells them apart by view id.
	 */
	private class ResultListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Each click releases the previous SoundPool before making a new one, so only one pool
			// is alive at a time. onDestroy releases the last one.
			if (sp != null) {
				sp.release();
			}
			sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			//第一个参数为上下文，第二个为音频资源，第三个为优先级
			sp.load(EWMResultHActivity.this, R.raw.click, 1);
			//第一个参数为 播放的 声音来源，第二个和第三个是 左右声道大小控制，第四个参数为优先级，第五个 为是否循环播，0为不循环，-1为循环，第六个为速率，速率最低0.5最高位2 ，1代表正常速度
			sp.setOnLoadCompleteListener(new PlayWhenLoaded());
			if (v.getId() == btn_save.getId()) 
			{
				// pic_save becomes 1 only after a successful save, so a failed attempt can be
				// retried but a second save of this screen only gets a warning.
				if(pic_save == 0){
					Date today = new Date(System.currentTimeMillis());
					// Date.getYear counts from 1900 and getMonth from 0. Each part after the year
					// has two digits, so month 3, day 5 and 9:07:04 give the year followed by
					// "0305_090704".
					String fileStamp = ("" + (today.getYear()+1900) + String.format("%02d%02d_%02d%02d%02d",
			    			today.getMonth()+1, today.getDate(),
			    			today.getHours(), today.getMinutes(), today.getSeconds()));
					// The file name comes from the time stamp built above, so two saves in the
					// same second would share one name.
					boolean isOk = getScreenHot(getWindow().getDecorView(),fileDir + fileStamp + ".png");
					// On success the click sound's pool is swapped for one loading the shutter
					// sound.
					if(isOk){
						sp.release();
						sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
						//第一个参数为上下文，第二个为音频资源，第三个为优先级
						sp.load(EWMResultHActivity.this, R.raw.kaca, 1);
						//第一个参数为 播放的 声音来源，第二个和第三个是 左右声道大小控制，第四个参数为优先级，第五个 为是否循环播，0为不循环，-1为循环，第六个为速率，速率最低0.5最高位2 ，1代表正常速度
						sp.setOnLoadCompleteListener(new PlayWhenLoaded());
						pic_save = 1;
						AlertDialog ad = new AlertDialog.Builder(EWMResultHActivity.this)
						   .setTitle("信息提示")
						   .setCancelable(false)
						   .setMessage("截屏保存成功，图片已经保存到/sdcard/DCIM/Camera/目录下！")
						   .setPositiveButton(R.string.alert_dialog_ok,
			        	   new DialogInterface.OnClickListener(){
						   public void onClick(
						   DialogInterface dialog,
			        	   int whichButton)
			        	   {
								
						   }}
						   )
						   .create();
					    ad.show();
					    
					    //通知媒体库扫描新保存的图片
					    MediaScanner mediaScanner = new MediaScanner(getApplicationContext());
					    // Passes the saved path with the image/png type to MediaScanner.
					    mediaScanner.scanFile(fileDir + fileStamp + ".png", "image/png");
					}else{
						AlertDialog ad = new AlertDialog.Builder(EWMResultHActivity.this)
						   .setTitle("信息提示")
						   .setCancelable(false)
						   .setMessage("截屏保存失败，请重新保存！")
						   .setPositiveButton(R.string.alert_dialog_ok,
			        	   new DialogInterface.OnClickListener(){
						   public void onClick(
						   DialogInterface dialog,
			        	   int whichButton)
			        	   {
								
						   }}
						   )
						   .create();
					    ad.show();
					}
				}else
					if(pic_save == 1){
						AlertDialog ad = new AlertDialog.Builder(EWMResultHActivity.this)
						.setTitle("信息提示")
						.setCancelable(false)
						.setMessage("此图片已经保存到" + fileDir + "目录下，请勿重复保存！")
						.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener(){
						public void onClick(
						DialogInterface dialog,
						int whichButton)
						{
					
						}}
						)
						.create();
						ad.show();
					}
			}else 
        		if (v.getId() == img_btn_help.getId()) {
        			// The "action" extra tells HelpActivity that this screen opened it.
        			Intent intent = new Intent();
        			intent.putExtra("action", ACTION_EWM);
					intent.setClass(EWMResultHActivity.this,HelpActivity.class);
					startActivity(intent);
					//界面切换动画
					overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
        		}else{
        			if(v.getId() == imgView.getId()){
        				// Only links beginning with exactly "http" or "HTTP" are opened, as a
        				// browsable VIEW intent; any other text, such as "Http", is ignored.
        				if(extension_url != null && !"".equals(extension_url.trim())){
        					if(extension_url.startsWith("http")
        							|| extension_url.startsWith("HTTP")){
        						Intent intent = new Intent(); 
        						intent.setAction("android.intent.action.VIEW"); 
        						intent.addCategory("android.intent.category.BROWSABLE");
    						    intent.setData(Uri.parse(extension_url)); 
    						    startActivity(intent);
        					}
        				}
        			}else
        				if(v.getId() == btn_search_dim.getId()){
        					String dimCode = edt_ewm.getText().toString();
        					// getText().toString() does not return null here, so the check that
        					// matters is the empty string, which shows the warning instead of
        					// starting a query.
        					if(dimCode != null && !"".equals(dimCode)){
	        					Thread td = new Thread(new GGMThread(dimCode));
	        					td.start();
        					}else{
        						AlertDialog ad = new AlertDialog.Builder(EWMResultHActivity.this)
        			    		   .setTitle("信息提示")
        			    		   .setCancelable(false)
        			    		   .setMessage("防伪码不能为空，请重新输入！")
        			    		   .setPositiveButton(R.string.alert_dialog_ok,
        			    		   new DialogInterface.OnClickListener(){
        			    		   public void onClick(
        			    		   DialogInterface dialog,
        			    		   int whichButton)
        			    		   {
        			    				
        			    		   }}
        			    		   )
        			    		   .create();
        					    ad.show();
        					}
        				}
        		}
		}
	}
	
	/**
	 * Runs one code query. run() works on a worker thread; mHandler, created on the UI thread when
	 * the click builds this object, brings the steps back to that thread.
	 */
	class GGMThread implements Runnable{
		String content = "";
		/**
		 * Written by run() before message 1 is sent, and read by the handler when that message is
		 * handled.
		 */
		String myString = "";
		public GGMThread(String content){
			this.content = content;
		}
		
		/**
		 * The no-argument Handler binds to the Looper of the thread that makes it. Because
		 * GGMThread is made in onClick, handleMessage runs on the UI thread, where dialogs and
		 * activities can be started.
		 */
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int tag = msg.what;
				// Message 2 shows the spinner dialog DIALOG_CHECK.
				// Message 1 handles the query result held in myString.
				if (tag == 2) {
					showDialog(DIALOG_CHECK);
				} else if(tag == 1){
					// An empty result, or one containing "NULL", goes to EWMResultNotActivity.
					if (!"".equals(myString)
							&& !myString.contains("NULL")) {
						// The exact text "hasException" opens a dialog instead. It asks for one
						// more code and sends content followed by that input through
						// MyMessageUtil.sendMessage, with a toast for each outcome.
						if ("hasException".equals(myString)) {
							textEntryView = inflater.inflate(
									R.layout.ggm_dialog, null);
							edt_ggm = (EditText) textEntryView
									.findViewById(R.id.edt_ggm);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									EWMResultHActivity.this);
							builder.setTitle("短信发送验证");
							builder.setMessage("当前网络不稳定，可以输入防伪码发送短信进行验证。");
							builder.setView(textEntryView);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											if(MyMessageUtil.sendMessage(EWMResultHActivity.this,
													content + edt_ggm
															.getText().toString())){
												Toast.makeText(EWMResultHActivity.this, "信息发送成功，请等待返回结果", Toast.LENGTH_SHORT).show();
											}else{
												Toast.makeText(EWMResultHActivity.this, "信息发送失败，请检查sim卡是否可用", Toast.LENGTH_SHORT).show();
											}
										}
									});
							builder.setNegativeButton("取消", null);
							builder.show();
						} else {
							// Any other result is passed on whole as the "infomation" extra to
							// EWMResultRightActivity.
							Intent intent = new Intent();
							intent.putExtra("infomation", myString);
							intent.setClass(EWMResultHActivity.this,
									EWMResultRightActivity.class);
							startActivityForResult(intent,
									DIALOG_CHECK);
							overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
						}
					} else {
						Intent intent = new Intent();
						intent.putExtra("ewm","ewm");
						intent.setClass(EWMResultHActivity.this,
								EWMResultNotActivity.class);
						startActivityForResult(intent,
								DIALOG_CHECK);
						overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
					}
				}
			}
		};
		
		/**
		 * Order: the spinner is shown, the blocking query runs on this thread, then a 2-second
		 * pause, dismissDialog, and finally the result message.
		 */
		public void run(){
			mHandler.sendMessage(mHandler.obtainMessage(2));
			// The query blocks this worker thread, not the UI, for as long as DataService takes.
			myString = DataService.checkEWM_GGM(ewmInfo,content);
			// The sleep comes after the query, so the spinner stays up at least 2 seconds longer
			// than the query itself.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			dismissDialog(DIALOG_CHECK);
			mHandler.sendMessage(mHandler.obtainMessage(1));
		}
	}
	
    /**
     * Builds the dialog for DIALOG_CHECK only; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
	    	Dialog dialog = null;
	    	switch (id) 
	    	{
		    	case DIALOG_CHECK:
		    		ProgressDialog dl = new ProgressDialog(EWMResultHActivity.this);
		    		dl.setProgressStyle(ProgressDialog.STYLE_SPINNER);    
		    		dl.setMessage("正在数据中心验证，请稍等...");
		    		dl.setIndeterminate(true);
		    		// Back can cancel the spinner but a touch outside cannot. Cancelling does not
		    		// stop the query thread, which still sends its result.
		    		dl.setCancelable(true);
		    		dl.setCanceledOnTouchOutside(false);
		    		dialog = dl;
		    		break;
    		}
    		return dialog;
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Releases both players, since each holds native resources.
	 */
	@Override
	protected void onDestroy() 
	{
		mediaPlayer.release();
		if (sp != null) {
			sp.release();
		}
		super.onDestroy();
	}
	
	/**
	 * Either result activity started with DIALOG_CHECK that returns data has that data passed up
	 * with result code 1, and this screen then closes. Their own result code is not checked, and a
	 * return without data leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == DIALOG_CHECK && data != null)
		{
			setResult(1, data);
			this.finish();
		}
	}

	/**
	 * Left empty without calling super, so nothing extra happens when the window is attached.
	 */
	@Override
	public void onAttachedToWindow() {
		
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {         
   	 return super.onKeyDown(keyCode, event);  
    }
	
	/**
	 * Returns true only when the PNG file was written and closed. Any exception, including one
	 * from a view with zero width or height, is printed and gives false.
	 */
	private boolean getScreenHot(View v,String filePath){
		boolean hasSvae = false;
		try {    
	          // ARGB_8888 uses 4 bytes per pixel, so a 480x800 view takes 1,536,000 bytes in
	          // memory.
	          Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),    
	          v.getHeight(), Bitmap.Config.ARGB_8888);    
	          Canvas canvas = new Canvas();    
	          canvas.setBitmap(bitmap);
	          v.draw(canvas);    
	          FileOutputStream fos = null;    
	          try {
	            	File file = new File(fileDir);
	            	if (!file.exists()) {
	            		// mkdir creates only the last folder of fileDir; if a parent is missing it
	            		// fails, and the open below then throws.
	            		file.mkdir();
	            	}
	        		fos = new FileOutputStream(filePath);    
	        		if (null != fos) {    
	        			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);      
	        			fos.close();
	        			// True is set once compress has been called and the file closed, whatever
	        			// compress returns.
	        			hasSvae = true;
	        		}
	          }catch (FileNotFoundException e) {  
	        	  	// A file that cannot be opened becomes an InvalidParameterException, which the
	        	  	// outer catch prints before false is returned.
	        	  	throw new InvalidParameterException();    
	          }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasSvae;
	}
}
