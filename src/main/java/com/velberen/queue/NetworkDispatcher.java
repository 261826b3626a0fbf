package com.velberen.queue;

import android.os.Process;
import android.os.SystemClock;

import com.velberen.error.VolleyError2;
import com.velberen.queue.base.Network;
import com.velberen.queue.base.ResponseDelivery;
import com.evrovan.crypto.SecureChannel;

import java.util.concurrent.BlockingQueue;

/**
 * @description Provides a thread for performing network dispatch from a queue
 * of requests.
 * <p/>
 * 提供了一种线程，用于从请求队列中执行网络调度。
 * <p/>
 * Requests added to the specified queue are processed from the network via a
 * specified {@link Network} interface. Valid responses and
 * errors are posted back to the caller via a {@link ResponseDelivery}.
 * 请求添加到指定的网络队列是由网络进行处理的，使用指定的接口
 * {@link Network} 。 返回的有效响应和错误是通过 {@link ResponseDelivery} 发出 .
 */
@SuppressWarnings("rawtypes")
public class NetworkDispatcher extends Thread {
    /**
     * The queue of requests to service.
     * 服务的请求队列
     */
    private final BlockingQueue<Request<?>> queue;
    /**
     * The network interface for processing requests.
     * 处理请求的网络接口
     */
    private final Network network;
    /**
     * For posting responses and errors.
     * 到岗位的回应和错误
     */
    private final ResponseDelivery delivery;

    /**
     * Same quit protocol as EncryptDispatcher: set the flag, then interrupt, so the take() below
     * can exit.
     */
    private volatile boolean quit = false;

    /**
     * Number used for generating thread names.
     * 用于生成线程名称编号。
     */
    private static volatile int threadCounter = 0;

    private SecureChannel encryptor;


    /**
     * Creates a new network dispatcher thread.  You must call {@link #start()}
     * in order to begin processing.
     *
     * @param queue    Queue of incoming requests for triage
     *                 分类的传入请求队列
     * @param network  Network interface to use for performing requests
     *                 对使用进行网络请求执行的网络接口
     * @param delivery Delivery interface to use for posting responses
     *                 岗位的传送接口
     * @param ss       Encryptor used to decrypt response bodies
     *                 用于解密响应体的加密器
     */

    public NetworkDispatcher(BlockingQueue<Request<?>> queue,
                             Network network,
                             ResponseDelivery delivery,
                             SecureChannel ss) {
        // Names run "Network #0", "Network #1" and so on, counted across all instances in the
        // process.
        super("Network #" + threadCounter++);
        this.queue = queue;
        this.network = network;
        this.delivery = delivery;
        this.encryptor = ss;
    }

    /**
     * Forces this dispatcher to quit immediately.  If any requests are still in
     * the queue, they are not guaranteed to be processed.
     */
    public void quit() {
        quit = true;
        this.interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            Request<?> request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
                continue;
            }
            // Timing starts after take(), so time spent waiting in the queue is not part of
            // networkTimeMs.
            long startTimeMs = SystemClock.elapsedRealtime();

            try {
                request.addMarker("network-queue-take");

                // Checked again here because a request can be cancelled while it waits in the
                // network queue.
                if (request.isCanceled()) {
                    request.finish("network-discard-cancelled");
                    continue;
                }

                NetworkResponse networkResponse = network.performRequest(request);
                if (null != networkResponse) {
                    request.addMarker("network-http-complete, time = " + (SystemClock.elapsedRealtime() - startTimeMs));

                    // If the server returned 304 AND we delivered a response already,
                    // we're done -- don't deliver a second identical response.
                    // 如果服务器返回304并且我们已经送出一个响应,
                    // 不用再次返回一个相同的响应
                    if (networkResponse.notModified && request.hasHadResponseDelivered()) {
                        request.finish("not-modified");
                        continue;
                    }
                    // Must run before parseNetworkResponse so the parser sees plaintext. The flag
                    // still reflects the encrypt path because EncryptDispatcher never clears it.
                    if (request.getNeedEncrypt()) {
                        decryptBody(networkResponse);
                    }

                    Response2<?> response = request.parseNetworkResponse(networkResponse);

                    // Mark the request as delivered
                    request.markDelivered();
                    // markDelivered comes first, so a later 304 for this request is caught by the
                    // notModified check above.
                    delivery.postResponse(request, response);

                }
            } catch (final VolleyError2 volleyError) {
                // VolleyError2 goes through the request's parseNetworkError. Any other exception
                // is wrapped and posted directly, without that step.
                volleyError.setNetworkTimeMs(SystemClock.elapsedRealtime() - startTimeMs);
                deliverError(request, volleyError);
            } catch (Exception e) {
                VolleyError2 volleyError2 = new VolleyError2(e);
                volleyError2.setNetworkTimeMs(SystemClock.elapsedRealtime() - startTimeMs);
                delivery.postError(request, volleyError2);
            }
        }
    }

    private void decryptBody(final NetworkResponse networkResponse) {
        // Responses with no body pass through unchanged.
        if (networkResponse == null || networkResponse.data == null) {
            return;
        }
        // Replaces the body in place, which is why NetworkResponse.data is not final.
        networkResponse.data = encryptor.decrypt(networkResponse.data);
    }


    private void deliverError(Request<?> request, VolleyError2 error) {
        error = request.parseNetworkError(error);
        delivery.postError(request, error);
    }
}
