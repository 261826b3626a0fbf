/*
 * Keeps an in-memory model of SMS conversations and phone contacts, loads it from the platform SMS
 * and contacts providers, posts new-message and send-failure notifications, and sends queued
 * outgoing messages one at a time. init registers the broadcast receivers and content observers
 * and schedules the first load. Provider changes are funnelled through scheduleDataChange, whose
 * Handler message starts a LoadTask; that task queries the providers in parallel and hands a
 * LoadResult to onDataLoaded, which swaps the shared lists under lock and broadcasts
 * "event_sms_data_ready". Incoming messages are deduplicated against lastMsg, merged into
 * telNodeList, notified and broadcast. Outgoing messages go into sendQueue and are drained by a
 * Timer-driven SendTask, whose result receivers move a first failure to sendFailQueue and a second
 * one to errorMsgs.
 */
package com.dramelix.service;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.Telephony.TextBasedSmsColumns;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pools;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.Native;
import com.dramelix.SmsHelper;
import com.dramelix.bean.MsgNode;
import com.dramelix.bean.MsgNodeEx;
import com.dramelix.bean.TelNode;
import com.dramelix.bean.ThreadInfo;
import com.dramelix.kernel.PeopleRecognizer;
import com.dramelix.os.SmsContract;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.os.SmsObserver;
import com.dramelix.report.KpiManager;
import com.dramelix.telephony.BroadcastRegistry;
import com.dramelix.telephony.ReceiverCallback;
import com.dramelix.telephony.SmsSender;
import com.dramelix.telephony.SmsUtils;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.sim.DualSimUtil;
import com.dramelix.threadchat.ChatThread;
import com.dramelix.ui.NotificationActionWrapper;
import com.dramelix.util.AvatarLoader;
import com.dramelix.util.DataUtil;
import com.dramelix.util.Logger2;
import com.dramelix.util.MsgDb;
import com.dramelix.util.PhoneUtils;
import com.dramelix.util.Rulai;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Built from a Context and a TaskExecutor only; init must run before anything that uses
 * notificationManager, resolver or smsStore, because init is the only place those three fields are
 * assigned.
 */
public class MsgService {
    /**
     * Static, so it is shared by every instance; the first contact query to find it null creates
     * it, sized by that query's row count, and addContactToList expects it to exist when called.
     */
    private static Pools.SynchronizedPool<TelNode> telNodePool;
    /**
     * Created on demand by scheduleSendTask and cancelled and nulled by stopSendTask, so each send
     * run gets its own Timer thread.
     */
    private Timer sendTimer;
    private ContentResolver resolver;
    private BroadcastReceiver removeNotifReceiver;

	/**
	 * loadFuture and loadTask always describe the same most recent submission; startLoadTask
	 * cancels them together before submitting a replacement.
	 */
	private Future<?> loadFuture;
	private TaskExecutor taskExecutor;
	private LoadTask loadTask;
    private NotificationManager notificationManager;
    private BroadcastReceiver deliveredReceiver;
    private BroadcastReceiver sentReceiver;
    /* 业务锁*/
    private Object lock = new Object();
    /**
     * loading is raised at the start of loadAllData and lowered in onLoadCompleted; with
     * hasThreads it makes init a no-op while a load runs or after a load has found at least one
     * thread.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private AtomicBoolean  hasThreads = new AtomicBoolean(false);
    /**
     * Watches SmsContract.CHANGE_URI and forwards changes to smsObserver unless the app is the
     * default SMS app on a release newer than JELLY_BEAN_MR2.
     */
    private ContentObserver threadObserver;
    /**
     * Contact name to pinyin map taken from smsStore.getPinyinMap; doFetchContactDb reloads it
     * only when the contact query returns rows, and addContactNode looks names up in it.
     */
    private HashMap<String, String> contactNames;
    private SmsDatabaseHelper smsStore;
    /**
     * isNewMessage compares each incoming message with this snapshot to drop a repeat of the same
     * address and body.
     */
    private volatile MsgNode lastMsg; //最后一条短信
    /**
     * Created with no Looper, so it runs on the looper of the thread that constructs MsgService;
     * what 1 is the only message handled, and its obj is the change-source key that ends up in the
     * ready broadcast's "key_result_data_change_src" extra.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        String key_change = "";
                        if(msg.obj instanceof String){
                            key_change = (String)msg.obj;
                        }
                        // A non-String obj leaves the key empty; any exception from submitting the
                        // load is printed so the handler keeps working for later messages.
                        startLoadTask(key_change);
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private SmsObserver smsObserver;
    /**
     * Both counts come from groupNewMsgs: newMsgCount picks the single or summary notification
     * layout and contactCount picks whether a tap opens one thread or the main screen.
     */
    private int contactCount = 0;
    private int newMsgCount = 0;
    /**
     * Replaced wholesale by onDataLoaded and rebuilt in place by doFetchContactDbPublic;
     * isLocalContactValid treats the list as current when its size matches the provider's row
     * count.
     */
    private ArrayList<TelNode> contactList = new ArrayList<TelNode>();
    /**
     * Contacts that had no stored pinyin when doFetchContactDb ran with isVerity false; cleared at
     * the start of each such fetch.
     */
    private ArrayList<TelNode> noNameContacts = new ArrayList<TelNode>();
    /**
     * Thread nodes that PeopleRecognizer could not resolve from its cache during the last load;
     * loadAllData replaces the list before its node pass and recognizePeople walks it afterwards.
     */
    private ArrayList<TelNode> pendingRecognize = new ArrayList<TelNode>();
    /**
     * Normalized number to contact; rebuilt by doFetchContactDbPublic and read by
     * findContactByAddress, so it reflects the last contact fetch rather than the last full load.
     */
    private HashMap<String, TelNode> contactByNumber = new HashMap<String, TelNode>();
    private ArrayList<Pair<String, String>> pendingPinyin = new ArrayList<Pair<String, String>>();
    /**
     * The conversation list that readers copy from; onDataLoaded replaces the whole object rather
     * than editing it, so a reference taken before a reload keeps the old contents.
     */
    private ArrayList<TelNode> telNodeList = new ArrayList<TelNode>();
    private ArrayList<ThreadInfo> threadList = new ArrayList<ThreadInfo>();
    private HashMap<Integer, ThreadInfo> threadById = new HashMap<Integer, ThreadInfo>();
    /**
     * Messages shown in the new-message notification, in arrival order; the last entry is the one
     * the notification displays, and clearNotifications empties it.
     */
    private ArrayList<MsgNode> newMsgs = new ArrayList<MsgNode>();
    /**
     * FIFO of messages waiting for their first send attempt; its monitor also guards
     * sendFailQueue, sendState and sendingNode, and the send timer, the result receivers and
     * updateMsgNode all take it.
     */
    private ArrayList<MsgNode> sendQueue = new ArrayList<MsgNode>();
    /**
     * Messages whose first attempt failed, each retried once after sendQueue is empty.
     */
    private ArrayList<MsgNode> sendFailQueue = new ArrayList<MsgNode>();
    /**
     * Messages that failed their retry, marked with the failed status; pushErrorMsgNotification
     * counts them for its title.
     */
    private ArrayList<MsgNode> errorMsgs = new ArrayList<MsgNode>();
    /**
     * chatAddresses and chatThreadIds describe the conversation currently open, set by
     * setChatPerson or setChatFilter and read by isChatting and isChattingWith to skip prompts and
     * mark messages read.
     */
    private ArrayList<String> chatAddresses = new ArrayList<String>();
    private ArrayList<Integer> chatThreadIds = new ArrayList<Integer>();
    /**
     * Filled by loadRecipientAddresses, emptied again at the end of queryThreadById, and replaced
     * by the load's map in onDataLoaded.
     */
    private HashMap<String, String> addressById = new HashMap<String, String>(); // recipient_ids -> address
    /**
     * lastMsgId and lastMsgDate are high-water marks: handleNewSms processes a message only when
     * its id or its date is above them, and queryLastSmsId and queryThreadList reset them from the
     * newest provider row.
     */
    public volatile int lastMsgId = 0;
    //最后一条短信的时间戳
    public volatile long lastMsgDate = 0;
    /**
     * Set to the arrival time of each message that onSmsReceived builds.
     */
    public volatile long lastSendTime = 0;
    /**
     * 1 while loadAllData builds nodes from threads; loadThreadById then returns TelNode.emptyNode
     * instead of querying the provider.
     */
    public volatile int threadLoading = 0;
    private ExecutorService executor = Executors.newCachedThreadPool();
    private Intent broadcastIntent = new Intent();
    private Bundle broadcastBundle = new Bundle();
    private boolean hasRecentNew = false;
	private int recentThreadId = 0;
    /**
     * The body of the merged last panel from groupNewMsgs; when set, the notification shows it in
     * place of the raw message body.
     */
    private String newMsgSummary;
    /**
     * Content text of the error notification on releases before HONEYCOMB; newer releases use the
     * text built from the failed message.
     */
    private String errorNotifyText;
    /**
     * vibrate and playSound are decided in processNewMsg for each prompted message and reused by
     * both the new-message and the error notification.
     */
    private boolean vibrate = false;
    private boolean playSound = false;
    /**
     * Lowered while onDataLoaded or broadcastNewMsg rewrite the shared lists and raised
     * afterwards; getTelNodes and getTelNodesSafe return null while it is false.
     */
    private AtomicBoolean dataReady = new AtomicBoolean(false);
    /**
     * The message whose send result is awaited; onResultError reads its sendCheck to choose
     * between a retry and the error list.
     */
    private MsgNode sendingNode; // 正在发送的短信
    // 0、2: 可以发送下一条；1: 正在等待发送结果
    private volatile int sendState;

    /**
     * Held by updateOpenThreads alone while it clears unread counts; it does not exclude code that
     * holds lock.
     */
    private Object threadLock = new Object();
    /**
     * Non-null while a send run is scheduled, which is how startSendTask avoids starting a second
     * timer.
     */
    private SendTask sendTask;


    /**
     * Scheduled by scheduleSendTask to run 100 ms after start and then every 800 ms; each run
     * sends at most one message, and only when no earlier result is awaited, taking sendQueue
     * before sendFailQueue.
     */
    public class SendTask extends TimerTask{
        /**
         * Runs of this task since it was created; a new task starts again from 0.
         */
        private int tickCount;
        /**
         * A new task starts in state 0, so its first run can send even if a result from an earlier
         * run never arrived.
         */
        public SendTask() {
            synchronized (sendQueue) {
                sendState = 0;
            }
        }

        public void run(){
            // The whole run holds sendQueue's monitor, so the receivers and updateMsgNode cannot
            // change the queues or sendState in the middle of a run.
            synchronized (sendQueue) {
                tickCount++;
                // Once at least 100 ticks have passed, the task stops whenever no message is left
                // in either queue. With a tick every 800 ms, 100 ticks is about 80 seconds, even if
                // a result is still pending.
                if (tickCount >= 100) {
                    if (sendQueue.size() == 0 && sendFailQueue.size() == 0) {
                        stopSendTask();
                        return;
                    }
                }
                Logger2.debug("MsgService","mSendTask  state=" + sendState);
                // While sendState is 1 the run does nothing, so a result that never arrives holds
                // back both queues until a receiver calls resetSendState or a new SendTask is
                // created.
                if (sendState == 0 || sendState == 2) //means  none pending
                {
                    Logger2.debug("MsgService", "mSendTask  send next");
                    // 对于发送队列中的短信，一条一条处理，一条搞定之后，都要等回调结果回来，再发送下一条
                    if (sendQueue.size() > 0) {
                        // 正在等待短信发送处理回调结果，设置等待标志
                        sendState = 1;
                        // 采用FIFO队列，获取队列头的节点
                        sendingNode = sendQueue.get(0);
                        // 设置为正在发送状态
                        sendingNode.sendCheck = 0;
                        // 从等待处理队列中移开
                        sendQueue.remove(0);
                        // markSendingThread takes lock while sendQueue is held here, so code that
                        // holds lock must not then wait for sendQueue.
                        markSendingThread(sendingNode);
                        // 要发送的节点，写做开始处理，并执行发送短信操作
                        Logger2.debug("MsgService","SmsSendTask mSendingList id=" + sendingNode.msgId  + " body=" + sendingNode.body);
                        // The outcome arrives later on the "android.dramelix.sent" receiver
                        // registered in registerDeliveryReceivers, which resets sendState.
                        SmsSender.sendSms(context, sendingNode);
                    } else if (sendFailQueue.size() > 0) {
                        //前面队列处理完后，再处理发送失败队列中的短信
                        sendState = 1;
                        // 采用FIFO队列，获取队列头的节点
                        sendingNode = sendFailQueue.get(0);
                        //表明正在发送失败队列中取出的短信
                        sendingNode.sendCheck = 1;
                        //从失败短信队列中删除取出的短信
                        sendFailQueue.remove(0);
                        markSendingThread(sendingNode);
                        Logger2.debug("MsgService", "SmsSendTask mSendFailList id=" + sendingNode.msgId
                                 + " body=" + sendingNode.body);
                        SmsSender.sendSms(context, sendingNode);
                    } else {
                        Logger2.debug("MsgService", "mSendTask  stop TimerTask!!!!!");
                        //如果前两个队列都已经处理完毕了，对于该task我们可以关闭了
                        stopSendTask();
                    }
                }
            }
        }
    }




