/*
 * POST variant that keeps a caller-supplied body object for subclasses to serialise in getBody,
 * and decodes the response body as a String with the charset from the headers.
 */
package com.dalronex.component.core.common.request;

import com.dalronex.component.core.common.LetvBaseRequest;
import com.dalronex.component.core.common.callback.LetvCallback;
import com.dalronex.component.core.http.dispatch.handler.HttpResponseEntity;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public abstract class LetvPostRequest extends LetvBaseRequest {

    private Object mBodyContents;

    protected LetvPostRequest() {
    }

    protected Object getBodyContents() {
        return mBodyContents;
    }

    public LetvBaseRequest execute(Object bodyContents, Map<String, String> urlParamsMap, final LetvCallback.OnLetvSuccessListener onLetvSuccessResponseListener,
            final LetvCallback.OnLetvErrorListener onLetvErrorResponseListener) {
        // Stored before super.execute queues the request, so getBodyContents returns this object
        // when the body is built.
        mBodyContents = bodyContents;
        super.execute(urlParamsMap, onLetvSuccessResponseListener, onLetvErrorResponseListener);
        return this;
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    protected Object parseNetworkResponse(HttpResponseEntity responseEntity) throws UnsupportedEncodingException {
        // There is no null check here, so the entity and its data must be non-null when this runs.
        return new String(responseEntity.data, parseCharset(responseEntity.headers));
    }

}
