/*
 * Writes a string as UTF-8 to a named file under the directory that FileUtil.initSavePath returns
 * for /PelviNor/Log, replacing any existing file; failures are only logged.
 */
package com.pelvinor.util;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class LogUtil {

	/**
	 * 调试用: 将文本保存到 PelviNor/Log/fileName
	 */
	public static void saveStringToDisk(String content, String fileName) {
		String path = FileUtil.initSavePath("/PelviNor/Log") + "/" + fileName;
		try {
			FileOutputStream out = new FileOutputStream(path);
			// A null content produces an empty file.
			out.write((content == null ? "" : content).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Log.i("AppLog_LogUtil", "saveStringToDisk failed: " + e);
		}
	}
}
