package com.velberen.queue;

import android.os.Bundle;
import android.os.Process;

import com.velberen.error.AuthFailureError;
import com.velberen.core.request.PingbackRequest;
import com.evrovan.crypto.SecureChannel;
import com.lormetec.apt.service.http.HttpConstants;
import com.lormetec.util.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.BlockingQueue;

/**
 * 功  能: 加密线程
 */
@SuppressWarnings("rawtypes")
public class EncryptDispatcher extends Thread {

    /**
     * 入队列
     */
    private final BlockingQueue<Request<?>> inputQueue;

    /**
     * 出队列
     */
    private final BlockingQueue<Request<?>> outputQueue;

    /**
     * 请求将被置换到这个URL
     */
    final String url = "http://get.service.example/q";

    /**
     * The gateway: on the host that the setting valdatra.server names (the replacement server), when
     * it is set, else url.
     */
    private String gateway() {
        String host = System.getProperty("valdatra.server");
        return host != null ? host + "/q" : url;
    }

    /**
     * Set before interrupting, so an InterruptedException from take() can be told apart from a
     * stray interrupt. Volatile because quit() is called from another thread.
     */
    private volatile boolean quit = false;

    private SecureChannel encryptor;

    /**
     * Creates a new encrypt dispatcher thread.  You must call {@link #start()}
     * in order to begin processing.
     * <p/>
     * 创建一个新的加密调度线程。 必须调用 #start()开始处理
     *
     * @param cacheQueue   Queue of incoming requests
     *                     传入请求队列
     * @param networkQueue Queue to post requests that require network to
     *                     发送需要连接网络请求的等待队列
     * @param ss           Encryptor for the request parameters
     *                     请求参数的加密器
     */
    public EncryptDispatcher(BlockingQueue<Request<?>> cacheQueue, BlockingQueue<Request<?>> networkQueue, SecureChannel ss) {
        super("EncryptDispatcher Thread");
        this.inputQueue = cacheQueue;
        this.outputQueue = networkQueue;
        this.encryptor = ss;
    }

    /**
     * Forces this dispatcher to quit immediately.  If any requests are still in
     * the queue, they are not guaranteed to be processed.
     * <p/>
     * 迫使调度程序立即退出。如果有任何的请求是仍在队列中，他们不能保证被处理。
     */
    public void quit() {
        quit = true;
        this.interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            try {
                // Blocks until a request arrives. The queue is a priority queue, so requests come
                // out in Request.compareTo order, not arrival order.
                final Request<?> request = inputQueue.take();
                request.addMarker("encrypt-queue-take");

                // URL, method and body are rewritten before the cancel check, so a cancelled
                // request is still transformed, then finished instead of forwarded.
                dispatch(request);

                // If the request has been canceled, don't bother dispatching it.
                // 如果请求被取消, 则不需要进一步处理它
                if (request.isCanceled()) {
                    request.finish("encrypt-discard-canceled");
                    continue;
                }

                try {
                    outputQueue.put(request);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                // 我们可能已被中断，它是退出的时候
                if (quit) {
                    return;
                }
                // An interrupt while quit is false is ignored, and the loop goes back to taking
                // requests.
                continue;
            }
        }
    }

    private void dispatch(Request<?> request) {
        Logger2.verbose("EncryptDispatcher", Logger2.verbose ? "needEncrypt = " + request.getNeedEncrypt() + ", url = " + request.getUrl() : "");
        // Encrypted requests end up as a POST to the fixed url. Plain requests keep their method
        // and only get their parameters appended to the URL.
        if (request.getNeedEncrypt()) {
            encryptRequest(request);
        } else {
            appendParams(request);
        }

        Logger2.verbose("EncryptDispatcher", Logger2.verbose ? "2 needEncrypt = " + request.getNeedEncrypt() + ", url = " + request.getUrl() : "");
    }


    /**
     * 不加密时把参数拼接到URL上
     */
    private void appendParams(Request<?> request) {
        if (request instanceof PingbackRequest) {
            PingbackRequest pingbackRequest = (PingbackRequest) request;
            // PingbackRequest supplies its own query and joins it with "&", so its URL is expected
            // to already contain a '?' part.
            request.setRedirectUrl(request.getUrl() + "&" + pingbackRequest.getQuery());
        } else if (!HttpConstants.isAttributionLookup(request.getUrl())) {
            // 此地址不追加参数
            try {
                // Null params encode to "", which leaves a trailing "?". If getParams throws, the
                // URL is left as it was.
                request.setRedirectUrl(request.getUrl() + "?" + encodeBundle(request.getParams()));
            } catch (AuthFailureError error) {
                error.printStackTrace();
            }
        }
    }


    // 加密参数后改为以POST方式发送到加密地址
    private void encryptRequest(Request<?> request) {
        // Stays null if getParams throws, and is still passed to buildQuery.
        String queryStr = null;
        if (request instanceof PingbackRequest) {
            PingbackRequest pingbackRequest = (PingbackRequest) request;
            queryStr = pingbackRequest.getQuery();
        } else {
            try {
                queryStr = encodeBundle(request.getParams());
            } catch (AuthFailureError error) {
                error.printStackTrace();
            }
        }

        String encryptStr = null;
        if (request.getMethod() == Request.Method.GET) {
            encryptStr = encryptor.buildQuery(request.getUrl(), queryStr, null);
        } else {
            byte[] data = request.getBody();
            if (data == null) {
                // Non-GET requests always hand buildQuery a non-null array. A null or empty body
                // becomes a single zero byte.
                data = new byte[1];
            }
            encryptStr = encryptor.buildQuery(request.getUrl(), queryStr, data);
        }

        // getUrl was read above, before setRedirectUrl replaces it. After this, getUrl returns the
        // fixed url and getBody returns the encrypted string's bytes. needEncrypt stays true, so
        // NetworkDispatcher decrypts the reply.
        request.setMethod(Request.Method.POST);
        request.setRedirectUrl(gateway());
        request.setBody(encryptStr);
    }


    /**
     * Example: a bundle {a:"1", b:"x y"} gives "a=1&b=x+y", because URLEncoder writes a space as
     * '+'. Pair order follows Bundle.keySet iteration. A null or empty bundle gives "".
     */
    public static String encodeBundle(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : bundle.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }

            String keyTmp = key;
            if (keyTmp == null) {
                keyTmp = "";
            }
            String value = bundle.getString(keyTmp);
            if (value == null) {
                value = "";
            }
            try {
                sb.append(URLEncoder.encode(keyTmp, "utf-8")).append("=").append(URLEncoder.encode(value, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }
}
