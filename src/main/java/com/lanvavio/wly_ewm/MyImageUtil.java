package com.lanvavio.wly_ewm;

import android.os.Environment;

import java.io.File;

/**
 * The one picture store: making it makes the picture cache folder wly_pic/ on external storage
 * exist.
 */
public class MyImageUtil {
	private static MyImageUtil imageUtil = null;

	private MyImageUtil() {
		new File(Environment.getExternalStorageDirectory() + "/wly_pic/").mkdirs();
	}

	public static synchronized MyImageUtil getImageUtil() {
		if (imageUtil == null) {
			imageUtil = new MyImageUtil();
		}
		return imageUtil;
	}
}
