/*
 * Builds paths under a "dramelix" directory, on external storage when it is mounted and otherwise
 * in the app's internal files directory, creating the directory when it is missing. Each getter
 * repeats the mounted check, so results can change when the storage state changes between calls.
 */
package com.dramelix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StoragePathUtil
{

	/**
	 * 判断是否有SD卡
	 */
	public static boolean isStorageMounted()
	{
		// Only MEDIA_MOUNTED counts; read-only or unmounted states fall back to internal storage.
		String state = android.os.Environment.getExternalStorageState();
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 得到特定目录，没有则创建
	 */
	public static File getSubDirectory(Context context, String name)
	{
		String pathName;
		if (isStorageMounted()) {
			// A name containing separators yields nested subdirectories, all created by mkdirs.
			pathName = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dramelix" + File.separator + name;
		} else {
			pathName = context.getFilesDir().getAbsolutePath() + File.separator + "dramelix" + File.separator + name;
		}
		File file = new File(pathName);
		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	/**
	 * 得到基本目录“dramelix”，没有则创建
	 */
	public static String getBaseDirectory(Context context)
	{
		String path;
		if (isStorageMounted()) {
			path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dramelix";
		} else {
			path = context.getFilesDir().getAbsolutePath() + File.separator + "dramelix";
		}

		File file = new File(path);
		if (!file.exists()) {
			// mkdir creates only this last level, unlike the mkdirs calls in the other getters.
			// Its result is not checked, and the path string is returned either way.
			file.mkdir();
			Logger2.error("file", "目录不存在    创建目录    ");
		} else {
			Logger2.error("file", "目录存在");
		}

		return path;
	}

	/**
	 * 得到头像图标目录“media/ImageIcon”，没有则创建
	 */
	public static String getImageIconDirectory(Context context)
	{
		String path;
		if (isStorageMounted()) {
			path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dramelix" + File.separator + "media" + File.separator + "ImageIcon";
		} else {
			path = context.getFilesDir().getAbsolutePath() + File.separator + "dramelix" + File.separator + "media" + File.separator + "ImageIcon";
		}

		File file = new File(path);
		if (!file.exists()) {
			// mkdirs also creates the intermediate dramelix/media directory when it is missing.
			file.mkdirs();
			Logger2.error("file", "目录不存在    创建目录    ");
		} else {
			Logger2.error("file", "目录存在");
		}

		return path;
	}

}
