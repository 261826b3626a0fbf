/*
 * Turns text typed or received in the app into compact binary requests for two remote services,
 * spelling correction and smart reply, and hands the parsed answers back through listener
 * callbacks. Callers use the singleton's sendValidRequest or sendReplyRequest, which debounce
 * through a Handler. The Handler encodes the text in processSendRequest, postHttpRequest runs the
 * POST on a pooled thread, and a success message comes back to the Handler, where handleRespond
 * routes the bytes to the correction parser or the reply parser. Correction answers are also
 * cached per request text, so a repeated text skips the network. The static show methods update
 * popups from these results, and the save…Log methods append formatted event lines to the database
 * log.
 */
package com.dramelix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.dramelix.SmsHelper;
import com.dramelix.bean.MsgNode;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.report.KpiManager;
import com.dramelix.widget.QuickTypePopup;
import com.dramelix.widget.SuggestionPopup;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * One instance holds the state that the request and response paths share: the listener fields, the
 * correction cache and the clock used to drop stale answers.
 */
public class QuickTypeHelper {
    private static final String HTTP_CONTENT_CHARSET = "ISO-8859-1";
    // 从连接池获取连接的超时时间
    private static final long CONN_MAX_TIME_OUT = 1000;
    // 分别是智能回复和纠错功能的Http接口
    private static final String REQUEST_URL_REPLY = "https://quicktype.example/quicktype.php?h=123456789&v=6.5&ip=0.0.0.0&app=com.sg.valdatra&long=116.339&lat=39.998";
    private static final String REQUEST_URL_VALID = "https://speller.example/swc.php?h=123456789&v=6.5&ip=0.0.0.0&app=com.tencent.mobileqq&type=message&long=116.339&lat=39.998";
    /**
     * Handler message codes. The first two report the HTTP outcome. The 3000x codes start a
     * request and, carried in arg1 of a success message, tell handleRespond which parser to use.
     */
    private static final int Msg_Send_Request_Succ = 10000;
    private static final int Msg_Send_Request_Fail = 20000;
    private static final int Msg_Send_Valid_Body = 30001;
    private static final int Msg_Send_Reply_Body = 30002;
    private static final String TAG = "LingHelper";

    /**
     * A single pooled client, built lazily by getHttpClient and shared by every worker thread.
     */
    private static HttpClient httpClient = null;
    private static QuickTypeHelper instance = null;

    /** 纠错功能结果 */
    public static interface ValidListener {
        /**
         * 显示纠错功能结果
         * 
         * @param list
         *            all item result
         */
        public void showValidRespond(ArrayList<ValidItem> list);
    }

    /** 智能回复结果 */
    public static interface ReplyListener {
        /** 显示智能回复结果 */
        public void showReplyRespond(ReplyResult result);
    }

    /** 纠错改变后的列表项 */
    public static final class ValidItem {
        public String source = null; // 原词
        public String corrected = null; // 变化后的词
        /**
         * Position and length in characters within the checked text, halved from the server's byte
         * counts.
         */
        public int pos = 0;
        public int len = 0;
    }

    /** 智能回复结果 */
    public static final class ReplyResult {
        public String[] words = null; // 智能回复结果
        public int id = 0; // 智能回复索引
    }

    /** HTTP返回值封装 */
    public static final class HttpResult {
        /**
         * Carries one successful answer from the worker thread to the Handler: the raw response
         * bytes, the request text (the cache key for corrections), the caller's tag and the send
         * time.
         */
        byte[] data;
        String body;
        String tag;
        long timestamp;
    }

    /**
     * Only getInstance constructs it, so there is a single Handler and a single cache.
     */
    private QuickTypeHelper() {
    }

