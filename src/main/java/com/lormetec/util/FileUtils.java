/*
 * Byte and file helpers: a little-endian byte-to-int conversion used for GIF delays, whole-file
 * reads to bytes or text, overwriting a file with a string, copying a stream into a file,
 * recursive size totals and an http prefix test. Most failures are printed and swallowed, leaving
 * null, an empty string or false as the result.
 */
package com.lormetec.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Masking removes sign extension, so a byte of 0xFF gives 255 rather than -1.
     */
    public static final int toUnsignedInt(byte value) {
        return value & 0xff;
    }

    /**
     * 按小端序把字节数组转为int，数组为空时返回Integer.MIN_VALUE
     */
    public static int bytesToInt(byte[] w) {
        if (w == null || w.length == 0) {
            return Integer.MIN_VALUE;
        }
        int ret = 0;
        for (int i = 0; i < w.length; i++) {
            // Byte i is weighted by 256 to the power i, so {0x0A, 0x01} gives 10 + 256 = 266.
            ret += toUnsignedInt(w[i]) * (int) Math.pow(2, 8 * i);
        }

        return ret;
    }

    /**
     * 读取文件
     */
    public static byte[] readFileBytes(String filePath) {
        byte[] data = null;

        FileInputStream fis = null;
        try {
            try {
                fis = new FileInputStream(filePath);
                // The buffer size comes from available() and one read call fills it; null is
                // returned if opening or reading throws.
                int size = fis.available();
                data = new byte[size];
                fis.read(data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {

                }
            }
        }

        return data;
    }

    /**
     * readFileString:普通读取文件，返回字符串，失败时返回空串
     */
    public static String readFileString(String filePath) {
        try {
            byte[] fileData = readFileBytes(filePath);
            // A null from readFileBytes makes the String constructor throw, which the catch turns
            // into ""; bytes are decoded with the platform default charset.
            return new String(fileData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 拷贝或写入文件
     */
    public static void writeFile(String path, String string) {
        BufferedWriter bw = null;
        try {
            try {
                // Append is false, so existing file content is replaced.
                bw = new BufferedWriter(new FileWriter(path, false));
                bw.write(string);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 从上游流写入本地
     */
    public static boolean copyStream(InputStream from, FileOutputStream to) {
        try {
            byte[] bytes = new byte[1024];
            int read = 0;
            // Both streams are closed on every path, so the caller must not reuse them. The method
            // returns false after an IOException.
            while ((read = from.read(bytes)) > 0) {
                to.write(bytes, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (to != null) {
                try {
                    to.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (from != null) {
                try {
                    from.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Directories are summed recursively over their children; a missing path gives 0, as does a
     * directory that cannot be listed.
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        size = size + getFileSize(f);
                    }
                }
            } else {
                size = file.length();
            }
        }
        return size;
    }

    /***
     * Check whether the path is without Http
     */
    public static boolean isNotHttpUrl(String path) {
        return !StringUtils.startsWith(path, "http");
    }

}
