package com.dalronex.component.core.common.callback;

/**
 * Caller-facing callbacks, invoked on the thread that owns the dispatch handler.
 */
public class LetvCallback {

    public interface OnLetvSuccessListener {
        // Called when a response is received.
        public void onSuccess(Object data);
    }

    public interface OnLetvErrorListener {
        // Called when the request has failed with the given exception.
        public void onError(Exception e);
    }

}
