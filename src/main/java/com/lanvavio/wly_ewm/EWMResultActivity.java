/*
 * Shows the product details decoded from a scanned code, lets the user save a screenshot, and
 * checks a typed scratch code in the background. onCreate splits the "infomation" extra into five
 * display strings, fills the views, plays a prompt sound and wires four buttons to one click
 * listener and a shared darkening touch listener. The search button starts a GGMThread, whose
 * Handler is built on the UI thread, so its messages show the progress dialog and then route on
 * the check result. ewmInfo, set once in onCreate, is sent with every check and forwarded to the
 * next screen.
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
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Date;

/**
 * Shared fields such as ewmInfo, pic_save and mediaPlayer are declared further down and are read
 * by both inner classes.
 */
public class EWMResultActivity extends BaseActivity {
	private static final String ACTION_EWM = "ewm_action";

	/*
	 * 按下时变暗、抬起时恢复的按钮触摸效果
	 */
	public static final View.OnTouchListener TouchDark = new View.OnTouchListener() {
		// The colour matrix is 4x5 with offsets in the fifth column, so this matrix subtracts 50
		// from red, green and blue and leaves alpha alone.
		public final float[] BT_SELECTED = new float[] { 1, 0, 0, 0, -50, 0,
				1, 0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };
		// Identity matrix, which restores the original colours when the finger is lifted.
		public final float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0,
				0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only DOWN and UP are handled, so any other action leaves the current filter in
			// place.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_SELECTED));
				// The same drawable is set again so that the view redraws with the new filter.
				v.setBackgroundDrawable(v.getBackground());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			// Returning false leaves the event unconsumed, so the click listener still fires on
			// the same gesture.
			return false;
		}
	};

	private LinearLayout ll_bg_ewm_m;
	private MediaPlayer mediaPlayer;
	private String xpwly = "新品五粮液";
	private String wly1618 = "五粮液1618";
	private String zm1995 = "1995";
	private String wlc = "五粮春";
	/**
	 * Set to 1 by onPrepared; the buffering callback starts playback only after this.
	 */
	private int playerState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while the result screen is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = this.getIntent();
		// The scanned code is kept for the later scratch-code check and is forwarded to
		// EWM2ResultActivity.
		ewmInfo = intent.getStringExtra("dimcode");
		String info = intent.getStringExtra("infomation");

		// Runs before setContentView because the parsed strings are only needed when the text
		// views are filled below.
		splitInfo(info);

		setContentView(R.layout.dimcode_result);

		// 初始化控件
		iv_wine = (ImageView) findViewById(R.id.img_wine);

		edt_ewm = (EditText) findViewById(R.id.edt_ewm);

		ll_bg_ewm_m = (LinearLayout) findViewById(R.id.ll_bg_ewm_m);
		Bitmap bm_ewm_m = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_ggm_m2);
		BitmapDrawable bd_ewm_m = new BitmapDrawable(getResources(), bm_ewm_m);
		// The bitmap is decoded here so onDestroy can recycle it; onDestroy casts this background
		// back to BitmapDrawable.
		ll_bg_ewm_m.setBackgroundDrawable(bd_ewm_m);

		mediaPlayer = MediaPlayer.create(EWMResultActivity.this,
				R.raw.guzhangtishi);
		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						playerState = 1;
					}
				});

		mediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						if (playerState == 1) {
							mediaPlayer.start();
						}
					}
				});
		// Errors from prepare are only printed, and start is called whatever the outcome.
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		mediaPlayer.start();

		tv_name = (TextView) findViewById(R.id.textView_name1);
		tv_content = (TextView) findViewById(R.id.textView_content1);
		tv_degree = (TextView) findViewById(R.id.textView_degree1);
		tv_batch = (TextView) findViewById(R.id.textView_batch1);
		tv_date = (TextView) findViewById(R.id.textView_date1);
		tv_name.setText(strName);
		tv_content.setText(strContent);
		tv_degree.setText(strDegree);
		tv_batch.setText(strBatch);
		tv_date.setText(strDate);
		// 设置图标显示
		if (strName.contains(xpwly)) {
			// The first name substring that matches picks the icon; when no branch matches, the
			// icon stays as the layout sets it.
			iv_wine.setBackgroundResource(R.drawable.xpwly);
		} else if (strName.contains(wly1618)) {
			iv_wine.setBackgroundResource(R.drawable.wly1618);
		} else if (strName.contains(wlc)) {
			iv_wine.setBackgroundResource(R.drawable.wlc);
		}

		// 得到各个控件的id
		btn_save = (ImageButton) findViewById(R.id.btn_save);
		img_btn_help = (ImageButton) findViewById(R.id.img_btn_help);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_search_dim = (Button) findViewById(R.id.btn_search_dim);

		// 绑定监听方法
		btn_save.setOnClickListener(new ResultListener());
		// Each button gets its own listener instance, which holds no state and tells buttons apart
		// by view id.
		img_btn_help.setOnClickListener(new ResultListener());
		btn_back.setOnClickListener(new ResultListener());
		btn_search_dim.setOnClickListener(new ResultListener());

		// 绑定控件的触摸监听方法
		btn_save.setOnTouchListener(TouchDark);
		img_btn_help.setOnTouchListener(TouchDark);
		btn_back.setOnTouchListener(TouchDark);
		btn_search_dim.setOnTouchListener(TouchDark);
	}

	/*
	 * 解析商品信息
	 */
	private void splitInfo(String info) {
		// The input must be non-null with at least eight "$"-separated fields, or an exception
		// ends onCreate. split drops trailing empty fields, so blank final fields also shorten the
		// array. The "$" is escaped because split takes a regex.
		String[] infos = info.split("\\$");
		strName = infos[0];
		// Any name containing this substring is replaced by a fixed label.
		if(infos[0].contains(zm1995)){
			strName="1995专卖店酒";
		}
		strContent = infos[2];
		strDegree = infos[1];
		// For "A$B$C$D$E$F$G$H", the name is A, degree B, content C, batch "F  G" and date H;
		// fields 3 and 4 are not used.
		strBatch = infos[5] + "  " + infos[6];
		strDate = infos[7];
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progressDialog = null;
		switch (id) {
		// Only DIALOG_CHECK yields a dialog; any other id returns null.
		case DIALOG_CHECK:
			progressDialog = new ProgressDialog(EWMResultActivity.this);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在数据中心验证，请稍等...");
			progressDialog.setIndeterminate(true);
			// The back key can cancel the spinner, but a touch outside it cannot.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			dialog = progressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onAttachedToWindow() {
	}

	@Override
	protected void onDestroy() {
		// 用于回收图片资源，防止内存溢出
		BitmapDrawable bd_ewm_m = (BitmapDrawable) ll_bg_ewm_m.getBackground();
		// The view drops its background before the bitmap is recycled, so it never draws a
		// recycled bitmap.
		ll_bg_ewm_m.setBackgroundResource(0);
		bd_ewm_m.setCallback(null);
		bd_ewm_m.getBitmap().recycle();
		// This releases whichever player is current, including the shutter-sound player the save
		// branch swapped in.
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private String ewmInfo = "";
	/**
	 * The id for the verification spinner, passed to showDialog and dismissDialog.
	 */
	private final static int DIALOG_CHECK = 2;// 数据中心验证loading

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

	private ImageButton btn_save = null;
	private ImageButton img_btn_help = null;
	private Button btn_back = null;
	private Button btn_search_dim = null;
	private EditText edt_ewm = null;

	private View textEntryView = null;
	private EditText edt_ggm = null;

	/*
	 * 当前图片是否已保存
	 */
	private int pic_save = 0;
	/**
	 * Both getScreenHot and the success message use this folder; pic_save, just above it, is 0
	 * until a save succeeds and 1 from then on.
	 */
	private String fileDir = "/sdcard/DCIM/Camera/";

	private ImageView iv_wine = null;
	private ImageView title = null;

	/*
	 * 界面上的监听器
	 */
	private class ResultListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Buttons are told apart by comparing the clicked view's id with each stored button's
			// id.
			if (v.getId() == btn_save.getId()) {
				// Only the first successful save writes a file; after pic_save becomes 1, presses
				// just show the repeat warning.
				if (pic_save == 0) {
					Date today = new Date();
					// The fields are not zero-padded, so minute 5 gives "-5", and two saves in the
					// same second would share a file name.
					@SuppressWarnings("deprecation")
					String timeStamp = (today.getYear() + 1900) + "-"
							+ (today.getMonth() + 1) + "-" + today.getDate()
							+ "-" + today.getHours() + "-" + today.getMinutes()
							+ "-" + today.getSeconds();

					// The decor view captures the whole window, including the title area and
					// background.
					boolean isOk = getScreenHot(
							getWindow().getDecorView(), fileDir + timeStamp
									+ ".png");
					if (isOk) {
						// The prompt player is released before a new one for the shutter sound
						// replaces it, so one player at a time is held.
						mediaPlayer.release();
						mediaPlayer = MediaPlayer.create(
								EWMResultActivity.this, R.raw.kaca);
						mediaPlayer
								.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										playerState = 1;
									}
								});

						mediaPlayer
								.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
									@Override
									public void onBufferingUpdate(
											MediaPlayer mp, int percent) {
										if (playerState == 1) {
											mediaPlayer.start();
										}
									}
								});
						try {
							mediaPlayer.prepare();
						} catch (IllegalStateException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						mediaPlayer.start();
						// pic_save is set only on the success path, so a failed save can be tried
						// again.
						pic_save = 1;
						AlertDialog ad = new AlertDialog.Builder(
								EWMResultActivity.this)
								.setTitle("信息提示")
								.setCancelable(false)
								.setMessage("截屏保存成功，图片已经保存到/sdcard/DCIM/Camera/目录下！")
								.setPositiveButton(
										R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// 点击“返回”后的操作,这里不设置没有任何操作
											}
										}).create();
						ad.show();
					} else {
						AlertDialog ad = new AlertDialog.Builder(
								EWMResultActivity.this)
								.setTitle("信息提示")
								.setCancelable(false)
								.setMessage("截屏保存失败，请重新保存！")
								.setPositiveButton(
										R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// 点击“返回”后的操作,这里不设置没有任何操作
											}
										}).create();
						ad.show();
					}

				} else if (pic_save == 1) {
					AlertDialog ad = new AlertDialog.Builder(
							EWMResultActivity.this)
							.setTitle("信息提示")
							.setCancelable(false)
							.setMessage("此图片已经保存到/sdcard/DCIM/Camera/目录下，请勿重复保存！")
							.setPositiveButton(
									R.string.alert_dialog_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// 点击“返回”后的操作,这里不设置没有任何操作
										}
									}).create();
					ad.show();
				}

			} else if (v.getId() == btn_back.getId()) {
				finish();
			} else if (v.getId() == img_btn_help.getId()) {
				Intent intent0 = new Intent();
				// HelpActivity receives ACTION_EWM under the "action" key.
				intent0.putExtra("action", ACTION_EWM);
				intent0.setClass(EWMResultActivity.this, HelpActivity.class);
				startActivity(intent0);
				EWMResultActivity.this.overridePendingTransition(
						R.anim.zoom_enter, R.anim.zoom_exit);
			} else if (v.getId() == btn_search_dim.getId()) {
				String strEwm = edt_ewm.getText().toString();
				// An empty code shows an alert and starts no thread.
				if (strEwm == null || "".equals(strEwm)) {
					AlertDialog ad = new AlertDialog.Builder(
							EWMResultActivity.this)
							.setTitle("信息提示")
							.setCancelable(false)
							.setMessage("刮刮码不能为空，请重新输入！")
							.setPositiveButton(
									R.string.alert_dialog_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// 点击“返回”后的操作,这里不设置没有任何操作
										}
									}).create();
					ad.show();
				} else {
					// The network check runs off the UI thread. Each press starts a new thread
					// with its own Handler.
					Thread td = new Thread(new GGMThread(strEwm));
					td.start();
				}
			}
		}
	}

	/**
	 * Runs the scratch-code check on a worker thread and reports back through mHandler: 2 shows
	 * the spinner, 1 delivers the result.
	 */
	class GGMThread implements Runnable {
		String content = "";

		public GGMThread(String s) {
			content = s;
		}

		/**
		 * Created in the field initializer when onClick constructs GGMThread, so it binds to the
		 * UI thread's looper and its callbacks may touch views.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2:
					showDialog(DIALOG_CHECK);
					break;
				case 1: // 刮刮码验证结果，需要显示酒的名称，和传递此刮刮码
					// An empty reply or one containing "NULL" opens the not-found screen;
					// "hasException" offers SMS checking; anything else counts as product
					// information.
					if ("".equals(myString) || myString.contains("NULL")) {
						Intent intent1 = new Intent();
						intent1.putExtra("ewm", "ewm");
						intent1.setClass(EWMResultActivity.this,
								ResultNotActivity.class);
						startActivity(intent1);
						EWMResultActivity.this.overridePendingTransition(
								R.anim.zoom_enter, R.anim.zoom_exit);
					} else if ("hasException".equals(myString)) { // 异常：网络不稳定
						AlertDialog.Builder builder = new AlertDialog.Builder(
								EWMResultActivity.this);
						builder.setTitle("短信发送验证");
						builder.setMessage("当前网络不稳定，可以输入刮刮码发送短信进行验证。");
						textEntryView = getLayoutInflater().inflate(R.layout.ggm_dialog, null);
						edt_ggm = (EditText) textEntryView.findViewById(R.id.edt_ggm);
						builder.setView(textEntryView);

						// The SMS body is the scratch code followed at once by the dialog's text,
						// with no separator.
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// 确定并短信发送
										MyMessageUtil.sendMessage(
												EWMResultActivity.this, content
														+ edt_ggm.getText()
																.toString());
										Toast.makeText(
												EWMResultActivity.this,
												"信息发送成功，请等待返回结果",
												Toast.LENGTH_SHORT).show();

									}
								});

						builder.setNegativeButton("取消", null);
						builder.show();
					} else {// 正常的刮刮码信息返回，跳到下一个界面
						// The reply is sent on under "infomation" with the same "dimcode" key this
						// activity reads, so the next screen gets the same kind of input.
						Intent intent2 = new Intent();
						intent2.putExtra("dimcode", ewmInfo);
						intent2.putExtra("infomation", myString);
						intent2.setClass(EWMResultActivity.this,
								EWM2ResultActivity.class);
						startActivity(intent2);
						EWMResultActivity.this.overridePendingTransition(
								R.anim.zoom_enter, R.anim.zoom_exit);
					}
					break;

				default:
					break;
				}
			}
		};

		/**
		 * Written by run before message 1 is sent, so the handler reads the finished reply.
		 */
		String myString = "";

		@Override
		public void run() {
			// The spinner request is queued before the blocking check starts.
			mHandler.sendMessage(mHandler.obtainMessage(2));
			myString = DataService.checkEWM_GGM(ewmInfo, content);
			try {
				// Keeps the spinner on screen for at least two more seconds after the reply
				// arrives.
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			dismissDialog(DIALOG_CHECK);
			// Message 1 is sent last, so the result is handled after the spinner has been
			// dismissed.
			mHandler.sendMessage(mHandler.obtainMessage(1));
		}
	};

	/*
	 * 保存屏幕截图存到SD卡上
	 */
	private boolean getScreenHot(View v, String filePath) {
		Bitmap bitmap = null;
		boolean ret = false;
		try {
			// A view with zero width or height makes createBitmap throw, which the outer catch
			// turns into a false result.
			bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			v.draw(canvas);
			try {
				File file = new File(fileDir);
				if (!file.exists()) {
					// mkdir creates only the last folder, so a missing parent folder leaves it
					// uncreated and the stream below fails.
					file.mkdir();
				}
				FileOutputStream fos = new FileOutputStream(filePath);
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				// ret is set only after compress has been called and the file closed.
				ret = true;
			} catch (FileNotFoundException e) {
				// This exception is caught by the outer catch, so a missing folder also ends in a
				// false return.
				throw new InvalidParameterException();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
