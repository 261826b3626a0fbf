package com.sg.quaririo;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.quaririo.ui.activity.AliasSettingActivity;
import com.sg.quaririo.ui.activity.AssistantSettingActivity;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.util.PreferenceUtil2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import server.ReplacementServer;

import static com.sg.quaririo.AssistantTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssistantSettingsTest {
    @After
    public void sendPingbacks() {
        AssistantTestSupport.sendPingbacks();
    }

    private static final String NUMBER = "13312345678";
    private ReplacementServer server;
    private Context app;

    @Before
    public void bound() {
        server = ReplacementServer.start();
        server.clearData();
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil2.putValue(app, "PHONE_NUMBER", NUMBER);
        PreferenceUtil2.putValue(app, "providers_name", "联通");
        PreferenceUtil2.putValue(app, "SERVICE_NUMBER_" + NUMBER, "12590002");
        PreferenceUtil2.putValue(app, "role_name", "老王");
    }

    @Test
    public void theVoiceIsChangedOnTheServerAndPreviewed() throws Exception {
        File sample = new File(CommonUtils.getCacheFile(app, "voice"), "male.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sample.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final AssistantSettingActivity settings = Robolectric.buildActivity(AssistantSettingActivity.class).setup().get();
        assertEquals("老王", ((TextView) settings.findViewById(R.id.jizhu)).getText().toString());

        settings.findViewById(R.id.man_voice).performClick();
        await(() -> "male".equals(PreferenceUtil2.get(settings, "voice_assistant_type", "")));
        JSONObject config = ((JSONObject) server.data("assistant.config")).getJSONObject(NUMBER);
        assertEquals("male", config.getString("role"));
        assertEquals("老王", config.getString("name"));
        // The sample is copied out of the app to be played.
        await(() -> sample.length() == 44 + 4000);
    }

    @Test
    public void forwardingIsTurnedOnAndOffWithTheCarriersCodes() {
        AssistantSettingActivity settings = Robolectric.buildActivity(AssistantSettingActivity.class).setup().get();
        settings.findViewById(R.id.button_no_answer_open).performClick();
        TextView code = ShadowDialog.getLatestDialog().findViewById(R.id.tv_number);
        assertEquals("**61*12590002#", code.getText().toString());

        settings.findViewById(R.id.button_no_answer_shut).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_set).performClick();
        Intent call = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:%23%2361%23", call.getDataString());
    }

    @Test
    public void theAliasIsSavedOnTheServer() throws Exception {
        final AliasSettingActivity alias = Robolectric.buildActivity(AliasSettingActivity.class).setup().get();
        EditText name = alias.findViewById(R.id.owner);
        name.setText("abc");
        // Only Chinese is taken: the last name comes back.
        assertEquals("老王", name.getText().toString());
        name.setText("小李");
        alias.findViewById(R.id.edit).performClick();
        await(() -> alias.isFinishing());
        assertEquals("小李", ((JSONObject) server.data("assistant.config")).getJSONObject(NUMBER).getString("name"));
        assertEquals("小李", PreferenceUtil2.get(alias, "role_name", ""));
    }
}