    /**
     * Built with no Looper argument, so it is bound to the Looper of the thread that first calls
     * getInstance; that thread must have a Looper. All parsing, caching and listener callbacks
     * below run on it, and posting to it is what moves results off the worker thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger2.warn(TAG, "mHelperHandler handleMessage id=" + msg.what);
            switch (msg.what) {
                case Msg_Send_Request_Succ: // 返回成功
                    Logger2.warn(TAG, "handleMessage Msg_Send_Request_Succ");
                    handleRespond(msg);
                    break;
                case Msg_Send_Request_Fail: // 返回失败
                    Logger2.warn(TAG, "handleMessage Msg_Send_Request_Fail");
                    break;
                case Msg_Send_Valid_Body: // 发送纠错请求
                    Logger2.warn(TAG, "handleMessage Msg_Send_Valid_Body");
                    // Correction requests carry no tag, so postHttpRequest gets an empty tag for
                    // them.
                    String msgId = "";
                    processSendRequest(msgId, (String) msg.obj, msg.what);
                    break;
                case Msg_Send_Reply_Body: // 发送智能回复请求
                    Logger2.warn(TAG, "handleMessage Msg_Send_Reply_Body");
                    // Reply requests use the node's address as the tag that later appears in the
                    // qa log line.
                    MsgNode node = (MsgNode) msg.obj;
                    processSendRequest(node.address, node.body, msg.what);
                    break;
                default:
                    break;
            }
        }

    };

    ReplyListener replyListener;
    ValidListener validListener;

    /** 成功返回后进行处理 */
    protected void handleRespond(Message msg) {
        Logger2.warn(TAG, "parseRespondData In");
        if (msg.arg1 == Msg_Send_Valid_Body) {
            processValidData(msg.obj); // 纠错功能
        } else {
            processReplyData(msg.obj); // 智能回复
        }
    }

