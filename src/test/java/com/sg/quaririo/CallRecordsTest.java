package com.sg.quaririo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sg.quaririo.ui.activity.PhoneCallDetailsActivity;
import com.sg.quaririo.ui.activity.QuariRioActivity;
import com.sg.quaririo.util.PreferenceUtil2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.ReplacementServer;

import static com.sg.quaririo.AssistantTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallRecordsTest {
    @After
    public void sendPingbacks() {
        AssistantTestSupport.sendPingbacks();
    }

    private static final String NUMBER = "13912345678";

    private static JSONObject call(String session, String time, String state, boolean read) throws Exception {
        return new JSONObject().put("Id", 1).put("Mobile", NUMBER).put("Caller", "02155550000").put("ContactName", "快递员")
                .put("CTime", time).put("MTime", time).put("Sessionid", session).put("Summary", "有您的快递")
                .put("Soundfile", ReplacementServer.get().baseUrl() + "/sound/" + session).put("Tag", "快递").put("State", state)
                .put("Read", read).put("Msgs", new JSONArray()
                        .put(new JSONObject().put("Id", 1).put("CTime", time).put("Sender", "caller").put("IsBot", false).put("Msg", "您好，有快递").put("Msgid", "m1"))
                        .put(new JSONObject().put("Id", 2).put("CTime", time + "1").put("Sender", "bot").put("IsBot", true).put("Msg", "请放在门口").put("Msgid", "m2")));
    }

    @Test
    public void theListShowsTheCallsAndACallOpensOnItsTranscript() throws Exception {
        final ReplacementServer server = ReplacementServer.start();
        server.clearData();
        server.put("assistant.calls", new JSONArray()
                .put(call("s1", "2024-05-01 10:00:00", "ended", false))
                .put(call("s2", "2024-05-02 09:30:00", "ended", true)));
        PreferenceUtil2.putValue(RuntimeEnvironment.getApplication(), "PHONE_NUMBER", NUMBER);
        PreferenceUtil2.putValue(RuntimeEnvironment.getApplication(), "ASSISTANT_SHOW_GUID", true);

        final QuariRioActivity list = Robolectric.buildActivity(QuariRioActivity.class).setup().get();
        final RecyclerView rv = findRecycler(list.getWindow().getDecorView());
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 2);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        // Newest first.
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("快递员", ((TextView) first.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("有您的快递", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());

        View unread = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, unread.findViewById(R.id.view_read).getVisibility());
        unread.findViewById(R.id.fl_item).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(PhoneCallDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("s1", details.getStringExtra("SESSION_ID"));
        assertTrue(details.getBooleanExtra("PHONE_CALL_STATE", false));
        await(() -> callOf(server, "s1").optBoolean("Read"));

        final PhoneCallDetailsActivity call = Robolectric.buildActivity(PhoneCallDetailsActivity.class, details).setup().get();
        final RecyclerView transcript = findRecycler(call.getWindow().getDecorView());
        await(() -> transcript.getAdapter() != null && transcript.getAdapter().getItemCount() == 3);
        transcript.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        transcript.layout(0, 0, 720, 1280);
        assertEquals("快递", ((TextView) transcript.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.label)).getText().toString());
        assertEquals("您好，有快递", ((TextView) transcript.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.left_msg)).getText().toString());
        assertEquals("请放在门口", ((TextView) transcript.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.right_msg)).getText().toString());
        assertFalse(call.isFinishing());
    }

    @Test
    public void theCallDeletedUnderTheBannerIsTheOneLeavingTheList() throws Exception {
        final ReplacementServer server = ReplacementServer.start();
        server.clearData();
        server.put("assistant.calls", new JSONArray()
                .put(call("s1", "2024-05-01 10:00:00", "ended", true).put("ContactName", "老李"))
                .put(call("s2", "2024-05-02 09:30:00", "ended", true)));
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        server.put("push.img.b1", png.toByteArray());
        server.put("assistant.banners", new JSONArray().put(new JSONObject()
                .put("banner", new JSONObject().put("imageurl", server.baseUrl() + "/pull/img/b1.png"))
                .put("start_time", "2000-01-01 00:00:00").put("end_time", "2099-01-01 00:00:00")));
        PreferenceUtil2.putValue(RuntimeEnvironment.getApplication(), "PHONE_NUMBER", NUMBER);
        PreferenceUtil2.putValue(RuntimeEnvironment.getApplication(), "ASSISTANT_SHOW_GUID", true);

        QuariRioActivity list = Robolectric.buildActivity(QuariRioActivity.class).setup().get();
        final RecyclerView rv = findRecycler(list.getWindow().getDecorView());
        // The banner comes first, then the calls, newest first.
        await(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 720, 1280);
            RecyclerView.ViewHolder second = rv.findViewHolderForAdapterPosition(2);
            return second != null && rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_user_name) == null
                    && second.itemView.findViewById(R.id.tv_user_name) != null;
        });
        android.view.ViewGroup newest = (android.view.ViewGroup) rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("快递员", ((TextView) newest.findViewById(R.id.tv_user_name)).getText().toString());
        // The delete strip is the row's last view.
        newest.getChildAt(newest.getChildCount() - 1).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
        await(() -> callOf(server, "s2").optBoolean("Deleted"));
        await(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 720, 1280);
            RecyclerView.ViewHolder next = rv.findViewHolderForAdapterPosition(2);
            return next == null || next.itemView.findViewById(R.id.tv_user_name) == null;
        });
        assertEquals("老李", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_user_name)).getText().toString());
    }

    static JSONObject callOf(ReplacementServer server, String session) {
        try {
            JSONArray calls = (JSONArray) server.data("assistant.calls");
            for (int i = 0; i < calls.length(); i++) {
                if (session.equals(calls.getJSONObject(i).getString("Sessionid"))) {
                    return calls.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no call " + session);
    }

    static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent detailsOf(JSONObject record) throws Exception {
        return new Intent(RuntimeEnvironment.getApplication(), PhoneCallDetailsActivity.class)
                .putExtra("PHONE_LABEL", record.getString("Tag")).putExtra("PHONE_CREATE_TIME", record.getString("CTime"))
                .putExtra("CALLING_NUMBER", record.getString("Caller")).putExtra("SESSION_ID", record.getString("Sessionid"))
                .putExtra("PHONE_CALL_STATE", "ended".equals(record.getString("State")))
                .putExtra("PHONE_CONTACT_NAME", record.getString("ContactName"));
    }

    @Test
    public void theRecordingOfAnEndedCallPlaysToItsEnd() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        server.clearData();
        JSONObject record = call("s1", "2024-05-01 10:00:00", "ended", true);
        server.put("assistant.calls", new JSONArray().put(record));
        server.put("assistant.sound.s1", new byte[]{1, 2, 3, 4});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getString("Soundfile")), new ShadowMediaPlayer.MediaInfo(3000, 0));

        PhoneCallDetailsActivity call = Robolectric.buildActivity(PhoneCallDetailsActivity.class, detailsOf(record)).setup().get();
        final View root = call.getWindow().getDecorView();
        await(() -> root.findViewById(R.id.iv_voice) != null);
        root.findViewById(R.id.iv_voice).performClick();
        await(() -> root.findViewById(R.id.tv_voice_label) != null);
        final TextView time = root.findViewById(R.id.tv_voice_label);
        await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return "00:03".equals(time.getText().toString());
        });
        // The recording is kept for the next time.
        final java.io.File cache = new java.io.File(call.getCacheDir(), "sound/" + com.sg.quaririo.util.CommonUtils.md5(record.getString("Soundfile")) + ".0");
        await(() -> cache.length() == 4);
    }

    @Test
    public void aCallGoingOnIsHungUpFromItsTranscript() throws Exception {
        final ReplacementServer server = ReplacementServer.start();
        server.clearData();
        JSONObject record = call("s3", "2024-05-03 08:00:00", "calling", false);
        server.put("assistant.calls", new JSONArray().put(record));

        final PhoneCallDetailsActivity call = Robolectric.buildActivity(PhoneCallDetailsActivity.class, detailsOf(record)).setup().get();
        final View root = call.getWindow().getDecorView();
        await(() -> root.findViewById(R.id.iv_hang_up) != null);
        root.findViewById(R.id.iv_hang_up).performClick();
        await(() -> "ended".equals(callOf(server, "s3").optString("State")) && root.findViewById(R.id.iv_call) != null);
        assertEquals(100, shadowOf(call).getResultCode());
        assertEquals("s3", shadowOf(call).getResultIntent().getStringExtra("SESSION_ID"));
    }
}
