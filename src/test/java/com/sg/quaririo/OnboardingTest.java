package com.sg.quaririo;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.quaririo.ui.activity.AliasGuideActivity;
import com.sg.quaririo.ui.activity.CallForwardingGuideActivity;
import com.sg.quaririo.ui.activity.ExperienceGuideActivity;
import com.sg.quaririo.ui.activity.GuideActivity;
import com.sg.quaririo.ui.activity.RoleSetGuideActivity;
import com.sg.quaririo.ui.activity.VerifyPhoneNumberActivity;
import com.sg.quaririo.util.PreferenceUtil2;
import com.evrovan.valdatra.push.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

import static com.sg.quaririo.AssistantTestSupport.await;
import static com.sg.quaririo.AssistantTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @After
    public void sendPingbacks() {
        AssistantTestSupport.sendPingbacks();
    }

    private static final String NUMBER = "13912345678";

    @Test
    public void aNumberIsVerifiedBoundForwardedAndNamed() throws Exception {
        final ReplacementServer server = ReplacementServer.start();
        server.clearData();
        server.put("assistant.serviceNumber.移动", "12590001");

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.guide_button).performClick();
        final VerifyPhoneNumberActivity verify = next(guide, VerifyPhoneNumberActivity.class);

        ((EditText) verify.findViewById(R.id.et_phone)).setText(NUMBER);
        // The carrier comes from the number look-up.
        await(() -> "移动".equals(PreferenceUtil2.get(verify, "providers_name", "")));
        verify.findViewById(R.id.acquire_code).performClick();
        // The send's answer comes back with its own toast; the check's toast is to come after it.
        await(() -> "验证码已发送到您的手机".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) verify.findViewById(R.id.et_code)).setText("000000");
        verify.findViewById(R.id.next_step).performClick();
        await(() -> "验证码错误或过期".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) verify.findViewById(R.id.et_code)).setText((String) server.data("assistant.vcode." + NUMBER));
        verify.findViewById(R.id.next_step).performClick();
        await(() -> verify.isFinishing());
        assertEquals(NUMBER, PreferenceUtil2.get(verify, "PHONE_NUMBER", ""));
        assertEquals("success", PreferenceUtil2.get(verify, "bind_succ", ""));
        assertEquals("12590001", PreferenceUtil2.get(verify, "SERVICE_NUMBER_" + NUMBER, ""));
        JSONObject binding = ((JSONObject) server.data("assistant.bindings")).getJSONObject(NUMBER);
        assertEquals("12590001", binding.getString("servicenum"));
        // Bound before the push client had its id: the id, when it comes, binds the number again.
        assertEquals("-1", binding.getString("clientid"));
        new PushMessageReceiver().onReceive(verify,
                new Intent("com.evrovan.pushservice.action.bind.RECEIVE").putExtra("clientid", "c5f3c9e"));
        await(() -> "c5f3c9e".equals(binding.optString("clientid")));

        CallForwardingGuideActivity forwarding = next(verify, CallForwardingGuideActivity.class);
        forwarding.findViewById(R.id.busy).performClick();
        TextView code = ShadowDialog.getLatestDialog().findViewById(R.id.tv_number);
        assertEquals("**67*12590001#", code.getText().toString());
        code.performClick();
        Intent call = shadowOf(forwarding).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:**67*12590001%23", call.getDataString());
        assertTrue(!forwarding.findViewById(R.id.busy).isEnabled());

        forwarding.findViewById(R.id.forwarding_next_step).performClick();
        RoleSetGuideActivity role = next(forwarding, RoleSetGuideActivity.class);
        role.findViewById(R.id.man_voice).performClick();
        role.findViewById(R.id.role_next_step).performClick();

        final AliasGuideActivity alias = next(role, AliasGuideActivity.class);
        ((EditText) alias.findViewById(R.id.owner)).setText("老王");
        alias.findViewById(R.id.owner_next_step).performClick();
        await(() -> alias.isFinishing());
        JSONObject config = ((JSONObject) server.data("assistant.config")).getJSONObject(NUMBER);
        assertEquals("male", config.getString("role"));
        assertEquals("老王", config.getString("name"));
        assertEquals("老王", PreferenceUtil2.get(alias, "role_name", ""));

        Activity experience = next(alias, ExperienceGuideActivity.class);
        assertTrue((Boolean) PreferenceUtil2.get(experience, "ASSISTANT_SHOW_GUID", false));
    }
}
