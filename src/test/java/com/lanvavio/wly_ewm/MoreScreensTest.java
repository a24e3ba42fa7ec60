/*
 * Clicks the menu's contact, guide, notices and help buttons under Robolectric, then builds
 * whichever activity each click asked for from the recorded intent and checks what it shows and
 * how it closes. Robolectric only records started activities, so the open helper turns that record
 * into a live activity. HelpActivity is built directly with each action extra to check which
 * picture it picks.
 */
package com.lanvavio.wly_ewm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The contact, guide, notices and help screens, opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
	/**
	 * Rebuilt by setUp before every test, so each test starts from a fresh menu.
	 */
	private MenuActivity menu;

	@Before
	public void setUp() {
		((DemoApplication) RuntimeEnvironment.getApplication()).setNoUpadate(true);
		// setup() runs create, start and resume, so the buttons exist and can be clicked.
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	/**
	 * The cast cannot be checked, because the activity class is only known at run time from the
	 * intent's class name.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(int button) throws Exception {
		// Each click records one intent, and getNextStartedActivity consumes it. That is why the
		// contact test can call open twice and get a second, unfinished screen.
		menu.findViewById(button).performClick();
		android.content.Intent intent = shadowOf(menu).getNextStartedActivity();
		// The activity is built with the recorded intent, so any extras the menu put in reach it.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/**
	 * Every event sits at y = 200 with down time 0, so only the time and x change and each gesture
	 * is purely horizontal.
	 */
	private static MotionEvent event(long time, int action, float x) {
		return MotionEvent.obtain(0, time, action, x, 200, 0);
	}

	@Test
	public void contactShowsAndItsBackButtonAndBackKeyCloseIt() throws Exception {
		ContactActivity contact = open(R.id.button_contact);
		contact.findViewById(R.id.btn_in).performClick();
		assertTrue(contact.isFinishing());
		contact = open(R.id.button_contact);
		assertTrue(contact.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(contact.isFinishing());
	}

	@Test
	public void theGuideTurnsItsPagesOnATapOrFlingAndBtnInClosesIt() throws Exception {
		GuideActivity guide = open(R.id.button_fwbz);
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.guidePages);
		assertEquals(0, pages.getDisplayedChild());
		// A down and an up at the same x, 50 ms apart, form a tap, and it turns the flipper from
		// page 0 to 1.
		guide.onTouchEvent(event(0, MotionEvent.ACTION_DOWN, 200));
		guide.onTouchEvent(event(50, MotionEvent.ACTION_UP, 200));
		assertEquals(1, pages.getDisplayedChild());
		// Dragging from x 400 through 300 to 200 within 20 ms is a leftward fling of 200 px, and
		// it turns page 1 to 2.
		guide.onTouchEvent(event(1000, MotionEvent.ACTION_DOWN, 400));
		guide.onTouchEvent(event(1010, MotionEvent.ACTION_MOVE, 300));
		guide.onTouchEvent(event(1020, MotionEvent.ACTION_UP, 200));
		assertEquals(2, pages.getDisplayedChild());
		guide.findViewById(R.id.btn_in).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void noticesListEveryNoticeOfTheNoticesFile() throws Exception {
		NoticeListActivity notices = open(R.id.button_notice);
		ListView list = (ListView) notices.findViewById(R.id.listView_notice);
		// The path is read relative to the working directory of the test run; each line of the
		// file is expected to become one notice.
		List<String> lines = Files.readAllLines(Paths.get("src/main/assets/notice.txt"));
		assertEquals(lines.size(), list.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh row for the last position.
		TextView last = (TextView) list.getAdapter().getView(lines.size() - 1, null, list).findViewById(R.id.tv_notice);
		assertEquals(lines.get(lines.size() - 1), last.getText().toString());
	}

	@Test
	public void helpShowsTheHelpPicturesAndBackClosesIt() throws Exception {
		HelpAllActivity help = open(R.id.button_help);
		for (int id : new int[] { R.id.img_0, R.id.img_1, R.id.img_2 }) {
			assertNotNull(((ImageView) help.findViewById(id)).getDrawable());
		}
		help.onBackPressed();
		assertTrue(help.isFinishing());
	}

	@Test
	public void aScreensHelpShowsThePictureForThatScreen() {
		// Parallel arrays: the null action, meaning no action at all, must give the third picture.
		String[] actions = { "ewm_action", "ggm_action", null };
		int[] pictures = { R.drawable.help_ewm, R.drawable.help_ggm, R.drawable.help_rfid };
		for (int i = 0; i < actions.length; i++) {
			HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
					new android.content.Intent().putExtra("action", actions[i])).setup().get();
			// getCreatedFromResId tells which drawable resource the ImageView was given.
			assertEquals(pictures[i], shadowOf(((ImageView) help.findViewById(R.id.img_0)).getDrawable()).getCreatedFromResId());
		}
	}
}
