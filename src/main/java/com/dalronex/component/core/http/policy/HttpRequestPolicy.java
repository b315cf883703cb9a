/*
 * Bundles the connect timeout, read timeout and retry limit for an HTTP request. The values are
 * set only in a constructor and read back through getters. The no-argument constructor uses 20000
 * ms for both timeouts and 3 retries.
 */
package com.dalronex.component.core.http.policy;

public class HttpRequestPolicy {
    private static final String TAG = "HttpRequestPolicy";

    /**
     * 默认的连接超时时间 (20 seconds).
     */
    public static final int DEFAULT_CONNECT_TIMEOUT_MS = 20000;

    /**
     * 默认的最大重试次数 .
     */
    public static final int DEFAULT_MAX_RETRIES = 3;

    /**
     * 默认的读取超时时间 (20 seconds).
     */
    public static final int DEFAULT_READ_TIMEOUT_MS = 20000;

    /**
     * 本策略所要处理的 请求连接超时时间.
     */
    private int mConnectTimeoutMs;

    /**
     * 本策略所要处理的 读取超时时间.
     */
    private int mReadTimeoutMs;

    public HttpRequestPolicy() {
        // Argument order is connect, retries, read; this differs from the order of the getters and
        // fields, so swapping two ints would silently turn a timeout into a retry count.
        this(DEFAULT_CONNECT_TIMEOUT_MS,  DEFAULT_MAX_RETRIES, DEFAULT_READ_TIMEOUT_MS);
    }

    /**
     * 当前策略构造方法
     *
     * @param connectTimeoutMs 连接超时时间
     * @param maxNumRetries 最大重试次数
     * @param readTimeoutMs 读取超时时间
     */
    public HttpRequestPolicy(int connectTimeoutMs, int maxNumRetries, int readTimeoutMs) {
        // Values are stored unchecked, so zero or negative numbers pass straight through to the
        // getters.
        mConnectTimeoutMs = connectTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mReadTimeoutMs = readTimeoutMs;
    }

    public int getConnectTimeout() {
        return mConnectTimeoutMs;
    }

    public int getReadTimeout() {
        return mReadTimeoutMs;
    }

    public int getMaxNumRetries() {
        return mMaxNumRetries;
    }

    /**
     * 最大重试次数.
     */
    private final int mMaxNumRetries;
}
