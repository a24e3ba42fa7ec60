/*
 * Opens the shop finder from the menu's map button, with the GPS last-known location set through
 * the LocationManager shadow. The list fills from the local data center off the main thread, so
 * rows are awaited with waitFor. A tap on a row opens the shop's details screen through an intent.
 * With no location, the toast comes at once; with a location but no shop near, it comes after the
 * query.
 */
package com.lanvavio.wly_ewm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shop finder, opened from the menu's map button. */
@RunWith(RobolectricTestRunner.class)
public class ZmdListTest {

	@Before
	public void setUp() {
		// The no-update flag is set as well, so no update dialog covers the menu before the map
		// button is clicked.
		TestSupport.startDataCenter();
		((DemoApplication) RuntimeEnvironment.getApplication()).setNoUpadate(true);
	}

	/**
	 * Arguments come as longitude then latitude, the reverse of the usual order.
	 */
	private static void locate(double lng, double lat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lng);
		location.setLatitude(lat);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Robolectric resets shadows between tests, so a test that never calls this has no
		// last-known location.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private static ZmdListActivity openFromMenu() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.button_map).performClick();
		// The finder is built with the menu's recorded intent, so whatever the menu put in it
		// reaches the finder.
		return Robolectric.buildActivity(ZmdListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void theNearbyShopsListAndATapOpensTheShop() {
		locate(104.066, 30.665);
		ZmdListActivity finder = openFromMenu();
		ListView list = (ListView) finder.findViewById(R.id.listView_zmd);
		// The list is empty at first and filled later, so the test waits until both rows are
		// there.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("示例二号店", text(row, R.id.tv_zmd));
		// Row texts carry the "电话：" and "地址：" prefixes, while the details screen shows the bare
		// values.
		assertEquals("电话：028-0000002", text(row, R.id.tv_phone));
		assertEquals("地址：示例市春风路88号", text(row, R.id.tv_address));

		// Clicks position 1, the second shop, with id 1; the finder answers by recording the
		// intent for ZmdListInfoActivity.
		list.performItemClick(row, 1, 1);
		Intent info = shadowOf(finder).getNextStartedActivity();
		Activity shop = Robolectric.buildActivity(ZmdListInfoActivity.class, info).setup().get();
		// The views are looked up from the decor view.
		assertEquals("示例二号店", text(shop.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("示例市春风路88号", text(shop.getWindow().getDecorView(), R.id.tv_address));
		assertEquals("028-0000002", text(shop.getWindow().getDecorView(), R.id.tv_telephone));
		shop.findViewById(R.id.btn_img_back).performClick();
		assertTrue(shop.isFinishing());

		finder.onBackPressed();
		assertTrue(finder.isFinishing());
	}

	@Test
	public void withNoLocationOrNoShopNearAToastSaysSoAndTheListIsEmpty() {
		ZmdListActivity finder = openFromMenu();
		// Without a location, the toast is there as soon as setup returns, with no waiting.
		assertEquals("无法获取当前位置", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) finder.findViewById(R.id.listView_zmd)).getAdapter().getCount());

		// At a point with no shop near, the empty answer comes after a query, so the toast must be
		// awaited.
		locate(90.0, 20.0);
		ZmdListActivity far = openFromMenu();
		TestSupport.waitFor(() -> "附近没有专卖店".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) far.findViewById(R.id.listView_zmd)).getAdapter().getCount());
	}
}
