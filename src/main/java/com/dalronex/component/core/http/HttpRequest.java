package com.dalronex.component.core.http;

import com.dalronex.component.core.http.callback.HttpCallback;
import com.dalronex.component.core.http.dispatch.handler.HttpResponseEntity;
import com.dalronex.component.core.http.policy.HttpRequestPolicy;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * 网络请求的抽象基类
 */
public abstract class HttpRequest {

    /**
     * Default encoding for POST or PUT parameters. See
     * {@link #getParamsEncoding()}.
     */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * "identity" asks for an uncompressed response; subclasses override getAcceptEncoding to
     * change it.
     */
    private static final String ENCODING_DEFAULT = "identity";

    private HttpCallback.OnSuccessListener mOnSuccessResponseListener;

    private HttpCallback.OnErrorListener mOnErrorResponseListener;

    /**
     * Set on the worker thread once a result is queued; a request that is already marked is not
     * delivered again.
     */
    private boolean mResponsePosted = false;

    private HttpRequestPolicy mRequestPolicy;


    protected HttpRequest() {
    }

    /**
     * 网络请求，返回数据给调用者
     *
     * @param onSuccessResponseListener
     * @param onErrorResponseListener
     */
    protected final void execute(HttpCallback.OnSuccessListener onSuccessResponseListener, final HttpCallback.OnErrorListener onErrorResponseListener) {
        // Stores the listeners and keeps any policy already set. This only registers callbacks
        // and does not start the request.
        this.mOnSuccessResponseListener = onSuccessResponseListener;
        this.mOnErrorResponseListener = onErrorResponseListener;
    }

    public interface Method {

        /**
         * GET is 0 and POST is 1; getMethod returns one of these values.
         */
        public int GET = 0;

        public int POST = 1;
    }

    /**
     * 请求方式，如POST，GET
     */
    public abstract int getMethod();

    protected HttpRequest setRequestPolicy(HttpRequestPolicy requestPolicy) {
        this.mRequestPolicy = requestPolicy;
        return this;
    }

    /**
     * 请求地址&参数
     *
     * @return
     * @throws Exception
     */
    public abstract String getUrl() throws Exception;

    /**
     * Returns a Map of extra headers to be sent with this request.
     *
     * @throws Exception
     */
    public abstract Map<String, String> getHeaders() throws Exception;

    public String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    /**
     * The charset follows getParamsEncoding, so overriding that method changes the header and the
     * body encoding together.
     */
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    public String getAcceptEncoding() {
        return ENCODING_DEFAULT;
    }

    public abstract String getBody() throws Exception;

    /**
     * Hook for wrapping the request output stream; the default returns it unchanged.
     */
    public OutputStream getOutputStream(OutputStream output) throws IOException {
        return output;
    }

    /**
     * Requires a policy to have been set; otherwise this throws NullPointerException.
     */
    public final int getConnectTimeoutMs() {
        return mRequestPolicy.getConnectTimeout();
    }

    public final int getReadTimeoutMs() {
        return mRequestPolicy.getReadTimeout();
    }

    public HttpRequestPolicy getRequestPolicy() {
        return this.mRequestPolicy;
    }

    /**
     * 标记已经请求数据成功
     */
    public void markDelivered() {
        this.mResponsePosted = true;
    }

    public boolean hasHadResponsePosted() {
        return this.mResponsePosted;
    }

    /**
     * Notifies the OnResponseListener that the response has been posted.
     *
     * @param responseEntity Parsed response from the network
     */
    public void postResponse(HttpResponseEntity responseEntity) {
        // Called on the handler thread. With no listener, the response is dropped silently.
        if (this.mOnSuccessResponseListener != null) {
            this.mOnSuccessResponseListener.onSuccessResponse(responseEntity);
        }
    }

    /**
     * 发送错误信息
     *
     * @param error 错误信息
     */
    public void postError(Exception error) {
        // As in postResponse, if there is no listener the error is dropped.
        if (this.mOnErrorResponseListener != null) {
            mOnErrorResponseListener.onErrorResponse(error);
        }
    }
}
