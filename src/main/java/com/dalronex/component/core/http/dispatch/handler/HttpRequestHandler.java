/*
 * Sends one request over HttpURLConnection and returns its status, body bytes and headers,
 * retrying only when a socket times out. performRequest loops over performOnce. performOnce sets
 * up the connection from the request, writes an optional body through the request's own stream
 * hook, reads the headers into a case-insensitive map and ungzips the body when the reply says so.
 * The connection is disconnected in a finally block, so this happens on success and on failure
 * alike.
 */
package com.dalronex.component.core.http.dispatch.handler;

import com.dalronex.component.core.http.HttpRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * Sends one HttpRequest over HttpURLConnection; runs on the worker thread and blocks.
 */
public class HttpRequestHandler {

    private static final String ENCODING_GZIP = "gzip";

    /**
     * A timed-out attempt is tried again, up to the policy's maximum number of retries; any other
     * failure, an HTTP error status included, is thrown at once.
     */
    public HttpResponseEntity performRequest(HttpRequest request) throws Exception {
        // The count is of extra attempts. With 1, a first timeout is retried and a second is
        // thrown, so there are two attempts in all. With 0 or less, the first timeout is thrown.
        int retriesLeft = request.getRequestPolicy().getMaxNumRetries();
        while (true) {
            try {
                return performOnce(request);
            } catch (SocketTimeoutException e) {
                // Post-decrement tests the old value, so a retry happens only while retriesLeft is
                // still positive.
                if (retriesLeft-- <= 0) {
                    throw e;
                }
            }
        }
    }

    private HttpResponseEntity performOnce(HttpRequest request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod() == HttpRequest.Method.POST ? "POST" : "GET");
            connection.setConnectTimeout(request.getConnectTimeoutMs());
            connection.setReadTimeout(request.getReadTimeoutMs());
            // This is set before the request's own headers, so a header of the same name from
            // getHeaders replaces it.
            connection.setRequestProperty("Accept-Encoding", request.getAcceptEncoding());
            Map<String, String> extraHeaders = request.getHeaders();
            if (extraHeaders != null) {
                for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String body = request.getBody();
            if (body != null) {
                // This is needed before getOutputStream, which HttpURLConnection refuses while
                // output is off.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream output = request.getOutputStream(connection.getOutputStream());
                // The bytes come from the request's params encoding and pass through whatever
                // wrapper getOutputStream returned. Closing it finishes the body before the status
                // is read.
                output.write(body.getBytes(request.getParamsEncoding()));
                output.close();
            }
            // Reading the status sends the request, so all headers and the body must be written
            // above this line.
            int statusCode = connection.getResponseCode();
            // Header names are case-insensitive, so a lookup of "Content-Type" finds "Content-type".
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line comes under a null key.
                if (header.getKey() != null) {
                    // getHeaderField gives one value per name, so a repeated header keeps only
                    // that value. Names that differ only in case collapse into one entry.
                    headers.put(header.getKey(), connection.getHeaderField(header.getKey()));
                }
            }
            // Throws for an HTTP error status.
            InputStream input = connection.getInputStream();
            // equalsIgnoreCase is false when the header is absent, which leaves the stream
            // unwrapped.
            if (ENCODING_GZIP.equalsIgnoreCase(headers.get("Content-Encoding"))) {
                input = new GZIPInputStream(input);
            }
            try {
                // The whole body is read into memory before the stream and then the connection are
                // closed.
                return new HttpResponseEntity(statusCode, input.readAllBytes(), headers);
            } finally {
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
