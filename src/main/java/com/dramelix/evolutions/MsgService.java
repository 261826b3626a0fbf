/*
 * Keeps an in-memory model of SMS conversations and phone contacts, built from the telephony and
 * contacts content providers, and reacts to new, sent and failed messages. init registers the sent
 * and delivered receivers and the SMS, thread and contact observers, then posts the first handler
 * message. A full reload runs SmsDataLoader.loadData on the TaskManager, and notifyDataReady
 * installs its result into threadNodes, telList, threadItems and addressById under dataLock, with
 * dataReady cleared during the swap. Single messages go through handleIncomingSms, which drops
 * repeats, raises notifications and merges the message into threadNodes. Outgoing messages queue
 * in sendQueue and are sent one at a time by a Timer-driven SendTask; the result callbacks retry
 * each failure once through sendFailQueue before it lands in errorMsgs.
 */
package com.dramelix.evolutions;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pools;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskManager;
import com.dramelix.SmsCore;
import com.dramelix.bean.MsgNode;
import com.dramelix.bean.MsgNodeEx;
import com.dramelix.bean.TelNode;
import com.dramelix.bean.ThreadItem;
import com.dramelix.evolutions.sms.SmsReceiverHelper;
import com.dramelix.evolutions.sms.SmsResultCallback;
import com.dramelix.evolutions.sms.SmsSender;
import com.dramelix.evolutions.sms.SmsUtils;
import com.dramelix.evolutions.sms.settings.SmsSettings;
import com.dramelix.kernel.PeopleRecognizer;
import com.dramelix.os.DbConstants;
import com.dramelix.os.SmsObserver;
import com.dramelix.os.TodoManager;
import com.dramelix.stats.StatsAgent;
import com.dramelix.threadchat.ChatSession;
import com.dramelix.ui.NotificationActionWrapper;
import com.dramelix.util.ContactInfoLoader;
import com.dramelix.util.DeviceStateUtil;
import com.dramelix.util.LogUtil2;
import com.dramelix.util.MsgHelper;
import com.dramelix.util.PinyinUtil;
import com.dramelix.util.Rulai;
import com.dramelix.util.SmsDbHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class MsgService {
    private static final String TAG = "MsgService";
    /**
     * Newest SMS _id and date seen so far. handleIncomingSms accepts a message only if it beats
     * either marker, and readThreadList and readMaxMsgId reseed both from the first row when
     * ordering by _id descending. They are volatile because loader threads and the handler path
     * both write them.
     */
    public volatile int maxMsgId = 0;
    public volatile long maxMsgDate = 0;
    public volatile long lastSendTime = 0;
    /**
     * Copy of the last message that passed the marker check; isNewMsgChanged compares each later
     * message against it to drop near-identical repeats.
     */
    private volatile MsgNode lastMsgNode;
    /**
     * The running load and its future are kept so that startDataLoad can cancel them before it
     * submits a new load.
     */
    private Future loadFuture;
    private SmsDataLoader dataLoader;

    /**
     * Holds what loadData gathers in one pass: raw thread rows, contact nodes, conversation nodes
     * (contacts plus one node per thread), and the recipient-id-to-address map. notifyDataReady
     * copies each field into the matching shared field.
     */
    class LoadResult {
        ArrayList<ThreadItem> threadList;
        ArrayList<TelNode> telNodes;
        ArrayList<TelNode> threadNodes;
        HashMap<String, String> addressMap;
    }

    /**
     * Reads false while notifyDataReady or notifyMsgReady replaces or edits the shared lists;
     * getThreadList and getThreadNodesSafe return null instead of a list while it is false.
     */
    private AtomicBoolean dataReady = new AtomicBoolean(false);
    /**
     * Guards threadNodes and the other lists replaced by a load; syncLocalTelList, the finders and
     * the notify methods all take it.
     */
    private Object dataLock = new Object();

    /**
     * Shared across instances and created lazily with the contact count as its capacity. acquire
     * returns null when the pool holds nothing, so callers fall back to new TelNode().
     */
    private static Pools.SynchronizedPool<TelNode> telNodePool;

    private TaskManager loader;
    /**
     * STATE_IDLE and STATE_ERROR both let SendTask start the next message; STATE_SENDING makes it
     * wait until a result callback or receiver sets the state back to idle. Every write happens
     * while holding the sendQueue monitor.
     */
    private volatile int sendState;
    private static final int STATE_IDLE = 0;
    private static final int STATE_SENDING = 1;
    private static final int STATE_ERROR = 2;

    private String notifyText;
    /**
     * Text recognized from the latest new message by computeNewMsgCounts; when set, the
     * notification shows it instead of the message body.
     */
    private String recognizedName;
    private Handler handler = new MsgServiceHandler(this);
    private ContentResolver contentResolver;
    private Context context;
    /**
     * contactCount is the number of distinct threads among newMsgs and newMsgCount the number of
     * new messages, both from computeNewMsgCounts. They pick the notification title and whether a
     * tap opens one thread or the main screen.
     */
    private int contactCount = 0;
    private int newMsgCount = 0;
    private NotificationManager notificationManager;
    private ArrayList<TelNode> telList = new ArrayList<TelNode>();
    private ArrayList<TelNode> noPinyinTelList = new ArrayList<TelNode>();
    private ArrayList<TelNode> tempList = new ArrayList<TelNode>();
    /**
     * Contact nodes keyed by SmsCore.getNumberKey, rebuilt by fetchContactDb from telList. When
     * two contacts share a key, the later one in telList wins.
     */
    private HashMap<String, TelNode> addressToTelNode = new HashMap<String, TelNode>();
    private ArrayList<MsgNode> pendingList = new ArrayList<MsgNode>();
    /**
     * Conversation nodes shown as the thread list: contacts without threads plus one node per
     * thread. A load replaces the whole list, and syncLocalTelList edits it in place for single
     * messages.
     */
    private ArrayList<TelNode> threadNodes = new ArrayList<TelNode>();
    private ArrayList<ThreadItem> threadItems = new ArrayList<ThreadItem>();
    private HashMap<String, TelNode> cache = new HashMap<String, TelNode>();
    /**
     * Incoming messages counted for the new-message notification. clearNewMsgNotifications empties
     * it, and removeNewMsgByThread drops the entries of threads the user has left.
     */
    private ArrayList<MsgNode> newMsgs = new ArrayList<MsgNode>();
    /**
     * First-attempt send queue. Its monitor also guards sendState, sendFailQueue and the SendTask
     * timer fields.
     */
    private ArrayList<MsgNode> sendQueue = new ArrayList<MsgNode>();
    /**
     * Messages whose first send failed, waiting for their one retry (sendCheck 1).
     */
    private ArrayList<MsgNode> sendFailQueue = new ArrayList<MsgNode>();
    /**
     * Messages that failed on retry; pushErrorNotification counts them for its title.
     */
    private ArrayList<MsgNode> errorMsgs = new ArrayList<MsgNode>();
    /**
     * The conversations open in the UI, filled by setChatPerson or setChatAddresses.
     * isChattingWith and isOpenThreadMsg read them to suppress notifications and to mark messages
     * read.
     */
    private ArrayList<String> chatAddresses = new ArrayList<String>();
    private ArrayList<Integer> chatThreadIds = new ArrayList<Integer>();
    /**
     * Maps a canonical-addresses row id, as text, to its address. Thread rows store recipient ids
     * that are resolved through this map.
     */
    private HashMap<String, String> addressById = new HashMap<String, String>();
    SmsObserver smsObserver;
    TodoManager todoManager;

    /**
     * Set to 1 while loadData builds conversation nodes and back to 0 afterwards;
     * getTelNodeForThread returns a placeholder while it is nonzero.
     */
    public volatile int fetching = 0;

    private ExecutorService executor = Executors.newCachedThreadPool();

    private SendTask sendTask;
    private Timer sendTimer;
    private MsgNode sendingNode;
    /**
     * The send timer first runs SEND_AWAKE (100) ms after scheduling and then every SEND_DELAY
     * (800) ms. SendTask.run also uses SEND_AWAKE as a tick count, so an idle timer lives for at
     * least 100 ticks, about 80 seconds.
     */
    private static final int SEND_DELAY = 800;
    private static final int SEND_AWAKE = 100;

    private BroadcastReceiver sentReceiver;
    private BroadcastReceiver deliveredReceiver;
    private ContentObserver threadObserver;
    private Bundle emptyBundle = new Bundle();
    private Intent emptyIntent = new Intent();
    private boolean isRecentChat = false;
    private int recentThreadId = 0;
    /**
     * Chosen per incoming message in processNewMsg (off for a quick follow-up in the same chat,
     * otherwise from device ringer state). Both notification builders read them.
     */
    private boolean vibrateEnabled = false;
    private boolean soundEnabled = false;

    /**
     * Only updateOpenThreads takes this lock, so two concurrent calls do not interleave their
     * clearing of newCount.
     */
    private Object openThreadLock = new Object();
    /**
     * Registered on the contacts provider in init with descendants included, so edits below the
     * contacts URI also reach it.
     */
    public ContentObserver contactsObserver = new ContactsObserver(this, new Handler());

    /**
     * Receiver for the sent and delivered actions, working on the service held in its field. A
     * sent result first returns sendState to idle, then on RESULT_OK toasts and records the
     * message as type 2. A delivered result toasts only on failure.
     */
    public class SmsNotifications extends BroadcastReceiver {
        MsgService service;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action strings must match those passed to SmsReceiverHelper.register.
            if (action.equals("android.dramelix.sent")) {
                synchronized (service.sendQueue) {
                    service.sendState = STATE_IDLE;
                }
                MsgNode node = MsgNode.fromIntent(intent);
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(context, node.getDisplayName() + ":短信发送成功", Toast.LENGTH_SHORT).show();
                        // The type is set before onSmsSent because onSmsSent writes msg.type into
                        // the database row.
                        node.type = 2;
                        service.onSmsSent(node);
                        break;
                    default:
                        break;
                }
            } else if (action.equals("android.dramelix.delivered")) {
                // Reached only for the delivered action; success is silent, and any other result
                // code shows a toast.
                MsgNode node = MsgNode.fromIntent(intent);
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        break;
                    default:
                        Toast.makeText(context, node.getDisplayName() + ":接收失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    public MsgService(Context context, TaskManager loader) {
        this.context = context;
        this.loader = loader;
    }

    public void init() {
        SmsCore.init();
        todoManager = TodoManager.getInstance();
        notificationManager =
                        (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        contentResolver = context.getContentResolver();
        registerReceivers();
        registerContactsObserver();
        registerSmsObservers();
        // A zero delay posts the first update immediately, tagged "key_change_init" as its change
        // source.
        sendNewMsgDelayed(0, "key_change_init");
    }

    /**
     * Debounces reloads. Any posted what=1 message is removed before a new one is queued, so
     * bursts collapse into one. For example, calls at t=0 and t=300 with delay 500 leave only the
     * second, firing at t=800. The visible new-message notification is cancelled on every call.
     */
    private void sendNewMsgDelayed(long delay, String changeSrc) {
        notificationManager.cancel(R.layout.notification_new_message);
        handler.removeMessages(1);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = changeSrc;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Each observer is created and registered only while its field is null, so a second call does
     * not register duplicates.
     */
    private void registerSmsObservers() {
        if (smsObserver == null) {
            smsObserver = new SmsObserver(context, this, handler);
            contentResolver.registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
        }

        if (threadObserver == null) {
            threadObserver = new ThreadsObserver(this, new Handler());
            contentResolver.registerContentObserver(DbConstants.THREADS_OBSERVE_URI, true, threadObserver);
        }
    }

    private void registerContactsObserver() {
        // 监听手机通讯录数据库的修改
        contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
    }

    /**
     * Any earlier receivers are unregistered before new ones are registered, so calling this twice
     * never leaves two receivers for one action. Delivered results go to ToastCallback and sent
     * results to SendResultCallback.
     */
    private void registerReceivers() {
        if (deliveredReceiver != null) {
            SmsReceiverHelper.unregister(context, deliveredReceiver);
        }
        deliveredReceiver =
                        SmsReceiverHelper.register(context, "android.dramelix.delivered", new ToastCallback());
        if (sentReceiver != null) {
            SmsReceiverHelper.unregister(context, sentReceiver);
        }
        sentReceiver = SmsReceiverHelper.register(context, "android.dramelix.sent", new SendResultCallback());

    }

    public synchronized void release() {
    }

    /**
     * Returns false for null. It returns true when there is no earlier message. Otherwise it
     * returns false only when address and body both match the last message and the dates lie
     * within 2000 ms of each other. Example: the same text from the same number at 10000 and 11500
     * ms gives a delta of 1500, so it is a repeat and is dropped; at 12500 ms it counts as new.
     */
    private boolean isNewMsgChanged(MsgNode msg) {
        boolean isNew = false;
        if (msg == null)
            return false;

        if (lastMsgNode == null)
            return true;

        boolean addressChanged = !TextUtils.equals(msg.address, lastMsgNode.address);
        boolean bodyChanged = !TextUtils.equals(msg.body, lastMsgNode.body);
        long deltaTime = Math.abs(msg.date - lastMsgNode.date);
        // TextUtils.equals treats two nulls as equal, so two messages with null bodies from the
        // same address also count as repeats.
        if (!addressChanged && !bodyChanged && deltaTime < 2000) {
            isNew = false;
        } else {
            isNew = true;
        }

        return isNew;
    }

    /**
     * The gate passes if either the id or the date is newer. Both markers then take this message's
     * values. Example: markers 40/1000 and a message with id 41, date 900 pass the gate and leave
     * the markers at 41/900.
     */
    private void handleIncomingSms(MsgNode msg) {
        if ((msg.id > maxMsgId) || (msg.date > maxMsgDate)) {
            maxMsgId = msg.id;
            maxMsgDate = msg.date;

            // A copy is stored, so later edits to msg by processNewMsg do not change what the next
            // repeat check compares against.
            if (isNewMsgChanged(msg)) {
                lastMsgNode = msg.copy();
                processNewMsg(msg);
            }
        }
    }

    /**
     * Returns TelNode.placeholder() instead of querying while a load is building nodes, so callers
     * get a node either way.
     */
    private TelNode getTelNodeForThread(int threadId) {
        if (fetching == 0) {
            return loadTelNodeByThreadId(threadId);
        } else {
            return TelNode.placeholder();
        }
    }

    private TelNode loadTelNodeByThreadId(int threadId) {
        Cursor cursor = null;
        // Must run before the thread query, because the recipient id read from the row is looked
        // up in addressById.
        readAddressIdMapInto();

        ThreadItem threadItem = null;
        try {
            cursor =
                            contentResolver.query(DbConstants.THREADS_URI, new String[] {
                                            "_id", "recipient_ids", "date", "message_count", "snippet",
                                            "snippet_cs", "read", "has_attachment", "type", "error"
                            }, "_id=?",
                                            new String[] {String.valueOf(threadId)},
                                            "date desc");
            if (cursor != null) {
                // The selection filters on _id, so at most one row is expected; if several came
                // back, the last one read would win.
                while (cursor.moveToNext()) {
                    threadItem = readThreadItem(cursor);
                    // Column 1 is recipient_ids. For threads whose threadType is 0, that value is
                    // used as the key into addressById, and a missing key gives a null address
                    // before normalization.
                    String addr = cursor.getString(1);
                    if (threadItem.threadType == 0) {
                        threadItem.address = addressById.get(addr);
                        threadItem.address = SmsUtils.normalizeAddress(threadItem.address);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A null item means the row was absent or the query failed; fetchThreadItem and saveThread
        // then do not run.
        if (threadItem == null) {
            return null;
        }
        fetchThreadItem(threadItem);
        todoManager.saveThread(threadItem);
        TelNode telNode = TelNode.createFromThread(threadItem);
        // Empties the shared addressById after the lookup, so the map loaded at the start of this
        // method does not stay behind.
        addressById.clear();
        return telNode;
    }

    /**
     * True only for a message with a nonzero threadId that appears in chatThreadIds; a threadId of
     * 0 never matches.
     */
    private boolean isOpenThreadMsg(MsgNode msg) {
        if (chatThreadIds != null) {
            for (int i : chatThreadIds) {
                if (i == msg.threadId && msg.threadId != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same gate and dedup as handleIncomingSms, applied to the message the SMS observer queued
     * (see onSmsContentChanged).
     */
    private void handleIncomingSmsCopy(MsgNode msg) {
        if ((msg.id > maxMsgId) || (msg.date > maxMsgDate)) {
            maxMsgId = msg.id;
            maxMsgDate = msg.date;

            if (isNewMsgChanged(msg)) {
                lastMsgNode = msg.copy();
                processNewMsg(msg);
            }
        }
    }

    /**
     * Thread ids win whenever the message has a positive threadId and chatThreadIds is not empty;
     * addresses are then not compared at all. Example: threadId 7 with chatThreadIds [5] returns
     * false even if the address matches. Addresses are compared with Rulai.isSameNumber only when
     * that branch does not apply.
     */
    private boolean isChattingWith(String address, int threadId) {
        boolean isChatting = false;
        int threadCount = chatThreadIds.size();
        int addrCount = chatAddresses.size();
        if ((threadCount != 0 || addrCount != 0)) {
            // The first match breaks the loop. Integer ids are unboxed before comparison with
            // threadId.
            if (threadId > 0 && threadCount > 0) {
                for (Integer id : chatThreadIds) {
                    if (id == threadId) {
                        isChatting = true;
                        break;
                    }
                }
            } else if (address != null) {
                for (String addr : chatAddresses) {
                    if (Rulai.isSameNumber(addr, address)) {
                        isChatting = true;
                        break;
                    }
                }
            }
        }
        return isChatting;
    }

    /**
     * Processes one accepted message. It sends stats events, normalizes the message, attaches it
     * to a conversation node to learn the contact name, and may raise a notification. It always
     * merges the message into threadNodes, broadcasts the update, and then sends the recognition
     * broadcast.
     */
    private void processNewMsg(MsgNode msg) {
        StatsAgent.onEvent(context, "b153");
        if (MsgHelper.isServiceNumber(msg.address)) {
            StatsAgent.onEvent(context, "AC0");
        } else {
            StatsAgent.onEvent(context, "AC1");
        }
        if (PeopleRecognizer.getInstance().getHolidayInfo(msg.body, msg.date, 0) == 600320) {
            StatsAgent.onEvent(context, "ACL");
        }
        // Normalization happens before the node lookup, so lookups by address see the normalized
        // form.
        MsgHelper.normalize(msg);
        TelNode tel = attachToTelNode(msg);

        // The node may be a new one built only for this lookup; only its contact fields are used
        // here.
        if (tel.isContact()) {
            msg.contactName = tel.name;
            msg.contactFlag = 1;
        }

        // A notification is skipped only when all three hold: the app is in front, the user is
        // viewing this conversation, and the screen is on. If any one fails, the prompt path runs.
        if (!SmsUtils.isAppForeground(context) || !isChattingWith(msg.address, msg.threadId)
                        || !DeviceStateUtil.isScreenOn(context)) {
            LogUtil2.warn(TAG, "processNewMsg send prompt.");
            // Only messages not yet marked read are added to newMsgs and recounted. A read message
            // can still cause a notification, built from the existing newMsgs.
            if (msg.readState != 1) {
                newMsgs.add(msg);

                int[] counts = new int[2];
                String[] names = new String[1];
                // When the latest message's thread has a recognized last entry, this message is
                // marked readState 1 and its recognized text replaces the body in the
                // notification.
                if (computeNewMsgCounts(newMsgs, counts, names)) {
                    msg.readState = 1;
                    recognizedName = names[0];
                } else {
                    recognizedName = null;
                }
                contactCount = counts[0];
                newMsgCount = counts[1];
                LogUtil2.info(TAG, "processNewMsg MsgNew=" + newMsgCount + " ConNum=" + contactCount);
                // A quick follow-up in the same open chat gets a silent notification; otherwise
                // vibration and sound follow the device ringer settings.
                if (!isRecentNewMsg()) {
                    vibrateEnabled = DeviceStateUtil.isVibrateOn();
                    soundEnabled = !DeviceStateUtil.isSilent();
                } else {
                    vibrateEnabled = false;
                    soundEnabled = false;
                }

            }

            // The settings switch only gates the status-bar notification; the merge and the
            // broadcasts below run either way.
            if (SmsSettings.getInstance().isNotifyEnabled()) {
                LogUtil2.warn(TAG, "processNewMsg send notification bar.");
                pushNewMsgNotification();
            }
        }
        // Runs for every accepted message, whether or not it was notified, so the in-memory thread
        // list always takes in the message.
        notifyMsgReady("event_new_sms_merg", msg, "key_change_new_msg_merg");
        sendRecogBroadcast(msg);
    }

    /**
     * Needs at least two pending messages. It takes the newest entry and, only when isRecentChat
     * is set for that entry's thread, finds an earlier message from the same thread. It then asks
     * DeviceStateUtil.isWithinInterval whether the two dates are close enough.
     */
    private boolean isRecentNewMsg() {
        LogUtil2.info(TAG, "isRecentNewMsg in");
        boolean result = false;
        int size = newMsgs.size();
        if (size > 1) {
            MsgNode newMsg = newMsgs.get(size - 1);
            if (isRecentChat && recentThreadId == newMsg.threadId) {
                MsgNode oldMsg = null;
                // When several earlier messages match, the one latest in list order is kept, not
                // necessarily the one with the latest date.
                for (MsgNode msg : newMsgs) {
                    if (msg.threadId == recentThreadId && msg.date < newMsg.date) {
                        oldMsg = msg;
                    }
                }
                if (oldMsg != null) {
                    result = DeviceStateUtil.isWithinInterval(newMsg.date, oldMsg.date);
                    if (result) {
                        LogUtil2.info(TAG, "isRecentNewMsg True");
                    }
                }
            }
        }
        return result;
    }

    /**
     * Cancels the current new-message notification and rebuilds it from the last entry of newMsgs.
     * With one new message the title is the sender and a tap opens that thread. With more, the
     * title carries the count and a tap opens the main screen when several threads are involved.
     * With none, or a count of zero, nothing is shown.
     */
    private void pushNewMsgNotification() {
        LogUtil2.warn(TAG, "pushNewMsgNotification In");
        ArrayList<MsgNode> msgs = newMsgs;
        notificationManager
                        .cancel(R.layout.notification_new_message);
        String title = "";
        StringBuilder contentText = new StringBuilder();
        StringBuilder ticker = new StringBuilder();
        PendingIntent intent = null;
        int size = msgs.size();
        // Returning here still leaves the earlier cancel in effect, so an empty list removes the
        // notification.
        if (size == 0) {
            return;
        }
        MsgNode msg = msgs.get(size - 1);
        ticker.append(msg.body);
        // newMsgCount comes from the latest computeNewMsgCounts call and may differ from
        // newMsgs.size() when some messages are no longer new by SmsCore's rule.
        if (newMsgCount == 1) {
            StringBuilder titleBuilder = new StringBuilder();
            if (msg.contactName != null) {
                titleBuilder.append(msg.contactName).append("(").append(msg.address).append(")");
            } else {
                titleBuilder.append(msg.address);
            }
            title = titleBuilder.toString();

            if (recognizedName != null) {
                contentText.append(recognizedName);
            } else {
                contentText.append(msg.body);
            }

            intent = buildThreadPendingIntent(msg.threadId);
        } else if (newMsgCount > 1) {
            if (msg.contactName != null) {
                contentText.append(msg.contactName).append(":");
            } else {
                contentText.append(msg.address).append(":");
            }
            if (recognizedName != null) {
                contentText.append(recognizedName);
            } else {
                contentText.append(msg.body);
            }

            // Example: three new messages from two threads give the title count 3, and
            // contactCount 2 sends a tap to the main screen.
            title = "新短信(" + newMsgCount + "条)";
            if (contactCount > 1) {
                intent = buildMainPendingIntent();
            } else {
                intent = buildThreadPendingIntent(msg.threadId);
            }
        } else {
            return;
        }

        android.app.Notification noti;
        // Before Honeycomb the support builder is used; from Honeycomb on, the framework builder
        // is used. Both paths pass the notification through applyNotificationDefaults.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Bitmap largeIcon =
                            BitmapFactory.decodeResource(context.getResources(),
                                            R.drawable.sg_push_default_big_icon);
            NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context)
                                            .setContentTitle(title)
                                            .setContentText(contentText)
                                            .setTicker(ticker)
                                            .setSmallIcon(R.drawable.ic_small_app)
                                            .setLargeIcon(largeIcon)
                                            .setContentIntent(intent);
            noti = builder.build();
            applyNotificationDefaults(noti);
        } else {
            Bitmap largeIcon =
                            BitmapFactory.decodeResource(context.getResources(),
                                            R.drawable.sg_push_default_big_icon);
            noti =
                            new Notification.Builder(context).setContentTitle(title)
                                            .setContentText(contentText)
                                            .setTicker(ticker)
                                            .setSmallIcon(R.drawable.ic_small_app)
                                            .setWhen(System.currentTimeMillis())
                                            .setAutoCancel(true)
                                            .setLargeIcon(largeIcon)
                                            .setContentIntent(intent)
                                            .getNotification();
            applyNotificationDefaults(noti);

        }
        // Must come after applyNotificationDefaults, because that method overwrites flags with
        // FLAG_SHOW_LIGHTS and would otherwise drop auto-cancel.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(R.layout.notification_new_message, noti);
        LogUtil2.warn(TAG, "pushNewMsgNotification Out");
    }

    /**
     * Expects errorMsgs to be non-empty and looks only at its last entry. If the user is not
     * viewing that conversation, the error notification is refreshed; otherwise the entry is
     * removed so later error counts leave it out.
     */
    private void processErrorMsg() {
        LogUtil2.warn(TAG, "processErrorMsg In");
        MsgNode msg = (errorMsgs.get(errorMsgs.size() - 1));

        if (!isChattingWith(msg.address, msg.threadId)) {
            LogUtil2.warn(TAG, "processErrorMsg not Talking");
            pushErrorNotification();
        } else {
            LogUtil2.info(TAG, "processErrorMsg Talking");
            errorMsgs.remove(msg);
        }
        LogUtil2.warn(TAG, "processErrorMsg Out");
    }

    /**
     * Sends the message, wrapped in a Bundle under "node" inside the "sms_data" extra, as a
     * broadcast limited to this app's own package.
     */
    private void sendRecogBroadcast(MsgNode msgnode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("node", msgnode);
        intent.putExtra("sms_data", bundle);
        intent.setAction("action_do_recog_pop");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Records a message sent by another component. It builds a node from the intent extras, stamps
     * the current time, inserts it into the outbox through SmsDbHelper, and feeds it into
     * handleIncomingSms, so it takes the same dedup and merge path as received messages. Intents
     * without extras are ignored.
     */
    public void onOutgoingSms(Intent outgoingIntent) {
        Bundle extras = outgoingIntent.getExtras();
        if (extras != null) {
            String addr = extras.getString("Address");
            String body = extras.getString("Body");
            MsgNode msg = new MsgNode();
            msg.readState = 0;
            msg.type = 1;
            msg.date = System.currentTimeMillis();
            msg.address = addr;
            msg.body = body;
            msg.simId = extras.getInt("LogicalSimId");
            msg.protocol = 0;
            lastSendTime = msg.date;
            // The thread id is looked up by address before the insert. A non-positive result is
            // replaced from the inserted row after the insert.
            msg.threadId = SmsDbHelper.getThreadId(addr);
            Pair res =
                            SmsDbHelper.insertOutbox(msg, extras.getInt("LogicalSimId"),
                                            extras.getInt("DbSimId"));
            // The Pair carries the new row id as first and the row Uri as second; a null Pair
            // leaves id -1 and no Uri.
            msg.id = (res != null ? ((Integer) res.first).intValue() : -1);

            // getThreadIdByUri returns -1 for a null Uri, so a failed insert ends with threadId
            // -1.
            if (msg.threadId <= 0) {
                msg.threadId = getThreadIdByUri(res != null ? (Uri) res.second : null);
            }
            handleIncomingSms(msg);
        }
    }

    /**
     * Writes the final type to the row matched by id and date, then broadcasts the node. Both the
     * success and the failure callbacks call it, with type 2 and type 5.
     */
    public void onSmsSent(MsgNode msg) {
        SmsDbHelper.updateType(msg.id, msg.date, msg.type);
        broadcastResult("event_new_sms_sent", msg, "key_change_new_msg");
    }

    /**
     * Both PendingIntent builders use request code 0 with the same target component. Android
     * matches PendingIntents without comparing extras or flags, so they share one slot and
     * FLAG_UPDATE_CURRENT puts the latest extras in place; the most recent notification's target
     * wins.
     */
    private PendingIntent buildMainPendingIntent() {
        Intent intent = new Intent(context, NotificationActionWrapper.class);
        intent.putExtra("Sogou_Action", "Sogou_Notify_Main");

        // Brings an existing task and activity to the front instead of stacking a new copy when
        // the notification is tapped.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The target reads type 1 and key_thread_id to open one thread. It shares its PendingIntent
     * slot with buildMainPendingIntent.
     */
    private PendingIntent buildThreadPendingIntent(int threadId) {
        Intent intent = new Intent(context, NotificationActionWrapper.class);
        intent.putExtra("type", 1);
        intent.putExtra("key_thread_id", threadId);

        return PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the send-failure notification from errorMsgs. The title carries the total count and
     * the text the last failed body. A single error opens its thread and several open the main
     * screen. Lights are added with |= and the existing flags are kept, unlike the new-message
     * path.
     */
    private void pushErrorNotification() {
        LogUtil2.warn(TAG, "pushErrorMsgNotification in");
        notificationManager
                        .cancel(R.layout.notification_error_message);
        String title = "";
        StringBuilder contentText = new StringBuilder();
        StringBuilder ticker = new StringBuilder();
        PendingIntent intent = null;
        int size = errorMsgs.size();
        if (size != 0) {
            MsgNode msg = errorMsgs.get(size - 1);
            // Example: two failed messages give a title count of 2 and a main-screen tap target.
            title = "发送失败(" + size + "条)";
            contentText.append("我:" + msg.body);
            ticker.append(msg.body);
            // size is already known to be non-zero here, so one of the first two branches always
            // runs.
            if (size == 1) {
                intent = buildThreadPendingIntent(msg.threadId);
            } else if (size > 1) {
                intent = buildMainPendingIntent();
            } else {
                return;
            }
            android.app.Notification noti;
            // The two branches differ in builder and large icon; the light, vibrate and sound
            // defaults are set the same way in both.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Bitmap largeIcon =
                                BitmapFactory.decodeResource(context.getResources(),
                                                R.drawable.sogou_spam);
                NotificationCompat.Builder builder =
                                new NotificationCompat.Builder(context)
                                                .setContentTitle(title)
                                                .setContentText(contentText)
                                                .setTicker(ticker)
                                                .setSmallIcon(R.drawable.ic_small_app)
                                                .setWhen(System.currentTimeMillis())
                                                .setAutoCancel(true)
                                                .setLargeIcon(largeIcon)
                                                .setContentIntent(intent);

                noti = builder.build();
                // The sound choice matches applyNotificationDefaults: the saved ringtone when
                // enabled and available, otherwise the default sound.
                noti.defaults |= Notification.DEFAULT_LIGHTS;
                if (vibrateEnabled) {
                    noti.defaults |= Notification.DEFAULT_VIBRATE;
                }
                if (soundEnabled) {
                    TodoManager.RingtoneSetting info = todoManager.getRingtoneSetting();
                    if (info.enabled) {
                        boolean ringtoneAvailable = SmsUtils.isRingtoneAvailable(info.uri, context);
                        if (ringtoneAvailable) {
                            noti.sound = Uri.parse(info.uri);
                        } else {
                            noti.defaults |= Notification.DEFAULT_SOUND;
                        }
                    } else {
                        noti.defaults |= Notification.DEFAULT_SOUND;
                    }

                }
                notificationManager.notify(R.layout.notification_error_message, noti);
            } else {
                Bitmap largeIcon =
                                BitmapFactory.decodeResource(context.getResources(),
                                                R.drawable.sg_push_default_big_icon);
                noti =
                                new Notification.Builder(context).setContentTitle(title)
                                                .setContentText(contentText)
                                                .setTicker(ticker)
                                                .setSmallIcon(R.drawable.ic_small_app)
                                                .setWhen(System.currentTimeMillis())
                                                .setAutoCancel(true)
                                                .setLargeIcon(largeIcon)
                                                .setContentIntent(intent)
                                                .getNotification();
                noti.defaults |= Notification.DEFAULT_LIGHTS;
                if (vibrateEnabled) {
                    noti.defaults |= Notification.DEFAULT_VIBRATE;
                }
                if (soundEnabled) {
                    TodoManager.RingtoneSetting info = todoManager.getRingtoneSetting();
                    if (info.enabled) {
                        boolean ringtoneAvailable = SmsUtils.isRingtoneAvailable(info.uri, context);
                        if (ringtoneAvailable) {
                            noti.sound = Uri.parse(info.uri);
                        } else {
                            noti.defaults |= Notification.DEFAULT_SOUND;
                        }
                    } else {
                        noti.defaults |= Notification.DEFAULT_SOUND;
                    }

                }
                notificationManager.notify(R.layout.notification_error_message, noti);
            }

        }
    }

    /**
     * Reads thread_id from the row the Uri points at. It returns -1 for a null Uri, a null cursor,
     * an empty cursor, a missing column or any exception. The long value is narrowed to int.
     */
    private int getThreadIdByUri(Uri uri) {
        int tid = -1;
        if (uri != null) {
            Cursor c = null;
            try {
                c =
                                context.getContentResolver().query(uri,
                                                new String[] {
                                                    "thread_id"
                                                }, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        int colIdx = c.getColumnIndex("thread_id");
                        if (colIdx >= 0) {
                            tid = (int) c.getLong(colIdx);
                        } else {
                            tid = -1;
                        }
                    } else {
                        tid = -1;
                    }
                } else {
                    tid = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }

            }
        }
        return tid;
    }

    /**
     * Fills counts[0] with the number of threads and counts[1] with the number of new messages,
     * and may put a recognized name in names[0]. It returns true only when the latest message's
     * thread has a last new entry with a recognition result. A single message always gives 1/1 and
     * false.
     */
    private boolean computeNewMsgCounts(ArrayList<MsgNode> msgNodes, int[] counts, String[] names) {
        boolean hasMyNew = false;
        int size = msgNodes.size();
        if (size == 1) {
            counts[0] = 1;
            counts[1] = 1;
        } else {
            // Groups the messages by threadId, creating one node per thread from its first message
            // and adding every message to it.
            SparseArray<TelNode> nodes = new SparseArray<TelNode>();
            for (MsgNode msg : msgNodes) {
                TelNode node = nodes.get(msg.threadId);
                if (node == null) {
                    node = TelNode.fromMsg(msg);
                    nodes.put(msg.threadId, node);
                }
                node.addMsg(msg);
            }
            int newCnt = nodes.size();
            // Every message has its own thread, so the counts are threads/messages with no
            // recognition check. Example: threads [3,8] give 2/2 and false.
            if (newCnt == size) {
                counts[0] = newCnt;
                counts[1] = size;
            } else {
                MsgNode msg = msgNodes.get(size - 1);
                int totalNewMsgs = 0;
                // Otherwise each thread's new messages come from SmsCore.collectNewMsgs. Example:
                // threads [4,4,9] give two nodes; counts[1] is the sum of the new messages
                // collected from both.
                for (int i = 0; i < newCnt; ++i) {
                    TelNode node = nodes.get(nodes.keyAt(i));
                    ArrayList<MsgNodeEx> exNodes = node.msgList;
                    ArrayList<MsgNodeEx> tempList = new ArrayList<MsgNodeEx>();
                    SmsCore.collectNewMsgs(exNodes, tempList);

                    if (node.threadId == msg.threadId) {
                        // Assumes collectNewMsgs returned at least one entry for the latest
                        // message's thread; an empty result would throw here.
                        MsgNodeEx lastNew = tempList.get(tempList.size() - 1);
                        if (lastNew.recognition != null) {
                            hasMyNew = true;
                            names[0] = lastNew.recognizedText;
                        } else {
                            hasMyNew = false;
                        }
                    }
                    // Counts only what collectNewMsgs kept, which may be fewer than the raw
                    // messages in the thread.
                    totalNewMsgs += tempList.size();
                }
                counts[0] = newCnt;
                counts[1] = totalNewMsgs;
            }
        }
        return hasMyNew;
    }

    /**
     * Takes the sendQueue monitor so that SendTask.run, which reads sendState under the same lock,
     * sees the change before its next tick.
     */
    private void resetSendState() {
        synchronized (sendQueue) {
            sendState = STATE_IDLE;
        }
    }

    /**
     * A task is created only when none exists, so sends while the timer runs just add to the
     * queues. Callers hold the sendQueue monitor.
     */
    private void startSendTask() {
        LogUtil2.warn(TAG, "startSendTask");
        if (sendTask == null) {
            sendTask = new SendTask();
            scheduleSendTask();
        }
    }

    /**
     * A timer that stopSendTask cancelled has been set to null, so a fresh one is made;
     * java.util.Timer cannot schedule again after cancel.
     */
    private void scheduleSendTask() {
        if (sendTimer == null) {
            sendTimer = new Timer();
        }
        // First run after SEND_AWAKE ms, then every SEND_DELAY ms; see the constants.
        sendTimer.schedule(sendTask, SEND_AWAKE, SEND_DELAY);
    }

    /**
     * Both references are cleared because a cancelled TimerTask or Timer cannot be rescheduled.
     * This lets startSendTask build new ones. It runs under the sendQueue monitor.
     */
    private void stopSendTask() {
        sendTask.cancel();
        sendTimer.cancel();
        sendTask = null;
        sendTimer = null;
    }

    /**
     * The new node starts with newCount 1 and is appended to the given list.
     */
    private static TelNode addTelNode(List<TelNode> telList, MsgNode msg) {
        TelNode tel = TelNode.fromMsg(msg);
        tel.newCount = 1;
        telList.add(tel);
        return tel;
    }

    /**
     * Merges one message into threadNodes under dataLock. It first matches by threadId when both
     * are nonzero, then by number. A number-matched node that is already bound to a thread is
     * copied, so each thread keeps its own node. The found node takes the message's thread,
     * address, date and snippet. Without any match, a new node is appended.
     */
    private void syncLocalTelList(MsgNode msg) {
        synchronized (dataLock) {
            if (msg != null) {
                if (threadNodes == null) {
                    threadNodes = new ArrayList<TelNode>();
                }
                TelNode tel = null;
                // Nodes with threadId 0 are contacts without a conversation, so they are skipped
                // in this pass and only found by number.
                for (TelNode telNode : threadNodes) {
                    if (telNode.threadId != 0 && msg.threadId != 0) {
                        if (msg.threadId == telNode.threadId) {
                            tel = telNode;
                            LogUtil2.debug("MsgService", "syncLocalTelList got by threadId");
                            break;
                        }
                    }
                }

                if (tel == null) {
                    // Numbers starting with "12520" and longer than 9 characters try an exact
                    // match with Rulai.isSameFullNumber before the looser isSameNumber; all others
                    // use the loose match only.
                    if (!msg.address.startsWith("12520") || msg.address.length() <= 9) {
                        for (TelNode node : threadNodes) {
                            if (Rulai.isSameNumber(msg.address, node.number)) {
                                LogUtil2.debug("MsgService", "syncLocalTelList got by address");
                                tel = node;
                                // A node already bound to another thread gets its own copy
                                if (tel.threadId != 0) {
                                    tel = tel.duplicate();
                                    tel.address = msg.address;
                                    threadNodes.add(tel);
                                }
                                break;
                            }
                        }
                    } else {
                        for (TelNode node : threadNodes) {
                            if (Rulai.isSameFullNumber(msg.address, node.number)) {
                                tel = node;
                                break;
                            }
                        }
                        // The loose fallback for prefixed numbers follows the same copy-on-bound
                        // rule as the plain branch.
                        if (tel == null) {
                            for (TelNode node : threadNodes) {
                                if (Rulai.isSameNumber(msg.address, node.number)) {
                                    tel = node;
                                    if (tel.threadId != 0) {
                                        tel = tel.duplicate();
                                        tel.address = msg.address;
                                        threadNodes.add(tel);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // The node takes the message's threadId even when it was found by number, which
                // ties a contact node to this conversation.
                if (tel != null) {
                    tel.threadId = msg.threadId;
                    tel.address = msg.address;
                    // A node with a draft keeps the draft as its snippet; only draft-free nodes
                    // show the new body.
                    if (tel.draftId == 0) {
                        tel.snippet = msg.body;
                        tel.snippetType = msg.type;
                    }

                    tel.date = msg.date;
                    tel.msgCount++;

                    // Unknown senders get a contact info load, and unknown or public numbers go
                    // through name recognition.
                    if (tel.isStranger()) {
                        ContactInfoLoader.getInstance().load(tel);
                    }

                    if (tel.isStranger() || tel.isPublicNumber()) {
                        PeopleRecognizer.getInstance().recognName(tel);
                    }

                    // The message is marked read in the database when its thread is open in the UI
                    // or it did not arrive unread.
                    if (isOpenThreadMsg(msg) || msg.readState != 0) {
                        SmsDbHelper.markRead(msg.id, msg.date);
                    }
                } else {
                    // The new node is built from the message with newCount 1.
                    addTelNode(threadNodes, msg);
                }
                LogUtil2.debug(TAG, "syncLocalTelList Out");
            }
        }
    }

    /**
     * Returns null while dataReady is false. Otherwise it returns a copy of threadNodes, or an
     * empty list when threadNodes is null. It locks this object and then dataLock.
     */
    public synchronized List<TelNode> getThreadNodesSafe() {
        if (!dataReady.get()) {
            return null;
        }
        ArrayList<TelNode> node = new ArrayList<TelNode>();
        synchronized (dataLock) {
            // getThreadNodes is synchronized on this too; this thread already holds that monitor,
            // so the nested call does not block.
            ArrayList<TelNode> list = getThreadNodes();
            if (list != null) {
                node = list;
            }
        }

        return node;

    }

    /**
     * Shallow copy: the list is new but the TelNode objects are shared with threadNodes.
     */
    private synchronized ArrayList<TelNode> getThreadNodes() {
        return threadNodes != null ? new ArrayList<TelNode>(threadNodes) : null;
    }

    /**
     * Maps thread columns 0 to 7 into a ThreadItem, normalizing the address and fixing the snippet
     * by its charset code. Each item read is also appended to the shared threadItems list.
     */
    private ThreadItem readThreadItem(Cursor cursor) {
        ThreadItem item = new ThreadItem();
        item.threadId = cursor.getInt(0);
        item.address = cursor.getString(1);
        item.address = SmsUtils.normalizeAddress(item.address);
        item.date = cursor.getLong(2);
        item.msgCount = cursor.getInt(3);
        item.snippet = cursor.getString(4);
        item.snippetCharset = cursor.getInt(5);
        item.read = cursor.getInt(6);
        item.hasAttachment = cursor.getInt(7);
        // Charset 0 only trims. Charset 106 turns the snippet back into its ISO-8859-1 bytes and
        // decodes them as UTF-8. A null snippet with charset 106 becomes a fixed label.
        if (item.snippetCharset == 0 && item.snippet != null) {
            item.snippet = item.snippet.trim();
        } else if (item.snippetCharset == 106) {
            if (item.snippet != null) {
                try {
                    item.snippet = new String(item.snippet.getBytes("iso-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            } else {
                item.snippet = "彩信";
            }
        }

        threadItems.add(item);
        return item;
    }

    /**
     * Clears addressById and refills it from the canonical-addresses table, with the string id as
     * key. On a failed query the map stays empty.
     */
    private void readAddressIdMapInto() {
        addressById.clear();
        Cursor cursor = null;
        try {
            cursor =
                            contentResolver.query(DbConstants.ADDRESSES_URI, new String[] {
                                            "_id", "address"
                            },
                                            null, null, "_id asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String addr = cursor.getString(1);
                    addressById.put(id, addr);
                }
            }
        } catch (Exception e) {
            LogUtil2.warn(TAG, "fetchThread Break !!!!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills one thread's counts and snippet with five queries in order: unread incoming count,
     * newest message, newest draft, presence of sent messages, then the failed count. Each cursor
     * is closed in its own finally before the next query reuses the variable. A later query
     * overwrites fields set by an earlier one.
     */
    public void fetchThreadItem(ThreadItem item) {
        LogUtil2.warn(TAG, "fetchThreadItem+++In");
        String[] ID_EX_PROJECTION = {
                        "thread_id",
                        "date",
        };
        Cursor cursor = null;
        try {
            cursor =
                            contentResolver.query(DbConstants.SMS_URI, ID_EX_PROJECTION,
                                            "read=0 and type = 1 and thread_id=?",
                                            new String[] {String.valueOf(item.threadId)}, null);
            if (cursor != null) {
                // getCount is the number of unread incoming messages in the thread; the rows are
                // not read.
                item.unreadCount = cursor.getCount();
            }
        } catch (Exception e) {
            LogUtil2.warn(TAG, "fetchThread Break Unread !!!!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String[] SMS_PROJECTION_EX = new String[] {
                        "_id",
                        "thread_id",
                        "body",
                        "date",
                        "read",
                        "type",
        };
        try {
            // Only the newest row is used. Its date and read state always replace the item's.
            cursor =
                            contentResolver.query(DbConstants.SMS_URI, SMS_PROJECTION_EX,
                                            "thread_id=?",
                                            new String[] {
                                                String.valueOf(item.threadId)
                                            }, "date desc");
            if (cursor != null) {

                if (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String body = cursor.getString(2);
                    item.date = cursor.getLong(3);
                    item.read = cursor.getInt(4);
                    int type = cursor.getInt(5);
                    // failedCount is filled only by the last query below, so this check sees
                    // whatever value the item held on entry.
                    if (item.failedCount == 0) {
                        item.snippet = body;
                    }
                    // When the newest row is a draft, its id is kept as draftId; otherwise its
                    // type becomes lastType.
                    if (type == 3) {
                        item.draftId = id;
                    } else {
                        item.lastType = type;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // When any draft exists, the newest draft replaces date, read, snippet and draftId, so
        // drafts win over the last real message.
        try {
            cursor =
                            contentResolver.query(
                                            DbConstants.SMS_URI,
                                            SMS_PROJECTION_EX,
                                            " type=3 and thread_id=?",
                                            new String[] {
                                                String.valueOf(item.threadId)
                                            }, "date desc");
            if (cursor != null) {
                LogUtil2.warn(TAG, "fetchThread last sms count=");

                if (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String body = cursor.getString(2);
                    long date = cursor.getLong(3);
                    int unread = cursor.getInt(4);
                    int type = cursor.getInt(5);
                    if (type == 3) {
                        item.date = date;
                        item.read = unread;
                        item.snippet = body;
                        item.draftId = id;
                    }

                }
            }
        } catch (Exception e) {
            LogUtil2.warn(TAG, "fetchThread Break Unread !!!!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String[] SMS_PROJECTION_SENT = new String[] {
                        "_id, thread_id, body"
        };
        // Any sent row in the thread sets hasOutgoing; the rows are only counted.
        try {
            cursor =
                            contentResolver.query(DbConstants.SMS_URI, SMS_PROJECTION_SENT,
                                            "type=2 and thread_id=?",
                                            new String[] {
                                                String.valueOf(item.threadId)
                                            }, "date desc");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    item.hasOutgoing = 1;
                }
            }
        } catch (Exception e) {
            LogUtil2.warn(TAG, "fetchThread Break Unread !!!!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String[] SMS_PROJECTION_FAIL = new String[] {
            "_id",
        };
        // failedCount takes the number of failed rows, and any failure also sets hasOutgoing.
        try {
            cursor =
                            contentResolver.query(DbConstants.SMS_URI, SMS_PROJECTION_FAIL,
                                            "type=5 and thread_id=?",
                                            new String[] {
                                                String.valueOf(item.threadId)
                                            }, "date desc");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    item.failedCount = cursor.getCount();
                    item.hasOutgoing = 1;
                }
            }
        } catch (Exception e) {
            LogUtil2.warn(TAG, "fetchThread Break Unread !!!!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Updates the open-conversation filters from a node. A chat session with more than one member
     * sets every member's thread id and address. Otherwise the node's own thread and address are
     * set. Any exception, including a bad id, is printed and dropped.
     */
    public void refreshTelNode(TelNode node) {
        try {
            List<TelNode> teles = null;
            ChatSession chat = node.getChatSession();
            if (chat != null) {
                teles = chat.getMembers();
            }
            // A null member list or a single member goes to setChatPerson.
            if (teles != null && teles.size() > 1) {// 群组

                List<String> ids = new ArrayList<String>();
                List<String> addrs = new ArrayList<String>();
                for (TelNode tel : teles) {

                    // Thread ids are turned into strings here and parsed back into ints by
                    // setChatAddresses.
                    ids.add(String.valueOf(tel.threadId));
                    addrs.add(tel.getAddress());
                }
                setChatAddresses(ids, addrs);
            } else {
                setChatPerson(node.threadId, node.getAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the first message queued by the observer is processed; the rest are discarded by clear.
     * init must have created smsObserver first.
     */
    public void onSmsContentChanged() {
        if (smsObserver.pendingMsgs.size() > 0) {
            // The cast assumes the observer queues MsgNode objects.
            MsgNode msg = (MsgNode) smsObserver.pendingMsgs.get(0);
            handleIncomingSmsCopy(msg);
            smsObserver.pendingMsgs.clear();
        }
    }

    /**
     * Refreshes contacts if their count changed, then finds the conversation node for the message:
     * by thread, then by phone number, otherwise a new node. It applies the message to that node
     * and raises newCount for unread messages.
     */
    private TelNode attachToTelNode(MsgNode msg) {
        fetchContactDb();
        TelNode tel = findTelNodeForMsg(msg);
        // A node made by findTelNodeForMsg's fallback is in no list, so these updates touch only
        // that object; syncLocalTelList later adds the conversation's entry.
        tel.updateWithMsg(msg);

        // readState 0 means unread; any other value leaves newCount unchanged.
        if (msg.readState == 0) {
            tel.newCount++;
        }
        return tel;
    }

    /**
     * The result goes under "key_result_data" only when non-null, and the change source is always
     * attached. The broadcast is limited to this package.
     */
    private void broadcastResult(String act, Parcelable result, String changeSrc) {
        Intent intent = new Intent(act);
        if (result != null) {
            intent.putExtra("key_result_data", result);
        }
        intent.putExtra("key_result_data_change_src", changeSrc);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Lookup order: thread node by threadId, then contact by phone key, then a new node from the
     * message, so the result is never null.
     */
    private TelNode findTelNodeForMsg(MsgNode msg) {
        TelNode mem = findTelNodeByThreadId(msg.threadId);

        if (mem == null) {
            mem = getTelNodeByPhone(msg.address);
        }

        if (mem == null) {
            mem = TelNode.fromMsg(msg);
        }
        return mem;
    }

    /**
     * Reseeds the max id and date from the newest SMS row, then reads non-group threads (type not
     * 1) followed by group threads (type 1). Each part is sorted by date descending, so the list
     * is not sorted as a whole. A failed query leaves its part out.
     */
    final ArrayList<ThreadItem> readThreadList() {
        LogUtil2.info(TAG, "readThreadList +++In");

        ArrayList<ThreadItem> list = new ArrayList<ThreadItem>();
        Cursor cursor = null;
        try {
            // Only the first row of the _id-descending cursor is read, which gives the highest id
            // and that row's date.
            cursor =
                            contentResolver.query(DbConstants.SMS_URI, new String[] {
                                            " _id",
                                            "date"
                            }, null, null,
                                            "_id desc ");
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    maxMsgId = cursor.getInt(0);
                    maxMsgDate = cursor.getLong(1);
                    LogUtil2.warn(TAG, "readThreadList max MsgId=" + maxMsgId);
                }
            }
        } catch (Exception e) {
            LogUtil2.warn(TAG, "readThreadList Break max MsgId !!!!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The projection includes "error" as column 9, but addThreadNode reads only columns 0 to
        // 7.
        try {
            cursor =
                            contentResolver.query(DbConstants.THREADS_URI, new String[] {
                                            "_id", "recipient_ids", "date", "message_count", "snippet",
                                            "snippet_cs", "read", "has_attachment", "type", "error"
                            },
                                            "type!=?",
                                            new String[] {
                                                String.valueOf(1)
                                            }, "date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    addThreadNode(cursor, list);
                }
            }
        } catch (Exception e) {
            LogUtil2.warn(TAG, "readThreadList Break !!!!");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Group threads are read with the type column so addGroupThreadNode can set threadType.
        try {
            cursor =
                            contentResolver.query(DbConstants.THREADS_URI, new String[] {
                                            "_id", "recipient_ids", "date", "message_count", "snippet",
                                            "snippet_cs", "read", "has_attachment", "type"
                            },
                                            "type=?",
                                            new String[] {
                                                String.valueOf(1)
                                            }, "date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    addGroupThreadNode(cursor, list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Like addThreadNode but also sets threadType from column 8. The address stays as the raw
     * recipient_ids value, to be resolved later. The snippet goes through the same charset
     * handling.
     */
    private void addGroupThreadNode(Cursor cursor, ArrayList<ThreadItem> list) {
        ThreadItem item = new ThreadItem();
        item.threadId = cursor.getInt(0);
        item.address = cursor.getString(1);
        item.date = cursor.getLong(2);
        item.msgCount = cursor.getInt(3);
        item.snippet = cursor.getString(4);
        item.snippetCharset = cursor.getInt(5);
        item.read = cursor.getInt(6);
        item.hasAttachment = cursor.getInt(7);
        // loadData sends only items with threadType 0 through address resolution, so group items
        // keep their raw recipient ids there.
        item.threadType = cursor.getInt(8);
        if (item.snippetCharset == 0) {
            if (item.snippet != null) {
                item.snippet = item.snippet.trim();
            }
        } else if (item.snippetCharset == 106) {
            if (item.snippet != null) {
                try {
                    item.snippet = new String(item.snippet.getBytes("iso-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            } else {
                item.snippet = "彩信";
            }
        }
        LogUtil2.info(TAG, "addGroupThreadNode group=" + item.threadType + " body=" + item.snippet + " msgcnt="
                        + item.msgCount + " addr=" + item.address);
        list.add(item);
    }

    /**
     * Maps columns 0 to 7; threadType stays at its default, and the address is the raw
     * recipient_ids value.
     */
    private void addThreadNode(Cursor cursor, ArrayList<ThreadItem> items) {
        ThreadItem item = new ThreadItem();
        item.threadId = cursor.getInt(0);
        item.address = cursor.getString(1);
        item.date = cursor.getLong(2);
        item.msgCount = cursor.getInt(3);
        item.snippet = cursor.getString(4);
        item.snippetCharset = cursor.getInt(5);
        item.read = cursor.getInt(6);
        item.hasAttachment = cursor.getInt(7);

        if (item.snippetCharset == 0 && item.snippet != null) {
            item.snippet = item.snippet.trim();
        } else if (item.snippetCharset == 106) {
            if (item.snippet != null) {
                try {
                    item.snippet = new String(item.snippet.getBytes("iso-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            } else {
                item.snippet = "彩信";
            }
        }
        items.add(item);
    }

    /**
     * Skips rows with an empty number (column 4). It formats the number with
     * DeviceStateUtil.formatNumber, reuses a pooled node when one is free and fills it from
     * CONTACT_PROJECTION; column 8 is not read. telNodePool must already exist; readContactList
     * creates it before the loop.
     */
    private void addTelNodeFromCursor(Cursor cursor, ArrayList<TelNode> telNodes) {
        String addr = cursor.getString(4);
        if (!TextUtils.isEmpty(addr)) {
            String regAddr = DeviceStateUtil.formatNumber(addr);
            // This path has no null check on the pool itself, unlike addContactTelNode.
            TelNode tel = telNodePool.acquire();
            if (tel == null) {
                tel = new TelNode();
            }
            tel.id = cursor.getInt(0);
            tel.contactId = cursor.getInt(1);
            tel.rawContactId = cursor.getInt(2);
            tel.name = cursor.getString(3);
            tel.number = regAddr;
            tel.lastContacted = cursor.getLong(5);
            tel.updatedTime = cursor.getLong(6);
            tel.starred = cursor.getInt(7);
            tel.lookupKey = cursor.getString(9);
            tel.visible = cursor.getInt(10);
            telNodes.add(tel);
        }
    }

    private void addContactTelNode(Cursor cursor, boolean isSecondTry) {
        String addr = cursor.getString(4);
        // Only a null number is skipped here; an empty string still produces a node, unlike
        // addTelNodeFromCursor.
        if (addr != null) {
            String regAddr = SmsUtils.normalizeAddress(addr);
            TelNode tel = null;
            if (telNodePool != null) {
                tel = telNodePool.acquire();
            }
            if (tel == null) {
                tel = new TelNode();
            }
            tel.id = cursor.getInt(0);
            tel.contactId = cursor.getInt(1);
            tel.rawContactId = cursor.getInt(2);
            tel.name = cursor.getString(3);
            tel.number = regAddr;
            tel.lastContacted = cursor.getLong(5);
            tel.updatedTime = cursor.getLong(6);
            tel.starred = cursor.getInt(7);
            tel.lookupKey = cursor.getString(9);
            tel.visible = cursor.getInt(10);
            // contactNames is keyed by display name, so two contacts with the same name share one
            // pinyin entry.
            if (contactNames != null && contactNames.size() > 0) {
                tel.pinyin = contactNames.get(tel.name);
            }
            // The pinyin counts as missing when it is null or empty.
            if (TextUtils.isEmpty(tel.pinyin)) {
                if (!isSecondTry) {
                    noPinyinTelList.add(tel);
                } else {
                    LogUtil2.info(TAG, "addContact READ Pinyin");
                    tel.pinyin = PinyinUtil.toPinyin(tel.name);
                    todoManager.savePinyin(tel.name, tel.pinyin);
                }
            }
            telList.add(tel);
        }

    }

    // Lets helper classes in this package reach the private reload paths.
    static void requestReload(MsgService service, long delay, String changeSrc) {
        service.sendNewMsgDelayed(delay, changeSrc);
    }

    static void requestDataLoad(MsgService service, String changeSrc) {
        service.startDataLoad(changeSrc);
    }

    /**
     * Removes every pending new message of the thread. After a removal the index steps back so the
     * element that moved into slot i is checked too. Example: threads [3,3,5] with threadId 3
     * leave [5].
     */
    protected void removeNewMsgByThread(int threadId) {
        for (int i = 0; newMsgs != null && i < newMsgs.size(); ++i) {
            MsgNode msg = newMsgs.get(i);
            if (msg.threadId == threadId) {
                newMsgs.remove(i);
                --i;
            }
        }
    }

    /**
     * Cancels the new-message notification and the notification posted under the error-text layout
     * id, and forgets all pending new messages so the next notification starts counting from zero.
     */
    public synchronized void clearNewMsgNotifications() {
        notificationManager
                        .cancel(R.layout.notification_new_message);
        notificationManager
                        .cancel(R.layout.item_promte_error_text_left);
        newMsgs.clear();

    }

    public synchronized void cancelFailNotification() {
        notificationManager
                        .cancel(R.layout.item_promte_error_text_left);
    }

    public synchronized void markThreadRead(final int threadId) {
        for (TelNode telNode : threadNodes) {
            if (telNode.threadId == threadId) {
                telNode.readFlag = 1;
                break;
            }
        }

        // Runs even when no node matched, so the stored state changes regardless of what is in
        // memory.
        todoManager.markThreadRead(threadId);

    }

    /**
     * Drops every failed-send entry of the thread and zeroes msgCount and newCount on the first
     * matching node.
     */
    public synchronized void clearThreadState(int threadId) {
        Iterator<MsgNode> iterator = errorMsgs.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().threadId == threadId) {
                iterator.remove();
            }
        }
        for (TelNode telNode : threadNodes) {
            if (telNode.threadId == threadId) {
                telNode.msgCount = 0;
                telNode.newCount = 0;
                break;
            }
        }
    }

    /**
     * Clears newCount for each given thread. Each matched id is removed from a working list, so
     * every id clears at most one node and the scan stops once all ids are matched. Example: ids
     * [4,9] stop as soon as nodes for both have been seen. It then persists the opened state and
     * marks the threads read in the SMS database.
     */
    public void updateOpenThreads(int[] threadIds) {
        LogUtil2.warn(TAG, "updateOpenThread In");

        synchronized (openThreadLock) {
            LinkedList<Integer> tempThreads = new LinkedList<Integer>();
            for (int i : threadIds) {
                tempThreads.add(i);
            }

            // threadNodes is read under openThreadLock, not dataLock, so it must not be replaced
            // by a load while this loop runs.
            for (TelNode telNode : threadNodes) {
                for (Iterator<Integer> iterator = tempThreads.iterator(); iterator.hasNext();) {
                    Integer integer = (Integer) iterator.next();
                    if (telNode.threadId == integer) {
                        telNode.newCount = 0;
                        iterator.remove();
                        break;
                    }
                }
                // Ends the outer loop early once every requested id has been matched.
                if (tempThreads.size() == 0) {
                    break;
                }
            }
        }

        // Both calls get the original array, including ids that matched no node.
        todoManager.markThreadsOpened(threadIds);
        SmsDbHelper.markThreadsRead(threadIds);
    }

    /**
     * Sets readFlag to 1 on the first node of the message's thread, under dataLock. SendTask calls
     * it before each send.
     */
    private void markThreadUnread(MsgNode msg) {
        synchronized (dataLock) {
            for (TelNode telNode : threadNodes) {
                if (telNode.threadId == msg.threadId) {
                    telNode.readFlag = 1;
                    break;
                }
            }
        }
    }

    /**
     * Adds each message in order through addToSendList's duplicate check; the caller holds the
     * sendQueue monitor.
     */
    private void addSendList(List<MsgNode> list) {
        LogUtil2.warn(TAG, "addSendList");
        for (int i = 0; i < list.size(); ++i) {
            MsgNode node = list.get(i);
            addToSendList(node);
        }
    }

    /**
     * Skips a message already queued, judged by an equal date or the same positive id. Example:
     * two entries both with id -1 but different dates are both kept. Only sendQueue is checked,
     * not sendFailQueue.
     */
    private void addToSendList(MsgNode msgNode) {
        LogUtil2.warn(TAG, "addSendList +++++++++++++++++++++++");
        boolean inList = false;
        for (MsgNode node : sendQueue) {
            // Matching on date alone means two different messages with the same timestamp count as
            // one.
            if (node.date == msgNode.date || (node.id > 0 && node.id == msgNode.id)) {
                inList = true;
                break;
            }
        }

        if (!inList) {
            LogUtil2.warn(TAG, "addSendList add +++++++++++++++++++++++");
            sendQueue.add(msgNode);
        }
    }

    /**
     * Normalizes every message, then enqueues the batch and makes sure the timer runs, all under
     * the sendQueue monitor so SendTask never sees a half-added batch. Null or empty lists are
     * ignored.
     */
    public void sendMsgList(List<MsgNode> list) {
        if (list != null && list.size() > 0) {
            MsgHelper.normalizeAll(list);
            synchronized (sendQueue) {
                addSendList(list);
                startSendTask();
            }
        }
    }

    /**
     * Appends the node when no node with its threadId exists and reports an addition to SmsCore.
     * When one exists, the list is left unchanged and SmsCore is only told the thread was updated.
     * Nothing happens while threadNodes is null.
     */
    public void addOrUpdateTelNode(TelNode tel) {
        synchronized (dataLock) {
            if (threadNodes != null) {
                boolean inList = false;
                for (TelNode node : threadNodes) {
                    // The existing node is not replaced with the given one; its fields stay as
                    // they were.
                    if (node.threadId == tel.threadId) {
                        SmsCore.onThreadUpdated(tel.threadId);
                        inList = true;
                        break;

                    }
                }
                if (!inList) {
                    threadNodes.add(tel);
                    SmsCore.onThreadAdded();
                }
            }
        }
    }

    /**
     * Looks a contact up by its number key in addressToTelNode. For numbers starting with "12520",
     * a miss is retried with the prefix stripped by SmsCore.stripPrefix. The map is read without a
     * lock.
     */
    public TelNode getTelNodeByPhone(String number) {
        String key = SmsCore.getNumberKey(number);
        TelNode node;
        // number must be non-null, since startsWith is called on it.
        if (number.startsWith("12520")) {
            node = addressToTelNode.get(key);
            if (node == null) {
                String stripped = SmsCore.stripPrefix(number);
                node = addressToTelNode.get(stripped);
            }
        } else {
            node = addressToTelNode.get(key);
        }
        return node;
    }

    /**
     * BackgroundTask whose doWork runs loadData off the main thread; onCompletion hands the result
     * to notifyDataReady. key is the change source repeated in the resulting broadcast.
     */
    class SmsDataLoader extends BackgroundTask {
        private String key = "";

        public SmsDataLoader(String changeSrc) {
            key = changeSrc;
        }

        /**
         * Same lookup rule as getTelNodeByPhone, but against the given map instead of the shared
         * one.
         */
        private TelNode findTelNode(String nbr, HashMap<String, TelNode> telNodeMap) {
            TelNode mem = null;
            String numberKey = SmsCore.getNumberKey(nbr);
            if (nbr.startsWith("12520")) {
                mem = telNodeMap.get(numberKey);
                if (mem == null) {
                    mem = telNodeMap.get(SmsCore.stripPrefix(nbr));
                }
            } else {
                mem = telNodeMap.get(numberKey);
            }
            return mem;
        }

        /**
         * Starts eight reader tasks on the TaskManager's executor in parallel and waits for seven
         * of them. Each failed get leaves its value null. It then merges unread counts, sent and
         * failed flags and last messages into the SMS threads, attaches contacts with pinyin, and
         * builds one conversation node per thread on top of the contact list.
         */
        protected LoadResult loadData() {
            ExecutorService service = loader.getExecutor();
            Future telTask = service.submit(new ReadContactsTask(this));
            // This task's future is not kept, so the load never waits for it or sees its failures.
            service.submit(new PreloadTask(this));
            Future addrsMapTask = service.submit(new ReadAddressesTask(this));
            Future ltTask = service.submit(new ReadThreadsTask(this));
            Future unreadTask = service.submit(new ReadUnreadCountsTask(this));
            Future sentThreadsTask = service.submit(new ReadSentThreadsTask(this));
            Future failedThreadsTask = service.submit(new ReadFailedThreadsTask(this));
            Future smsStatusTask = service.submit(new ReadLastSmsTask(this));

            // The gets run in a fixed order; each blocks until its task ends, so the total wait is
            // set by the slowest task.
            ArrayList<ThreadItem> storedThreads = null;
            try {
                storedThreads = (ArrayList) ltTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, String> addrMap = null;
            try {
                addrMap = (HashMap) addrsMapTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<TelNode> telNodes = null;
            try {
                telNodes = (ArrayList) telTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<ThreadItem.LastSms> lastThreads = null;
            try {
                lastThreads = (ArrayList) smsStatusTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Pinyin cached by display name; a null map makes every contact compute its pinyin.
            HashMap<String, String> cache = todoManager.getPinyinMap();

            HashMap<Integer, Integer> unreadCounts = null;
            try {
                unreadCounts = (HashMap) unreadTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<Integer> sentThreads = null;
            try {
                sentThreads = (ArrayList) sentThreadsTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<Integer> failedThreads = null;
            try {
                failedThreads = (ArrayList) failedThreadsTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<Integer, ThreadItem> smsThreadsMap = new HashMap<Integer, ThreadItem>();

            // Only threads with threadType 0 are indexed and resolved from recipient id to
            // address. The merges below therefore touch only these threads.
            for (ThreadItem item : storedThreads) {
                if (item.threadType == 0) {
                    item.address = addrMap.get(item.address);
                    smsThreadsMap.put(item.threadId, item);
                }
            }

            // Threads absent from the map, such as group threads, are ignored in this and the next
            // two merges.
            for (Map.Entry<Integer, Integer> kcItem : unreadCounts.entrySet()) {
                Integer threadId = kcItem.getKey();
                Integer unreadCount = kcItem.getValue();

                ThreadItem item = smsThreadsMap.get(threadId);
                if (item != null) {
                    item.unreadCount = unreadCount;
                }
            }

            // Any sent message in a thread sets hasOutgoing.
            for (Integer threadId : sentThreads) {
                ThreadItem item = smsThreadsMap.get(threadId);
                if (item != null) {
                    item.hasOutgoing = 1;
                }
            }

            // A failed thread gets failedCount 1 as a presence flag, not the real count that
            // fetchThreadItem computes.
            for (Integer threadId : failedThreads) {
                ThreadItem item = smsThreadsMap.get(threadId);
                if (item != null) {
                    item.failedCount = 1;
                }
            }

            // Contacts are indexed by number key; a later contact with the same key replaces an
            // earlier one.
            HashMap<String, TelNode> currContactMap = new HashMap<String, TelNode>();
            ArrayList<Pair<String, String>> multiPinyins = new ArrayList<Pair<String, String>>();

            for (TelNode tel : telNodes) {
                String addr = SmsCore.getNumberKey(tel.number);
                if (!TextUtils.isEmpty(addr)) {
                    currContactMap.put(addr, tel);
                }

                // A name missing from the cache gives a null pinyin, which the next step fills by
                // conversion.
                if (cache != null) {
                    tel.pinyin = cache.get(tel.name);
                }
                if (tel.pinyin == null) {
                    tel.pinyin = PinyinUtil.toPinyin(tel.name);
                    multiPinyins.add(new Pair<String, String>(tel.name, tel.pinyin));
                }
            }

            // Applies each thread's last message. Rows with an empty body are ignored. Date and
            // read state always follow the row, and the snippet only when the thread has no failed
            // messages.
            for (ThreadItem.LastSms kvItem : lastThreads) {
                ThreadItem ti = smsThreadsMap.get(kvItem.threadId);
                if (ti == null) {
                    continue;
                }

                String body = kvItem.body;

                if (!TextUtils.isEmpty(body)) {
                    ti.date = kvItem.date;
                    ti.read = kvItem.read;
                    if (ti.failedCount == 0) {
                        ti.snippet = body;
                    }

                    // Type 3 is recorded as a draft. On devices whose Build.BRAND contains the
                    // brand string checked here, the last message is read again through
                    // SmsDbHelper: a non-draft result replaces lastType, snippet and date, and a
                    // draft result supplies draftId.
                    if (kvItem.type == 3) {
                        if (Build.BRAND.contains("Xiaomi")) {
                            MsgNode mssgNode = SmsDbHelper.getLastMsg(kvItem.threadId);
                            if (mssgNode != null) {
                                if (mssgNode.type != 3) {
                                    ti.lastType = mssgNode.type;
                                    ti.snippet = mssgNode.body;
                                    ti.date = mssgNode.date;
                                } else if (mssgNode.type == 3) {
                                    ti.draftId = mssgNode.id;
                                }
                            }
                        } else {
                            ti.draftId = kvItem.id;
                        }
                    } else {
                        ti.lastType = kvItem.type;
                    }
                }
            }

            // Conversation nodes start as a copy of the contact list, and thread nodes are
            // appended to it.
            ArrayList<TelNode> nodes = new ArrayList<TelNode>(telNodes);

            Iterator<ThreadItem> itLtItems = storedThreads.iterator();

            // getTelNodeForThread returns placeholders while this is 1. It is not reset if the
            // loop throws.
            fetching = 1;
            ArrayList<TelNode> recogList = new ArrayList<TelNode>();
            TelNode tel = null;
            while (itLtItems.hasNext()) {
                ThreadItem ti = itLtItems.next();
                if (!TextUtils.isEmpty(ti.address)) {
                    if (ti.threadType == 0) {
                        // A contact already bound to another thread is copied so each thread has
                        // its own node. A contact bound to no thread is reused as is, and
                        // applyThread binds it. A number with no contact becomes a new node,
                        // queued for name recognition when the recognizer's cache misses.
                        tel = findTelNode(ti.address, currContactMap);
                        // A contact already bound to this same thread is reused without copying.
                        if (tel != null && tel.threadId != 0) {
                            if (tel.threadId != ti.threadId) {// 存在两个threadId对应同一号码
                                tel = tel.duplicate();
                                nodes.add(tel);
                            }
                        } else if (tel == null) {
                            // The node from the thread item is appended to nodes, so it shows up
                            // as its own conversation.
                            tel = TelNode.fromThreadItem(ti);
                            boolean inCache = PeopleRecognizer.getInstance().recognInCache(tel);
                            if (!inCache) {
                                recogList.add(tel);
                            }
                            nodes.add(tel);
                        }
                        tel.applyThread(ti);
                    } else {// 群消息
                        LogUtil2.warn(TAG, "appendThreadPage - group " + ti.snippet);
                        // Group threads always get a fresh node marked with TelNode.GROUP_ID.
                        // setupGroup resolves its members from the address and contact maps.
                        tel = new TelNode();
                        nodes.add(tel);
                        tel.id = TelNode.GROUP_ID;
                        tel.applyThread(ti);
                        tel.setupGroup(ti, addrMap, currContactMap);
                    }
                }
            }
            // Threads with an empty address are skipped by the loop and get no node.
            fetching = 0;
            LoadResult result = new LoadResult();
            result.addressMap = addrMap;
            result.threadNodes = nodes;
            result.telNodes = telNodes;
            result.threadList = storedThreads;
            return result;
        }

        /**
         * A successful load broadcasts data-ready with the result. A failure that was not a cancel
         * broadcasts data-error with null. A cancelled load broadcasts nothing.
         */
        protected void onLoadCompleted(LoadResult result, Throwable e, boolean canceled) {
            super.onCompletion(result, e, canceled);
            if (result != null && e == null && !canceled) {
                notifyDataReady("event_sms_data_ready", result, key);
            } else if (!canceled) {
                notifyDataReady("event_sms_data_error", null, key);
            }

        }

        @Override
        protected void onCompletion(Object result, Throwable e, boolean canceled) {
            onLoadCompleted((LoadResult) result, e, canceled);
        }

        @Override
        protected Object doWork() {
            return loadData();
        }

    }

    /**
     * Cancels the load in progress before submitting a new one, so only the newest load's result
     * is announced.
     */
    private void startDataLoad(String changeSrc) {
        if (dataLoader != null && loadFuture != null) {
            loader.cancel(dataLoader, loadFuture);
        }

        dataLoader = new SmsDataLoader(changeSrc);
        loadFuture = loader.submit(dataLoader);
    }

    /**
     * Under dataLock it clears dataReady, installs the loaded lists and re-reads the max SMS id,
     * sets dataReady again and broadcasts the action with the change source. A null result leaves
     * the current lists as they are.
     */
    private void notifyDataReady(String action, LoadResult loadedThreads, String changeSrc) {
        synchronized (dataLock) {
            // compareAndSet only changes the flag when it holds the expected value, so a flag that
            // is already false stays false.
            dataReady.compareAndSet(true, false);
            if (loadedThreads != null) {
                threadNodes = loadedThreads.threadNodes;
                telList = loadedThreads.telNodes;
                threadItems = loadedThreads.threadList;
                addressById = loadedThreads.addressMap;
                // Reseeds the markers after the load so messages already loaded are not treated as
                // new.
                readMaxMsgId();
            }
            // Set back to true even when no lists were loaded.
            dataReady.compareAndSet(false, true);
            broadcastAction(action, changeSrc);
        }
    }

    /**
     * Merges one message into threadNodes with dataReady cleared, then sends two broadcasts: the
     * message-specific action carrying the node, and a general data-ready action with the same
     * change source.
     */
    private void notifyMsgReady(String action, MsgNode msg, String changeSrc) {
        synchronized (dataLock) {
            dataReady.compareAndSet(true, false);
            syncLocalTelList(msg);
            dataReady.compareAndSet(false, true);
            broadcastResult(action, msg, changeSrc);
            broadcastAction("event_sms_data_ready", changeSrc);
        }
    }

    /**
     * Sends the action with only the change source as extra; no package is set on the intent.
     */
    private void broadcastAction(String act, String changeSrc) {
        Intent intent = new Intent(act);
        intent.putExtra("key_result_data_change_src", changeSrc);
        context.sendBroadcast(intent);
    }

    /**
     * Same first query as readThreadList: the highest _id row gives both markers. On failure the
     * markers keep their values.
     */
    private void readMaxMsgId() {
        Cursor cursor = null;
        try {
            cursor =
                            contentResolver.query(Uri.parse("content://sms/"), new String[] {
                                            " _id",
                                            "date"
                            }, null, null, "_id desc ");
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    maxMsgId = cursor.getInt(0);
                    maxMsgDate = cursor.getLong(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns thread id to number of unread incoming messages, empty on failure. The trailing --
     * turns whatever the query builder appends after the selection into an SQL comment, which lets
     * the GROUP BY stand.
     */
    final HashMap<Integer, Integer> getUnreadCounts() {
        HashMap<Integer, Integer> unreadCounts = new HashMap<Integer, Integer>();
        Cursor countCursor = null;
        try {
            // The selection closes the WHERE clause to append a GROUP BY.
            countCursor =
                            contentResolver.query(Uri.parse("content://sms/"), new String[] {
                                            "thread_id",
                                            "Count(*)"
                            }, "read=0 and type=1 ) group by thread_id -- (",
                                            null, "date");
            // Each row is one thread; a thread id seen twice would keep the last count read.
            if (countCursor != null) {
                while (countCursor.moveToNext()) {
                    int threadId = countCursor.getInt(0);
                    int cnt = countCursor.getInt(1);
                    unreadCounts.put(threadId, cnt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return unreadCounts;
    }

    /**
     * Returns one thread id per thread that has a failed (type 5) message, using the same
     * selection trick as getUnreadCounts. Failures return what was collected so far.
     */
    final ArrayList<Integer> getFailedThreadIds() {
        Cursor cursor = null;
        ArrayList<Integer> list = new ArrayList<Integer>();
        try {
            cursor =
                            contentResolver.query(Uri.parse("content://sms/"), new String[] {
                                "thread_id, count(*)",
                            }, "type=5 ) group by thread_id -- (",
                                            null, "date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(Integer.valueOf(cursor.getInt(0)));
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Maps each row into a LastSms in column order: id, thread, body, date, read state, type.
     * Failures return the rows read so far.
     */
    final ArrayList<ThreadItem.LastSms> readThreadLast() {
        LogUtil2.info(TAG, "readThreadLast +++In");
        ArrayList<ThreadItem.LastSms> list = new ArrayList<ThreadItem.LastSms>();
        Cursor cursor = null;
        try {
            // The projection carries the whole FROM/GROUP BY clause; the rest of the query is commented out.
            cursor =
                            contentResolver.query(Uri.parse("content://sms"), new String[] {
                                "sms._id, sms.thread_id, sms.body, sms.date, sms.read, sms.type from sms  group by sms.thread_id order by sms.date desc --"
                            }, null, null, null);
            if (cursor != null) {
                LogUtil2.warn(TAG, "doFetchSmsMmsDb2 last sms count=" + cursor.getCount());
                while (cursor.moveToNext()) {
                    ThreadItem.LastSms last = new ThreadItem.LastSms();
                    last.id = cursor.getInt(0);
                    last.threadId = cursor.getInt(1);
                    last.body = cursor.getString(2);
                    last.date = cursor.getLong(3);
                    last.read = cursor.getInt(4);
                    last.type = cursor.getInt(5);
                    list.add(last);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The projection is one string naming three columns, so thread_id is read from index 1. Each
     * row adds one thread id.
     */
    final ArrayList<Integer> getSentThreadIds() {
        Cursor cursor = null;
        ArrayList<Integer> list = new ArrayList<Integer>();
        try {
            cursor =
                            contentResolver.query(Uri.parse("content://sms/"), new String[] {
                                "_id, thread_id, body"
                            }, "type=2 ) group by thread_id -- (", null,
                                            "date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 1 holds thread_id because the projection string lists _id first.
                    list.add(Integer.valueOf(cursor.getInt(1)));
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns recipient id to address. It returns null, not an empty map, when the provider gives
     * no cursor or the query throws before the map exists.
     */
    final HashMap<String, String> getAddressIdMap() {
        HashMap<String, String> addrsMap = null;
        Cursor cursor = null;
        try {
            cursor =
                            contentResolver.query(DbConstants.ADDRESSES_URI, new String[] {
                                            "_id", "address"
                            },
                                            null,
                                            null,
                                            "_id asc");
            if (cursor != null) {
                // The map is created only once a cursor exists, which separates "no cursor" (null)
                // from "no rows" (empty).
                addrsMap = new HashMap<String, String>();

                while (cursor.moveToNext()) {
                    addrsMap.put(cursor.getString(0), cursor.getString(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return addrsMap;
    }

    /**
     * Reads all phone contacts with a non-empty display name, sorted by localized name, and builds
     * nodes with pooled objects, then drops duplicates. It returns null when there is no cursor or
     * the query throws before the list exists.
     */
    final ArrayList<TelNode> readContactList() {
        LogUtil2.info(TAG, "readContactList +++In");
        ArrayList<TelNode> list = null;
        Cursor cursor = null;
        try {
            cursor =
                            contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            DbConstants.CONTACT_PROJECTION,
                                            "((display_name NOTNULL) AND (display_name != '' ))",
                                            null, "display_name COLLATE LOCALIZED ASC");
            if (cursor != null) {
                int count = cursor.getCount();
                // An empty result still uses a capacity of 4, because Pools.SynchronizedPool
                // rejects a maximum size of zero or less.
                if (count <= 0) {
                    count = 4;
                }
                list = new ArrayList<TelNode>();
                list.ensureCapacity(count);
                // The pool is created once with the first count seen and keeps that capacity.
                if (telNodePool == null) {
                    telNodePool = new Pools.SynchronizedPool<TelNode>(count);
                }
                while (cursor.moveToNext()) {
                    addTelNodeFromCursor(cursor, list);
                }
                // Duplicates are removed after all rows are read, keeping the first node for each
                // number and name pair.
                removeDuplicateTelNodes(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Treats the cached contacts as current when telList has as many entries as the provider
     * returns phone rows. It compares counts only, so an edit that leaves the count the same keeps
     * the cache, and any failure reports the cache as invalid.
     */
    private boolean isContactCacheValid() {
        LogUtil2.warn(TAG, "localContactValide +++In");

        Cursor cursor = null;
        boolean valid = false;
        try {
            cursor =
                            contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                                "contact_id"
                            }, "((display_name NOTNULL) AND (display_name != '' ))",
                                            null, "display_name COLLATE LOCALIZED ASC");

            if (cursor != null) {
                int count = cursor.getCount();
                // telList has already had duplicates removed, so its size is compared with a raw
                // row count.
                valid = telList.size() == count;
            }
        } catch (Exception e) {
            e.printStackTrace();
            valid = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return valid;
    }

    /**
     * Public entry point for getTelNodeForThread; it may return a placeholder while a load runs,
     * or null when the thread cannot be read.
     */
    public TelNode getTelNode(int threadId) {
        return getTelNodeForThread(threadId);
    }

    /**
     * Sets the single open conversation. Passing -1 means the user left: pending new messages of
     * all previously open threads are dropped first. A positive threadId becomes the only open
     * thread. An address containing commas is split, with empty pieces skipped, so "123,,456"
     * gives two addresses.
     */
    public void setChatPerson(int threadId, String address) {
        LogUtil2.info("IMsgService", "setChatPerson thread=" + threadId);
        // Only -1 clears pending new messages; other non-positive ids just clear the open-thread
        // list.
        if (threadId == -1) {
            if (chatThreadIds.size() > 0) {
                for (int i : chatThreadIds) {
                    if (i >= 0) {
                        removeNewMsgByThread(i);
                    }
                }
            }

        }

        chatThreadIds.clear();
        // 0 and negative ids leave chatThreadIds empty, so isChattingWith falls back to address
        // matching.
        if (threadId > 0) {
            chatThreadIds.add(threadId);
        }

        chatAddresses.clear();
        // Without a comma the whole address is stored as one entry, unless it is empty.
        if (!TextUtils.isEmpty(address) && address.contains(",")) {
            String[] addrs = address.split(",");
            for (String addr : addrs) {
                if (!TextUtils.isEmpty(addr)) {
                    chatAddresses.add(addr);
                }

            }
        } else {
            if (!TextUtils.isEmpty(address)) {
                chatAddresses.add(address);
            }

        }
    }

    /**
     * Replaces both open-conversation lists at once. The ids must be decimal strings;
     * Integer.parseInt throws on anything else, leaving chatThreadIds partly filled and the
     * addresses not yet updated.
     */
    public void setChatAddresses(List<String> ids, List<String> addrs) {
        chatThreadIds.clear();
        for (String id : ids) {
            // refreshTelNode catches the exception parseInt throws on a non-numeric id.
            int thread = Integer.parseInt(id);
            chatThreadIds.add(thread);
        }

        chatAddresses.clear();
        chatAddresses.addAll(addrs);

    }

    /**
     * Returns null for a null or empty address without searching; otherwise
     * DeviceStateUtil.findByAddress searches threadNodes under dataLock.
     */
    public TelNode getTelNodeByAddress(String address) {
        synchronized (dataLock) {
            TelNode mem = null;
            if (address != null && address.length() > 0) {
                mem = DeviceStateUtil.findByAddress(address, threadNodes);
            }
            return mem;

        }

    }

    /**
     * A threadId of 0 never matches, because contacts without a conversation carry 0. It returns
     * the first node with the id, or null.
     */
    public TelNode findTelNodeByThreadId(int threadId) {
        synchronized (dataLock) {
            if (threadNodes != null && threadId != 0) {
                for (TelNode node : threadNodes) {
                    if (node.threadId == threadId) {
                        return node;
                    }
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Delegates the number match to DeviceStateUtil.findByNumber under dataLock; threadNodes may
     * be null here.
     */
    public TelNode findTelNodeByNumber(String number) {
        synchronized (dataLock) {
            return DeviceStateUtil.findByNumber(number, threadNodes);
        }

    }

    /**
     * Returns null while data is not ready. Otherwise it returns a snapshot of each node taken
     * under dataLock, so callers can read them without holding the lock; null snapshots are left
     * out.
     */
    public List<TelNode> getThreadList() {
        if (!this.dataReady.get()) {
            return null;
        }
        List<TelNode> items = new ArrayList<TelNode>();
        synchronized (this.dataLock) {
            if (this.threadNodes != null) {
                for (TelNode item : this.threadNodes) {
                    // snapshot produces a separate object, so changing the returned nodes does not
                    // change threadNodes.
                    TelNode msg = item.snapshot();
                    if (msg != null) items.add(msg);
                }
            }
        }
        return items;
    }

    /**
     * Drops every failed entry with the same id from errorMsgs and queues the message again
     * through the normal path, so it gets a fresh first attempt followed by one retry. A null
     * message does nothing.
     */
    public void resendMsg(MsgNode msg) {
        if (msg != null) {
            MsgHelper.normalize(msg);
            // errorMsgs is edited without a lock, while the failure callback adds to it under the
            // sendQueue monitor.
            Iterator<MsgNode> iterator = errorMsgs.iterator();
            while (iterator.hasNext()) {
                MsgNode node = iterator.next();
                if (node.id == msg.id) {
                    iterator.remove();
                }
            }

            // addToSendList's duplicate check still applies, so a message already in sendQueue is
            // not queued twice.
            synchronized (sendQueue) {
                addToSendList(msg);
                startSendTask();
            }
        }
    }

    /**
     * Reloads contacts only when isContactCacheValid reports a count change. It then rebuilds
     * addressToTelNode from telList by number key, skipping nodes whose key is empty.
     */
    public void fetchContactDb() {
        LogUtil2.info(TAG, "fetchContactDb +++In");
        // A valid cache returns at once, leaving telList and addressToTelNode as they are.
        if (!isContactCacheValid()) {
            telList.clear();
            addressToTelNode.clear();
            doFetchContactDb(false);
            // When two contacts have the same key, the later one in telList wins.
            for (TelNode tel : telList) {
                String addrKey = SmsCore.getNumberKey(tel.number);
                if (!TextUtils.isEmpty(addrKey)) {
                    addressToTelNode.put(addrKey, tel);
                }
            }
            LogUtil2.info(TAG, "fetchContactDb +++Out");
        }
    }

    private HashMap<String, String> contactNames;

    /**
     * Fills telList from the phone contacts provider. isSecondTry decides whether missing pinyin
     * is only noted (false) or computed and saved (true). Rows go through addContactTelNode, and
     * duplicates are then removed.
     */
    private void doFetchContactDb(boolean isSecondTry) {
        LogUtil2.info(TAG, "doFetchContactDb +++In");

        Cursor cursor = null;
        try {
            cursor =
                            contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            DbConstants.CONTACT_PROJECTION,
                                            "((display_name NOTNULL) AND (display_name != '' ))",
                                            null, "display_name COLLATE LOCALIZED ASC");
            if (cursor != null) {
                int count = cursor.getCount();
                LogUtil2.info(TAG, "fetchContactDb count=" + count);
                // With no rows the earlier pinyin map stays in place.
                if (count > 0) {
                    if (contactNames != null) {
                        contactNames.clear();
                    }
                    contactNames = todoManager.getPinyinMap();
                }

                telList.ensureCapacity(count);
                if (telNodePool == null) {
                    telNodePool = new Pools.SynchronizedPool<TelNode>(count);
                }
                // Cleared before each pass so it lists only the contacts from this pass that had
                // no cached pinyin.
                noPinyinTelList.clear();
                while (cursor.moveToNext()) {
                    addContactTelNode(cursor, isSecondTry);
                }
                // The same duplicate rule as readContactList, applied to the shared telList.
                removeDuplicateTelNodes(telList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Keeps the first node for each number and name pair, so one person listed twice with the same
     * number collapses to one entry. Example: ("123","Ann") twice leaves one node, while
     * ("123","Bob") stays. Nodes with an empty number are always kept.
     */
    private void removeDuplicateTelNodes(ArrayList<TelNode> telList) {
        HashMap<String, TelNode> cache = new HashMap<String, TelNode>();
        Iterator<TelNode> iterator = telList.iterator();
        ArrayList<TelNode> remove = new ArrayList<TelNode>();
        while (iterator.hasNext()) {
            TelNode tel = iterator.next();
            String addr = tel.number;
            if (!TextUtils.isEmpty(addr)) {
                // The separator joins number and name into one key, so different contacts sharing
                // a number are kept apart.
                String key = addr + "&^^&" + tel.name;
                TelNode old = cache.get(key);
                if (old != null) {
                    remove.add(tel);
                } else {
                    cache.put(key, tel);
                }
            }
        }

        // removeAll goes through equals on TelNode to find the nodes to drop.
        telList.removeAll(remove);
    }

    /**
     * Timer task that sends queued messages one at a time. Each tick, if nothing is in flight, it
     * starts the next first attempt or, when there is none, the next retry. Creating one resets
     * sendState to idle.
     */
    public class SendTask extends TimerTask {
        private int tickCount;

        /**
         * Created inside startSendTask, whose caller already holds the sendQueue monitor;
         * re-entering the lock from the same thread does not block.
         */
        public SendTask() {
            synchronized (sendQueue) {
                sendState = STATE_IDLE;
            }
        }

        /**
         * Each tick holds the sendQueue monitor, so queue changes and result callbacks cannot
         * interleave with choosing the next message.
         */
        @Override
        public void run() {
            synchronized (sendQueue) {
                ++tickCount;
                // Once at least SEND_AWAKE ticks have run and both queues are empty, the timer
                // stops and this tick ends.
                if (tickCount >= SEND_AWAKE && sendQueue.isEmpty() && sendFailQueue.isEmpty()) {
                    stopSendTask();
                    return;
                }

                LogUtil2.verbose(TAG, "mSendTask  state=" + sendState);
                // While a send is in flight (STATE_SENDING) the tick does nothing; the timer keeps
                // ticking until a callback resets the state.
                if (sendState == STATE_IDLE || sendState == STATE_ERROR) {
                    LogUtil2.verbose(TAG, "mSendTask  send next");
                    if (sendQueue.size() > 0) {
                        sendState = STATE_SENDING;
                        // First attempts get sendCheck 0, which tells the failure callback to
                        // queue one retry.
                        sendingNode = sendQueue.get(0);
                        sendingNode.sendCheck = 0;
                        sendQueue.remove(0);
                        markThreadUnread(sendingNode);
                        LogUtil2.verbose(TAG, "SmsSendTask mSendingList id=" + sendingNode.id + " body="
                                        + sendingNode.body);
                        SmsSender.send(context, sendingNode);
                    } else if (sendFailQueue.size() > 0) {
                        sendState = STATE_SENDING;
                        sendingNode = sendFailQueue.get(0);
                        sendingNode.sendCheck = 1;
                        sendFailQueue.remove(0);
                        markThreadUnread(sendingNode);
                        LogUtil2.verbose(TAG, "SmsSendTask mSendFailList id=" + sendingNode.id + " body="
                                        + sendingNode.body);
                        SmsSender.send(context, sendingNode);
                    } else {
                        // Both queues are empty: the timer stops itself, and the next send creates
                        // a new one.
                        LogUtil2.verbose(TAG, "mSendTask  stop TimerTask!!!!!");
                        stopSendTask();
                    }
                }
            }
        }
    }

    /**
     * Result handler for sent actions, registered by registerReceivers. Both outcomes first return
     * sendState to idle so SendTask can move on.
     */
    class SendResultCallback implements SmsResultCallback {

        /**
         * Marks the message as sent (type 2) and writes that to the database through onSmsSent.
         */
        @Override
        public void onSuccess(Context context, Intent intent) {
            resetSendState();
            if (intent != null) {
                MsgNode node = MsgNode.fromIntent(intent);
                LogUtil2.warn("SmsNotifications", "Sms Send 发送成功");

                Toast.makeText(context, node.getDisplayName() + ":短信发送成功", Toast.LENGTH_SHORT).show();
                node.type = 2;
                onSmsSent(node);
            }
        }

        /**
         * Queue decisions use sendingNode, the message SendTask sent last, and not the node
         * rebuilt from the intent; sendingNode must therefore be non-null. A first failure goes to
         * the retry queue. A failed retry is marked failed, added to errorMsgs and reported. The
         * database row becomes type 5 either way.
         */
        @Override
        public void onFailure(Context context, Intent intent) {
            resetSendState();
            LogUtil2.warn("SmsNotifications", "Sms Send 发送失败");
            if (intent != null) {
                MsgNode node = MsgNode.fromIntent(intent);
                synchronized (sendQueue) {
                    // Example: a first failure has sendCheck 0, so it is queued for one retry; its
                    // retry has sendCheck 1 and ends in errorMsgs with sendCheck -1.
                    if (sendingNode.sendCheck == 0) {
                        sendFailQueue.add(sendingNode);
                        startSendTask();
                    } else {
                        sendingNode.sendCheck = -1;
                        sendingNode.type = 5;
                        errorMsgs.add(sendingNode);
                        processErrorMsg();
                    }

                    // The failure toast shows only once the retry has also failed.
                    if (sendingNode.sendCheck == -1) {
                        Toast.makeText(context, node.getDisplayName() + ":短信发送失败", Toast.LENGTH_SHORT).show();
                    }
                }
                LogUtil2.warn(TAG, "Fail id=" + node.id + "check=" + sendingNode.sendCheck + " body="
                                + node.body + " addr="
                                + node.address + " msgbox=" + node.type);
                // The row is written as failed even after a first failure that will be retried.
                node.type = 5;
                onSmsSent(node);
            }
        }

    }

    /**
     * Result handler for delivery reports; it only shows a toast with the recipient's display name
     * for either outcome.
     */
    class ToastCallback implements SmsResultCallback {
        @Override
        public void onSuccess(Context context, Intent intent) {
            if (intent != null) {
                MsgNode node = MsgNode.fromIntent(intent);
                Toast.makeText(context, node.getDisplayName() + ":收到短信", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Context context, Intent intent) {
            if (intent != null) {
                MsgNode node = MsgNode.fromIntent(intent);
                Toast.makeText(context, node.getDisplayName() + ":接收失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Adds vibration and sound according to vibrateEnabled and soundEnabled. Sound uses the saved
     * ringtone when it is enabled and available, otherwise the default sound. It then replaces
     * flags with FLAG_SHOW_LIGHTS and sets a blue light blinking 1000 ms on and 500 ms off.
     */
    private void applyNotificationDefaults(android.app.Notification noti) {
        if (vibrateEnabled) {
            noti.defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (soundEnabled) {
            TodoManager.RingtoneSetting info = todoManager.getRingtoneSetting();
            // Both conditions must hold for the custom URI; a disabled or unavailable ringtone
            // falls back to DEFAULT_SOUND.
            if (info.enabled && SmsUtils.isRingtoneAvailable(info.uri, context)) {
                noti.sound = Uri.parse(info.uri);
            } else {
                noti.defaults |= Notification.DEFAULT_SOUND;
            }

        }

        // Plain assignment, not |=, so any flag set earlier is lost; callers add FLAG_AUTO_CANCEL
        // after this call.
        noti.flags = Notification.FLAG_SHOW_LIGHTS;
        noti.ledARGB = Color.BLUE;
        noti.ledOnMS = 1000;
        noti.ledOffMS = 500;
    }
}
