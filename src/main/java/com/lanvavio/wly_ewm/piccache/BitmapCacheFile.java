package com.lanvavio.wly_ewm.piccache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes a picture file, keeping what it decoded in memory by its path.
 */
public class BitmapCacheFile {
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public Bitmap getBitmap(String path, Context context) {
		synchronized (cache) {
			Bitmap bitmap = cache.get(path);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(path);
				cache.put(path, bitmap);
			}
			return bitmap;
		}
	}
}
