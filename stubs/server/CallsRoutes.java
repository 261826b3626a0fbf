package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * The calls part's endpoints on the replacement server (the product's own servers can't be had):
 * binding a number for free calls. /freecallCode makes a fresh 6-digit code for the number, kept
 * under data "calls.code.NUMBER" (no SMS is sent: a test reads it there); /freecallBind trades
 * number and code for a VoIP client account, made once per number and kept under
 * "calls.account.NUMBER"; /freecallBind and /freecallUsedTime give the free minutes the number has
 * used, which a test puts under "calls.used.NUMBER" (none used when absent). Result 0 is success,
 * 1 a missing number, 2 a wrong code.
 */
public final class CallsRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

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
                        }
                        return answer(0, new JSONObject(account.toString()).put("usedTime", used(server, phone)));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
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
