package com.lanvavio.wly_ewm;

import android.util.Base64;

public class Base64Util {

	/** Base64 text fit for a file name: the URL-safe alphabet, no line breaks. */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