    //短信发送结果的广播接收
    class SendResultReceiver implements ReceiverCallback {

        /**
         * Handles the success result of the sent broadcast; sendState is cleared first so the next
         * run can send, even when the intent turns out to be null.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            resetSendState();
            if (intent == null) {
                return;
            }
            MsgNode node = MsgNode.readFromIntent(intent);
            Logger2.warn("SmsNotifications", "Sms Send 发送成功");
            // toast 短信发送成功
            Toast.makeText(context, node.getDisplayName() + ":短信发送成功",
                    Toast.LENGTH_SHORT).show();
            // 修改数据库的状态
             node.status = TextBasedSmsColumns.MESSAGE_TYPE_SENT;
            // Writes the sent status for the message id through MsgDb and broadcasts
            // "event_new_sms_sent" to this package.
            onSmsSent(node);

        }

        @Override
        public void onResultError(Context context, Intent intent) {
		// The retry decision uses sendingNode, not the node read from the intent: sendCheck 0
		// means it came from sendQueue and goes to sendFailQueue, sendCheck 1 means it was already
		// a retry. Example: a first failure queues it for retry, the next run sends it with
		// sendCheck 1, and a second failure sets -1, the failed status and an error notification.
		try{
            resetSendState();
            Logger2.warn("SmsNotifications", "Sms Send 发送失败");
            if (intent == null) {
                return;
            }
            // 获取失败短信的信息
            MsgNode node = MsgNode.readFromIntent(intent);
            //检查发送状态，为0时将短信放入失败队列，进行短信的重发操作
            synchronized (sendQueue) {
                if (sendingNode.sendCheck == 0) {
                    sendFailQueue.add(sendingNode); //第一次失败，放入失败队列
                    // Ensures a run exists to pick up the retry; a running task finds it on its
                    // next tick.
                    startSendTask();
                } else {
                    //从失败队列中取出的短信仍然发送失败，不再重发，进错误队列
                    sendingNode.sendCheck = -1;
                    sendingNode.status = TextBasedSmsColumns.MESSAGE_TYPE_FAILED;
                    errorMsgs.add(sendingNode);
                    processErrorMsg();
                }
            }
            // The toast is shown only for the final failure, not for a failure that will be
            // retried.
            if (sendingNode.sendCheck == -1) {
                            Toast.makeText(context, node.getDisplayName() + ":短信发送失败",
                                    Toast.LENGTH_SHORT).show();
            }
            Logger2.warn("MsgService", "Fail id=" + node.msgId + "check="
                     + sendingNode.sendCheck + " body="
                     + node.body + " addr=" + node.address
                     + " msgbox=" + node.status);
            // move to error box
            //短信状态写为5
                         node.status = TextBasedSmsColumns.MESSAGE_TYPE_FAILED;
            // The failed status is written for every failure, including a first one that is about
            // to be retried.
            onSmsSent(node);
			}catch(Exception e){e.printStackTrace();}
		
        }
    }

    //短信送达的广播接收
    class ToastReceiver implements ReceiverCallback {

        /**
         * Handles delivery reports; it only shows a toast and changes no state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
         if (intent != null) {
             Toast.makeText(context, MsgNode.readFromIntent(intent).getDisplayName() + ":收到短信",
                             Toast.LENGTH_SHORT).show();
         }
        }

        @Override
        public void onResultError(Context context, Intent intent) {
            if (intent != null) {
                Toast.makeText(context, MsgNode.readFromIntent(intent).getDisplayName() + ":接收失败",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    //用户点击删除按钮通知的广播监听
    class RemoveNotificationReceiver implements ReceiverCallback {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent carries the message as the "msgNode" parcelable; removeSentNewMsg matches
            // it by thread id and message id.
            if (intent != null) {
                MsgNode node = intent.getParcelableExtra("msgNode");
                removeSentNewMsg(node);
            }
        }

        @Override
        public void onResultError(Context context, Intent intent) {

        }
    }

    /***内部类 end ****/
    private Context context;

    /**
     * Only stores its arguments; the providers, receivers and observers are wired up by init.
     */
    public MsgService(Context context,TaskExecutor taskExecutor){
        this.context = context;
        this.taskExecutor = taskExecutor;
	}

    /**
     * Holding lock with dataReady lowered makes getTelNodes callers either get null or wait,
     * rather than read telNodeList while syncLocalTelList changes it; the data broadcast with the
     * node goes out before the generic ready broadcast.
     */
    private void broadcastNewMsg(String androidAction, MsgNode node, String key_src){
        synchronized (lock) {
            dataReady.compareAndSet(true, false);
            syncLocalTelList(node);
            dataReady.compareAndSet(false, true);
            sendBroadcastWithData(androidAction, node, key_src);
            sendBroadcastWithSource("event_sms_data_ready", key_src);
        }
    }

	/**
	 * Synchronized on the instance and returns a new ArrayList holding the same node objects, or
	 * null when telNodeList is null.
	 */
	private synchronized ArrayList<TelNode> copyTelNodeList() {
        ArrayList<TelNode> tmpThreadList = null;
        if(telNodeList != null) {
            tmpThreadList = new ArrayList<TelNode>(telNodeList);
        }
        return tmpThreadList;
    }

    /* sms数据加载完毕回调 */
    private void onDataLoaded(String androidAction, LoadResult result, String key_src){
        // A null result, used for a failed load, leaves every list as it was but still sends the
        // given action; a real result swaps in all four collections at once.
        synchronized (lock) {
            dataReady.compareAndSet(true, false);
            if (result != null) {
                telNodeList = result.threadNodes;
                contactList = result.contacts;
                threadList = result.threads;
                addressById = result.addresses;
                // Resets the high-water marks to the newest provider row, so messages already
                // covered by the loaded data are not handled as new afterwards.
                queryLastSmsId();
            }
            dataReady.compareAndSet(false,true);
            sendBroadcastWithSource(androidAction, key_src);
        }
    }

    /***
     * 发送带短信数据的广播
     * @param androidAction
     * @param node
     * @param key_src
     */
    private void sendBroadcastWithData(String androidAction, Parcelable node, String key_src) {
        Intent intent = new Intent(androidAction);
        // Restricting the intent to this package keeps the message data within the app's own
        // receivers.
        intent.setPackage(context.getPackageName());
        if(node!=null) {
            intent.putExtra("key_result_data", node);
        }
        intent.putExtra("key_result_data_change_src", key_src);
        context.sendBroadcast(intent);
    }

    private void sendBroadcastWithSource(String androidAction, String key_src) {
        // Unlike sendBroadcastWithData, no package is set and only the source key is attached.
        Intent intent = new Intent(androidAction);
        intent.putExtra("key_result_data_change_src", key_src);
        context.sendBroadcast(intent);
    }

