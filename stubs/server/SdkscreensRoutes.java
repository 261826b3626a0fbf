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
 * <li>/llpay/transaction: the card pay service of the quick-pay screens (a billing service, not
 * rebuilt, so a plain stand-in): it checks card numbers against the banks a test gives (the data
 * key "sdkscreens.banks", a JSON array of [card number prefix, bank code, bank name, card type: "0"
 * debit, "1" credit]), lists those banks to the cashier as the supported ones, sends SMS
 * codes (kept in the data key "sdkscreens.sms.NUMBER" as if they had arrived by SMS), keeps the
 * holder's gesture password and id, and answers every payment unpaid, unless a test's own
 * put("sdkscreens.paid", true) says to answer paid.</li>
 * <li>/passport/: the passport server of the sign-in SDK (a sign-in service, not rebuilt, so a plain
 * stand-in): signing in signs in a local account, no outside server. An open id handed over by a
 * provider's sign-in (QQ, Weibo, WeChat code, Facebook, Huawei) or a passport account with its
 * password becomes a passport user, user id "openid@provider" or the account, with a fresh sgid;
 * an account's first password is kept and later ones must match it. Sign-out drops the sgid.</li>
 * <li>/ytmall/transaction: the top-up mall: products for a mobile number by its operator, orders
 * (kept waiting for payment, since the pay service pays nothing) and the order history.</li>
 * </ul>
 */
public final class SdkscreensRoutes {

    /** Device id to its current token, for the analytics endpoints. */
    private static final Map<String, String> DEVICES = new ConcurrentHashMap<String, String>();

    /** Per holder (oid_userno): "id" the id card number, "signs" the gesture, "errors" wrong tries. */
    private static final Map<String, Map<String, String>> HOLDERS = new ConcurrentHashMap<String, Map<String, String>>();
    /** Passport sessions: sgid to the user's info. */
    private static final Map<String, JSONObject> SESSIONS = new ConcurrentHashMap<String, JSONObject>();
    /** Passport accounts: account to the MD5 of its password. */
    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<String, String>();
    /** The mall's orders, each a JSON text, oldest first. */
    private static final List<String> ORDERS = new CopyOnWriteArrayList<String>();

    private SdkscreensRoutes() {
    }

