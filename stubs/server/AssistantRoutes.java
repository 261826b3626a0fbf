package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The call assistant's endpoints on the replacement server (the assistant's own server can't be
 * had). The app's request queue sends each request to the gateway /q as an envelope (url, query,
 * body: see the SecureChannel stand-in); the gateway hands it to the endpoint its url names.
 * State kept here, under data "assistant.*": SMS codes and their count per number, each number's
 * voice config, binding (service number, push client id, device) and delivery addresses, and the
 * calls with their transcripts. A test gives the calls ("assistant.calls", a JSON array of records,
 * each with the bound number in "Mobile" and its transcript in "Msgs"), the service numbers
 * ("assistant.serviceNumber.OPERATOR"), the map places ("assistant.places", a JSON array of
 * [name, address, city]), the banners ("assistant.banners", the Config array) and the recordings
 * ("assistant.sound.SESSION", served at /sound/SESSION) and the push pictures ("push.img.ID", PNG bytes,
 * served at /pull/img/ID.png).
 */
public final class AssistantRoutes {
    static final String API = "/silencer/openapi/";
    /** Sends of a code allowed per number before the server answers 201. */
    static final int MAX_SENDS = 5;

    private AssistantRoutes() {
    }

    public static void register(final ReplacementServer server) {
        registerPush(server);
        server.route("POST", "/q", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Map<String, String> envelope = new HashMap<String, String>();
                decode(request.bodyText(), envelope);
                Map<String, String> params = new HashMap<String, String>();
                decode(envelope.get("query"), params);
                String body = envelope.get("body");
                String text = body == null ? "" : new String(Base64.getDecoder().decode(body), "UTF-8");
                URI url = new URI(envelope.get("url"));
                decode(url.getRawQuery(), params);
                return answer(server, url.getPath(), params, text);
            }
        });
        // The recording of a call, as a test gives it ("assistant.sound.SESSION", its bytes).
        server.route("GET", "/sound/", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                Object sound = server.data("assistant.sound." + request.path.substring("/sound/".length()));
                return sound == null ? null : new ReplacementServer.Response(200, "audio/wav", (byte[]) sound);
            }
        });
        server.route(null, "/phone/attribution", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                return answer(server, request.path, request.params, request.bodyText());
            }
        });
    }

    /**
     * The push SDK's side: its HTTP endpoints (the push servers to connect to, the SDK's settings,
     * its reports) and its frames on the push server. A login (11) gets a client id made from the
     * device's udid; a bind (12) is bound to the client that logged in last; pings (1) are
     * answered (2); acknowledgements (15), clicks (16) and active reports (13, 17) are kept under
     * "push.frames.TYPE" for the tests. A test delivers a message with push().deliver(frame 14).
     */
    /** The client that logged in last (a server keeps its clients beyond the tests' data). */
    private static volatile String lastClientId;

    static void registerPush(final ReplacementServer server) {
        server.route(null, "/config/pushserver.do", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                JSONObject data = new JSONObject().put("servers", new JSONArray().put(server.push().address()))
                        .put("time_interval", String.valueOf(24 * 3600 * 1000L));
                return ReplacementServer.Response.json(new JSONObject().put("code", 200).put("data", data.toString()).toString());
            }
        });
        ReplacementServer.Handler done = new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                return ReplacementServer.Response.json(new JSONObject().put("code", 200).toString());
            }
        };
        // The address of each picture the push names (picids: "bigPicId-iconId", or one of them) that a test gave.
        server.route(null, "/pull/img/real-url", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                JSONObject urls = new JSONObject().put("status", "200");
                for (String id : String.valueOf(request.params.get("picids")).split("-")) {
                    if (server.data("push.img." + id) != null) {
                        urls.put(id, server.baseUrl() + "/pull/img/" + id + ".png");
                    }
                }
                return ReplacementServer.Response.json(urls.toString());
            }
        });
        server.route("GET", "/pull/img/", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                Object image = server.data("push.img." + request.path.substring("/pull/img/".length()).replace(".png", ""));
                return image == null ? null : new ReplacementServer.Response(200, "image/png", (byte[]) image);
            }
        });
        server.route(null, "/config/sdk", done);
        server.route(null, "/report/", done);
        server.push().onFrame(11, new PushServer.FrameHandler() {
            @Override
            public PushServer.Frame handle(PushServer.Frame frame) throws Exception {
                JSONObject login = new JSONObject(frame.body);
                String clientId = "c" + Integer.toHexString(login.optString("udid").hashCode());
                lastClientId = clientId;
                return new PushServer.Frame(20, new JSONObject().put("op", "login").put("code", 200).put("clientid", clientId)
                        .put("udid", login.optString("udid")).put("heartbeat_time", "240").toString());
            }
        });
        server.push().onFrame(12, new PushServer.FrameHandler() {
            @Override
            public PushServer.Frame handle(PushServer.Frame frame) throws Exception {
                JSONObject bind = new JSONObject(frame.body);
                return new PushServer.Frame(20, new JSONObject().put("op", "bind").put("code", 200)
                        .put("clientid", lastClientId).put("appid", bind.optLong("appid")).toString());
            }
        });
        server.push().onFrame(1, new PushServer.FrameHandler() {
            @Override
            public PushServer.Frame handle(PushServer.Frame frame) {
                return new PushServer.Frame(2, "");
            }
        });
        for (final int type : new int[]{13, 15, 16, 17, 18, 21}) {
            server.push().onFrame(type, new PushServer.FrameHandler() {
                @Override
                public PushServer.Frame handle(PushServer.Frame frame) throws Exception {
                    array(server, "push.frames." + type).put(frame.body);
                    return null;
                }
            });
        }
    }

    static void decode(String encoded, Map<String, String> into) throws Exception {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static ReplacementServer.Response ok(JSONObject result) throws JSONException {
        return ReplacementServer.Response.json(new JSONObject().put("State", new JSONObject().put("State", "success"))
                .put("Result", result).toString());
    }

    private static ReplacementServer.Response fail(JSONObject result) throws JSONException {
        return ReplacementServer.Response.json(new JSONObject().put("State", new JSONObject().put("State", "fail"))
                .put("Result", result).toString());
    }

    /** The value after a segment of the path, e.g. after "mobile" in .../mobile/139.../vcode/1. */
    private static String after(String[] parts, String name) {
        for (int i = 0; i < parts.length - 1; i++) {
            if (parts[i].equals(name)) {
                return parts[i + 1];
            }
        }
        return null;
    }

    private static JSONObject object(ReplacementServer server, String key) throws JSONException {
        Object value = server.data(key);
        if (value == null) {
            JSONObject created = new JSONObject();
            server.put(key, created);
            return created;
        }
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
    }

    private static JSONArray array(ReplacementServer server, String key) throws JSONException {
        Object value = server.data(key);
        if (value == null) {
            JSONArray created = new JSONArray();
            server.put(key, created);
            return created;
        }
        if (!(value instanceof JSONArray)) {
            value = new JSONArray(value.toString());
            server.put(key, value);
        }
        return (JSONArray) value;
    }

    /** The call of a session. */
    private static JSONObject call(ReplacementServer server, String session) throws JSONException {
        JSONArray calls = array(server, "assistant.calls");
        for (int i = 0; i < calls.length(); i++) {
            if (session.equals(calls.getJSONObject(i).optString("Sessionid"))) {
                return calls.getJSONObject(i);
            }
        }
        return null;
    }

    static synchronized ReplacementServer.Response answer(ReplacementServer server, String path,
            Map<String, String> params, String body) throws Exception {
        if (path.startsWith("/phone/attribution")) {
            return ReplacementServer.Response.json(new JSONObject().put("carrier", carrier(params.get("number"))).toString());
        }
        if (!path.startsWith(API)) {
            return null;
        }
        String[] parts = path.substring(API.length()).split("/");
        String op = parts[0];
        String mobile = after(parts, "mobile");
        String session = after(parts, "sessionid");
        if ("sendVCode".equals(op)) {
            int sends = server.data("assistant.sends." + mobile) == null ? 0 : (Integer) server.data("assistant.sends." + mobile);
            if (sends >= MAX_SENDS) {
                return fail(new JSONObject().put("ErrCode", 201));
            }
            server.put("assistant.sends." + mobile, sends + 1);
            server.put("assistant.vcode." + mobile, String.format("%06d", (mobile.hashCode() & 0x7fffffff) % 1000000 + sends));
            return ok(new JSONObject());
        } else if ("checkVCode".equals(op)) {
            return ok(new JSONObject().put("Verified", after(parts, "vcode").equals(server.data("assistant.vcode." + mobile))));
        } else if ("getUserCommonConfig".equals(op)) {
            JSONObject config = object(server, "assistant.config").optJSONObject(mobile);
            return ok(new JSONObject().put("Config", config == null ? "" : config.toString()));
        } else if ("setUserCommonConfig".equals(op)) {
            object(server, "assistant.config").put(mobile, new JSONObject(body));
            return ok(new JSONObject());
        } else if ("getServiceNum".equals(op)) {
            Object number = server.data("assistant.serviceNumber." + after(parts, "operator"));
            return number == null ? fail(new JSONObject()) : ok(new JSONObject().put("ServiceNumber", number));
        } else if ("bindUserServiceNumber".equals(op) || "bindUserDevice".equals(op)) {
            JSONObject binding = object(server, "assistant.bindings").optJSONObject(mobile);
            if (binding == null) {
                binding = new JSONObject();
                object(server, "assistant.bindings").put(mobile, binding);
            }
            if (after(parts, "servicenum") != null) {
                binding.put("servicenum", after(parts, "servicenum"));
            }
            binding.put("clientid", after(parts, "clientid")).put("device", params.get("h"));
            return ok(new JSONObject().put("Ret", binding.has("servicenum")));
        } else if ("unbindUserServiceNumber".equals(op)) {
            return ok(new JSONObject().put("Ret", object(server, "assistant.bindings").remove(mobile) != null));
        } else if ("validateDevice".equals(op)) {
            // Valid while some number is bound on this device: binding it on another device moves it.
            JSONObject bindings = object(server, "assistant.bindings");
            boolean valid = false;
            for (java.util.Iterator<String> it = bindings.keys(); it.hasNext(); ) {
                valid |= String.valueOf(params.get("h")).equals(bindings.getJSONObject(it.next()).optString("device"));
            }
            return ok(new JSONObject().put("IsValid", valid));
        } else if ("getCallRecords".equals(op)) {
            return ok(records(array(server, "assistant.calls"), mobile, params));
        } else if ("getRecordInfo".equals(op)) {
            JSONObject call = call(server, session);
            return call == null ? fail(new JSONObject()) : ok(new JSONObject().put("Session", withoutMsgs(call)));
        } else if ("getRecordDetail".equals(op)) {
            JSONObject call = call(server, session);
            if (call == null) {
                return fail(new JSONObject());
            }
            String from = params.containsKey("from_time") ? params.get("from_time") : "";
            JSONArray msgs = new JSONArray();
            JSONArray all = call.optJSONArray("Msgs") == null ? new JSONArray() : call.optJSONArray("Msgs");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("CTime").compareTo(from) > 0) {
                    msgs.put(all.getJSONObject(i));
                }
            }
            return ok(new JSONObject().put("Msgs", msgs).put("State", call.optString("State")));
        } else if ("deleteCallRecord".equals(op) || "setRecordRead".equals(op) || "hangUp".equals(op)) {
            JSONObject call = call(server, session);
            if (call == null) {
                return fail(new JSONObject());
            }
            if ("deleteCallRecord".equals(op)) {
                call.put("Deleted", true);
            } else if ("setRecordRead".equals(op)) {
                call.put("Read", true);
            } else {
                call.put("State", "ended");
            }
            return ok(new JSONObject());
        } else if ("getUserAddrAppConfig".equals(op)) {
            JSONArray all = array(server, "assistant.addresses");
            JSONArray mine = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (mobile.equals(all.getJSONObject(i).optString("mobile"))) {
                    mine.put(all.getJSONObject(i));
                }
            }
            return ok(new JSONObject().put("Config", mine));
        } else if ("addUserAddrConfigItem".equals(op)) {
            int id = server.data("assistant.nextAddressId") == null ? 1 : (Integer) server.data("assistant.nextAddressId");
            server.put("assistant.nextAddressId", id + 1);
            array(server, "assistant.addresses").put(new JSONObject().put("id", id).put("mobile", mobile).put("address", new JSONObject(body).getJSONObject("address")));
            return ok(new JSONObject().put("id", id));
        } else if ("updateUserAddrConfigItem".equals(op) || "deleteUserAddrConfigItem".equals(op)) {
            int id = Integer.parseInt(after(parts, "id"));
            JSONArray list = array(server, "assistant.addresses");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).optInt("id") == id) {
                    if ("deleteUserAddrConfigItem".equals(op)) {
                        list.remove(i);
                    } else {
                        list.getJSONObject(i).put("address", new JSONObject(body).getJSONObject("address"));
                    }
                    return ok(new JSONObject());
                }
            }
            return fail(new JSONObject());
        } else if ("getMapTips".equals(op)) {
            String key = URLDecoder.decode(after(parts, "key"), "UTF-8");
            String city = URLDecoder.decode(String.valueOf(after(parts, "city")), "UTF-8");
            JSONArray places = array(server, "assistant.places");
            JSONArray results = new JSONArray();
            for (int i = 0; i < places.length(); i++) {
                JSONArray place = places.getJSONArray(i);
                if (place.getString(0).contains(key) && (city.equals("null") || city.equals(place.getString(2)))) {
                    results.put("p," + place.getString(0) + "," + place.getString(2) + "," + place.getString(1));
                }
            }
            return ok(new JSONObject().put("response", new JSONObject().put("results", results)));
        } else if ("getAppConfig".equals(op)) {
            return ok(new JSONObject().put("Config", array(server, "assistant.banners")));
        }
        return null;
    }

    /**
     * A page of a number's calls (Mobile), newest first: "prev" asks for the calls after from_time (all when
     * it is empty), "next" for those before it, count at most.
     */
    private static JSONObject records(JSONArray calls, String mobile, Map<String, String> params) throws JSONException {
        String from = params.containsKey("from_time") ? params.get("from_time") : "";
        boolean prev = !"next".equals(params.get("action"));
        int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 30;
        java.util.List<JSONObject> sorted = new java.util.ArrayList<JSONObject>();
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String time = call.optString("CTime");
            if (mobile.equals(call.optString("Mobile")) && !call.optBoolean("Deleted") && (from.isEmpty() || (prev ? time.compareTo(from) > 0 : time.compareTo(from) < 0))) {
                sorted.add(call);
            }
        }
        java.util.Collections.sort(sorted, new java.util.Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("CTime").compareTo(a.optString("CTime"));
            }
        });
        JSONArray records = new JSONArray();
        for (int i = 0; i < sorted.size() && i < count; i++) {
            records.put(withoutMsgs(sorted.get(i)));
        }
        return new JSONObject().put("Records", records).put("Maxpage", (sorted.size() + count - 1) / count);
    }

    private static JSONObject withoutMsgs(JSONObject call) throws JSONException {
        JSONObject copy = new JSONObject(call.toString());
        copy.remove("Msgs");
        copy.remove("Deleted");
        return copy;
    }

    /** The carrier of a mainland mobile number, by its first three digits. */
    static String carrier(String number) {
        if (number == null || number.length() < 3) {
            return "";
        }
        String prefix = number.substring(0, 3);
        if ("134 135 136 137 138 139 147 150 151 152 157 158 159 178 182 183 184 187 188 198".contains(prefix)) {
            return "中国移动";
        } else if ("130 131 132 145 155 156 166 175 176 185 186".contains(prefix)) {
            return "中国联通";
        } else if ("133 149 153 173 177 180 181 189 199".contains(prefix)) {
            return "中国电信";
        }
        return "";
    }
}
