/*
 * Reads an input stream to its end, closes it and decodes the bytes as UTF-8; an IOException gives
 * an empty string.
 */
package com.pelvinor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TxtReader {

	/**
	 * 读出整个输入流的文本 (UTF-8)
	 */
	public static String getString(InputStream in) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			// All bytes are gathered before decoding, so characters split across 4096-byte reads
			// stay intact.
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
