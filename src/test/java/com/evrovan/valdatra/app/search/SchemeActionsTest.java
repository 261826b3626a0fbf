package com.evrovan.valdatra.app.search;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.evrovan.valdatra.app.search.new_main.action.SMSAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scheme actions that the search home, notifications and SMS cards open. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActionsTest {

    private SMSAction runSmsAction(String operator, String cmd) {
        sms().clearLastSentTextMessageParams();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
        Intent intent = new Intent(context, SMSAction.class).putExtra("cmd", cmd);
        return Robolectric.buildActivity(SMSAction.class, intent).setup().get();
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void balanceAndDataQueriesGoToTheSimCarrier() {
        SMSAction action = runSmsAction("46000", "ye");
        assertEquals("10086", sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("YE", sms().getLastSentTextMessageParams().getText());
        assertTrue(action.isFinishing());

        runSmsAction("46001", "ll");
        assertEquals("10010", sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("CXLL", sms().getLastSentTextMessageParams().getText());
    }

    @Test
    public void anUnknownCarrierOrCommandSendsNothing() {
        runSmsAction("31026", "ye");
        assertNull(sms().getLastSentTextMessageParams());
        assertTrue(ShadowToast.showedToast("无法识别您的运营商"));

        assertTrue(runSmsAction("46000", "xx").isFinishing());
        assertNull(sms().getLastSentTextMessageParams());
    }
}
