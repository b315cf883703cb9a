/*
 * Runs HTTP requests on a shared thread pool and returns their results to one thread through an
 * Android Handler. execute wraps each request in an HttpWorkerRunnable that holds the singleton's
 * handler. The worker posts a NetworkResult message, and InternalHandler turns it into
 * postResponse or postError on the request. The handler is created with the singleton, so
 * callbacks run on the looper of the thread that first calls getInstance.
 */
package com.dalronex.component.core.http.dispatch;

import android.os.Handler;
import android.os.Message;

import com.dalronex.component.core.http.HttpRequest;
import com.dalronex.component.core.http.dispatch.handler.HttpResponseEntity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpThreadManager {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 5 core threads and at most 9 threads, and extra threads end
     * after 30 idle seconds. Extra threads start only once 128 tasks are queued; when both limits
     * are full, execute throws RejectedExecutionException.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 30;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue,
            sThreadFactory);

    /**
     * Must match the identical constants in HttpWorkerRunnable, which sends these codes.
     */
    private static final int MESSAGE_POST_DATA = 0x1;
    private static final int MESSAGE_POST_ERROR = 0x2;


    private static HttpThreadManager threadPoolManager = null;

    public static HttpThreadManager getInstance() {
        if (threadPoolManager == null) {
            threadPoolManager = new HttpThreadManager();
        }
        return threadPoolManager;
    }

    private InternalHandler mHandler;


    public static class NetworkResult {
        public final HttpRequest mRequest;
        public final HttpResponseEntity mResponseEntity;

        public NetworkResult(HttpRequest request, HttpResponseEntity responseEntity) {
            this.mRequest = request;
            this.mResponseEntity = responseEntity;
        }
    }

    public static class InternalHandler extends Handler {

        /**
         * The no-argument Handler constructor binds to the current thread's Looper and fails on a
         * thread without one.
         */
        public InternalHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            NetworkResult result = (NetworkResult) msg.obj;
            HttpResponseEntity responseEntity = result.mResponseEntity;
            HttpRequest request = result.mRequest;
            switch (msg.what) {
                case MESSAGE_POST_DATA:
                    request.postResponse(responseEntity);
                    break;
                case MESSAGE_POST_ERROR:
                    // The worker stores a wrapping Exception, so the listener receives one whose
                    // cause is the original failure; unknown codes are ignored.
                    request.postError(responseEntity.error);
                    break;
            }

        }
    }

    private HttpThreadManager() {
        this.mHandler = new InternalHandler();
    }

    public void execute(HttpRequest request) {
        HttpWorkerRunnable requestTask = new HttpWorkerRunnable(request, this.mHandler);
        threadPoolExecutor.execute(requestTask);
    }
}
