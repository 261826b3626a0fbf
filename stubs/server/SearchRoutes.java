package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The life-search endpoints on the replacement server (the product's search, parcel and order
 * servers can't be had): the number search and its suggestions (/numberSearch, /suggest), parcel
 * tracking (/expressQuery, /expressCompany, /expressUpdatePush), shop and number details
 * (/searchDetail, /recommendDetail, /numDetails), and the order service of the top-up and
 * send-a-parcel screens (/rechargeProduct, /orderCreate, /tokenRefresh, /lifeExpress,
 * /orderCreateRetry, /orderRoot, /orderRootAlt/ID, /orderCancel), and the home's film and food cards
 * (/recordservice/service/movie/latestlist, /recordservice/service/food/list).
 * A test gives the data: the search's entries under "search.entries" (a JSONArray of results as
 * the search server sends them: name, number, place, source, option, detail_id; a search finds
 * those whose name holds its words, in its place when an entry names one), a parcel's record under
 * "express.NUMBER" (a JSONObject with company, state and data, the traces), the parcel companies
 * under "express.products" (a JSONArray of id, name, price, phone), a shop's detail under "poi.ID"
 * and a number's under "poi.number.NUMBER" (the detail's data object), a phone's province under
 * "cell.NUMBER", a city's films under "film.CITY" (a JSONArray of movies as the card reads them: id,
 * title, type, score, photo; onlinestatus "0" for one not yet showing) and its places to eat under
 * "food.CITY" (a JSONArray of title, score, avgPrice, cuisine, district, photo, tuanInfo, and poi,
 * the place's "latitude,longitude": a food list holds those within its radius of the request's
 * poi, with their distance, best score first, a page of resultsize). Parcel orders placed here are
 * kept in the data under "search.orders"; a top-up under "search.topup.CELL", in state "wait" (no
 * payment ever reaches this server).
 * Search, parcel and detail requests carry their parameters in "parames" and are answered in the
 * app's encoding (Base64), as HttpClient2 reads them; suggestions and the order service are plain.
 * Order calls need an "Authorization: Token ..." header; without one they answer 401, error 42.
 */
public final class SearchRoutes {
    /** The face values offered for a top-up, in yuan; the price is 99.5% of the face value. */
    static final int[] FACE_VALUES = {10, 20, 30, 50, 100};

    private static final AtomicInteger ids = new AtomicInteger(1000);

    private SearchRoutes() {
    }

