/*
 * Builds the OkHttp clients that the request classes send through: getClient creates one client on
 * first use and returns that cached instance afterwards, while newClient builds a fresh client on
 * every call with a caller-chosen connect timeout. Both use a 5000 ms read timeout, offer HTTP/1.1
 * and HTTP/2, and install the Apache strict hostname verifier. The nested interceptor re-sends a
 * request while the response is missing or unsuccessful, and it stops on a blacklisted exception
 * type or at the retry limit.
 */
package com.evrovan.udp.httprequest.core;

import android.util.Log;

import java.util.Arrays;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpClientManager {

    /**
     * Connect timeout in milliseconds for the cached client; newClient takes its own value
     * instead.
     */
    private static final int CONN_TIMEOUT = 5000;

    /**
     * Read timeout in milliseconds, used by both getClient and newClient.
     */
    private final static int HTTP_TIMEOUT = 5000;

    /**
     * Stays null until the first getClient call; every later call returns this same instance.
     */
    private static OkHttpClient sClient = null;

    /**
     * Limit on retries after the first attempt: with 5, a request is sent at most six times in
     * all.
     */
    private static int mMaxRetryCount = 5;

    private static final int SLEEP_TIME = 1000; // 一秒

    /**
     * Exception types are matched by exact class through getClass, so subclasses do not count:
     * ConnectException, a SocketException subclass, is not whitelisted, and
     * SocketTimeoutException, an InterruptedIOException subclass, is not blacklisted.
     */
    private static class OkHttpRetryHandler implements Interceptor {

        private Set<Class> mWhiteList = new HashSet<Class>();
        private Set<Class> mBlackList = new HashSet<Class>();

        OkHttpRetryHandler() {
            // blacklist - 无需重试
            // whitelist - 重试

            // whitelist
            mWhiteList.add(UnknownHostException.class);
            mWhiteList.add(SocketException.class);

            // blacklist
            mBlackList.add(InterruptedIOException.class);
            mBlackList.add(SSLHandshakeException.class);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            // exCount counts retries already made. retry starts true so that an unsuccessful
            // response returned without any exception still enters the loop.
            int exCount = 0;
            boolean retry = true;
            Response response = null;
            Request request = chain.request();
            // On the first attempt every exception class outside the blacklist leaves retry true,
            // including classes in neither set.
            try {
                response = chain.proceed(request);
            } catch (NullPointerException e) {
                Class cls = e.getClass();
                if (mBlackList.contains(cls)) {// 黑名单 - 不重试
                    retry = false;
                } else if (mWhiteList.contains(cls)) {// 白名单 - 重试
                    retry = true;
                } else {// 其他 - 重试
                    retry = true;
                }
            } catch (IOException e) {
                Class cls = e.getClass();
                if (mBlackList.contains(cls)) {// 黑名单 - 不重试
                    retry = false;
                } else if (mWhiteList.contains(cls)) {// 白名单 - 重试
                    retry = true;
                } else {// 其他 - 重试
                    retry = true;
                }
            }

            // 无响应或响应失败的情况，再重试
            while ((response == null || !response.isSuccessful()) && retry
                    && exCount < mMaxRetryCount) { // 重试次数小于最大重试次数
                // Each pass makes one more attempt. Example with the limit at 5 and a server that
                // always answers 500: exCount runs from 1 to 5, and the response of the fifth
                // retry is returned.
                Log.d("intercept", "Request failed - " + exCount);
                exCount += 1;
                try {
                    response = chain.proceed(request);
                } catch (NullPointerException e) {
                    Class cls = e.getClass();
                    if (mBlackList.contains(cls)) {// 黑名单 - 不重试
                        retry = false;
                    } else if (mWhiteList.contains(cls)) {// 白名单 - 重试
                        retry = true;
                    }
                } catch (IOException e) {
                    Class cls = e.getClass();
                    if (mBlackList.contains(cls)) {// 黑名单 - 不重试
                        retry = false;
                    } else if (mWhiteList.contains(cls)) {// 白名单 - 重试
                        retry = true;
                    }
                }
            }

            // Returns null if no attempt produced a response; an unsuccessful response is returned
            // as it is instead of being thrown.
            return response;
        }
    }

    public static OkHttpClient getClient() {

        if (sClient == null) {
            ArrayList<Interceptor> mInterceptors = new ArrayList<>();
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(CONN_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS).
                            protocols(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2));

            // 使用系统默认的证书校验
            HostnameVerifier strict = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
            // Host names are checked against the server certificate with the Apache HttpClient
            // strict verifier, in place of OkHttp's default verifier.
            builder.hostnameVerifier(strict);

            sClient = builder.build();

        }

        return sClient;
    }

    /**
     * Returns a new, uncached client on each call. mTimeOut sets only the connect timeout in
     * milliseconds; the read timeout stays HTTP_TIMEOUT.
     */
    public static OkHttpClient newClient(int mTimeOut, int maxRetryCount) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(mTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                .protocols(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2));
        // 使用系统默认的证书校验
        HostnameVerifier strict = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
        builder.hostnameVerifier(strict);
        return builder.build();
    }

}
