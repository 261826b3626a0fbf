package com.evrovan.valdatra.message.recognize;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.TextView;

import com.dramelix.bean.MsgNode;
import com.dramelix.service.MsgService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.message.FakeSmsProvider;
import com.evrovan.valdatra.message.prompt.SmsPromptActivity;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SMS service's recognition broadcast reaches RecognizeReceiver; a message that nothing
 * recognises (no rules ship, the server knows nothing) opens the new-SMS pop-up while the screen is
 * off, showing the sender (a stranger: the number alone); a verification code opens the
 * recognition card with its code; a new unread SMS written to the SMS store goes the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSmsPopupTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void anUnrecognisedSmsOpensThePopUpWhileTheScreenIsOff() throws Exception {
		ReplacementServer.start();
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		Intent started = broadcast("13800138000", "今晚七点老地方见");
		assertEquals(SmsPromptActivity.class.getName(), started.getComponent().getClassName());
		MsgNode shown = (MsgNode) started.getSerializableExtra("sms_prompt_msgnode");
		assertEquals("今晚七点老地方见", shown.body);

		SmsPromptActivity prompt = Robolectric.buildActivity(SmsPromptActivity.class, started).setup().get();
		assertEquals("13800138000", ((TextView) prompt.findViewById(R.id.sms_prompt_phone_number_single)).getText().toString());
	}

	@Test
	public void aCodeSmsOpensTheCardWithItsCode() throws Exception {
		ReplacementServer.start();
		Intent started = broadcast("1069012345", "【淘宝】您的验证码是385912，5分钟内有效。");
		assertEquals(RecognizePopActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("385912", started.getStringExtra("extra_number_recognize_content"));
		assertEquals("淘宝", started.getStringExtra("extra_number_info"));
	}

	@Test
	public void aNewSmsInTheStoreOpensThePopUp() throws Exception {
		ReplacementServer.start();
		Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		// the SMS service has read the store once (a message written before that counts as seen)
		MsgService messages = ServiceLocator.getInstance().getService(MsgService.class);
		for (int i = 0; i < 100 && messages.getTelNodes() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ContentValues sms = new ContentValues();
		sms.put("address", "13900139000");
		sms.put("body", "到楼下了");
		sms.put("type", 1);
		sms.put("read", 0);
		sms.put("date", System.currentTimeMillis());
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);

		Intent started = nextScreen();
		assertEquals(SmsPromptActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("到楼下了", ((MsgNode) started.getSerializableExtra("sms_prompt_msgnode")).body);
	}

	@Test
	public void theLockScreenComesBackWhenThePopUpCloses() throws Exception {
		ReplacementServer.start();
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		ActivityController<SmsPromptActivity> prompt = Robolectric.buildActivity(SmsPromptActivity.class,
				broadcast("13800138000", "今晚七点老地方见")).setup();
		// a second SMS reaches the open pop-up, which lights the screen past the lock screen
		prompt.newIntent(broadcast("13900139000", "到楼下了"));
		KeyguardManager.KeyguardLock lock = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock("test");
		assertFalse(shadowOf(lock).isEnabled());

		prompt.get().findViewById(R.id.sms_prompt_content_list_bg).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(prompt.get().isFinishing());
		prompt.pause().stop().destroy();
		assertTrue(shadowOf(lock).isEnabled());
	}

	@Test
	public void tappingTheMessageStillRepliesAfterThePopUpIsRecreated() throws Exception {
		MsgNode node = new MsgNode();
		node.address = "13800138000";
		node.body = "今晚七点老地方见";
		node.threadId = 3;
		ActivityController<SmsPromptActivity> prompt = Robolectric.buildActivity(SmsPromptActivity.class,
				new Intent(app, SmsPromptActivity.class).putExtra("sms_prompt_msgnode", (java.io.Serializable) node)).setup();

		prompt.recreate();
		ShadowLooper.idleMainLooper();
		prompt.get().findViewById(R.id.sms_prompt_content).performClick();

		assertTrue(prompt.get().isFinishing());
	}

	/** The SMS service's recognition broadcast for one new SMS; the screen it starts. */
	private Intent broadcast(String from, String body) throws InterruptedException {
		MsgNode node = new MsgNode();
		node.address = from;
		node.body = body;
		node.date = System.currentTimeMillis();
		node.threadId = 3;
		Bundle data = new Bundle();
		data.putParcelable("node", node);
		app.sendBroadcast(new Intent("action_do_recog_pop").setPackage(app.getPackageName()).putExtra("sms_data", data));

		return nextScreen();
	}

	/** The next screen started, waited for while the main looper runs. */
	private Intent nextScreen() throws InterruptedException {
		Intent started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			ShadowLooper.idleMainLooper();
			started = shadowOf(app).getNextStartedActivity();
			if (started == null) {
				Thread.sleep(50);
			}
		}
		assertNotNull(started);
		return started;
	}
}
