/*
 * File helpers that avoid throwing: a recursive delete, a write that only logs failures, and
 * readAll, which drains a stream into memory and always closes it.
 */
package com.zalvilix.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtilBase {

	/**
	 * 删除文件或整个目录 (递归)
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// listFiles can return null on an I/O error; children are deleted first because a
			// non-empty directory cannot be deleted.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		// The result of delete is ignored, so a partial failure goes unreported.
		file.delete();
	}

	/**
	 * 写入数据, 不抛出异常
	 */
	public static void saveFile(FileOutputStream fos, byte[] data) {
		// The caller still owns fos and must close it.
		if (fos == null || data == null) {
			return;
		}
		try {
			fos.write(data);
			fos.flush();
		} catch (IOException e) {
			LogUtilBase.LogD("FileUtilBase", "saveFile: " + e);
		}
	}

	/**
	 * 读完输入流并关闭它; 流为 null 时返回空数组
	 */
	public static byte[] readAll(InputStream is) throws IOException {
		if (is == null) {
			return new byte[0];
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// Reads 8 KB at a time until -1, holding the whole content in memory.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			// Closing in finally means the caller's stream is closed even when read throws.
			is.close();
		}
	}
}
