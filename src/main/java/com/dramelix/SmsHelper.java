/*
 * Static helpers for the SMS app. Most methods fetch MsgService from ServiceLocator on each call
 * and delegate node lookups and updates to it. The rest normalize phone numbers, prepare
 * external-storage folders and the bundled analysis database, insert rows into the collectionmsg
 * table, and group multipart messages. mergeMsgList is the entry point for display lists: it
 * splits messages by SIM on multi-SIM devices and calls initMsgList on each part, which joins
 * numbered parts into combined entries and sorts everything with MsgNodeTimeComparator. The only
 * static state is three precompiled regular expressions.
 */
package com.dramelix;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.dramelix.bean.IndexedMsg;
import com.dramelix.bean.MsgNode;
import com.dramelix.bean.MsgNodeEx;
import com.dramelix.bean.TelNode;
import com.dramelix.bean.TelNode.TelNodeExtra;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.service.MsgService;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.sim.DualSimUtil;
import com.dramelix.util.Logger2;
import com.dramelix.util.MsgDb;
import com.dramelix.util.PhoneUtils;
import com.dramelix.util.Rulai;
import com.dramelix.util.SortComparators.IndexedItemComparator;
import com.dramelix.util.SortComparators.IndexedItemTimeComparator;
import com.dramelix.util.SortComparators.MsgNodeTimeComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsHelper {
    /**
     * Like the other node and message wrappers here, it fetches MsgService from ServiceLocator on
     * each call and delegates, and this class keeps no node state of its own.
     */
    public static void saveNode(TelNode node) {
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        service.saveTelNode(node);
    }

    public static void deleteNode(TelNode node) {
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        service.deleteTelNode(node);
    }

    public static TelNode findNodeByNumber(String number) {
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        return service.findByNumber(number);
    }

    public static TelNode getNodeById(int id) {
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        return service.getTelNodeById(id);
    }

    public static TelNode findNodeByAddress(String number) {
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        return service.findTelNodeByAddress(number);
    }

    /**
     * Gives each node whose extra is null a fresh TelNodeExtra and leaves existing extras
     * untouched, so callers can read node.extra without null checks; a null list is ignored.
     */
    public static void ensureNodeExtras(List<TelNode> nodes) {
        if (nodes != null) {
            for (TelNode node : nodes) {
                if (node.extra == null) {
                    node.extra = new TelNodeExtra();
                }
            }
        }
    }

    public static TelNode getNodeByKey(int id) {
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        return service.getTelNodeByKey(id);
    }

    /**
     * Aims an intent at one fixed package with a custom-scheme data URI and starts it only when
     * the package manager resolves at least one activity; otherwise a short toast is shown
     * instead.
     */
    public static void openAlipayQr(Context context) {
        Intent intent = new Intent();
        intent.setPackage("com.eg.android.AlipayGphone");
        intent.setData(Uri.parse("alipayqr://"));
        List<ResolveInfo> activityList = context.getPackageManager().queryIntentActivities(intent, 0);
        // 检查自己是否安装支付宝
        if (activityList != null && activityList.size() > 0) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "您还没有安装支付宝客户端", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Removes spaces and hyphens, then strips at most one leading prefix, checked in the order
     * 12520, +86, 86. For example "+86 123-4567-8901" becomes "+8612345678901" and then
     * "12345678901". Empty or null input returns null.
     */
    public static String normalizeNumber(String number) {
        String normal_number = null;
        if (!TextUtils.isEmpty(number)) {

            normal_number = number.replace(" ", "").replace("-", "");

            int len = normal_number.length();

            // The length guards always leave a non-empty remainder: 12520 needs at least six
            // characters, +86 at least four and 86 at least five, so a bare "86" or "8612" is kept
            // unchanged.
            if (len > 5 && normal_number.startsWith("12520")) {
                normal_number = normal_number.substring(5, len);
            } else if (len > 3 && normal_number.startsWith("+86")) {
                normal_number = normal_number.substring(3, len);
            } else if (len > 4 && normal_number.startsWith("86")) {
                normal_number = normal_number.substring(2, len);
            }
        }

        return normal_number;
    }

    /**
     * Does the same cleanup as normalizeNumber but strips only the 12520 prefix, so "+86 1234"
     * comes back as "+861234". Empty or null input returns null.
     */
    public static String stripAgentPrefix(String number) {
        String normal_number = null;
        if (!TextUtils.isEmpty(number)) {

            normal_number = number.replace(" ", "").replace("-", "");

            int len = normal_number.length();

            if (len > 5 && normal_number.startsWith("12520")) {
                normal_number = normal_number.substring(5, len);

            }
        }
        return normal_number;
    }

    public static void removeNode(int node_id) {
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        service.removeNode(node_id);
    }

    public static void clearNodes() {
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        service.clearNodes();
    }

    public static void refreshNode(int node_id) {
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        service.refreshNode(node_id);
    }

    public static void reloadNodes() {
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        service.reloadNodes();
    }

    public static void flushNodes() {
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        service.flushNodes();
    }

    /**
     * Does nothing unless storage is mounted; it creates dramelix/ and then dramelix/media/
     * beneath it.
     */
    public static void init() {
        // Returns early when the storage path is unavailable or the state is not MEDIA_MOUNTED, so
        // no directories are created on unmounted storage.
        if (getExternalStoragePath() == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        String path = Environment.getExternalStorageDirectory().getPath() + "/dramelix/";
        File mediadir = new File(path);
        if (!mediadir.exists()) {
            mediadir.mkdirs();
        }

        path = path + "/media/";
        mediadir = new File(path);
        if (!mediadir.exists()) {
            mediadir.mkdirs();
        }
    }

    /**
     * Gives the external storage root as a string only while its state is MEDIA_MOUNTED, and null
     * otherwise; init uses a null result as its first guard.
     */
    public static String getExternalStoragePath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        }

        return sdDir != null ? sdDir.toString() : null;
    }

    /**
     * Copies the analyse.db asset to getDbPath. A missing target is created and filled. An
     * existing one is kept unless AppInfo.isDbUpdateNeeded returns true, in which case it is
     * deleted and rewritten from the asset.
     */
    public static void copyAnalyseDb(Context context) {

        AssetManager am = context.getAssets();
        String fileName = "analyse.db";
        try {
            InputStream in = am.open(fileName);
            File os = new File(getDbPath());
            if (os.exists() == false) {
                os.createNewFile();
            } else {
                long size = os.length();
                if (AppInfo.getInstance().isDbUpdateNeeded() == false) {
                    return;
                } else {
                    os.delete();
                }
            }
            FileOutputStream fos = new FileOutputStream(os);
            byte[] buffer = new byte[1024];
            int count = 0;
            // Copies in 1024-byte chunks and writes only count bytes each time, so a short final
            // read does not append stale buffer data.
            while ((count = in.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            in.close();
            Log.e("", "going copy " + fileName + " OKKKK");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("", "going copy " + fileName + " ERROR");
        }
    }

    /**
     * phonePattern removes a leading +86, every whitespace character and every hyphen.
     * fullNumberPattern accepts only 12520 followed by exactly 11 digits. prefixPattern removes
     * that leading 12520.
     */
    private static final Pattern phonePattern = Pattern.compile("(^(\\+86))|(\\s)|-");
    private static final Pattern prefixPattern = Pattern.compile("^(12520)");
    private static final Pattern fullNumberPattern = Pattern.compile("^(12520\\d{11})$");

    /**
     * Unlike normalizeNumber, this returns an empty string rather than null for empty input, and
     * drops 12520 only from a full 16-character result. For example "+86 123 4567 8901" becomes
     * "12345678901", and "1252012345678901" also becomes "12345678901".
     */
    public static String normalizeAddress(String address) {
        if (TextUtils.isEmpty(address)) return "";
        String result = phonePattern.matcher(address).replaceAll("");
        // A shorter or longer tail keeps the prefix, so "1252012345" is returned unchanged.
        if (fullNumberPattern.matcher(result).matches()) {
            result = prefixPattern.matcher(result).replaceAll("");
        }
        return result;
    }

    /**
     * Searches MsgService's full node list with Rulai.isSameNumber. When nothing matches, it
     * builds a node from the given number with TelNode.fromAddress rather than returning the empty
     * search result.
     */
    public static TelNode obtainTelNode(String number) {
        TelNode node = null;
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        List<TelNode> nodes = service.getTelNodes();
        if (nodes != null) {
            for (TelNode n : nodes) {
                // Nodes of TYPE_EXCLUDED are skipped even when their number matches.
                if (n.type != TelNode.TYPE_EXCLUDED && Rulai.isSameNumber(number, n.getNumber())) {
                    // 有未读消息的匹配节点优先，否则取最后一个匹配节点
                    if (n.unreadCount > 0) {
                        node = n;
                        break;
                    }
                    node = n;
                }
            }
        }
        if (node == null) {
            node = TelNode.fromAddress(number);
        }
        return node;
    }

    /**
     * Accepts only strings longer than 14 characters that start with *# and have # at index 12,
     * and returns the ten characters between them. For example "*#1234567890#ab" gives
     * "1234567890"; anything else gives null.
     */
    public static String parseEmbeddedNumber(String str_number) {
        if (!TextUtils.isEmpty(str_number) && (str_number.length() > 14) && str_number.startsWith("*#") && (str_number.charAt(12) == '#')) {
            return str_number.substring(2, 12);
        }
        return null;
    }

    /**
     * Above JELLY_BEAN_MR2 the answer is whether this app is the default SMS app; on older
     * releases it is always true.
     */
    public static boolean supportsDualSim() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return PhoneUtils.isDefaultSmsApp();
        } else {
            return true;
        }
    }

    public static String getDbPath() {
        return ServiceLocator.getInstance().getContext().getCacheDir().getAbsolutePath() + "analyse.db";
    }

    /**
     * 处理插入收藏短信
     */
    public static boolean insertCollectionMsg(Context context, int contactid, int threadid, int msgid, String address, String name, String collectmsg,
                                              long dateline, int msgtype) {
        // Returns false only when an SQLException is thrown. When a row with the same contactid,
        // threadid and msgid already exists, nothing is inserted and the result is still true.
        boolean _result = true;
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
            // dateline is read as epoch milliseconds and stored as text in yyyy-MM-dd HH:mm:ss
            // form, in the default time zone.
            String _date = format.format(dateline);
            // A null name falls back to the address, so the name column gets the number instead.
            if (name == null) {
                name = address;
            }
            SmsDatabaseHelper mDb = SmsDatabaseHelper.getInstance(context);
            SQLiteDatabase db = mDb.getReadableDatabase();
            String sql = "select * from collectionmsg where contactid=? and threadid=? and msgid=?";
            Cursor cursor = db.rawQuery(sql, new String[]{"" + contactid, ""
                    + threadid, "" + msgid});
            // Inserts only when the lookup finds no row, which keeps one entry per message key;
            // the cursor is closed whether or not a row was added.
            if (cursor.getCount() == 0) {
                ContentValues cv = new ContentValues();
                cv.put("contactid", contactid);
                cv.put("threadid", threadid);
                cv.put("msgid", msgid);
                cv.put("tel", address);
                cv.put("name", name);
                cv.put("body", collectmsg);
                cv.put("time", _date);
                cv.put("msgtype", msgtype);
                cv.put("data01", 0);
                cv.put("data02", "");
                db.insert("collectionmsg", null, cv);
            }
            cursor.close();
        } catch (SQLException e) {
            _result = false;
            e.printStackTrace();
        }
        return _result;
    }

    public static void updateMsgNodes(List<MsgNode> nodes) {
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        service.updateMsgNodes(nodes);
    }

    public static void updateMsgNode(MsgNode node) {
        MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
        service.updateMsgNode(node);
    }

    /**
     * Refreshes the thread's node before inserting, then returns whatever MsgDb.insertMessage
     * returns.
     */
    public static int recordMessage(int thread_id, String str_addr, String str_body, long datetime) {
        SmsHelper.refreshNode(thread_id);
        return MsgDb.insertMessage(thread_id, str_addr, str_body, datetime);
    }

    public static Context getAppContext() {
        return ServiceLocator.getInstance().getContext();
    }

    /**
     * The address of one of the SMS servers' urls: under /sms on the host that the setting
     * valdatra.server names (the replacement server), when it is set; else the url itself.
     */
    public static String onServer(String url) {
        String host = System.getProperty("valdatra.server");
        if (host == null) {
            return url;
        }
        return host + "/sms" + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /**
     * 将短信列表进行合并，双卡时按卡分开整理后再合并
     */

    public static void mergeMsgList(ArrayList<MsgNode> contacts, ArrayList<MsgNodeEx> exmsgs) {
        // exmsgs ends up holding only this call's result. On multi-SIM devices each SIM's messages
        // are grouped separately, so parts received on different SIMs never join one entry, and
        // the combined list is then time-sorted once more.
        Logger2.debug("PromptPageAdapter", "tryMergeMsgList In");
        // 新消息加载前先清空原有item
        exmsgs.clear();
        if (!DualSimUtil.isMultiSimDevice(SmsHelper.getAppContext())) {
            Logger2.debug("PromptPageAdapter", "tryMergeMsgList NOT DualSim In");
            // 所有的消息均需要进行整理
            initMsgList(contacts, exmsgs);
        } else {
            Logger2.debug("PromptPageAdapter", "tryMergeMsgList DualSim In");
            // 双卡的时候做分开处理，然后再合并，合并过程需要处理是否是长短信和按时间排序
            ArrayList<MsgNode> listTemp1 = new ArrayList<MsgNode>();
            ArrayList<MsgNode> listTemp2 = new ArrayList<MsgNode>();
            ArrayList<MsgNodeEx> exmsgs1 = new ArrayList<MsgNodeEx>();
            ArrayList<MsgNodeEx> exmsgs2 = new ArrayList<MsgNodeEx>();
            // 按照SimID分类
            for( MsgNode msgNode:contacts){
                // simId 0 and 1 both go to the first group; any other value, including 2, goes to
                // the second.
                if( msgNode.simId == 1 || msgNode.simId == 0 ) {
                    listTemp1.add(msgNode);
                } else {
                    listTemp2.add(msgNode);
                }
            }
            // 卡1短信列表不为空的情况下加载
            if( listTemp1.size() > 0 ) {
                Logger2.debug("PromptPageAdapter", "tryMergeMsgList DualSim In List 1");
                initMsgList(listTemp1, exmsgs1);
            }
            // 卡2短信列表不为空的情况下加载
            if( listTemp2.size() > 0 ) {
                Logger2.debug("PromptPageAdapter", "tryMergeMsgList DualSim In List 2");
                initMsgList(listTemp2, exmsgs2);
            }
            // 将两个经过过滤的list放到总的list中
            exmsgs.addAll(exmsgs1);
            exmsgs.addAll(exmsgs2);
            Logger2.debug("PromptPageAdapter", "tryMergeMsgList DualSim In desList size=" + exmsgs.size());
            // 最后将新的已经排好序的新列表再整理一遍
            Collections.sort(exmsgs, new MsgNodeTimeComparator());
        }

    }

    /**
     * Joins the numbered parts of a multipart message into one MsgNodeEx built with type 2, wraps
     * every other message on its own, and sorts the result with MsgNodeTimeComparator. contacts is
     * copied first and never modified, while exmsgs is cleared and refilled.
     */
    public static void initMsgList(ArrayList<MsgNode> contacts, ArrayList<MsgNodeEx> exmsgs) {
        // 将符合条件的先取出来，形成一个完整的节点
        exmsgs.clear();
        ArrayList<MsgNode> msgTemps = new ArrayList<MsgNode>();
        msgTemps.addAll(contacts);
        ArrayList<MsgNode> exdes = new ArrayList<MsgNode>();
        ArrayList<IndexedMsg> itemsTemp = new ArrayList<IndexedMsg>();
        ArrayList<IndexedMsg> items = new ArrayList<IndexedMsg>();
        // With zero or one message no grouping is possible, so each message is wrapped as is.
        if (msgTemps.size() > 1) {
            // 整理数据,如果所有的短信内容都不符合规范，就不需要去做整理逻辑
            for (MsgNode msgNode : msgTemps) {
                // 先取出最前方的多条编号
                Pattern p = Pattern
                        .compile(
                                "^(【\\S*】)?(\\(|（)(\\d)/(\\d)(）|\\))", //集成编号匹配方式
                                Pattern.MULTILINE);
                // Matches at the start of the body, or of any line in it because of MULTILINE: an
                // optional tag in 【】 brackets with no whitespace inside, then i/n in ASCII or
                // full-width parentheses, which may be mixed. Group 3 is the index and group 4 the
                // total, one digit each, so a marker like (1/12) is not recognised and that
                // message stays unnumbered.
                Matcher m = p.matcher(msgNode.body);
                if (m.find()) {
                    String msg = m.group(0);
                    String itema = m.group(3);
                    String itemb = m.group(4);
                    Logger2.debug("PromptPageAdapter", "initMsgList " + msg + " index=" + itema + " total=" + itemb);
                    IndexedMsg itemn = new IndexedMsg();
                    itemn.node = msgNode;
                    itemn.index = Integer.valueOf(itema);
                    itemn.total = Integer.valueOf(itemb);
                    items.add(itemn);
                }
            }
            // Grouping runs only with at least two numbered messages. The list is first ordered by
            // IndexedItemTimeComparator, which decides which item heads each group.
            if (items.size() > 1) {
                Collections.sort(items, new IndexedItemTimeComparator());
                // Each round takes the head item and collects, in list order, items with the same
                // total and distinct indexes, with the head itself first. For example, with
                // (1/3),(2/3),(2/3),(3/3) the collected set is (1/3), the first (2/3) and (3/3).
                // The second (2/3) is skipped as a repeated index; left alone, it ends the loop
                // because only one item remains.
                while (items.size() > 1) {
                    IndexedMsg mn = items.get(0);
                    itemsTemp.clear();
                    // 首先从items中找到所有符合条件的，并放入itemsTemp当中
                    for (IndexedMsg item : items) {
                        // 遍历找到相同组但是index不同的节点
                        if (item.total == mn.total) {
                            boolean isIn = false;
                            for (IndexedMsg ntemp : itemsTemp) {
                                if (ntemp.index == item.index) {
                                    isIn = true;
                                    break;
                                }
                            }
                            if (!isIn) {
                                itemsTemp.add(item);
                                if( itemsTemp.size() == mn.total) {
                                    // 如果找到并凑齐所有的组项目，就退出遍历
                                    break;
                                }
                            }
                        }
                    }
                    int itemTempSize = itemsTemp.size();
                    // A full set is removed from items, and its messages from msgTemps. An
                    // incomplete set removes only the head, so its other parts can still complete
                    // a later group. Every round removes at least one item, so the loop ends.
                    if(mn.total == itemTempSize) {
                        // 如果记录一致，证明已经可以拼成一个长短信了
                        items.removeAll(itemsTemp);
                        // 移除了对应消息后重新排序
                        Collections.sort(itemsTemp, new IndexedItemComparator());
                        // IndexedItemComparator has already put the parts in index order before
                        // they are copied into exdes, so the combined entry follows part order
                        // rather than arrival order.
                        exdes.clear();
                        for (IndexedMsg nex : itemsTemp) {
                            exdes.add(nex.node);
                            msgTemps.remove(nex.node);
                        }
                        exmsgs.add(new MsgNodeEx(exdes, 2));
                    } else {
                        // 证明短信条数不够，移出去
                        items.remove(mn);
                    }
                }
            }
            exdes.clear();
            // 最后将多余的短信加入到列表中
            for (MsgNode nml : msgTemps) {
                // Messages still in msgTemps, whether unnumbered, incomplete or skipped as
                // repeats, are each wrapped on their own before the whole list is time-sorted.
                exmsgs.add(new MsgNodeEx(nml));
            }
            Collections.sort(exmsgs, new MsgNodeTimeComparator());
            Logger2.debug("PromptPageAdapter", "initMsgList Order sorted");
        } else {
            for (MsgNode nml : msgTemps) {
                exmsgs.add(new MsgNodeEx(nml));
            }
            Collections.sort(exmsgs, new MsgNodeTimeComparator());
        }
        // Debug logging only: writes the raw input count and bodies, then the result count and
        // bodies, through Logger2.
        Logger2.debug(" RAW", "RAW RAW=" + contacts.size());
        for(MsgNode ms:contacts) {
            Logger2.debug("PromptPageAdapter", "initMsgList RAWmsg body=" + ms.body + " addr=" + ms.address);
        }
        Logger2.debug("PromptPageAdapter", "initMsgList DES=" + exmsgs.size());
        for(MsgNodeEx ms:exmsgs) {
            Logger2.debug("PromptPageAdapter", "initMsgList DES msg body=" + ms.body + " addr=" + ms.address);
        }

    }
}
