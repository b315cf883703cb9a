/*
 * Task that runs on a pool thread for one request: it performs the network call through
 * HttpRequestHandler and sends the outcome as a message to the handler supplied by
 * HttpThreadManager.
 */
package com.dalronex.component.core.http.dispatch;

import com.dalronex.component.core.http.HttpRequest;
import com.dalronex.component.core.http.dispatch.handler.HttpRequestHandler;
import com.dalronex.component.core.http.dispatch.handler.HttpResponseEntity;

public class HttpWorkerRunnable implements Runnable {
    private static final String TAG = "HttpWorkerRunnable";

    private final HttpRequest mRequest;

    private final HttpThreadManager.InternalHandler mHandler;

    /**
     * Must equal the codes that InternalHandler switches on in HttpThreadManager.
     */
    private static final int MESSAGE_POST_DATA = 0x1;
    private static final int MESSAGE_POST_ERROR = 0x2;

    public HttpWorkerRunnable(HttpRequest request, HttpThreadManager.InternalHandler handler) {
        this.mRequest = request;
        this.mHandler = handler;
    }

    @Override
    public void run() {
        try {
            HttpResponseEntity responseEntity = new HttpRequestHandler().performRequest(this.mRequest);

            // If a response was already delivered for this request, do not
            // deliver it again.
            if (this.mRequest.hasHadResponsePosted()) {
                return;
            }

            // Set before sending, so a later run of the same request stops at the check above
            // instead of delivering twice.
            this.mRequest.markDelivered();
            this.mHandler.obtainMessage(MESSAGE_POST_DATA, new HttpThreadManager.NetworkResult(this.mRequest, responseEntity)).sendToTarget();
        } catch (Exception error) {
            HttpResponseEntity responseEntity = new HttpResponseEntity();
            // The error path neither checks nor sets the delivered flag, and the caught exception
            // becomes the cause of the new Exception.
            responseEntity.setError(new Exception(error));
            this.mHandler.obtainMessage(MESSAGE_POST_ERROR, new HttpThreadManager.NetworkResult(this.mRequest, responseEntity)).sendToTarget();
        }
    }
}
