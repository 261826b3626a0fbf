package com.evrovan.valdatra.message.presentation;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dramelix.os.SmsContract;
import com.evrovan.valdatra.message.FakeSmsProvider;
import com.evrovan.valdatra.message.presentation.message.ComposeMessageActivity;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An smsto: link opens the compose screen on that number's thread with the link's text
 * ready, and sending it hands it to the radio; a second message sent from the same screen goes too, and both
 * show in the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void anSmstoLinkOpensTheThreadWithItsTextAndSendsIt() throws Exception {
		Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		// Sending needs the app to be the default SMS app.
		Settings.Secure.putString(app.getContentResolver(), "sms_default_application", app.getPackageName());
		ContentValues received = new ContentValues();
		received.put("address", "13800138000");
		received.put("body", "在吗");
		received.put("type", 1);
		received.put("date", 1000L);
		app.getContentResolver().insert(SmsContract.MSG_URI, received);

		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:13800138000?body=" + Uri.encode("在的")))).setup().get();
		ShadowLooper.idleMainLooper();
		EditText editor = (EditText) compose.findViewById(R.id.embedded_text_editor);
		assertEquals("在的", editor.getText().toString());

		ShadowSmsManager.TextSmsParams sent = send(compose);
		assertEquals("13800138000", sent.getDestinationAddress());
		assertEquals("在的", sent.getText());

		// A second message from the same screen goes too.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		editor.setText("马上到");
		assertEquals("马上到", send(compose).getText());

		// both sent messages show in the conversation under the received one
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 50 && !shown.equals(Arrays.asList("在吗", "在的", "马上到")); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			shown.clear();
			shown(compose.findViewById(R.id.history), shown);
		}
		assertEquals(Arrays.asList("在吗", "在的", "马上到"), shown);
	}

	@Test
	public void aLinkWhoseTextHoldsAPercentSignOpensWithThatText() {
		Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10086?body=" + Uri.encode("流量用了80%")))).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("流量用了80%", ((EditText) compose.findViewById(R.id.embedded_text_editor)).getText().toString());
	}

	private static void shown(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && view.getId() != R.id.message_time_line) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static ShadowSmsManager.TextSmsParams send(ComposeMessageActivity compose) throws InterruptedException {
		compose.findViewById(R.id.sms_send).performClick();
		ShadowSmsManager.TextSmsParams sent = null;
		for (int i = 0; i < 50 && sent == null; i++) {
			ShadowLooper.idleMainLooper();
			sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			if (sent == null) {
				Thread.sleep(100);
			}
		}
		return sent;
	}
}
