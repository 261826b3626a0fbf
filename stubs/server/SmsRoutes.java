package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SMS part's endpoints on the replacement server (the product's SMS servers can't be had). The app asks
 * them under /sms (SmsHelper.onServer).
 * POST /sms/swc.php, the speller: the request holds the typed text in pieces (after a two-byte head, each piece
 * is [byte length][0][UTF-16BE], the pieces joined with '#'; a check byte ends it). The answer corrects the first
 * word of data "sms.corrections" (a map of a misspelt word to its correction) that the text holds: the word
 * (UTF-16LE), its correction (GBK), and one candidate at the word's place; with none, no candidate.
 * POST /sms/quicktype.php, the smart reply: the request holds the received message the same way; the answer
 * holds the replies that data "sms.replies" (a map of a message to a list of replies) gives it, in GBK and
 * tab-separated, then their count; with none, a single 0.
 * POST /sms/sms?cmd=feedback takes a suggestion (form: feedback, contact), kept in data "sms.feedback" (a list
 * of "feedback|contact"); the answer's &lt;content&gt; thanks; empty feedback gets 400.
 * POST /sms/q takes the alive and KPI pings (the body's pairs as the app sends them): each is kept in data
 * "sms.pings" (a list of maps of its pairs, "kind" alive, or kpi when it has a1); one without the device's id h
 * gets 400.
 * GET /sms/pubnumber/helper.php?ver=V and /sms/api/publicmsg.php?ver=V, the public-number and ad data updates:
 * when data "sms.publicData" / "sms.adData" (the file's text) has a version ("sms.publicDataVersion" /
 * "sms.adDataVersion") above V, status 0 with its version, size and url (/sms/data/publicData or adData, which
 * serve the text); else status 1.
 * GET /sms/api/headver.php?v=V answers the avatar set's version (data "sms.faceVersion", else V);
 * /sms/api/headpic.php?sname=a,b lists those names that data "sms.faces" (a map of a name to its picture's
 * bytes) holds, each with its picture at /sms/face/NAME.
 */
public final class SmsRoutes {
    private static final Charset UTF16BE = Charset.forName("UTF-16BE");
    private static final Charset UTF16LE = Charset.forName("UTF-16LE");
    private static final Charset GBK = Charset.forName("GBK");

    private SmsRoutes() {
    }

    public static void register(final ReplacementServer server) {
        server.route("POST", "/sms/swc.php", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                return binary(correct(server, pieces(request.body)));
            }
        });
        server.route("POST", "/sms/quicktype.php", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                return binary(replies(server, pieces(request.body)));
            }
        });
        server.route("POST", "/sms/sms", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                String feedback = request.param("feedback");
                if (!"feedback".equals(request.param("cmd")) || feedback == null || feedback.trim().isEmpty()) {
                    return ReplacementServer.Response.text(400, "<content></content>");
                }
                list(server, "sms.feedback").add(feedback + "|" + String.valueOf(request.param("contact")));
                return ReplacementServer.Response.text(200, "<content>感谢您的反馈</content>");
            }
        });
        server.route("POST", "/sms/q", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                Map<String, String> pairs = new LinkedHashMap<String, String>();
                for (String pair : request.bodyText().split("&")) {
                    int eq = pair.indexOf('=');
                    pairs.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
                String id = pairs.get("h");
                if (id == null || id.isEmpty()) {
                    return ReplacementServer.Response.text(400, "no device");
                }
                pairs.put("kind", pairs.containsKey("a1") ? "kpi" : "alive");
                list(server, "sms.pings").add(pairs);
                return ReplacementServer.Response.text(200, "ok");
            }
        });
        server.route("GET", "/sms/pubnumber/helper.php", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws JSONException {
                return update(server, request, "publicData");
            }
        });
        server.route("GET", "/sms/api/publicmsg.php", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws JSONException {
                return update(server, request, "adData");
            }
        });
        server.route("GET", "/sms/data/", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                Object text = server.data("sms." + request.path.substring("/sms/data/".length()));
                return text == null ? null : ReplacementServer.Response.text(200, text.toString());
            }
        });
        server.route("GET", "/sms/api/headver.php", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws JSONException {
                return ReplacementServer.Response.json(new JSONObject().put("ver", faceVersion(server, request))
                        .toString());
            }
        });
        server.route("GET", "/sms/api/headpic.php", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Map<String, byte[]> faces = faces(server);
                JSONArray list = new JSONArray();
                for (String name : String.valueOf(request.param("sname")).split(",")) {
                    if (faces.containsKey(name)) {
                        list.put(new JSONObject().put("sname", name).put("file", name + ".png")
                                .put("pic", base(request) + "/sms/face/" + java.net.URLEncoder.encode(name, "UTF-8")));
                    }
                }
                return ReplacementServer.Response.json(new JSONObject().put("ver", faceVersion(server, request))
                        .put("list", list).toString());
            }
        });
        server.route("GET", "/sms/face/", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                byte[] picture = faces(server).get(request.path.substring("/sms/face/".length()));
                return picture == null ? null : new ReplacementServer.Response(200, "image/png", picture);
            }
        });
    }

    /** The text of a speller or smart-reply request: its UTF-16BE pieces, joined with '#'. */
    static String pieces(byte[] body) {
        StringBuilder text = new StringBuilder();
        for (int at = 2; at + 2 <= body.length - 1; ) {
            int length = body[at] & 0xff;
            at += 2;
            length = Math.min(length, body.length - 1 - at);
            if (text.length() > 0) {
                text.append('#');
            }
            text.append(new String(body, at, length, UTF16BE));
            at += length;
        }
        return text.toString();
    }

    private static byte[] correct(ReplacementServer server, String text) {
        @SuppressWarnings("unchecked")
        Map<String, String> corrections = (Map<String, String>) server.data("sms.corrections");
        String found = null;
        if (corrections != null) {
            for (String word : corrections.keySet()) {
                int at = text.indexOf(word);
                if (at >= 0 && at < 64 && (found == null || at < text.indexOf(found))) {
                    found = word;
                }
            }
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(0);
        answer.write(0);
        if (found != null) {
            byte[] word = found.getBytes(UTF16LE);
            piece(answer, word);
            piece(answer, corrections.get(found).getBytes(GBK));
            answer.write(1);
            answer.write(0);
            answer.write(text.indexOf(found) * 2);
            answer.write(0);
            piece(answer, word);
            piece(answer, corrections.get(found).getBytes(UTF16LE));
        }
        if (found == null || answer.size() - 3 > 127) {
            // No word to correct: no word, and no candidate.
            answer.reset();
            answer.write(new byte[6], 0, 6);
        }
        byte[] bytes = answer.toByteArray();
        bytes[0] = (byte) (bytes.length - 3);
        return bytes;
    }

    private static void piece(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes.length);
        out.write(0);
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] replies(ReplacementServer server, String message) {
        @SuppressWarnings("unchecked")
        Map<String, List<String>> all = (Map<String, List<String>>) server.data("sms.replies");
        List<String> replies = all == null ? null : all.get(message);
        if (replies == null || replies.isEmpty()) {
            return new byte[] { 0 };
        }
        StringBuilder words = new StringBuilder();
        for (String reply : replies) {
            words.append(words.length() > 0 ? "\t" : "").append(reply);
        }
        byte[] text = words.toString().getBytes(GBK);
        int length = Math.min(text.length, 123);
        byte[] answer = new byte[length + 4];
        answer[0] = (byte) (length + 4);
        System.arraycopy(text, 0, answer, 2, length);
        answer[length + 2] = (byte) replies.size();
        return answer;
    }

    private static ReplacementServer.Response binary(byte[] bytes) {
        return new ReplacementServer.Response(200, "application/octet-stream", bytes);
    }

    private static ReplacementServer.Response update(ReplacementServer server, ReplacementServer.Request request,
            String name) throws JSONException {
        Object text = server.data("sms." + name);
        Object version = server.data("sms." + name + "Version");
        long asked = Long.parseLong(request.param("ver") == null ? "0" : request.param("ver"));
        if (text == null || version == null || Long.parseLong(version.toString()) <= asked) {
            return ReplacementServer.Response.json(new JSONObject().put("status", 1).toString());
        }
        JSONObject data = new JSONObject().put("version", Long.parseLong(version.toString()))
                .put("size", text.toString().getBytes(Charset.forName("UTF-8")).length)
                .put("url", base(request) + "/sms/data/" + name);
        return ReplacementServer.Response.json(new JSONObject().put("status", 0).put("data", data.toString()).toString());
    }

    private static Object faceVersion(ReplacementServer server, ReplacementServer.Request request) {
        Object version = server.data("sms.faceVersion");
        return Integer.parseInt(version != null ? version.toString() : String.valueOf(request.param("v")));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, byte[]> faces(ReplacementServer server) {
        Map<String, byte[]> faces = (Map<String, byte[]>) server.data("sms.faces");
        return faces != null ? faces : new LinkedHashMap<String, byte[]>();
    }

    private static String base(ReplacementServer.Request request) {
        return "http://" + request.headers.get("host");
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> List<T> list(ReplacementServer server, String key) {
        List<T> list = (List<T>) server.data(key);
        if (list == null) {
            list = new java.util.concurrent.CopyOnWriteArrayList<T>();
            server.put(key, list);
        }
        return list;
    }
}