    public static void register(final ReplacementServer server) {
        server.route("GET", "/expressQuery", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Map<String, String> params = parames(request);
                JSONObject record = (JSONObject) server.data("express." + params.get("pack_num"));
                String company = params.get("company");
                if (record == null || (company != null && company.length() > 0
                        && !company.equals(record.optString("company")))) {
                    return encoded(new JSONObject().put("status", 0));
                }
                return encoded(new JSONObject().put("status", 1).put("result", record));
            }
        });
        server.route("GET", "/expressCompany", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                JSONObject record = (JSONObject) server.data("express." + parames(request).get("pack_num"));
                if (record == null) {
                    return encoded(new JSONObject().put("status", 0));
                }
                return encoded(new JSONObject().put("status", 1)
                        .put("result", new JSONArray().put(record.optString("company"))));
            }
        });
        server.route("GET", "/expressUpdatePush", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                int enabled = "1".equals(parames(request).get("push_enabled")) ? 1 : 0;
                return encoded(new JSONObject().put("status", 1).put("result", enabled));
            }
        });
        ReplacementServer.Handler detail = new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Map<String, String> params = parames(request);
                String key = request.path.startsWith("/numDetails") ? "poi.number." + params.get("number")
                        : "poi." + params.get("detail_id");
                JSONObject data = (JSONObject) server.data(key);
                if (data == null) {
                    return encoded(new JSONObject().put("status", "ng"));
                }
                return encoded(new JSONObject().put("status", "ok").put("data", data));
            }
        };
        server.route("GET", "/searchDetail", detail);
        server.route("GET", "/recommendDetail", detail);
        server.route("GET", "/numDetails", detail);

        server.route("GET", "/numberSearch", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Map<String, String> params = parames(request);
                JSONArray found = new JSONArray();
                for (JSONObject entry : entriesMatching(server, params.get("words"))) {
                    String place = params.get("place");
                    if (place == null || place.length() == 0 || entry.optString("place", place).equals(place)) {
                        found.put(entry);
                    }
                }
                return encoded(new JSONObject().put("data", found));
            }
        });
        server.route("GET", "/suggest", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                JSONArray names = new JSONArray();
                for (JSONObject entry : entriesMatching(server, request.param("word"))) {
                    names.put(entry.getString("name"));
                }
                return ReplacementServer.Response.json(names.toString());
            }
        });
        server.route("GET", "/recordservice/service/movie/latestlist", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                JSONArray movies = (JSONArray) server.data("film." + request.param("city"));
                JSONArray showing = new JSONArray();
                for (int i = 0; movies != null && i < movies.length(); i++) {
                    JSONObject movie = movies.getJSONObject(i);
                    if (movie.optString("onlinestatus", "1").equals(request.param("onlinestatus"))) {
                        showing.put(movie);
                    }
                }
                return ReplacementServer.Response.json(new JSONObject().put("movieList", showing).toString());
            }
        });
        server.route("GET", "/recordservice/service/food/list", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                JSONArray places = (JSONArray) server.data("food." + request.param("city"));
                double radius = Double.parseDouble(request.param("radius"));
                List<JSONObject> near = new ArrayList<JSONObject>();
                for (int i = 0; places != null && i < places.length(); i++) {
                    JSONObject place = new JSONObject(places.getJSONObject(i).toString());
                    double distance = metres(request.param("poi"), place.getString("poi"));
                    if (distance <= radius && (!"1".equals(request.param("tuan")) || place.has("tuanInfo"))) {
                        near.add(place.put("distance", String.valueOf(Math.round(distance))));
                    }
                }
                if ("评分最高".equals(request.param("sortprop"))) {
                    near.sort((a, b) -> Double.compare(b.optDouble("score", 0), a.optDouble("score", 0)));
                }
                int size = Integer.parseInt(request.param("resultsize"));
                int from = Integer.parseInt(request.param("page")) * size;
                JSONArray page = new JSONArray();
                for (int i = from; i < near.size() && i < from + size; i++) {
                    page.put(near.get(i));
                }
                return ReplacementServer.Response.json(new JSONObject().put("list", page).toString());
            }
        });
        server.route(null, "/rechargeProduct", new Authorized() {
            @Override
            ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                String cell = request.param("cell");
                String carrier = carrierOf(cell);
                if (carrier == null) {
                    return error(400, 10);
                }
                JSONArray products = new JSONArray();
                for (int face : FACE_VALUES) {
                    products.put(new JSONObject().put("id", carrier + "-" + face).put("name", face + "元话费")
                            .put("credit", String.valueOf(face)).put("price", String.format("%.2f", face * 0.995)));
                }
                Object province = server.data("cell." + cell);
                return ReplacementServer.Response.json(new JSONObject().put("cell", cell)
                        .put("province", province == null ? "" : province).put("carrier", carrier)
                        .put("products", products).toString());
            }
        });
        server.route("POST", "/orderCreateRetry", new Authorized() {
            @Override
            ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                JSONObject product = findProduct(server, request.param("product_id"));
                if (product == null) {
                    return error(400, 10);
                }
                String id = "E" + ids.incrementAndGet();
                String now = String.valueOf(System.currentTimeMillis());
                JSONObject line = new JSONObject().put("id", product.getString("id")).put("name", product.getString("name"));
                for (String field : new String[] {"sender_telphone", "sender_province", "sender_city",
                        "sender_district", "sender_address"}) {
                    line.put(field, request.param(field));
                }
                orders(server).put(id, new JSONObject().put("id", id).put("status", "wait").put("created", now)
                        .put("updated", now).put("products", new JSONArray().put(line)));
                return ReplacementServer.Response.json(new JSONObject().put("order_id", id)
                        .put("total", product.optString("price")).put("order_status", "wait").toString());
            }
        });
        server.route("POST", "/orderCreate", new Authorized() {
            @Override
            ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                String product = request.param("product_id");
                int dash = product == null ? -1 : product.lastIndexOf('-');
                if (dash < 0 || carrierOf(request.param("cell")) == null) {
                    return error(400, 10);
                }
                String id = "T" + ids.incrementAndGet();
                String total = String.format("%.2f", Integer.parseInt(product.substring(dash + 1)) * 0.995);
                String pay = server.baseUrl() + "/pay?transaction_id=" + id;
                String now = String.valueOf(System.currentTimeMillis());
                server.put("search.topup." + request.param("cell"), new JSONObject().put("id", id).put("status", "wait")
                        .put("created", now).put("cell", request.param("cell")).put("product_id", product));
                return ReplacementServer.Response.json(new JSONObject().put("transaction_id", id).put("total", total)
                        .put("notify", new JSONObject().put("alipay", pay + "&by=alipay").put("sohupay", pay))
                        .toString());
            }
        });
        server.route("POST", "/tokenRefresh", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                String refresh = request.param("refresh_token");
                if (refresh == null || refresh.length() == 0) {
                    return error(401, 41);
                }
                long until = System.currentTimeMillis() / 1000 + 30L * 24 * 3600;
                return ReplacementServer.Response.json(new JSONObject().put("token", "t" + refresh.hashCode() + until)
                        .put("refresh_token", refresh).put("valid_util", String.valueOf(until)).toString());
            }
        });
        server.route("GET", "/lifeExpress", new Authorized() {
            @Override
            ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                Object products = server.data("express.products");
                return ReplacementServer.Response.json(new JSONObject()
                        .put("products", products == null ? new JSONArray() : products).toString());
            }
        });
        server.route("GET", "/orderRootAlt/", new Authorized() {
            @Override
            ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                JSONObject order = orders(server).get(request.path.substring("/orderRootAlt/".length()));
                return order == null ? error(404, 20) : ReplacementServer.Response.json(order.toString());
            }
        });
        server.route("GET", "/orderRoot", new Authorized() {
            @Override
            ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                List<JSONObject> list = new ArrayList<JSONObject>(orders(server).values());
                JSONArray array = new JSONArray();
                for (JSONObject order : list) {
                    array.put(order);
                }
                return ReplacementServer.Response.json(new JSONObject().put("orders", array).toString());
            }
        });
        server.route("PUT", "/orderCancel", new Authorized() {
            @Override
            ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                JSONObject order = orders(server).get(request.param("order_id"));
                if (order == null) {
                    return error(404, 20);
                }
                order.put("status", "canceled").put("updated", String.valueOf(System.currentTimeMillis()));
                return ReplacementServer.Response.json(new JSONObject().put("order_id", order.getString("id")).toString());
            }
        });
    }

    /**
     * The decoded "parames" of a parcel or detail request, by name: RequestBuilder sends them as
     * Base64 text (CompositeCodec; the native cipher gives its input back).
     */
    static Map<String, String> parames(ReplacementServer.Request request) {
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

    /** An answer as HttpClient2 reads it, encoded the way its CompositeCodec decodes. */
    static ReplacementServer.Response encoded(JSONObject json) {
        return ReplacementServer.Response.text(200,
                Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The search entries the test gave whose name holds the words (none for no words). */
    static List<JSONObject> entriesMatching(ReplacementServer server, String words) throws JSONException {
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray entries = (JSONArray) server.data("search.entries");
        for (int i = 0; entries != null && words != null && words.length() > 0 && i < entries.length(); i++) {
            if (entries.getJSONObject(i).getString("name").contains(words)) {
                result.add(entries.getJSONObject(i));
            }
        }
        return result;
    }

    /** The distance in metres between two places given as "latitude,longitude". */
    static double metres(String from, String to) {
        String[] a = from.split(",");
        String[] b = to.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(a[0].trim()));
        double lat2 = Math.toRadians(Double.parseDouble(b[0].trim()));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(Double.parseDouble(b[1].trim()) - Double.parseDouble(a[1].trim()));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** An order call: refused with error 42 unless the request carries a token. */
    abstract static class Authorized implements ReplacementServer.Handler {
        @Override
        public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
            String auth = request.headers.get("authorization");
            if (auth == null || !auth.startsWith("Token ") || auth.length() == "Token ".length()) {
                return error(401, 42);
            }
            return answer(request);
        }

        abstract ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception;
    }

    static ReplacementServer.Response error(int status, int code) throws JSONException {
        return new ReplacementServer.Response(status, "application/json; charset=utf-8",
                new JSONObject().put("error", new JSONObject().put("code", code)).toString().getBytes());
    }

    /** The carrier of a mainland mobile number, told by its first three digits; null for others. */
    static String carrierOf(String cell) {
        if (cell == null || !cell.matches("1\\d{10}")) {
            return null;
        }
        int prefix = Integer.parseInt(cell.substring(0, 3));
        switch (prefix) {
            case 134: case 135: case 136: case 137: case 138: case 139: case 147: case 150: case 151:
            case 152: case 157: case 158: case 159: case 178: case 182: case 183: case 184: case 187:
            case 188: case 198:
                return "中国移动";
            case 130: case 131: case 132: case 145: case 155: case 156: case 166: case 175: case 176:
            case 185: case 186:
                return "中国联通";
            case 133: case 149: case 153: case 173: case 177: case 180: case 181: case 189: case 199:
                return "中国电信";
            default:
                return null;
        }
    }

    /** The orders placed since the test's data was last cleared, by id. */
    @SuppressWarnings("unchecked")
    private static synchronized Map<String, JSONObject> orders(ReplacementServer server) {
        Map<String, JSONObject> orders = (Map<String, JSONObject>) server.data("search.orders");
        if (orders == null) {
            orders = new ConcurrentHashMap<String, JSONObject>();
            server.put("search.orders", orders);
        }
        return orders;
    }

    private static JSONObject findProduct(ReplacementServer server, String id) throws JSONException {
        JSONArray products = (JSONArray) server.data("express.products");
        for (int i = 0; products != null && i < products.length(); i++) {
            if (products.getJSONObject(i).getString("id").equals(id)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }
}
