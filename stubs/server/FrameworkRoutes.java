package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.framework.contact.ContactProtos;
import com.evrovan.valdatra.framework.cronus.protolbuf.Cronus;
import com.evrovan.valdatra.framework.cronus.protolbuf.ProtobufInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

/**
 * The framework part's endpoints on the replacement server (the product's own servers can't be
 * had). The app's requests carry their parameters in "parames", which RequestBuilder encodes with
 * CompositeCodec (Base64 of the text, the native cipher giving its input back); answers are
 * encoded the same way, as the app's HttpClient2 decodes them.
 * /numberQuery: the caller-ID answer for "num", a JSON object as CallerInfoParser reads it, which a
 * test puts under data "framework.caller.NUMBER"; an unknown number gets type -1 (nothing known).
 * /markAccount: one mark of a number ("upload" with its "tag" and "marktime"): the tag joins that
 * number's marks kept under "framework.marks.NUMBER", its time (milliseconds; the time received
 * without one) the same place of "framework.marktimes.NUMBER", and the number joins
 * "framework.marked"; a "cancel" takes the number's last kept mark of that tag away (the number
 * leaves "framework.marked" with its last mark); Result 0 with HelpAmount (marks of that number) and
 * UploadAmount (marks of all numbers); an upload without a tag gets Result 1, unless it is a voice
 * mark (POST with its "audio"), kept with the tag it has. POST /markUpload: the
 * batch of marks the app kept unsent (form field "marks", a JSON array of {num, tag, marktime, ...}
 * in the app's encoding), each with a tag kept the same way; Result 0, or 1 when it holds no batch.
 * Contact backup (the app's signed requests, not checked here): /contactRestore takes the
 * multipart upload whose part "contacts.zip" holds contact.pb, a ContactBook, and keeps it with its
 * count and time (data "framework.contacts"); /contactUpload gives total_contacts and created
 * (ISO 8601, GMT) of the kept backup, 404 with total_contacts 0 when there is none;
 * /contactBackup gives the kept zip back, 404 when there is none.
 * /smsRecognize: the SMS recognition server; it reads the SMS text from the encoded form in the
 * body and answers the verification code it finds (an "intent" of cate "vericode"), else no intent.
 * /markLogin: the "My" tab's mark figures (UploadAmount: the marks kept, HelpAmount: the numbers
 * marked); /markTags: the mark tags a test puts under "framework.markTags" (a list); /bloom: the
 * number-tag filter a test puts under "framework.bloom" (bytes, served at /bloom.file), a hash the
 * app has already meaning no change; /remoteCommand and /remoteSwitch: the values a test puts under
 * "framework.remote.NAME" and "framework.switch.NAME" for the names asked; POST /cityData: for each
 * data set asked whose version differs from the one a test puts under "framework.cityData.KEY"
 * (Object[] {version, bytes}), where to download it (/cityData/KEY), its size and check sum.
 * /dataUpdate: the data sets that ship with the app ("module": their keys and versions), each the same
 * way from data "framework.data.KEY" (downloads under /dataFile/KEY); /dataTemplate: the version of a
 * data set the app applied, kept under "framework.data.applied.KEY".
 * /cronus: the cloud sync of lists and marks (the Cronus protocol buffers, deflated and
 * XOR-enciphered as ProtobufInterface does): it keeps each user's items by data type and version
 * from the commits and answers updates from them.
 */
public final class FrameworkRoutes {
    private FrameworkRoutes() {
    }

