/*
 * Supplies the rows of a recipient picker as TelNode items: in mode 2 a contact list with letter
 * headers, preceded by an often-contacted section, a call-log button row and a recent call-log
 * preview, plus contact search; in mode 3 a call log loaded page by page. setupList must run
 * before the list is drawn, because it fills displayList, letterIndexes and the static
 * checkedStates that getView and getItemViewType read. readCallLog feeds both modes, using
 * addrNodeCache so that each number gives one row per read and callLogOffset so that the next page
 * resumes at the right cursor row. A row's view type follows from its fields: a node with a number
 * is a contact or call-log row, one with only a name is a header, and one with neither is the
 * call-log button.
 */
package com.dramelix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.Spannable;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.sms.AreaLookup;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.dramelix.SmsHelper;
import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.report.KpiManager;
import com.dramelix.util.AvatarLoader;
import com.dramelix.util.Logger2;
import com.dramelix.util.PhoneUtils;
import com.dramelix.util.SmsTimeFormatter;
import com.dramelix.util.SortComparators;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 创建空白会话页面列表的适配器，被CreateActivity和CreateCallLogActivity所使用
 **/
public class CreateActivityAdapter extends BaseAdapter {
    private static final String TAG = "CreateActivityAdapter";

    /**
     * Only the values 2 and 3 are tested below: 2 ties the adapter to a CreateActivity, 3 to a
     * CreateCallLogActivity, and any other value leaves both of those and selectedNodes null.
     */
    public int mode = 0;

    private LayoutInflater inflater;
    public Context context;
    /**
     * Row view types. getViewTypeCount returns viewTypeTotal, so every type returned by
     * getItemViewType has to stay in the range 0 to 3.
     */
    public final int viewTypeButton = 0;
    public final int viewTypeContact = 1;
    public final int viewTypeSeparator = 2;
    public final int viewTypeCallLog = 3;
    public final int viewTypeTotal = 4;
    /**
     * readCallLog is asked for this many rows in mode 2 and stops at one more, so that
     * addBlankSeparator can tell whether more entries exist.
     */
    public final int previewCount = 3;// 最近通话记录预览数量
    /**
     * Page size for call-log loads once three small pages have been read (smallBatchCount above
     * 2).
     */
    public final int callLogBatchSize = 100;
    public final int firstBatchSize = 20; // 小批量加载的通话记录数量
    /**
     * smallBatchCount and largeBatchCount count the 20-row and 100-row pages already added by
     * loadMoreCallLogs; getCallLogOffset builds the next insert position from them.
     */
    public int smallBatchCount = 0;
    public int largeBatchCount = 0;
    public int totalBatchCount = 0;
    public int remainderCount = 0;
    /**
     * List index just past the rows of the latest page, recomputed by loadMoreCallLogs after each
     * load.
     */
    public int nextLoadIndex = 0;
    /**
     * When set, a click on the button row adds an extra flag to the bundle sent to
     * CreateCallLogActivity.
     */
    public boolean fromSpmaFilter = false;
    /**
     * Position of the one header row whose divider line is shown; getView sets it on the first
     * header drawn away from the top and keeps it for the adapter's lifetime.
     */
    private int separatorPosition = -1;

    /**
     * 最近联系人列表
     */
    public ArrayList<TelNode> displayList = new ArrayList<TelNode>();

    /**
     * hasNewCallLogs uses the lastCallDate of element 0 as its cut-off, so this list must hold at
     * least one node before that call; newer calls are appended at its end.
     */
    public ArrayList<TelNode> newCallLogNodes = new ArrayList<TelNode>();

    /**
     * Filled by loadOftenPersons with contacts that match rows of the oftenperson table, sorted by
     * name; addOftenPersonSection copies them to the top of the list.
     */
    public ArrayList<TelNode> oftenPersons = new ArrayList<TelNode>();

    public ArrayList<TelNode> reserveList = new ArrayList<TelNode>();

    /**
     * Filled by readCallLog when clearData is true; mode 2 shows at most previewCount of these,
     * while in mode 3 displayList becomes this same list object.
     */
    public ArrayList<TelNode> recentCallLogs = new ArrayList<TelNode>();

    /**
     * Holds only the latest page read with clearData false; readCallLog clears it on each call,
     * and loadMoreCallLogs inserts it into displayList.
     */
    public ArrayList<TelNode> moreCallLogs = new ArrayList<TelNode>();

    /**
     * 搜索列表
     */
    public ArrayList<TelNode> searchResults = new ArrayList<TelNode>();

    /**
     * 联系人 A-Z 及 # 索引
     */
    public int[] letterIndexes = new int[27];

    /**
     * Held upper-cased by search and matched with contains, so it only matches names and numbers
     * that hold the upper-case text; highlightMatch reuses it.
     */
    private String searchKey = "";

    /**
     * The last key that gave results; search compares the new key with it to decide whether to
     * rescan the contacts.
     */
    private String lastSearchKey = "";

    /**
     * search rescans the contacts whenever this is true; search itself only ever sets it to true.
     */
    private boolean needFullSearch = true;

    private CreateActivity createActivity;

    private CreateCallLogActivity callLogActivity;

    /**
     * The same list object the owning activity holds, so selections made there show up here; a
     * button-row click sends it to CreateCallLogActivity.
     */
    public ArrayList<TelNode> selectedNodes;

    boolean recentMode = false;

    private Activity activity = null;

    /**
     * Opened by loadOftenPersons for one query and closed again in the same call.
     */
    private SmsDatabaseHelper dbHelper = null;
    private SQLiteDatabase database = null;

