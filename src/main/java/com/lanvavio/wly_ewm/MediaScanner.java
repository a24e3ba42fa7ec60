package com.lanvavio.wly_ewm;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a saved file to the media scanner, so galleries list it.
 */
public class MediaScanner {
	private Context context;

	public MediaScanner(Context context) {
		this.context = context;
	}

	public void scanFile(String filePath, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[] { filePath }, new String[] { mimeType }, null);
	}
}
