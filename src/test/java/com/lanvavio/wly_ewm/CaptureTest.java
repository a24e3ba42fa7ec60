/*
 * Drives CaptureActivity's scan path from start to finish. Each scan builds the activity, reads
 * its private camera field by reflection and feeds one preview frame through the camera shadow. It
 * then inspects the intent the activity starts next. Codes are routed by their EWM or KLEWM prefix
 * and their H, M or L grade to six result screens, each carrying the code and its record as
 * extras. An unknown code goes to ResultNotActivity, and the "cap"="wlm" start extra switches the
 * scanner to logistics box codes.
 */
package com.lanvavio.wly_ewm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	/**
	 * Runs before every test, so each scan has a data center to look its code up in.
	 */
	@Before
	public void setUp() {
		TestSupport.startDataCenter();
	}

	/**
	 * Sizes the frame from the camera's own preview size, so the buffer matches what the activity
	 * configured. Returns the intent TestSupport.nextStarted reports for this activity.
	 */
	private static Intent scan(Intent start, String code) throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
		// The camera is a private field, so renaming it in CaptureActivity breaks every test here.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(TestSupport.qrFrame(code, size.width, size.height));
		return TestSupport.nextStarted(activity);
	}

	@Test
	public void aScannedCodeOpensTheScreenOfItsGradeWithItsRecord() throws Exception {
		// Each pair is a code and the simple class name of the screen its prefix and grade should
		// open.
		String[][] routes = { { "EWM-H-0001", "EWMResultHActivity" }, { "EWM-M-0002", "EWMResultActivity" },
				{ "EWM-L-0003", "EWMResultLActivity" }, { "KLEWM-H-0004", "KLEWMCheckResultHActivity" },
				{ "KLEWM-M-0005", "KLEWMCheckResultMActivity" }, { "KLEWM-L-0006", "KLEWMCheckResultLActivity" } };
		for (String[] route : routes) {
			Intent next = scan(new Intent(), route[0]);
			// The code is the assertion message, so a failure names the route. The package prefix
			// is added here, so moving a screen to another package also fails.
			assertEquals(route[0], "com.lanvavio.wly_ewm." + route[1], next.getComponent().getClassName());
			assertEquals(route[0], next.getStringExtra("dimcode"));
			// The record extra must equal what TestSupport.record gives for the same code.
			assertEquals(TestSupport.record(route[0]), next.getStringExtra("infomation"));
		}
	}

	@Test
	public void anUnknownCodeOpensTheNotFoundScreen() throws Exception {
		Intent next = scan(new Intent(), "EWM-UNKNOWN");
		assertEquals(ResultNotActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void fromTheLogisticsScreenABoxCodeOpensItsRecord() throws Exception {
		// The same "cap"="wlm" intent is reused for both scans below.
		Intent wlm = new Intent().putExtra("cap", "wlm");
		Intent next = scan(wlm, "BOX2026070400004");
		assertEquals(WLMResultActivity.class.getName(), next.getComponent().getClassName());
		// The expected record is the trimmed checkWLM answer, so the extra carries no surrounding
		// whitespace.
		assertEquals(DataService.checkWLM("BOX2026070400004").trim(), next.getStringExtra("infomation"));
		next = scan(wlm, "BOX-UNKNOWN");
		assertEquals(ResultNotActivity.class.getName(), next.getComponent().getClassName());
		// A miss in logistics mode still opens ResultNotActivity, and it passes "wlm" on in an
		// extra of the same name.
		assertEquals("wlm", next.getStringExtra("wlm"));
	}

	@Test
	public void aFrameWithNoCodeChangesNothingAndTheTorchSwitchesBothWays() throws Exception {
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity activity = controller.get();
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A zeroed buffer of width*height*3/2 bytes is the size of a YUV 4:2:0 preview frame
		// (640x480 gives 460800 bytes), and it holds no code.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		TestSupport.waitFor(() -> true);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Two clicks on btn_light toggle the flash mode: the first sets torch, the second sets
		// off.
		activity.findViewById(R.id.btn_light).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		activity.findViewById(R.id.btn_light).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}
}
