/*
 * Hosts the call SDK in a started service: it registers itself as the call state listener,
 * initialises the SDK and relays SDK call events to the app as broadcasts. An incoming free call
 * stores the number and ring start time and raises bMissCall. The answer callback or the answer
 * and refuse broadcasts clear that flag. When the missed-call broadcast arrives,
 * showMissCallNotificationIfNeed records the call and starts MissedCallNotificationTask. That task
 * looks the caller up in the background and shows the notification on the main thread when the
 * lookup passes.
 */
package com.evrovan.valdatra.app.freecall.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import com.reason.UcsReason;
import com.evrovan.valdatra.app.freecall.AudioCallConverseActivity;
import com.evrovan.valdatra.app.freecall.manager.FreeCallManager;
import com.evrovan.valdatra.app.freecall.caller.CallStateHelper;
import com.evrovan.valdatra.app.freecall.caller.CallStateHelperFactory;
import com.evrovan.valdatra.app.notifications.NotificationCenter;
import com.evrovan.valdatra.app.phone.CallRecord;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.phone.PhoneInfoService;
import com.evrovan.valdatra.app.startup.TestFlags;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CountCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.SimpleCallerInfo;
import com.lanlevio.api.UCSCall;
import com.lanlevio.api.UCSService;
import com.lanlevio.listenerInterface.CallStateListener;

import java.util.ArrayList;
import java.util.Date;

/*连接服务类*/
public class UCSConnectionService extends Service implements CallStateListener
{

    /**
     * Call engine from CallStateHelperFactory, told in onHangUp that the call ended.
     */
    private CallStateHelper slgcaller = CallStateHelperFactory.getEngine();

    /**
     * True while an incoming free call rings unanswered. It is package-visible because
     * MissedCallReceiver clears it on the answer and refuse broadcasts.
     */
    boolean bMissCall;

    private long mRingTime;// 响铃时间

    /**
     * Ring length in ms below which a call is neither recorded nor notified; both
     * showMissCallNotificationIfNeed and shouldShowMissedCallNotification check it.
     */
    private final int MIN_RING_TIME_MILLI = 6000;

    private String mNumber;// 电话号码

    /* 创建未接此电话信息 */
    private CallRecord createMissedCall(String mNumber, long startTime,
            long duration, String name)
    {
        // The name argument is null from showMissCallNotificationIfNeed;
        // shouldShowMissedCallNotification fills the note from the caller lookup.
        CallRecord record = new CallRecord();
        record.number = mNumber;
        record.startTime = startTime;
        // endTime holds the ring length, as for the phone's own missed calls.
        record.endTime = duration;
        record.note = name;

        return record;
    }

