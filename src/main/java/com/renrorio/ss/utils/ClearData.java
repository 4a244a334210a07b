/*
 * Measures and empties the app's internal and external cache directories, plus any extra paths the
 * caller names. Both public methods rest on two recursive helpers: size sums file lengths through
 * the tree, and cleanContents deletes children depth-first but keeps the top directory.
 */
package com.renrorio.ss.utils;

import java.io.File;

import android.content.Context;

/**
 * 缓存大小与清除缓存
 */
public class ClearData {

	/**
	 * 应用缓存（内部与外部缓存目录）的大小，单位 KB
	 */
	public static Long showLength(Context context) {
		long bytes = size(context.getCacheDir());
		File external = context.getExternalCacheDir();
		if (external != null)
			bytes += size(external);
		// Integer division truncates to whole KB, so a 1,500-byte cache reports 1.
		return Long.valueOf(bytes / 1024);
	}

	/**
	 * 清除缓存目录中的内容，以及 filePaths 中给出的路径（可为 null）
	 */
	public static void cleanApplicationData(Context context, String... filePaths) {
		cleanContents(context.getCacheDir());
		// getExternalCacheDir can return null when external storage is unavailable; cleanContents
		// simply returns on null.
		cleanContents(context.getExternalCacheDir());
		if (filePaths != null) {
			for (String path : filePaths) {
				if (path == null)
					continue;
				File file = new File(path);
				if (file.isDirectory()) {
					cleanContents(file);
				} else {
					// A plain-file path is deleted itself, while a directory path has only its
					// contents removed.
					file.delete();
				}
			}
		}
	}

	private static long size(File file) {
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		long total = 0;
		// listFiles returns null for an unreadable directory or an I/O error, and such a directory
		// counts as 0 bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += size(child);
			}
		}
		return total;
	}

	/**
	 * 删除目录下的全部文件与子目录，目录本身保留
	 */
	private static void cleanContents(File dir) {
		if (dir == null || !dir.isDirectory())
			return;
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (child.isDirectory())
				cleanContents(child);
			child.delete();
		}
	}
}
