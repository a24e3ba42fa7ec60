/*
 * Robolectric tests for the bead-code screens. Each test starts a test data center through
 * TestSupport, opens screens with a code through EWMResultTest.open, and then checks views,
 * started intents and files in wly_pic. Pictures arrive asynchronously, so the tests poll with
 * TestSupport.waitFor before asserting, and they build a fresh activity with the same intent to
 * see what it shows from the cache.
 */
package com.lanvavio.wly_ewm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The bead-code screens, their pictures and the full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
public class BeadResultTest {

	@Before
	public void setUp() {
		// Runs before each test, so every screen opened has a data center to query.
		TestSupport.startDataCenter();
	}

	/**
	 * The bead pictures are set as view backgrounds, so a picture counts as shown only when the
	 * background is a BitmapDrawable that holds a bitmap.
	 */
	private static boolean showsPicture(Activity a, int id) {
		return a.findViewById(id).getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) a.findViewById(id).getBackground()).getBitmap() != null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theBeadPictureIsDownloadedShownCachedAndOpensFullScreen() {
		// One code per grade H, M and L, each paired with the check screen that grade uses.
		Object[][] screens = { { KLEWMCheckResultHActivity.class, "KLEWM-H-0004" },
				{ KLEWMCheckResultMActivity.class, "KLEWM-M-0005" }, { KLEWMCheckResultLActivity.class, "KLEWM-L-0006" } };
		File pictures = new File(Environment.getExternalStorageDirectory(), "wly_pic");
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
			String code = (String) screen[1];
			Activity first = EWMResultTest.open(type, code);
			TestSupport.waitFor(() -> showsPicture(first, R.id.bead_ewm));
			String[] fields = TestSupport.record(code).split("\\$");
			// The expected cache name is the URL-safe Base64 of the record's field 16 followed by
			// .jpg.
			File cached = new File(pictures, Base64Util.encode(fields[16].getBytes()) + ".jpg");
			// File.length is 0 for a missing file, so this waits until the file exists and has
			// content.
			TestSupport.waitFor(() -> cached.length() > 0);
			// The second visit shows the cached file at once.
			Activity second = Robolectric.buildActivity(type, first.getIntent()).create().get();
			assertTrue(showsPicture(second, R.id.bead_ewm));
		}

		Activity check = EWMResultTest.open(KLEWMCheckResultHActivity.class, "KLEWM-H-0004");
		check.findViewById(R.id.bead_ewm).performClick();
		// getNextStartedActivity returns the intent the tap produced without running the activity
		// it names.
		Intent full = shadowOf(check).getNextStartedActivity();
		assertEquals(ImageShower.class.getName(), full.getComponent().getClassName());
		ImageShower shower = Robolectric.buildActivity(ImageShower.class, full).setup().get();
		// The viewer is expected to have shown an ImageLoadingDialog while opening;
		// getLatestDialog returns the last dialog Robolectric saw shown.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ImageLoadingDialog && loading.isShowing());
		assertTrue(showsPicture(shower, R.id.img_ewm));
		// Advances the main looper by 1.5 seconds so delayed main-thread work runs; by then the
		// loading dialog has to be closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(loading.isShowing());
		// A single ACTION_DOWN at 10,10 is enough to close the viewer.
		shower.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(shower.isFinishing());
	}

	@Test
	public void forwardOpensTheDetailScreenWithItsRecordPicturesAndLink() {
		Activity check = EWMResultTest.open(KLEWMCheckResultHActivity.class, "KLEWM-H-0004");
		check.findViewById(R.id.btn_to_H).performClick();
		Intent detail = shadowOf(check).getNextStartedActivity();
		assertEquals(KLEWMResultHActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the same record string and the scanned code as extras.
		assertEquals(check.getIntent().getStringExtra("infomation"), detail.getStringExtra("infomation"));
		assertEquals("KLEWM-H-0004", detail.getStringExtra("dimcode"));

		Activity h = Robolectric.buildActivity(KLEWMResultHActivity.class, detail).setup().get();
		assertEquals("样品酒丁", text(h, R.id.textView_name1_h));
		assertEquals("500 ml", text(h, R.id.textView_content1_h));
		assertEquals("52 度", text(h, R.id.textView_degree1_h));
		// Fields 5 and 6 joined with two spaces, the same form showRecord in BaseActivity uses.
		assertEquals("2026  D04", text(h, R.id.textView_batch1_h));
		assertEquals("2026-07-04", text(h, R.id.textView_date1_h));
		// A line break splits the logistics code after its first eight characters.
		assertEquals("WL202607\n04000004", text(h, R.id.textView_wlm1_h));
		File pictures = new File(Environment.getExternalStorageDirectory(), "wly_pic");
		String[] fields = TestSupport.record("KLEWM-H-0004").split("\\$");
		// Fields 13 and 15 of the record key the two detail pictures, cached as .png files under
		// the same Base64 naming.
		for (int field : new int[] { 13, 15 }) {
			File cached = new File(pictures, Base64Util.encode(fields[field].getBytes()) + ".png");
			TestSupport.waitFor(() -> cached.length() > 0);
		}
		// Rebuilt after both files exist, so the wine picture and the promotion picture can be
		// taken from the cache.
		h = Robolectric.buildActivity(KLEWMResultHActivity.class, detail).setup().get();
		assertNotNull(((ImageView) h.findViewById(R.id.img_wine_h)).getDrawable());
		assertTrue(showsPicture(h, R.id.img_gg_h));
		h.findViewById(R.id.img_gg_h).performClick();
		Intent link = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// Tapping the promotion picture opens its link with ACTION_VIEW.
		assertEquals("http://example.org/promotion", link.getDataString());

		Activity checkM = EWMResultTest.open(KLEWMCheckResultMActivity.class, "KLEWM-M-0005");
		checkM.findViewById(R.id.btn_to_M).performClick();
		detail = shadowOf(checkM).getNextStartedActivity();
		assertEquals(KLEWMResultMActivity.class.getName(), detail.getComponent().getClassName());
		Activity m = Robolectric.buildActivity(KLEWMResultMActivity.class, detail).setup().get();
		assertEquals("样品酒戊", text(m, R.id.textView_name1_m));
		assertEquals("2026  E05", text(m, R.id.textView_batch1_m));
	}

	@Test
	public void theDetailScreensSaveTheScreen() {
		// The returned flag is handed back in finally, so the cleanup runs even when an assertion
		// fails.
		boolean made = TestSupport.makeCameraParent();
		try {
			Activity m = EWMResultTest.open(KLEWMResultMActivity.class, "KLEWM-M-0005");
			m.findViewById(R.id.btn_save_m).performClick();
			// The first save on a screen reports success, and a second save on the same screen is
			// refused as a repeat.
			assertTrue(TestSupport.message().startsWith("截屏保存成功"));
			m.findViewById(R.id.btn_save_m).performClick();
			assertTrue(TestSupport.message().contains("请勿重复保存"));
		} finally {
			TestSupport.removeCameraParent(made);
		}
	}

	@Test
	public void backClosesEachScreen() {
		// The back control's id differs between screens, so each screen is paired with its own id.
		Object[][] screens = { { KLEWMCheckResultHActivity.class, R.id.btn_back }, { KLEWMCheckResultMActivity.class, R.id.btn_back },
				{ KLEWMCheckResultLActivity.class, R.id.bead_l_img_btn_back }, { KLEWMResultHActivity.class, R.id.img_btn_back },
				{ KLEWMResultMActivity.class, R.id.img_btn_back } };
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Activity a = EWMResultTest.open((Class<? extends Activity>) screen[0], "KLEWM-H-0004");
			a.findViewById((Integer) screen[1]).performClick();
			// isFinishing turns true as soon as finish has been called.
			assertTrue(a.isFinishing());
		}
	}
}
