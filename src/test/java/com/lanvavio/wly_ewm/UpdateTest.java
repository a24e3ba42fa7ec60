/*
 * Exercises the menu's update offer against the local data center started in setUp. It covers the
 * dialog naming version 1.1, the download that ends in an install intent, and "later" setting the
 * application's flag. It also covers two cases where no dialog appears: the server is stopped, or
 * the installed versionCode is raised to 2. The version check finishes on the app's worker
 * threads, so each test pumps the main looper through TestSupport.waitFor or idle instead of
 * asserting at once.
 */
package com.lanvavio.wly_ewm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import datacenter.DataCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Before
	public void setUp() {
		TestSupport.startDataCenter();
	}

	/**
	 * Polls until the latest dialog is a showing AlertDialog; the one-element array lets the
	 * lambda hand it out.
	 */
	private static AlertDialog updateDialog() {
		AlertDialog[] dialog = new AlertDialog[1];
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& (dialog[0] = (AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
		return dialog[0];
	}

	@Test
	public void downloadSavesTheNewVersionAndOpensItForInstalling() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// No click is made first, so building the menu alone must trigger the version check.
		AlertDialog dialog = updateDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click's posted work, so the download dialog is the latest one before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(download != dialog);
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.progress);
		// Waiting for the install intent means waiting for the download to finish; only then can
		// the progress be 100 and the dialog closed.
		Intent install = TestSupport.nextStarted(menu);
		assertEquals(100, progress.getProgress());
		assertTrue(!download.isShowing());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The bytes saved on the device must equal the file the server sends from stubs/update.
		assertArrayEquals(Files.readAllBytes(new File("stubs/update/wly_ewm.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void laterClosesTheDialogAndTheMenuAsksNoMore() throws Exception {
		Robolectric.buildActivity(MenuActivity.class).setup();
		AlertDialog dialog = updateDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> !dialog.isShowing());
		assertTrue(((DemoApplication) RuntimeEnvironment.getApplication()).isNoUpadate());

		// The count taken before the second menu is built means any new dialog would raise it.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MenuActivity.class).setup();
		// Gives the worker thread a second to ask the server and post a dialog, if it were going
		// to.
		idle(1000);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void withTheStandInStoppedNoDialogAppearsAndTheMenuWorks() throws Exception {
		// The finally block restarts the server. start() returns early only while sockets are
		// open, and stop cleared them, so the restart really binds again for the tests that
		// follow.
		DataCenter.stop();
		try {
			MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
			idle(1000);
			assertTrue(ShadowDialog.getShownDialogs().isEmpty());
			menu.findViewById(R.id.button_contact).performClick();
			assertEquals(ContactActivity.class.getName(),
					shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		} finally {
			DataCenter.start();
		}
	}

	@Test
	public void atTheOfferedVersionNoDialogAppears() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Raises the installed versionCode to 2; with it, the menu must show no dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Robolectric.buildActivity(MenuActivity.class).setup();
		idle(1000);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	/**
	 * Pumps the main looper for the given time with no condition. waitFor's 15 s limit caps it.
	 */
	private static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
	}
}
