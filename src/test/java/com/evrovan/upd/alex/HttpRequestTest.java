package com.evrovan.upd.alex;

import com.evrovan.passportsdk.http.RequestLogger;
import com.evrovan.upd.alex.httprequest.core.HttpRequest;
import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;
import com.evrovan.upd.alex.httprequest.core.HttpRequestConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

import static com.sg.quaririo.AssistantTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The upd HTTP library (the passport SDK's requests run on it): GET and POST, on the pool or inline, and failures. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private static final class Answer implements HttpRequestCallback {
        final AtomicInteger status = new AtomicInteger(Integer.MIN_VALUE);
        final AtomicReference<String> body = new AtomicReference<String>();
        volatile Thread thread;

        @Override
        public void onResponse(int statusCode, String entity) {
            thread = Thread.currentThread();
            body.set(entity);
            status.set(statusCode);
        }
    }

    private static HashMap<String, String> number(String number) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("number", number);
        params.put("empty", "");
        return params;
    }

    @Test
    public void aGetOnThePoolAnswersOnTheMainThreadAndTheLoggerTimesIt() throws Exception {
        String base = ReplacementServer.start().baseUrl();
        Answer answer = new Answer();
        RequestLogger logger = new RequestLogger();
        HttpRequest request = new HttpRequest(HttpRequestConstants.HTTP_ASYNC, HttpRequestConstants.HTTP_GET,
                base + "/phone/attribution", answer);
        request.setParams(number("13800138000"));
        request.setListener(logger).execute();
        await(() -> answer.status.get() != Integer.MIN_VALUE);
        assertEquals(200, answer.status.get());
        assertEquals("中国移动", new JSONObject(answer.body.get()).getString("carrier"));
        assertEquals(Thread.currentThread(), answer.thread);
        assertTrue(logger.getEndTime() >= logger.getStartTime() && logger.getStartTime() > 0);
    }

    @Test
    public void anInlinePostSendsAFormAndAnswersBeforeItReturns() throws Exception {
        String base = ReplacementServer.start().baseUrl();
        Answer answer = new Answer();
        HttpRequest request = new HttpRequest(HttpRequestConstants.HTTP_SYNC, HttpRequestConstants.HTTP_POST,
                base + "/phone/attribution", answer);
        request.setParams(number("18912345678"));
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("CInfo", "a,b");
        request.setHeaders(headers);
        request.setTimeout(5000).execute();
        assertEquals(200, answer.status.get());
        assertEquals("中国电信", new JSONObject(answer.body.get()).getString("carrier"));

        Answer missing = new Answer();
        new HttpRequest(HttpRequestConstants.HTTP_SYNC, HttpRequestConstants.HTTP_GET, base + "/no/such/path", missing).execute();
        assertEquals(404, missing.status.get());
    }

    @Test
    public void anUnreachableServerGivesTheIoFailureCode() throws Exception {
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        Answer inline = new Answer();
        new HttpRequest(HttpRequestConstants.HTTP_SYNC, HttpRequestConstants.HTTP_GET, "127.0.0.1:" + port + "/x", inline).execute();
        assertEquals(HttpRequestConstants.HTTP_FAIL_EXCEPTION_IO, inline.status.get());
        assertEquals("请求错误", inline.body.get());

        Answer pooled = new Answer();
        new HttpRequest(HttpRequestConstants.HTTP_ASYNC, HttpRequestConstants.HTTP_POST, "http://127.0.0.1:" + port + "/x", pooled).execute();
        await(() -> pooled.status.get() != Integer.MIN_VALUE);
        assertEquals(HttpRequestConstants.HTTP_FAIL_EXCEPTION_IO, pooled.status.get());
        assertTrue(pooled.body.get().contains("请求错误"));

        // A null callback is allowed: the answer is dropped.
        new HttpRequest(HttpRequestConstants.HTTP_SYNC, HttpRequestConstants.HTTP_GET, "127.0.0.1:" + port + "/x", null).execute();
    }
}
