/*
 * Result screen that plays the klewm sound on open and shows a picture named in the
 * dollar-separated infomation extra. onCreate reads the dimcode and infomation extras, then
 * initView chooses a layout, wires three views to onClick and calls Disp. Disp loads the picture
 * from the cache under ALBUM_PATH, or starts a SaveFileThread to fetch and store it. onClick opens
 * ImageShower with the cached path or forwards both extras to KLEWMResultHActivity, and onDestroy
 * releases the audio objects.
 */
package com.lanvavio.wly_ewm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanvavio.wly_ewm.piccache.BitmapCacheWeb;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class KLEWMCheckResultHActivity extends BaseActivity implements OnClickListener {

	private ImageButton img_btn_back = null;
	private float density;// 虚拟像素
	/**
	 * Set to 1 by the prepared callback; the buffering callback restarts playback only after that.
	 */
	private int playerState = 0;
	private MediaPlayer mediaPlayer;// 音频播放器
	private Button btn_toH = null;
	private String dimcode = "", infomation = "";
	private ImageView img_bead_ewm = null;
	private String pic_wine_url = "";
	/**
	 * Cache folder for pictures; Disp and SaveFileThread build paths by appending a file name to
	 * it, so the trailing slash matters.
	 */
	private String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/wly_pic/";// 获取当前外围设备的路径
	private Bitmap mBitmap = null;
	private SoundPool sp;

	private static final String ACTION_EWM = "ewm_action";
	private String picPath = null;
	/**
	 * Created with the activity on the main thread, so Runnables that SaveFileThread posts here
	 * run there and may touch views.
	 */
	private final Handler handler = new Handler();
	private Intent intent_get = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent_get = getIntent();
		dimcode = intent_get.getStringExtra("dimcode");
		infomation = intent_get.getStringExtra("infomation");

		initView();

		mediaPlayer = MediaPlayer.create(KLEWMCheckResultHActivity.this,
				R.raw.klewm);

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				playerState = 1;
			}
		});

		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (playerState == 1) {
					mediaPlayer.start();
				}
			}
		});

		// Errors from prepare() are only printed, so start() below runs either way.
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		mediaPlayer.start();
	}

	protected void initView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		int H = dm.heightPixels;
		int W = dm.widthPixels;

		if (H == 800 && W == 480) {
			setContentView(R.layout.bead_check_result_h_800x480);
		} else if (H == 1800 && W == 1080) {
			setContentView(R.layout.bead_check_result_h_1800x1080);
		} else {
			setContentView(R.layout.bead_check_result_h);
		}

		img_btn_back = (ImageButton) findViewById(R.id.btn_back);
		img_btn_back.setOnClickListener(this);

		btn_toH = (Button) findViewById(R.id.btn_to_H);
		btn_toH.setOnClickListener(this);

		img_bead_ewm = (ImageView) findViewById(R.id.bead_ewm);
		img_bead_ewm.setOnClickListener(this);

		Disp(infomation);
	}

	@Override
	public void onClick(View v) {
		// Each click drops the previous SoundPool and builds a fresh one that loads the click
		// sound, with PlayWhenLoaded as its load-complete listener; onDestroy releases the last
		// pool.
		if (sp != null) {
			sp.release();
		}
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		sp.load(KLEWMCheckResultHActivity.this, R.raw.click, 1);
		sp.setOnLoadCompleteListener(new PlayWhenLoaded());

		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();

			break;
		case R.id.bead_ewm:
			Intent imgI = new Intent(KLEWMCheckResultHActivity.this, ImageShower.class);
			imgI.putExtra("img", picPath);
			startActivity(imgI);
			break;
		case R.id.btn_to_H:

			Intent intent1 = new Intent();
			intent1.putExtra("dimcode", dimcode);
			intent1.putExtra("infomation", infomation);
			intent1.setClass(KLEWMCheckResultHActivity.this,
					KLEWMResultHActivity.class);
			KLEWMCheckResultHActivity.this.startActivity(intent1);

			break;

		default:
			break;
		}
	}

	public void Disp(String info) {
		// The separator is escaped because split takes a regex, where a bare $ means end of input.
		// At least 17 fields are needed, and field 16 is the picture URL; a string with only 16
		// fields skips the block and leaves picPath null.
		String str[] = info.split("\\$");

		if (str.length > 16) {
			pic_wine_url = str[16];
			// The file name is Base64Util's encoding of the URL bytes plus .jpg; SaveFileThread
			// receives the same name, so the exists() check and the save refer to one file.
			String picName = Base64Util.encode(pic_wine_url.getBytes()) + ".jpg";
			
			File imageFile = new File(ALBUM_PATH + picName);
			if(!imageFile.exists()){
				new Thread(new SaveFileThread(pic_wine_url, picName)).start();
			}else{
				mBitmap = BitmapFactory.decodeFile(ALBUM_PATH + picName);
				BitmapDrawable bd = new BitmapDrawable(mBitmap);
				img_bead_ewm.setBackground(bd);
			}
			
			// Set in both branches, so ImageShower gets this path whether the file was cached or
			// is still being fetched.
			picPath = ALBUM_PATH + picName;
		}
	}

	class SaveFileThread implements Runnable {
		String filePath = "";
		String mFileName = "";

		SaveFileThread(String path, String fileName) {
			filePath = path;
			mFileName = fileName;
		}

		@SuppressLint("NewApi")
		public void run() {
			try {
				BitmapCacheWeb btc = new BitmapCacheWeb();
				mBitmap = btc.getBitmap(filePath,KLEWMCheckResultHActivity.this);
				// The view is updated on the main thread before the file is written, so the
				// display does not wait for the disk save.
				handler.post(new Runnable() {
					@Override
					public void run() {
						BitmapDrawable bd = new BitmapDrawable(mBitmap);
						img_bead_ewm.setBackground(bd);
					}
				});
				WebServiceUtil.saveFile(mBitmap, ALBUM_PATH, mFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onDestroy() {
		mediaPlayer.release();
		if (sp != null) {
			sp.release();
		}
		super.onDestroy();
	}
}
