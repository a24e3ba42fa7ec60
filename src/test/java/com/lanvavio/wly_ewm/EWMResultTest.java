/*
 * Tests the three scanned-code result screens, each started by open() with the "dimcode" and
 * "infomation" extras the scanner sets. It checks the record fields as shown, picture download
 * into wly_pic on the first visit, and the screenshot save with its repeat and failure toasts. It
 * also checks the help link and the scratch-code check typed into edt_ewm. Grade M goes to
 * EWM2ResultActivity or ResultNotActivity, and grades H and L go to EWMResultRightActivity or
 * EWMResultNotActivity, whose back buttons return a result that finishes the caller. With
 * DataCenter stopped, a check offers an SMS dialog instead, and the SIM state decides whether the
 * code is sent.
 */
package com.lanvavio.wly_ewm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import datacenter.DataCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The scanned-code result screens: EWMResultActivity (M), EWMResultHActivity and EWMResultLActivity. */
@RunWith(RobolectricTestRunner.class)
public class EWMResultTest {

	@Before
	public void setUp() {
		TestSupport.startDataCenter();
	}

	/** Starts the screen as the scanner starts it for the code. */
	static <T extends Activity> T open(Class<T> screen, String code) {
		Intent intent = new Intent().putExtra("dimcode", code).putExtra("infomation", TestSupport.record(code));
		// setup() runs create through resume, so the views are filled before the caller reads
		// them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Reads a TextView's text by id, and throws ClassCastException if the id names some other kind
	 * of view.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types the scratch code and checks it, returning the screen the check opens. */
	private static Intent check(Activity a, String scratch) {
		((EditText) a.findViewById(R.id.edt_ewm)).setText(scratch);
		a.findViewById(R.id.btn_search_dim).performClick();
		return TestSupport.nextStarted(a);
	}

	@Test
	public void theRecordAndTheStandInsPicturesShow() {
		EWMResultHActivity h = open(EWMResultHActivity.class, "EWM-H-0001");
		assertEquals("样品酒甲", text(h, R.id.textView_name1));
		assertEquals("500 ml", text(h, R.id.textView_content1));
		assertEquals("52 度", text(h, R.id.textView_degree1));
		// The batch shows year and batch separated by two spaces.
		assertEquals("2026  A01", text(h, R.id.textView_batch1));
		assertEquals("2026-05-01", text(h, R.id.textView_date1));
		// The logistics code is split over two lines after its first eight characters.
		assertEquals("WL202605\n01000001", text(h, R.id.textView_wlm1));
		// The first visit downloads the pictures into wly_pic; the next shows them.
		File pictures = new File(Environment.getExternalStorageDirectory(), "wly_pic");
		// list() is null while the folder is missing, and the wait ends once exactly two files are
		// listed.
		TestSupport.waitFor(() -> pictures.list() != null && pictures.list().length == 2);
		h = open(EWMResultHActivity.class, "EWM-H-0001");
		assertNotNull(((ImageView) h.findViewById(R.id.img_wine)).getDrawable());
		assertNotNull(h.findViewById(R.id.img_gg).getBackground());

		EWMResultActivity m = open(EWMResultActivity.class, "EWM-M-0002");
		assertEquals("样品酒乙", text(m, R.id.textView_name1));
		assertEquals("2026  B02", text(m, R.id.textView_batch1));
		assertEquals("2026-06-02", text(m, R.id.textView_date1));
	}

	@Test
	public void saveWritesTheScreenOnceAndSaysWhenItCannot() {
		// Returns whether the camera folder was created here. Only in that case is it removed, and
		// only then can the failure case below run.
		boolean made = TestSupport.makeCameraParent();
		try {
			EWMResultLActivity l = open(EWMResultLActivity.class, "EWM-L-0003");
			l.findViewById(R.id.btn_save).performClick();
			assertTrue(TestSupport.message().startsWith("截屏保存成功"));
			// The saved path is taken from what was passed to the media scanner, and the file
			// there must be non-empty.
			String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
			assertTrue(saved.startsWith("/sdcard/DCIM/Camera/") && new File(saved).length() > 0);
			// A second click on the same screen gives the repeat warning instead of a second file.
			l.findViewById(R.id.btn_save).performClick();
			assertTrue(TestSupport.message().contains("请勿重复保存"));
		} finally {
			TestSupport.removeCameraParent(made);
		}
		// With the camera folder removed, saving on a fresh grade M screen must fail with the
		// failure toast. This is skipped when the folder already existed, because it was not
		// removed then.
		if (made) {
			EWMResultActivity m = open(EWMResultActivity.class, "EWM-M-0002");
			m.findViewById(R.id.btn_save).performClick();
			assertEquals("截屏保存失败，请重新保存！", TestSupport.message());
		}
	}

	@Test
	public void helpOpensTheHelpForTheScan() {
		EWMResultHActivity h = open(EWMResultHActivity.class, "EWM-H-0001");
		h.findViewById(R.id.img_btn_help).performClick();
		Intent help = shadowOf(h).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("ewm_action", help.getStringExtra("action"));
	}

	@Test
	public void anEmptyScratchCodeWarnsAndQueriesNothing() {
		EWMResultActivity m = open(EWMResultActivity.class, "EWM-M-0002");
		// Clicks with edt_ewm left empty.
		m.findViewById(R.id.btn_search_dim).performClick();
		assertEquals("刮刮码不能为空，请重新输入！", TestSupport.message());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void aMatchingScratchCodeOpensTheRecordAndAWrongOneTheNotFoundScreen() {
		EWMResultActivity m = open(EWMResultActivity.class, "EWM-M-0002");
		// The matching scratch code is 52013147 for grade M and 52013146 for grade H, and 00000000
		// matches neither.
		Intent right = check(m, "52013147");
		assertEquals(EWM2ResultActivity.class.getName(), right.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(EWM2ResultActivity.class, right).setup().get();
		assertEquals("样品酒乙", text(shown, R.id.textView_name1));
		assertEquals(ResultNotActivity.class.getName(), check(m, "00000000").getComponent().getClassName());

		EWMResultHActivity h = open(EWMResultHActivity.class, "EWM-H-0001");
		right = check(h, "52013146");
		assertEquals(EWMResultRightActivity.class.getName(), right.getComponent().getClassName());
		assertEquals(EWMResultNotActivity.class.getName(), check(h, "00000000").getComponent().getClassName());

		// The Right screen's back control answers the caller, which closes too.
		Activity rightScreen = Robolectric.buildActivity(EWMResultRightActivity.class, right).setup().get();
		assertEquals("样品酒甲", text(rightScreen, R.id.textView_name1));
		rightScreen.findViewById(R.id.btn_back).performClick();
		assertTrue(rightScreen.isFinishing());
		// The back control sets result code 1, and feeding that result into the H screen through
		// receiveResult makes it finish.
		assertEquals(1, shadowOf(rightScreen).getResultCode());
		shadowOf(h).receiveResult(right, shadowOf(rightScreen).getResultCode(), shadowOf(rightScreen).getResultIntent());
		assertTrue(h.isFinishing());

		EWMResultLActivity l = open(EWMResultLActivity.class, "EWM-L-0003");
		Intent not = check(l, "00000000");
		assertEquals(EWMResultNotActivity.class.getName(), not.getComponent().getClassName());
		Activity notScreen = Robolectric.buildActivity(EWMResultNotActivity.class, not).setup().get();
		notScreen.findViewById(R.id.btn_back).performClick();
		// The not-found screen's result code is passed on unchecked, and the L screen must still
		// finish.
		shadowOf(l).receiveResult(not, shadowOf(notScreen).getResultCode(), shadowOf(notScreen).getResultIntent());
		assertTrue(l.isFinishing());
	}

	/** Waits for the SMS dialog that a check without the data center offers. */
	private static AlertDialog smsDialog() {
		// The conditions are checked in order, so the title is read only from a showing
		// AlertDialog.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& "短信发送验证".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void withTheStandInStoppedTheGradeMScreenOffersTheSmsAtEachCheck() {
		EWMResultActivity m = open(EWMResultActivity.class, "EWM-M-0002");
		DataCenter.stop();
		try {
			// Two rounds show the dialog appears at every check, not just the first, and the
			// negative button closes it each time.
			for (int i = 0; i < 2; i++) {
				((EditText) m.findViewById(R.id.edt_ewm)).setText("5201");
				m.findViewById(R.id.btn_search_dim).performClick();
				smsDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			}
		} finally {
			TestSupport.startDataCenter();
		}
	}

	@Test
	public void withTheStandInStoppedTheCodeGoesBySmsWhenTheSimIsReady() {
		TelephonyManager tm = (TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		EWMResultHActivity h = open(EWMResultHActivity.class, "EWM-H-0001");
		DataCenter.stop();
		try {
			// READY must send the SMS, and ABSENT must toast the failure.
			for (int state : new int[] { TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_ABSENT }) {
				shadowOf(tm).setSimState(state);
				((EditText) h.findViewById(R.id.edt_ewm)).setText("5201");
				h.findViewById(R.id.btn_search_dim).performClick();
				AlertDialog sms = smsDialog();
				((EditText) sms.findViewById(R.id.edt_ggm)).setText("3146");
				sms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				// Idling lets the posted toast appear before it is read.
				shadowOf(Looper.getMainLooper()).idle();
				if (state == TelephonyManager.SIM_STATE_READY) {
					ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getDefault())
							.getLastSentTextMessageParams();
					assertEquals("52013146", sent.getText());
					assertEquals("信息发送成功，请等待返回结果", ShadowToast.getTextOfLatestToast());
				} else {
					assertEquals("信息发送失败，请检查sim卡是否可用", ShadowToast.getTextOfLatestToast());
				}
			}
		} finally {
			TestSupport.startDataCenter();
		}
	}
}
