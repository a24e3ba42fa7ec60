/*
 * Tests DMCXActivity as the menu opens it. setUp turns off the update flag, clicks the menu's
 * anti-fake button and builds the query screen from the intent the menu started. Each test types a
 * code into edt_dm, clicks btn_dm and checks the screen or toast that follows. Known 16- and
 * 22-digit codes open GGMResultRightActivity, whose count grows with each query. Unknown codes,
 * and a page that shows no count, open GGMResultNotActivity, while other lengths only raise a
 * toast. Tests that point "wly.server" elsewhere or stop DataCenter put it back in finally, so
 * later tests see the usual server.
 */
package com.lanvavio.wly_ewm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import datacenter.DataCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The anti-fake code query, opened from the menu's anti-fake button. */
@RunWith(RobolectricTestRunner.class)
public class DMCXTest {
	/**
	 * The activity under test, rebuilt by setUp for each test.
	 */
	private DMCXActivity query;

	@Before
	public void setUp() {
		TestSupport.startDataCenter();
		((DemoApplication) RuntimeEnvironment.getApplication()).setNoUpadate(true);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.button_ggm).performClick();
		// Building from the menu's started intent keeps whatever extras the menu adds.
		query = Robolectric.buildActivity(DMCXActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/**
	 * Types the code, clicks search and returns the intent TestSupport.nextStarted reports.
	 */
	private Intent ask(String code) {
		((EditText) query.findViewById(R.id.edt_dm)).setText(code);
		query.findViewById(R.id.btn_dm).performClick();
		return TestSupport.nextStarted(query);
	}

	/**
	 * Builds the genuine screen from its intent and reads the query count from textView_cxcs as
	 * text.
	 */
	private static String count(Intent genuine) {
		GGMResultRightActivity screen = Robolectric.buildActivity(GGMResultRightActivity.class, genuine).setup().get();
		return ((TextView) screen.findViewById(R.id.textView_cxcs)).getText().toString();
	}

	@Test
	public void knownCodesAreGenuineAndTheirQueriesCounted() {
		Intent genuine = ask("1234567890123456");
		assertEquals(GGMResultRightActivity.class.getName(), genuine.getComponent().getClassName());
		// The first query of the code shows "1" and the second shows "2", so the count is kept by
		// the server between queries in one test.
		assertEquals("1", count(genuine));
		assertEquals("2", count(ask("1234567890123456")));
		assertEquals(GGMResultRightActivity.class.getName(), ask("1234567890123456789012").getComponent().getClassName());
		// This code has the right length of 16 but is unknown, so length alone does not make a
		// code genuine.
		assertEquals(GGMResultNotActivity.class.getName(), ask("9999567890123456").getComponent().getClassName());
	}

	@Test
	public void anAnswerBeforeTheSpinnerShowsStillOpensTheResult() throws InterruptedException {
		((EditText) query.findViewById(R.id.edt_dm)).setText("1234567890123456");
		query.findViewById(R.id.btn_dm).performClick();
		// The main thread is held while the worker gets the page's answer.
		Thread.sleep(2000);
		// The started intent is collected only after the sleep, so the answer has already reached
		// the activity.
		assertEquals(GGMResultRightActivity.class.getName(), TestSupport.nextStarted(query).getComponent().getClassName());
	}

	@Test
	public void aPageWithNoQueryCountIsNotTakenAsGenuine() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort() below.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/wlyfw.aspx", ex -> {
			// The page answers with status 200 but has no query count in its body, and the
			// activity must still reject it.
			byte[] body = "系统维护中，请稍后查询".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		page.start();
		// The previous value is saved here and set back in finally, even when the assertion fails.
		String server = System.getProperty("wly.server");
		System.setProperty("wly.server", "127.0.0.1:" + page.getAddress().getPort());
		try {
			assertEquals(GGMResultNotActivity.class.getName(), ask("1234567890123456").getComponent().getClassName());
		} finally {
			System.setProperty("wly.server", server);
			page.stop(0);
		}
	}

	@Test
	public void aCodeOfAnotherLengthAsksFor16Or22DigitsAndQueriesNothing() {
		((EditText) query.findViewById(R.id.edt_dm)).setText("12345");
		query.findViewById(R.id.btn_dm).performClick();
		// The warning comes before any query is made. Idling the main looper then runs any posted
		// work, so the null check below shows that no screen was started.
		assertEquals("请输入22位或16位防伪码！", TestSupport.message());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(query).getNextStartedActivity());
	}

	@Test
	public void withThePageUnreachableTheTimeoutToastShows() {
		// With DataCenter stopped the page cannot be reached, and startDataCenter in finally
		// brings it back for the other tests.
		DataCenter.stop();
		try {
			((EditText) query.findViewById(R.id.edt_dm)).setText("1234567890123456");
			query.findViewById(R.id.btn_dm).performClick();
			// Passes once the latest toast is the timeout text.
			TestSupport.waitFor(() -> "查询超时，请重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TestSupport.startDataCenter();
		}
	}

	@Test
	public void helpAndBack() {
		query.findViewById(R.id.img_btn_help).performClick();
		Intent help = shadowOf(query).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// The help screen is told which help to show through the "action" extra.
		assertEquals("ggm_action", help.getStringExtra("action"));
		query.findViewById(R.id.btn_img_back).performClick();
		assertTrue(query.isFinishing());
		// A second instance, built with no intent, checks that the hardware back key finishes the
		// screen as well as btn_img_back.
		DMCXActivity other = Robolectric.buildActivity(DMCXActivity.class).setup().get();
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}
}
