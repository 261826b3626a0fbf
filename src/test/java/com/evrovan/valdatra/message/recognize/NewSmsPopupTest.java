package com.evrovan.valdatra.message.recognize;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.TextView;

import com.dramelix.bean.MsgNode;
import com.evrovan.valdatra.message.prompt.SmsPromptActivity;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 29: the SMS service's recognition broadcast reaches RecognizeReceiver; a message that nothing
 * recognises (no rules ship, the server knows nothing) opens the new-SMS pop-up while the screen is
 * off, showing the sender (a stranger: the number alone).
 */
@RunWith(RobolectricTestRunner.class)
public class NewSmsPopupTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void anUnrecognisedSmsOpensThePopUpWhileTheScreenIsOff() throws Exception {
		ReplacementServer.start();
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		MsgNode node = new MsgNode();
		node.address = "13800138000";
		node.body = "今晚七点老地方见";
		node.date = System.currentTimeMillis();
		node.threadId = 3;
		Bundle data = new Bundle();
		data.putParcelable("node", node);
		app.sendBroadcast(new Intent("action_do_recog_pop").setPackage(app.getPackageName()).putExtra("sms_data", data));

		Intent started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			ShadowLooper.idleMainLooper();
			started = shadowOf(app).getNextStartedActivity();
			if (started == null) {
				Thread.sleep(50);
			}
		}
		assertNotNull(started);
		assertEquals(SmsPromptActivity.class.getName(), started.getComponent().getClassName());
		MsgNode shown = (MsgNode) started.getSerializableExtra("sms_prompt_msgnode");
		assertEquals("今晚七点老地方见", shown.body);

		SmsPromptActivity prompt = Robolectric.buildActivity(SmsPromptActivity.class, started).setup().get();
		assertEquals("13800138000", ((TextView) prompt.findViewById(R.id.sms_prompt_phone_number_single)).getText().toString());
	}
}
