/*
 * Result screen that plays the klewm sound on open and shows a picture named in the
 * dollar-separated infomation extra. initView picks a layout by exact screen size, wires the back
 * button and the picture to onClick, and calls Disp. Disp decodes the cached file under ALBUM_PATH
 * or starts a SaveFileThread, which downloads through WebServiceUtil, shows the image on the main
 * thread and saves it. Tapping the picture opens ImageShower, back finishes, and onDestroy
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class KLEWMCheckResultLActivity extends BaseActivity implements
		OnClickListener {

	private ImageButton img_btn_back = null;// 返回按钮
	private float density;// 虚拟像素
	/**
	 * Becomes 1 in onPrepared; the buffering callback starts playback only once this is set.
	 */
	private int playerState = 0;
	private MediaPlayer mediaPlayer;// 音频播放器
	private Button btn_toM = null;
	private ImageView img_bead_ewm = null;
	private String dimcode = "", infomation = "";
	private String pic_wine_url = "";
	private String ALBUM_PATH = Environment.getExternalStorageDirectory()
			+ "/wly_pic/";// 获取当前外围设备的路径
	private Bitmap mBitmap = null;
	private Intent intent_get = null;
	private String picPath = null;
	
	private SoundPool sp;
	private static final String ACTION_EWM = "ewm_action";
	/**
	 * Built on the main thread with the activity, so work posted from SaveFileThread can safely
	 * reach img_bead_ewm there.
	 */
	private final Handler handler=new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent_get = getIntent();
		infomation = intent_get.getStringExtra("infomation");
		dimcode = intent_get.getStringExtra("dimcode");

		initView();

		mediaPlayer = MediaPlayer.create(KLEWMCheckResultLActivity.this,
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

		// Failures in prepare() are only printed; start() below is still called.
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
		density = dm.density;// 获取虚拟像素
		int H = dm.heightPixels;
		int W = dm.widthPixels;

		// Only exact 800x480 and 1800x1080 screens get dedicated layouts; any other size, such as
		// 720x1280, uses bead_check_result_l.
		if (H == 800 && W == 480) {
			setContentView(R.layout.bead_check_result_l_800x480);
		} else if (H == 1800 && W == 1080) {
			setContentView(R.layout.bead_check_result_l_1800x1080);
		} else {
			setContentView(R.layout.bead_check_result_l);
		}

		// 返回按钮
		img_btn_back = (ImageButton) findViewById(R.id.bead_l_img_btn_back);
		img_btn_back.setOnClickListener(this);

		img_bead_ewm = (ImageView) findViewById(R.id.bead_ewm);
		img_bead_ewm.setOnClickListener(this);

		Disp(infomation);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// A new SoundPool is made per click after releasing the old one, loading the click sound
		// with PlayWhenLoaded as listener; onDestroy frees the last one.
		if (sp != null) {
			sp.release();
		}
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		sp.load(KLEWMCheckResultLActivity.this, R.raw.click, 1);
		sp.setOnLoadCompleteListener(new PlayWhenLoaded());

		switch (v.getId()) {
		case R.id.bead_ewm:
			Intent imgI = new Intent(KLEWMCheckResultLActivity.this, ImageShower.class);
			imgI.putExtra("img", picPath);
			startActivity(imgI);
			break;
		case R.id.bead_l_img_btn_back:
			this.finish();

			break;
		default:
			break;
		}
	}

	public void Disp(String info) {
		// Split uses an escaped $ because the argument is a regex. Field 16 is the picture URL, so
		// fewer than 17 fields leave picPath null and nothing is loaded.
		String str[] = info.split("\\$");

		if (str.length > 16) {
			pic_wine_url = str[16];
			// The file name comes from Base64Util on the URL bytes plus .jpg, and the same name is
			// passed to SaveFileThread for saving.
			String picName = Base64Util.encode(pic_wine_url.getBytes()) + ".jpg";

			File imageFile = new File(ALBUM_PATH + picName);
			if (!imageFile.exists()) {
				new Thread(new SaveFileThread(pic_wine_url, picName)).start();
			} else {
				mBitmap = BitmapFactory.decodeFile(ALBUM_PATH + picName);
				BitmapDrawable bd = new BitmapDrawable(mBitmap);
				img_bead_ewm.setBackground(bd);
			}

			// Assigned in both branches, so ImageShower opens this path even while the download is
			// still running.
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
				// If getImageStream throws, the catch below prints it and neither the view update
				// nor the save happens.
				InputStream is = WebServiceUtil.getImageStream(filePath);
				mBitmap = BitmapFactory.decodeStream(is);
				if (is != null) {
					is.close();
				}

				// The view is changed on the main thread first; the save then runs on this worker
				// thread.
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