    public static void register(final ReplacementServer server) {
        server.route("GET", "/numberQuery", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Object known = server.data("framework.caller." + SearchRoutes.parames(request).get("num"));
                return encoded(known != null ? known.toString() : "{\"status\":0,\"type\":-1}");
            }
        });
        server.route(null, "/markAccount", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Map<String, String> params = SearchRoutes.parames(request);
                String number = params.get("num");
                String tag = params.get("tag") == null ? "" : URLDecoder.decode(params.get("tag"), "UTF-8");
                JSONObject answer = new JSONObject();
                synchronized (server) {
                    if ("cancel".equals(params.get("action"))) {
                        List<String> marks = marks(server, number);
                        int last = marks.lastIndexOf(tag);
                        if (last >= 0) {
                            marks.remove(last);
                            markTimes(server, number).remove(last);
                        }
                        if (marks.isEmpty()) {
                            allNumbers(server).remove(number);
                        }
                    } else if (tag.isEmpty() && request.param("audio") == null) {
                        return encoded(answer.put("Result", 1).toString());
                    } else {
                        keepMark(server, number, tag, params.get("marktime"));
                    }
                    int all = 0;
                    for (String key : allNumbers(server)) {
                        all += marks(server, key).size();
                    }
                    return encoded(answer.put("Result", 0).put("HelpAmount", marks(server, number).size())
                            .put("UploadAmount", all).put("SucceedInfo", tag).toString());
                }
            }
        });
        server.route("POST", "/markUpload", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                String batch = request.param("marks");
                if (batch == null) {
                    return encoded(new JSONObject().put("Result", 1).toString());
                }
                JSONArray marks = new JSONArray(new String(Base64.getMimeDecoder().decode(batch),
                        StandardCharsets.UTF_8));
                synchronized (server) {
                    for (int i = 0; i < marks.length(); i++) {
                        JSONObject mark = marks.getJSONObject(i);
                        if (!mark.optString("tag").isEmpty()) {
                            keepMark(server, mark.optString("num"), mark.optString("tag"), mark.optString("marktime"));
                        }
                    }
                }
                return encoded(new JSONObject().put("Result", 0).toString());
            }
        });
        registerContactBackup(server);
        registerConfig(server);
        server.route("POST", "/smsRecognize", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Map<String, String> sms = form(new String(Base64.getMimeDecoder().decode(request.bodyText().trim()),
                        StandardCharsets.UTF_8));
                return ReplacementServer.Response.json(recognize(sms.get("text")).toString());
            }
        });
        server.route("POST", "/cronus", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Cronus.Body body = Cronus.Body.parseFrom(ProtobufInterface.decryptProto(request.body));
                Cronus.Body.Builder answer = Cronus.Body.newBuilder().setUserName(body.getUserName());
                for (int i = 0; i < body.getCommandContainerCount(); i++) {
                    Cronus.Command command = body.getCommandContainer(i);
                    Cronus.UserDetail.Builder detail = Cronus.UserDetail.newBuilder().setAccountName(body.getUserName());
                    for (Object container : command.getCmdUser().getDetails().getDataWrapperContainerList()) {
                        detail.addDataWrapperContainer(sync(server, body.getUserName(), "commit".equals(command.getCmd()),
                                (Cronus.DataWrapper) container));
                    }
                    answer.addCommandContainer(Cronus.Command.newBuilder().setCmd(command.getCmd())
                            .setCmdUser(Cronus.User.newBuilder().setDetails(detail)));
                }
                return new ReplacementServer.Response(200, "application/octet-stream",
                        ProtobufInterface.encryptProto(answer.build().toByteArray(), 0));
            }
        });
    }

    /**
     * The mark figures, the mark tags, the number-tag filter, the remote settings and the city
     * data sets, each from the data a test gives.
     */
    private static void registerConfig(final ReplacementServer server) {
        server.route("GET", "/markLogin", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                synchronized (server) {
                    int all = 0;
                    for (String number : allNumbers(server)) {
                        all += marks(server, number).size();
                    }
                    return encoded(new JSONObject().put("Result", 0).put("UploadAmount", all)
                            .put("HelpAmount", allNumbers(server).size()).toString());
                }
            }
        });
        server.route("GET", "/markTags", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                Object tags = server.data("framework.markTags");
                return encoded(new JSONObject().put("config", new JSONArray(tags == null ? new ArrayList<String>()
                        : (List<?>) tags)).toString());
            }
        });
        server.route("GET", "/bloom", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                byte[] filter = (byte[]) server.data("framework.bloom");
                JSONObject answer = new JSONObject();
                if (filter == null) {
                    return ReplacementServer.Response.json(answer.put("hash", String.valueOf(request.param("hash"))).toString());
                }
                String hash = HashUtil.md5(filter);
                return ReplacementServer.Response.json(answer.put("hash", hash).put("config", new JSONObject()
                        .put("valid_until", System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000).put("md5", hash)
                        .put("url", base(request) + "/bloom.file")).toString());
            }
        });
        server.route("GET", "/remoteCommand", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                return encoded(new JSONObject().put("status", "ok").put("data",
                        values(server, "framework.remote.", SearchRoutes.parames(request).get("remote_command"))).toString());
            }
        });
        server.route("GET", "/remoteSwitch", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                return encoded(new JSONObject().put("res",
                        values(server, "framework.switch.", SearchRoutes.parames(request).get("keyswitch"))).toString());
            }
        });
        server.route("POST", "/cityData", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                JSONObject asked = new JSONObject(new String(Base64.getMimeDecoder().decode(
                        request.param("message").replace(' ', '+')), StandardCharsets.UTF_8));
                JSONObject answer = new JSONObject();
                for (java.util.Iterator<String> keys = asked.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object[] data = (Object[]) server.data("framework.cityData." + key);
                    if (data == null || data[0].equals(asked.getJSONObject(key).optString("cvers"))) {
                        continue;
                    }
                    byte[] file = (byte[]) data[1];
                    int ends = Math.min(file.length, 64);
                    byte[] sample = new byte[ends * 2];
                    System.arraycopy(file, 0, sample, 0, ends);
                    System.arraycopy(file, file.length - ends, sample, ends, ends);
                    answer.put(key, new JSONObject().put("url", base(request) + "/cityData/" + key).put("size", file.length)
                            .put("date", System.currentTimeMillis() / 1000).put("version", data[0]).put("cvers", data[0])
                            .put("md5", HashUtil.md5(sample)).put("file", ""));
                }
                return encoded(answer.toString());
            }
        });
        server.route("GET", "/cityData/", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                Object[] data = (Object[]) server.data("framework.cityData." + request.path.substring("/cityData/".length()));
                return data == null ? null : range(request, (byte[]) data[1]);
            }
        });
        server.route("GET", "/dataUpdate", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                JSONObject answer = new JSONObject();
                for (Map.Entry<String, String> asked : form(module(request)).entrySet()) {
                    Object[] data = (Object[]) server.data("framework.data." + asked.getKey());
                    if (data != null && !data[0].equals(asked.getValue())) {
                        answer.put(asked.getKey(), resource(base(request) + "/dataFile/" + asked.getKey(), data));
                    }
                }
                return encoded(answer.toString());
            }
        });
        server.route("GET", "/dataFile/", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                Object[] data = (Object[]) server.data("framework.data." + request.path.substring("/dataFile/".length()));
                return data == null ? null : range(request, (byte[]) data[1]);
            }
        });
        server.route("GET", "/dataTemplate", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                JSONObject applied = new JSONObject();
                for (Map.Entry<String, String> version : form(module(request)).entrySet()) {
                    server.put("framework.data.applied." + version.getKey(), version.getValue());
                    applied.put(version.getKey(), version.getValue());
                }
                return encoded(applied.toString());
            }
        });
        server.route("GET", "/bloom.file", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                byte[] filter = (byte[]) server.data("framework.bloom");
                return filter == null ? null : range(request, filter);
            }
        });
    }

    /** The values a test gave under prefix + name, for each name of a comma-separated list. */
    private static JSONObject values(ReplacementServer server, String prefix, String names) throws JSONException {
        JSONObject values = new JSONObject();
        for (String name : names == null ? new String[0] : names.split(",")) {
            Object value = server.data(prefix + name);
            if (value != null) {
                values.put(name, value);
            }
        }
        return values;
    }

    private static String base(ReplacementServer.Request request) {
        return "http://" + request.headers.get("host");
    }

    /** The decoded "module" of a data update request: the data sets' keys and versions, form-encoded. */
    private static String module(ReplacementServer.Request request) {
        return new String(Base64.getMimeDecoder().decode(request.param("module").replace(' ', '+')), StandardCharsets.UTF_8);
    }

    /** Where to download a data set (Object[] {version, bytes}), its size and the check sum of its ends. */
    private static JSONObject resource(String url, Object[] data) throws JSONException {
        byte[] file = (byte[]) data[1];
        int ends = Math.min(file.length, 64);
        byte[] sample = new byte[ends * 2];
        System.arraycopy(file, 0, sample, 0, ends);
        System.arraycopy(file, file.length - ends, sample, ends, ends);
        return new JSONObject().put("url", url).put("size", file.length).put("date", System.currentTimeMillis() / 1000)
                .put("version", data[0]).put("md5", HashUtil.md5(sample)).put("file", "");
    }

    /** The bytes from the start the request's Range header asks for. */
    private static ReplacementServer.Response range(ReplacementServer.Request request, byte[] bytes) {
        String range = request.headers.get("range");
        int from = range == null || !range.startsWith("bytes=") ? 0
                : Math.min(bytes.length, Integer.parseInt(range.substring(6, range.indexOf('-')).trim()));
        return new ReplacementServer.Response(from == 0 ? 200 : 206, "application/octet-stream",
                Arrays.copyOfRange(bytes, from, bytes.length));
    }

    /**
     * One data type of a cronus command. The user's items of that type are kept in order, the
     * n-th being version n: a commit from the latest version adds its items, one from an older
     * version needs an update first; an update answers the items past the version asked.
     */
    @SuppressWarnings("unchecked")
    private static Cronus.DataWrapper sync(ReplacementServer server, String user, boolean commit,
            Cronus.DataWrapper asked) {
        synchronized (server) {
            String key = "framework.cronus." + user + "." + asked.getDataType();
            List<Cronus.Data> kept = (List<Cronus.Data>) server.data(key);
            if (kept == null) {
                kept = new ArrayList<Cronus.Data>();
                server.put(key, kept);
            }
            Cronus.DataWrapper.Builder answer = Cronus.DataWrapper.newBuilder().setDataType(asked.getDataType())
                    .setVersionLower(asked.getVersionLower()).setStatus("ok");
            if (commit && asked.getVersionLower() < kept.size()) {
                answer.setStatus("need update");
            } else if (commit) {
                for (int i = 0; i < asked.getDataChainCount(); i++) {
                    kept.add(Cronus.Data.newBuilder(asked.getDataChain(i)).setDataVersion(kept.size() + 1).build());
                }
            } else {
                for (long version = asked.getVersionLower(); version < kept.size(); version++) {
                    answer.addDataChain(kept.get((int) version));
                }
            }
            return answer.setVersionUpper(kept.size()).build();
        }
    }

    private static void registerContactBackup(final ReplacementServer server) {
        server.route("POST", "/contactRestore", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) throws Exception {
                byte[] zip = part(request, "contacts.zip");
                ZipInputStream entries = zip == null ? null : new ZipInputStream(new ByteArrayInputStream(zip));
                if (entries == null || entries.getNextEntry() == null) {
                    return ReplacementServer.Response.text(400, "no contacts.zip");
                }
                int count = ContactProtos.ContactBook.parseFrom(entries).getContactsCount();
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                iso.setTimeZone(TimeZone.getTimeZone("GMT"));
                JSONObject info = new JSONObject().put("total_contacts", count).put("created", iso.format(new Date()));
                server.put("framework.contacts", new Object[] {zip, info});
                return ReplacementServer.Response.json(info.toString());
            }
        });
        server.route("GET", "/contactUpload", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                Object[] backup = (Object[]) server.data("framework.contacts");
                return backup == null ? new ReplacementServer.Response(404, "application/json", "{\"total_contacts\":0}".getBytes(StandardCharsets.UTF_8))
                        : ReplacementServer.Response.json(backup[1].toString());
            }
        });
        server.route("GET", "/contactBackup", new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response handle(ReplacementServer.Request request) {
                Object[] backup = (Object[]) server.data("framework.contacts");
                return backup == null ? ReplacementServer.Response.text(404, "no backup")
                        : new ReplacementServer.Response(200, "application/zip", (byte[]) backup[0]);
            }
        });
    }

    private static final Pattern CODE_WORD = Pattern.compile("验证码|校验码|动态码|确认码|动态密码|code", Pattern.CASE_INSENSITIVE);
    private static final Pattern CODE = Pattern.compile("(?<![0-9A-Za-z])[0-9]{4,8}(?![0-9A-Za-z])");
    private static final Pattern SIGNATURE = Pattern.compile("【([^】]+)】");

    /**
     * What the recognition server finds in an SMS text: a verification code (a run of 4 to 8
     * digits in a text that speaks of a code, the one nearest after that word) with the sender
     * that signed it in 【】; else no intent.
     */
    private static JSONObject recognize(String text) throws JSONException {
        JSONArray intents = new JSONArray();
        Matcher word = CODE_WORD.matcher(text == null ? "" : text);
        if (word.find()) {
            Matcher code = CODE.matcher(text);
            String found = code.find(word.end()) ? code.group() : code.find(0) ? code.group() : null;
            if (found != null) {
                Matcher signature = SIGNATURE.matcher(text);
                intents.put(new JSONObject().put("cate", "vericode").put("vericode", found)
                        .put("belongs", signature.find() ? signature.group(1) : ""));
            }
        }
        return new JSONObject().put("intent", intents);
    }

    /** The fields of a form-encoded text. */
    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new java.util.HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** The bytes of the multipart body's part with that name, or null. */
    private static byte[] part(ReplacementServer.Request request, String name) throws IOException {
        String type = request.headers.get("content-type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String marker = "--" + type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] body = request.body;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(marker); start >= 0; ) {
            int next = text.indexOf(marker, start + marker.length());
            if (next < 0) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (headersEnd > 0 && headersEnd < next && text.substring(start, headersEnd).contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            start = next;
        }
        return null;
    }

    /** Keeps a mark of number: its tag and its time (milliseconds; now when it names none). */
    private static void keepMark(ReplacementServer server, String number, String tag, String time) {
        List<String> marks = marks(server, number);
        if (marks.isEmpty()) {
            allNumbers(server).add(number);
        }
        marks.add(tag);
        markTimes(server, number).add(time != null && time.matches("\\d+") ? Long.parseLong(time)
                : System.currentTimeMillis());
    }

    @SuppressWarnings("unchecked")
    private static List<String> marks(ReplacementServer server, String number) {
        List<String> marks = (List<String>) server.data("framework.marks." + number);
        if (marks == null) {
            marks = new ArrayList<String>();
            server.put("framework.marks." + number, marks);
        }
        return marks;
    }

    /** The times of the number's kept marks, in the order of its tags. */
    @SuppressWarnings("unchecked")
    private static List<Long> markTimes(ReplacementServer server, String number) {
        List<Long> times = (List<Long>) server.data("framework.marktimes." + number);
        if (times == null) {
            times = new ArrayList<Long>();
            server.put("framework.marktimes." + number, times);
        }
        return times;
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

    private static ReplacementServer.Response encoded(String json) throws JSONException {
        return ReplacementServer.Response.text(200, Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }
}
