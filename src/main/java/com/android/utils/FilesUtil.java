package com.android.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * Writes data to files and reads it back.
 */
public class FilesUtil {

	/**
	 * Replaces the whole file with the encrypted content; every exception is swallowed, so a
	 * failed write leaves no trace.
	 */
	public static void writeFile(Context context, String name, String content) {
		FileOutputStream outStream = null;
		try {
			// Every file lives under getFilesDir as name followed by "analysys.dat", for example
			// "BaseDataFileanalysys.dat".
			File file = new File(context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + name + "analysys.dat");
			if (!file.exists()) {
				file.createNewFile();
			}
			outStream = new FileOutputStream(file);
			String ertData = EncryptionData.encrypt(Constants.DATA_KEY, content);
			outStream.write(ertData.getBytes());
			outStream.close();
		} catch (Exception e) {}
	}

	public static void writeFiles(Context context, String name, String content) {
		RandomAccessFile outStream = null;
		try {
			outStream = new RandomAccessFile(context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + name + "analysys.dat", "rw");
			long fileLength = outStream.length(); // 获得文件长度
			outStream.seek(fileLength); // 将文件写指针移到文件尾。
			String ertData = EncryptionData.encrypt(Constants.DATA_KEY, content);
			// Only UPDATEFILE gets data appended, each record encrypted and followed by a comma;
			// for any other name nothing is written.
			outStream.writeBytes(name.equals(Constants.UPDATEFILE) ? ertData + "," : "");// 存入数据、
			outStream.close();
		} catch (Exception e) {}
	}

	/**
	 * Returns "" when context is null, the file is missing or reading fails; line breaks are
	 * dropped while joining lines.
	 */
	public static String readFiles(Context context, String name) {
		String datas = "";
		try {
			if (context != null) {
				File file = new File(context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + name + "analysys.dat");
				if (file.exists()) {
					// 读取文件内容
					FileInputStream in = new FileInputStream(file);
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in));
					String line = null;
					while ((line = br.readLine()) != null) {
						datas += line;
					}
					br.close();
				}
			}
		} catch (Exception e) {}
		return datas;
	}

	public static void cleanFile(Context context, String name) {
		FileWriter outStream = null;
		try {
			File file = new File(context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + name + "analysys.dat");
			if (file.exists()) {
				outStream = new FileWriter(file);
				// Truncates the file to zero length but keeps it, so readFiles then returns "".
				outStream.write("");
				outStream.close();
			}
		} catch (Exception e) {}
	}
}
