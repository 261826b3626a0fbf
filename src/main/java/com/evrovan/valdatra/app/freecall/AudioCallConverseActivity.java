/*
 * Runs the screen for one network call, incoming or outgoing. handleIntent reads the number and
 * flags from the launch intent and may hand the number to the normal phone dialer instead.
 * Otherwise it shows the caller and starts the call through CallEngine; for callType 2 it dials
 * after a 10-second delay. Call progress arrives as broadcasts that callEventReceiver turns into a
 * named state or a numeric event code. setCallState then sets the centre text, the time-left
 * digits and which of four button panels shows, changing header and panel only when currentState
 * changes. Free time comes from FreeCallManager, refreshed on a worker thread and posted back, and
 * call records go to CallRecordService.
 */
package com.evrovan.valdatra.app.freecall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.freecall.engine.CallEngine;
import com.evrovan.valdatra.app.freecall.caller.CallStateHelperFactory;
import com.evrovan.valdatra.app.freecall.manager.FreeCallManager;
import com.evrovan.valdatra.app.freecall.record.CallRecordService;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.util.Timer;
import java.util.TimerTask;
import com.evrovan.valdatra.app.util.PingbackService;

public class AudioCallConverseActivity extends Activity {

    /**
     * 0 means not started. It is set by the first dialing event, by reportCallEvent when it and
     * serverStartTime are both 0, and reset by startTimer.
     */
    private long callStartTime = 0;
    long serverStartTime = 0;

    /**
     * True when the screen was opened for an incoming call. It picks the header wording, the
     * connecting text, the panel and the record type.
     */
    boolean isInCall = false;
    /**
     * Defaults to 3. handleIntent dials after a delay for 2, and clears dialToneEnabled for 1.
     */
    int callType = 3;

    String phoneNumber = "";
    private String fromSerNum = "";
    private String toSerNum = "";

    /**
     * While true, a volume key press also stops ringing.
     */
    boolean dialToneEnabled = true;
    boolean timeExpired = false;

    /**
     * The first reportCallEvent adds a record and stores its id; later reports update that same
     * record.
     */
    private boolean hasRecordId = false;
    private String recordId = "";

    /**
     * Set to true by the end, error, no-time and self-call states, false by the waiting,
     * connecting, talking and dual-network states; onKeyDown reads it for back and home.
     */
    private boolean keyBlocked = false;

    /**
     * Fetched once when the activity object is created.
     */
    CallEngine callEngine = (CallEngine) CallStateHelperFactory
            .getEngine();

    TextView callerName;
    private TextView callerNumber;
    private FrameLayout speakerButton;
    private FrameLayout hangupButton;
    private FrameLayout refuseButton;
    private FrameLayout answerButton;
    private FrameLayout retryFreecallButton;
    private FrameLayout changeNormalButton;
    private FrameLayout chooseNormalButton;
    private TextView centerCallStateText;
    private View timeFullView;
    private View timeLeaveLayout;
    private View timeLeaveLeft;
    private View timeLeaveRight;
    private TextView timeLeaveText;

    private LinearLayout timeLeave;
    private TextView topPrompt;
    private TextView topCallStateText;
    FrameLayout centerStateLayer;
    private FrameLayout operatorLayer;

    LinearLayout inCallPanel;
    LinearLayout dialingPanel;
    private LinearLayout errPanel;
    private LinearLayout noTimePanel;

    /**
     * Indexes into operatorPanels, in the order showOperatorPanel fills it.
     */
    private final int pageInCall = 0;
    private final int pageDialing = 1;
    private final int pageError = 2;
    private final int pageNoTime = 3;

    /**
     * Codes for setCallState. They differ from the 0 to 3 header codes that showCallState takes.
     */
    private final int stateWaiting = 0;
    private final int stateConnecting = 1;
    private final int stateTalking = 2;
    private final int stateEnded = 3;
    private final int stateNetworkError = 4;
    private final int stateNoTime = 5;
    private final int stateDualNetwork = 6;
    private final int stateSelfCall = 7;
    private final int stateServerError = 8;

