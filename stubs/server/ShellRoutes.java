package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shell part's endpoints on the replacement server (the product's own servers can't be had).
 * /pingback takes the app's usage counters: each request's pairs are added to the counts kept under
 * data "shell.pingbacks" (a map of key to summed count; a non-numeric value is kept as the last text),
 * and the answer is the number of pairs taken.
 */
public final class ShellRoutes {
    static final String PINGBACKS = "shell.pingbacks";

    private ShellRoutes() {
    }

    public static void register(final ReplacementServer server) {
        server.route("GET", "/pingback", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                synchronized (server) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> kept = (Map<String, String>) server.data(PINGBACKS);
                    if (kept == null) {
                        kept = new LinkedHashMap<String, String>();
                        server.put(PINGBACKS, kept);
                    }
                    for (Map.Entry<String, String> pair : request.params.entrySet()) {
                        String old = kept.get(pair.getKey());
                        kept.put(pair.getKey(), sum(old, pair.getValue()));
                    }
                    return ReplacementServer.Response.text(200, String.valueOf(request.params.size()));
                }
            }
        });
    }

    private static String sum(String old, String value) {
        try {
            return String.valueOf((old == null ? 0 : Long.parseLong(old)) + Long.parseLong(value));
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
