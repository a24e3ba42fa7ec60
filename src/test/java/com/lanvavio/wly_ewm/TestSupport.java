package com.lanvavio.wly_ewm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import datacenter.DataCenter;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.function.BooleanSupplier;

/** What the tests share: the stand-in, waiting on the app's threads, camera frames, audio. */
final class TestSupport {
	private TestSupport() {
	}

	static void startDataCenter() {
		try {
			DataCenter.start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// MediaPlayer.create gives null under Robolectric until the host has audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Runs the main looper until the condition holds, while the app's worker threads go on. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The message of the dialog shown last. */
	static String message() {
		return shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** The next screen the activity starts, waiting for it. */
	static Intent nextStarted(Activity activity) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** A camera preview frame (NV21) showing the text as a QR code. */
	static byte[] qrFrame(String text, int width, int height) throws Exception {
		int side = Math.min(width, height);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (qr.get(x, y)) {
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}

	/** Makes /sdcard/DCIM, the parent of the folder screens are saved in, when missing. */
	static boolean makeCameraParent() {
		File dcim = new File("/sdcard/DCIM");
		return !dcim.exists() && dcim.mkdirs();
	}

	/** Removes what makeCameraParent made, with the saved screens. */
	static void removeCameraParent(boolean made) {
		if (made) {
			File camera = new File("/sdcard/DCIM/Camera");
			File[] saved = camera.listFiles();
			for (int i = 0; saved != null && i < saved.length; i++) {
				saved[i].delete();
			}
			camera.delete();
			new File("/sdcard/DCIM").delete();
			new File("/sdcard").delete();
		}
	}

	/** The record the data center gives for a scanned code, as the scanner hands it on. */
	static String record(String code) {
		return DataService.checkEWM_GGM(code, "").trim();
	}
}
