/*
 * Tests MainTabActivity started with an "index" extra, and NFC tags delivered through newIntent as
 * ACTION_TECH_DISCOVERED intents built from mock tags. setUp declares the NFC feature. tearDown
 * sets the static hardware flag that one test clears back to true, so later tests still see NFC
 * hardware. A known tag opens NFCResultActivity with its record, and an unknown one opens
 * ResultNotActivity. NFC turned off, NFC missing and no network each show a dialog, and the back
 * key opens MenuActivity.
 */
package com.lanvavio.wly_ewm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The tab screen and the NFC tag check, with the activity started as the system starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
	/**
	 * Tag technology numbers as Tag.createMockTag takes them: 1 is NfcA and 5 is NfcV.
	 */
	private static final int NFC_A = 1;
	private static final int NFC_V = 5;

	@Before
	public void setUp() {
		TestSupport.startDataCenter();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
	}

	@After
	public void tearDown() {
		ShadowNfcAdapter.setNfcHardwareExists(true);
	}

	/**
	 * Index 1, 2 and 3 select the rfid, ewm and ggm tabs, each with its radio button checked.
	 */
	private static ActivityController<MainTabActivity> start(int index) {
		return Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("index", index)).setup();
	}

	/**
	 * Builds a mock tag with one technology and an empty extras bundle for it.
	 */
	private static Intent tagIntent(int tech, byte[] id) {
		Bundle extras = new Bundle();
		Tag tag = Tag.createMockTag(id, new int[] { tech }, new Bundle[] { extras }, 0);
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	private static String currentTab(MainTabActivity tabs) {
		return tabs.getTabHost().getCurrentTabTag();
	}

	@Test
	public void theTabsOpenByIndexAndByTheRadioButtons() {
		String[] screens = { "tab_tag_rfid", "tab_tag_ewm", "tab_tag_ggm" };
		int[] radios = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2 };
		// The index starts at 1, while the arrays start at 0.
		for (int index = 1; index <= 3; index++) {
			MainTabActivity tabs = start(index).get();
			assertEquals(screens[index - 1], currentTab(tabs));
			assertTrue(((RadioButton) tabs.findViewById(radios[index - 1])).isChecked());
		}
		MainTabActivity tabs = start(1).get();
		// Going from 2 down to 0 while starting on index 1 makes each click a change of tab,
		// including the return to the first tab.
		for (int i = 2; i >= 0; i--) {
			((RadioButton) tabs.findViewById(radios[i])).setChecked(true);
			assertEquals(screens[i], currentTab(tabs));
		}
	}

	@Test
	public void aKnownTagOpensItsRecordAndAnUnknownOneTheNotFoundScreen() {
		ActivityController<MainTabActivity> controller = start(1);
		MainTabActivity tabs = controller.get();
		// An NfcV tag gives its id bytes reversed.
		controller.newIntent(tagIntent(NFC_V, new byte[] { 0x78, 0x56, 0x34, 0x12, 0x00, 0x01, 0x04, (byte) 0xe0 }));
		// Reversed, the bytes read E0 04 01 00 12 34 56 78.
		Intent found = TestSupport.nextStarted(tabs);
		assertEquals(NFCResultActivity.class.getName(), found.getComponent().getClassName());
		NFCResultActivity result = Robolectric.buildActivity(NFCResultActivity.class, found).setup().get();
		assertEquals("样品酒甲", ((TextView) result.findViewById(R.id.textView_name1)).getText().toString());

		// The activity is paused and resumed between tags, as between two separate discoveries.
		controller.pause().resume();
		controller.newIntent(tagIntent(NFC_A, new byte[] { 0x04, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3, (byte) 0xd4, (byte) 0xe5, (byte) 0xf6 }));
		found = TestSupport.nextStarted(tabs);
		assertEquals(NFCResultActivity.class.getName(), found.getComponent().getClassName());
		// The record passes through whole, as fields joined by "$".
		assertEquals("样品酒乙$45 度$250 ml$M$12 瓶/箱$2026$B02$2026-06-02", found.getStringExtra("infomation"));

		controller.pause().resume();
		// A four-byte id that has no record opens the not-found screen.
		controller.newIntent(tagIntent(NFC_A, new byte[] { 0x01, 0x02, 0x03, 0x04 }));
		assertEquals(ResultNotActivity.class.getName(), TestSupport.nextStarted(tabs).getComponent().getClassName());
	}

	@Test
	public void withNfcOffTheSettingsDialogShowsAndWithoutNfcTheNoNfcDialog() {
		ShadowNfcAdapter shadowAdapter = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
		// With NFC present but turned off, a dialog shows at start, and its positive button opens
		// the system settings.
		shadowAdapter.setEnabled(false);
		MainTabActivity tabs = start(1).get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(tabs).getNextStartedActivity().getAction());
		shadowAdapter.setEnabled(true);

		// With no NFC hardware a dialog shows, and radio_button0 is left unchecked.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		tabs = start(1).get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(((RadioButton) tabs.findViewById(R.id.radio_button0)).isChecked());
	}

	@Test
	public void withNoNetworkATagShowsTheNetworkDialog() {
		ActivityController<MainTabActivity> controller = start(2);
		ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the active network and the Wi-Fi entry makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		controller.newIntent(tagIntent(NFC_A, new byte[] { 0x04, (byte) 0xa1 }));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's message, not its title, holds the alert_dialog_title string.
		assertEquals(controller.get().getString(R.string.alert_dialog_title), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void backOpensTheMainMenu() {
		MainTabActivity tabs = start(3).get();
		// onKeyDown returns true, so the key is consumed rather than left to close the screen.
		assertTrue(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(MenuActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
