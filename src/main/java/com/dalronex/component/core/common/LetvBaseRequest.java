/*
 * Turns a subclass's request description into an asynchronous call whose result reaches
 * caller-supplied listeners. execute stores the URL parameters, wraps the caller's listeners in
 * the lower-level HTTP listeners, makes sure a request policy exists and then hands the request to
 * HttpThreadManager. On success, the subclass's parseNetworkResponse converts the response, and
 * parseCharset helps it pick the charset. Parameters and listeners live on the instance, so a
 * second execute on the same object replaces them.
 */
package com.dalronex.component.core.common;

import com.dalronex.component.core.common.callback.LetvCallback;
import com.dalronex.component.core.http.HttpRequest;
import com.dalronex.component.core.http.callback.HttpCallback;
import com.dalronex.component.core.http.dispatch.HttpThreadManager;
import com.dalronex.component.core.http.dispatch.handler.HttpResponseEntity;
import com.dalronex.component.core.http.policy.HttpRequestPolicy;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 业务请求基类封装</br>
 */
public abstract class LetvBaseRequest extends HttpRequest {
    private static final String TAG = "LetvBaseRequest";

    private Map<String, String> mUrlParamsMap;

    protected LetvBaseRequest() {
    }

    protected Map<String, String> getUrlParamsMap() {
        return mUrlParamsMap;
    }

    /**
     * Returns the list of extra headers that this request needs to include.
     *
     */
    @Override
    public Map<String, String> getHeaders() throws Exception {
        return null;
    }

    /**
     * 请求数据 ，解析数据
     *
     * @param urlParamsMap
     * @param onLetvSuccessResponseListener
     * @param onLetvErrorResponseListener
     */
    protected LetvBaseRequest execute(Map<String, String> urlParamsMap, final LetvCallback.OnLetvSuccessListener onLetvSuccessResponseListener, final
    LetvCallback.OnLetvErrorListener onLetvErrorResponseListener) {
        // Must be stored before the request is queued below, because a pool thread may start
        // working on the request as soon as it is submitted.
        mUrlParamsMap = urlParamsMap;

        // This only registers the adapters, and nothing is sent yet. With a null success listener
        // the response is neither parsed nor reported. A charset failure while parsing goes to the
        // error listener. Other exceptions from parsing or from onSuccess are not caught here.
        super.execute(new HttpCallback.OnSuccessListener() {
            @Override
            public void onSuccessResponse(HttpResponseEntity responseEntity) {
                if (onLetvSuccessResponseListener != null) {
                    try {
                        Object data = parseNetworkResponse(responseEntity);
                        onLetvSuccessResponseListener.onSuccess(data);
                    } catch (UnsupportedEncodingException e) {
                        if (onLetvErrorResponseListener != null) {
                            onLetvErrorResponseListener.onError(e);
                        }
                    }
                }
            }

        }, new HttpCallback.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception error) {
                if (onLetvErrorResponseListener != null) {
                    onLetvErrorResponseListener.onError(error);
                }
            }

        });
        // A policy must exist before queuing, because getConnectTimeoutMs and getReadTimeoutMs
        // read it without a null check; a policy the subclass supplies is kept, otherwise a
        // default one is created.
        HttpRequestPolicy requestPolicy = getRequestPolicy();
        setRequestPolicy(requestPolicy == null ? new HttpRequestPolicy() : requestPolicy);
        HttpThreadManager.getInstance().execute(this);
        return this;
    }

    /**
     * Runs inside the success callback; its return value is passed unchanged to
     * OnLetvSuccessListener.onSuccess.
     */
    protected abstract Object parseNetworkResponse(HttpResponseEntity responseEntity) throws UnsupportedEncodingException;

    /**
     * Returns the charset parameter of Content-Type; for example "text/html; charset=utf-8" gives
     * "utf-8". HttpRequestHandler's header map ignores the key's case; ISO-8859-1 is the fallback.
     */
    protected String parseCharset(Map<String, String> headers) {
        if (headers != null) {
            String contentType = headers.get("Content-Type");
            if (contentType != null) {
                String[] params = contentType.split(";");
                if (params != null) {
                    // Index 0 is the media type, so only parameters after the first ';' are
                    // checked. The match is case-sensitive and spaces around '=' are not trimmed:
                    // "text/html; charset = utf-8" splits into "charset " and " utf-8", fails the
                    // match and falls back to ISO-8859-1.
                    for (int i = 1; i < params.length; i++) {
                        String[] pair = params[i].trim().split("=");
                        if ((pair != null) && (pair.length == 2)) {
                            if (pair[0].equals("charset")) {
                                return pair[1];
                            }
                        }
                    }
                    return "ISO-8859-1";
                }
            }
        }
        return "ISO-8859-1";
    }

    public abstract Object parser(Object result);
}
