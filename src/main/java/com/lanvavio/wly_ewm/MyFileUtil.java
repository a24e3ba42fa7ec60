/*
 * Copies a stream into the file at a path in 1024-byte chunks until the stream reports end.
 */
package com.lanvavio.wly_ewm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyFileUtil {

	/** Copies the stream into the file, then closes both. */
	public static void copyFile(InputStream is, String filePath) throws IOException {
		OutputStream os = new FileOutputStream(filePath);
		try {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} finally {
			os.close();
			is.close();
		}
	}
}
