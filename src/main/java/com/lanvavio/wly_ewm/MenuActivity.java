/*
 * Runs the app's main menu screen. It picks a layout by the exact screen size, fills a ViewFlipper
 * with three banner images and wires seven image buttons to other screens. The banners advance
 * every 4 s on their own and also follow a horizontal fling, with a sound. Every tap disables all
 * buttons until the user returns or dismisses the offline dialog. The Menu key shows a grid dialog
 * whose items reuse the button handlers. Back asks before exiting, and an update check runs in the
 * background unless the application turns it off.
 */
package com.lanvavio.wly_ewm;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.ViewFlipper;

import com.lanvavio.update.UpdateApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MenuActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog: 1 is the offline notice from
	 * the ggm and map buttons, 2 is the exit confirmation from the Back key.
	 */
	private static final int DIALOG_YES_MESSAGE = 1;
	private static final int DIALOG_YES_NO_MESSAGE = 2;

	AlertDialog menuDialog;
	GridView menuGrid;
	View menuView;

	// 轮动
	private ViewFlipper flipper;
	private GestureDetector detector;

	// 声音
	private SoundPool sp;

	private float density;

	private LinearLayout ll_contact = null;
	private LinearLayout ll_ewm = null;
	private LinearLayout ll_ggm = null;
	private LinearLayout ll_map = null;
	private LinearLayout ll_fwbz = null;
	private LinearLayout ll_notice = null;
	private LinearLayout ll_help = null;

	private ImageButton button_ewm = null;
	private ImageButton button_ggm = null;
	private ImageButton button_map = null;
	private ImageButton button_fwbz = null;
	private ImageButton button_contact = null;
	private ImageButton button_notice = null;
	private ImageButton button_help = null;

	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/wly_pic/";

	private ImageView v1 = null;
	private ImageView v2 = null;
	private ImageView v3 = null;
	private boolean isMore = false;
	private ImageView title = null;
	// 定时切换图片
	Runnable runnable = null;
	Handler handler = null;

	public static final View.OnTouchListener TouchDark = new View.OnTouchListener() {

		// 选中时的图片变暗颜色
		public final float[] BT_SELECTED = new float[] { 1, 0, 0, 0, -50, 0, 1,
				0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };
		// 未选中时颜色
		public final float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// 按下效果
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The filter is set on the view's own background drawable, so the darkening lasts
				// until an ACTION_UP on the same view clears it.
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			// 松开效果
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());

			}

			// Returning false leaves the event to the view, so its click listener still runs.
			return false;
		}
	};
	/**
	 * Reads density, so it depends on onCreate having set it. With density 2.0, padding is 6 px on
	 * each side of the pressed item's layout. Returns false so CXListener.onClick still fires after
	 * ACTION_UP.
	 */
	public View.OnTouchListener TouchLight = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int padding = (int) (3 * density);

			// Buttons are matched by view id. On DOWN, the branch insets the enclosing layout and
			// swaps in the drawable ending in _1; on UP it clears the padding and restores the
			// plain drawable. Other actions, such as MOVE, change nothing.
			if (v.getId() == button_ewm.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll_ewm.setPadding(padding, padding, padding, padding);
					v.setBackgroundResource(R.drawable.menu_ewm_new_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ll_ewm.setPadding(0, 0, 0, 0);
					v.setBackgroundResource(R.drawable.menu_ewm_new);
				}
			} else if (v.getId() == button_ggm.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll_ggm.setPadding(padding, padding, padding, padding);
					v.setBackgroundResource(R.drawable.menu_ggm_new_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ll_ggm.setPadding(0, 0, 0, 0);
					v.setBackgroundResource(R.drawable.menu_ggm_new);
				}
			} else if (v.getId() == button_contact.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll_contact.setPadding(padding, padding, padding, padding);
					v.setBackgroundResource(R.drawable.menu_contact_new_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ll_contact.setPadding(0, 0, 0, 0);
					v.setBackgroundResource(R.drawable.menu_contact_new);
				}
			} else if (v.getId() == button_help.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll_help.setPadding(padding, padding, padding, padding);
					v.setBackgroundResource(R.drawable.menu_help_new_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ll_help.setPadding(0, 0, 0, 0);
					v.setBackgroundResource(R.drawable.menu_help_new);
				}
			} else if (v.getId() == button_notice.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll_notice.setPadding(padding, padding, padding, padding);
					v.setBackgroundResource(R.drawable.menu_notice_new_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ll_notice.setPadding(0, 0, 0, 0);
					v.setBackgroundResource(R.drawable.menu_notice_new);
				}
			} else if (v.getId() == button_fwbz.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll_fwbz.setPadding(padding, padding, padding, padding);
					v.setBackgroundResource(R.drawable.menu_fwbz_new_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ll_fwbz.setPadding(0, 0, 0, 0);
					v.setBackgroundResource(R.drawable.menu_fwbz_new);
				}
			} else if (v.getId() == button_map.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll_map.setPadding(padding, padding, padding, padding);
					v.setBackgroundResource(R.drawable.menu_map_new_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ll_map.setPadding(0, 0, 0, 0);
					v.setBackgroundResource(R.drawable.menu_map_new);
				}
			}
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this window is showing.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		// heightPixels and widthPixels follow the current orientation. A 480x800 portrait screen
		// gets the 800x480 layout, but the same device in landscape (H 480, W 800) or a 1080x1920
		// screen falls to the default layout.
		int H = dm.heightPixels; // 屏幕高度（像素）
		int W = dm.widthPixels; // 屏幕宽度（像素）
		System.out.println("hhhhhhhhhhh" + H);
		System.out.println("wwwwwwwwwww" + W);
		if (H == 800 && W == 480) {
			setContentView(R.layout.menu_norfid_800x480);
		} else if (H == 1800 && W == 1080) {
			setContentView(R.layout.menu_norfid_1800x1080);
		} else {

			setContentView(R.layout.menu_norfid);
		}
		MyImageUtil.getImageUtil();

		// 轮动
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		// Fed from onTouchEvent below; this activity is the listener, so only onFling acts on the
		// gestures.
		detector = new GestureDetector(this);

		// Banner bitmaps are decoded here and kept as view backgrounds, because onDestroy reads
		// them back from v1 to v3 to recycle them. The order of addView sets the flip order gg_01,
		// gg_02, gg_03.
		Bitmap bm_v1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.gg_01);
		BitmapDrawable bd_v1 = new BitmapDrawable(getResources(), bm_v1);
		v1 = new ImageView(this);
		v1.setBackgroundDrawable(bd_v1);
		flipper.addView(v1);

		Bitmap bm_v2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.gg_02);
		BitmapDrawable bd_v2 = new BitmapDrawable(getResources(), bm_v2);
		v2 = new ImageView(this);
		v2.setBackgroundDrawable(bd_v2);
		flipper.addView(v2);

		Bitmap bm_v3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.gg_03);
		BitmapDrawable bd_v3 = new BitmapDrawable(getResources(), bm_v3);
		v3 = new ImageView(this);
		v3.setBackgroundDrawable(bd_v3);
		flipper.addView(v3);

		// 定时切换图片
		handler = new Handler();
		// Reposts itself after each step, so the three images cycle every 4000 ms until
		// onDestroy removes it.
		runnable = new Runnable() {
			public void run() {
				flipper.setInAnimation(AnimationUtils.loadAnimation(
						MenuActivity.this, R.anim.left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(
						MenuActivity.this, R.anim.left_out));
				flipper.showNext();
				handler.postDelayed(this, 4000);
			}
		};
		// The first automatic step comes 4000 ms after creation; each later one is posted by the
		// runnable itself.
		handler.postDelayed(runnable, 4000);

		// 获取menu布局
		ll_contact = (LinearLayout) this.findViewById(R.id.ll_contact);
		ll_ewm = (LinearLayout) this.findViewById(R.id.ll_ewm);
		ll_ggm = (LinearLayout) this.findViewById(R.id.ll_ggm);
		ll_map = (LinearLayout) this.findViewById(R.id.ll_map);
		ll_fwbz = (LinearLayout) this.findViewById(R.id.ll_fwbz);
		ll_notice = (LinearLayout) this.findViewById(R.id.ll_notice);
		ll_help = (LinearLayout) this.findViewById(R.id.ll_help);

		// Each button gets its own CXListener and the shared TouchLight. The touch listener runs
		// first and returns false, so the click still follows.
		button_ewm = (ImageButton) findViewById(R.id.button_ewm);
		button_ewm.setOnClickListener(new CXListener());
		button_ewm.setOnTouchListener(TouchLight);

		button_ggm = (ImageButton) findViewById(R.id.button_ggm);
		button_ggm.setOnClickListener(new CXListener());
		button_ggm.setOnTouchListener(TouchLight);

		button_map = (ImageButton) findViewById(R.id.button_map);
		button_map.setOnClickListener(new CXListener());
		button_map.setOnTouchListener(TouchLight);

		button_fwbz = (ImageButton) findViewById(R.id.button_fwbz);
		button_fwbz.setOnClickListener(new CXListener());
		button_fwbz.setOnTouchListener(TouchLight);

		button_contact = (ImageButton) findViewById(R.id.button_contact);
		button_contact.setOnClickListener(new CXListener());
		button_contact.setOnTouchListener(TouchLight);

		button_notice = (ImageButton) findViewById(R.id.button_notice);
		button_notice.setOnClickListener(new CXListener());
		button_notice.setOnTouchListener(TouchLight);

		button_help = (ImageButton) findViewById(R.id.button_help);
		button_help.setOnClickListener(new CXListener());
		button_help.setOnTouchListener(TouchLight);

		// Copies the asset to a fixed path on external storage on every creation. An IOException
		// is only printed, and startup goes on.
		try {
			InputStream is = this.getResources().getAssets()
					.open("e-henxen.cd.pkm");
			MyFileUtil.copyFile(is, "/mnt/sdcard/e-henxen.cd.pkm");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 获取菜单 - 更多
		initMenu();

		// Starts the update check on a worker thread unless the application reports that updates
		// are off.
		if (!((DemoApplication) getApplication()).isNoUpadate()) {
			new Thread(new UpdateThread()).start();
		}
	}

	/**
	 * One instance per button. Every tap disables all seven buttons before starting a screen, so
	 * repeated taps cannot open it twice. They are enabled again in onResume, or by the OK button
	 * or the cancelling of the offline dialog when no screen is started.
	 */
	private class CXListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 播放声音
			if (sp != null) {
				sp.release();
			}
			sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			sp.load(MenuActivity.this, R.raw.click, 1); // 播放提示声音
			sp.setOnLoadCompleteListener(new PlayWhenLoaded());

			// Disables every button before any screen starts, including the offline case where no
			// screen starts.
			button_ewm.setEnabled(false);
			button_ggm.setEnabled(false);
			button_map.setEnabled(false);
			button_notice.setEnabled(false);
			button_contact.setEnabled(false);
			button_help.setEnabled(false);
			button_fwbz.setEnabled(false);

			if (v.getId() == button_ewm.getId()) {
				Intent intent = new Intent();
				intent.setClass(MenuActivity.this, CaptureActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else if (v.getId() == button_ggm.getId()) {

				// Opens the offline dialog only when both checks report no connection; the buttons
				// stay disabled until that dialog is closed.
				if (!NetWork.isNetworkAvailable(MenuActivity.this)
						&& !NetWork.isWiFiActive(MenuActivity.this)) {

					showDialog(DIALOG_YES_MESSAGE);

				} else {
					Intent intent = new Intent();
					intent.setClass(MenuActivity.this, DMCXActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				}

			} else if (v.getId() == button_map.getId()) {
				if (!NetWork.isNetworkAvailable(MenuActivity.this)
						&& !NetWork.isWiFiActive(MenuActivity.this)) {

					showDialog(DIALOG_YES_MESSAGE);
				} else {
					Intent intent = new Intent();
					intent.setClass(MenuActivity.this, ZmdListActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				}
			} else if (v.getId() == button_fwbz.getId()) {
				Intent intent = new Intent();
				// Passes first=false to GuideActivity.
				intent.putExtra("first", false);
				intent.setClass(MenuActivity.this, GuideActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

			} else if (v.getId() == button_contact.getId()) {
				Intent intent = new Intent();
				intent.setClass(MenuActivity.this, ContactActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else if (v.getId() == button_notice.getId()) {
				Intent intent = new Intent();
				intent.setClass(MenuActivity.this, NoticeListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else if (v.getId() == button_help.getId()) {
				Intent intent = new Intent();
				intent.setClass(MenuActivity.this, HelpAllActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		}

	}

	/**
	 * 初始化Menu
	 */
	private void initMenu() {

		// Built once per activity and reused on every Menu key press.
		menuView = View.inflate(this, R.layout.gridview_menu, null);
		menuDialog = new AlertDialog.Builder(this).create();
		menuDialog.setView(menuView);

		// 添加menu设定
		menuGrid = (GridView) menuView.findViewById(R.id.gridview);
		menuGrid.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));
		// The items do what the map, help, notice, contact and guide buttons do; the last closes.
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuDialog.dismiss();
				ImageButton[] buttons = { button_map, button_help, button_notice, button_contact, button_fwbz };
				// Position is the item index in menu_name_array, so 0 runs the map button and 1
				// the help button (HelpAllActivity). Position 5, the last item, is past the five
				// buttons and only dismisses.
				if (position < buttons.length) {
					new CXListener().onClick(buttons[position]);
				}
			}
		});
	}

	/**
	 * 动态获取Menu
	 * 
	 * @param menuNameArray
	 * @param imageResourceArray
	 * @return
	 */
	private SimpleAdapter getMenuAdapter(String[] menuNameArray,
			int[] imageResourceArray) {
		// Builds one row per name. imageResourceArray must be at least as long as menuNameArray,
		// or the loop throws ArrayIndexOutOfBoundsException.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		// The keys itemImage and itemText bind, in order, to item_image and item_text in each
		// item_menu row.
		return new SimpleAdapter(this, data,
				R.layout.item_menu, new String[] { "itemImage", "itemText" },
				new int[] { R.id.item_image, R.id.item_text });
	}

	/**
	 * Field initializers run before onCreate, so both arrays are ready when initMenu builds the
	 * adapter. Their order must match the button array in onItemClick.
	 */
	int[] menu_image_array = new int[] { R.drawable.btn_more_near,
			R.drawable.btn_more_help, R.drawable.btn_more_notice,
			R.drawable.btn_more_contact, R.drawable.btn_more_fwbz,
			R.drawable.btn_more_back };

	String[] menu_name_array = new String[] { "附近专卖店", "帮助", "公告", "联系我们",
			"使用指南", "返回" };

	/**
	 * 线程更新
	 * 
	 */
	class UpdateThread implements Runnable {
		@Override
		public void run() {
			// Runs on the worker thread. Only a true result posts message 1; otherwise nothing
			// happens.
			if (UpdateApplication.getUpdateInfo(MenuActivity.this)) {
				mHandler.sendMessage(mHandler.obtainMessage(1));
			}
		}

		// 定义Handler对象
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 此处可以更新UI
				if (msg.what == 1) {
					UpdateApplication.newUpdate(MenuActivity.this);
				}
			}
		};
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Only horizontal travel between the down and up events counts, and velocity is ignored. A
		// start at x=400 ending at x=250 gives 150 > 120, so the next banner slides in from the
		// left; 100 to 300 gives -200 < -120, so the previous one shows. Travel within 120 px
		// either way returns false.
		if (e1.getX() - e2.getX() > 120) {
			// 播放声音
			if (sp != null) {
				sp.release();
			}
			sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			sp.load(MenuActivity.this, R.raw.shuashua, 1); // 播放提示声音
			sp.setOnLoadCompleteListener(new PlayWhenLoaded());

			// 左滑
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.left_out));
			flipper.showNext();
			return true;
		} else if (e1.getX() - e2.getX() < -120) {
			// 播放声音
			if (sp != null) {
				sp.release();
			}
			sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			sp.load(MenuActivity.this, R.raw.shuashua, 1); // 播放提示声音
			sp.setOnLoadCompleteListener(new PlayWhenLoaded());

			// 右滑
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.right_out));
			flipper.showPrevious();
			return true;
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_YES_MESSAGE:
			dialog = new AlertDialog.Builder(MenuActivity.this)
					.setTitle("网络信息提示")
					.setMessage(R.string.alert_dialog_title)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// No screen was started, so the buttons disabled by the tap
									// are turned back on.
									enableButtons();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Back or a tap outside the dialog enables them as OK does.
							enableButtons();
						}
					}).create();
			break;

		case DIALOG_YES_NO_MESSAGE:
			dialog = new AlertDialog.Builder(MenuActivity.this)
					.setTitle(R.string.alert_dialog_tip)
					.setMessage(R.string.alert_dialog_exit)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Brings the home screen forward, then ends the process.
									Intent i = new Intent(Intent.ACTION_MAIN);
									i.addCategory(Intent.CATEGORY_HOME);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
									System.exit(0);
									ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
									manager.killBackgroundProcesses("com.lanvavio.wly_ewm");
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								// Cancel only closes the dialog; the menu stays as it was.
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							})
					.create();
			break;
		}
		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 每次返回时重新启用按钮
	@Override
	public void onResume() {
		super.onResume();

		// Runs on return from any screen a button started, undoing the disabling done in
		// CXListener.
		enableButtons();
	}

	/** Enables the seven menu buttons that a tap disables. */
	private void enableButtons() {
		button_ewm.setEnabled(true);
		button_ggm.setEnabled(true);
		button_map.setEnabled(true);
		button_notice.setEnabled(true);
		button_contact.setEnabled(true);
		button_help.setEnabled(true);
		button_fwbz.setEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and shows the exit confirmation instead of finishing. Menu opens the
		// grid dialog, and other keys keep the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			showDialog(DIALOG_YES_NO_MESSAGE);
			return true;
		} else if (KeyEvent.KEYCODE_MENU == keyCode) {
			menuDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Receives only touches no child view consumed, so flings over the buttons do not move the
		// banners.
		return detector.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Each background is detached from its view before its bitmap is recycled, so the view no
		// longer draws a recycled bitmap; clearing the callback unlinks the drawable from the
		// view.
		BitmapDrawable bd_v1 = (BitmapDrawable) v1.getBackground();
		v1.setBackgroundResource(0);
		bd_v1.setCallback(null);
		bd_v1.getBitmap().recycle();

		BitmapDrawable bd_v2 = (BitmapDrawable) v2.getBackground();
		v2.setBackgroundResource(0);
		bd_v2.setCallback(null);
		bd_v2.getBitmap().recycle();

		BitmapDrawable bd_v3 = (BitmapDrawable) v3.getBackground();
		v3.setBackgroundResource(0);
		bd_v3.setCallback(null);
		bd_v3.getBitmap().recycle();

		System.gc();// 通知系统回收
		// Stops the repeating banner step so showNext is not posted after destruction.
		handler.removeCallbacks(runnable);
		if (sp != null) {
			sp.release();
		}

		super.onDestroy();
	}

}
