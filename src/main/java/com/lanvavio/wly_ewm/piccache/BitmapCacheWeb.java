package com.lanvavio.wly_ewm.piccache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvavio.wly_ewm.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads and decodes a picture, keeping what it decoded in memory by its URL.
 */
public class BitmapCacheWeb {
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public Bitmap getBitmap(String url, Context context) throws Exception {
		synchronized (cache) {
			Bitmap bitmap = cache.get(url);
			if (bitmap == null) {
				byte[] data = WebServiceUtil.getImage(url);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				cache.put(url, bitmap);
			}
			return bitmap;
		}
	}
}
