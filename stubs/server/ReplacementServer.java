package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Replacement for the product's own servers, which can't be had: one small HTTP server on
 * 127.0.0.1 at a port chosen when it starts. Tests and the start command call start(); it then
 * publishes its address in the system property SETTING, from which the app's base URLs are taken.
 * Each part adds the handlers for the endpoints its jobs call in its own file
 * server/&lt;Part&gt;Routes.java, a class with a static register(ReplacementServer) that start() calls.
 * Handlers compute their answers from the request and from the data a test gives with put(); a
 * request that no handler takes gets 404. The push server's stand-in (PushServer) starts with it.
 */
public final class ReplacementServer {

    /** The system property that holds the server's base URL while it runs. */
    public static final String SETTING = "valdatra.server";
    static final String[] PARTS = {"Core", "Framework", "Message", "Calls", "Search", "Shell", "Sms",
            "Assistant", "Sdkscreens"};

    private static ReplacementServer current;

    private final HttpServer http;
    private final PushServer push;
    private final List<Route> routes = Collections.synchronizedList(new ArrayList<Route>());
    private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();

    /** Answers one request; null lets the next matching handler try. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String pathPrefix;
        final Handler handler;

        Route(String method, String pathPrefix, Handler handler) {
            this.method = method;
            this.pathPrefix = pathPrefix;
            this.handler = handler;
        }
    }

    private ReplacementServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        push = new PushServer();
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "replacement-server");
                thread.setDaemon(true);
                return thread;
            }
        }));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts the server once (later calls return the running one) with every part's routes. */
    public static synchronized ReplacementServer start() {
        if (current == null) {
            try {
                ReplacementServer server = new ReplacementServer();
                for (String part : PARTS) {
                    try {
                        Class.forName("server." + part + "Routes")
                                .getMethod("register", ReplacementServer.class).invoke(null, server);
                    } catch (ClassNotFoundException e) {
                        // That part has no endpoints yet.
                    }
                }
                server.http.start();
                current = server;
                System.setProperty(SETTING, server.baseUrl());
                System.setProperty(PushServer.SETTING, server.push.address());
            } catch (Exception e) {
                throw new IllegalStateException("replacement server did not start", e);
            }
        }
        return current;
    }

    /** The running server, or null. */
    public static synchronized ReplacementServer get() {
        return current;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The push server started with this one. */
    public PushServer push() {
        return push;
    }

    /** Routes requests whose path starts with pathPrefix (and whose method is method, unless null) to handler. */
    public void route(String method, String pathPrefix, Handler handler) {
        routes.add(new Route(method, pathPrefix, handler));
    }

    /** Gives the handlers a piece of data under key (a test's numbers, accounts, ...). */
    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object data(String key) {
        return data.get(key);
    }

    /** Forgets the data the tests gave; the routes stay. */
    public void clearData() {
        data.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response = null;
        try {
            Request request = Request.read(exchange);
            List<Route> candidates;
            synchronized (routes) {
                candidates = new ArrayList<Route>(routes);
            }
            for (Route route : candidates) {
                if ((route.method == null || route.method.equalsIgnoreCase(request.method))
                        && request.path.startsWith(route.pathPrefix)) {
                    response = route.handler.handle(request);
                    if (response != null) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            response = Response.text(500, String.valueOf(e));
        }
        if (response == null) {
            response = Response.text(404, "no handler");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(response.body);
        out.close();
    }

    /** One request as a handler sees it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        /** The query's parameters, then a form body's. */
        public final Map<String, String> params;
        public final byte[] body;

        Request(String method, String path, Map<String, String> headers, Map<String, String> params, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.params = params;
            this.body = body;
        }

        static Request read(HttpExchange exchange) throws IOException {
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            decode(exchange.getRequestURI().getRawQuery(), params);
            String type = headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decode(body.toString("UTF-8"), params);
            }
            return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), headers, params,
                    body.toByteArray());
        }

        private static void decode(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String bodyText() {
            try {
                return new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A handler's answer. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", utf8(text));
        }

        /** A 200 answer with a JSON text (a JSONObject's or JSONArray's toString(), for instance). */
        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", utf8(json));
        }

        private static byte[] utf8(String text) {
            try {
                return text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
