package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The calls part's endpoints on the replacement server (the product's own servers can't be had):
 * binding a number for free calls. /freecallCode makes a fresh 6-digit code for the number, kept
 * under data "calls.code.NUMBER" (no SMS is sent: a test reads it there); /freecallBind trades
 * number and code for a VoIP client account, made once per number and kept under
 * "calls.account.NUMBER"; /freecallBind and /freecallUsedTime give the free minutes the number has
 * used, kept under "calls.used.NUMBER" (none used when absent; a test may put some). /freecallHangUp
 * stands in for the VoIP platform's billing: the VoIP stand-in sends the client account and the
 * "talkTime" (seconds) of each answered call as it hangs up, and the minutes begun are added to the
 * used minutes of the number that account is bound to (Result 1: no such account). Result 0 is success,
 * 1 a missing number, 2 a wrong code. /getLatestSensitiveWord.php gives the words that a custom mark
 * may not hold (comma-separated, put by a test under "calls.sensitiveWords"; none when absent) with
 * their token. /uploadReport takes a report and keeps it in the list under "calls.reports": the
 * 12321 SMS report's "content" (its JSON in the app's encoding, answered in it: status 0, or 1 when
 * the number or message is missing) or the report queue's "message", with the "type" that its encoded
 * "parames" carry (answered "success"). /helpDetail gives the helps of the user's marks (a JSONArray of {num, tag, marktime} that a
 * test puts under "calls.helps") a page at a time, newest first: the "marks" of the page that
 * starts below the time in the request's "token" (the first page without one), and as "timestamp"
 * the token of the next page, -1 after the last; in the app's encoding. /userMarkDetail gives the
 * user's accepted marks in the same form: the numbers FrameworkRoutes' /markAccount keeps marks of,
 * each with the tag and "marktime" of its last kept mark, newest first, from the index in "token"
 * (0 without one; the next page's index as "timestamp"). The kept marks name no user, so the
 * request's "userid" narrows nothing (/markLogin counts them all as the user's too).
 */
