/*
 * Drives the camera scan: onResume opens the camera, draws its preview on preview_view and
 * registers this activity for frames, and each frame is decoded while the scanning flag is set.
 * The first decoded code clears the flag, beeps and hands the text to a CheckThread, which queries
 * DataService off the main thread and then posts the chosen result screen back through handler.
 * onPause releases the camera and resets the torch, so each resume starts from a fresh camera.
 */
package com.lanvavio.wly_ewm;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * The scanner: decodes a QR code from the camera's preview frames, beeps, checks the code with the
 * data center in a worker thread and opens the screen for its result. With the extra "cap" =
 * "wlm" the code is a logistics (box) code.
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback {
	private Camera camera = null;
	private SurfaceView preview_view = null;
	private ImageButton btn_light = null;
	private boolean lightOn = false;
	/**
	 * Gate for onPreviewFrame: it is set once preview starts and cleared by a decoded code or by
	 * onPause, so each resume handles at most one code; coming back from the result screen runs
	 * onResume again and sets it anew.
	 */
	private boolean scanning = false;
	/**
	 * One reader serves every frame; the reset after each attempt clears what the previous frame
	 * left in it.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	/**
	 * Created on the main thread, so CheckThread posts through it to start the result screen
	 * there.
	 */
	private final Handler handler = new Handler();
	private SoundPool sp;
	private int music;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_main);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		// The beep is loaded once here and played by onPreviewFrame on each decoded code;
		// onDestroy releases the pool.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music = sp.load(this, R.raw.beep, 1);

		findViewById(R.id.btn_cap_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_light = (ImageButton) findViewById(R.id.btn_light);
		btn_light.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchLight();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open returns null when the device has no back-facing camera; then no preview
		// starts and scanning stays false.
		camera = Camera.open();
		if (camera == null) {
			return;
		}
		try {
			// A failure to attach the surface is only logged, and preview is still started.
			camera.setPreviewDisplay(preview_view.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
		scanning = true;
	}

	@Override
	protected void onPause() {
		// Cleared first, so any frame delivered while the camera is torn down is ignored.
		scanning = false;
		if (camera != null) {
			// The callback is removed before release so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Releasing the camera also ends the torch, so the flag and the button image are reset to
		// match.
		lightOn = false;
		btn_light.setBackgroundResource(R.drawable.btn_light_close);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		sp.release();
		super.onDestroy();
	}

	private void switchLight() {
		// There is no camera while paused or after a failed open; the tap then does nothing.
		if (camera == null) {
			return;
		}
		lightOn = !lightOn;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		btn_light.setBackgroundResource(lightOn ? R.drawable.btn_light_open : R.drawable.btn_light_close);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (!scanning) {
			return;
		}
		// The frame is NV21: its first width x height bytes are the luminance zxing reads.
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The crop rectangle is the whole frame from 0,0, and the final false means no horizontal
		// mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code in this frame; scanning stays set and the next frame is tried.
			return;
		} finally {
			// Runs on both the hit and the miss path, so the reader is clean for the next frame.
			reader.reset();
		}
		// Cleared before the thread starts, so one code starts only one check.
		scanning = false;
		sp.play(music, 1, 1, 0, 0, 1);
		new Thread(new CheckThread(result.getText())).start();
	}

	/** Checks the code with the data center and opens the screen for the reply. */
	class CheckThread implements Runnable {
		private final String code;

		CheckThread(String code) {
			this.code = code;
		}

		public void run() {
			final Intent intent = new Intent();
			// The mode comes from the launching intent: "wlm" uses the logistics check, and any
			// other value or no extra uses the scanned-code check.
			if ("wlm".equals(getIntent().getStringExtra("cap"))) {
				String info = DataService.checkWLM(code).trim();
				// An empty reply or one containing NULL means the code is unknown; the extra tells
				// ResultNotActivity which kind of code failed.
				if ("".equals(info) || info.contains("NULL")) {
					intent.putExtra("wlm", "wlm");
					intent.setClass(CaptureActivity.this, ResultNotActivity.class);
				} else {
					intent.putExtra("infomation", info);
					intent.setClass(CaptureActivity.this, WLMResultActivity.class);
				}
			} else {
				String info = DataService.checkEWM_GGM(code, "").trim();
				// Here the reply "hasException" also counts as unknown, in addition to empty and
				// NULL.
				if ("".equals(info) || info.contains("NULL") || "hasException".equals(info)) {
					intent.putExtra("ewm", "ewm");
					intent.setClass(CaptureActivity.this, ResultNotActivity.class);
				} else {
					intent.putExtra("dimcode", code);
					intent.putExtra("infomation", info);
					intent.setClass(CaptureActivity.this, resultScreen(info));
				}
			}
			// Activities are started from the main thread, so this worker only builds the intent
			// and hands it to handler.
			handler.post(new Runnable() {
				public void run() {
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				}
			});
		}
	}

	/** The result screen for a record: by its grade (field 3), and bead codes by field 16. */
	static Class<?> resultScreen(String info) {
		String[] arrs = info.split("\\$");
		// Field 3 is the grade, trimmed; a record with fewer than four fields gets an empty grade,
		// which falls through to the last branch.
		String grade = arrs.length > 3 ? arrs[3].trim() : "";
		// More than 16 fields means field 16 exists. For example, "a$b$c$H" has four fields and
		// grade H but no field 16, so it gets EWMResultHActivity.
		boolean bead = arrs.length > 16;
		if ("H".equals(grade)) {
			return bead ? KLEWMCheckResultHActivity.class : EWMResultHActivity.class;
		} else if ("L".equals(grade)) {
			return bead ? KLEWMCheckResultLActivity.class : EWMResultLActivity.class;
		}
		// Any grade other than H or L, including an empty one, gets the M bead screen or the plain
		// result screen.
		return bead ? KLEWMCheckResultMActivity.class : EWMResultActivity.class;
	}
}
