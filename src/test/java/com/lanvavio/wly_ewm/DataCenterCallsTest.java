/*
 * Calls DataService and WebServiceUtil directly, with no activity, against the data center started
 * before each test. It covers scanned-code and scratch-code lookups, logistics codes, and the byte
 * decoder keyed by the per-type answer of getCheF. It also covers the shop searches by point,
 * city, name and street, the "$$" and "^" record splitter, and picture download and save. A lookup
 * miss comes back as "NULL" once trimmed, and a shop-search miss comes back as an empty list.
 */
package com.lanvavio.wly_ewm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.baidu.mapapi.search.MKPoiInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The data-center and shop calls, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataCenterCallsTest {

	@Before
	public void setUp() {
		TestSupport.startDataCenter();
	}

	@Test
	public void scannedCodesAndScratchCodes() {
		assertTrue(TestSupport.record("EWM-M-0002").startsWith("样品酒乙$45 度$250 ml$M$"));
		// An unknown code gives "NULL". A known code with a wrong scratch code also gives "NULL",
		// so only a matching pair returns the record.
		assertEquals("NULL", DataService.checkEWM_GGM("EWM-NONE", "").trim());
		assertTrue(DataService.checkEWM_GGM("EWM-M-0002", "52013147").trim().startsWith("样品酒乙$"));
		assertEquals("NULL", DataService.checkEWM_GGM("EWM-M-0002", "52013148").trim());
	}

	@Test
	public void logisticsCodes() {
		assertTrue(DataService.checkWLM("0001WL2026050100").trim().startsWith("样品酒甲$"));
		assertEquals("NULL", DataService.checkWLM("0001WL2026059999").trim());
	}

	@Test
	public void decodeTurnsBytesMadeWithTheTypesKeyBackIntoText() {
		// The key answer splits on "$": part 0 is a character key and part 1 is a comma-separated
		// number table.
		String[] key = DataService.getCheF("1").trim().split("\\$");
		String[] table = key[1].split(",");
		String text = "2026050100";
		byte[] coded = new byte[text.length()];
		for (int i = 0; i < coded.length; i++) {
			// Each byte is table[text char XOR key char] at the same position, so the key must be
			// at least 10 characters long or charAt throws.
			coded[i] = (byte) Integer.parseInt(table[text.charAt(i) ^ key[0].charAt(i)]);
		}
		// For type "1", decode must undo this encoding and give back the original text.
		assertEquals(text, DataService.decode(coded, "1"));
		// A type with no key decodes to nothing.
		assertEquals("", DataService.decode(coded, "9"));
	}

	/**
	 * Keeps the shops' names in list order, so the assertions check the order as well as the
	 * names.
	 */
	private static List<String> names(List<MKPoiInfo> shops) {
		List<String> names = new ArrayList<String>();
		for (MKPoiInfo shop : shops) {
			names.add(shop.name);
		}
		return names;
	}

	@Test
	public void shopsByPointCityNameAndStreet() {
		List<MKPoiInfo> near = WebServiceUtil.GetShopsByMyPoint(104.066, 30.665, 1, 10);
		assertEquals(List.of("示例一号店", "示例二号店"), names(near));
		MKPoiInfo first = near.get(0);
		assertEquals("示例市春风路1号", first.address);
		assertEquals("示例市", first.city);
		assertEquals("028-0000001", first.phoneNum);
		// Coordinates come back as E6 integers, so a latitude of 30.66 becomes 30660000.
		assertEquals(30660000, first.pt.getLatitudeE6());
		assertEquals(104065000, first.pt.getLongitudeE6());

		assertEquals(List.of("样本四号店"), names(WebServiceUtil.GetShopsByCity("样本市", 1)));
		assertEquals(List.of("示例三号店"), names(WebServiceUtil.GetShopsByName("示例三号店", 1)));
		assertEquals(List.of("示例三号店", "样本四号店"), names(WebServiceUtil.GetShopsByAddr("秋月路", 1)));

		assertTrue(WebServiceUtil.GetShopsByMyPoint(90.0, 20.0, 1, 10).isEmpty());
		// Page 2 of a city with fewer results than one page is empty, not a repeat of page 1.
		assertTrue(WebServiceUtil.GetShopsByCity("示例市", 2).isEmpty());
		assertTrue(WebServiceUtil.GetShopsByName("无此店", 1).isEmpty());
		assertTrue(WebServiceUtil.GetShopsByAddr("无此路", 1).isEmpty());
	}

	@Test
	public void splitInfoSkipsShortAndEmptyRecords() {
		// Records are split on "$$" and fields on "^". "0", "a^b^c" and "-1" are too short and are
		// skipped, so only the eight-field record becomes a shop, with a latitude of 30.5 stored
		// as 30500000.
		List<MKPoiInfo> shops = WebServiceUtil.splitInfo("0$$a^b^c^d^e^104.5^30.5^1$$a^b^c$$-1");
		assertEquals(1, shops.size());
		assertEquals(30500000, shops.get(0).pt.getLatitudeE6());
		assertTrue(WebServiceUtil.splitInfo("").isEmpty());
	}

	@Test
	public void picturesDownloadAndSave() throws Exception {
		// The downloaded bytes must equal the file stubs/img/wine.png exactly.
		byte[] picture = WebServiceUtil.getImage("http://127.0.0.1:8999/img/wine.png");
		assertArrayEquals(Files.readAllBytes(new File("stubs/img/wine.png").toPath()), picture);

		File dir = Files.createTempDirectory("album").toFile();
		// The folder is passed with a trailing "/" and the file name separately.
		WebServiceUtil.saveFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), dir + "/", "a.png");
		byte[] saved = Files.readAllBytes(new File(dir, "a.png").toPath());
		// Bytes 1 to 3 of any PNG file read "PNG", since the signature starts 0x89 'P' 'N' 'G'.
		assertEquals("PNG", new String(saved, 1, 3, StandardCharsets.US_ASCII));
	}
}