    /**
     * A parse failure leaves result null. It is still logged, with a 0 count, but it is not passed
     * to the listener.
     */
    private void processReplyData(Object msg) {
        Logger2.warn(TAG, "processReplyHttpData In");
        HttpResult httpResult = (HttpResult) msg;
        String body = httpResult.body;
        byte[] value = httpResult.data;
        ReplyResult result = null;
        try {
            result = parseReplyData(value);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        saveQuickShowLog(httpResult.tag, body, result);
        if (result != null && replyListener != null) {
            replyListener.showReplyRespond(result);
        }
    }

    // 解析智能回复数据：首字节为总长度，候选词为GBK编码并以\t分隔，其后一字节为索引
    private ReplyResult parseReplyData(byte[] value) throws UnsupportedEncodingException {
        ReplyResult result = null;
        Logger2.warn(TAG, "parseReplyHttpData In");
        if (value != null && value.length != 0 && value[0] != 0) {
            // The first byte is a total length; subtracting four gives the text byte count. For
            // example, value[0]=10 gives len 6, text in bytes 2 to 7 and the index at byte 8, so
            // at least 9 bytes are needed. Bytes are signed, so a first byte above 127 makes len
            // negative and the method returns null.
            int len = value[0] - 4;
            if (len > 0 && len + 2 < value.length) {
                String words = new String(value, 2, len, "gbk");
                byte id = value[len + 2];
                Logger2.error(TAG, "parseReplyHttpData word=" + words + " id=" + (int) id);
                if (!TextUtils.isEmpty(words)) {
                    result = new ReplyResult();
                    // Candidates are tab separated. An empty decoded string gives no result rather
                    // than an array holding one empty word.
                    result.words = words.split("\t");
                    result.id = id;
                }
            }
        } else {
            Logger2.error(TAG, "parseReplyHttpData No Data!!!!!!!!!!!!!!!");
        }
        return result;
    }

    /**
     * Shared sentinel stored for texts whose answer had no candidates. ValidItem does not override
     * equals, so processSendRequest recognizes it by identity.
     */
    private static ValidItem emptyItem = new ValidItem();
    /**
     * Maps each request text to its first candidate. It is created on the first save, entries are
     * only ever added, and it is read only for correction requests.
     */
    private HashMap<String, ValidItem> localItems;

    private void saveLocalValidItem(String body, ArrayList<ValidItem> list) {
        Logger2.warn(TAG, "saveLocalValidItem In");
        if (localItems == null) {
            localItems = new HashMap<String, ValidItem>();
        }
        // Parsed lists start with two header entries, so index 2 is the first candidate when one
        // exists. Only that candidate is kept, which is why a cache hit shows at most one
        // suggestion.
        if (list.size() > 2) {
            Logger2.warn(TAG, "saveLocalValidItem put body=" + body + " list");
            localItems.put(body, list.get(2));
        } else {
            localItems.put(body, emptyItem);
        }
    }

    /**
     * Accepts either a raw HttpResult from the network or a list rebuilt from the cache. Only the
     * HttpResult path is timestamp-checked, logged and cached, because body stays null on the
     * cache path.
     */
    private void processValidData(Object msg) {
        Logger2.warn(TAG, "processValidHttpData In");
        ArrayList<ValidItem> result = null;
        String body = null;
        if (msg instanceof HttpResult) {// 普通的服务器请求逻辑
            Logger2.warn(TAG, "processValidHttpData going to parse");
            HttpResult httpResult = (HttpResult) msg;
            body = httpResult.body;
            // Answers are stamped with their send time, so an answer to a request sent before the
            // last handled one is dropped. For example, if requests sent at t=100 and t=200 return
            // in reverse order, the t=100 answer is ignored. Equal stamps both pass.
            if (httpResult.timestamp < lastValidTime) {
                return;
            }
            lastValidTime = httpResult.timestamp;
            byte[] value = httpResult.data;
            try {
                result = parseValidData(value);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (msg instanceof ArrayList<?>) {// 本地数据逻辑
            Logger2.warn(TAG, "processValidHttpData local item");
            result = (ArrayList<ValidItem>) msg;
        }
        // Logging happens before the null check; saveCorrectShowLog itself skips null bodies and
        // empty lists.
        saveCorrectShowLog(body, result);
        if (result != null && validListener != null) {
            if (body != null) {
                saveLocalValidItem(body, result);
            }
            validListener.showValidRespond(result);
        }
    }

    // 生成请求字节流并发送请求
    protected void processSendRequest(String tag, String body, int send_body) {
        Logger2.warn(TAG, "processSendRequest body=" + body + "what=" + send_body);
        if (!TextUtils.isEmpty(body)) {
            // The cache short-circuits only correction requests, and only after something has been
            // saved.
            if (send_body == Msg_Send_Valid_Body && localItems != null) {
                ValidItem item = localItems.get(body);
                if (item != null) {
                    // A real cached item is placed after two empty placeholders to match the
                    // parser's list shape. showValidRespond can then drop the first two entries as
                    // usual, and its contains check on an empty source passes for any non-empty
                    // text.
                    if (!item.equals(emptyItem)) {
                        Logger2.warn(TAG, "processSendRequest LOCAL ITEM");
                        ArrayList<ValidItem> list = new ArrayList<ValidItem>();
                        ValidItem placeholder = new ValidItem();
                        placeholder.source = "";
                        list.add(placeholder);
                        list.add(placeholder);
                        list.add(item);
                        processValidData(list);
                        return;
                    } else {
                        // The sentinel means the server had no correction for this exact text, so
                        // the listener is told to clear and no request is sent.
                        validListener.showValidRespond(null);
                        return;
                    }
                }
            }

            // Request layout: two bytes for the total length; then, for each '#'-separated piece,
            // a length byte, a zero byte and the piece's UTF-16 bytes; then one XOR check byte.
            int inx = 2;
            byte[] posValid = new byte[2048];
            byte[] tem = null;
            String strItem = null;
            // Pieces that encode to no bytes are skipped entirely, header included.
            String[] data = body.split("#");
            int len = data.length;
            int totalLen = 0;
            // 逐段写入字符串头部和UTF16内容（去掉BOM）
            for (int i = 0; i < len; i++) {
                strItem = data[i];
                try {
                    // Java's UTF-16 encoder writes a two-byte byte order mark first. That is why
                    // the copy below starts at index 2 and the lengths subtract 2.
                    tem = strItem.getBytes("utf16");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    tem = null;
                }
                if (tem != null && tem.length > 0) {
                    addStringHeader(posValid, inx, tem);
                    inx += 2;
                    // Worked case for a single piece "hi": six UTF-16 bytes, header 4,0 at indexes
                    // 2 and 3, inx becomes 4, the payload is copied to 4..7, and inx ends at 8.
                    totalLen = tem.length - 2 + inx;
                    for (int ch = 2; ch < tem.length; ch++) {
                        // Writes past the 2048-byte buffer are skipped, while inx still counts
                        // them.
                        if (ch + inx - 2 < posValid.length) {
                            posValid[ch + inx - 2] = tem[ch];
                        }
                    }
                    inx = totalLen;
                }
            }
            // 添加其他部分
            if (inx > 2) {
                // Continuing "hi": byte 0 becomes 9, the length including the check byte; the XOR
                // of bytes 0..7 goes to byte 8; and 9 bytes are sent. Only the low eight bits of
                // the total are stored.
                posValid[0] = (byte) (inx + 1);
                posValid[1] = 0;
                addCheckValue(posValid, inx);
                inx++;
            }
            // If no piece produced bytes, inx stays 2 and two zero bytes are posted with no check
            // byte.
            byte[] body2 = new byte[inx];
            for (int i = 0; i < body2.length && i < posValid.length; i++) {
                body2[i] = posValid[i];
            }
            postHttpRequest(tag, body, body2, send_body);
        }
    }

    /**
     * Expects single-byte counts, each followed by a skipped byte: a length header, then an
     * optional original-word block (UTF-16 text, then GBK text), then a candidate count. Each
     * candidate has a position, a length, the UTF-16 source and a length-prefixed UTF-16
     * correction. Returns a list whose first two entries describe the original word and whose
     * remaining entries are candidates, or null on any bounds failure.
     */
    protected ArrayList<ValidItem> parseValidData(byte[] value) throws UnsupportedEncodingException {
        Logger2.warn(TAG, "parseValidHttpData In");
        // The whole array must be exactly three bytes longer than its first byte. For example,
        // value[0]=5 accepts only an 8-byte array, and a first byte above 127 reads as negative
        // and is rejected.
        if (value == null || value.length == 0 || value.length > 0 && value[0] <= 0
                || value.length != value[0] + 3) {
            Logger2.error(TAG, "parseValidHttpData No / Error Data!!!!!!!!!!!!!!!");
            return null;
        }
        int offset = 0;
        String strChCurOrg = null;
        String strChCurCor = null;
        ValidItem item = null;
        ArrayList<ValidItem> listQueue = new ArrayList<ValidItem>();
        byte tail = 0;
        // The first byte was already checked above; tail is reused below for each of the following
        // counts.
        tail = value[offset++];
        offset++;// 屏敝第一个语义位
        // 附加长度
        int additionalLen = 0;
        additionalLen = value[offset++];
        offset++;
        if (additionalLen > 0) { // 列表第一个为原词
            // The extra odd byte is checked because swapBytePairs works in pairs and touches one
            // byte past an odd length.
            if (!hasBytes(value, offset, additionalLen + (additionalLen & 1))) {
                Logger2.error(TAG, "parseValidHttpData Error Data!!!!!!!!!!!!!!!");
                return null;
            }
            // Pairs are swapped in place, which changes the response array. This turns
            // little-endian bytes into big-endian, which Java's UTF-16 decoder assumes when no
            // byte order mark is present.
            swapBytePairs(value, offset, additionalLen);
            strChCurOrg = new String(value, offset, additionalLen, "utf16");
            offset += additionalLen;
            Logger2.error(TAG, "parseValidHttpData print word =" + strChCurOrg);
            if (!TextUtils.isEmpty(strChCurOrg)) {
                item = new ValidItem();
                item.source = strChCurOrg;
                listQueue.add(item);
            }
            if (!hasBytes(value, offset, 2)) {
                Logger2.error(TAG, "parseValidHttpData Error Data!!!!!!!!!!!!!!!");
                return null;
            }
            tail = value[offset++];
            offset++;
            if (!hasBytes(value, offset, tail)) {
                Logger2.error(TAG, "parseValidHttpData Error Data!!!!!!!!!!!!!!!");
                return null;
            }
            // The second original-word entry is GBK text of tail bytes, not UTF-16, so it is
            // neither swapped nor padded.
            strChCurOrg = new String(value, offset, tail, "gbk");
            offset += tail;
            Logger2.error(TAG, "parseValidHttpData print wordLink =" + strChCurOrg);
            if (!TextUtils.isEmpty(strChCurOrg)) {
                item = new ValidItem();
                item.source = strChCurOrg;
                listQueue.add(item);
            }
        } else { // 没有原词时用两个空项占位
            // The same empty item is added twice so callers can still treat the first two entries
            // as the header. When the block is present but a decoded text is empty, fewer than two
            // header entries are added.
            item = new ValidItem();
            item.source = "";
            listQueue.add(item);
            listQueue.add(item);
        }
        // 候选词信息
        if (!hasBytes(value, offset, 2)) {
            Logger2.error(TAG, "parseValidHttpData Error Data!!!!!!!!!!!!!!!");
            return null;
        }
        // Count of candidates. A count above 127 reads as negative, and the loop below then runs
        // zero times.
        tail = value[offset++];
        // 屏敝第一个语义位
        offset++;
        int iVal = 0;
        if (tail > 0) {
            for (int inx = 0; inx < tail; inx++) {
                // 候选词
                item = new ValidItem();
                // The position byte, a skipped byte, the length byte and another skipped byte must
                // all be present before they are read.
                if (!hasBytes(value, offset, 4)) {
                    Logger2.error(TAG, "parseValidHttpData Error Data!!!!!!!!!!!!!!!");
                    return null;
                }
                // 位置
                item.pos = value[offset++] / 2;
                offset++;
                // 长度
                iVal = value[offset++];
                // Positions and lengths arrive as UTF-16 byte counts and are halved to character
                // counts. For example, position byte 6 and length byte 4 give pos 3 and len 2.
                item.len = iVal / 2;
                offset++;

                if (!hasBytes(value, offset, iVal + (iVal & 1))) {
                    Logger2.error(TAG, "parseValidHttpData Error Data!!!!!!!!!!!!!!!");
                    return null;
                }
                swapBytePairs(value, offset, iVal);
                strChCurOrg = new String(value, offset, iVal, "utf16");
                offset += iVal;
                Logger2.error(TAG, "parseValidHttpData print item1 =" + strChCurOrg);
                // 纠正后的词
                if (!hasBytes(value, offset, 2)) {
                    Logger2.error(TAG, "parseValidHttpData Error Data!!!!!!!!!!!!!!!");
                    return null;
                }
                iVal = value[offset++];
                // 屏敝第一个语义位
                offset++;
                if (!hasBytes(value, offset, iVal + (iVal & 1))) {
                    Logger2.error(TAG, "parseValidHttpData Error Data!!!!!!!!!!!!!!!");
                    return null;
                }
                swapBytePairs(value, offset, iVal);
                strChCurCor = new String(value, offset, iVal, "utf16");
                offset += iVal;
                Logger2.error(TAG, "parseValidHttpData print item2 =" + strChCurCor);
                // A candidate missing either text is dropped silently rather than failing the
                // whole answer.
                if (!TextUtils.isEmpty(strChCurOrg) && !TextUtils.isEmpty(strChCurCor)) {
                    item.source = strChCurOrg;
                    item.corrected = strChCurCor;
                    Logger2.error(TAG, "parseValidHttpData print item.mPos =" + item.pos);
                    Logger2.error(TAG, "parseValidHttpData print item.mLen =" + item.len);
                    Logger2.error(TAG, "parseValidHttpData print item.mSource =" + item.source);
                    Logger2.error(TAG, "parseValidHttpData print item.mCorrected ="
                            + item.corrected);
                    listQueue.add(item);
                }
            }
        }
        return listQueue;
    }

    /**
     * Checks that len bytes starting at offset fit inside data. Negative counts read from signed
     * bytes fail here.
     */
    private static boolean hasBytes(byte[] data, int offset, int len) {
        return offset >= 0 && len >= 0 && offset + len <= data.length;
    }

    // 字节交换
    public void swapBytePairs(byte[] data, int pos, int len) {
        byte tmp;
        // Swaps bytes i and i+1 for i = 0, 2, 4 … below len, so an odd len also swaps byte len-1
        // with byte len. Callers must make sure that byte exists.
        for (int i = 0; i < len; i += 2) {
            tmp = data[i + pos];
            data[i + pos] = data[i + 1 + pos];
            data[i + 1 + pos] = tmp;
        }
    }

    /**
     * Send time of the newest correction answer accepted so far. It is read and written only on
     * the Handler's thread.
     */
    private long lastValidTime = 0;
    /**
     * Each postHttpRequest runs on this pool, so several requests can be in flight at once and
     * their answers may return out of order.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Lazy singleton guarded by the class lock. The first call fixes which thread's Looper the
     * Handler uses.
     */
    public static final synchronized QuickTypeHelper getInstance() {
        if (instance == null) {
            instance = new QuickTypeHelper();
        }
        return instance;
    }

    /**
     * Builds the shared client. It waits up to one second for a pooled connection and 20 seconds
     * to connect and to read, uses HTTP/1.1 with the Expect: 100-continue handshake, and registers
     * the default plain and TLS socket factories on ports 80 and 443.
     */
    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            BasicHttpParams params = new BasicHttpParams();
            ConnManagerParams.setTimeout(params, CONN_MAX_TIME_OUT);
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP_CONTENT_CHARSET);
            HttpProtocolParams.setUseExpectContinue(params, true);
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ThreadSafeClientConnManager conman = new ThreadSafeClientConnManager(params, schReg);
            httpClient = new DefaultHttpClient(conman, params);
        }
        return httpClient;
    }

