/*
 * Drives the logistics-code query screen against the local data center. A typed code leads either
 * to the result screen, with the whole record in the "infomation" extra, or to the not-found
 * screen, which is marked with wlm = "wlm". An empty field gives a dialog and starts nothing, and
 * the box-code button opens the scanner with cap = "wlm". The record's fields are separated by
 * '$'; the result screen shows the first as the name and the last as the date.
 */
package com.lanvavio.wly_ewm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The logistics code query. */
@RunWith(RobolectricTestRunner.class)
public class WLMCXTest {
	/**
	 * Rebuilt in setUp, after the data center is running.
	 */
	private WLMCXActivity query;

	@Before
	public void setUp() {
		TestSupport.startDataCenter();
		query = Robolectric.buildActivity(WLMCXActivity.class).setup().get();
	}

	/**
	 * The answer arrives after the click returns, so nextStarted polls for the started screen
	 * instead of reading it once.
	 */
	private Intent ask(String code) {
		((EditText) query.findViewById(R.id.edt_wlm2)).setText(code);
		query.findViewById(R.id.btn_wlm).performClick();
		return TestSupport.nextStarted(query);
	}

	@Test
	public void aKnownTypedCodeOpensItsRecordAndAnUnknownOneTheNotFoundScreen() {
		Intent found = ask("WL20260501000001");
		assertEquals(WLMResultActivity.class.getName(), found.getComponent().getClassName());
		// In this eight-field record, field 1 ("样品酒甲") is shown as the name and field 8
		// ("2026-05-01") as the date, as checked below.
		assertEquals("样品酒甲$52 度$500 ml$H$6 瓶/箱$2026$A01$2026-05-01", found.getStringExtra("infomation"));
		WLMResultActivity result = Robolectric.buildActivity(WLMResultActivity.class, found).setup().get();
		assertEquals("样品酒甲", ((TextView) result.findViewById(R.id.textView_name1)).getText().toString());
		assertEquals("2026-05-01", ((TextView) result.findViewById(R.id.textView_date1)).getText().toString());

		Intent not = ask("WL20260501009999");
		assertEquals(ResultNotActivity.class.getName(), not.getComponent().getClassName());
		assertEquals("wlm", not.getStringExtra("wlm"));
	}

	@Test
	public void anEmptyFieldAsksForACodeAndQueriesNothing() {
		query.findViewById(R.id.btn_wlm).performClick();
		assertEquals("请输入物流码或者读取箱码！", TestSupport.message());
		// Idling first means a start queued by the click would already be recorded, so the null
		// check means nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(query).getNextStartedActivity());
	}

	@Test
	public void theBoxCodeButtonOpensTheScannerInLogisticsMode() {
		query.findViewById(R.id.btn_getWlm).performClick();
		Intent scan = shadowOf(query).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("wlm", scan.getStringExtra("cap"));
	}
}
