package com.evrovan.valdatra.app.callshow;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrovan.valdatra.app.callshow.listener.IncomingCallListener;
import com.evrovan.valdatra.app.callshow.listener.OutgoingCallListener;
import com.evrovan.valdatra.app.callshow.view.CallShowView;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.CallStateStore;
import com.evrovan.valdatra.framework.telephony.call.CallOperator;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ringing call from a number the server knows brings up the caller-ID window over the
 * screen, saying what the number is, and answering the call takes it down; on an outgoing call the
 * window closes by itself within ten seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class CallShowTest {
	private static ReplacementServer server;

	@BeforeClass
	public static void serve() {
		server = ReplacementServer.start();
	}

	private static List<View> overlays() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	private static CallShowView shownCallView() {
		for (View v : overlays()) {
			if (v instanceof CallShowView) {
				return (CallShowView) v;
			}
		}
		return null;
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aRingingKnownNumberShowsTheCallerWindowUntilAnswered() throws Exception {
		server.put("framework.caller.13800138000",
				new JSONObject().put("status", 0).put("type", 2).put("name", "快递").put("count", 12));
		CallStateStore.getInstance().setCallState(TelephonyManager.CALL_STATE_RINGING);
		IncomingCallListener listener = new IncomingCallListener(
				ServiceLocator.getInstance().getService(CallOperator.class));

		listener.setName("13800138000");
		for (int i = 0; i < 300 && shownCallView() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		CallShowView window = shownCallView();
		assertTrue(window != null);
		assertTrue(shows(window, "快递"));

		CallStateStore.getInstance().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		listener.setSubtitle("13800138000");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shownCallView());
	}

	@Test
	public void anOutgoingCallsWindowClosesByItself() throws Exception {
		server.put("framework.caller.13800138001",
				new JSONObject().put("status", 0).put("type", 2).put("name", "外卖").put("count", 3));
		CallStateStore.getInstance().resetAllCallState();
		CallStateStore.getInstance().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

		new OutgoingCallListener().setSubtitle("13800138001");
		for (int i = 0; i < 300 && shownCallView() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shows(shownCallView(), "外卖"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shownCallView());
	}
}