    /**
     * Starts at -1, so the first setCallState always counts as a change of state.
     */
    private int currentState = -1;

    private final int slotZero = 0;
    private final int slotOne = 1;
    private final int slotTwo = 2;
    private final int slotThree = 3;

    /**
     * Filled on first use because the views exist only after bindViews.
     */
    private View[] operatorPanels = new View[4];
    /**
     * Starts at 0, so the first showOperatorPanel call hides inCallPanel.
     */
    private int currentPanel = 0;

    View speakerIcon;

    /**
     * Digit drawables indexed by digit value 0 to 9, used when more than 10 is left.
     */
    private int[] timeDigitDrawables = new int[]{
            R.drawable.freecall_converse_time_0,
            R.drawable.freecall_converse_time_1,
            R.drawable.freecall_converse_time_2,
            R.drawable.freecall_converse_time_3,
            R.drawable.freecall_converse_time_4,
            R.drawable.freecall_converse_time_5,
            R.drawable.freecall_converse_time_6,
            R.drawable.freecall_converse_time_7,
            R.drawable.freecall_converse_time_8,
            R.drawable.freecall_converse_time_9
    };

    /**
     * Digit drawables used when 10 or less is left.
     */
    private int[] timeLeftDigitDrawables = new int[]{
            R.drawable.freecall_converse_time_l_0,
            R.drawable.freecall_converse_time_l_1,
            R.drawable.freecall_converse_time_l_2,
            R.drawable.freecall_converse_time_l_3,
            R.drawable.freecall_converse_time_l_4,
            R.drawable.freecall_converse_time_l_5,
            R.drawable.freecall_converse_time_l_6,
            R.drawable.freecall_converse_time_l_7,
            R.drawable.freecall_converse_time_l_8,
            R.drawable.freecall_converse_time_l_9};

