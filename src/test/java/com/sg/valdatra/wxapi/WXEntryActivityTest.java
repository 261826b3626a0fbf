package com.sg.valdatra.wxapi;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sg.quaririo.AssistantTestSupport;
import com.sg.valdatra.R;
import com.evrovan.valdatra.app.share.SharableData;
import com.evrovan.valdatra.app.share.ShareItemView;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ReplacementServer;

import static com.sg.quaririo.AssistantTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WeChat entry screen, which is also a share chooser: its cells, copy link, offline and the SDK's answers. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @After
    public void sendCounts() {
        AssistantTestSupport.sendPingbacks();
    }

    private static WXEntryActivity open(SharableData data, int source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtra("SHARABLE_DATA", data);
        intent.putExtra(WXEntryActivity.SHARABLE_DATA_SOURCE, source);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private static ShareItemView cell(WXEntryActivity activity, int index) {
        TableLayout table = (TableLayout) activity.findViewById(R.id.share_container);
        return (ShareItemView) ((TableRow) table.getChildAt(index / 4)).getChildAt(index % 4);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static String title(WXEntryActivity activity, int index) {
        return ((TextView) cell(activity, index).findViewById(R.id.share_weibo_title)).getText().toString();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void copyLinkPutsTheAddressOnTheClipboardAndABlacklistShareIsCounted() {
        ReplacementServer.start().clearData();
        WXEntryActivity activity = open(new SharableData("t", "text", "", "http://numbers.example/10086"),
                WXEntryActivity.SHARABLE_DATA_SOURCE_BLACKLIST);
        TableLayout table = (TableLayout) activity.findViewById(R.id.share_container);
        assertEquals(2, table.getChildCount());
        assertEquals("新浪微博", title(activity, 0));
        assertEquals("复制链接", title(activity, 4));
        assertEquals("QQ空间", title(activity, 5));

        tap(cell(activity, 4).findViewById(R.id.share_weibo_bg));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://numbers.example/10086", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(activity.isFinishing());

        AssistantTestSupport.sendPingbacks();
        await(() -> {
            @SuppressWarnings("unchecked")
            Map<String, String> kept = (Map<String, String>) ReplacementServer.get().data("shell.pingbacks");
            return kept != null && "1".equals(kept.get("BL_AC"));
        });
    }

    @Test
    public void withoutAnAddressOrANetworkTheShareFailsWithAReason() {
        WXEntryActivity activity = open(new SharableData("t", "text", "", ""), WXEntryActivity.SHARABLE_DATA_SOURCE_INVALID);
        tap(cell(activity, 4).findViewById(R.id.share_weibo_bg));
        assertEquals("没有可复制的链接", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(activity.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        activity = open(new SharableData("t", "text", "", "http://numbers.example/"), WXEntryActivity.SHARABLE_DATA_SOURCE_INVALID);
        tap(cell(activity, 2).findViewById(R.id.share_weibo_bg));
        assertEquals(activity.getString(R.string.errcode_un_link_net), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatsAnswerClosesTheScreenWithItsOutcome() {
        WXEntryActivity activity = open(new SharableData("t", "text", "", "http://numbers.example/"), WXEntryActivity.SHARABLE_DATA_SOURCE_INVALID);
        ShadowToast.reset();
        BaseResp cancel = new BaseResp() {
        };
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        activity.onResp(cancel);
        assertNull(ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(activity.isFinishing());

        activity = open(new SharableData("t", "text", "", "http://numbers.example/"), WXEntryActivity.SHARABLE_DATA_SOURCE_INVALID);
        assertFalse(activity.isFinishing());
        BaseResp denied = new BaseResp() {
        };
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        denied.errStr = "授权被拒绝";
        activity.onResp(denied);
        assertEquals("授权被拒绝", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(activity.isFinishing());
    }
}