    // 发送Http请求
    public boolean postHttpRequest(final String tag, final String body, final byte[] value,
            final int what) {
        // Everything inside runs on a pool thread; results come back only through handler
        // messages.
        Runnable runnable = new Runnable() {

            public void run() {
                Logger2.error(TAG, "postHttpQuest body=" + value + "what=" + what);
                String REQUEST_URL;
                // Any code other than the correction code goes to the reply service, mirroring
                // handleRespond.
                if (what == Msg_Send_Valid_Body) {
                    REQUEST_URL = SmsHelper.onServer(REQUEST_URL_VALID);
                } else {
                    REQUEST_URL = SmsHelper.onServer(REQUEST_URL_REPLY);
                }
                HttpPost request = new HttpPost(REQUEST_URL);
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
                // The request-level params here hold only a 20-second connection timeout.
                request.setParams(httpParameters);
                // Taken before the call so the stamp reflects send order, which processValidData
                // uses to drop stale answers.
                long timestamp = System.currentTimeMillis();
                try {
                    request.setEntity(new ByteArrayEntity(value));
                    HttpClient httpClient = getHttpClient();

                    HttpResponse response = httpClient.execute(request);

                    Logger2.error(TAG, "postQuest response code ="
                            + response.getStatusLine().getStatusCode());
                    // A non-200 status sends no message at all, so the listener is never called
                    // for it.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        byte[] value = EntityUtils.toByteArray(response.getEntity());
                        Logger2.error(TAG, "Server reponse body =" + new String(value));
                        Message msg = new Message();
                        // arg1 keeps the request type so handleRespond can pick the parser.
                        msg.arg1 = what;
                        msg.what = Msg_Send_Request_Succ;
                        HttpResult result = new HttpResult();
                        result.timestamp = timestamp;
                        result.body = body;
                        result.data = value;
                        result.tag = tag;
                        msg.obj = result;

                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Logger2.error(TAG, "Server reponse ERRORRRRRRRRRRRRRRRRRR");
                    e.printStackTrace();
                    // The Handler only logs the failure code; no listener is notified.
                    handler.sendEmptyMessage(Msg_Send_Request_Fail);
                }
            }
        };
        executor.execute(runnable);
        // Returns true as soon as the task is queued, whatever the outcome.
        return true;
    }