    /** Opens the call screen for number; inCall shows it as a call coming in. */
    public static void start(Context context, String number, boolean inCall) {
        Intent intent = new Intent(context, AudioCallConverseActivity.class);
        intent.putExtra("phoneNumber", number);
        intent.putExtra("inCall", inCall);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Needs setContentView to have run; the fields it fills are used by handleIntent and
     * setCallState.
     */
    public void bindViews() {
        topPrompt = (TextView) findViewById(R.id.freecall_converse_top_prompt);
        callerName = (TextView) findViewById(R.id.freecall_converse_top_caller);
        callerNumber = (TextView) findViewById(R.id.freecall_converse_top_number);
        topCallStateText = (TextView) findViewById(R.id.freecall_converse_top_callstate_text);
        centerStateLayer = (FrameLayout) findViewById(R.id.freecall_converse_layer_centerstate);
        timeLeave = (LinearLayout) findViewById(R.id.freecall_converse_timeleave);
        centerCallStateText = (TextView) findViewById(R.id.freecall_converse_center_callstate_text);
        timeFullView = findViewById(R.id.freecall_converse_timefull_view);
        timeLeaveLayout = findViewById(R.id.freecall_converse_timeleave_layout);
        timeLeaveLeft = findViewById(R.id.freecall_converse_timeleave_left);
        timeLeaveRight = findViewById(R.id.freecall_converse_timeleave_right);
        timeLeaveText = (TextView) findViewById(R.id.freecall_converse_timeleave_text);

        operatorLayer = (FrameLayout) findViewById(R.id.freecall_converse_layer_operator);
        inCallPanel = (LinearLayout) findViewById(R.id.freecall_converse_oper_incall);
        dialingPanel = (LinearLayout) findViewById(R.id.freecall_converse_oper_dialing);
        errPanel = (LinearLayout) findViewById(R.id.freecall_converse_oper_err);
        noTimePanel = (LinearLayout) findViewById(R.id.freecall_converse_oper_notime);
        speakerButton = (FrameLayout) findViewById(R.id.freecall_converse_oper_speaker);
        hangupButton = (FrameLayout) findViewById(R.id.freecall_converse_oper_hangup);
        refuseButton = (FrameLayout) findViewById(R.id.freecall_converse_oper_refuse);
        answerButton = (FrameLayout) findViewById(R.id.freecall_converse_oper_answer);
        retryFreecallButton = (FrameLayout) findViewById(R.id.freecall_converse_oper_retry_freecall);
        changeNormalButton = (FrameLayout) findViewById(R.id.freecall_converse_oper_change_normal);
        chooseNormalButton = (FrameLayout) findViewById(R.id.freecall_converse_notime_choose_normal);
        speakerIcon = findViewById(R.id.freecall_converse_oper_speaker_icon);

        speakerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the speaker state before toggling and sets the drawables for the new
                // state.
                if (callEngine != null) {
                    if (callEngine.isSpeakerOn()) {
                        callEngine.toggleSpeaker();
                        speakerButton.setBackgroundResource(R.drawable.freecall_converse_btn_speaker_close_selector);
                        speakerIcon.setBackgroundResource(R.drawable.freecall_converse_btnspeaker_speaker_selector);
                    } else {
                        callEngine.toggleSpeaker();
                        speakerButton.setBackgroundResource(R.drawable.freecall_converse_btn_speaker_open_selector);
                        speakerIcon.setBackgroundResource(R.drawable.freecall_converse_btnspeaker_speaker_sel);
                    }
                }
            }

        });

        refuseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing leads to onDestroy, which stops the dial tone and the ringing.
                AudioCallConverseActivity.this.finish();
            }

        });

        answerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The screen switches to connecting before the engine answers.
                setCallState(stateConnecting, phoneNumber);
                showCallState(1, null);
                if (callEngine != null) {
                    callEngine.answer();
                }
            }

        });

        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCallState(stateEnded) already hangs up through callEngine before the call
                // below.
                setCallState(stateEnded, null);
                showCallState(3, null);
                if (callEngine != null) {
                    callEngine.hangup("");
                }
            }
        });

        retryFreecallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topPrompt.setVisibility(View.GONE);
                // Redials with the number, call type and serial numbers saved by handleIntent.
                callEngine.dial(phoneNumber, callType, fromSerNum, toSerNum);
            }
        });

        changeNormalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callEngine.hangup("");
                // Ends the network call, passes the number to the normal phone dialer, then closes
                // this screen.
                PhoneCallHelper2.dialNumber(phoneNumber, AudioCallConverseActivity.this);
                finish();
            }
        });

        chooseNormalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callEngine.hangup("");
                // Does the same as the change-to-normal button, from the no-time panel.
                PhoneCallHelper2.dialNumber(phoneNumber, AudioCallConverseActivity.this);
                finish();
            }
        });

    }

    /**
     * Header codes: 0 incoming, 1 calling, 2 talking (followed by the number), 3 ended. Any other
     * value leaves the text as it is.
     */
    private void showCallState(int state, String number){
        if (state == 0) {
            topCallStateText.setText("来电...");
        } else if (1 == state) {
            topCallStateText.setText("呼叫中...");
        } else if (2 == state) {
            topCallStateText.setText("通话 " + number);
        } else if (3 == state) {
            topCallStateText.setText("通话结束");
        }
    }

    private void handleIntent(Intent intent) {
        // With no extras, phoneNumber stays "" and the empty check below closes the screen.
        if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            phoneNumber = extras.getString("phoneNumber");

            // Only a launch from the notification is counted for the pingback.
            if (extras.getBoolean("is_from_notification", false)) {
                NumberHelper.onNotificationOpened(phoneNumber);
                PingbackService.getInst().increamentPingBackCount("FC_MNC");
            }

            // is_freecall defaults to true. If it is false, or the feature is disabled, the number
            // goes to the normal dialer and nothing else runs.
            if (!extras.getBoolean("is_freecall", true)
                    || !FreeCallManager.getInstance().isFreeCallEnabled()) {
                PhoneCallHelper2.dialNumber(phoneNumber, AudioCallConverseActivity.this);
                finish();
                return;
            }

            callType = extras.getInt("callType",
                    3);

            isInCall = extras.getBoolean("inCall", false);
            // These may be null when the extras are missing; they are passed on unchanged to dial
            // and startCall.
            fromSerNum = intent.getStringExtra("fromsernum");
            toSerNum = intent.getStringExtra("tosernum");
        }

        // A null or empty number closes the screen before any call starts.
        if (TextUtils.isEmpty(phoneNumber)) {
            finish();
        } else {
            showCaller(phoneNumber, isInCall);

            // Incoming: the engine is marked as incoming and ringing, and no dial tone or
            // startCall runs here.
            if (isInCall) {

                centerStateLayer.setVisibility(View.VISIBLE);
                operatorLayer.setVisibility(View.VISIBLE);

                setCallState(stateConnecting, phoneNumber);
                callEngine.setIncoming(true);
                callEngine.setRinging(true);
                dialToneEnabled = true;
            } else {
                centerStateLayer.setVisibility(View.VISIBLE);
                operatorLayer.setVisibility(View.VISIBLE);

                // No network gives the error state and returns before startDialTone, so no call
                // starts.
                if(!NumberHelper.isNetworkAvailable()){
                    setCallState(stateNetworkError, null);
                    return;
                }else{
                    // callType 2 waits 10 * 1000 ms, then dials. The runnable is posted on
                    // topCallStateText so that onDestroy can remove it if the screen closes first.
                    if (callType == 2) {
                        setCallState(stateWaiting, null);
                        delayedDial = new Runnable() {
                            @Override
                            public void run() {
                                if (callEngine != null) {
                                    callEngine.dial(phoneNumber, callType, fromSerNum,
                                            toSerNum);
                                }
                            }
                        };
                        topCallStateText.postDelayed(delayedDial, 10 * 1000);
                    }else{
                        // Calling the user's own number stops here with the self-call state.
                        if(TextUtils.equals(phoneNumber, FreeCallManager.getInstance().getOwnNumber())){
                            setCallState(stateSelfCall, null);
                            return;
                        }

                        // loadFreeTime reads the cached free time now and refreshes it in the
                        // background.
                        setCallState(stateConnecting, phoneNumber);
                        loadFreeTime();
                    }

                }

                // The prompt is never shown for the delayed-dial type 2.
                if(NumberHelper.shouldShowPrompt() && callType != 2){
                    topPrompt.setVisibility(View.VISIBLE);
                }

                if (callType == 1) {
                    dialToneEnabled = false;
                }

                // Also runs for callType 2, so the tone and startCall begin while the delayed dial
                // is still pending.
                startDialTone();
            }
            // Reached for every incoming call and for outgoing calls that pass the checks; the
            // first reportCallEvent will then add a new record.
            hasRecordId = false;
        }
    }

    /**
     * Posts to the view, so the text is set on the UI thread whatever thread calls it. The prefix
     * depends on isInCall.
     */
    private void updateStatusText(final String text) {
        if (topCallStateText != null) {
            topCallStateText.post(new Runnable() {

                @Override
                public void run() {
                    if (isInCall) {
                        topCallStateText.setText("来电：  " + text);
                    } else {
                        topCallStateText.setText("通话： " + text);
                    }
                }
            });
        }

    }

    /**
     * For a contact the name goes on top with the number below; otherwise the number goes on top
     * with its description below.
     */
    private void showCaller(String phoneNumber, boolean incoming){
        if(NumberHelper.isContact(phoneNumber)){
            callerName.setText(NumberHelper.getContactName(phoneNumber));
            callerNumber.setText(phoneNumber);
        }else{
            callerName.setText(phoneNumber);
            callerNumber.setText(NumberHelper.getNumberDescription(phoneNumber));
        }

        // 初始化拨号状态
        if(incoming){
            showCallState(0, null);
        } else {
            showCallState(1, null);
        }

    }

    // 显示指定的操作按钮面板
    private void showOperatorPanel(int current) {
        // The first call fills the array in page order: in-call, dialing, error, no-time.
        if(operatorPanels[0]==null){
            operatorPanels[0] = inCallPanel;
            operatorPanels[1] = dialingPanel;
            operatorPanels[2] = errPanel;
            operatorPanels[3] = noTimePanel;
        }

        // Values outside 0 to 3 are ignored and the shown panel stays.
        if(current < 0 || current > 3){
            return;
        }
        // Hides the previous panel before showing the new one, so only one panel is visible at a
        // time.
        operatorPanels[currentPanel].setVisibility(View.GONE);
        operatorPanels[current].setVisibility(View.VISIBLE);
        currentPanel = current;
    }

    /**
     * 设置通话状态
     *
     * @param callState
     *            通话状态
     */
    final void setCallState(int callState, String externalMessage) {

        // Every branch sets keyBlocked and the visibility of the centre text and the time row each
        // time it runs. Header and panel change only when the state differs from currentState.
        if (callState == stateWaiting) {
            keyBlocked = false;
            centerCallStateText.setVisibility(View.VISIBLE);
            timeLeave.setVisibility(View.GONE);
            String label = "为保证通话质量\n您拨出的电话会被挂断\n稍后将自动接通";
            centerCallStateText.setText(label);

            if (currentState != callState) {
                showCallState(1, null);
                showOperatorPanel(pageDialing);
            }

        } else if (callState == stateConnecting) {
            keyBlocked = false;
            centerCallStateText.setVisibility(View.VISIBLE);
            timeLeave.setVisibility(View.GONE);
            String message = null;
            // Outgoing calls name the contact, shortened by getShortName with 8, when
            // externalMessage is a contact number.
            if(isInCall){
                message = "双向网络通话\n享受永久免费";
            }else{
                if(NumberHelper.isContact(externalMessage)){
                    message = "正在接通" + "\n" + "与" + NumberHelper.getShortName(externalMessage, 8) + "的通话";
                }else{
                    message = "正在接通" + "\n" + "与对方的通话";
                }
            }
            centerCallStateText.setText(message);

            if (currentState != callState) {
                showCallState(isInCall?0:1, null);
                showOperatorPanel(isInCall?0:pageDialing);
            }
        } else if (callState == stateTalking) {
            keyBlocked = false;
            centerCallStateText.setVisibility(View.GONE);
            timeLeave.setVisibility(View.VISIBLE);
            if (currentState != callState) {
                showOperatorPanel(pageDialing);
                showCallState(2, phoneNumber);
            }
            // externalMessage must be a numeric free-time string here; updateTimeLeft parses it
            // with Integer.parseInt, which throws on null or non-numbers.
            updateTimeLeft(externalMessage);
        } else if (callState == stateEnded) {
            keyBlocked = true;
            centerCallStateText.setVisibility(View.VISIBLE);
            timeLeave.setVisibility(View.GONE);
            centerCallStateText.setText("对方无应答");
            // Entering the ended state also hangs up the engine.
            callEngine.hangup("");
            if (currentState != callState) {
                showCallState(3,null);
                showOperatorPanel(pageError);
            }
        } else if (callState == stateNetworkError) {
            keyBlocked = true;
            centerCallStateText.setVisibility(View.VISIBLE);
            timeLeave.setVisibility(View.GONE);
            centerCallStateText.setText("网络不稳定\n通话无法接通");
            callEngine.hangup("");
            if (currentState != callState) {
                showCallState(3,null);
                showOperatorPanel(pageError);
            }
        } else if (callState == stateNoTime) {
            keyBlocked = true;
            centerCallStateText.setVisibility(View.GONE);
            timeLeave.setVisibility(View.VISIBLE);
            // Zero left makes updateTimeLeft take its expired branch, which switches to the
            // no-time panel, hangs up and blocks keys. This branch does not change the panel
            // itself.
            stopTimer();
            updateTimeLeft("0");
        } else if (callState == stateDualNetwork) {
            keyBlocked = false;
            centerCallStateText.setVisibility(View.VISIBLE);
            timeLeave.setVisibility(View.GONE);
            centerCallStateText.setText("双向网络通话\n享受永久免费");

            if (currentState != callState) {
                showOperatorPanel(pageDialing);
            }
        }else if (callState == stateSelfCall) {
            keyBlocked = true;
            centerCallStateText.setVisibility(View.VISIBLE);
            timeLeave.setVisibility(View.GONE);
            centerCallStateText.setText("抱歉！\n不能拨打自己的号码");

            if (currentState != callState) {
                // Self-call uses the no-time panel, not the error panel.
                showOperatorPanel(pageNoTime);
                showCallState(3, null);
            }
        }else if (callState == stateServerError) {
            keyBlocked = true;
            centerCallStateText.setVisibility(View.VISIBLE);
            timeLeave.setVisibility(View.GONE);
            centerCallStateText.setText("服务器出现错误\n请稍后再次呼叫！");

            if (currentState != callState) {
                showOperatorPanel(pageError);
                showCallState(3, null);
            }
        }

        // Recorded last, so the comparisons above still see the previous state.
        currentState = callState;
    }

    /**
     * Examples: 57 shows 5 and 7 with the normal digits; 8 shows 0 and 8 with the highlight digits
     * and yellow text; 150 shows the full view. 0 or less ends the call; a negative value still
     * shows digits 0 and 0 because that branch does not use the remainder. The argument must parse
     * as an int.
     */
    private void updateTimeLeft(String timeLeftString){
        int timeLeft = Integer.parseInt(timeLeftString);

        // The tens digit is capped at 9, but values of 100 or more take the full-view branch
        // before any digit is drawn.
        int leftTen = timeLeft / 10 < 10 ? timeLeft / 10 : 9;
        int leftNum = timeLeft % 10;

        if (timeLeft <= 0) {
            timeLeaveLeft.setBackgroundResource(timeLeftDigitDrawables[0]);
            timeLeaveRight.setBackgroundResource(timeLeftDigitDrawables[0]);
            timeLeaveText.setTextColor(Color.parseColor("#ffff9b"));
            timeLeaveText.setText("免费通话已用完");
            callEngine.hangup("");

            timeExpired = true;
            showOperatorPanel(pageNoTime);
            showCallState(3,null);
            keyBlocked = true;
        }else if (timeLeft >= 100) {
            timeFullView.setVisibility(View.VISIBLE);
            timeLeaveLayout.setVisibility(View.GONE);
        } else {
            timeFullView.setVisibility(View.GONE);
            timeLeaveLayout.setVisibility(View.VISIBLE);
            if (timeLeft <= 10) {
                timeLeaveLeft.setBackgroundResource(timeLeftDigitDrawables[leftTen]);
                timeLeaveRight.setBackgroundResource(timeLeftDigitDrawables[leftNum]);
                timeLeaveText.setTextColor(Color.parseColor("#ffff9b"));
            } else {
                timeLeaveLeft.setBackgroundResource(timeDigitDrawables[leftTen]);
                timeLeaveRight.setBackgroundResource(timeDigitDrawables[leftNum]);
            }

        }
    }

    /**
     * Turns each broadcast into a state name. The answer action means on-call, and an int code
     * 300247 means dialing. Any other int code goes to handleEventCode, and the state then stays
     * null, so the code below is skipped.
     */
    private BroadcastReceiver callEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            // The connection service hands the SDK's events on by their codes (300247: the far end
            // rings) and an answered call as its own action.
            if ("com.lanlevio.answer".equals(intent.getAction())) {
                state = getString(R.string.onCall);
            } else if (state == null && intent.getIntExtra("state", 0) == 300247) {
                state = getString(R.string.dialing);
            } else if (state == null) {
                handleEventCode(intent.getIntExtra("state", 0));
            }
            if (state != null) {
                // state_count picks the reported code: 300218 when it is 1, 300225 otherwise.
                int count = intent.getIntExtra("state_count", 0);
                if (getString(R.string.dialing).equals(state)) {
                    dialToneEnabled = false;
                    // Only the first dialing event sets the start time.
                    if(callStartTime==0){
                        callStartTime = System.currentTimeMillis();
                    }
                    if (count == 1) {
                        setCallState(stateConnecting, null);
                        showCallState(1, null);
                        reportCallEvent(300218);
                    } else {
                        setCallState(stateConnecting, null);
                        showCallState(1,null);
                        reportCallEvent(300225);
                    }
                } else if (getString(R.string.onCall).equals(state)) {
                    stopDialTone();
                    // freeTime is set synchronously inside loadFreeTime, so the value passed below
                    // is the cached one; the refreshed value arrives later.
                    loadFreeTime();
                    setCallState(stateTalking, String.valueOf(freeTime));
                    startTimer();
                } else if (getString(R.string.hangup).equals(state)) {
                    setCallState(stateEnded, null);
                    showCallState(3, null);
                    dialToneEnabled = false;
                    stopTimer();
                    // Ends the screen on hangup; onDestroy does the rest of the cleanup.
                    finish();
                } else if (getString(R.string.freetime_end).equals(state)) {
                    setCallState(stateNoTime, null);
                }
            }
        }
    };

    /**
     * 300247 is never recorded. Record type is 1 for incoming and 2 for outgoing. It is 3 when an
     * incoming call reports 300226 while both start times are still 0.
     */
    private void reportCallEvent(int resultCode) {
        if (resultCode == 300247) {
            return;
        }
        freecallManager = ServiceLocator.getInstance()
                .getService(CallRecordService.class);

        int type = isInCall ? 1 : 2;

        // The start time is taken here only if no earlier event set it.
        if (callStartTime == 0 && serverStartTime == 0) {
            callStartTime = System.currentTimeMillis();
            if (isInCall && resultCode == 300226) {
                type = 3;
            }
        }

        // Keeps one record per screen: add once, then update by recordId.
        if (hasRecordId) {
            freecallManager.updateRecord(recordId, phoneNumber, type,
                    callStartTime, serverStartTime);
        } else {
            hasRecordId = true;
            recordId = freecallManager.addRecord(phoneNumber, type,
                    callStartTime, serverStartTime);
        }
    }

    private void postCallerName(final String name){
        callerName.post(new Runnable() {
            @Override
            public void run() {
                callerName.setText(name);
            }
        });
    }

    protected void loadFreeTime() {
        // Reads the cached value at once, then refreshes on TaskExecutor. The new value is posted
        // back to the UI thread and shown only if the call is still talking. Both parses throw if
        // getFreeTime returns a non-number.
        freeTime = Integer.parseInt(FreeCallManager.getInstance().getFreeTime());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FreeCallManager.getInstance().refreshUsedTime();
                final int left = Integer.parseInt(FreeCallManager.getInstance().getFreeTime());
                timeLeave.post(new Runnable() {
                    @Override
                    public void run() {
                        freeTime = left;
                        if (currentState == stateTalking) {
                            updateTimeLeft(String.valueOf(freeTime));
                        }
                    }
                });
            }
        });
    }

    /**
     * 300222 only clears dialToneEnabled. 300211 and 300216 go to no-time, 300221, 300220 and
     * 300212 to ended, 300219 to self-call, 300210 to server error. Any other code is ignored.
     */
    protected void handleEventCode(int resultCode) {
        if (300222 == resultCode) {
            dialToneEnabled = false;
        } else if (300211 == resultCode
                || 300216 == resultCode) {
            setCallState(stateNoTime, null);
        } else if (300221 == resultCode
                || 300220 == resultCode || 300212 == resultCode) {
            setCallState(stateEnded, null);
        } else if (300219 == resultCode) {
            setCallState(stateSelfCall, null);
        } else if(300210 == resultCode){
            setCallState(stateServerError, null);
        }
    }

    /**
     * Free time last read from FreeCallManager; written on the UI thread by loadFreeTime.
     */
    int freeTime;

    /**
     * Counted up on the Timer's background thread: every 60 seconds add a minute, every 60 minutes
     * add an hour.
     */
    int elapsedSeconds = 0;
    int elapsedMinutes = 0;
    int elapsedHours = 0;
    /**
     * Replaced by a new Timer on each start, because stopTimer cancels it and sets it to null.
     */
    private Timer callTimer = null;

    private CallRecordService freecallManager;

    private Runnable delayedDial;

    /**
     * Marks the call as outgoing, plays the dial tone file and starts the call with the
     * application context.
     */
    public void startDialTone() {
        callEngine.setIncoming(false);
        callEngine.playTone("dialling_tone.pcm");
        callEngine.startCall(
                AudioCallConverseActivity.this
                        .getApplicationContext(), callType,
                phoneNumber, fromSerNum, toSerNum);
    }

    public void stopDialTone() {
        callEngine.stopDialTone();
    }

    /**
     * Cancels any running timer first, so only one ticks. The first tick has no delay, so
     * elapsedSeconds is 1 right after the start; it then ticks every 1000 ms.
     */
    public void startTimer() {
        stopTimer();
        callStartTime = System.currentTimeMillis();
        if (callTimer == null) {
            callTimer = new Timer();
        }
        elapsedSeconds = 0;
        elapsedMinutes = 0;
        elapsedHours = 0;
        callTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                elapsedSeconds++;
                if (elapsedSeconds == 60) {
                    elapsedSeconds = 0;
                    elapsedMinutes++;
                }
                if (elapsedMinutes == 60) {
                    elapsedMinutes = 0;
                    elapsedHours++;
                }
            }

        }, 0, 1000);
    }

    /**
     * Does nothing when no timer is running, so it can be called repeatedly.
     */
    public void stopTimer() {
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // Must come before setContentView. The flags keep the screen on and show the call over the
        // lock screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Closes open system dialogs so the call screen is in front.
        sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        // Makes the volume keys adjust the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanlevio.dial.state");
        filter.addAction("com.lanlevio.callback");
        filter.addAction("com.lanlevio.answer");
        // Registered before handleIntent starts the call, so events broadcast after startCall
        // reach this receiver.
        registerReceiver(callEventReceiver, filter);

        setContentView(R.layout.freecall_audio_converse);
        bindViews();

        handleIntent(getIntent());
        super.onCreate(icicle);
    }

    @Override
    protected void onDestroy() {
        // The first exception skips the remaining cleanup steps, but super.onDestroy still runs.
        try {
            unregisterReceiver(callEventReceiver);
            if (delayedDial != null) {
                topCallStateText.removeCallbacks(delayedDial);
            }
            stopDialTone();
            callEngine.stopRinging();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventHandled = false;
        // While keyBlocked is true, back and home reach the else branch and go to super like any
        // other key.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && !keyBlocked) {
            // back and home are swallowed until keyBlocked is set
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // A volume key press also stops the ringing while dialToneEnabled is set, and is then
            // passed to super so the volume still changes.
            if (dialToneEnabled) {
                callEngine.stopRinging();
            }

            eventHandled = super.onKeyDown(keyCode, event);
        } else {
            eventHandled = super.onKeyDown(keyCode, event);
        }

        return eventHandled;
    }


}