    /* 是否需要更新通知栏*/
    final boolean shouldShowMissedCallNotification(CallRecord record)
    {
        // Runs on the AsyncTask worker. It rejects the call when the show_missed_call_dialog
        // preference is off, the record or number is empty, or the call rang under 6000 ms.
        // Otherwise the caller cache must give a non-simple CallerInfo with non-empty text that is
        // not a voice-marked CountCallerInfo. On success it rewrites the record's note and type,
        // which showMissedCallNotification later reads.
        if (!SharedPrefs.getInstance()
                .getBoolean("show_missed_call_dialog", true))
        {
            return false;
        }

        if (record == null)
        {
            return false;
        }

        if (record.number == null || record.number.length() == 0)
        {
            return false;
        }

        // 判断电话时长是否足够长，是否是已存在的联系人
        if (record.endTime < MIN_RING_TIME_MILLI)
        {
            return false;
        }
        else
        {
            // 获取电话显示名
            CallInfoCache cache = ServiceLocator.getInstance().getService(
                    CallInfoCache.class);
            Pair rec = cache.findPairByNumber(record.number, 0);
            if (rec == null || rec.first == null
                    || (rec.first instanceof SimpleCallerInfo))
            {
                return false;
            }
            else
            {
                String displayName = ((CallerInfo) rec.first).toString();
                if (!TextUtils.isEmpty(displayName)
                        && !(((rec.first instanceof CountCallerInfo) && ((CountCallerInfo) rec.first)
                                .isVoiceMarked())))
                {
                    record.note = displayName;

                    // For counted callers the mark count and label replace the display name; other
                    // callers keep the display name with type -1.
                    if (rec.first instanceof CountCallerInfo)
                    {
                        CountCallerInfo info = (CountCallerInfo) rec.first;

                        record.type = info.getMarkCount();// 标记类型
                        record.note = info.getMarkLabel();// 标记名称
                    }
                    else
                    {
                        record.type = -1;// 不使用diplayName值
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /* 显示没有接通通知*/
    final void showMissCallNotificationIfNeed()
    {
        // Ring length is now minus mRingTime. Ringing from T to T+8000 passes the 6000 ms floor,
        // while T+4000 returns early. bMissCall is cleared before recording, so a repeated
        // missed-call broadcast does not record or notify twice.
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - mRingTime;

        if (duration < MIN_RING_TIME_MILLI || !bMissCall
                || TextUtils.isEmpty(mNumber))
        {
            return;
        }
        bMissCall = false;
        PhoneInfoService missedCalls = ServiceLocator.getInstance().getService(
                PhoneInfoService.class);
        missedCalls.recordMissedCall(PhoneCallHelper2.getTelephonyService().lookupByNumber(mNumber),
                mRingTime, duration);

        CallRecord record = createMissedCall(mNumber, mRingTime, duration, null);

        new MissedCallNotificationTask(this, record).execute();
    }

    /**
     * Runs on the main thread from onPostExecute. The time is the hour, a colon and zero-padded
     * minutes in the default time zone, e.g. 9:05 or 14:30. For numbers DialUtil marks special,
     * the number is shown formatted and the note is left empty.
     */
    final void showMissedCallNotification(CallRecord record)
    {
        NotificationCenter notificationCenter = ServiceLocator.getInstance().getService(
                NotificationCenter.class);
        if (notificationCenter != null)
        {
            Date date = new Date(record.startTime);
            String time = date.getHours() + ":"
                    + (date.getMinutes() < 10 ? (("0" + String.valueOf(date.getMinutes()))) : date.getMinutes());
            boolean bMarkedPhone = DialUtil.isSpecialNumber(record.number);

            notificationCenter.showMissedCall(
                    bMarkedPhone ? DialUtil.formatNumberForDisplay(record.number) : record.number,
                    record.number, time, bMarkedPhone ? "" : record.note, true);
        }
    }

    /* 和sdk的reason关联  通知导航界面 */
    private void voipSwitch(UcsReason reason)
    {

        // Turns an SDK reason into the dial-state broadcast; for each listed case the state extra
        // is the code itself. 300224 is sent as 300220. Unlisted codes are sent only in the range
        // 300233 to 300243, so 300240 goes out and 300230 is dropped.
        switch (reason.getReason())
        {
            case 300210:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300210));
                break;
            case 300211:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300211));
                break;
            case 300212:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300212));
                break;
            case 300213:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300213));
                break;
            case 300214:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300214));
                break;
            case 300215:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300215));
                break;
            case 300216:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300216));
                break;
            case 300217:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300217));
                break;
            case 300218:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300218));
                break;
            case 300219:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300219));
                break;
            case 300220:
            case 300224:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300220));
                break;
            case 300221:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300221));
                break;
            case 300222:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300222));
                break;
            case 300223:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300223));
                break;
            case 300225:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300225));
                break;
            case 300226:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300226));
                break;
            case 300248:
                sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state",
                        300248));
                break;
            default:
                if (!(reason.getReason() >= 10000 && reason.getReason() <= 20000)
                        && reason.getReason() >= 300233
                        && reason.getReason() <= 300243)
                {
                    sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra(
                            "state", reason.getReason()));
                }
                break;
        }
    }

    @Override
    public void onCallBackSuccess()
    {
        sendBroadcast(new Intent("com.lanlevio.callback"));
    }

    @Override
    public void onHangUp(String callId, UcsReason reason)
    {
        // The engine hears of the end before the reason is relayed.
        slgcaller.onCallEnded();
        voipSwitch(reason);
    }

    @Override
    public void onAlerting(String callId)
    {
        // Ringing on the far side is sent with the fixed state 300247, outside voipSwitch.
        sendBroadcast(new Intent("com.lanlevio.dial.state").putExtra("state", 300247));
    }

    @Override
    public void onDialFailed(String callId, UcsReason reason)
    {
        voipSwitch(reason);
    }

    @Override
    public void onAnswer(String callId)
    {
        sendBroadcast(new Intent("com.lanlevio.answer"));
        // An answered call is never treated as missed, so the flag drops here.
        bMissCall = false;
    }

    @Override
    public void onIncomingCall(String callId, String caller, String mNumber,
            String callerName, String callType)
    {
        // Calls are only tracked and shown while free calls are enabled; other calls are ignored.
        // The parameter mNumber hides the field, hence this.mNumber. FLAG_ACTIVITY_NEW_TASK is
        // needed because a service context starts the call screen.
        if (FreeCallManager.getInstance().isFreeCallEnabled())
        {
            bMissCall = true;
            this.mNumber = mNumber;
            mRingTime = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setClass(this, AudioCallConverseActivity.class);
            intent.putExtra("phoneNumber", mNumber);
            intent.putExtra("inCall", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onDTMF(int keyCode)
    {
    }

    @Override
    public void onChatRoomState(String roomMember, ArrayList conferenceMember)
    {
    }

    @Override
    public void onChatRoomIncomingCall(String caller, String callerID,
            String roomMember, String region, String ChatroomName)
    {
    }

    @Override
    public void onConferenceState(String conferenceNumber,
            ArrayList conferenceMember)
    {
    }

    @Override
    public void onConferenceModeConvert(String callType)
    {

    }

    @Override
    public void onChatRoomModeConvert(String callType)
    {

    }

    @Override
    public void onNetworkState(int netState)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Not bindable; the service is only started.
        return null;
    }

    /**
     * 服务创建时初始化SDK并注册广播
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        UCSCall.addCallStateListener(this);

        UCSService.init(this, true);

        if (TestFlags.testLog)
        {
            UCSService.openSdkLog(true);
        }

        // Init success triggers the saved-account login, and the three in-call actions update the
        // missed-call state.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UCSService.ACTION_INIT_SUCCESS);
        intentFilter.addAction("action.incall.answer");
        intentFilter.addAction("action.incall.refuse");
        intentFilter.addAction("action.incall.misscall");

        registerReceiver(missedCallReceiver, intentFilter);
    }

    /**
     * 服务销毁时注销广播并释放SDK
     */
    @Override
    public void onDestroy()
    {
        // Reverses onCreate: the receiver is unregistered and the SDK released.
        unregisterReceiver(missedCallReceiver);
        UCSService.uninit();
        super.onDestroy();
    }

    /**
     * Built during field initialisation with this service, which it keeps for its whole life.
     */
    private BroadcastReceiver missedCallReceiver = new MissedCallReceiver(this);

    /** Looks the missed call's caller up off the main thread, then shows the notice if it is wanted. */
    static class MissedCallNotificationTask extends AsyncTask<Void, Void, Boolean>
    {
        private final UCSConnectionService service;
        private final CallRecord record;

        MissedCallNotificationTask(UCSConnectionService service, CallRecord record)
        {
            this.service = service;
            this.record = record;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return service.shouldShowMissedCallNotification(record);
        }

        @Override
        protected void onPostExecute(Boolean show)
        {
            if (show)
            {
                service.showMissedCallNotification(record);
            }
        }
    }

    /**
     * The SDK's start-up signs the saved account in; an incoming free call that is answered or
     * refused is no missed call, one that stops ringing unanswered may be.
     */
    static class MissedCallReceiver extends BroadcastReceiver
    {
        private final UCSConnectionService service;

        MissedCallReceiver(UCSConnectionService service)
        {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (UCSService.ACTION_INIT_SUCCESS.equals(action))
            {
                // checkAndLogin logs in only with saved credentials and no live connection. The
                // first getInst call also builds the manager, whose constructor tries the same
                // login.
                UCSLoginManager.getInst().checkAndLogin();
            }
            else if ("action.incall.misscall".equals(action))
            {
                service.showMissCallNotificationIfNeed();
            }
            else
            {
                // The answer and refuse actions reach this branch. Either one clears the flag, so
                // a later missed-call broadcast is ignored.
                service.bMissCall = false;
            }
        }
    }

}// class
