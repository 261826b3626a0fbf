/*
 * Keeps the number tag filters current: lookups go to a BloomFilterStore, and each network change
 * that reports a connection may start a background download of a newer filter. An update runs only
 * when the stored validity cutoff has passed and no attempt was made in the last hour, and the
 * attempt time is saved before the task starts. The task sends the stored hash in a signed
 * request. If the JSON reply names a different hash, it downloads the file to a temporary name,
 * checks its MD5 and saves the new cutoff and hash. On that success the temporary file replaces
 * the store's updated file and the store reloads.
 */
package com.evrovan.valdatra.framework.telephony.bloom;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.network.RequestBuilder;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BloomUpdater implements NetworkChangeListener, NumberTagService {

    /**
     * Preference key for the validity cutoff in seconds, compared against the current time divided
     * by 1000.
     */
    private static String validTimeKey = "bloom_valid_time";
    /**
     * Preference key for the last update attempt, in milliseconds.
     */
    private static String updateTimeKey = "bloom_updata_time";
    private static String updateHashKey = "bloom_updata_hash";
    private static String defaultHash = "";
    /**
     * Cutoff in seconds used when no cutoff has been stored yet.
     */
    private static long defaultValidUntil = 1492660800L;
    private static String tempFileName = "bloom_temp_file";

    private BloomFilterStore store;
    private LocationProvider locationProvider;

    public BloomUpdater(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
        this.store = new BloomFilterStore();
        // Loads right away so lookups work before any update finishes.
        this.store.reload();
    }

    @Override
    public String lookup(String number) {
        // Null or empty numbers return null without touching the store.
        return TextUtils.isEmpty(number) ? null : this.store.lookup(number);
    }

    @Override
    public void onNetworkChanged(NetworkState state) {
        if (state.isConnected()) {
            long now = System.currentTimeMillis();
            // The attempt time is written before the task runs, so even a failed fetch blocks new
            // attempts for an hour. For example, a reconnect 30 minutes later gives 1800000 <
            // 3600000 and is skipped.
            if (!isValidAt(now) && !isRecentlyUpdated(now)) {
                this.preferences().putLong(updateTimeKey, now);
                startUpdate();
            }
        }
    }

    private boolean isValidAt(long time) {
        return time / 1000 < this.preferences().getLong(validTimeKey, defaultValidUntil);
    }

    public String getStoredHash() {
        return this.preferences().getString(updateHashKey, defaultHash);
    }

    private boolean isRecentlyUpdated(long time) {
        // A missing value reads as 0, which puts the last attempt far in the past.
        long lastTime = this.preferences().getLong(updateTimeKey, 0l);
        return time - lastTime < 3600000;
    }

    private KeyValueStore preferences() {
        return ServiceLocator.getInstance().getService(KeyValueStore.class);
    }

    private void startUpdate() {
        TaskExecutor taskExecutor = ServiceLocator.getInstance().getService(TaskExecutor.class);
        taskExecutor.submit(new BackgroundTask() {
            @Override
            protected Object doWork() throws Exception {
                return fetch();
            }

            @Override
            protected void onCompletion(Object result, Throwable ex, boolean wasCanceled) {
                handleResult((String) result, ex, wasCanceled);
            }

            // Returns an empty string only when a new filter was downloaded and verified, and null
            // for a non-200 status or no new data. It returns the exception text when anything
            // throws, including JSON errors from parseResponse.
            protected String fetch() throws Exception {
                RequestBuilder builder = new RequestBuilder(locationProvider.getUrl());
                builder.setSigned(true);
                builder.setIncludeParams(true);
                // Sends the stored hash with the signed request; parseResponse later compares the
                // reply's hash against it.
                builder.addExtraParam("hash", getStoredHash());
                String result = null;
                try {
                    ServiceLocator locator = ServiceLocator.getInstance();
                    HttpClient2 httpClient = locator.getService(HttpClient2.class);
                    HttpResponse response = httpClient.execute(builder.build());
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        String string = EntityUtils.toString(response.getEntity(), "UTF-8");
                        if (parseResponse(string)) {
                            result = "";
                        }
                    }
                } catch (Exception e) {
                    result = e.toString();
                }
                return result;
            }

            protected void handleResult(String result, Throwable ex, boolean wasCanceled) {
                // Only the empty-string success marker triggers the swap; any other result leaves
                // the current filter in place.
                if ("".equals(result)) {
                    moveFile(tempFileName, BloomFilterStore.updatedCipherFileName);
                }
            }

            private void moveFile(String source, String target) {
                Context context = ServiceLocator.getInstance().getContext();
                // The old target is deleted first, and the store reloads even if the copy throws.
                // With the target gone, hasUpdatedFile is false and the store falls back to the
                // bundled asset.
                context.deleteFile(target);
                try {
                    FileOutputStream outputStream = context.openFileOutput(target, context.MODE_PRIVATE);
                    FileInputStream inputStream = context.openFileInput(source);
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    outputStream.write(buffer);
                    outputStream.close();
                    inputStream.close();
                    context.deleteFile(source);
                } catch (Exception e) {

                }
                store.reload();
            }

            // Expects a top-level hash and a config object with valid_until, md5 and url; a
            // missing key throws JSONException. A matching hash returns false without downloading.
            // The cutoff and hash are saved only after both the download and the digest check
            // pass, so a failed attempt is retried once the hour has passed.
            private boolean parseResponse(String response) throws JSONException, FileNotFoundException {
                boolean success = false;
                JSONObject root = new JSONObject(response);
                String newHash = root.getString("hash");
                if (!getStoredHash().equals(newHash)) {
                    JSONObject configObj = root.getJSONObject("config");
                    long validUntil = configObj.getLong("valid_until");
                    String expectedDigest = configObj.getString("md5");
                    if (downloadTo(configObj.getString("url"), tempFileName) && verifyFile(tempFileName, expectedDigest)) {
                        preferences().putLong(validTimeKey, validUntil);
                        preferences().putString(updateHashKey, newHash);
                        success = true;
                    }
                }
                return success;
            }

            private boolean downloadTo(String url, String filename) {
                boolean success = false;

                // An empty URL returns false without touching the temporary file.
                if (!TextUtils.isEmpty(url)) {
                    HttpURLConnection conn = null;
                    FileOutputStream outputStream = null;
                    InputStream inputStream = null;

                    try {
                        Context context = ServiceLocator.getInstance().getContext();

                        // Any earlier temporary file is removed before the new download is
                        // written.
                        context.deleteFile(filename);

                        URL u = new URL(url);
                        conn = (HttpURLConnection) u.openConnection();
                        conn.setAllowUserInteraction(true);
                        conn.setConnectTimeout(30000);
                        conn.setRequestProperty("User-Agent", "");

                        int b = 0;                        //实际读取的长度
                        byte[] buffer = new byte[1024];        //每次读取的数据量
                        outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                        inputStream = conn.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(inputStream);
                        // Copies in 1024-byte chunks until read returns no more data; any
                        // exception on the way makes the method return false.
                        while ((b = bis.read(buffer, 0, buffer.length)) > 0) {
                            //以一个byte字节数组为单位将下载的数据写入本地文件
                            outputStream.write(buffer, 0, b);
                        }
                        outputStream.close();
                        bis.close();
                        conn.disconnect();
                        success = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return success;
            }

            // Reads the whole file, hashes it with HashUtil.md5 and compares the text exactly with
            // the expected digest. An empty name or digest returns false, and a missing file
            // throws FileNotFoundException out to fetch.
            private boolean verifyFile(String fileName, String expectedDigest) throws FileNotFoundException {
                boolean ret = false;
                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(expectedDigest)) {
                    ServiceLocator locator = ServiceLocator.getInstance();
                    Context context = locator.getContext();
                    FileInputStream inputStream = context.openFileInput(fileName);

                    try {
                        byte[] buffer = new byte[inputStream.available()];
                        inputStream.read(buffer);
                        String digestStr = HashUtil.md5(buffer);
                        if (expectedDigest.equals(digestStr)) {
                            ret = true;
                        }
                    } catch (Exception e) {

                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                return ret;
            }
        });
    }
}
