package server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ReplacementServerTest {

    @Test
    public void requestsReachTheFirstHandlerWhoseMethodAndPathPrefixMatch() throws Exception {
        final ReplacementServer server = ReplacementServer.start();
        assertEquals(server.baseUrl(), System.getProperty(ReplacementServer.SETTING));
        server.put("greeting", "hello");
        server.route("POST", "/routing/echo", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                return ReplacementServer.Response.text(200,
                        server.data("greeting") + " " + request.param("who") + " " + request.param("from"));
            }
        });
        server.route(null, "/routing/", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                return request.path.endsWith("/pass") ? null : ReplacementServer.Response.json("{\"path\":\"" + request.path + "\"}");
            }
        });

        assertEquals("200 hello ann bob", call("POST", "/routing/echo?who=ann", "from=bob"));
        assertEquals("200 {\"path\":\"/routing/echo\"}", call("GET", "/routing/echo", null));
        assertEquals("404 no handler", call("GET", "/routing/pass", null));
        assertEquals("404 no handler", call("GET", "/elsewhere", null));
    }

    private static String call(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty(ReplacementServer.SETTING) + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return status + " " + body.toString("UTF-8");
    }
}