    // 外部接口
    /** 发送纠错请求 */
    public void sendValidRequest(String body, ValidListener listener) {
        Logger2.warn(TAG, "sendValideRequest In");
        // With no network the call does nothing, leaving the listener and any pending request as
        // they were.
        if (checkConnStatus()) {
            this.validListener = listener;
            // Removing the pending message and posting a new one 300 ms later debounces typing, so
            // only the last text in a burst is sent. The listener field above is replaced for
            // every answer, including ones already in flight.
            handler.removeMessages(Msg_Send_Valid_Body);
            Message msg = new Message();
            msg.what = Msg_Send_Valid_Body;
            msg.obj = body;
            handler.sendMessageDelayed(msg, 300);
        }
    }

    /** 发送移动通信智能回复服务,生成相应的字节流数据并发送相应的请求服务字节流数据 */
    public void sendReplyRequest(MsgNode node, ReplyListener listener) {
        Logger2.warn(TAG, "sendReplyRequest In");
        if (checkConnStatus()) {
            this.replyListener = listener;
            handler.removeMessages(Msg_Send_Reply_Body);
            Message msg = new Message();
            msg.what = Msg_Send_Reply_Body;
            msg.obj = node;
            // Same debounce with a 100 ms delay, so only the latest node is sent.
            handler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * XORs the first inx bytes and stores the result at index inx, which the caller must then
     * count into the sent length. The write is skipped if inx is past the end of the buffer.
     */
    private void addCheckValue(byte[] msgBody, int inx) {
        Logger2.warn(TAG, "addCheckValue inx=" + inx);
        // 进行异或校验,最后一位为check value
        int check = 0;
        for (int i = 0; i < inx; i++) {
            if (i < msgBody.length) {
                check ^= msgBody[i];
            }
        }
        Logger2.warn(TAG, "addCheckValue check=" + Integer.toHexString(check));
        if (inx < msgBody.length) {
            msgBody[inx] = (byte) check;// 添加校验位
        }
    }

    /**
     * Writes the piece's byte count minus the two-byte byte order mark as one byte, followed by 0.
     * For example, six encoded bytes give the header 4,0. Only the low eight bits of the count are
     * kept.
     */
    private void addStringHeader(byte[] content, int pos, byte[] tem) {
        Logger2.warn(TAG, "addStringHeader In");
        byte mLen = (byte) (tem.length - 2);
        if (pos + 1 < content.length) {
            content[pos] = mLen;
            content[pos + 1] = 0;
        }
    }

    /**
     * Replaces the popup's contents with the new reply and shows or refreshes it, anchored to the
     * edit field. A null or empty result leaves the popup untouched.
     */
    public static void showQuickTypeRespond(Context context, QuickTypePopup popUpWindow,
            EditText et, ReplyResult result) {
        Logger2.warn(TAG, "showQuickTypeRespond In");
        if (result != null && result.words != null && result.words.length != 0) {
            popUpWindow.clear();
            popUpWindow.addItem(result, et);
            KpiManager.getInstance().removeKpiAsync("AEN");

            if (!popUpWindow.isShowing()) {
                Logger2.warn(TAG, "showQuickTypeRespond add item succ and show");
                popUpWindow.show(et);
            } else {
                Logger2.warn(TAG, "showQuickTypeRespond add item succ and update");
                popUpWindow.update();
            }
        }

    }

    public static void showValidRespond(Context context, SuggestionPopup popUpWindow, EditText et,
            ArrayList<ValidItem> result) {
        Logger2.warn(TAG, "showValidRespond In");
        // Null comes from a cached no-candidate answer. The popup is closed and the text is set
        // again from its plain string, which drops any spans, and the cursor is put back at the
        // old selection end.
        if (result == null || result.size() < 2) {
            Logger2.warn(TAG, "showValidRespond CACHED NULL ITEM and dismiss!!!!");
            if (popUpWindow.isShowing()) {
                popUpWindow.dismiss();
                int ss = et.getSelectionEnd();
                et.setText(et.getText().toString());
                et.setSelection(ss);
            }
        } else {
            Editable editable = et.getText();
            String correctSrc = result.get(0).source;
            String corrected = null;
            // An answer whose original word is no longer in the field is ignored.
            if (editable == null || editable.length() == 0
                    || !editable.toString().contains(correctSrc)) {
                Logger2.warn(TAG, "showValidRespond In Edit is EMPTY!!!");
                return;
            }
            // The second header entry is the replacement for the whole original. setCorrection
            // runs only when both parts are non-empty, so placeholder headers skip it.
            corrected = result.get(1).source;
            if (!TextUtils.isEmpty(corrected) && !TextUtils.isEmpty(correctSrc)) {
                popUpWindow.setCorrection(correctSrc, corrected);
            }
            // Removing both header entries changes the caller's list, leaving only candidates.
            result.remove(0);
            result.remove(0);
            if (result.size() > 0) {
                Logger2.warn(TAG, "showValidRespond Going to add item and reset once");

                popUpWindow.clear();
                boolean addSuccess = false;
                for (int i = 0; i < result.size(); i++) {
                    addSuccess = popUpWindow.addItem(result.get(i), et);
                }
                // addSuccess holds only the last addItem result, so the popup is shown when the
                // final candidate is accepted.
                if (addSuccess) {
                    Logger2.warn(TAG, "showValidRespond add item succ");
                    if (!popUpWindow.isShowing()) {
                        Logger2.warn(TAG, "showValidRespond add item succ and show");
                        popUpWindow.show(et);
                    } else {
                        Logger2.warn(TAG, "showValidRespond add item succ and update");
                        popUpWindow.update();
                    }
                } else {
                    Logger2.warn(TAG, "showValidRespond add item fail");
                    if (popUpWindow.isShowing()) {
                        Logger2.warn(TAG, "showValidRespond add item succ and close");
                        popUpWindow.dismiss();
                        int ss = et.getSelectionEnd();
                        et.setText(et.getText().toString());
                        et.setSelection(ss);
                    }
                }
            } else {
                Logger2.warn(TAG, "showValidRespond No item and going to dismiss");
                if (popUpWindow.isShowing()) {
                    int ss = et.getSelectionEnd();
                    et.setText(et.getText().toString());
                    et.setSelection(ss);
                    popUpWindow.dismiss();
                }
            }
        }
    }

    /**
     * Returns true when Wi-Fi is connected or connecting, or when mobile data is connected or
     * connecting and Wi-Fi info exists but is not. For example, with mobile connected and no Wi-Fi
     * info at all, it returns false.
     */
    private static boolean checkConnStatus() {// 检测联网状态
        Logger2.error(TAG, "checkConnStatus In");
        ConnectivityManager conMan = (ConnectivityManager) SmsHelper.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean connFlag = true;
        NetworkInfo wifiNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiNetInfo != null && wifiNetInfo.isConnectedOrConnecting()) {
            Logger2.error(TAG, "checkConnStatus wifi");
            connFlag = true;
        } else if (mobNetInfo != null && mobNetInfo.isConnectedOrConnecting()
                && (wifiNetInfo != null && !wifiNetInfo.isConnectedOrConnecting())) {
            Logger2.error(TAG, "checkConnStatus 2G/3G");
            connFlag = true;
        } else {
            connFlag = false;
        }
        return connFlag;
    }

    /**
     * Prefix for every log line: the current wall-clock time in brackets, formatted with the
     * Chinese locale.
     */
    private static String formatTimestamp() {
        return new SimpleDateFormat("[yyyyMMdd HH:mm:sss]", Locale.CHINA).format(System
                .currentTimeMillis());
    }

    // 保存Log
    public static void saveQuickShowLog(String clickTimestamp, String body, ReplyResult result) {
        StringBuffer sb = new StringBuffer();
        // Line format: qa, the tag, the word count, the index and each word, all joined by ###,
        // ending with the request text. A null result writes 0 in place of the count block.
        sb.append(formatTimestamp()).append("qa: ").append(clickTimestamp).append("###");
        if (result == null) {
            sb.append("0");
        } else {
            sb.append(result.words.length).append("###").append(result.id);
            for (int i = 0; i < result.words.length; i++) {
                sb.append("###").append(result.words[i]);
            }
        }
        sb.append("###").append(body);
        SmsDatabaseHelper.getDefaultInstance().saveLingLog(sb.toString());
        Logger2.error(TAG, "saveLogQuickShow log=" + sb);
    }

    // 保存 qs 的log
    public static void saveQuickClickLog(String clickTimestamp, String text, String body,
            ReplyResult replyResult) {
        // The qs line records the picked reply index, the request text and the chosen text;
        // replyResult must not be null.
        StringBuffer sb = new StringBuffer();
        sb.append(formatTimestamp()).append("qs: ").append(clickTimestamp).append("###")
                .append(replyResult.id).append("###").append(body).append("###").append(text);
        SmsDatabaseHelper.getDefaultInstance().saveLingLog(sb.toString());
        Logger2.error(TAG, "saveLogQuickClick log=" + sb);
    }

    // 保存Log
    public static void saveQuickSendLog(String clickTimestamp, String dst, String body) {
        StringBuffer sb = new StringBuffer();
        String tag = "qx: ";
        // The prefix records whether a network was available when the line was written: qf when
        // connected, qx when not.
        if (checkConnStatus()) {
            tag = "qf: ";
        }
        sb.append(formatTimestamp()).append(tag).append(clickTimestamp).append("###").append(dst)
                .append("###").append(body);
        SmsDatabaseHelper.getDefaultInstance().saveLingLog(sb.toString());
        Logger2.error(TAG, "saveLogQuickSend log=" + sb);
    }

    // 保存纠错show 的log
    private static void saveCorrectShowLog(String body, ArrayList<ValidItem> list) {
        // Skipped for cache hits, where body is null. The count written is the list size minus the
        // two header entries, and the loop starts after them.
        if (!TextUtils.isEmpty(body) && list != null && list.size() != 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(formatTimestamp()).append("ta: ").append(body).append(" ");
            if (list != null && list.size() > 2) {
                sb.append(list.size() - 2);
                for (int i = 2; i < list.size(); i++) {
                    sb.append(" ").append(list.get(i).pos).append(" ").append(list.get(i).source)
                            .append(" ").append(list.get(i).corrected);
                }
            } else {
                sb.append("0");
            }
            SmsDatabaseHelper.getDefaultInstance().saveLingLog(sb.toString());
            Logger2.error(TAG, "saveLogCorrectShow log=" + sb);
        }
    }

    // 保存纠错click的Log
    public static void saveCorrectClickLog(String showTimestamp, ValidItem item) {
        // The ts line ties a click to the timestamp of the shown suggestion and records the chosen
        // item's position, source and correction.
        StringBuffer sb = new StringBuffer();
        sb.append(formatTimestamp()).append("ts: ").append(showTimestamp).append(" ")
                .append(item.pos).append(" ").append(item.source).append(" ")
                .append(item.corrected);
        SmsDatabaseHelper.getDefaultInstance().saveLingLog(sb.toString());
        Logger2.error(TAG, "saveLogCorrectClick log=" + sb);
    }

}