    public static void register(final ReplacementServer server) {
        server.route("POST", "/plus/api/v1/signup", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws JSONException {
                if (isEmpty(request.param("appId")) || isEmpty(request.param("channel"))) {
                    return plusAnswer(403, "应用未登记", null);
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
                    return plusAnswer(404, "设备不存在", null);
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
                    return plusAnswer(404, "设备不存在", null);
                }
                if (!token.equals(request.param("token"))) {
                    return plusAnswer(401, "令牌已过期", null);
                }
                JSONArray events = new JSONArray(request.bodyText());
                List<String> kept = events(server);
                for (int i = 0; i < events.length(); i++) {
                    kept.add(events.getJSONObject(i).toString());
                }
                return plusAnswer(200, null, new JSONObject().put("received", events.length()));
            }
        });
        server.route("POST", "/llpay/transaction", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws JSONException {
                return ReplacementServer.Response.json(pay(server, new JSONObject(request.bodyText())).toString());
            }
        });
        server.route(null, "/passport/", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws JSONException {
                return ReplacementServer.Response.json(passport(request.path, request.params).toString());
            }
        });
        server.route("POST", "/ytmall/transaction", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws JSONException {
                return ReplacementServer.Response.json(mall(server, new JSONObject(request.bodyText())).toString());
            }
        });
    }

    private static JSONObject payAnswer(JSONObject request, String retCode, String retMsg) throws JSONException {
        return new JSONObject().put("ret_code", retCode).put("ret_msg", retMsg)
                .put("transcode", request.optString("transcode"));
    }

    private static Map<String, String> holder(String oidUserNo) {
        Map<String, String> holder = HOLDERS.get(oidUserNo);
        if (holder == null) {
            holder = new ConcurrentHashMap<String, String>();
            HOLDERS.put(oidUserNo, holder);
        }
        return holder;
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static String smsCode(ReplacementServer server, String number) {
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        server.put("sdkscreens.sms." + number, code);
        return code;
    }

    /** The banks a test gave: each [card number prefix, bank code, bank name, card type]. */
    private static JSONArray banks(ReplacementServer server) {
        Object banks = server.data("sdkscreens.banks");
        return banks instanceof JSONArray ? (JSONArray) banks : new JSONArray();
    }

    /** The supported banks of one card type, each once, as the cashier's bank list holds them. */
    private static JSONArray bankList(JSONArray banks, String type) throws JSONException {
        JSONArray list = new JSONArray();
        java.util.Set<String> codes = new java.util.HashSet<String>();
        for (int i = 0; i < banks.length(); i++) {
            JSONArray bank = banks.getJSONArray(i);
            if (type.equals(bank.getString(3)) && codes.add(bank.getString(1))) {
                list.put(new JSONObject().put("bankcode", bank.getString(1)).put("bankname", bank.getString(2)));
            }
        }
        return list;
    }

    /** One transaction of the stand-in card pay service. */
    static JSONObject pay(ReplacementServer server, JSONObject request) throws JSONException {
        String transcode = request.optString("transcode");
        Map<String, String> holder = holder(request.optString("oid_userno"));
        JSONArray banks = banks(server);
        if ("3001".equals(transcode)) {
            // resultList: the holder's bound cards (none: no card is bound here);
            // the supported banks, versioned by their content so a changed list replaces the cached one.
            return payAnswer(request, "0000", "交易成功").put("token", UUID.randomUUID().toString())
                    .put("oid_userno", request.optString("user_id")).put("user_login", request.optString("user_id"))
                    .put("name_goods", request.optString("name_goods")).put("money_order", request.optString("money_order"))
                    .put("no_order", request.optString("no_order")).put("info_order", request.optString("info_order"))
                    .put("dt_order", request.optString("dt_order")).put("mod_passwd", "1")
                    .put("resultList", new JSONArray())
                    .put("bank_version", Integer.toHexString(banks.toString().hashCode()))
                    .put("debit_banklist", bankList(banks, "0")).put("credit_banklist", bankList(banks, "1"));
        }
        if ("3002".equals(transcode)) {
            String card = request.optString("cardno");
            if (card.matches("[0-9]{16,19}") && luhn(card)) {
                for (int i = 0; i < banks.length(); i++) {
                    JSONArray bin = banks.getJSONArray(i);
                    if (card.startsWith(bin.getString(0))) {
                        return payAnswer(request, "000000", "交易成功").put("bankcode", bin.getString(1))
                                .put("bankname", bin.getString(2)).put("cardtype", bin.getString(3));
                    }
                }
            }
            return payAnswer(request, "601502", "卡bin信息不存在");
        }
        if ("3003".equals(transcode)) {
            smsCode(server, request.optString("tno_smscd"));
            return payAnswer(request, "0000", "验证码已发送");
        }
        if ("3004".equals(transcode)) {
            String id = holder.get("id");
            return id != null && id.toUpperCase().endsWith(request.optString("short_idcard").toUpperCase())
                    ? payAnswer(request, "0000", "交易成功") : payAnswer(request, "700204", "身份证号与此卡不符");
        }
        if ("3005".equals(transcode)) {
            holder.put("signs", request.optString("signs"));
            holder.put("errors", "0");
            return payAnswer(request, "0000", "交易成功");
        }
        if ("3006".equals(transcode)) {
            if (request.optString("signs").equals(holder.get("signs"))) {
                holder.put("errors", "0");
                return payAnswer(request, "0000", "交易成功");
            }
            int errors = Integer.parseInt(holder.containsKey("errors") ? holder.get("errors") : "0") + 1;
            holder.put("errors", String.valueOf(errors));
            return payAnswer(request, "700401", "手势密码错误").put("error_count", String.valueOf(errors));
        }
        if ("3007".equals(transcode) || "3008".equals(transcode)) {
            String phone = request.optString("bind_mob");
            if (request.optString("idno").length() > 0) {
                holder.put("id", request.optString("idno"));
            }
            String code = request.optString("verify_code");
            if (code.length() == 0) {
                smsCode(server, phone);
                return payAnswer(request, "888888", "支付申请成功，待验证!");
            }
            if (!code.equals(server.data("sdkscreens.sms." + phone))) {
                return payAnswer(request, "700305", "短信验证码错误");
            }
            if (!Boolean.TRUE.equals(server.data("sdkscreens.paid"))) {
                return payAnswer(request, "1005", "未支付：没有可用的支付服务");
            }
            return payAnswer(request, "0000", "交易成功").put("result_pay", "SUCCESS")
                    .put("oid_paybill", UUID.randomUUID().toString().replace("-", ""));
        }
        return payAnswer(request, "9903", "未知的交易码" + transcode);
    }

    private static String operator(String number) {
        String prefix = number.substring(0, 3);
        if ("130 131 132 145 155 156 166 175 176 185 186".contains(prefix)) {
            return "联通";
        }
        if ("133 149 153 173 177 180 181 189 199".contains(prefix)) {
            return "电信";
        }
        return "移动";
    }

    private static JSONObject passportAnswer(int status, String statusText, JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("status", status).put("statusText", statusText);
        return data == null ? answer : answer.put("data", data);
    }

    private static JSONObject signIn(String userId, String name, String openId) throws JSONException {
        String sgid = UUID.randomUUID().toString().replace("-", "");
        JSONObject user = new JSONObject().put("sgid", sgid).put("userid", userId).put("uniqname", name)
                .put("openid", openId).put("gender", 0);
        SESSIONS.put(sgid, user);
        return passportAnswer(0, "成功", user);
    }

    /** One request of the stand-in passport server. */
    static JSONObject passport(String path, Map<String, String> params) throws JSONException {
        if (path.startsWith("/passport/connect/mobile/")) {
            String provider = path.substring("/passport/connect/mobile/".length());
            String openId = params.get("openid");
            if ("weixin".equals(provider)) {
                openId = params.get("tcode") == null ? null
                        : UUID.nameUUIDFromBytes(params.get("tcode").getBytes()).toString().replace("-", "");
            }
            if (isEmpty(openId) || (!"weixin".equals(provider) && isEmpty(params.get("access_token")))) {
                return passportAnswer(10002, "缺少openid或access_token", null);
            }
            String name = isEmpty(params.get("uniqname")) ? provider + "_" + openId.substring(0, Math.min(6, openId.length()))
                    : params.get("uniqname");
            return signIn(openId + "@" + provider, name, openId);
        }
        if (path.startsWith("/passport/sdk/login")) {
            String account = params.get("acc");
            String password = params.get("pwd");
            if (isEmpty(account) || isEmpty(password)) {
                return passportAnswer(10002, "账号或密码为空", null);
            }
            String known = ACCOUNTS.get(account);
            if (known == null) {
                ACCOUNTS.put(account, password);
            } else if (!known.equals(password)) {
                return passportAnswer(20206, "密码错误", null);
            }
            return signIn(account, account, "");
        }
        JSONObject user = params.get("sgid") == null ? null : SESSIONS.get(params.get("sgid"));
        if (path.startsWith("/passport/sdk/logout")) {
            SESSIONS.remove(String.valueOf(params.get("sgid")));
            return passportAnswer(0, "成功", new JSONObject());
        }
        if (user == null) {
            return passportAnswer(10009, "未登录", null);
        }
        return passportAnswer(0, "成功", new JSONObject(user.toString()));
    }

    /** One transaction of the top-up mall. */
    static JSONObject mall(ReplacementServer server, JSONObject request) throws JSONException {
        String transcode = request.optString("transcode");
        String number = request.optString("mb_cust");
        if ("2020".equals(transcode) || "5020".equals(transcode)) {
            if (!number.matches("1[3-9][0-9]{9}")) {
                return payAnswer(request, "9003", "请输入正确的手机号码");
            }
        }
        if ("2020".equals(transcode)) {
            JSONArray products = new JSONArray();
            for (int face : new int[] {10, 20, 30, 50, 100, 200}) {
                products.put(new JSONObject().put("busi_code", "101001").put("oid_goodsitem", "top-up-" + face)
                        .put("price_goods", String.valueOf(face))
                        .put("money_order", String.format(java.util.Locale.US, "%.2f", face * 0.995)));
            }
            return payAnswer(request, "0000", "交易成功").put("counts", String.valueOf(products.length()))
                    .put("code_prv", "").put("prv_mb", "中国").put("code_belong", operator(number))
                    .put("name_belong", operator(number)).put("productlist", products);
        }
        if ("5020".equals(transcode)) {
            String noOrder = request.optString("no_order");
            if (noOrder.length() == 0) {
                noOrder = String.valueOf(System.currentTimeMillis()) + ORDERS.size();
                String face = request.optString("oid_goodsitem").replace("top-up-", "");
                ORDERS.add(new JSONObject().put("user_id", request.optString("user_id"))
                        .put("own_goods", request.optString("own_goods")).put("no_order", noOrder)
                        // A database timestamp's text, "yyyy-MM-dd HH:mm:ss.0": the bill's detail drops its ".0".
                        .put("dt_order", new java.sql.Timestamp(System.currentTimeMillis() / 1000 * 1000).toString())
                        .put("mb_cust", number).put("price_goods", face)
                        .put("money_order", request.optString("money_order")).put("sta_order", "1").toString());
            }
            JSONObject pay = new JSONObject().put("oid_partner", "201407041000001400").put("no_order", noOrder)
                    .put("dt_order", new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US)
                            .format(new java.util.Date()))
                    .put("name_goods", "话费充值").put("info_order", number)
                    .put("money_order", request.optString("money_order"))
                    .put("notify_url", server.baseUrl() + "/ytmall/notify").put("sign_type", "MD5");
            pay.put("sign", Integer.toHexString(pay.toString().hashCode()));
            return payAnswer(request, "0000", "交易成功").put("orderJsonPay", pay);
        }
        if ("5050".equals(transcode)) {
            JSONArray mine = new JSONArray();
            for (String order : ORDERS) {
                JSONObject json = new JSONObject(order);
                if (json.optString("user_id").equals(request.optString("user_id"))) {
                    json.remove("user_id");
                    mine.put(json);
                }
            }
            int offset = request.optInt("offset"), count = request.optInt("page_count", 20);
            JSONArray page = new JSONArray();
            for (int i = offset; i < mine.length() && i < offset + count; i++) {
                page.put(mine.get(i));
            }
            return payAnswer(request, "0000", "交易成功").put("counts", String.valueOf(mine.length())).put("orderlist", page);
        }
        return payAnswer(request, "9903", "未知的交易码" + transcode);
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
