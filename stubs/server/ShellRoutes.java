package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shell part's endpoints on the replacement server (the product's own servers can't be had).
 * /pingback takes the app's usage counters: each request's pairs are added to the counts kept under
 * data "shell.pingbacks" (a map of key to summed count; a non-numeric value is kept as the last text),
 * and the answer is the number of pairs taken.
 * /qidianAd?type=T is the ad server: it answers the ads of slot T (splash, list, detail) that data
 * "shell.ads" (a map of slot to a list of ad JSON texts) holds and that have not ended (endTime in ms,
 * 0 for none), in one group.
 * POST /compensate takes a fraud-compensation claim (form: number, contact), kept in data "shell.claims"
 * (a list of "number|contact"); a claim missing either gets 400. POST /feed takes feedback (form:
 * content; query: contact and the app's common parameters), kept in data "shell.feedback" (a list of
 * "content|contact"); the answer says 反馈成功, or 400 for empty content.
 * POST /avatarMatch (form: uid, numbers, comma-separated) is the avatar server's match of contacts to
 * Weibo users: the JSON array of the entries of data "shell.avatars" (a map of number to the JSON text of
 * {weiboId, weiboName, weiboInfo, vip, image: a picture's URL}) for the numbers asked, each with its
 * "number"; without a uid, 401. POST /avatarBind (uid, number) binds a mobile number (11 digits) to the
 * account, kept in data "shell.avatar.bound" (a map of number to uid): "ok", else "refused". POST
 * /avatarSync (uid, number, image in base64) keeps the picture's size under "shell.avatar.synced" (a map
 * of number to byte count): "ok".
 * /appUpdate?v=VERSION answers the release that data "shell.update" holds (the update JSON text) when
 * its currentVision is not VERSION, else nothing (no update), in the app's encoding.
 * /files/NAME serves the bytes that data "shell.file:/files/NAME" holds (ad images, APKs), from the
 * offset a "Range: bytes=N-" header asks for.
 * /achievement answers the user's achievements ({"achieve": [{tag, amount, icon}]}) computed from the
 * marks the replacement server holds (FrameworkRoutes' /markAccount): per tag, how many numbers carry
 * it, with the icon index the app draws for it (1, "more", for a tag it has no icon of).
 * /sendCaptcha (parames: num, passport_ticket) makes a fresh 6-digit code for a mobile number, kept
 * under data "shell.captcha.NUMBER" (no SMS is sent: a test reads it there), and answers status "ok"
 * with the passport ticket (a new one unless the request brings one); POST /uploadPhoto (multipart:
 * "photo", and "wb", the encoded "wbid=&number=&capcha=") sets the number's avatar when the code is
 * that number's, keeping the picture's size under "shell.avatar.uploaded" (a map of number to byte
 * count): status "ok", else "failed". Both in the app's encoding.
 * /rating (parames: num, sta, the page from 1) answers a number's ratings from those the app sent: the
 * post-call rating's reports (log type 15, {number, brandID, rating, assessment, date}), which CallsRoutes'
 * /uploadReport keeps as "15:" and the report under data "calls.reports"; avg_grade over all of them, and
 * ten comments a page, newest first, with "more" while pages remain; in the app's encoding.
 */
public final class ShellRoutes {
    static final String PINGBACKS = "shell.pingbacks";
    static final String ADS = "shell.ads";
    /** The tags the app has an achievement icon for, at the index it draws each with. */
    static final List<String> ICON_TAGS = java.util.Arrays.asList("", "", "广告推销", "房产中介", "骚扰电话", "诈骗",
            "同事朋友", "快递", "外卖");
    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    private ShellRoutes() {
    }

    public static void register(final ReplacementServer server) {
        server.route("GET", "/qidianAd", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                return ads(server, request.param("type"));
            }
        });
        server.route("POST", "/compensate", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                return keep(server, "shell.claims", request.param("number"), request.param("contact"), "received");
            }
        });
        server.route("POST", "/feed", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                String contact = request.param("contact") == null ? "" : request.param("contact");
                return keep(server, "shell.feedback", request.param("content"), contact, "反馈成功");
            }
        });
        server.route("POST", "/avatarMatch", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                return avatarMatch(server, request);
            }
        });
        server.route("POST", "/avatarBind", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                String number = request.param("number");
                if (empty(request.param("uid")) || number == null || !number.matches("1\\d{10}")) {
                    return ReplacementServer.Response.text(200, "refused");
                }
                map(server, "shell.avatar.bound").put(number, request.param("uid"));
                return ReplacementServer.Response.text(200, "ok");
            }
        });
        server.route("POST", "/avatarSync", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                byte[] image = android.util.Base64.decode(String.valueOf(request.param("image")), 0);
                map(server, "shell.avatar.synced").put(request.param("number"), String.valueOf(image.length));
                return ReplacementServer.Response.text(200, "ok");
            }
        });
        server.route("GET", "/appUpdate", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                return appUpdate(server, request.param("v"));
            }
        });
        server.route("GET", "/files/", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                return file(server, request);
            }
        });
        server.route("GET", "/achievement", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                return achievements(server);
            }
        });
        server.route("GET", "/sendCaptcha", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Map<String, String> params = SearchRoutes.parames(request);
                String number = params.get("num");
                if (number == null || !number.matches("1\\d{10}")) {
                    return SearchRoutes.encoded(new JSONObject().put("status", "failed").put("error_code", 1));
                }
                server.put("shell.captcha." + number, String.format(java.util.Locale.US, "%06d", RANDOM.nextInt(1000000)));
                String ticket = empty(params.get("passport_ticket")) ? Long.toHexString(RANDOM.nextLong())
                        : params.get("passport_ticket");
                return SearchRoutes.encoded(new JSONObject().put("status", "ok")
                        .put("data", new JSONObject().put("passport_ticket", ticket)));
            }
        });
        server.route("POST", "/uploadPhoto", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                return uploadPhoto(server, request);
            }
        });
        server.route("GET", "/rating", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Map<String, String> params = SearchRoutes.parames(request);
                return ratings(server, params.get("num"), params.get("sta"));
            }
        });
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

    static ReplacementServer.Response ads(ReplacementServer server, String slot) throws JSONException {
        JSONArray ads = new JSONArray();
        @SuppressWarnings("unchecked")
        Map<String, List<String>> all = (Map<String, List<String>>) server.data(ADS);
        List<String> ofSlot = all == null || slot == null ? null : all.get(slot);
        if (ofSlot != null) {
            long now = System.currentTimeMillis();
            for (String text : ofSlot) {
                JSONObject ad = new JSONObject(text);
                long end = ad.optLong("endTime");
                if (end == 0 || end >= now) {
                    ads.put(ad);
                }
            }
        }
        JSONObject group = new JSONObject().put("ads", ads);
        JSONObject data = new JSONObject().put("groups", new JSONArray().put(group));
        return ReplacementServer.Response.json(new JSONObject().put("data", data).toString());
    }

    /**
     * The release that data "shell.update" holds (its JSON text), when its currentVision is not the
     * version the app sends; else an empty answer (no update). Encoded as the app's CompositeCodec
     * reads it (Base64, the native cipher giving its input back).
     */
    static ReplacementServer.Response appUpdate(ReplacementServer server, String version) throws JSONException {
        Object release = server.data("shell.update");
        String answer = release == null || new JSONObject(release.toString()).optString("currentVision").equals(version)
                ? "" : release.toString();
        return ReplacementServer.Response.text(200,
                java.util.Base64.getEncoder().encodeToString(answer.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    /** Keeps "first|second" in the list under key; both must be given (second may be empty for feedback). */
    static ReplacementServer.Response keep(ReplacementServer server, String key, String first, String second,
            String answer) {
        if (first == null || first.trim().isEmpty() || second == null
                || (key.equals("shell.claims") && second.trim().isEmpty())) {
            return ReplacementServer.Response.text(400, "missing");
        }
        synchronized (server) {
            @SuppressWarnings("unchecked")
            List<String> kept = (List<String>) server.data(key);
            if (kept == null) {
                kept = new java.util.ArrayList<String>();
                server.put(key, kept);
            }
            kept.add(first + "|" + second);
        }
        return ReplacementServer.Response.text(200, answer);
    }

    static ReplacementServer.Response avatarMatch(ReplacementServer server, ReplacementServer.Request request)
            throws JSONException {
        if (empty(request.param("uid"))) {
            return ReplacementServer.Response.text(401, "no account");
        }
        @SuppressWarnings("unchecked")
        Map<String, String> known = (Map<String, String>) server.data("shell.avatars");
        JSONArray matches = new JSONArray();
        for (String number : String.valueOf(request.param("numbers")).split(",")) {
            String found = known == null ? null : known.get(number);
            if (found != null) {
                matches.put(new JSONObject(found).put("number", number));
            }
        }
        return ReplacementServer.Response.json(matches.toString());
    }

    /** Per tag, the numbers the server holds marks of that carry it (FrameworkRoutes keeps the marks). */
    @SuppressWarnings("unchecked")
    static ReplacementServer.Response achievements(ReplacementServer server) throws JSONException {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        synchronized (server) {
            List<String> numbers = (List<String>) server.data("framework.marked");
            for (String number : numbers == null ? new java.util.ArrayList<String>() : numbers) {
                for (String tag : new java.util.LinkedHashSet<String>((List<String>) server.data("framework.marks." + number))) {
                    counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
                }
            }
        }
        JSONArray achieve = new JSONArray();
        for (Map.Entry<String, Integer> tag : counts.entrySet()) {
            achieve.put(new JSONObject().put("tag", tag.getKey()).put("amount", tag.getValue())
                    .put("icon", Math.max(1, ICON_TAGS.indexOf(tag.getKey()))));
        }
        return ReplacementServer.Response.json(new JSONObject().put("achieve", achieve).toString());
    }

    /** The ratings sent of number: their average, and page sta (from 1) of the commented ones, newest first. */
    @SuppressWarnings("unchecked")
    static ReplacementServer.Response ratings(ReplacementServer server, String number, String sta) throws JSONException {
        List<JSONObject> comments = new java.util.ArrayList<JSONObject>();
        double sum = 0;
        int count = 0;
        List<String> reports = new java.util.ArrayList<String>();
        synchronized (server) {
            if (server.data("calls.reports") != null) {
                reports.addAll((List<String>) server.data("calls.reports"));
            }
        }
        for (String report : reports) {
            JSONObject rating = report.startsWith("15:") ? new JSONObject(report.substring(3)) : null;
            if (rating == null || number == null || !number.equals(rating.optString("number"))) {
                continue;
            }
            sum += rating.optDouble("rating", 0);
            count++;
            if (!empty(rating.optString("assessment"))) {
                comments.add(new JSONObject().put("from", "匿名用户").put("timestamp", rating.optString("date"))
                        .put("content", rating.optString("assessment")).put("grade", (int) Math.round(rating.optDouble("rating", 0))));
            }
        }
        java.util.Collections.sort(comments, new java.util.Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("timestamp"), a.optLong("timestamp"));
            }
        });
        int page = sta == null || !sta.matches("\\d+") ? 1 : Math.max(1, Integer.parseInt(sta));
        int from = Math.min(comments.size(), (page - 1) * 10);
        int to = Math.min(comments.size(), from + 10);
        return SearchRoutes.encoded(new JSONObject().put("avg_grade", count == 0 ? 0 : sum / count)
                .put("comments", new JSONArray(comments.subList(from, to))).put("more", to < comments.size() ? 1 : 0));
    }

    /** Sets the avatar of the number that "wb" names when its code is the one /sendCaptcha made. */
    static ReplacementServer.Response uploadPhoto(ReplacementServer server, ReplacementServer.Request request)
            throws Exception {
        byte[] wb = part(request, "wb");
        byte[] photo = part(request, "photo");
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String text = wb == null ? "" : new String(java.util.Base64.getMimeDecoder().decode(wb), "UTF-8");
        for (String pair : text.split("&")) {
            fields.put(pair.substring(0, Math.max(0, pair.indexOf('='))), pair.substring(pair.indexOf('=') + 1));
        }
        String number = fields.get("number");
        Object code = server.data("shell.captcha." + number);
        boolean ok = photo != null && code != null && code.equals(fields.get("capcha"));
        if (ok) {
            map(server, "shell.avatar.uploaded").put(number, String.valueOf(photo.length));
        }
        return SearchRoutes.encoded(new JSONObject().put("status", ok ? "ok" : "failed"));
    }

    /** The bytes of the multipart body's part with that name, or null. */
    static byte[] part(ReplacementServer.Request request, String name) {
        String type = String.valueOf(request.headers.get("content-type"));
        String marker = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String body = new String(request.body, java.nio.charset.StandardCharsets.ISO_8859_1);
        for (int start = body.indexOf(marker), next; start >= 0; start = next) {
            next = body.indexOf(marker, start + marker.length());
            int content = body.indexOf("\r\n\r\n", start);
            if (next < 0 || content < 0) {
                return null;
            }
            if (content < next && body.substring(start, content).contains("name=\"" + name + "\"")) {
                return java.util.Arrays.copyOfRange(request.body, content + 4, next - 2);
            }
        }
        return null;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, String> map(ReplacementServer server, String key) {
        Map<String, String> map = (Map<String, String>) server.data(key);
        if (map == null) {
            map = new java.util.concurrent.ConcurrentHashMap<String, String>();
            server.put(key, map);
        }
        return map;
    }

    static ReplacementServer.Response file(ReplacementServer server, ReplacementServer.Request request) {
        byte[] bytes = (byte[]) server.data("shell.file:" + request.path);
        if (bytes == null) {
            return null;
        }
        int from = 0;
        String range = request.headers.get("range");
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-'));
            from = Math.min(bytes.length, Integer.parseInt(start.trim()));
        }
        byte[] part = new byte[bytes.length - from];
        System.arraycopy(bytes, from, part, 0, part.length);
        return new ReplacementServer.Response(from == 0 ? 200 : 206, "application/octet-stream", part);
    }

    private static String sum(String old, String value) {
        try {
            return String.valueOf((old == null ? 0 : Long.parseLong(old)) + Long.parseLong(value));
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
