package com.dalronex.component.core.http.callback;

import com.dalronex.component.core.http.dispatch.handler.HttpResponseEntity;

/**
 * Low-level callbacks, invoked from the dispatch handler's thread with either the raw response
 * entity or the error.
 */
public class HttpCallback {

    public interface OnSuccessListener {
        // Called when a response is received.
        public void onSuccessResponse(HttpResponseEntity data);
    }

    public interface OnErrorListener {
        // Called when the request has failed with the given exception.
        public void onErrorResponse(Exception e);
    }

}
