/*
 * Runs the request jobs end to end against a JDK HttpServer bound to a free local port, started
 * before each test and stopped after it. Each context records what it received into seen and sends
 * a fixed reply, so a test can check both the request on the wire and what the listeners got.
 * Requests are subclasses of the job classes. A Result serves as both listeners, and its await
 * drives the Robolectric main Looper until a callback lands there. slowCalls lets one context
 * stall on its first call only.
 */
package com.dalronex.component.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalronex.component.core.common.callback.LetvCallback;
import com.dalronex.component.core.common.request.LetvGetRequest;
import com.dalronex.component.core.common.request.LetvPostRequest;
import com.dalronex.component.core.common.request.cmd.LetvCmdPostRequest;
import com.dalronex.component.core.common.request.cmd.bean.CmdBody;
import com.dalronex.component.core.common.request.cmd.bean.CmdData;
import com.dalronex.component.core.http.policy.HttpRequestPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The jobs as a caller uses them, against the JDK's HttpServer on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest {
    private HttpServer server;
    private String base;
    /** What the server saw, by name. */
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    /**
     * Counts calls to /stall-once. It is reset within ownPolicyRetriesATimedOutAttempt so that the
     * second half of that test stalls again.
     */
    private final AtomicInteger slowCalls = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base. A backlog of 0
        // takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool lets a retry be served while the first /stall-once exchange is still sleeping;
        // otherwise handlers run on the server's single dispatcher thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/get", exchange -> {
            // getQuery gives the decoded query without the leading question mark.
            seen.put("query", exchange.getRequestURI().getQuery());
            seen.put("token", exchange.getRequestHeaders().getFirst("X-Token"));
            // The lower-case t checks that the client's header lookup ignores case. The test
            // expects the reply to be decoded with this charset.
            exchange.getResponseHeaders().add("Content-type", "text/plain; charset=utf-8");
            reply(exchange, 200, "grüße".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/post", exchange -> {
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            seen.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            reply(exchange, 200, "posted".getBytes(StandardCharsets.ISO_8859_1));
        });
        server.createContext("/cmd", exchange -> {
            // The body is Base64 text of gzip data, so it is undone in reverse order: decode
            // first, then unzip.
            byte[] gzipped = Base64.getDecoder().decode(exchange.getRequestBody().readAllBytes());
            seen.put("json", new String(new GZIPInputStream(new ByteArrayInputStream(gzipped)).readAllBytes(), StandardCharsets.UTF_8));
            seen.put("accept", exchange.getRequestHeaders().getFirst("Accept-Encoding"));
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(reply)) {
                gzip.write("done".getBytes(StandardCharsets.UTF_8));
            }
            // This makes the client wrap the reply in a GZIPInputStream, so the test expects the
            // unzipped text "done".
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            reply(exchange, 200, reply.toByteArray());
        });
        // A 500 with an empty body. The client's getInputStream throws for this status.
        server.createContext("/fail", exchange -> reply(exchange, 500, new byte[0]));
        server.createContext("/charset", exchange -> {
            // Java knows no charset by this name. The test expects the resulting
            // UnsupportedEncodingException itself, not as a cause.
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=no-such-charset");
            reply(exchange, 200, "x".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/stall-once", exchange -> {
            // Only the first call sleeps. The 1500 ms outlasts the timeout set by the policy in
            // ownPolicyRetriesATimedOutAttempt, so that attempt times out and the retry gets
            // "late" at once.
            if (slowCalls.incrementAndGet() == 1) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            reply(exchange, 200, "late".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // In HttpServer a length of -1 means no body and 0 means a chunked body of unknown length,
        // so an empty body must pass -1.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Records what reaches the listeners, and on which thread. */
    static class Result implements LetvCallback.OnLetvSuccessListener, LetvCallback.OnLetvErrorListener {
        /**
         * Holds whatever the request's parser returned.
         */
        Object data;
        Exception error;
        /**
         * This is set last in each listener and is what await polls. It stays null until a
         * listener runs.
         */
        Thread thread;

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            thread = Thread.currentThread();
        }

        @Override
        public void onError(Exception e) {
            error = e;
            thread = Thread.currentThread();
        }

        /** Runs the main Looper until a listener has run, which must be on the Looper's thread. */
        Result await() throws InterruptedException {
            // The limit is ten seconds. If no listener has run by then, thread is still null and
            // the assertSame below fails.
            long deadline = System.currentTimeMillis() + 10000;
            while (thread == null && System.currentTimeMillis() < deadline) {
                // idle runs the tasks queued on the main Looper on this test thread, and only this
                // lets a callback posted there run at all.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Fails if a listener ran on any thread other than the main Looper's.
            assertSame(Looper.getMainLooper().getThread(), thread);
            return this;
        }
    }

    static class Get extends LetvGetRequest {
        private final String url;

        Get(String url, HttpRequestPolicy policy) {
            this.url = url;
            // A null policy keeps whatever policy the request starts with.
            if (policy != null) {
                setRequestPolicy(policy);
            }
        }

        @Override
        public String getUrl() {
            // Parameters are appended unencoded, in map order. With id=7 then page=2 the URL ends
            // "?id=7&page=2"; an empty map leaves the URL unchanged.
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : getUrlParamsMap().entrySet()) {
                query.append(query.length() == 0 ? "?" : "&").append(param.getKey()).append('=').append(param.getValue());
            }
            return url + query;
        }

        @Override
        public Map<String, String> getHeaders() {
            // The /get context reads this back as "token".
            return Collections.singletonMap("X-Token", "t1");
        }

        @Override
        public Object parser(Object result) {
            // Passes the result through unchanged, so listeners see whatever the job hands to
            // parser.
            return result;
        }
    }

    private Result get(String url, HttpRequestPolicy policy) throws InterruptedException {
        Get request = new Get(url, policy);
        Result result = new Result();
        // LinkedHashMap keeps insertion order, and the expected query string depends on that
        // order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", "7");
        params.put("page", "2");
        // The same Result is passed as both the success and the error listener.
        request.execute(params, result, result);
        return result.await();
    }

    @Test
    public void getSendsParamsAndHeadersAndDecodesTheReplyCharset() throws Exception {
        Result result = get(base + "/get", null);
        assertNull(result.error);
        assertEquals("grüße", result.data);
        assertEquals("id=7&page=2", seen.get("query"));
        assertEquals("t1", seen.get("token"));
    }

    @Test
    public void postWritesTheBodyThroughTheOutputStreamHook() throws Exception {
        AtomicInteger written = new AtomicInteger();
        LetvPostRequest request = new LetvPostRequest() {
            @Override
            public String getUrl() {
                return base + "/post";
            }

            @Override
            public String getBody() {
                // getBodyContents yields the value given to execute, here "zoë", as the body
                // assertion below confirms.
                return "name=" + getBodyContents();
            }

            @Override
            public OutputStream getOutputStream(OutputStream output) {
                // FilterOutputStream routes array writes through write(int), so written counts
                // each byte that reaches the connection.
                return new FilterOutputStream(output) {
                    @Override
                    public void write(int b) throws IOException {
                        written.incrementAndGet();
                        super.write(b);
                    }
                };
            }

            @Override
            public Object parser(Object result) {
                return result;
            }
        };
        Result result = new Result();
        request.execute("zoë", null, result, result);
        result.await();
        assertEquals("posted", result.data);
        assertEquals("name=zoë", seen.get("body"));
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", seen.get("type"));
        // "name=zoë" is 9 bytes in UTF-8, since ë takes two. Matching this count shows the body
        // passed through the hook encoded as UTF-8.
        assertEquals("name=zoë".getBytes(StandardCharsets.UTF_8).length, written.get());
    }

    @Test
    public void cmdPostSendsGzippedBase64JsonAndUnzipsTheReply() throws Exception {
        CmdBody play = new CmdBody();
        play.cmd = "play";
        play.data = Collections.singletonMap("id", "7");
        CmdBody stop = new CmdBody();
        // stop has no data, and the expected JSON below shows it written as just {"cmd":"stop"}.
        stop.cmd = "stop";
        LetvCmdPostRequest request = new LetvCmdPostRequest() {
            @Override
            public String getUrl() {
                return base + "/cmd";
            }
        };
        Result result = new Result();
        // The commands in order, plus a header map, both of which appear in the expected JSON.
        request.execute(new CmdData(Arrays.asList(play, stop), Collections.singletonMap("uid", "u1")), null, result, result);
        result.await();
        assertEquals("done", result.data);
        assertEquals("{\"commands\":[{\"cmd\":\"play\",\"data\":{\"id\":\"7\"}},{\"cmd\":\"stop\"}],\"header\":{\"uid\":\"u1\"}}", seen.get("json"));
        // The cmd request asks for gzip replies.
        assertEquals("gzip", seen.get("accept"));
    }

    @Test
    public void failuresReachTheErrorListenerWithTheirCause() throws Exception {
        // A 500 reaches onError with the IOException from reading the reply as its cause.
        assertTrue(get(base + "/fail", null).error.getCause() instanceof IOException);
        assertTrue(get("not a url", null).error.getCause() instanceof MalformedURLException);
        int closedPort;
        // Binding port 0 and then closing the socket yields a port that was just free, so a
        // connection there is expected to be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertTrue(get("http://127.0.0.1:" + closedPort + "/", null).error.getCause() instanceof ConnectException);
        // Unlike the other failures, the charset failure arrives unwrapped.
        assertTrue(get(base + "/charset", null).error instanceof UnsupportedEncodingException);
    }

    @Test
    public void ownPolicyRetriesATimedOutAttempt() throws Exception {
        // With one retry, the stalled first attempt times out and the second is answered at once,
        // so /stall-once is called twice.
        Result retried = get(base + "/stall-once", new HttpRequestPolicy(2000, 1, 300));
        assertEquals("late", retried.data);
        assertEquals(2, slowCalls.get());

        slowCalls.set(0);
        // With no retries, the first timeout ends the request and onError gets the
        // SocketTimeoutException as its cause.
        Result noRetry = get(base + "/stall-once", new HttpRequestPolicy(2000, 0, 300));
        assertTrue(noRetry.error.getCause() instanceof SocketTimeoutException);
    }
}
