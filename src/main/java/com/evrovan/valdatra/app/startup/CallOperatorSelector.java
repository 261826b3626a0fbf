/*
 * Chooses the CallOperator for this device and builds the telephony listeners. The constructor
 * fills the candidate list in priority order. selectOperator takes the first candidate whose
 * isAvailable returns true, or falls back to DefaultCallOperator, and starts it listening with a
 * TelephonyComponents callback. initListeners then creates the listeners, two of which receive the
 * chosen operator. registerListeners must be called separately to add them to the host. The choice
 * is kept in a static field, so getActiveOperator returns the operator of the most recently
 * constructed selector.
 */
package com.evrovan.valdatra.app.startup;

import android.text.TextUtils;

import com.evrovan.valdatra.app.blocked.CallBlocker;
import com.evrovan.valdatra.app.callshow.listener.IncomingCallListener;
import com.evrovan.valdatra.app.callshow.listener.OutgoingCallListener;
import com.evrovan.valdatra.app.flurry.FlurryUserTracker;
import com.evrovan.valdatra.app.phone.listener.PhoneCallReceiver;
import com.evrovan.valdatra.app.phone.listener.PhoneStateHandler;
import com.evrovan.valdatra.app.phone.listener.PhoneStateTracker;
import com.evrovan.valdatra.dualcard.DualCardHelper;
import com.evrovan.valdatra.dualcard.DualCardOperatorA;
import com.evrovan.valdatra.dualcard.DualCardOperatorC;
import com.evrovan.valdatra.dualcard.DualCardOperatorE;
import com.evrovan.valdatra.dualcard.DualCardOperatorF;
import com.evrovan.valdatra.dualcard.HTC328CallOperator;
import com.evrovan.valdatra.framework.telephony.call.CallOperator;
import com.evrovan.valdatra.framework.telephony.call.DefaultCallOperator;
import com.evrovan.valdatra.framework.telephony.call.TelephonyEventListener;
import com.evrovan.valdatra.framework.telephony.call.TelephonyHost;
import com.evrovan.valdatra.framework.telephony.call.TelephonyListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CallOperatorSelector {
    /**
     * Static and shared by all selectors; each constructor overwrites it.
     */
    private static CallOperator activeOperator;
    private TelephonyHost telephonyHost;
    /**
     * True only when a listed candidate was available, and false when the default operator was
     * used.
     */
    private boolean operatorSelected;

    private List<CallOperator> operators = new ArrayList<CallOperator>();
    private List<TelephonyListener> telephonyListeners = new ArrayList<TelephonyListener>();
    private List<TelephonyEventListener> telephonyEventListeners = new ArrayList<TelephonyEventListener>();
    private TelephonyComponents callback = new TelephonyComponents();

    public CallOperatorSelector(TelephonyHost telephonyHost) {
        // Order matters: selectOperator must run before initListeners, because
        // IncomingCallListener and CallBlocker take activeOperator when they are constructed.
        initOperators(telephonyHost);
        selectOperator();
        initListeners();
    }

    /**
     * Runs getprop through a shell and returns the first line of its output. It returns null when
     * the command fails or prints nothing, and it blocks while waiting for that output.
     */
    private String getSystemProperty(String key) {
        String prop = null;
        BufferedReader r = null;
        try {
            String[] cmd = new String[]{"sh", "-c", "getprop " + key};
            java.lang.Process p = Runtime.getRuntime().exec(cmd);
            r = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            prop = r.readLine();
            r.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (r != null)
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return prop;
    }

    private void initOperators(TelephonyHost telephonyHost) {
        this.telephonyHost = telephonyHost;
        // Insertion order is the probing order used by selectOperator.
        operators.add(new DualCardOperatorA());
        operators.add(new HTC328CallOperator());
        // Skipped on EMUI 3.1 and 4.x
        String emuiVersion = getSystemProperty("ro.build.version.emui");
        // The test uses substring matching. A value of "3.0" keeps DualCardHelper, while "3.1" or
        // "4.1" skips it, as does any value that contains a 4 anywhere. An empty or null property
        // keeps it.
        if (TextUtils.isEmpty(emuiVersion) ||
                !(emuiVersion.contains("3.1") || emuiVersion.contains("4"))) {
            operators.add(new DualCardHelper());
        }
        operators.add(new DualCardOperatorE());
        operators.add(new DualCardOperatorF());
        operators.add(new DualCardOperatorC());
    }

    private void initListeners() {
        telephonyEventListeners.add(new com.evrovan.valdatra.app.flurry.FlurryReporter());
        telephonyEventListeners.add(new com.evrovan.valdatra.app.rating.RatingPrompter());
        telephonyEventListeners.add(new PhoneCallReceiver());
        // Receives whichever operator selectOperator chose, either a listed one or the default.
        telephonyEventListeners.add(new IncomingCallListener(activeOperator));
        telephonyEventListeners.add(new com.evrovan.valdatra.app.mark.MarkHandler());
        telephonyEventListeners.add(new CallBlocker(activeOperator));
        telephonyEventListeners.add(new PhoneStateHandler());
        telephonyListeners.add(new FlurryUserTracker());
        telephonyListeners.add(com.evrovan.valdatra.app.phone.PhoneContext.getInstance());
        telephonyListeners.add(new OutgoingCallListener());
        telephonyListeners.add(new PhoneStateTracker());
    }

    public static CallOperator getActiveOperator() {
        return activeOperator;
    }

    /**
     * Event listeners go in through addNamedItem and plain listeners through addItem. Nothing
     * reaches the host until this is called.
     */
    public void registerListeners() {
        for (TelephonyEventListener listener : telephonyEventListeners) {
            telephonyHost.addNamedItem(listener);
        }
        for (TelephonyListener listener : telephonyListeners) {
            telephonyHost.addItem(listener);
        }
    }

    // Picks the first supported operator, falling back to the default one
    private void selectOperator() {
        // A new selector chooses anew (an operator chosen by an earlier one is not kept).
        activeOperator = null;
        // The first available candidate wins, and break stops later candidates from being probed.
        for (CallOperator operator : operators) {
            if (operator.isAvailable()) {
                activeOperator = operator;
                break;
            }
        }
        if (activeOperator != null) {
            operatorSelected = true;
        } else {
            activeOperator = new DefaultCallOperator();
        }
        // Runs for the default operator as well, so phone-state listening always starts.
        activeOperator.listenPhoneState(callback);
    }
}