public final class CallsRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int PAGE_SIZE = 20;

    private CallsRoutes() {
    }

    public static void register(final ReplacementServer server) {
        server.route("GET", "/freecallCode", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                String phone = request.param("phone");
                if (phone == null || phone.isEmpty()) {
                    return answer(1, null);
                }
                server.put("calls.code." + phone, String.format(Locale.US, "%06d", RANDOM.nextInt(1000000)));
                return answer(0, null);
            }
        });
        server.route("GET", "/freecallBind", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                String phone = request.param("phone");
                if (phone == null || phone.isEmpty()) {
                    return answer(1, null);
                }
                Object code = server.data("calls.code." + phone);
                if (code == null || !code.equals(request.param("code"))) {
                    return answer(2, null);
                }
                synchronized (server) {
                    JSONObject account = (JSONObject) server.data("calls.account." + phone);
                    try {
                        if (account == null) {
                            account = new JSONObject().put("clientId", "fc" + phone)
                                    .put("clientPwd", Long.toHexString(RANDOM.nextLong()));
                            server.put("calls.account." + phone, account);
                            server.put("calls.client." + account.getString("clientId"), phone);
                        }
                        return answer(0, new JSONObject(account.toString()).put("usedTime", used(server, phone)));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
        server.route("GET", "/getLatestSensitiveWord.php", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                Object words = server.data("calls.sensitiveWords");
                String list = words == null ? "" : words.toString();
                try {
                    return ReplacementServer.Response.json(new JSONObject()
                            .put("token", Integer.toHexString(list.hashCode())).put("words", list).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route(null, "/uploadReport", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                String content = request.param("content");
                String message = request.param("message");
                try {
                    if (content != null) {
                        // the 12321 report: its JSON in the app's encoding (Base64; a form turns '+' into ' ')
                        JSONObject report = new JSONObject(new String(Base64.getDecoder().decode(content.replace(' ', '+')),
                                StandardCharsets.UTF_8));
                        if (report.optString("dest_number").isEmpty() || report.optString("content").isEmpty()) {
                            return encoded(new JSONObject().put("status", 1).put("msg", "举报内容为空").toString());
                        }
                        keep(server, report.toString());
                        return encoded(new JSONObject().put("status", 0).toString());
                    }
                    if (message == null || message.isEmpty()) {
                        return ReplacementServer.Response.text(400, "no report");
                    }
                    // the report queue's type travels in the encoded "parames", as RequestBuilder appends it
                    keep(server, SearchRoutes.parames(request).get("type") + ":" + message);
                    return ReplacementServer.Response.text(200, "success");
                } catch (JSONException | IllegalArgumentException e) {
                    return encoded("{\"status\":1,\"msg\":\"举报内容无法读取\"}");
                }
            }
        });
        server.route("GET", "/helpDetail", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                return helps(server, SearchRoutes.parames(request).get("token"));
            }
        });
        server.route("GET", "/userMarkDetail", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                return acceptedMarks(server, SearchRoutes.parames(request).get("token"));
            }
        });
        server.route("GET", "/freecallUsedTime", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                String phone = request.param("phone");
                if (phone == null || phone.isEmpty()) {
                    return answer(1, null);
                }
                try {
                    return answer(0, new JSONObject().put("usedTime", used(server, phone)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        server.route("GET", "/freecallHangUp", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                String clientId = request.param("clientId");
                Object phone = clientId == null ? null : server.data("calls.client." + clientId);
                String talkTime = request.param("talkTime");
                if (phone == null || talkTime == null || !talkTime.matches("\\d+")) {
                    return answer(1, null);
                }
                synchronized (server) {
                    long minutes = (Long.parseLong(talkTime) + 59) / 60;
                    server.put("calls.used." + phone, String.valueOf(used(server, phone.toString()) + minutes));
                }
                return answer(0, null);
            }
        });
    }

    /** The page of helps older than token (all when it is absent), newest first. */
    private static ReplacementServer.Response helps(ReplacementServer server, String token) throws JSONException {
        JSONArray given = (JSONArray) server.data("calls.helps");
        List<JSONObject> helps = new ArrayList<JSONObject>();
        long before = token == null || !token.matches("\\d+") ? Long.MAX_VALUE : Long.parseLong(token);
        for (int i = 0; given != null && i < given.length(); i++) {
            if (given.getJSONObject(i).optLong("marktime") < before) {
                helps.add(given.getJSONObject(i));
            }
        }
        Collections.sort(helps, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("marktime"), a.optLong("marktime"));
            }
        });
        List<JSONObject> page = helps.subList(0, Math.min(PAGE_SIZE, helps.size()));
        return page(page, helps.size() > page.size() ? page.get(page.size() - 1).optLong("marktime") : -1L);
    }

    /** The page of the kept marks (newest first, one a number) from the index in token. */
    @SuppressWarnings("unchecked")
    private static ReplacementServer.Response acceptedMarks(ReplacementServer server, String token) throws JSONException {
        List<JSONObject> marks = new ArrayList<JSONObject>();
        synchronized (server) {
            List<String> numbers = (List<String>) server.data("framework.marked");
            for (int i = numbers == null ? -1 : numbers.size() - 1; i >= 0; i--) {
                List<String> tags = (List<String>) server.data("framework.marks." + numbers.get(i));
                List<Long> times = (List<Long>) server.data("framework.marktimes." + numbers.get(i));
                marks.add(new JSONObject().put("num", numbers.get(i)).put("tag", tags.get(tags.size() - 1))
                        .put("marktime", times.get(times.size() - 1)));
            }
        }
        Collections.sort(marks, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("marktime"), a.optLong("marktime"));
            }
        });
        int from = token == null || !token.matches("\\d+") ? 0 : (int) Math.min(marks.size(), Long.parseLong(token));
        int to = Math.min(from + PAGE_SIZE, marks.size());
        return page(marks.subList(from, to), to < marks.size() ? to : -1L);
    }

    /** A page as PhoneListParser reads it, in the app's encoding: its "marks" and the next page's token. */
    private static ReplacementServer.Response page(List<JSONObject> marks, long next) throws JSONException {
        return encoded(new JSONObject().put("timestamp", next).put("marks", new JSONArray(marks)).toString());
    }

    private static void keep(ReplacementServer server, String report) {
        synchronized (server) {
            @SuppressWarnings("unchecked")
            List<String> reports = (List<String>) server.data("calls.reports");
            if (reports == null) {
                reports = new ArrayList<String>();
                server.put("calls.reports", reports);
            }
            reports.add(report);
        }
    }

    /** An answer in the app's encoding (Base64: the native cipher gives its input back). */
    private static ReplacementServer.Response encoded(String json) {
        return ReplacementServer.Response.text(200,
                Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static int used(ReplacementServer server, String phone) {
        Object used = server.data("calls.used." + phone);
        return used == null ? 0 : Integer.parseInt(used.toString());
    }

    private static ReplacementServer.Response answer(int result, JSONObject body) {
        try {
            return ReplacementServer.Response.json((body == null ? new JSONObject() : body).put("Result", result).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
