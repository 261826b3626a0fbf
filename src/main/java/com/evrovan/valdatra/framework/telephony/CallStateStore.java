/*
 * Keeps call-tracking state in the shared KeyValueStore under fixed string keys, behind one
 * eagerly created instance: call state, call type, incoming and outgoing numbers, ring, hook-off
 * and hang-up timestamps, and two flags. Every getter reads the store again, so all callers
 * sharing the store see the latest write. A zero timestamp, an empty number, type -1 and
 * CALL_STATE_IDLE act as the unset values. The reset methods write these values back, grouped into
 * per-direction resets and a full reset of state, type and flags.
 */
package com.evrovan.valdatra.framework.telephony;

import android.telephony.TelephonyManager;
import android.util.Log;

import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class CallStateStore {
    /** The log tag the app's other classes use. */
    private static final String TAG = "ValdatraApplication";

    /**
     * Built during class initialization, so the field at the next line resolves the KeyValueStore
     * from ServiceLocator at that moment and never looks it up again.
     */
    private static CallStateStore instance = new CallStateStore();
    private KeyValueStore prefs = ServiceLocator.getInstance().get(KeyValueStore.class);

    public static CallStateStore getInstance() {
        return instance;
    }

    private CallStateStore() {
    }

    /**
     * Call Event
     */
    public void enableCallEventRedirect() {
        prefs.putBoolean("key_call_event_redirect", true);
    }

    public boolean isCallEventRedirect() {
        return prefs.getBoolean("key_call_event_redirect", false);
    }

    /**
     * Private, so only resetAllCallState clears the redirect flag; once enabled, it stays true
     * until a full reset.
     */
    private void disableCallEventRedirect() {
        prefs.putBoolean("key_call_event_redirect", false);
    }

    /**
     * Call Ring
     */
    public void setTimeInCallRing(long timeInCallRing) {
        prefs.putLong("key_time_in_call_ring", timeInCallRing);
    }

    public long getTimeInCallRing() {
        return prefs.getLong("key_time_in_call_ring", 0L);
    }

    public void resetTimeInCallRing() {
        setTimeInCallRing(0);
    }

    /**
     * Call Hookoff
     */
    public void setTimeInCallHookoff(long timeInCallHookoff) {
        prefs.putLong("key_time_in_call_hookoff", timeInCallHookoff);
    }

    public long getTimeInCallHookoff() {
        return prefs.getLong("key_time_in_call_hookoff", 0L);
    }

    public void resetTimeInCallHookoff() {
        setTimeInCallHookoff(0L);
    }

    /**
     * Call Hangup
     */
    public void setTimeInCallHangup(long timeInCallHangup) {
        prefs.putLong("key_time_in_call_hangup", timeInCallHangup);
    }

    /**
     * HangUp By App
     */
    public boolean hasTimeInCallHookoff() {
        // A stored 0 is the unset value, so this is true only after a positive time was set and
        // before resetTimeInCallHookoff or resetInCallInfo runs.
        return getTimeInCallHookoff() > 0;
    }

    public boolean isHangUpByApp() {
        return prefs.getBoolean("key_is_hang_up_by_app", false);
    }

    public void setHangUpByApp(boolean isHangUpByApp) {
        prefs.putBoolean("key_is_hang_up_by_app", isHangUpByApp);
    }

    /**
     * Out Call Time Info
     */
    public boolean hasTimeOutCallHookoff() {
        return getTimeOutCallHookoff() > 0;
    }

    public void setTimeOutCallHookoff(long timeOutCallHookoff) {
        prefs.putLong("key_time_out_call_hookoff", timeOutCallHookoff);
    }

    public long getTimeOutCallHookoff() {
        return prefs.getLong("key_time_out_call_hookoff", 0L);
    }

    public void resetTimeOutCallHookoff() {
        setTimeOutCallHookoff(0L);
    }

    public void setTimeOutCallHangup(long timeInCallHangup) {
        prefs.putLong("key_time_out_call_hangup", timeInCallHangup);
    }

    /**
     * Call Type
     */
    public boolean isIncomingCall() {
        // The type is an int: 1 reads as incoming, 2 as outgoing, and the default -1 (never set,
        // or after resetCallType) is neither.
        return prefs.getInt("key_call_type", -1) == 1;
    }

    public boolean isOutgoingCall() {
        return prefs.getInt("key_call_type", -1) == 2;
    }

    public void setCallType(int callType) {
        prefs.putInt("key_call_type", callType);
    }

    public void resetCallType() {
        setCallType(-1);
    }

    /**
     * InCall Number
     */
    public String getInCallNumber() {
        return prefs.getString("key_in_call_number", "");
    }

    public void setInCallNumber(String inCallNumber) {
        prefs.putString("key_in_call_number", inCallNumber);
    }

    public void resetInCallNumber() {
        setInCallNumber("");
    }

    /**
     * OutCall Number
     */
    public String getOutCallNumber() {
        return prefs.getString("key_out_call_number", "");
    }

    public void setOutCallNumber(String outCallNumber) {
        prefs.putString("key_out_call_number", outCallNumber);
    }

    public void resetOutCallNumber() {
        setOutCallNumber("");
    }

    /**
     * Call State
     */
    public void setCallState(int state) {
        Log.v(TAG, "SetCallState: " + state);
        prefs.putInt("key_call_state", state);
    }

    public boolean isCallIdle() {
        return getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    public int getCallState() {
        // Defaults to CALL_STATE_IDLE, so isCallIdle is true before any setCallState call.
        int state = prefs.getInt("key_call_state", TelephonyManager.CALL_STATE_IDLE);
        Log.v(TAG, "GetCallState: " + state);
        return state;
    }

    public void resetCallState() {
        Log.v(TAG, "ResetCallState");
        setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    /**
     * Clears the outgoing number and hook-off time; the outgoing hang-up time is left as stored.
     */
    public void resetOutCallInfo() {
        resetOutCallNumber();
        resetTimeOutCallHookoff();
    }

    /**
     * Clears the incoming number, hook-off time and ring time; the incoming hang-up time is left
     * as stored.
     */
    public void resetInCallInfo() {
        resetInCallNumber();
        resetTimeInCallHookoff();
        resetTimeInCallRing();
    }

    /**
     * Resets only the state, the type, the redirect flag and the app-hangup flag. Numbers and
     * times stay until the per-direction resets run, and no method here clears either hang-up
     * time.
     */
    public void resetAllCallState() {
        resetCallState();
        resetCallType();
        disableCallEventRedirect();
        setHangUpByApp(false);
    }


}
