/*
 * Static helpers for reading, writing, renaming, deleting and testing files and directories by
 * path. Reads go through FileLoader.readAll and decode UTF-8 by default, and writeBytes creates
 * missing parent directories first. Most methods report failure as null or false; appendBytes
 * rethrows I/O errors.
 */
package com.evrovan.valdatra.core.util.io;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.valdatra.core.util.FileLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Utility methods for file reading, writing, and other stuff.
 */
public final class FileUtils {

	public static byte[] readStreamBytes(final InputStream stream) {
		return FileLoader.readAll(stream);
	}

	public static String readStreamText(final InputStream stream) {
		final byte[] byteArray = readStreamBytes(stream);
		try {
			return byteArray != null ? new String(byteArray, "utf-8") : null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static byte[] readBytes(final String filePath) {
		byte[] data = null;
		// A null or empty path returns null without touching the file system.
		if (!TextUtils.isEmpty(filePath)) {
			FileInputStream fis = null;
			BufferedInputStream in = null;
			try {
				fis = new FileInputStream(new File(filePath));
				in = new BufferedInputStream(fis);
				data = readStreamBytes(in);
			} catch (FileNotFoundException e) {
			} finally {
				// Closes the buffered wrapper first, then the file stream under it.
				FileLoader.close(in);
				FileLoader.close(fis);
			}
		}
		return data;
	}

	public static String readFileText(final String filePath, final String charset) {
		String text = null;
		final byte[] data = readBytes(filePath);
		if (data != null) {
			try {
				text = new String(data, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return text;
	}

	public static String readString(String filePath) {
		return readFileText(filePath, "utf-8");
	}

	public static boolean makeDirs(String path) {
		File file = new File(path);
		// Returns false when the path already exists, so false does not by itself mean mkdirs
		// failed.
		if (!file.exists() && !file.isDirectory()) {
			return file.mkdirs();
		}
		return false;
	}

	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// Only regular files are deleted; directories and missing paths give false.
		if (file.exists() && file.isFile()) {
			return file.delete();
		}
		return false;
	}

	public static void deleteRecursively(File el) {
		if (el == null || !el.exists())
			return;
		if (el.isFile()) {
			// The entry is renamed to its absolute path with the current millisecond time appended
			// and then deleted under that new name; if renameTo fails, delete targets a path that
			// does not exist and the original stays.
			File newFile = new File(el.getAbsolutePath() + System.currentTimeMillis());
			el.renameTo(newFile);
			newFile.delete();
		} else {
			// Children go first because a directory must be empty to delete; a null listing skips
			// them.
			File[] els = el.listFiles();
			if (els != null && els.length > 0)
				for (long i = 0, n = els.length; i < n; i++)
					deleteRecursively(els[(int) i]);
			File newFile = new File(el.getAbsolutePath() + System.currentTimeMillis());
			el.renameTo(newFile);
			newFile.delete();
		}
	}

	public static void deleteDirectory(String dirPath) {
		File dir = new File(dirPath);
		// Delete results are ignored, so an entry that cannot be removed stays, along with its
		// parent directories, without any signal.
		if (dir.isDirectory()) {
			String[] files = dir.list();
			for (String file : files) {
				File currentFile = new File(dir, file);
				if (currentFile.isDirectory()) {
					deleteDirectory(currentFile.getPath());
				} else {
					currentFile.delete();
				}
			}
			dir.delete();
		}
	}

	public static boolean renameDirectory(String sourcePath, String targetPath) {
		return renamePath(sourcePath, targetPath, true);
	}

	public static boolean renameFile(String sourcePath, String targetPath) {
		return renamePath(sourcePath, targetPath, false);
	}

	private static boolean renamePath(String sourcePath, String targetPath, boolean isDir) {
		boolean isSuccess = false;
		if (sourcePath != null && targetPath != null) {
			final File sourceFile = new File(sourcePath);
			final File targetFile = new File(targetPath);
			// The source must exist and be of the requested kind; an existing target of the same
			// kind is deleted before renameTo, while a target of the other kind is left in place.
			if (sourceFile.exists() && (isDir ? sourceFile.isDirectory() : sourceFile.isFile())) {
				if (targetFile.exists() && (isDir ? targetFile.isDirectory() : targetFile.isFile())) {
					if (isDir) {
						deleteDirectory(targetPath);
					} else {
						targetFile.delete();
					}
				}
				isSuccess = sourceFile.renameTo(targetFile);
			}
		}
		return isSuccess;
	}

	/**
	 * True only when the path exists and is a directory or a regular file as asked; null gives
	 * false.
	 */
	private static boolean pathMatches(String path, boolean isDir) {
		if (path != null) {
			final File file = new File(path);
			if (file.exists()) {
				return isDir ? file.isDirectory() : file.isFile();
			}
		}
		return false;
	}

	public static boolean isFile(String path) {
		return pathMatches(path, false);
	}

	public static boolean isDirectory(String path) {
		return pathMatches(path, true);
	}

	public static boolean writeText(final String filePath, final String content) {
		boolean result = false;
		// Null or empty content counts as success and writes nothing, so any existing file stays
		// as it was.
		if (TextUtils.isEmpty(content)) {
			result = true;
		} else {
			try {
				result = writeBytes(filePath, content.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean writeBytes(String filePath, byte[] data) {
		boolean result = false;
		// Empty data or an empty path returns false before any file is opened.
		if (data == null || data.length == 0 || TextUtils.isEmpty(filePath))
			return result;
		FileOutputStream fos = null;
		try {
			File file = new File(filePath);
			// Missing parent directories are created; the stream then truncates any existing file.
			if (!file.exists()) {
				makeDirs(file.getParent());
			}
			fos = new FileOutputStream(file);
			fos.write(data);
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileLoader.close(fos);
		}
		return result;
	}

	public static boolean appendBytes(String filePath, byte[] data, int size) throws IOException {
		boolean result = false;
		if (data == null || data.length == 0 || TextUtils.isEmpty(filePath))
			return result;
		FileOutputStream fos = null;
		Exception ex = null;
		try {
			File file = new File(filePath);
			// Appends the first size bytes only to an existing file; a missing file returns false.
			// An I/O error is printed, then rethrown from finally as a new IOException after the
			// stream closes; a size above data.length throws IndexOutOfBoundsException.
			if (file.exists()) {
				fos = new FileOutputStream(file, true);
				fos.write(data, 0, size);
				return true;
			}
		} catch (FileNotFoundException e) {
			ex = e;
			e.printStackTrace();
		} catch (IOException e) {
			ex = e;
			e.printStackTrace();
		} finally {
			FileLoader.close(fos);
			if (ex != null) {
				throw new IOException(ex.getMessage());
			}
		}
		return result;
	}

	public static boolean createFile(String path) {
		File file = new File(path);
		boolean isCreated = false;
		// Returns false when the path already exists or creation fails.
		if (!file.exists()) {
			try {
				isCreated = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isCreated;
	}
	
	public static boolean fileExists(final Context context, final String fileName) {
		// Matches names exactly, and only among the app's private files.
		final String[] files = context.fileList();
		for (String file : files)
			if (file.equals(fileName))
				return true;
		return false;
	}
}
