/*
 * Tests MenuActivity with the update check turned off. It covers the ViewFlipper carousel's timed
 * and fling moves, and the seven buttons, each opening its screen and disabling all buttons until
 * the menu resumes. It also covers the network dialog shown by the anti-fake and shop buttons, the
 * six-item grid dialog on the menu key, the exit dialog on the back key, and the copy of a bundled
 * asset to /mnt/sdcard when that folder exists. controller and menu are rebuilt by setUp for each
 * test.
 */
package com.lanvavio.wly_ewm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * BUTTONS and SCREENS are paired by index, so both must keep the same length and order.
	 */
	private static final int[] BUTTONS = { R.id.button_ewm, R.id.button_ggm, R.id.button_map, R.id.button_fwbz,
			R.id.button_contact, R.id.button_notice, R.id.button_help };
	private static final Class<?>[] SCREENS = { CaptureActivity.class, DMCXActivity.class, ZmdListActivity.class,
			GuideActivity.class, ContactActivity.class, NoticeListActivity.class, HelpAllActivity.class };

	private ActivityController<MenuActivity> controller;
	private MenuActivity menu;

	@Before
	public void setUp() {
		// The update check is the update test's; "later" was pressed here.
		((DemoApplication) RuntimeEnvironment.getApplication()).setNoUpadate(true);
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
	}

	/**
	 * Builds a move event at x with y fixed at 100, since only x varies between the fling calls
	 * below.
	 */
	private static MotionEvent at(float x) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 100, 0);
	}

	@Test
	public void theCarouselMovesOnByItselfAndOnAFling() {
		ViewFlipper flipper = (ViewFlipper) menu.findViewById(R.id.viewFlipper);
		assertEquals(3, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());
		// Four seconds of idle time must advance the carousel exactly one child.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, flipper.getDisplayedChild());
		// Moving from 400 to 250 (dx -150) goes forward to child 2, and 250 to 400 goes back to 1.
		assertTrue(menu.onFling(at(400), at(250), 0, 0));
		assertEquals(2, flipper.getDisplayedChild());
		assertTrue(menu.onFling(at(250), at(400), 0, 0));
		assertEquals(1, flipper.getDisplayedChild());
		// A move of only 50 is not taken as a fling, so it returns false and the carousel stays
		// put.
		assertFalse(menu.onFling(at(250), at(300), 0, 0));
		assertEquals(1, flipper.getDisplayedChild());
		// Once the activity is destroyed, the timed advance stops and four more seconds leave
		// child 1 showing.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	public void eachButtonOpensItsScreenAndTheButtonsAreEnabledAgainOnReturn() {
		for (int i = 0; i < BUTTONS.length; i++) {
			menu.findViewById(BUTTONS[i]).performClick();
			assertEquals(SCREENS[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
			for (int id : BUTTONS) {
				// While a screen is starting, every button is disabled, not only the one clicked.
				assertFalse(menu.findViewById(id).isEnabled());
			}
			// Pausing and resuming is what turns the buttons back on.
			controller.pause().resume();
			for (int id : BUTTONS) {
				assertTrue(menu.findViewById(id).isEnabled());
			}
		}
	}

	@Test
	public void withNoNetworkTheAntiFakeAndShopButtonsShowTheNetworkDialog() {
		ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		for (int id : new int[] { R.id.button_ggm, R.id.button_map }) {
			menu.findViewById(id).performClick();
			assertNull(shadowOf(menu).getNextStartedActivity());
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			// The buttons stay disabled while the network dialog shows and are enabled again once
			// it is answered.
			assertFalse(menu.findViewById(R.id.button_help).isEnabled());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(menu.findViewById(R.id.button_help).isEnabled());
		}
		menu.findViewById(R.id.button_ggm).performClick();
		// Closing the dialog with back also turns the buttons back on.
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.findViewById(R.id.button_help).isEnabled());
	}

	@Test
	public void theMenuKeyShowsTheSixItemDialogWhoseItemsOpenTheirScreens() {
		Class<?>[] screens = { ZmdListActivity.class, HelpAllActivity.class, NoticeListActivity.class,
				ContactActivity.class, GuideActivity.class };
		// i runs up to screens.length, so the sixth item (index 5) is clicked too. It closes the
		// dialog but starts nothing.
		for (int i = 0; i <= screens.length; i++) {
			assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
			shadowOf(Looper.getMainLooper()).idle();
			// menuView and menuDialog are read as fields of MenuActivity, so they must stay
			// visible to this package.
			GridView grid = (GridView) menu.menuView.findViewById(R.id.gridview);
			assertTrue(menu.menuDialog.isShowing());
			assertEquals(6, grid.getAdapter().getCount());
			// Clicks position i with id i and no view.
			grid.performItemClick(null, i, i);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(menu.menuDialog.isShowing());
			if (i < screens.length) {
				assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
				controller.pause().resume();
			} else {
				assertNull(shadowOf(menu).getNextStartedActivity());
			}
		}
	}

	@Test
	public void theBackKeyAsksToExit() {
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(menu.getString(R.string.alert_dialog_exit), shadowOf((AlertDialog) dialog).getMessage().toString());
		// The exit question alone does not finish the activity.
		assertFalse(menu.isFinishing());
	}

	@Test
	public void theAssetIsCopiedWhereTheCodeCopiesItWhenThatFolderExists() throws Exception {
		File folder = new File("/mnt/sdcard");
		// The folder is created only if it is absent, and only then removed in finally; otherwise
		// the copy is left in place.
		boolean made = !folder.exists() && folder.mkdirs();
		File copy = new File(folder, "e-henxen.cd.pkm");
		try {
			// The old copy is deleted first, so the file compared below must come from this setup.
			copy.delete();
			Robolectric.buildActivity(MenuActivity.class).setup();
			// The copy must match the asset in src/main/assets byte for byte.
			assertArrayEquals(Files.readAllBytes(new File("src/main/assets/e-henxen.cd.pkm").toPath()),
					Files.readAllBytes(copy.toPath()));
		} finally {
			if (made) {
				copy.delete();
				folder.delete();
			}
		}
	}
}
