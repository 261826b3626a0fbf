package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Endpoints of part sdkscreens (README, "The replacement server"). Each answer is computed from the
 * request and from what earlier requests or a test stored; none is canned.
 * <ul>
 * <li>/plus/api/v1/: the analytics server of com.evrovan.plus. A device signs up (gets a device id and a
 * token), signs in again when its token is refused, and sends events, which are kept in the data
 * key "sdkscreens.events" (a list of JSON texts) for the tests to read.</li>
 * </ul>
 */
public final class SdkscreensRoutes {

    /** Device id to its current token, for the analytics endpoints. */
    private static final Map<String, String> DEVICES = new ConcurrentHashMap<String, String>();

    private SdkscreensRoutes() {
    }

    public static void register(final ReplacementServer server) {
        server.route("POST", "/plus/api/v1/signup", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws JSONException {
                if (isEmpty(request.param("appId")) || isEmpty(request.param("channel"))) {
                    return plusAnswer(403, "app not known", null);
                }
                new JSONObject(request.bodyText());
                String udId = UUID.randomUUID().toString().replace("-", "");
                String token = UUID.randomUUID().toString();
                DEVICES.put(udId, token);
                return plusAnswer(200, null, new JSONObject().put("udId", udId).put("token", token));
            }
        });
        server.route("POST", "/plus/api/v1/signin", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws JSONException {
                String udId = request.param("udId");
                if (udId == null || !DEVICES.containsKey(udId)) {
                    return plusAnswer(404, "device not found", null);
                }
                String token = UUID.randomUUID().toString();
                DEVICES.put(udId, token);
                return plusAnswer(200, null, new JSONObject().put("token", token));
            }
        });
        server.route("POST", "/plus/api/v1/event", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws JSONException {
                String udId = request.param("udId");
                String token = udId == null ? null : DEVICES.get(udId);
                if (token == null) {
                    return plusAnswer(404, "device not found", null);
                }
                if (!token.equals(request.param("token"))) {
                    return plusAnswer(401, "token expired", null);
                }
                JSONArray events = new JSONArray(request.bodyText());
                List<String> kept = events(server);
                for (int i = 0; i < events.length(); i++) {
                    kept.add(events.getJSONObject(i).toString());
                }
                return plusAnswer(200, null, new JSONObject().put("received", events.length()));
            }
        });
    }

    /** The events the analytics endpoint has taken, each a JSON text. */
    @SuppressWarnings("unchecked")
    static synchronized List<String> events(ReplacementServer server) {
        Object kept = server.data("sdkscreens.events");
        if (!(kept instanceof List)) {
            kept = new CopyOnWriteArrayList<String>();
            server.put("sdkscreens.events", kept);
        }
        return (List<String>) kept;
    }

    private static ReplacementServer.Response plusAnswer(int code, String error, JSONObject data)
            throws JSONException {
        JSONObject answer = new JSONObject().put("code", code);
        if (error != null) {
            answer.put("error", error);
        }
        if (data != null) {
            answer.put("data", data);
        }
        return ReplacementServer.Response.json(answer.toString());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
