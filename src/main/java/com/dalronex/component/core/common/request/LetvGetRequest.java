/*
 * GET variant of the base request: it sends no body and decodes the whole response body as a
 * String, using the charset from the response headers.
 */
package com.dalronex.component.core.common.request;

import com.dalronex.component.core.common.LetvBaseRequest;
import com.dalronex.component.core.common.callback.LetvCallback;
import com.dalronex.component.core.http.dispatch.handler.HttpResponseEntity;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public abstract class LetvGetRequest extends LetvBaseRequest {

    protected LetvGetRequest() {
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    protected Object parseNetworkResponse(HttpResponseEntity responseEntity) throws UnsupportedEncodingException {
        // Stays null when the entity or its data is missing, so the success listener then receives
        // null rather than an empty string.
        String dataString = null;
        if (responseEntity != null && responseEntity.data != null) {
            dataString = new String(responseEntity.data, parseCharset(responseEntity.headers));
        }
        return dataString;
    }

    /**
     * Behaves like the inherited execute but is public, whereas that one is protected; it returns
     * this so calls can be chained.
     */
    public LetvBaseRequest execute(Map<String, String> urlParamsMap, final LetvCallback.OnLetvSuccessListener onLetvSuccessResponseListener, final
    LetvCallback.OnLetvErrorListener onLetvErrorResponseListener) {
        super.execute(urlParamsMap, onLetvSuccessResponseListener, onLetvErrorResponseListener);
        return this;
    }
}
