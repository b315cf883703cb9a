/*
 * Holds the outcome of one HTTP request: status code, response headers, body bytes and an
 * exception. The no-argument constructor starts with status -1 and no data or headers. setResult
 * clears error and setError clears data, so a later call replaces whatever the earlier one stored.
 */
package com.dalronex.component.core.http.dispatch.handler;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 发送HTTP请求后返回的数据实体.
 *
 */
public class HttpResponseEntity {

    public int statusCode = 0;

    public Map<String, String> headers = null;

    public byte[] data = null;

    public Exception error = null;

    public HttpResponseEntity(){
        // -1 lies outside the HTTP status range, so it cannot be mistaken for a code sent by a
        // server.
        this(HTTP_STATUS_ERROR_CODE, null, null);
    }

    public HttpResponseEntity(byte[] data, Map<String, String> headers) {
        // Status defaults to 200 (HTTP_OK) for callers that only pass body and headers.
        this(HttpURLConnection.HTTP_OK, data, headers);
    }

    public HttpResponseEntity(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }

    public void setResult(byte[] data) {
        this.data = data;
        this.error = null;
    }

    public void setError(Exception error) {
        this.data = null;
        this.error = error;
    }

    private static final int HTTP_STATUS_ERROR_CODE = -1;
}
