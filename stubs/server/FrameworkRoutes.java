package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The framework part's endpoints on the replacement server (the product's own servers can't be
 * had). The app's requests carry their parameters in "parames", which RequestBuilder encodes with
 * CompositeCodec (Base64 of the text, the native cipher giving its input back); answers are
 * encoded the same way, as the app's HttpClient2 decodes them.
 * /numQuery: the caller-ID answer for "num", a JSON object as CallerInfoParser reads it, which a
 * test puts under data "framework.caller.NUMBER"; an unknown number gets type -1 (nothing known).
 * /mark: one mark of a number ("upload" with its "tag"): the tag joins that number's marks kept
 * under "framework.marks.NUMBER"; Result 0 with HelpAmount (marks of that number) and UploadAmount
 * (marks of all numbers); a mark without a tag gets Result 1.
 */
public final class FrameworkRoutes {
    private FrameworkRoutes() {
    }

    public static void register(final ReplacementServer server) {
        server.route("GET", "/numQuery", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Object known = server.data("framework.caller." + parames(request).get("num"));
                return encoded(known != null ? known.toString() : "{\"status\":0,\"type\":-1}");
            }
        });
        server.route("GET", "/mark", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Map<String, String> params = parames(request);
                String number = params.get("num");
                String tag = params.get("tag");
                JSONObject answer = new JSONObject();
                if (tag == null || tag.isEmpty()) {
                    return encoded(answer.put("Result", 1).toString());
                }
                synchronized (server) {
                    List<String> marks = marks(server, number);
                    marks.add(URLDecoder.decode(tag, "UTF-8"));
                    int all = 0;
                    for (String key : allNumbers(server)) {
                        all += marks(server, key).size();
                    }
                    return encoded(answer.put("Result", 0).put("HelpAmount", marks.size()).put("UploadAmount", all)
                            .put("SucceedInfo", marks.get(marks.size() - 1)).toString());
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static List<String> marks(ReplacementServer server, String number) {
        List<String> marks = (List<String>) server.data("framework.marks." + number);
        if (marks == null) {
            marks = new ArrayList<String>();
            server.put("framework.marks." + number, marks);
            List<String> numbers = allNumbers(server);
            numbers.add(number);
        }
        return marks;
    }

    @SuppressWarnings("unchecked")
    private static List<String> allNumbers(ReplacementServer server) {
        List<String> numbers = (List<String>) server.data("framework.marked");
        if (numbers == null) {
            numbers = new ArrayList<String>();
            server.put("framework.marked", numbers);
        }
        return numbers;
    }

    /** The decoded "parames" of a request, by name. */
    private static Map<String, String> parames(ReplacementServer.Request request) throws UnsupportedEncodingException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        String value = request.param("parames");
        if (value == null) {
            return result;
        }
        // the query's decoding turned the Base64 '+' into spaces
        String text = new String(Base64.getDecoder().decode(value.replace(' ', '+')), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return result;
    }

    private static ReplacementServer.Response encoded(String json) throws JSONException {
        return ReplacementServer.Response.text(200, Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }
}
