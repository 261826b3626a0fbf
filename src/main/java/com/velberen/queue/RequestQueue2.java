package com.velberen.queue;

import android.os.Handler;
import android.os.Looper;

import com.velberen.queue.base.Network;
import com.velberen.queue.base.ResponseDelivery;
import com.velberen.queue.impl.ExecutorDelivery;
import com.evrovan.crypto.SecureChannel;
import com.lormetec.util.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request dispatch queue with a thread pool of dispatchers.
 * <p/>
 * 共有一个线程池的调度员调度队列的请求
 * <p/>
 * <p/>
 * Calling {@link #add(Request)} will enqueue the given Request for dispatch,
 * resolving from the network on a worker thread, and then delivering a parsed response on the main thread.
 * <p/>
 * 调用 {@link #add(Request)} 将对给定请求 enqueue 进行调度，在一个工作线程，解析网络,然后返回主线程的解析响应
 */
public class RequestQueue2 {
    /**
     * Callback interface for completed requests.
     * 完成回调接口请求
     */
    public static interface RequestFinishedListener<T> {
        /**
         * Called when a request has finished processing.
         * 当一个请求完成时被调用
         */
        public void onRequestFinished(Request<T> request);
    }

    /**
     * Used for generating monotonically-increasing sequence numbers for requests.
     * 用于生成用于请求的单调递增序列号
     */
    private AtomicInteger sequenceGenerator = new AtomicInteger();

    /**
     * The set of all requests currently being processed by this RequestQueue. A Request will be in this set if it is waiting in any queue or
     * currently being processed by any dispatcher.
     * 目前正在处理的所有请求 如果请求在一个队列或正在被任何调度处理，就确保在该线程集中
     */
    private final Set<Request<?>> currentRequests = new HashSet<Request<?>>();

    /**
     * Requests enter here first and EncryptDispatcher moves them to networkQueue. Both queues
     * order by Request.compareTo.
     */
    private final PriorityBlockingQueue<Request<?>> encryptQueue;

    /**
     * The queue of requests that are actually going out to the network. They are resolved from the original request queue.
     * 网络请求队列 从原始的输入队列中解析
     */
    private final PriorityBlockingQueue<Request<?>> networkQueue;

    /**
     * Number of network request dispatcher threads to start.
     * 开启网络请求线程数量
     */
    private NetworkDispatcher[] dispatchers;

    /**
     * The network interface for processing requests.
     * 处理请求的网络接口
     */
    private final Network network;

    /**
     * The encrypt dispatcher that hands requests off to the network dispatcher.
     * 加密调度线程，将请求转交给网络调度
     */
    private EncryptDispatcher encryptDispatcher;

    /**
     * For posting responses.
     * 用于发送响应
     */
    private final ResponseDelivery delivery;

    /**
     * A list of callbacks to notify when a request is finished.
     * 请求完成时通知回调列表
     */
    private List<RequestFinishedListener> finishedListeners = new ArrayList<RequestFinishedListener>();

    private SecureChannel encryptor;

    /**
     * Creates the worker pool. Processing will not begin until {@link #start()} is called.
     * 创建对象池 处理进程 {@link #start()}调用方法后才开始
     *
     * @param network        A Network interface for performing HTTP requests
     * @param threadPoolSize Number of network dispatcher threads to create
     * @param delivery       A ResponseDelivery interface for posting responses and errors
     */
    public RequestQueue2(Network network, int threadPoolSize, ResponseDelivery delivery) {
        this.encryptQueue = new PriorityBlockingQueue<Request<?>>();
        this.networkQueue = new PriorityBlockingQueue<Request<?>>();
        this.network = network;
        // Slots stay null until start(), and stop() skips nulls. A size of 0 starts no network
        // threads, so requests collect in networkQueue; a negative size throws
        // NegativeArraySizeException.
        this.dispatchers = new NetworkDispatcher[threadPoolSize];
        this.delivery = delivery;
        // One SecureChannel is shared by the encrypt thread and every network thread.
        this.encryptor = new SecureChannel();
    }

    public RequestQueue2(Network network, int threadPoolSize) {
        // Responses are posted through a Handler on the main looper, so listeners run on the main
        // thread.
        this(network, threadPoolSize, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    public RequestQueue2(Network network) {
        // Default pool of three network threads.
        this(network, 3);
    }

    /**
     * Starts the dispatchers in this queue.
     * 开始任务调度
     */
    public void start() {
        // stop() only signals the old threads. They may still finish a request already taken while
        // the new threads start on the same queues.
        stop(); // Make sure any currently running dispatchers are stopped.

        // Create encrypt dispatchers, and start it.
        // 创建加密线程，并开启
        encryptDispatcher = new EncryptDispatcher(encryptQueue, networkQueue, encryptor);
        encryptDispatcher.start();

        // Create network dispatchers (and corresponding threads) up to the pool size.
        // 创建网络请求线程池
        for (int i = 0; i < this.dispatchers.length; i++) {
            NetworkDispatcher networkDispatcher = new NetworkDispatcher(networkQueue, network, delivery, encryptor);
            this.dispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    /**
     * Stops the encrypt and network dispatchers.
     * 停止加密和网络调度
     */
    public void stop() {
        if (encryptDispatcher != null) {
            encryptDispatcher.quit();
        }

        for (int i = 0; i < this.dispatchers.length; i++) {
            if (this.dispatchers[i] != null) {
                this.dispatchers[i].quit();
            }
        }
    }

    /**
     * Gets a sequence number.
     * 取得一个序列号
     */
    public int getSequenceNumber() {
        // Starts at 1. incrementAndGet is atomic, so concurrent add calls get distinct numbers.
        return sequenceGenerator.incrementAndGet();
    }

    /**
     * Adds a Request to the dispatch queue.
     * 将请求添加到调度列表
     *
     * @param request The request to service
     * @return The passed-in request
     */
    public <T> Request<T> add(Request<T> request) {
        // Tag the request as belonging to this queue and add it to the set of current requests.
        // 标签请求获得队列，并将其添加到当前请求集
        request.setRequestQueue(this);
        // Guarded by its own monitor because add runs on caller threads and finish runs on
        // dispatcher threads.
        synchronized (currentRequests) {
            currentRequests.add(request);
        }

        // Process requests in the order they are added.
        // 被处理自添加顺序
        request.setSequence(getSequenceNumber());
        request.addMarker("add-to-queue");

        Logger2.verbose("RequestQueue", Logger2.verbose ? "needEncrypt = " + request.getNeedEncrypt() : "");
        // setSequence must come before this, because the priority queue compares on insertion.
        // Adding before start() is allowed; the request waits until the threads run.
        encryptQueue.add(request);
        return request;
    }


    /**
     * Called from {@link Request#finish(String)}, indicating that processing of the given request has finished.
     */
    <T> void finish(Request<T> request) {
        // Remove from the set of requests currently being processed.
        synchronized (currentRequests) {
            // Removing a request that is not in the set does nothing, so finishing twice is
            // harmless here.
            currentRequests.remove(request);
        }

        // Listeners run on whichever thread called finish, while that thread holds the lock on
        // finishedListeners.
        synchronized (finishedListeners) {
            for (RequestFinishedListener<T> listener : finishedListeners) {
                listener.onRequestFinished(request);
            }
        }
    }
}
