package com.evrovan.valdatra.framework.download;

import android.text.TextUtils;

import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;

public class ResourceDownloader {

  public SmsRecord parseResource(String scene, String path, JSONObject r) {

    SmsRecord record = null;
    try {
      String url = r.getString("url");
      long size = r.getLong("size");
      long date = r.getLong("date");
      String version = r.getString("version");
      String md5 = r.getString("md5");
      String data = r.getString("file");

      String cversions = JsonUtils.getString(r, "cvers", "");

      if (TextUtils.isEmpty(url)) {
        return null;
      }

      File file = new File(path);

      long fileSize = 0;
      // A leftover larger than the resource (an older, bigger version) is stale: it is deleted
      // and the download starts again from the first byte.
      if (file.exists() && file.length() <= size) {
        fileSize = file.length();
      } else {
        FileUtils.deleteFile(path);
        FileUtils.createFile(path);
      }

      if (fileSize == size || downloadFile(scene, url, fileSize, size, path)) {
        if (verifyMd5(path, md5)) {
          //load完毕
          record = new SmsRecord(scene, version, new Date(date), cversions);
          record.setData(data);
        } else {
          FileUtils.deleteFile(path);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return record;
  }

  private boolean downloadFile(String scene, String url, long off, long size, String path) {
    try {
      URL website = new URL(url);
      HttpURLConnection connection = (HttpURLConnection) website.openConnection();
      connection.setAllowUserInteraction(true);
      connection.setConnectTimeout(30 * 1000);
      connection.setRequestProperty("User-Agent", "NetFox");
      connection.setRequestProperty("Range", "bytes=" + off + "-");

      RandomAccessFile oSavedFile = new RandomAccessFile(path, "rw");
      oSavedFile.seek(off);

      InputStream nRemoteFile = connection.getInputStream();

      BufferedInputStream nBufferedFile = new BufferedInputStream(nRemoteFile);
      byte[] bytes = new byte[1024];
      int nRead = 0;
      while ((nRead = nBufferedFile.read(bytes, 0, 1024)) > 0) {
        oSavedFile.write(bytes, 0, nRead);
      }

      oSavedFile.close();
      nBufferedFile.close();
      connection.disconnect();
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  private boolean verifyMd5(String path, String md5) {

    if (TextUtils.isEmpty(path) || TextUtils.isEmpty(md5)) {
      return false;
    }

    boolean result = false;
    RandomAccessFile reader = null;

    try {
      reader = new RandomAccessFile(path, "r");

      final int fileLen = (int)reader.length();
      if (fileLen == 0)
        return false;

      final int verifyBlock = 64;

      byte[] buf = new byte[Math.min(fileLen, verifyBlock) * 2];
      int len = Math.min(fileLen, verifyBlock);
      reader.read(buf, 0, len);
      reader.seek(fileLen - len);
      reader.read(buf, len, len);

      String actualMd5 = HashUtil.md5(buf);
      result = md5.equals(actualMd5);
    } catch (Exception ex) {

    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception ex) {
        }
      }
    }

    return result;
  }
}