    private String datePattern = "MM-dd";
    private SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);

    // 最近通话记录初始显示数量
    public int recentCallLogCount = previewCount;

    // 通话记录列表偏移量
    public int callLogOffset = 0;
    /**
     * Set by readCallLog when a three-row preview read stopped after finding one row more than
     * asked for.
     */
    private boolean reachedLimit = false;

    /**
     * Keyed by the normalized number with "+86" removed; readCallLog skips any number already
     * present, which keeps one row per number within a read, and in mode 3 across pages as well.
     */
    HashMap<String, TelNode> addrNodeCache = new HashMap<String, TelNode>();
    /**
     * After readCallLog both fields refer to the same map object, so clearing one empties the
     * other; hasNewCallLogs adds nodes here and then points addrNodeCache back to it.
     */
    HashMap<String, TelNode> lastAddrNodeCache = new HashMap<String, TelNode>();

    /**
     * 预设的联系号码列表
     */
    public ArrayList<String> presetNumbers = new ArrayList<String>();

    /**
     * Row position to checked flag, static so every adapter instance shares one map; setupList and
     * search rebuild it, and getView only shows a check icon for positions that have an entry.
     */
    public static Map<Integer, Boolean> checkedStates;

    /**
     * Distinct call-log numbers as counted by getCallLogNumberCount; loadMoreCallLogs derives the
     * page plan from it and mode 3 sizes checkedStates with it.
     */
    public int callLogTotal;

    /**
     * Raw number strings from the call log; being a set, a number read twice counts once, but two
     * spellings of the same number count twice.
     */
    public Set<String> callLogNumbers = new HashSet<String>();

    /**
     * View holder stored as the view's tag for button, contact and header rows; each row type
     * fills only the fields its own layout provides and leaves the rest null.
     */
    public static class ItemHolder {
        public TextView buttonText;
        public RelativeLayout buttonLayout;
        public LinearLayout contentLayout;
        public ImageView photo;
        public TextView nameText;
        public TextView telTypeText;
        public TextView telText;
        public TextView recentTimeText;
        public ImageView recentPhoto;
        public View separatorLine;
        public RelativeLayout mainLayout;
        public ImageView normalIcon;
        public ImageView selectIcon;
    }

    /**
     * View holder for call-log rows, kept separate because create_calllog_item has its own view
     * ids.
     */
    public static class CallLogItemHolder {
        public ImageView photo;
        public TextView nameText;
        public TextView telText;
        public TextView recentTimeText;
        public RelativeLayout mainLayout;
        public ImageView normalIcon;
        public ImageView selectIcon;
    }

    /**
     * sendList is stored as presetNumbers and forwarded unchanged to CreateCallLogActivity when
     * the button row is clicked.
     */
    public CreateActivityAdapter(Context context, int mode, Activity activity,
            ArrayList<String> sendList) {
        this.mode = mode;
        presetNumbers = sendList;
        this.activity = activity;
        this.context = context;
        // The cast fails with a ClassCastException if mode 2 or 3 is paired with an activity of
        // another class.
        if (mode == 2) {
            createActivity = (CreateActivity) activity;
            selectedNodes = createActivity.selectedNodes;
        }
        if (mode == 3) {
            callLogActivity = (CreateCallLogActivity) activity;
            selectedNodes = callLogActivity.selectedNodes;
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * 从数据库读取常用联系人，并重置联系人的常用标记
     */
    public void loadOftenPersons() {

        // Resets oftenPersonFlag to 0 on every contact, then sets it to 1 on the contacts that
        // match the oftenperson table and collects those contacts; setupList relies on these flags
        // to keep often persons out of the letter sections.
        if (oftenPersons == null) {
            return;
        }
        if (getContactList() == null) {
            return;
        }
        oftenPersons.clear();

        try {
            // Uses createActivity as the Context, which the constructor sets only in mode 2.
            dbHelper = SmsDatabaseHelper.getInstance(createActivity);
            database = dbHelper.getReadableDatabase();
            // 将TelNode里的常用状态信息置0
            for (TelNode node : getContactList()) {
                if (node.extra == null) {
                    node.extra = new TelNode.TelNodeExtra();
                }
                node.extra.oftenPersonFlag = 0;
            }
            // distinct drops rows that repeat the same contactid, name and tel, so the same match
            // is not added twice from identical rows.
            String query = "select distinct contactid, name, tel from oftenperson";
            Cursor cursor = database.rawQuery(query, null);
            int size = cursor.getCount();

            for (int i = 0; i < size; i++) {
                cursor.moveToPosition(i);
                int contactId = cursor.getInt(0);
                String personName = cursor.getString(1);
                String tel = cursor.getString(2);

                for (TelNode node : getContactList()) {
                    // Matching compares node.type with contactid and uses substring tests on name
                    // and number; for example, a stored tel of "138001" matches a contact whose
                    // number is "+86138001".
                    if (node.type == contactId && node.name.contains(personName)
                            && node.number.contains(tel)) {
                        if (node.extra == null) {
                            node.extra = new TelNode.TelNodeExtra();
                        }
                        node.extra.oftenPersonFlag = 1;
                        oftenPersons.add(node);
                        // Stops at the first matching contact, so each table row adds at most one
                        // node.
                        break;
                    }
                }
            }
            cursor.close();
            database.close();

            // Sorts by the same comparator as the letter list, so the often section is in name
            // order.
            if (oftenPersons.size() > 1) {
                Collections.sort(oftenPersons, new SortComparators.TelNameComparator());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取所有电话记录中的号码
     */
    public void readAllCallLogNumbers() {
        // Reads every call-log row newest first and collects the numbers without building nodes;
        // only getCallLogNumberCount uses the result.
        Uri mCallLogUri = CallLog.Calls.CONTENT_URI;
        String[] columns = {
                "number", "name", "type", "date", "duration"
        };
        Cursor managedCursor = null;
        try {
            if (mode == 3) {
                managedCursor = activity.getContentResolver().query(mCallLogUri, columns, null,
                        null, "date desc");
            } else {
                managedCursor = activity.getContentResolver().query(mCallLogUri, columns, null,
                        null, "date desc");
            }
            if (managedCursor != null) {
                while (managedCursor.moveToNext()) {
                    String number = managedCursor.getString(0);
                    // Numbers containing a space are skipped here as in readCallLog, so both
                    // methods count the same rows.
                    if (number.contains(" ")) {
                        continue;
                    }
                    // The set is never cleared, so repeated calls only add numbers seen for the
                    // first time.
                    callLogNumbers.add(managedCursor.getString(0));
                }

            }
        } catch (Exception e) {
            Logger2.warn(TAG, "readCallLog Break !!!!");
            e.printStackTrace();
        } finally {
            if (managedCursor != null) {
                managedCursor.close();
            }
        }
        Logger2.info(TAG, "getTotalCallLogNum out = ");
    }

    /**
     * 得到通话记录中不同号码的数量
     */
    public int getCallLogNumberCount() {
        // Refreshes callLogNumbers from the whole call log before counting, so every call queries
        // the provider again.
        readAllCallLogNumbers();
        return callLogNumbers.size();
    }

    /**
     * 读取通话记录；clearData 为 true 时重新读取最近记录，否则从偏移处读取更多记录
     */
    public int readCallLog(int num, boolean clearData) {

        // Reads the call log newest first. With clearData it rebuilds recentCallLogs from the
        // start; otherwise it jumps to callLogOffset and fills moreCallLogs with one page. It
        // returns the size of the list it filled.
        Logger2.info(TAG, "readCallLog in" + " num= " + num);
        int offset = callLogOffset;
        // A fresh read starts from row 0 whatever callLogOffset holds; setupList sets
        // callLogOffset to 0 before such a call.
        if (clearData) {
            recentCallLogs.clear();
        }
        // moreCallLogs only ever holds the page from the latest call; earlier pages live on in
        // displayList.
        moreCallLogs.clear();
        // Reset on each call so the flag reflects only this read.
        reachedLimit = false;
        Uri mCallLogUri = CallLog.Calls.CONTENT_URI;
        String[] columns = {
                "number", "name", "type", "date", "duration"
        };
        Cursor managedCursor = null;
        try {
            if (mode == 3) {
                managedCursor = activity.getContentResolver().query(mCallLogUri, columns, null,
                        null, "date desc");
            } else {
                managedCursor = activity.getContentResolver().query(mCallLogUri, columns, null,
                        null, "date desc");
            }
            if (managedCursor != null) {
                if (!clearData) {
                    // Cursor.move is relative to the start position before the first row; with
                    // callLogOffset 20 the cursor lands on row 19, so the next moveToNext reads
                    // the 21st row, the first one not read yet.
                    managedCursor.move(callLogOffset);
                }
                while (managedCursor.moveToNext()) {
                    // Counts every row passed, including skipped ones and numbers already cached,
                    // so callLogOffset tracks the cursor position and not the number of rows
                    // added.
                    offset++;
                    String number = managedCursor.getString(0);
                    if (number.contains(" ")) {
                        continue;
                    }
                    String name = managedCursor.getString(1);
                    int type = managedCursor.getInt(2);
                    long date = managedCursor.getLong(3);
                    TelNode node = null;
                    // Removing "+86" after normalization makes a number with that prefix and the
                    // same number without it share one cache key.
                    String addr = SmsHelper.normalizeAddress(number).replace("+86", "");
                    // A number already in the cache adds no row and does not count toward any page
                    // limit.
                    if (addrNodeCache.get(addr) != null) {
                        node = addrNodeCache.get(addr);
                    } else {
                        Logger2.info(TAG, "readCallLog before mApp.getTelNodeFaceByAddr start");
                        node = createTelNodeFromAddr(number);
                        // A node with no name takes the call-log name only when the number is
                        // found among known nodes; otherwise the number itself is used as the
                        // name.
                        if (node.name == null && name != null) {
                            if(SmsHelper.findNodeByNumber(number) != null) {
                                node.name = name;
                            } else {
                                node.name = number;
                            }
                            node.number = number;
                        }else if(node.name == null && number != null){
                            node.name = number;
                            node.number = number;
                        }

                        node.lastCallDate = date;
                        addrNodeCache.put(addr, node);
                        if (clearData) {
                            recentCallLogs.add(node);
                        } else {
                            moreCallLogs.add(node);
                        }
                        // The preview read stops once the list holds one more than num; with num 3
                        // it ends at 4 rows, and that fourth row is what makes addBlankSeparator
                        // add the button row.
                        if (num == 3 && clearData && num > 0 && recentCallLogs.size() > num) {
                            reachedLimit = true;
                            break;
                        }
                        // The first mode 3 read stops at exactly 20 rows.
                        if (num == 20 && clearData && recentCallLogs.size() >= 20) {
                            break;
                        }
                        // Page size for reads with clearData false comes from smallBatchCount and
                        // not from num: 20 rows while fewer than three small pages have been
                        // loaded, 100 after that.
                        if (smallBatchCount < 3) {
                            if (!clearData && moreCallLogs.size() >= firstBatchSize) {
                                break;
                            }
                        } else {
                            if (!clearData && moreCallLogs.size() >= callLogBatchSize) {
                                break;
                            }
                        }
                    }
                }
            }
            // Written only when the read ends without an exception, so a failed read resumes at
            // the old offset next time.
            callLogOffset = offset;
        } catch (Exception e) {
            Logger2.warn(TAG, "readCallLog Break !!!!");
            e.printStackTrace();
        } finally {
            if (managedCursor != null) {
                managedCursor.close();
            }
        }
        // lastAddrNodeCache becomes the same map object as addrNodeCache, not a copy.
        lastAddrNodeCache = addrNodeCache;
        if (mode == 2) {
            // In mode 2 every read starts with an empty cache, so a number can appear again in a
            // later read; mode 3 keeps the cache so that pages never repeat a number.
            addrNodeCache.clear();
        }
        Logger2.info(TAG, "readCallLog out");
        // Returns the number of rows held by the list this call filled, which callers store or
        // ignore.
        if (clearData) {
            return recentCallLogs.size();
        } else {
            return moreCallLogs.size();
        }
    }

    /**
     * Builds a new node for a call-log number. When a known node matches the number, it copies
     * that node's identity, name, photo, number and type fields, and only the oftenPersonFlag from
     * its extra, so setting lastCallDate on the copy leaves the original unchanged. Otherwise it
     * builds the node from the address alone.
     */
    public TelNode createTelNodeFromAddr(String address) {
        TelNode node = null;
        TelNode faceNode = SmsHelper.findNodeByNumber(address);
        Logger2.info(TAG, "readCallLog after mApp.getTelNodeFaceByAddr end");
        if (faceNode != null) {
            node = new TelNode();
            node.type = faceNode.type;
            node.rawContactId = faceNode.rawContactId;
            node.name = faceNode.name;
            node.photoId = faceNode.photoId;
            node.type = faceNode.type;
            node.typeLabel = faceNode.typeLabel;
            node.number = faceNode.number;
            node.lookupKey = faceNode.lookupKey;
            if (faceNode.extra != null) {
                node.extra = new TelNode.TelNodeExtra();
                node.extra.oftenPersonFlag = faceNode.extra.oftenPersonFlag;
            }
        } else {
            Logger2.info(TAG, "readCallLog before createTelNode start");
            node = TelNode.fromAddress(address);
            Logger2.info(TAG, "readCallLog end createTelNode start");
        }
        return node;
    }

    /**
     * Only a CreateActivity supplies contacts; for any other activity this returns a new empty
     * list, so in mode 3 the contact-based steps find nothing to work on.
     */
    private List<TelNode> getContactList() {
        if (activity instanceof CreateActivity) {
            return ((CreateActivity) activity).getContacts();
        }
        return new ArrayList<>();
    }

    /**
     * In mode 2, builds the display list in this order: filter and sort the contacts, read the
     * call-log preview, insert letter headers, then prepend the often section, the button row and
     * the recent section. Each prepend shifts all letterIndexes by the number of rows it inserted.
     * The resulting list runs from top to bottom as: recent header, up to 3 call logs, button row,
     * often header, often persons, lettered contacts. In mode 3 it loads the first 20 distinct
     * call-log numbers.
     */
    @SuppressLint("UseSparseArrays")
    public void setupList() {
        Logger2.info(TAG, "setupList");
        Logger2.info(TAG, (displayList == null) ? "mData == null" : "mData exists");
        Logger2.info(TAG, (getContactList() == null) ? "mApp.mTelList == null"
                : "mApp.mTelList exists");

        if (displayList != null && getContactList() != null) {
            displayList.clear();
            if (mode == 2) {

                loadOftenPersons();

                for (TelNode node : getContactList()) {
                    // Strips spaces and hyphens from the shared contact objects themselves, so the
                    // change is visible wherever those nodes are used.
                    if (node.number != null && node.number.length() > 0) {
                        node.number = node.number.replace(" ", "");
                        node.number = node.number.replace("-", "");
                    }
                    // loadOftenPersons has just given every contact an extra, so this test keeps
                    // often persons out of the letter sections; they appear only in their own
                    // section.
                    if (node.isValid()==true && (node.extra !=null && node.extra.oftenPersonFlag == 0)) {
                        displayList.add(node);
                    }
                }
                Collections.sort(displayList, new SortComparators.TelNameComparator());

                Logger2.info(TAG, "setupList readCallLog  start");
                callLogOffset = 0;
                // Stores the preview count, up to 4, which getItemViewType uses as the last
                // position that can be a call-log row; the button row at that position still reads
                // as a button because its number is null.
                recentCallLogCount = readCallLog(previewCount, true);
                Logger2.info(TAG, "setupList readCallLog  end");

                Logger2.info(TAG, "setupList splitByPinyin  start");
                buildLetterIndex();
                Logger2.info(TAG, "setupList splitByPinyin  end");

                // These three prepends must run after buildLetterIndex, because each one adds its
                // own row count to the header positions it computed.
                addOftenPersonSection();
                Logger2.info(TAG, "setupList addOftenPersonData  end");

                addBlankSeparator();
                Logger2.info(TAG, "setupList addMoreCalllogData  end");

                addRecentCallLogSection();
                Logger2.info(TAG, "setupList addCalllogData  end");

                // One unchecked entry for each row, headers included, so positions line up with
                // displayList.
                checkedStates = new HashMap<>();
                for (int i = 0, size = displayList.size(); i < size; i++) {
                    checkedStates.put(i, false);
                }

            } else {
                // The total is counted before any page is read, because loadMoreCallLogs plans its
                // pages from callLogTotal.
                callLogOffset = 0;
                callLogTotal = getCallLogNumberCount();
                largeBatchCount = 0;
                smallBatchCount = 0;
                recentCallLogCount = readCallLog(firstBatchSize, true);
                // displayList and recentCallLogs are now the same list, so rows that
                // loadMoreCallLogs inserts into displayList also land in recentCallLogs.
                displayList = recentCallLogs;
                checkedStates = new HashMap<>();
                // Sized by the distinct-number total rather than the rows loaded so far, so rows
                // from later pages already have entries.
                for (int i = 0; i < callLogTotal; i++) {
                    checkedStates.put(i, false);
                }
            }
        }
    }

    /**
     * Resets all check states, then in mode 2 replaces displayList with the matching contacts plus
     * letter headers. With no match, or with an empty key, it returns with displayList emptied and
     * without calling notifyDataSetChanged.
     */
    public void search(String key) {

        int len = displayList.size();
        // Sized by the list before it is cleared, so positions in the results can have entries
        // beyond their count.
        checkedStates = new HashMap<>();
        for (int i = 0; i < len; i++) {
            checkedStates.put(i, false);
        }
        // Upper-casing applies to letters only; a key of digits is matched unchanged against
        // numbers.
        searchKey = key.toUpperCase();
        searchResults.clear();
        if (mode == 2) {
            displayList.clear();
            loadOftenPersons();

            // needFullSearch is already true at this point, so the contacts are rescanned on every
            // mode 2 search.
            if (needFullSearch || searchKey.length() <= lastSearchKey.length()
                    || !searchKey.contains(lastSearchKey)) {
                addMatchedContacts();
            }

            // lastSearchKey is updated only when the search found rows.
            if (displayList != null && displayList.size() > 0) {
                lastSearchKey = searchKey;
                needFullSearch = true;
            } else
                return;
            // searchResults now refers to displayList itself, so the header rows inserted by
            // buildLetterIndex below also appear in it.
            searchResults = displayList;

            Collections.sort(displayList, new SortComparators.TelNameComparator());
            // Recomputes header positions for the filtered list; the often and recent sections are
            // not added back for search results.
            buildLetterIndex();

            notifyDataSetChanged();
        }
    }

    /**
     * Stores the value as given, without the upper-casing that search applies.
     */
    public void setSearchKey(String value) {
        searchKey = value;
    }

    /**
     * Adds each valid contact at most once, at the first test that hits, in this order: name
     * contains the key, number contains the key, pinyin match, pinyin-initials match.
     */
    private void addMatchedContacts() {
        if (searchKey.length() == 0)
            return;

        if (activity != null && activity instanceof CreateActivity) {
            List<TelNode> contacts = ((CreateActivity) activity).getContacts();
            if (contacts != null) {
                for (TelNode node : contacts) {
                    if (node.isValid()) {
                        // Plain contains is case-sensitive, so names only match where they hold
                        // the upper-case key.
                        if (node.name != null && node.name.contains(searchKey))
                            displayList.add(node);
                        else if (node.number != null && node.number.contains(searchKey))
                            displayList.add(node);
                        else if (node.matchesPinyin(searchKey))
                            displayList.add(node);
                        else if (node.matchesPinyinInitials(searchKey))
                            displayList.add(node);
                    }
                }
            }
        }
    }

    /**
     * Colours the first occurrence of searchKey in the view's text with the given style. The text
     * must already be a Spannable, or the cast throws a ClassCastException.
     */
    private void highlightText(TextView selectTextView, int highlightColor_id) {
        Spannable span = (Spannable) selectTextView.getText();
        TextAppearanceSpan tas = new TextAppearanceSpan(createActivity, highlightColor_id);
        span.removeSpan(tas);
        int where = selectTextView.getText().toString().indexOf(searchKey);
        int length = searchKey.length();
        int cursorPosition = selectTextView.getText().length();
        // Needs a found match, a non-empty key and a match that ends inside the text; for the
        // number "13812345678" and key "1234", where is 3, the end is 7 and the span covers [3,
        // 7).
        if (where >= 0 && length >= 1 && where + length <= cursorPosition)
            span.setSpan(tas, where, where + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Has no body, so a match found only through pinyin adds no highlight.
     */
    private void emptyHighlight() {

    }

    /**
     * Name and number are checked independently, so a key found in both gets highlighted in both
     * views, each with its own style.
     */
    private void highlightMatch(TelNode node, TextView name, TextView tel) {
        if (searchKey.length() == 0)
            return;
        if (node.name != null && node.name.contains(searchKey))
            highlightText(name, R.style.cre_msg_search_name_hightlight_style);
        if (node.number != null && node.number.contains(searchKey))
            highlightText(tel, R.style.cre_msg_search_tel_hightlight_style);
        if (node.matchesPinyin(searchKey))
            emptyHighlight();
    }

    /**
     * Walks the sorted displayList and inserts a header node, whose name is the upper-case letter
     * and whose number is null, before the first contact of each initial. letterIndexes[0..25]
     * holds the positions of the A to Z headers and letterIndexes[26] the position of the '#'
     * header for digits and the symbols + # * - /. Initials in neither group get no header and
     * stay under the previous one.
     */
    private void buildLetterIndex() {
        for (int i = 0, len = letterIndexes.length; i < len; i++) {
            letterIndexes[i] = -1;
        }
        // Relies on sorted input so that each initial forms one run; a letter that shows up again
        // after another letter would get a second header.
        char firstLetter = '\0';
        for (int i = 0; i < displayList.size(); i++) {
            TelNode node = displayList.get(i);
            if (node.pinyin != null && node.pinyin.length() > 0) {
                char index = node.pinyin.toLowerCase().charAt(0);
                if (index == firstLetter)
                    continue;
                if (index >= 'a' && index <= 'z') {
                    // i is the contact's position before the header goes in, so after the insert
                    // it points at the header; for [Anna, Ben] this gives A at 0, Anna at 1, B at
                    // 2 and Ben at 3, with letterIndexes[0] = 0 and letterIndexes[1] = 2.
                    letterIndexes[index - 'a'] = i;

                    // add a separator for letter
                    TelNode n = new TelNode();
                    n.name = String.valueOf(index).toUpperCase();
                    n.number = null;
                    displayList.add(i, n);
                    // Steps past the inserted header so that the loop's own increment moves on to
                    // the next contact instead of visiting this one twice.
                    i++;

                    firstLetter = index;
                } else if ((index >= '0' && index <= '9') || index == '+' || index == '#'
                        || index == '*' || index == '-' || index == '/') {
                    // All digit and symbol initials share the single '#' header, added only when
                    // the previous group was not already '#'.
                    if (firstLetter != '#') {
                        letterIndexes[26] = i;
                        // add a separator for others
                        TelNode n = new TelNode();
                        n.name = String.valueOf('#');
                        n.number = null;
                        displayList.add(i, n);
                        i++;
                        firstLetter = '#';
                    }
                }
            }
        }
    }

    /**
     * Puts the "常用" header at position 0 followed by the often persons; with 2 often persons every
     * letter header moves down 3 rows.
     */
    private void addOftenPersonSection() {
        int oftenPersonsLen = oftenPersons.size();
        if (oftenPersonsLen > 0) {
            // add often person separator to the front
            TelNode n = new TelNode();
            n.name = "常用";
            n.number = null;
            displayList.add(0, n);

            for (int i = 0; i < oftenPersonsLen; i++) {
                TelNode node = oftenPersons.get(i);
                displayList.add(i + 1, node);
            }

            // move the index pointer forward
            for (int i = 0, len = letterIndexes.length; i < len; i++) {
                // Keeps getLetterPosition pointing at the headers after the rows are inserted
                // ahead of them.
                letterIndexes[i] += (1 + oftenPersonsLen);
            }
        }
    }

    /**
     * Adds the row with neither name nor number, which getItemViewType treats as the button that
     * opens the full call log, only when the preview read found more rows than previewCount.
     */
    private void addBlankSeparator() {
        if (recentCallLogs.size() > previewCount) {
            TelNode n = new TelNode();
            n.name = null;
            n.number = null;
            displayList.add(0, n);
            // move the index pointer forward
            for (int i = 0, len = letterIndexes.length; i < len; i++) {
                letterIndexes[i] += 1;
            }
        }
    }

    /**
     * Puts the "最近通话记录" header at position 0 followed by at most previewCount call-log nodes, then
     * shifts the letter headers by the rows inserted.
     */
    private void addRecentCallLogSection() {
        int recentCallLogNum = recentCallLogs.size();
        if (recentCallLogNum > 0) {
            // add a recentCallLog separator
            // to the call logs' front
            TelNode n = new TelNode();
            n.name = "最近通话记录";
            n.number = null;
            displayList.add(0, n);

            // With 4 rows read, only the first 3 are shown; the fourth only served to trigger the
            // button row.
            if (recentCallLogNum > previewCount) {
                for (int i = 0; i < previewCount; i++) {
                    TelNode node = recentCallLogs.get(i);
                    displayList.add(i + 1, node);
                }

                // move the index pointer forward
                for (int i = 0, len = letterIndexes.length; i < len; i++) {
                    letterIndexes[i] += (1 + previewCount);
                }
            } else {
                for (int i = 0; i < recentCallLogNum; i++) {
                    TelNode node = recentCallLogs.get(i);
                    displayList.add(i + 1, node);
                }
                // move the index pointer forward
                for (int i = 0, len = letterIndexes.length; i < len; i++) {

                    letterIndexes[i] += (1 + recentCallLogNum);
                }
            }
        }
    }

    /**
     * Positions outside the list are reported as disabled; any other position gets the BaseAdapter
     * default.
     */
    @Override
    public boolean isEnabled(int position) {
        if (position < 0 || position >= getDisplayList().size()) {
            return false;
        }
        return super.isEnabled(position);
    }

    public ArrayList<TelNode> getDisplayList() {
        return displayList;
    }

    @Override
    public int getCount() {
        return getDisplayList().size();
    }

    @Override
    public Object getItem(int position) {
        return displayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 四种条目类型：按钮、联系人、分隔栏、通话记录
    @Override
    public int getViewTypeCount() {
        return viewTypeTotal;
    }

    /**
     * Picks the row type from the node: a number makes it a call-log row in mode 3, or in mode 2
     * when it sits in positions 1 to recentCallLogCount (position 0 is the recent header); any
     * other numbered node is a contact, a name alone marks a header, and neither marks the button.
     */
    @Override
    public int getItemViewType(int position) {

        TelNode node = displayList.get(position);
        // In mode 2 a number alone does not make a call-log row: contacts further down also have
        // numbers and stay contact rows.
        if (node.number != null) {
            if (mode == 3) {
                return viewTypeCallLog;
            } else if (recentCallLogCount > 0 && position > 0 && position <= recentCallLogCount) {
                return viewTypeCallLog;
            }
            return viewTypeContact;
        } else if (node.name != null) {
            return viewTypeSeparator;
        } else {
            return viewTypeButton;
        }
    }

    /**
     * Inflates the layout for the row type when no recycled view is given, otherwise takes the
     * holder from the view's tag. The ListView reuses a view only for rows of the same type, so
     * the cast matches the holder class. In modes 2 and 3 it then binds the node to the holder for
     * its type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger2.info(TAG, "before getView in position = " + position);
        int type = getItemViewType(position);
        ItemHolder holder;
        ItemHolder buttonHolder = null;
        ItemHolder contentHolder = null;
        ItemHolder separatorHolder = null;
        CallLogItemHolder callLogHolder = null;
        // Each new view keeps its holder as its tag, so later passes skip the findViewById
        // lookups.
        if (convertView == null) {
            // 创建的类型
            switch (type) {

                case viewTypeButton:
                    convertView = inflater.inflate(R.layout.create_call_log_btn_item, parent, false);
                    holder = new ItemHolder();
                    buttonHolder = holder;

                    buttonHolder.buttonLayout = (RelativeLayout) convertView
                            .findViewById(R.id.create_call_log_btn_item_layout);
                    buttonHolder.buttonText = (TextView) convertView
                            .findViewById(R.id.create_call_log_btn_item_calllog_btn);
                    convertView.setTag(holder);
                    break;

                case viewTypeContact:
                    convertView = inflater.inflate(R.layout.create_contact_item, parent, false);
                    holder = new ItemHolder();
                    contentHolder = holder;

                    contentHolder.photo = (ImageView) convertView
                            .findViewById(R.id.cre_msg_sel_per_contact_item_contact_photo_image);
                    contentHolder.nameText = (TextView) convertView
                            .findViewById(R.id.cre_msg_sel_per_contact_item_contact_text_name);
                    contentHolder.telTypeText = (TextView) convertView
                            .findViewById(R.id.cre_msg_sel_per_contact_item_contact_text_tel_type);
                    contentHolder.telText = (TextView) convertView
                            .findViewById(R.id.cre_msg_sel_per_contact_item_contact_text_tel);
                    contentHolder.recentTimeText = (TextView) convertView
                            .findViewById(R.id.cre_msg_sel_per_contact_item_recent_time);
                    contentHolder.recentPhoto = (ImageView) convertView
                            .findViewById(R.id.cre_msg_sel_per_contact_item_recent_photo_image);
                    contentHolder.normalIcon = (ImageView) convertView.findViewById(R.id.contact_item_normalI_image);
                    contentHolder.selectIcon = (ImageView) convertView.findViewById(R.id.contact_item_select_image);
                    contentHolder.contentLayout = (LinearLayout) convertView
                            .findViewById(R.id.lay_1);
                    contentHolder.mainLayout = (RelativeLayout) convertView
                            .findViewById(R.id.cre_msg_sel_per_contact_item_contact_main_layout);
                    convertView.setTag(holder);
                    break;
                case viewTypeCallLog:
                    convertView = inflater.inflate(R.layout.create_calllog_item, parent, false);
                    callLogHolder = new CallLogItemHolder();

                    callLogHolder.photo = (ImageView) convertView
                            .findViewById(R.id.calllog_item_contact_photo);
                    callLogHolder.nameText = (TextView) convertView
                            .findViewById(R.id.calllog_item_contact_text_name);
                    callLogHolder.telText = (TextView) convertView
                            .findViewById(R.id.calllog_item_contact_text_tel);
                    callLogHolder.recentTimeText = (TextView) convertView
                            .findViewById(R.id.calllog_item_recent_time);
                    callLogHolder.mainLayout = (RelativeLayout) convertView
                            .findViewById(R.id.calllog_item_contact_main_layout);
                    callLogHolder.normalIcon = (ImageView) convertView.findViewById(R.id.calllog_item_normalI_image);
                    callLogHolder.selectIcon = (ImageView) convertView.findViewById(R.id.calllog_item_select_image);
                    convertView.setTag(callLogHolder);
                    break;
                case viewTypeSeparator:
                    convertView = inflater.inflate(R.layout.item_news_separator, parent, false);
                    holder = new ItemHolder();
                    separatorHolder = holder;
                    separatorHolder.nameText = (TextView) convertView
                            .findViewById(R.id.news_text_separator);
                    separatorHolder.separatorLine = convertView
                            .findViewById(R.id.news_text_separator_line);
                    convertView.setTag(holder);
                    break;

                default:
                    break;
            }

        } else {
            switch (type) {

                case viewTypeButton:
                    buttonHolder = (ItemHolder) convertView.getTag();
                    break;
                case viewTypeContact:
                    contentHolder = (ItemHolder) convertView.getTag();
                    break;
                case viewTypeCallLog:
                    callLogHolder = (CallLogItemHolder) convertView.getTag();
                    break;
                case viewTypeSeparator:
                    separatorHolder = (ItemHolder) convertView.getTag();
                    break;
            }
        }

        // Rows are filled only in modes 2 and 3; other modes return the inflated layout without
        // data.
        if (mode == 2 || mode == 3) {
            TelNode node = null;
            if (position < displayList.size()) {
                node = displayList.get(position);
            }


            if (node != null) {
                switch (type) {

                    case viewTypeButton:
                        buttonHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(createActivity, CreateCallLogActivity.class);
                                Bundle bundle = new Bundle();
                                if (mode == 2) {
                                    bundle.putString("com.dramelix.ui.CreMsgSelPerActivity.AdapterState", "3");
                                }
                                if (activity instanceof CreateActivity) {
                                    String smsBody = ((CreateActivity) activity).smsBody;
                                    bundle.putString("sms_body", smsBody);
                                }
                                bundle.putStringArrayList("com.dramelix.ui.CreateCallLogActivity", presetNumbers);
                                if (fromSpmaFilter) {
                                    bundle.putString("com.dramelix.ui.spmaFilterListActivity.add", "0");
                                }
                                intent.putExtras(bundle);
                                createActivity.startActivity(intent);
                            }
                        });
                        // A view holds one click listener at a time, so this one decides what a
                        // click on the button row does: it removes KPI "b73", then opens
                        // CreateCallLogActivity for result with request code 876, sending the
                        // message body, the preset numbers, the filter flag and the current
                        // selection.
                        buttonHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mode == 2 || mode == 3) {
                                    KpiManager.getInstance().removeKpiAsync("b73");
                                }

                                Intent intent = new Intent();
                                intent.setClass(createActivity, CreateCallLogActivity.class);
                                Bundle bundle = new Bundle();
                                if (mode == 2) {
                                    bundle.putString("com.dramelix.ui.CreMsgSelPerActivity.AdapterState", "3");
                                }
                                if (activity instanceof CreateActivity){
                                    String smsBody = ((CreateActivity) activity).smsBody;
                                    bundle.putString("sms_body", smsBody);
                                }
                                bundle.putStringArrayList("com.dramelix.ui.CreateCallLogActivity", presetNumbers);
                                if (fromSpmaFilter) {
                                    bundle.putString("com.dramelix.ui.spmaFilterListActivity.add", "0");
                                }
                                intent.putExtras(bundle);
                                // The receiving screen gets the selection that the user has built
                                // so far.
                                intent.putExtra("key_selected_data", selectedNodes);
                                activity.startActivityForResult(intent, 876);
                            }
                        });
                        break;
                    case viewTypeContact:
                        // Every visible field is set or reset on each pass because the row view
                        // may be recycled from another contact.
                        contentHolder.contentLayout.setVisibility(View.VISIBLE);
                        if (node.number != null) {
                            // The icons are updated only for positions with an entry; a recycled
                            // view whose position has none keeps the icons of its previous row.
                            if (checkedStates != null && checkedStates.size() > 0
                                    && position < checkedStates.size()
                                    && checkedStates.get(position) != null) {
                                if (mode == 2) {
                                    if (checkedStates.get(position).equals(true)) {
                                        contentHolder.normalIcon.setVisibility(View.GONE);
                                        contentHolder.selectIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        contentHolder.normalIcon.setVisibility(View.VISIBLE);
                                        contentHolder.selectIcon.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // Without a photo, any pending load for this image view is cancelled,
                            // since the view may be recycled.
                            if (node.hasPhoto() && contentHolder.photo != null) {
                                contentHolder.photo.setVisibility(View.VISIBLE);
                                // 头像设置
                                AvatarLoader.getInstance().loadAvatar(node, contentHolder.photo);

                            } else {
                                AvatarLoader.getInstance().cancelLoad(contentHolder.photo);
                            }
                            if (contentHolder.nameText != null) {
                                contentHolder.nameText.setText(node.name);
                                contentHolder.nameText.getPaint().setFakeBoldText(false);
                            }
                            // The second line starts with the area name for the number, when one
                            // is known.
                            String area = AreaLookup.getInstance().getArea(node.number);
                            StringBuilder builder = new StringBuilder();
                            if (area != null) {
                                builder.append(area);
                            }
                            // When a neighbouring row has the same name, as with a contact that
                            // has several numbers, the phone type label is added, giving for
                            // example "area | label", so that the rows can be told apart.
                            if( position+1 < displayList.size() && displayList.get(position +1 )!= null
                                    || position > 0 && displayList.get(position - 1)!= null) {
                                if((position + 1 < displayList.size() && node.name
                                        .equals(displayList.get(position + 1).name))
                                        || (position > 0 && node.name.equals(displayList.get(position - 1).name))) {

                                    if (area != null) {
                                        builder.append(" | ");
                                    }
                                    builder.append(PhoneUtils
                                            .getCallTypeLabel(node.phoneType, node.typeLabel));
                                }
                            }

                            if (contentHolder.telTypeText != null && builder != null) {
                                contentHolder.telTypeText.setText(builder.toString());
                            }
                            if (contentHolder.telText != null)
                                contentHolder.telText.setText(ContactNameUtil.normalizeNumber(node.number));

                            highlightMatch(node, contentHolder.nameText,
                                    contentHolder.telText);

                            // Cleared first so that a recycled row does not show the previous
                            // contact's time or icon.
                            contentHolder.recentTimeText.setText("");
                            contentHolder.recentPhoto.setVisibility(View.GONE);
                            long mostRecentDate = 0;

                            // Shows whichever is later of node.date (msg icon) and lastCallDate
                            // (tel icon); a date of 0 shows neither icon nor time.
                            if (node.date > node.lastCallDate) {
                                mostRecentDate = node.date;
                                if (mostRecentDate != 0 && contentHolder.recentPhoto != null) {
                                    contentHolder.recentPhoto.setVisibility(View.VISIBLE);
                                    contentHolder.recentPhoto.setImageResource(R.drawable.msg);
                                }
                            } else {
                                mostRecentDate = node.lastCallDate;
                                if (mostRecentDate != 0 && contentHolder.recentPhoto != null) {
                                    contentHolder.recentPhoto.setVisibility(View.VISIBLE);
                                    contentHolder.recentPhoto.setImageResource(R.drawable.tel);
                                }
                            }

                            if (mostRecentDate != 0 && contentHolder.recentTimeText != null) {

                                TimeFormatter timeFormater = new TimeFormatter(System.currentTimeMillis());
                                String dateInfo = timeFormater.format(mostRecentDate);

                                contentHolder.recentTimeText.setText(dateInfo);


                            }
                        }

                        break;
                    // Call-log rows show check icons in both modes, unlike contact rows, which
                    // show them only in mode 2.
                    case viewTypeCallLog:
                        if (checkedStates != null && checkedStates.size() > 0
                                && position < checkedStates.size() && checkedStates.get(position) != null) {
                            if (mode == 2 || mode == 3) {
                                if(checkedStates.get(position).equals(true)) {
                                    callLogHolder.normalIcon.setVisibility(View.GONE);
                                    callLogHolder.selectIcon.setVisibility(View.VISIBLE);
                                } else {
                                    callLogHolder.normalIcon.setVisibility(View.VISIBLE);
                                    callLogHolder.selectIcon.setVisibility(View.GONE);
                                }
                            }
                        }
                        // A row without a photo gets the stranger image, and any pending load for
                        // the view is cancelled, since the view may be recycled.
                        if (node.hasPhoto() && callLogHolder.photo != null) {
                            callLogHolder.photo.setVisibility(View.VISIBLE);
                            // 头像设置
                            AvatarLoader.getInstance().loadAvatar(node, callLogHolder.photo);
                        } else {
                            if (callLogHolder.photo != null) {
                                callLogHolder.photo.setImageResource(R.drawable.main_stranger_btn);
                                AvatarLoader.getInstance().cancelLoad(callLogHolder.photo);
                            }
                        }

                        // In mode 3 createActivity is null, so the width is taken from the generic
                        // activity there.
                        int displayWidth = 0;
                        if (mode == 3) {
                            displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
                        } else {
                            displayWidth = createActivity.getWindowManager().getDefaultDisplay().getWidth();
                        }

                        // The name gets the screen width minus the avatar margins, the avatar
                        // width and the time margin, minus the measured width of the time text;
                        // for example, 1080 px minus 300 px of dimensions minus 120 px of time
                        // text leaves 660 px.
                        int textLayoutWidth = displayWidth
                                - (int) context.getResources().getDimension(R.dimen.cre_msg_calllog_avatar_left)
                                - (int) context.getResources().getDimension(R.dimen.cre_msg_contact_avatar_lay_width)
                                - (int) context.getResources().getDimension(R.dimen.cre_msg_contact_avatar_margin_right)
                                - (int) context.getResources().getDimension(R.dimen.cre_msg_contact_time_margin_right);
                        // The time is measured with the recent-time font size so that the
                        // subtracted width matches how that text is drawn.
                        String textTime = SmsTimeFormatter.formatTime(node.lastCallDate);
                        Paint p =new Paint();
                        p.setTextSize(context.getResources().getDimension(R.dimen.cre_msg_contact_recent_time_font_size));
                        int timeWidth = (int) p.measureText(textTime);
                        textLayoutWidth =  textLayoutWidth - timeWidth;

                        // A recognized number also shows a badge, so the badge width and its left
                        // margin come off the name's maximum width too.
                        if(node.isRecognized()) {
                            int recogWidth = (int) context.getResources().getDimension(R.dimen.main_item_recogzine_width)
                                    +(int) context.getResources()
                                            .getDimension(R.dimen.main_item_recogzine_margin_left);
                            int  nameMaxWidth = textLayoutWidth - recogWidth;
                            callLogHolder.nameText.setMaxWidth(nameMaxWidth);
                        }else{
                            callLogHolder.nameText.setMaxWidth(textLayoutWidth);
                        }

                        if (callLogHolder.nameText != null && node.name != null) {
                            callLogHolder.nameText.setText(ContactNameUtil.normalizeNumber(node.name));
                            callLogHolder.nameText.getPaint().setFakeBoldText(false);
                        }
                        if (callLogHolder.telText != null && node.number != null) {
                            // When the name is the number itself, because readCallLog fell back to
                            // the number, the second line shows the area instead of repeating the
                            // number, when an area is known.
                            if (callLogHolder.nameText != null && node.name != null && node.number.equals(node.name)) {
                                String area = AreaLookup.getInstance().getArea(node.number);
                                if (area != null) {
                                    callLogHolder.telText.setText(area);
                                } else {
                                    callLogHolder.telText.setText(ContactNameUtil.normalizeNumber(node.number));
                                }
                            } else {
                                callLogHolder.telText.setText(ContactNameUtil.normalizeNumber(node.number));
                            }
                        }
                        if (callLogHolder.recentTimeText != null) {

                            TimeFormatter timeFormater = new TimeFormatter(System.currentTimeMillis());
                            String dateInfo = timeFormater.format(node.lastCallDate);
                            callLogHolder.recentTimeText.setText(dateInfo);
                        }
                        break;
                    case viewTypeSeparator:
                        // Header text and divider lines are set only in mode 2; in mode 3 header
                        // rows keep whatever their layout shows.
                        if (mode == 2) {
                            if (node.number != null)
                                break;
                            if (separatorHolder.nameText != null && node != null) {
                                separatorHolder.nameText.setText(node.name);
                                // The first header drawn away from position 0 claims the divider
                                // line; from then on only that position shows it, and every other
                                // header hides it.
                                if (separatorPosition < 0 && position != 0) {
                                    separatorHolder.separatorLine.setVisibility(View.VISIBLE);
                                    separatorPosition = position;
                                } else {
                                    if (separatorPosition == position) {
                                        separatorHolder.separatorLine.setVisibility(View.VISIBLE);
                                    } else {
                                        separatorHolder.separatorLine.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

            Logger2.info(TAG, "getView out position = " + position);
        }

        return convertView;
    }

    /**
     * 返回字母分组在列表中的位置
     */
    public int getLetterPosition(int index) {
        // index 0 to 25 selects letters A to Z and 26 selects '#'; any other index throws an
        // ArrayIndexOutOfBoundsException.
        return letterIndexes[index];
    }

    /**
     * addNewItem
     */
    public void loadMoreCallLogs() {
        // Loads the next page of call logs into displayList. The plan assumes the first 20 rows
        // from setupList plus three small pages of 20 (4 * firstBatchSize = 80 rows), then 100-row
        // pages, then a final partial page of the remainder.
        Logger2.info(TAG, "addNewItem ----------------------= ");
        // For 350 numbers: remainder (350 - 80) % 100 = 70 and total (350 - 80) / 100 + 3 = 5
        // pages, that is three of 20 and two of 100. For 75 numbers: remainder 75 % 20 = 15 and
        // total (75 - 20) / 20 = 2 pages of 20.
        if (callLogTotal > 4 * firstBatchSize) {
            remainderCount = (callLogTotal - 4 * firstBatchSize)
                    % callLogBatchSize;
            totalBatchCount = (callLogTotal - 4 * firstBatchSize)
                    / callLogBatchSize + 3;
        } else {
            remainderCount = callLogTotal % firstBatchSize;
            totalBatchCount = (callLogTotal - firstBatchSize) / firstBatchSize;
        }
        // Full pages come first; the remainder page is read only after the planned pages are done.
        if (smallBatchCount + largeBatchCount < totalBatchCount) {
            if (smallBatchCount > 2) {
                readCallLog(callLogBatchSize, false);
                // The insert position is computed before the counter goes up, so the first small
                // page goes in at index 20, right after the initial rows.
                displayList.addAll(getCallLogOffset(), moreCallLogs);
                nextLoadIndex = getCallLogOffset() + callLogBatchSize;
                largeBatchCount++;
            } else {
                readCallLog(firstBatchSize, false);
                displayList.addAll(getCallLogOffset(), moreCallLogs);
                nextLoadIndex = getCallLogOffset() + firstBatchSize;
                smallBatchCount++;
            }
        } else if (remainderCount > 0) {
            readCallLog(remainderCount, false);
            // The index is capped at the list size because addAll throws an
            // IndexOutOfBoundsException past the end, which would happen here if earlier pages
            // came back short.
            displayList.addAll(Math.min(getCallLogOffset(), displayList.size()), moreCallLogs);
            nextLoadIndex = getCallLogOffset() + remainderCount;
        }
    }

    /**
     * The list index where the next page begins, assuming every earlier page was full: 20 initial
     * rows plus 20 for each small page and 100 for each large page, so after two small pages and
     * one large page it is 20 + 40 + 100 = 160.
     */
    public int getCallLogOffset() {
        return firstBatchSize + callLogBatchSize * largeBatchCount + firstBatchSize
                * smallBatchCount;
    }

    /**
     * Scans the call log newest first and stops at the first entry no newer than the lastCallDate
     * of the first node in newCallLogNodes. It returns true if any newer entry was found.
     */
    public boolean hasNewCallLogs() {
        Uri mCallLogUri = CallLog.Calls.CONTENT_URI;
        String[] columns = {
                "number", "name", "type", "date", "duration"
        };
        Cursor managedCursor = null;
        boolean have = false;
        // This query runs outside the try block, so a provider exception here reaches the caller.
        managedCursor = activity.getContentResolver().query(mCallLogUri, columns, null, null, "date desc");
        if (managedCursor != null) {
            try {
                while (managedCursor.moveToNext()) {
                    String number = managedCursor.getString(0);
                    String name = managedCursor.getString(1);
                    int type = managedCursor.getInt(2);
                    long date = managedCursor.getLong(3);
                    // Unlike the other readers, this one skips numbers containing a hyphen rather
                    // than a space.
                    if (number.contains("-")) {
                        continue;
                    }
                    String addr = SmsHelper.normalizeAddress(number);
                    // Because rows arrive newest first, the first row that is not newer ends the
                    // scan.
                    if (date > newCallLogNodes.get(0).lastCallDate) {
                        have = true;
                        // A number already cached only gets a new lastCallDate on the nodes whose
                        // number equals the normalized address.
                        if (lastAddrNodeCache.get(addr) != null) {

                            for (TelNode node : newCallLogNodes) {
                                if (addr.equals(node.number)) {
                                    node.lastCallDate = date;
                                }
                            }
                        } else {
                            // A new number gets a node built the same way as in readCallLog, with
                            // the same name fallback.
                            TelNode node = createTelNodeFromAddr(number);
                            if (node.name == null && name != null) {
                                if(SmsHelper.findNodeByNumber(number) != null) {
                                    node.name = name;
                                } else {
                                    node.name = number;
                                }
                                node.number = number;
                            }else if(node.name == null && number != null){
                                node.name = number;
                                node.number = number;
                            }

                            // type is overwritten with the call-log type column, replacing the
                            // value copied from a matching contact.
                            node.type = type;
                            node.lastCallDate = date;
                            // An empty name is shown as "未知号码" instead of a blank row.
                            if (node.name.equals("")) {
                                node.name = "未知号码";
                            }
                            lastAddrNodeCache.put(addr, node);
                            int size = newCallLogNodes.size();
                            // New nodes go at the end, so element 0, the cut-off for the next
                            // check, stays the same.
                            newCallLogNodes.add(size, node);
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                managedCursor.close();
            }

        }
        // Both cache fields end up referring to the one map that now holds the new numbers, so the
        // next readCallLog skips those numbers.
        addrNodeCache = lastAddrNodeCache;
        return have;
    }


}