    /**
     * Coalesces reload requests: pending what 1 messages are removed before a new one is posted,
     * so a burst within the delay produces one load carrying the last source. Example: three
     * contact changes 200 ms apart each post with a 1000 ms delay, and only the third survives to
     * start a load with "key_change_contact".
     */
    private void scheduleDataChange(long delayMillis, String source) {
        try {
            // A failure to cancel the new-message notification is printed and does not stop the
            // reload from being scheduled.
            notificationManager.cancel(R.layout.notification_new_message);
        } catch (Exception e){
            e.printStackTrace();
        }
        // 取消尚未执行的加载消息，合并为一次加载
        handler.removeMessages(1);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = source;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    private void startLoadTask(String source) {
        // A cancelled task publishes nothing, because onLoadCompleted ignores cancelled results,
        // so only the newest load updates the lists.
        if (loadTask != null && loadFuture != null) {
            taskExecutor.cancel(loadTask, loadFuture);
        }
        loadTask = new LoadTask(source);
        loadFuture = taskExecutor.submit(loadTask);
    }


    /**
     * Returns null until the first load has completed and while the lists are being rewritten;
     * otherwise a new list of cloneNode results, leaving out nodes for which cloneNode returns
     * null.
     */
    public List<TelNode> getTelNodes(){
		List<TelNode> tmpTelNodeList = null;
		if (!dataReady.get()){
            return tmpTelNodeList;
        }
        tmpTelNodeList = new ArrayList<TelNode>();
		synchronized (lock) {
            if (telNodeList != null) {
                for (TelNode telNode : telNodeList){
                    TelNode tmpTelNode = telNode.cloneNode();
                    if(tmpTelNode != null) {
                        tmpTelNodeList.add(tmpTelNode);
                    }
                }
            }
        }
        return tmpTelNodeList;

	}
	
	/**
	 * Takes the instance monitor and then lock, and returns the same node objects in a new list;
	 * once data is ready it returns an empty list rather than null.
	 */
	public synchronized List<TelNode> getTelNodesSafe(){
		List<TelNode> tmpTelNodeList = null;
		if (!dataReady.get()) {
            return tmpTelNodeList;
        }
		tmpTelNodeList = new ArrayList<TelNode>();
		synchronized (lock) {
            tmpTelNodeList = copyTelNodeList();
        }
        if (tmpTelNodeList ==null) {
            tmpTelNodeList = new ArrayList<TelNode>();
        }
        return tmpTelNodeList;
	}

    /**
     * Replaces both filters; ids must be decimal integers, because Integer.parseInt throws on
     * anything else.
     */
    public void setChatFilter(List<String> ids, List<String> addrs) {
        chatThreadIds.clear();
        for (String id : ids) {
            chatThreadIds.add(Integer.parseInt(id));
        }
        chatAddresses.clear();
        chatAddresses.addAll(addrs);
    }

    /**
     * A chat thread of more than one node filters on all of its thread ids and addresses; any
     * other node is treated as a single conversation through setChatPerson.
     */
    public void setChatNode(TelNode node){
		try {
			ChatThread chatThread = node.getChatThread();
			List<TelNode> chatNodes = null;
			if (chatThread != null) {
				chatNodes = chatThread.getNodes();
			}
			if (chatNodes != null && chatNodes.size() > 1) {
				List<String> threads = new ArrayList<String>();
				List<String> addresses = new ArrayList<String>();
				for (TelNode ln : chatNodes) {
					threads.add(String.valueOf(ln.threadId));
					addresses.add(ln.getAddress());
				}
				setChatFilter(threads, addresses);
			} else {
				setChatPerson(node.threadId, node.getAddress());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Passing threadId -1 means the open conversation is being left: new messages of the
     * previously open threads are dropped from newMsgs before the filter is cleared.
     */
    public void setChatPerson(int threadId, String address) {
        Logger2.error("IMsgService", "setChatPerson thread=" + threadId);
        if (threadId == -1 && chatThreadIds.size() > 0) {
            for (Integer oldId : chatThreadIds) {
                int oldThreadId = (int) oldId;
                if (oldThreadId >= 0) {
                    removeNewMsgsForThread(oldThreadId);
                }
            }
        }
        chatThreadIds.clear();
        // Only a positive id is kept, so 0 or -1 leaves chatThreadIds empty and isChattingWith
        // falls back to address matching.
        if (threadId > 0) {
            chatThreadIds.add(threadId);
        }
        chatAddresses.clear();
        //兼容group地址
        if (!TextUtils.isEmpty(address) && address.contains(",")) {
            String[] sp = address.split(",");
            for (String ad : sp) {
                if (!TextUtils.isEmpty(ad)) {
                    chatAddresses.add(ad);
                }
            }
        } else if(!TextUtils.isEmpty(address)) {
            chatAddresses.add(address);
        }
    }

    public synchronized void cancelErrorNotify() {
        notificationManager.cancel(R.layout.item_promte_error_text_left);
    }

    /**
     * Synchronized on the instance; emptying newMsgs makes the next incoming message start a fresh
     * notification count.
     */
    public synchronized void clearNotifications() {
        notificationManager.cancel(R.layout.notification_new_message);
        notificationManager.cancel(R.layout.item_promte_error_text_left);
        newMsgs.clear();
    }

    /**
     * Reads the thread from the provider unless a full load is currently building nodes, in which
     * case TelNode.emptyNode is returned.
     */
    public TelNode findThread(int threadId) {
        return loadThreadById(threadId);
    }

    /**
     * Posts "action_do_recog_pop" to this package with the message in a bundle under "sms_data"
     * and key "node".
     */
    private void sendNewMsgBroadcast(MsgNode node){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("node",  node);
        intent.putExtra("sms_data", bundle);
        intent.setAction("action_do_recog_pop");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Only the first message the observer queued is handled, and then the whole pending list is
     * cleared.
     */
    public void processPendingSms(){
        if (smsObserver.pending.size() > 0) {
            handleNewSmsFromObserver(smsObserver.pending.get(0));
            smsObserver.pending.clear();
        }
    }

    /**
     * Persists the message's status with its id and date, then tells this package's receivers with
     * source "key_change_new_msg".
     */
    public void onSmsSent(MsgNode node) {
        MsgDb.saveSmsStatus(node.msgId, node.date, node.status);
        sendBroadcastWithData("event_new_sms_sent", node, "key_change_new_msg");
    }

    public void saveTelNode(TelNode node) {
        // A thread id already in the list triggers SmsHelper.refreshNode for it; an unknown one is
        // appended and SmsHelper.clearNodes is called. Nothing happens when the list is null.
        synchronized (lock) {
            if(telNodeList != null) {
                boolean existed = false;
                for (TelNode n : telNodeList) {
                    if (n.threadId == node.threadId) {
                        SmsHelper.refreshNode(node.threadId);
                        existed = true;
                        break;
                    }
                }
                if(!existed){
                    telNodeList.add(node);
                    SmsHelper.clearNodes();
                }
            }
        }
    }

	/*
	 * 按threadId查找本地会话节点，找不到时返回null
	 */
	public TelNode getTelNodeById(int threadId){
		TelNode node = null;
        synchronized (lock) {
            // Thread id 0 returns null without searching.
            if(telNodeList != null && threadId != 0) {
                for (TelNode n : telNodeList) {
                    if (n.threadId == threadId) {
                        node = n;
                        break;
                    }
                }
            }
        }
        return node;
	}


    public TelNode findTelNodeByAddress(String address) {
        TelNode node = null;
        synchronized (lock) {
            // A null or empty address returns null; otherwise PhoneUtils.findBestMatch chooses
            // from the current list.
            if (address != null && address.length() > 0) {
                node = PhoneUtils.findBestMatch(address, telNodeList);
            }
        }
        return node;
    }

    public TelNode findByNumber(String number) {
        synchronized (lock) {
            // Unlike findTelNodeByAddress, the number is passed to PhoneUtils.findFallbackMatch
            // without checking it.
            return PhoneUtils.findFallbackMatch(number, telNodeList);
        }
    }

    public void deleteTelNode(TelNode node) {
        synchronized (lock) {
            if (telNodeList != null) {
                // List.remove(Object) drops only the first element equal to node.
                telNodeList.remove(node);
            }
        }
    }

    /** The node whose type is that id (a contact id, or one of TelNode's TYPE_ constants). */
    public TelNode getTelNodeByKey(int id) {
        // The first node in list order whose type equals id is returned.
        synchronized (lock) {
            if (telNodeList != null) {
                for (TelNode n : telNodeList) {
                    if (n.type == id) {
                        return n;
                    }
                }
            }
        }
        return null;
    }

    /** Drops the nodes of a thread that no longer has messages. */
    public void removeNode(int threadId) {
        synchronized (lock) {
            if (telNodeList != null) {
                // Removing through the iterator drops every node with that thread id, including
                // clones appended by syncLocalTelList for suffix matches.
                Iterator<TelNode> iter = telNodeList.iterator();
                while (iter.hasNext()) {
                    if (iter.next().threadId == threadId) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /** Reads one thread again from the provider and updates its node in place. */
    public void refreshNode(int threadId) {
        // The provider query runs outside lock; only the copy onto the existing node is done while
        // holding it.
        TelNode fresh = loadThreadById(threadId);
        TelNode node = getTelNodeById(threadId);
        // The fresh node must carry the requested id before its state is copied over.
        if (fresh != null && node != null && fresh.threadId == threadId) {
            synchronized (lock) {
                node.copyStateFrom(fresh);
            }
        }
    }

    /** Forgets every node and loads them all again. */
    public void clearNodes() {
        synchronized (lock) {
            if (telNodeList != null) {
                telNodeList.clear();
            }
        }
        // dataReady stays true, so readers see an empty list until the reload completes and
        // replaces it.
        scheduleDataChange(0, "key_change_clear");
    }

    public void reloadNodes() {
        // Unlike clearNodes, the current list stays readable until the new load replaces it.
        scheduleDataChange(0, "key_change_reload");
    }

    /** Tells the lists to read the nodes again, when they are loaded. */
    public void flushNodes() {
        // Before the first load completes there is nothing to announce, so no broadcast is sent.
        if (dataReady.get()) {
            sendBroadcastWithSource("event_sms_data_ready", "key_change_flush");
        }
    }

    /**
     * Runs at the end of loadAllData on the load thread: pending name and pinyin pairs are saved
     * first, then each unresolved node from the load is passed to PeopleRecognizer.
     */
    protected void recognizePeople() {
        if (pendingPinyin != null) {
            for (Pair<String, String> pair : pendingPinyin) {
                smsStore.savePinyin(pair.first, pair.second);
            }
        }

        if (pendingRecognize != null) {
            for (TelNode node : pendingRecognize) {
                PeopleRecognizer.getInstance().recognName(node);
            }
        }
    }

    private void resetSendState(){

        // Uses the same monitor as SendTask.run, so a reset lands between two runs rather than in
        // the middle of one.
        synchronized (sendQueue) {
            sendState = 0;
        }

    }

    private void registerDeliveryReceivers() {
        // Unregistering any earlier receivers first keeps a single registration for each action
        // when this is called more than once.
        if(deliveredReceiver != null) {
            BroadcastRegistry.unregister(context,deliveredReceiver);
        }
        deliveredReceiver = BroadcastRegistry.register(context,"android.dramelix.delivered",new ToastReceiver());
        if(sentReceiver != null) {
            BroadcastRegistry.unregister(context,sentReceiver);
        }
        sentReceiver = BroadcastRegistry.register(context, "android.dramelix.sent", new SendResultReceiver());
    }

    private void registerRemoveReceiver() {
        if(removeNotifReceiver != null) {
            BroadcastRegistry.unregister(context,removeNotifReceiver);
        }
        // The broadcast's "msgNode" extra identifies which notified message to drop.
        removeNotifReceiver = BroadcastRegistry.register(context,"android.dramelix.sms.remove_notification",new RemoveNotificationReceiver());
    }

    public void init() {
        // Order matters: smsStore, notificationManager and resolver are assigned before the
        // receivers, observers and scheduleDataChange that use them.
        if(!loading.get() && !hasThreads.get()){
            SmsHelper.init();
            smsStore = SmsDatabaseHelper.getDefaultInstance();
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            resolver = context.getContentResolver();
            registerDeliveryReceivers();
            registerRemoveReceiver();
            registerContactObserver();
            registerSmsObservers();
            // A delay of 0 starts the first load on the handler's next pass with source
            // "key_change_init".
            scheduleDataChange(0, "key_change_init");
        }
    }

    // 同时监听短信数据库和线程表的变化，任一触发都会重新加载一次数据库来刷新数据。
    private void registerSmsObservers() {
        if (smsObserver == null) {
            smsObserver = new SmsObserver(context, this, handler);
            resolver.registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
        }
        if (threadObserver == null) {
            threadObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    // 作为默认短信应用时跳过，由smsObserver处理
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && PhoneUtils.isDefaultSmsApp()){
                        //ignored
                    } else{
                        // The thread table change is forwarded as if the SMS table had changed, so
                        // both sources go through one code path.
                        smsObserver.onChange(false);
                    }
                }
            };
            resolver.registerContentObserver(SmsContract.CHANGE_URI, true, threadObserver);

        }
    }


    private void registerContactObserver() {
        // Contact changes trigger a reload through contactObserver, delayed by 1000 ms.
        resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
    }

    /**
     * 处理Intent中传入的新短信
     * @param i
     */
    public void onSmsReceived(Intent i) {
		// The extras "Address", "Body", "LogicalSimId" and "DbSimId" describe one received
		// message, recorded as an unread inbox message dated now; missing extras do nothing.
		Bundle b = i.getExtras();
        if (b != null) {
            String address = b.getString("Address");
            String body = b.getString("Body");
            MsgNode node = new MsgNode();
            node.mergeFlag = 0;
            node.status = TextBasedSmsColumns.MESSAGE_TYPE_INBOX;
            node.date = System.currentTimeMillis();
            node.address = address;
            node.body = body;
            node.simId = b.getInt("LogicalSimId");
            node.read = 0;
            lastSendTime = node.date;
            // A thread id of 0 or below from the recipient lookup is filled in from the row that
            // was just inserted.
            node.threadId = MsgDb.getThreadIdByRecipient(address);
            Pair<Integer,Uri> smsInsert = MsgDb.saveNewSmsNode(node,b.getInt("LogicalSimId"),b.getInt("DbSimId"));
            // A failed insert leaves msgId at -1, and the thread lookup below then gets a null
            // URI.
            node.msgId = smsInsert != null?smsInsert.first:-1;
            if (node.threadId <= 0) {
                // 存入数据库后，获取数据库保存后threadid
                node.threadId = queryThreadIdFromUri(smsInsert!=null?smsInsert.second:null);
            }
            handleNewSms(node);
        }
    }

	private int queryThreadIdFromUri(Uri uri) {
        // Returns -1 for a null URI, a missing row or column, or a query error; thread_id is read
        // as a long and narrowed to int.
        int threadId = -1;
        Cursor cursor = null;
        try {
            if (uri != null) {
                cursor = context.getContentResolver().query(
                        uri, new String[] { "thread_id" }, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("thread_id");
                        if(index >= 0){
                            threadId = (int) cursor.getLong(index);
                        }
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
        return threadId;
    }

    private boolean isNewMessage(MsgNode node) {
        // A message is a repeat when address and body both match lastMsg and the dates differ by
        // less than 2000 ms; TextUtils.equals counts two nulls as equal. Example: the same text
        // from the same address 1500 ms later is dropped, but at 2000 ms it is new.
        boolean newMsg = false;
        if (node != null) {
            if (lastMsg == null) {
                newMsg = true;
            } else {
                boolean isSameAddr = TextUtils.equals(node.address, lastMsg.address);
                boolean isSameBody = TextUtils.equals(node.body, lastMsg.body);
                long diff = Math.abs(node.date - lastMsg.date);
                if (!isSameAddr || !isSameBody || diff >= 2000) {
                    newMsg = true;
                }
            }
        }
        return newMsg;
    }

    private void handleNewSms(MsgNode node) {
        // Either a larger id or a later date is enough to pass, and both marks are then
        // overwritten with this message's values even when only one of them was larger; they
        // advance before the repeat check, so a dropped repeat still moves them.
        if (node.msgId > lastMsgId || node.date > lastMsgDate) {
            lastMsgId = node.msgId;
            lastMsgDate = node.date;
            if (isNewMessage(node)) {
                lastMsg = node.cloneWithParts();
                processNewMsg(node);
            }
        }
    }

    private void handleNewSmsFromObserver(MsgNode node) {
        // Same rule as handleNewSms, used for messages that arrive through smsObserver.
        if (node.msgId > lastMsgId || node.date > lastMsgDate) {
            lastMsgId = node.msgId;
            lastMsgDate = node.date;
            if (isNewMessage(node)) {
                lastMsg = node.cloneWithParts();
                processNewMsg(node);
            }
        }
    }

    private void processNewMsg(MsgNode node) {
        // The KPI keys are passed as given; which ones are removed depends on whether DataUtil
        // treats the address as a mobile number.
        KpiManager.removeKpiAsyncWithContext(context, "b153");
        if (DataUtil.isMobileNumber(node.address)) {
            KpiManager.removeKpiAsyncWithContext(context, "AC0");
        } else {
            KpiManager.removeKpiAsyncWithContext(context,"AC1");
        }
        DataUtil.saveInfoSms(node);
        // The returned node is never null, since findTelNodeForMsg falls back to a node built from
        // the message; it may be a node that is not in telNodeList.
        TelNode inode = updateTelNodeForMsg(node);
        if(inode.isRecognized()){
            node.contactName = inode.name;
            node.recognized = 1;
        }

        // The prompt is skipped only when the app is the default SMS app, the message belongs to
        // the open conversation and the app is on top; if any of the three is false the user is
        // prompted.
        if (!PhoneUtils.isDefaultSmsApp() || !isChattingWith(node.address, node.threadId) || !PhoneUtils.isOwnAppOnTop(context)) {
            Logger2.warn("MsgService", "processNewMsg send prompt.");
            // A message already marked merged is not counted again, but the notification below is
            // still rebuilt.
            if (node.mergeFlag != 1) {
                newMsgs.add(node);
                int[] counts = new int[2];
                String[] previews = new String[1];
                // groupNewMsgs fills counts with contacts and message panels and, when the newest
                // thread's last merged panel has parts, the preview; the node is then marked
                // merged.
                if (groupNewMsgs(newMsgs, counts, previews)) {
                    node.mergeFlag = 1;
                    newMsgSummary = previews[0];
                } else {
                    newMsgSummary = null;
                }
                contactCount = counts[0];
                newMsgCount = counts[1];
                Logger2.error("MsgService", "processNewMsg MsgNew=" + newMsgCount + " ConNum=" + contactCount);
                // Alerts are muted for a message that closely follows another one from the same
                // recently notified thread.
                if (!isRecentNewMsg()) {
                    vibrate = PhoneUtils.isVibrateMode();

                    // Sound is on unless PhoneUtils reports the ringer as silenced.
                    playSound = PhoneUtils.isRingerSilenced() ? false:true;

                } else {
                    vibrate = false;
                    playSound = false;
                }
            }
            if (AppInfo.getInstance().isStatusBarNotificationOn()) {
                Logger2.warn("MsgService", "processNewMsg send notification bar.");
                pushNewMsgNotification();
            }
        }
        // The list update and broadcasts happen whether or not a prompt was shown.
        broadcastNewMsg("event_new_sms_merg", node, "key_change_new_msg_merg");
        sendNewMsgBroadcast(node);
    }

    /***
     * 将新短信同步到本地会话列表
     * @param node
     */
    private void syncLocalTelList(MsgNode node) {
        // Finds the node for the message by thread id first, then by number; an address starting
        // with "12520" and longer than 9 characters first tries Rulai.isSameNumber before suffix
        // matching, any other address uses suffix matching only. With no match a new node is
        // appended.
        synchronized (lock) {
            if (node == null) {
                return;
            } else if(telNodeList == null ){
                telNodeList = new ArrayList<TelNode>();
            }
            TelNode ret = null;
            for (TelNode temp : telNodeList) {
                if (temp.threadId != 0 && node.threadId != 0) { //不处理非正常node，如通话记录node
                    if (node.threadId == temp.threadId) {
                        Logger2.info("MsgService", "syncLocalTelList got by threadId");
                        ret = temp;
                        break;
                    }
                }
            }
            if (ret == null) {
                // For this prefix an exact normalized match is preferred, so a suffix match is
                // tried only if none is found.
                if (node.address.startsWith("12520") && node.address.length() > 9) {
                    //get by normalize phone number
                    for (TelNode temp : telNodeList) {
                        if (Rulai.isSameNumber(node.address, temp.number)) {
                            ret = temp;
                            break;
                        }
                    }
                    //get by suffix
                    if (ret == null) {
                        for (TelNode temp : telNodeList) {
                            if (Rulai.isSuffixMatch(node.address, temp.number)) {
                                // A suffix match on a node already bound to a thread is cloned
                                // with the new address and appended, leaving the original node
                                // bound to its own thread; a node with thread id 0 is reused
                                // directly.
                                if (temp.threadId != 0) {
                                    temp = temp.cloneNode();
                                    temp.address = node.address;
                                    telNodeList.add(temp);
                                }
                                ret = temp;
                                break;
                            }
                        }
                    }
                } else {
                    for (TelNode temp : telNodeList) {
                        if (Rulai.isSuffixMatch(node.address,temp.number)) {
                            Logger2.info("MsgService", "syncLocalTelList got by address");
                            if (temp.threadId != 0) {
                                temp = temp.cloneNode();
                                temp.address = node.address;
                                telNodeList.add(temp);
                            }
                            ret = temp;
                            break;
                        }
                    }
                }
            }
            // ret 不为空，表明从列表中取出了对应的node
            if (ret != null) {
                // The chosen node is rebound to the message's thread and address whichever way it
                // was found.
                ret.threadId = node.threadId;
                //缓存addr
                ret.address = node.address;
                // A node with a draft keeps the draft as its snippet and status; only its date and
                // count move.
                if (ret.draftId == 0) {
                    ret.body = node.body;
                    ret.status = node.status;
                }
                ret.date = node.date;
                // msgCount is raised here, while unreadCount is raised separately in
                // updateTelNodeForMsg for merged messages.
                ret.msgCount++;

                if (ret.needsAvatar()) {
                    AvatarLoader.getInstance().refresh(ret);
                }
                boolean needsRecognize = ret.needsAvatar() || ret.needsRecognize();
                if (needsRecognize) {
                    PeopleRecognizer.getInstance().recognName(ret);
                }
                // The message is marked read in the provider when its conversation is open or it
                // was merged into a prompt.
                if (isChatting(node) || node.mergeFlag != 0)
                    MsgDb.setSmsRead(node.msgId, node.date);
            } else {
                //新增threadNode
                addNewTelNode(telNodeList, node);
            }
            Logger2.info("MsgService", "syncLocalTelList Out");
        }
    }

    private boolean isChatting(MsgNode node) {
        // Only thread ids are compared, not addresses, and thread id 0 never counts as open.
        if (chatThreadIds != null) {
            for (Integer tid  : chatThreadIds) {
                if ((int) tid == node.threadId && node.threadId != 0)
                    return true;
            }
        }
        return false;
    }

    private static TelNode addNewTelNode(List<TelNode> nodeList, MsgNode msg) {
        // The new node starts with an unread count of 1 for the message that created it.
        TelNode ret = TelNode.fromMsg(msg);
        ret.unreadCount = 1;
        nodeList.add(ret);
        return ret;
    }

    private boolean isRecentNewMsg() {
        Logger2.error("MsgService", "isRecentNewMsg in");
        // True only with at least two new messages when hasRecentNew is set, the newest message is
        // in recentThreadId, and the last earlier-dated message of that thread in list order is
        // recent relative to it according to PhoneUtils.isRecent.
        int size = newMsgs.size();

        if (size > 1) {
            MsgNode lastMsg = newMsgs.get(size - 1);
            if (hasRecentNew && recentThreadId == lastMsg.threadId) {
                MsgNode latest = null;
                for (MsgNode msg : newMsgs) {
                    if (msg.threadId == recentThreadId && msg.date < lastMsg.date) {
                        latest = msg;
                    }
                }
                if (latest != null && PhoneUtils.isRecent(lastMsg.date, latest.date)) {
                    Logger2.error("MsgService", "isRecentNewMsg True");
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isChattingWith(String addr, int threadId) {
        int numThreadIds = chatThreadIds.size();
        int numAddrs = chatAddresses.size();
        // With no filter set nothing counts as open.
        if (numThreadIds == 0 && numAddrs == 0) {
            return false;
        }
        // When the message has a positive thread id and thread filters exist, the answer comes
        // from thread ids alone. Example: filter thread 12 and a message in thread 15 from the
        // same address returns false, because addresses are not checked.
        if (threadId > 0 && numThreadIds > 0) {
            for (Integer oldId : chatThreadIds) {
                if ((int) oldId == threadId) {
                    return true;
                }
            }
            return false;
        }
        // Addresses are compared by suffix through Rulai.isSuffixMatch, with the filter address
        // first.
        if (addr != null) {
            for (String oldAddr : chatAddresses) {
                if (Rulai.isSuffixMatch(oldAddr,addr)) {
                    return true;
                }
            }
        }
        return false;
    }

    private TelNode updateTelNodeForMsg(MsgNode node) {
        // Refreshes contactByNumber first, which is skipped when the in-memory contact count still
        // matches the provider's.
        doFetchContactDbPublic();
        //根据node中的 address 找到对应的 tel node
        TelNode tn = findTelNodeForMsg(node);
        tn.updateFromMsgNode(node);
        // Unread is raised only for merged messages. msgCount is raised in syncLocalTelList.
        if (node.mergeFlag != 0) {
            tn.unreadCount += 1;
        }
        return tn;
    }

    private void queryLastSmsId() {
        Cursor cur = null;
        try {
            // Sorting by _id descending and reading one row gives the newest message's id and
            // date; an empty table leaves the marks unchanged.
            cur = resolver.query(Uri.parse("content://sms/"),
                    new String[] { " _id", "date" }, null, null, "_id desc ");

            if (cur != null) {
                while (cur.moveToNext()) {
                    lastMsgId = cur.getInt(0);
                    lastMsgDate = cur.getLong(1);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }


    /**
     * Clears the unread count of the first node found for each id in opens, stopping once every id
     * has been matched, then deletes the threads' records in smsStore and marks them read in the
     * provider asynchronously.
     */
    public void updateOpenThreads(int[] opens) {
        Logger2.warn("MsgService", "updateOpenThread In");
        synchronized (threadLock) {
            LinkedList<Integer> needDel = new LinkedList<Integer>();
            // Ids are copied into a list so a matched id is removed and cannot clear a second
            // node.
            for (int i : opens) {
                needDel.add(i);
            }
            int size = telNodeList.size();
            for (int i = 0; i < size; i++) {
                TelNode item = telNodeList.get(i);
                Iterator<Integer> iter = needDel.iterator();
                while (iter.hasNext()) {
                    int no = iter.next();
                    if (item.threadId == no) {
                        item.unreadCount = 0;
                        iter.remove();
                        break;
                    }
                }
                if (needDel.size() == 0) {
                    break;
                }
            }
        }
        smsStore.deleteThreadInfos(opens);
        MsgDb.markThreadsReadAsync(opens);
    }

    //删除指定会话的未读短信
    protected void removeNewMsgsForThread(int threadId) {
        // Stepping i back after a removal re-examines the element that shifted into that slot.
        // Example: with messages from threads 1, 1 and 2, removing thread 1 deletes both at index
        // 0 and keeps the thread 2 message.
        for (int i = 0; newMsgs != null && i < newMsgs.size(); i++) {
            MsgNode n = newMsgs.get(i);
            if (n.threadId == threadId) {
                newMsgs.remove(i);
                i--;
            }
        }
    }

    /**
     * Synchronized on the instance rather than on lock; the first node of the thread gets readFlag
     * 1 and its smsStore record is removed.
     */
    public synchronized void markThreadRead(int threadId) {
        for (TelNode ti : telNodeList) {
            if (ti.threadId == threadId) {
                ti.readFlag = 1;
                break;
            }
        }
        smsStore.deleteThreadInfo(threadId);
    }

    public synchronized void sync() {
    }

    public synchronized void clearErrorThread(int threadId) {
        // Removes every error message of the thread, then zeroes both counts on the first node
        // with that thread id.
        Iterator<MsgNode> iter = errorMsgs.iterator();
        //清理 errorMsgs和telNodeList未读信息
        while (iter.hasNext()) {
            MsgNode ln = iter.next();
            if (ln.threadId == threadId) {
                iter.remove();
            }
        }
        for (TelNode ti : telNodeList) {
            if (ti.threadId == threadId) {
                //errors 清理完之后 对应的threadNode消息数设置为0
                ti.msgCount = 0;
                ti.unreadCount = 0;
                break;
            }
        }
    }

    private void markSendingThread(MsgNode node) {
        // Sets readFlag on the first node of the message's thread; called with sendQueue held, so
        // lock is taken second.
        synchronized (lock) {
            for (TelNode ti : telNodeList) {
                if (ti.threadId == node.threadId) {
                    ti.readFlag = 1;
                    break;
                }
            }
        }
    }


    /**
     * The in-memory contacts count as current when their number equals the provider's row count
     * for the same named-contact filter. Example: 120 provider rows and 120 list entries skip the
     * reload. A null cursor or a query error means a reload.
     */
    private boolean isLocalContactValid() {
        Cursor pCur = null;
        try {
            Logger2.warn("MsgService", "localContactValide +++In");
            boolean valide = false;
            pCur = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                            "contact_id" }, "((display_name NOTNULL) AND (display_name != '' ))",
                            null, "display_name COLLATE LOCALIZED ASC");
            if (pCur != null) {
                int dbCount = pCur.getCount();
                int memCount = contactList.size();
                if (memCount == dbCount) {
                    valide = true;
                }
            }
            return valide;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (pCur != null) {
                pCur.close();
            }
        }
    }

    private TelNode loadThreadById(int threadId) {
        // threadLoading is set while loadAllData builds its nodes, and an empty node is returned
        // then instead of running a second query alongside it.
        if (threadLoading == 0) {
            return queryThreadById(threadId);
        } else {
            return TelNode.emptyNode();
        }
    }

    private TelNode queryThreadById(int threadId){
        Cursor thread = null;
        TelNode item = null;
        // Refills addressById so recipient ids of the thread can be turned into an address.
        loadRecipientAddresses();
        ThreadInfo loader = null;
        try {
            String[] columns = new String[] { "_id", "recipient_ids", "date",
                    "message_count", "snippet", "snippet_cs", "read",
                    "has_attachment", "type", "error" };
            String[] selectionArgs = new String[] { String.valueOf(threadId) };

            // Queries the single thread row by _id; no row means null is returned.
            thread = resolver.query(SmsContract.THREAD_URI, columns, "_id=?",
                    selectionArgs, "date desc");

            if (thread != null) {
                while (thread.moveToNext()) {
                    // addThreadEntry also appends the parsed thread to threadList.
                    loader = addThreadEntry(thread);
                    String ids = thread.getString(1);

                    // 对group类短信 recipient_ids 是多个id
                    if (loader.isGroup == 0){
                        loader.address = addressById.get(ids);
                        loader.address = SmsUtils.stripPrefix(loader.address);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (thread != null) {
                thread.close();
            }
        }
        if (loader == null){
            return item;
        }

        // Fills unread count, snippet, date, draft and type-5 details from the message table
        // before the thread is saved to smsStore.
        fetchThreadDetails(loader);
        // 更新当前同步到数据库
        smsStore.saveThreadInfo(loader,context);
        item = TelNode.fromThreadFull(loader);
        // The map is emptied after use, so addressById stays empty until the next load replaces
        // it.
        addressById.clear();
		
        return item;
    }

    private HashMap<Integer, Integer> queryUnreadCounts() {
        Cursor cursor = null;
        HashMap<Integer, Integer> unreads = new HashMap<Integer, Integer>();
        try {
            String[] columns = new String[] { "thread_id", "Count(*)" };
            Uri SMConURI = Uri.parse("content://sms/");
            // The selection closes the provider's WHERE parenthesis and appends GROUP BY
            // thread_id, with the trailing comment marker absorbing the rest; the result maps
            // thread id to the number of unread type 1 messages.
            String selection = "read=0 and type=1 ) group by thread_id -- (";
            cursor = resolver.query(SMConURI, columns, selection, null, "date");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int thread_id = cursor.getInt(0);
                    int count = cursor.getInt(1);
                    unreads.put(thread_id, count);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unreads;
    }

    private ArrayList<Integer> queryDraftThreadIds() {
        Cursor cursor = null;
        ArrayList<Integer> drafts = new ArrayList<Integer>();
        try {
            Uri SMConURI = Uri.parse("content://sms/");
            String[] columns = new String[] { "thread_id, count(*)" };
            // Same grouping trick; returns thread ids that have at least one message of type 5,
            // one id per thread.
            String selection = "type=5 ) group by thread_id -- (";
            cursor = resolver.query(SMConURI, columns, selection, null, "date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    drafts.add(cursor.getInt(0));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return drafts;
    }

    private ArrayList<ThreadInfo.ThreadLastMessage> queryThreadLastMessages() {
        Logger2.error("MsgService", "readThreadLast +++In");
        Cursor cursor = null;
        ArrayList<ThreadInfo.ThreadLastMessage> mInfo = new ArrayList<ThreadInfo.ThreadLastMessage>();
        try {
            Uri SMS_URIThread = Uri.parse("content://sms");
            // The projection carries its own FROM, GROUP BY and ORDER BY, with the comment marker
            // absorbing the provider's remaining SQL, so the cursor holds one row per thread_id.
            String[] columns = new String[] {
                    "sms._id, sms.thread_id, sms.body, sms.date, sms.read, sms.type"
                            + " from " + "sms " + " group by " + "sms.thread_id"
                            + " order by " + "sms.date desc --" };
            cursor = resolver.query(SMS_URIThread, columns, null, null, null);
            if (cursor != null) {
                Logger2.warn("MsgService",
                        "doFetchSmsMmsDb2 last sms count=" + cursor.getCount());
                while (cursor.moveToNext()) {
                    ThreadInfo.ThreadLastMessage item = new ThreadInfo.ThreadLastMessage();
                    item.msgId = cursor.getInt(0);
                    item.threadId = cursor.getInt(1);
                    item.body = cursor.getString(2);
                    item.date = cursor.getLong(3);
                    item.readFlag = cursor.getInt(4);
                    item.msgType = cursor.getInt(5);
                    mInfo.add(item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mInfo;
    }

    private ArrayList<Integer> queryFailedThreadIds() {
        Cursor cursor = null;
        ArrayList<Integer> failedIds = new ArrayList<Integer>();
        try {
            Uri SMS_URI = Uri.parse("content://sms/");
            String[] columns = new String[] { "_id, thread_id, body" };
            // Same grouping trick for type 2 messages; column 1 of the projection is the thread
            // id.
            String selection = "type=2 ) group by thread_id -- (";
            cursor = resolver.query(SMS_URI, columns, selection, null, "date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    failedIds.add(cursor.getInt(1));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return failedIds;
    }

    private HashMap<String, String> queryAddressMap() {
        Cursor cursor = null;
        // Maps address-table id to address; null is returned when the cursor is null or the query
        // throws before the map exists.
        HashMap<String, String> addressMap = null;
        try {
            String[] columns = new String[] { "_id", "address" };
            cursor = resolver.query(SmsContract.ADDRESS_URI, columns,
                    null, null, "_id asc");
            if (cursor != null) {
                addressMap = new HashMap<String, String>();
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String address = cursor.getString(1);
                    addressMap.put(id, address);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return addressMap;
    }

    private ArrayList<TelNode> queryContactList() {
        Logger2.error("MsgService", "readContactList +++In");
        Cursor cursor = null;
        ArrayList<TelNode> pTelNodeList = null;
        try {
            cursor = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    SmsContract.CONTACT_COLUMNS, "((display_name NOTNULL) AND (display_name != '' ))", null,
                    "display_name COLLATE LOCALIZED ASC");
            if (cursor != null) {
                int count = cursor.getCount();
                // An empty or unknown count falls back to 4 for both the list capacity and a newly
                // created pool.
                if (count <= 0) {
                    count = 4;
                }
                pTelNodeList = new ArrayList<TelNode>();
                pTelNodeList.ensureCapacity(count);

                if (telNodePool == null) {
                    telNodePool = new Pools.SynchronizedPool<TelNode>(count);
                }
                while (cursor.moveToNext()) {
                    addContactToList(cursor, pTelNodeList);
                }
                // Rows are ordered by display name, so the first row of a same-name, same-number
                // pair is the one kept.
                removeDuplicateContacts(pTelNodeList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pTelNodeList;
    }

    private void addContactToList(Cursor cursor, ArrayList<TelNode> list) {
        // Column positions follow SmsContract.CONTACT_COLUMNS; rows without a phone number are
        // skipped, and column 8 is not read.
        String phoneNumber = cursor.getString(4);
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = PhoneUtils.normalizeNumber(phoneNumber);
            // A pooled node is reused when available, otherwise a new one is made.
            TelNode node = telNodePool.acquire();
            if (node == null) {
                node = new TelNode();
            }
            node.type = cursor.getInt(0);
            node.phoneId = cursor.getInt(1);
            node.phoneType = cursor.getInt(2);
            node.name = cursor.getString(3);
            node.number = phoneNumber;
            node.photoId = cursor.getInt(5);
            node.lastTimeContacted = cursor.getLong(6);
            node.starred = cursor.getInt(7);
            node.lookupKey = cursor.getString(9);
            node.simId = cursor.getInt(10);
            list.add(node);
        }
    }

    private void addGroupThread(Cursor cur, boolean dualSim, String column, ArrayList<ThreadInfo> pThreadLoader) {
        // Reads the same columns as addThreadFromCursor plus column 8 as isGroup.
        ThreadInfo loader = new ThreadInfo();
        loader.threadId = cur.getInt(0);
        loader.address = cur.getString(1);
        loader.date = cur.getLong(2);
        loader.msgCount = cur.getInt(3);
        loader.snippet = cur.getString(4);
        //snippet_cs
        loader.snippetType = cur.getInt(5);
        loader.readFlag = cur.getInt(6);
        //has_attachment
        loader.flagTwo = cur.getInt(7);
        // is_group
        loader.isGroup = cur.getInt(8);

        // Snippet charset 0 is trimmed; charset 106 is re-decoded by taking the string's
        // characters as ISO-8859-1 bytes and reading them as UTF-8, and a null snippet with that
        // charset becomes a fixed label.
        if(loader.snippetType == 0) {
            if(loader.snippet != null){
                loader.snippet = loader.snippet.trim();
            }
        }else if (loader.snippetType == 106) {
            if (loader.snippet != null) {
                try {
                    loader.snippet = new String(loader.snippet.getBytes("iso-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                loader.snippet = "彩信";
            }
        }
        // The SIM column exists only when queryThreadList added it under the same dual-SIM
        // condition; its raw value is converted with DualSimUtil.toDisplaySlot.
        if(dualSim && !TextUtils.isEmpty(column)) {
            int index = cur.getColumnIndex(column);
            int simId = cur.getInt(index);
            loader.simId = DualSimUtil.toDisplaySlot(simId);
        }
        Logger2.error("MsgService","addGroupThreadNode group=" + loader.isGroup + " body="
                + loader.snippet + " msgcnt=" + loader.msgCount + " addr=" + loader.address);
        pThreadLoader.add(loader);
    }


    private void addThreadFromCursor(Cursor cur, boolean dualSim, String column, ArrayList<ThreadInfo> pThreadLoader) {

        // Same column handling as addGroupThread except that isGroup is not read and keeps the
        // ThreadInfo default.
        ThreadInfo loader = new ThreadInfo();
        loader.threadId = cur.getInt(0);
        loader.address = cur.getString(1);
        loader.date = cur.getLong(2);
        loader.msgCount = cur.getInt(3);
        loader.snippet = cur.getString(4);
        //snippet_cs
        loader.snippetType = cur.getInt(5);
        loader.readFlag = cur.getInt(6);
        //has_attachment
        loader.flagTwo = cur.getInt(7);

        if(loader.snippetType == 0) {
            if(loader.snippet != null){
                loader.snippet = loader.snippet.trim();
            }
        }else if (loader.snippetType == 106) {
            if (loader.snippet != null) {
                try {
                    loader.snippet = new String(loader.snippet.getBytes("iso-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                loader.snippet = "彩信";
            }
        }

        if(dualSim && !TextUtils.isEmpty(column)) {
            int index = cur.getColumnIndex(column);
            int simId = cur.getInt(index);
            loader.simId = DualSimUtil.toDisplaySlot(simId);
        }
        pThreadLoader.add(loader);
    }

    private ArrayList<ThreadInfo> queryThreadList() {
        Logger2.error("MsgService", "readThreadList +++In");
        ArrayList<ThreadInfo> pThreadLoader = new ArrayList<ThreadInfo>();
        Cursor cursor = null;
        try {
            Uri CONATCTURI = SmsContract.MSG_URI;
            String[] columns = new String[] {
                    " _id", "date" };
            // First resets the high-water marks from the newest message row, sorted by _id
            // descending.
            cursor = resolver.query(CONATCTURI, columns, null, null, "_id desc ");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    lastMsgId = cursor.getInt(0);
                    lastMsgDate = cursor.getLong(1);
                    Logger2.warn("MsgService", "readThreadList max MsgId=" + lastMsgId);
                    break;
                }
            }
        } catch (Exception ex) {
            Logger2.warn("MsgService", "readThreadList Break max MsgId !!!!");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		
        try {
            String colName = DualSimUtil.getDateColumnName(context);
            boolean dualSim = DualSimUtil.areBothSimsReady(context);
            Uri CONATCTURI = SmsContract.THREAD_URI;
            String[] columns;
            // The SIM column is appended only when both SIMs are ready and a column name is known,
            // so the ten fixed columns keep their indexes.
            if(dualSim && !TextUtils.isEmpty(colName)) {
                columns = new String[] {
                        "_id",
                        "recipient_ids",
                        "date",
                        "message_count",
                        "snippet",
                        "snippet_cs",
                        "read",
                        "has_attachment",
                        "type",
                        "error",
                        colName
                };
            } else {
                columns = new String[] {
                        "_id",
                        "recipient_ids",
                        "date",
                        "message_count",
                        "snippet",
                        "snippet_cs",
                        "read",
                        "has_attachment",
                        "type",
                        "error"
                };
            }
            cursor = resolver.query(CONATCTURI, columns, null, null, "date desc");
            if (cursor != null) {
                //0: _id 1:recipient_ids 2:date 3:message_count 4:snippet 5:snippet_cs 6:read 7:has_attachment 8:type 9:error
                while (cursor.moveToNext()) {
                    // Column 8 is "type"; a value of 1 is treated as a group thread.
                    int isGroup = cursor.getInt(8);
                    if(isGroup != 1){
                        addThreadFromCursor(cursor,dualSim, colName,pThreadLoader);
                    }else{
                        addGroupThread(cursor,dualSim, colName,pThreadLoader);
                    }
                }
            }
        } catch (Exception ex) {
            Logger2.warn("MsgService", "readThreadList Break !!!!");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pThreadLoader;
    }

    private void loadRecipientAddresses() {
        // Writes into the shared addressById, so it must finish before the caller looks up
        // recipient ids.
        addressById.clear();
        Cursor addrCursor = null;
        try {
            String[] addrColums = new String[] { "_id",
                    "address" };
            addrCursor = resolver.query(SmsContract.ADDRESS_URI,
                    addrColums, null, null, "_id asc");
            if (addrCursor != null) {
                while (addrCursor.moveToNext()) {
                    String id = addrCursor.getString(0);
                    String address = addrCursor.getString(1);
                    addressById.put(id, address);
                }
            }
        } catch (Exception ex) {
            Logger2.warn("MsgService", "fetchThread Break !!!!");
            ex.printStackTrace();
        } finally {
            if (addrCursor != null) {
                addrCursor.close();
            }
        }
    }



    // 加载最新短信内容设置到单个threadInfo中
    public void fetchThreadDetails(ThreadInfo ti) {
        Cursor cursor = null;
        Logger2.warn("MsgService", "fetchThreadItem+++In");
        // Runs five queries in order: unread inbox count, newest message, newest type 3 message,
        // any type 2 message, and type 5 messages; later steps overwrite fields set by earlier
        // ones.
        try {
            String SQL_UNREAD_SMS = "read=0 and type = 1 and thread_id=?";
            String[] columns = new String[] { "thread_id", "date" };
            String[] ids = new String[] { String.valueOf(ti.threadId) };
            cursor = resolver.query(SmsContract.MSG_URI, columns, SQL_UNREAD_SMS, ids, null);
            if (cursor != null) {
                // The count of unread inbox rows for the thread becomes its unread count.
                ti.unreadCount = cursor.getCount();
            }
        } catch (Exception ex) {
            Logger2.warn("MsgService", "fetchThread Break Unread !!!!");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		
        String SMS_PROJECTION_ID_BODY_DATE[] = { "_id", "thread_id", "body", "date", "read", "type" };
        try {
            //get last message
            String SQL[] = new String[] { String.valueOf(ti.threadId) };
            cursor = resolver.query(SmsContract.MSG_URI, SMS_PROJECTION_ID_BODY_DATE, "thread_id=?", SQL, "date desc");
            if (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String body = cursor.getString(2);
                ti.date = cursor.getLong(3);
                ti.readFlag = cursor.getInt(4);
                int type = cursor.getInt(5);
                if (ti.todoCount == 0) {
                    ti.snippet = body;
                }
                // A draft is recorded as lastSmsId and does not change lastType.
                if (type == TextBasedSmsColumns.MESSAGE_TYPE_DRAFT) {
                    ti.lastSmsId = id;
                } else {
                    ti.lastType = type;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
        //get draft message
            String SQL_LAST_SMS = " type=3 and thread_id=?";
            String SQL[] = new String[] { String.valueOf(ti.threadId) };
            cursor = resolver.query(SmsContract.MSG_URI, SMS_PROJECTION_ID_BODY_DATE, SQL_LAST_SMS, SQL, "date desc");
            if (cursor != null) {
                Logger2.warn("MsgService", "fetchThread last sms count=");
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String body = cursor.getString(2);
                    long date = cursor.getLong(3);
                    int read = cursor.getInt(4);
                    int type = cursor.getInt(5);
                    // The selection already restricts rows to type 3, so the first row found
                    // replaces date, read flag, snippet and lastSmsId.
                    if (type == TextBasedSmsColumns.MESSAGE_TYPE_DRAFT) {
                        ti.date = date;
                        ti.readFlag = read;
                        ti.snippet = body;
                        ti.lastSmsId = id;
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            Logger2.warn("MsgService", "fetchThread Break Unread !!!!");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
         // get hasDraft or not
            String SQL_DRAFT_SMS = "type=2 and thread_id=?";
            String DRAFT_PROJECTION[] = { "_id, thread_id, body" };
            String SQL[] = new String[] { String.valueOf(ti.threadId) };
            cursor = resolver.query(SmsContract.MSG_URI, DRAFT_PROJECTION, SQL_DRAFT_SMS, SQL, "date desc");
            if (cursor != null) {
                // Any type 2 row sets hasDraft to 1.
                if(cursor.getCount() >0) {
                    ti.hasDraft = 1;
                }
            }
        } catch (Exception ex) {
            Logger2.warn("MsgService", "fetchThread Break Unread !!!!");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            String SQL_TODO = "type=5 and thread_id=?";
            String[] TODO_PROJECTION2 = new String[] { "_id" };
            String SQL2[] = new String[] { String.valueOf(ti.threadId) };
            cursor = resolver.query(SmsContract.MSG_URI, TODO_PROJECTION2, SQL_TODO, SQL2, "date desc");
            if (cursor != null) {
                if(cursor.getCount() >0) {
                    ti.todoCount = cursor.getCount();
                    ti.hasDraft = 1;
                }
            }
        } catch (Exception ex) {
            Logger2.warn("MsgService", "fetchThread Break Unread !!!!");
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }


    private void addContactNode(Cursor cur, boolean isVerity) {
        // Unlike addContactToList, the number goes through SmsUtils.stripPrefix, the pool may
        // still be null, and the node is appended to contactList directly.
        String phoneNumber = cur.getString(4);
        if(phoneNumber != null){
            phoneNumber = SmsUtils.stripPrefix(phoneNumber);
			TelNode info = null;
			if (telNodePool != null) {
				info = telNodePool.acquire();
			}
			if (info == null) {
				info = new TelNode();
			}
            info.type = cur.getInt(0);
            info.phoneId = cur.getInt(1);
            info.phoneType = cur.getInt(2);
            info.name = cur.getString(3);
            info.number = phoneNumber;
            info.photoId = cur.getInt(5);
            info.lastTimeContacted = cur.getLong(6);
            info.starred = cur.getInt(7);
            info.lookupKey = cur.getString(9);
            info.simId = cur.getInt(10);
            if(contactNames != null && contactNames.size()>0)
            {
                info.pinyin = contactNames.get(info.name);
            }
            // With no stored pinyin, isVerity false only records the contact in noNameContacts,
            // while true fills pinyin from Native.b and saves the pair to smsStore.
            if(TextUtils.isEmpty(info.pinyin)){
                if(!isVerity){
                    noNameContacts.add(info);
                }else{
                    Logger2.error("MsgService","addContact READ Pinyin");
                    info.pinyin = Native.b(info.name);
                    smsStore.savePinyin(info.name, info.pinyin);
                }
            }
            contactList.add(info);
        }
    }

    private ThreadInfo addThreadEntry(Cursor cur) {
        ThreadInfo loader = new ThreadInfo();
        // Column 1 is recipient_ids; it is stripped here and later turned into an address through
        // addressById by the caller.
        loader.threadId = cur.getInt(0);
        loader.address = cur.getString(1);
        loader.address = SmsUtils.stripPrefix(loader.address);
        loader.date = cur.getLong(2);
        loader.msgCount = cur.getInt(3);
        loader.snippet = cur.getString(4);
        //snippet_cs
        loader.snippetType = cur.getInt(5);
        loader.readFlag = cur.getInt(6);
        //has_attachment
        loader.flagTwo = cur.getInt(7);

        if(loader.snippetType == 0 && loader.snippet != null) {
            loader.snippet = loader.snippet.trim();
        }else if (loader.snippetType == 106) {
            if (loader.snippet != null) {
                try {
                    loader.snippet = new String(loader.snippet.getBytes("iso-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                loader.snippet = "彩信";
            }
        }
        // Every parsed thread is appended to the shared threadList.
        threadList.add(loader);
        return loader;
    }


    public void doFetchContactDbPublic() {
        Logger2.error("MsgService", "fetchContactDb +++In");
        // Nothing is reloaded when the in-memory contact count still matches the provider's.
        if (isLocalContactValid()) {
            return;
        }
        contactList.clear();
        contactByNumber.clear();
        doFetchContactDb(false);
        for (TelNode ct : contactList) {

            // Keys are normalized numbers; contacts whose number normalizes to empty are left out,
            // and a later contact with the same number replaces an earlier one. Example: two
            // contacts sharing one number keep the one whose name sorts last.
            String normed = SmsHelper.normalizeNumber(ct.number);
            if (TextUtils.isEmpty(normed)) {
                continue;
            }
            contactByNumber.put(normed, ct);
        }
        Logger2.error("MsgService", "fetchContactDb +++Out");

    }

    private void doFetchContactDb(boolean isVerity){
        Cursor cur = null;
        try {
            Logger2.error("MsgService", "doFetchContactDb +++In");
            cur = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, SmsContract.CONTACT_COLUMNS,
                    "((display_name NOTNULL) AND (display_name != '' ))", null,
                    "display_name COLLATE LOCALIZED ASC");
            if (cur != null) {
                int count = cur.getCount();
                Logger2.error("MsgService", "fetchContactDb count=" + count);
                // The pinyin map is reloaded only when the query returns rows.
                if(count > 0){
                    if (contactNames != null) {
                        contactNames.clear();
                    }
                    contactNames = smsStore.getPinyinMap();
                }
                contactList.ensureCapacity(count);
				
				if (telNodePool == null) {
					telNodePool = new Pools.SynchronizedPool<TelNode>(count);
                }
                // noNameContacts is rebuilt by this fetch while rows are appended to contactList,
                // which the caller has already cleared.
                noNameContacts.clear();
                while (cur.moveToNext()) {
                    addContactNode(cur,isVerity);
                }
                removeDuplicateContacts(contactList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    //同名通讯录去重，以name 以及number为标准
    private void removeDuplicateContacts(ArrayList<TelNode> pTelNodeList) {
        // The key joins number and name, so only exact pairs count as duplicates and the first
        // occurrence stays. Example: two rows "Ann" with 5551234 keep one, while "Ann" and "Bob"
        // sharing 5551234 are both kept.
        HashMap<String, TelNode> map = new HashMap<String, TelNode>();
        Iterator<TelNode> it = pTelNodeList.iterator();
        ArrayList<TelNode> deletes = new ArrayList<TelNode>();
        while (it.hasNext()) {
            TelNode ci = it.next();
            // Entries without a number are never treated as duplicates.
            if (TextUtils.isEmpty(ci.number)) {
                continue;
            }
            String key = ci.number + "&^^&" + ci.name;
            TelNode exists = map.get(key);
            if (exists != null) {
                deletes.add(ci);
            } else {
                map.put(key, ci);
            }
        }
        pTelNodeList.removeAll(deletes);
    }


    private TelNode findTelNodeForMsg(MsgNode msg) {
        // Tries the open list by thread id, then contacts by address, then builds a node from the
        // message, so the result is never null.
        TelNode node = getTelNodeById(msg.threadId);
        if (node == null) {
            node = findContactByAddress(msg.address);
        }
        if (node == null) {
            node = TelNode.fromMsg(msg);
        }
        return node;
    }

    public TelNode findContactByAddress(final String addr) {
        TelNode item = null;
        final String norm = SmsHelper.normalizeNumber(addr);
        // For an address starting with "12520" the normalized number is tried first, then the
        // SmsHelper.stripAgentPrefix result is used as the key as it is, without normalizing;
        // other addresses use the normalized number only.
        if (addr.startsWith("12520")) {
            item = contactByNumber.get(norm);
            if (item == null) {
                String addrStrip = SmsHelper.stripAgentPrefix(addr);
                item = contactByNumber.get(addrStrip);
            }
        } else {
            item = contactByNumber.get(norm);
        }
        return item;
    }

    private void pushNewMsgNotification() {
        Logger2.warn("MsgService", "pushNewMsgNotification In");

        // The previous new-message notification is cancelled and rebuilt from the current newMsgs
        // each time.
        notificationManager.cancel(R.layout.notification_new_message);
        StringBuilder contentTitle = new StringBuilder();
        StringBuilder contentText = new StringBuilder();
        StringBuilder tickText = new StringBuilder();

        MsgNode node = null;
        int size = newMsgs.size();
        // The newest entry of newMsgs supplies the body, name, address and thread shown.
        node = newMsgs.get(size - 1);
        tickText.append(node.body);

        PendingIntent contentIntent;
        // One message shows name and address in the title and opens its thread; several show a
        // count title, and a tap opens the main screen when they come from more than one contact.
        // A count of 0 or below posts nothing.
        if (newMsgCount == 1) {
            if(node.contactName != null){
                contentTitle.append(node.contactName).append("(").append(node.address).append(")");
            }else {
                contentTitle.append(node.address);
            }
            if (newMsgSummary != null) {
                contentText.append(newMsgSummary);
            } else {
                contentText.append(node.body);
            }
            contentIntent = openThreadIntent(node.threadId);
        } else if (newMsgCount > 1) {

            if(node.contactName != null){
                contentText.append(node.contactName).append(":");
            }else{
                contentText.append(node.address).append(":");
            }
            if (newMsgSummary != null) {
                contentText.append(newMsgSummary);
            } else {
                contentText.append(node.body);
            }

            contentTitle.append("新短信(").append(newMsgCount).append("条)");
            if (contactCount > 1) {
                contentIntent = createMainIntent();
            } else {
                contentIntent = openThreadIntent(node.threadId);
            }

        } else {
            return;
        }
        Notification notification;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.sg_push_default_big_icon);
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setTicker(tickText)
                    .setSmallIcon(R.drawable.ic_small_app)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(contentIntent)
                    .build();
            // applyNotificationSettings assigns flags outright, so FLAG_AUTO_CANCEL is OR-ed in
            // after it below.
            applyNotificationSettings(notification);
        } else {
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.sg_push_default_big_icon);
            notification = new Notification.Builder(context)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setTicker(tickText)
                    .setSmallIcon(R.drawable.ic_small_app)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(contentIntent).getNotification();
            applyNotificationSettings(notification);
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(R.layout.notification_new_message,
                notification);
        Logger2.warn("MsgService", "pushNewMsgNotification Out");
    }

    private boolean isSameMsg(MsgNode one, MsgNode two){
        // Messages match on thread id and message id together; a null on either side never
        // matches.
        if(one != null && two != null){
            if(one.threadId == two.threadId && one.msgId == two.msgId){
                return true;
            }
        }
        return false;
    }

    private void refreshNotification(){
        // Only sound is turned off; vibrate keeps its last value.
        playSound = false;//防止重复响铃
        pushNewMsgNotification();
    }

    private void removeSentNewMsg(MsgNode msgNode){
        // Removes the first matching message and lowers newMsgCount by one; contactCount is left
        // as it was.
        for(int i = 0; newMsgs != null && i < newMsgs.size();i++){
            MsgNode n = newMsgs.get(i);
            if(isSameMsg(n, msgNode)){
                newMsgs.remove(i);
                newMsgCount--;
                break;
            }
        }
        // With nothing left the notifications are cleared, otherwise the notification is rebuilt
        // without sound.
        if(newMsgs.size()<=0){
            clearNotifications();
        }else{
            refreshNotification();
        }
    }

    private void applyNotificationSettings(Notification notification) {
        if (vibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // A ringtone chosen in smsStore is used when it is enabled and SmsUtils accepts its URI;
        // otherwise the system default sound is added.
        if (playSound) {
            SmsDatabaseHelper.MsgRingInfo ringInfo = smsStore.getRingtone();
            if(ringInfo.ringEnabled) {
                //是否是可用的ring uri
                if(SmsUtils.isValidRingUri(ringInfo.ringUri, context)){
                    notification.sound = Uri.parse(ringInfo.ringUri);
                }else{
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
            }else{
                //铃声采用系统提供的
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }
        // Assignment replaces any flags set before this call, leaving only FLAG_SHOW_LIGHTS with a
        // 1000 ms on, 500 ms off LED cycle.
        notification.flags = Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = 0xff0000ff;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 500;
    }

    private void processErrorMsg(){
        Logger2.warn("MsgService", "processErrorMsg In");
        // Called from onResultError with sendQueue held; the newest error decides whether to
        // notify.
        MsgNode node = errorMsgs.get(errorMsgs.size() - 1);
        // A failure in the open conversation is dropped from errorMsgs without a notification;
        // otherwise the notification covers every stored error.
        if (!isChattingWith(node.address, node.threadId)) {
            Logger2.warn("MsgService", "processErrorMsg not Talking");
            pushErrorMsgNotification();
        } else {
            Logger2.error("MsgService", "processErrorMsg Talking");
            errorMsgs.remove(node);
        }
        Logger2.warn("MsgService", "processErrorMsg Out");
    }

    private void pushErrorMsgNotification(){
        Logger2.warn("MsgService", "pushErrorMsgNotification in");
         notificationManager.cancel(R.layout.notification_error_message);

        StringBuilder contentTitle = new StringBuilder();
        StringBuilder contentText = new StringBuilder();
        MsgNode node = null;

        PendingIntent contentIntent;
        int size = errorMsgs.size();
        if (size == 0) {
            return;
        }
        node = errorMsgs.get(size - 1);
        // The title carries the error count. Example: three stored errors give a count of 3 and a
        // tap opening the main screen; one error opens its thread.
        contentTitle.append("发送失败").append("(").append(size).append("条)");
        contentText.append("我:").append(node.body);

        if (size == 1) {
            contentIntent = openThreadIntent(node.threadId);
        } else if (size > 1) {
            contentIntent = createMainIntent();
        } else {
            return;
        }


        Notification notification;
        // Before HONEYCOMB the content text is errorNotifyText and the icon differs; both branches
        // add default lights and reuse the vibrate and sound choices made for the last new
        // message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.sogou_spam);
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(contentTitle)
                    .setContentText(errorNotifyText)
                    .setTicker(node.body)
                    .setSmallIcon(R.drawable.ic_small_app)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(contentIntent)
                    .build();
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            if (vibrate) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (playSound) {
                SmsDatabaseHelper.MsgRingInfo ringInfo = smsStore.getRingtone();
                if(ringInfo.ringEnabled) {
                    //是否是可用的ring uri
                    if(SmsUtils.isValidRingUri(ringInfo.ringUri, context)){
                        notification.sound = Uri.parse(ringInfo.ringUri);
                    }else{
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    }
                }else{
                    //铃声采用系统提供的
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
            }
            notificationManager.notify(R.layout.notification_error_message, notification);
        } else {
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.sg_push_default_big_icon);
            notification = new Notification.Builder(context)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setTicker(node.body)
                    .setSmallIcon(R.drawable.ic_small_app)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(contentIntent).getNotification();
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            if (vibrate) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (playSound) {
                SmsDatabaseHelper.MsgRingInfo ringInfo = smsStore.getRingtone();
                if(ringInfo.ringEnabled) {
                    //是否是可用的ring uri
                    if(SmsUtils.isValidRingUri(ringInfo.ringUri, context)){
                        notification.sound = Uri.parse(ringInfo.ringUri);
                    }else{
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    }
                }else{
                    //铃声采用系统提供的
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
            }
            notificationManager.notify(R.layout.notification_error_message, notification);
        }

    }

    /**
     @param namList 未读消息列表
     @param counts 存储联系人的数量，和总共的未读消息数量
     @param previews 保存该条未读短信的内容摘要
     @return 最新短信所在会话的最后一条合并短信是否有分段内容
     */
    private boolean groupNewMsgs(ArrayList<MsgNode> namList, int[] counts, String[] previews) {
        // One message gives counts of 1 and 1 and returns false; when each message is in its own
        // thread, counts equal the thread and message numbers and nothing is merged.
        boolean statusLatest = false;
        int msgCount = namList.size();
        if (msgCount ==  1) {
            counts[0] = 1;
            counts[1] = 1;
        } else {
            // Messages are grouped per thread in a node built from the thread's first message.
            SparseArray<TelNode> threads = new SparseArray<TelNode>();
            for (MsgNode msg : namList) {
                TelNode ti = threads.get(msg.threadId);
                if (ti == null) {
                    ti = TelNode.fromMsg(msg);
                    threads.put(msg.threadId, ti);
                }
                ti.addMsg(msg);
            }
            //联系人个数
            int threadCount = threads.size();
            //未读消息总条数
            int msgTotal = 0;
            if (threadCount == msgCount) {
                counts[0] = threadCount;
                counts[1] = msgCount;
            } else {
                // Otherwise each thread's messages are merged by SmsHelper.mergeMsgList and panels
                // are counted instead of messages. Example: two messages from thread 7 merged into
                // one panel plus one from thread 9 give counts of 2 and 2.
                MsgNode topStat = namList.get(msgCount - 1);
                for (int i = 0; i < threadCount; i++) {
                    TelNode ti = threads.get(threads.keyAt(i));
                    ArrayList<MsgNode> tsList = ti.msgNodes;
                    ArrayList<MsgNodeEx> panels = new ArrayList<MsgNodeEx>();
                    SmsHelper.mergeMsgList(tsList, panels);
                    // Only the thread of the newest message sets the preview and the return value,
                    // from its last panel.
                    if (ti.threadId == topStat.threadId) {
                        MsgNodeEx lastNode = panels.get(panels.size() - 1);
                        if (lastNode.parts != null) {
                            previews[0] = lastNode.body;
                            statusLatest = true;
                        } else {
                            statusLatest = false;
                        }
                    }
                    msgTotal += panels.size();
                }
                counts[0] = threadCount;
                counts[1] = msgTotal;
            }
        }
        return statusLatest;
    }

    private PendingIntent openThreadIntent(int threadId) {
        Intent intent = new Intent(context, NotificationActionWrapper.class);
        intent.putExtra("type", 1);
        intent.putExtra("key_thread_id", threadId);
        // Intents that differ only in extras match the same PendingIntent, so with request code 0
        // and FLAG_UPDATE_CURRENT a call here or in createMainIntent replaces the extras of an
        // earlier one, including one attached to a posted notification.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createMainIntent() {
        Intent intent = new Intent(context, NotificationActionWrapper.class);
        intent.putExtra("Sogou_Action", "Sogou_Notify_Main");
        // NEW_TASK with SINGLE_TOP and CLEAR_TOP brings an existing instance to the front instead
        // of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void updateMsgNode(MsgNode node) {
        if (node != null) {
            // Resends a message: its saved copy is updated, any stored error with the same id is
            // dropped, and it is queued for a fresh first attempt.
            DataUtil.saveInfoSms(node);
            Iterator<MsgNode> iter = errorMsgs.iterator();
            while (iter.hasNext()) {
                if (iter.next().msgId == node.msgId) {
                    iter.remove();
                }
            }
            synchronized (sendQueue) {
                // addToSendQueue skips a message already queued, and startSendTask starts a run
                // only if none exists.
                addToSendQueue(node);
                startSendTask();
            }
        }
    }

    public void updateMsgNodes(List<MsgNode> list) {
        // Saves and queues a batch; an empty or null list does nothing.
        if (list != null && list.size() > 0) {
            DataUtil.saveInfoSmsList(list);
            synchronized (sendQueue) {
                addSendList(list);
                startSendTask();
            }
        }
    }

    private void startSendTask() {
        Logger2.warn("MsgService", "startSendTask");
        // Called with sendQueue held in the shown callers; a running task picks up new entries on
        // its next tick.
        if (sendTask == null) {
            sendTask = new SendTask();
            scheduleSendTask();
        }
    }

    private void scheduleSendTask() {
        if (sendTimer == null) {
            sendTimer = new Timer();
        }
        // Timer.schedule with a period runs with fixed delay: the first run after 100 ms, then 800
        // ms after each previous run.
        sendTimer.schedule(sendTask, 100, 800);
    }

    private void stopSendTask() {
        // Runs on the timer thread from inside SendTask.run; cancelling the Timer there lets the
        // current run finish and stops later ones.
        sendTask.cancel();
        sendTimer.cancel();
        sendTask = null;
        sendTimer = null;
    }

    private void addSendList(List<MsgNode> list) {
        Logger2.warn("MsgService", "addSendList");
        for (int i = 0; i < list.size(); i++) {
            addToSendQueue(list.get(i));
        }
    }

    // 同一条短信（id相同，无id时时间相同）只加入一次
    private void addToSendQueue(MsgNode node) {
        Logger2.warn("MsgService", "addSendList +++++++++++++++++++++++");
        boolean existed = false;
        for (MsgNode queued : sendQueue) {
            // A node with a saved id counts as already queued when a queued node has that id, so
            // the copies of a group message, dated in one millisecond, are each sent. A node with
            // id 0 or below is matched by its date.
            if (node.msgId > 0 ? queued.msgId == node.msgId : queued.date == node.date) {
                existed = true;
                break;
            }
        }
        if (!existed) {
            Logger2.warn("MsgService", "addSendList add +++++++++++++++++++++++");
            sendQueue.add(node);
        }
    }
	
    class LoadTask extends BackgroundTask{
        /**
         * Holds the change-source key given to startLoadTask, passed on to the ready or error
         * broadcast.
         */
        private String address = "";

        public LoadTask(String address){
            this.address = address;
        }


        private TelNode findNodeByAddress(String address, HashMap<String,TelNode> telNodes){
            // Same lookup as findContactByAddress, but against the load's own number map instead
            // of contactByNumber.
            TelNode telNode = null;
            final String norm = SmsHelper.normalizeNumber(address);
            if(address.startsWith("12520")){
                telNode = telNodes.get(norm);
                if(telNode == null){
                    String addrStrip = SmsHelper.stripAgentPrefix(address);
                    telNode = telNodes.get(addrStrip);
                }
            }else{
                telNode = telNodes.get(norm);
            }
            return telNode;
        }
        @Override
        protected Object doWork() throws Exception {
            return loadAllData();
        }

        @Override
        protected void onCompletion(Object result, Throwable error, boolean cancelled) {
            onLoadCompleted((LoadResult) result,error,cancelled);
        }

		protected LoadResult loadAllData() throws Exception {
            // Submits eight queries to the executor and then waits on them; a failed get is
            // printed and leaves that result null.
            loading.compareAndSet(false,true) ;
            final ExecutorService executorService = taskExecutor.getExecutor();

			// 首先执行加载通讯录的动作
            final Future<ArrayList<TelNode>> phones = executorService.submit(new Callable<ArrayList<TelNode>>() {
                @Override
                public ArrayList<TelNode> call() throws Exception {
                    return queryContactList();
                }
            });
            // This future is not kept; the pinyin map is read again synchronously below.
            executorService.submit(new Callable<HashMap<String,String>>(){
                @Override
                public HashMap<String, String> call() throws Exception {
                    return smsStore.getPinyinMap();
                }
            });

            final Future<HashMap<String,String>> hmds = executorService.submit(new Callable<HashMap<String,String>>() {
                @Override
                public HashMap<String,String> call() throws Exception {
                    return queryAddressMap();
                }
            });
            final Future<ArrayList<ThreadInfo>> threads = executorService.submit(new Callable<ArrayList<ThreadInfo>>() {
                @Override
                public ArrayList<ThreadInfo> call() throws Exception {
                    return queryThreadList();
                }
            });
            final Future<HashMap<Integer,Integer>> unreadCounts = executorService.submit(new Callable<HashMap<Integer,Integer>>() {
                @Override
                public HashMap<Integer,Integer> call() throws Exception {
                    return queryUnreadCounts();
                }
            });
            final Future<ArrayList<Integer>> threadIds = executorService.submit(new Callable<ArrayList<Integer>>() {
                @Override
                public ArrayList<Integer> call() throws Exception {
                    return queryFailedThreadIds();
                }
            });
            final Future<ArrayList<Integer>> draftIds = executorService.submit(new Callable<ArrayList<Integer>>() {
                @Override
                public ArrayList<Integer> call() throws Exception {
                    return queryDraftThreadIds();
                }
            });
            final Future<ArrayList<ThreadInfo.ThreadLastMessage>> lastMsgs = executorService.submit(new Callable<ArrayList<ThreadInfo.ThreadLastMessage>>() {
                @Override
                public ArrayList<ThreadInfo.ThreadLastMessage> call() throws Exception {
                    return queryThreadLastMessages();
                }
            });

            ArrayList<ThreadInfo> threadInfoListBergin = null;
            try {
                threadInfoListBergin = threads.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String,String> addressMap = null;
            try {
                addressMap = hmds.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<TelNode> contactNodes = null;
            try {
                contactNodes = phones.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<ThreadInfo.ThreadLastMessage> sLastMsgs = null;
            try {
                sLastMsgs = lastMsgs.get();
            } catch (Exception e) {
                e.printStackTrace();
            }


            HashMap<String,String> pynames1 = smsStore.getPinyinMap();
            HashMap<Integer,Integer> unreads = null;
            try {
                unreads = unreadCounts.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<Integer> failIds = null;
            try {
                failIds = threadIds.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<Integer> drafIds = null;
            try {
                drafIds = draftIds.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The local map shadows the field: only non-group threads are indexed, after
            // recipient_ids is turned into an address. Example: recipient_ids "4" with an address
            // map entry for "4" takes that entry's address; group threads keep their id list for
            // applyGroup.
            HashMap<Integer,ThreadInfo> threadById = new HashMap<Integer,ThreadInfo>();
            for (ThreadInfo loader : threadInfoListBergin) {
                if(loader.isGroup==0) {
                    loader.address = addressMap.get(loader.address);
                    threadById.put(loader.threadId,loader);
                }
			}

			// 设置各会话的未读数
            for (Map.Entry<Integer,Integer> entry : unreads.entrySet()) {
               // The key is a thread id and the value its unread inbox count; threads not indexed
               // above are ignored.
               Integer totalMsg = entry.getKey() ;
               Integer totalFail = entry.getValue();
               ThreadInfo loader = threadById.get(totalMsg);
               if(loader !=null) {
                   loader.unreadCount = totalFail;
               }
            }

            for (Integer threadId : drafIds) {
                ThreadInfo loader = threadById.get(threadId);
                if(loader != null) {
                    loader.todoCount = 1;
                }
            }

            // Threads with a type 2 message get hasDraft 1.
            for (Integer threadId : failIds) {
                ThreadInfo loader = threadById.get(threadId);
                if(loader != null) {
                    loader.hasDraft = 1;
                }
            }

            // Later contacts with the same normalized number replace earlier ones in this map; a
            // contact with no stored pinyin gets one from Native.b.
            HashMap<String,TelNode> telNodes = new HashMap<String,TelNode>();
            ArrayList<Pair<String,String>> pendingList = new ArrayList<Pair<String,String>>();
            for(TelNode telNode : contactNodes){
                String normalizeNumber = SmsHelper.normalizeNumber(telNode.number);
                if(!TextUtils.isEmpty(normalizeNumber)){
                    telNodes.put(normalizeNumber,telNode);
                }
                if(pynames1 != null) {
                    telNode.pinyin = pynames1.get(telNode.name);
                }
                if(telNode.pinyin == null){
                    telNode.pinyin = Native.b(telNode.name);
                    pendingList.add(new Pair<String,String>(telNode.name,telNode.pinyin));
                }
            }
            for(ThreadInfo.ThreadLastMessage threadLastMessage : sLastMsgs){
                ThreadInfo item = threadById.get(threadLastMessage.threadId);
                // Rows with an empty body are skipped, and a thread with type 5 messages keeps its
                // provider snippet.
                if(item != null && !TextUtils.isEmpty(threadLastMessage.body)) {
                    item.date = threadLastMessage.date;
                    item.readFlag = threadLastMessage.readFlag;
                    if(item.todoCount == 0 ){
                        item.snippet = threadLastMessage.body;
                    }
                    // For a draft last message, devices whose brand contains "Xiaomi" look up the
                    // thread's draft in the database. A draft whose status is not draft supplies the
                    // snippet, date and type; otherwise only its id is recorded.
                    if(threadLastMessage.msgType == TextBasedSmsColumns.MESSAGE_TYPE_DRAFT ) {
                        if(Build.BRAND.contains("Xiaomi")) {
                            MsgNode msgNode = MsgDb.getDraftByThread(threadLastMessage.threadId);
                            if (msgNode != null){
                                if(msgNode.status != TextBasedSmsColumns.MESSAGE_TYPE_DRAFT){
                                    item.lastType = msgNode.status;
                                    item.snippet = msgNode.body;
                                    item.date = msgNode.date;
                                }else if (msgNode.status == TextBasedSmsColumns.MESSAGE_TYPE_DRAFT) {
                                    item.lastSmsId = msgNode.msgId;
				                }
                            }
                        }else{
                            item.lastSmsId = threadLastMessage.msgId;
                        }
                    }else{
                        item.lastType = threadLastMessage.msgType;
                    }
                }
            }

            // The result starts with every contact node, and thread and group nodes are appended,
            // so contacts without conversations are part of the list.
            ArrayList<TelNode> loadBList = new ArrayList<TelNode>(contactNodes);

            TelNode telNode = null;

            Iterator<ThreadInfo> iterator = threadInfoListBergin.iterator();
            // Set before the node pass so loadThreadById does not query the provider while nodes
            // are being built.
            threadLoading = 1;
            pendingRecognize = new ArrayList<TelNode>();
            while (iterator.hasNext()) {
                ThreadInfo threadInfo = iterator.next();
                // Threads whose address is empty after the map lookup are left out of the result.
                if (!TextUtils.isEmpty(threadInfo.address)) {
                    if (threadInfo.isGroup == 0) {
                        telNode = findNodeByAddress(threadInfo.address, telNodes);
                        // A contact already bound to another thread is cloned for this one.
                        // Example: a contact bound to thread 3 whose number also owns thread 8
                        // gets a second node for thread 8.
                        if (telNode != null && telNode.threadId != 0 && telNode.threadId != threadInfo.threadId) {
                            // 联系人已关联其他会话，复制一份节点
                            telNode = telNode.cloneNode();
                            loadBList.add(telNode);
                        } else if (telNode == null) {
                            // A thread with no matching contact gets its own node, queued for
                            // recognition if PeopleRecognizer has no cached result.
                            telNode = TelNode.fromThread(threadInfo);
                            boolean isRecognized = PeopleRecognizer.getInstance().recognInCache(telNode);
                            if(!isRecognized){
                                pendingRecognize.add(telNode);
                            }
                            loadBList.add(telNode);
                        }
                        telNode.applyThread(threadInfo);

                    } else {
                         Logger2.warn("MsgService","appendThreadPage - group " + threadInfo.snippet);
                        // Group threads get a new TYPE_GROUP node whose members are resolved by
                        // applyGroup from the address map and the contact map.
                        telNode = new TelNode();
                        loadBList.add(telNode);
                        telNode.type = TelNode.TYPE_GROUP;
                        telNode.applyThread(threadInfo);
                        telNode.applyGroup(threadInfo, addressMap, telNodes);
                    }
                }
            }
            threadLoading = 0;

            LoadResult threadInfos = new LoadResult();
            threadInfos.addresses = addressMap;
            threadInfos.threadNodes = loadBList;
            threadInfos.contacts = contactNodes;
            threadInfos.threads = threadInfoListBergin;
            // Runs before the result is returned, on the load thread.
            recognizePeople();
            return threadInfos;
        }

        protected void onLoadCompleted(LoadResult result, Throwable error ,boolean cancelled) {
            // A cancelled load publishes nothing and changes neither list nor flag.
            super.onCompletion(result,error,cancelled);
            loading.compareAndSet(true,false);
            if (result != null && error == null && !cancelled) {
                onDataLoaded("event_sms_data_ready", result,address);
                // hasThreads follows whether the load found threads, which lets init run again
                // after an empty load.
                if(result.threads != null && result.threads.size() >0 ){
                    hasThreads.compareAndSet(false,true);
                } else {
                    hasThreads.compareAndSet(true,false);
                }
            } else if(!cancelled){
                // A failed load keeps the current lists, because onDataLoaded gets null, and
                // broadcasts "event_sms_data_error".
                hasThreads.compareAndSet(true,false);
                onDataLoaded("event_sms_data_error", null, address);
            }
        }


    }
	
    /**
     * Carries one load's collections from the load thread to onDataLoaded, which assigns them to
     * telNodeList, contactList, addressById and threadList.
     */
    class LoadResult {
        ArrayList<TelNode> threadNodes;
        ArrayList<TelNode> contacts;
        HashMap<String,String> addresses;
        ArrayList<ThreadInfo> threads;
    }

    /**
     * The 1000 ms delay lets a burst of contact changes collapse into one reload through
     * scheduleDataChange.
     */
    public ContentObserver contactObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Logger2.info("MsgService", "Local Contact CHANGED!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            scheduleDataChange(1000, "key_change_contact");
        }
    };

}
