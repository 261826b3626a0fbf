package com.evrovan.valdatra.app.settingnewstyle;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.evrovan.valdatra.app.compenstate.CompenstateActivity;
import com.evrovan.valdatra.app.ui.setting.SettingEditView;
import com.sg.valdatra.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndClaimTest {

	/** Runs the main looper until the activity finishes or a toast shows, while the request runs. */
	private static void awaitAnswer(Activity activity, String toast) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (activity.isFinishing() || toast.equals(ShadowToast.getTextOfLatestToast())) {
				return;
			}
			Thread.sleep(20);
		}
	}

	@After
	public void forget() {
		ReplacementServer.start().clearData();
	}

	@Test
	public void aClaimGoesToTheServerAndClosesTheScreen() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		CompenstateActivity claim = Robolectric.buildActivity(CompenstateActivity.class).setup().get();
		assertFalse(claim.findViewById(R.id.compenstate_feedback_btn).isClickable());

		((EditText) claim.findViewById(R.id.compenstate_edit)).setText(" 95123456 ");
		((EditText) claim.findViewById(R.id.compenstate_contact_info_edit)).setText("13800138000");
		assertTrue(claim.findViewById(R.id.compenstate_feedback_btn).isClickable());
		claim.findViewById(R.id.compenstate_feedback_btn).performClick();
		awaitAnswer(claim, "提交成功，我们会尽快与你联系");

		assertTrue(claim.isFinishing());
		assertEquals("[95123456|13800138000]", String.valueOf(server.data("shell.claims")));
	}

	@Test
	public void aBlankNumberIsNotSentAndAFailedClaimKeepsTheScreen() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		CompenstateActivity claim = Robolectric.buildActivity(CompenstateActivity.class).setup().get();
		EditText number = (EditText) claim.findViewById(R.id.compenstate_edit);
		number.setText("   ");
		((EditText) claim.findViewById(R.id.compenstate_contact_info_edit)).setText("13800138000");
		claim.findViewById(R.id.compenstate_feedback_btn).performClick();
		assertEquals("请输入诈骗号码", ShadowToast.getTextOfLatestToast());
		assertEquals("", number.getText().toString());

		EditText contact = (EditText) claim.findViewById(R.id.compenstate_contact_info_edit);
		number.setText("95123456");
		contact.setText(" ");
		claim.findViewById(R.id.compenstate_feedback_btn).performClick();
		assertNull(server.data("shell.claims"));

		// With the server out of reach, the claim fails and the screen stays for another try.
		String address = System.getProperty("valdatra.server");
		System.setProperty("valdatra.server", "http://127.0.0.1:1");
		try {
			contact.setText("13800138000");
			claim.findViewById(R.id.compenstate_feedback_btn).performClick();
			awaitAnswer(claim, "提交失败，请检查网络");
			assertEquals("提交失败，请检查网络", ShadowToast.getTextOfLatestToast());
			assertFalse(claim.isFinishing());
		} finally {
			System.setProperty("valdatra.server", address);
		}
	}

	@Test
	public void feedbackIsSentWithItsContactAndThanked() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		QuestionBackNewStyle feedback = Robolectric.buildActivity(QuestionBackNewStyle.class).setup().get();
		((SettingEditView) feedback.findViewById(R.id.question_input)).setText("拦截不准");
		((SettingEditView) feedback.findViewById(R.id.question_contact)).setText("13800138000");
		feedback.findViewById(R.id.action_bar_action).performClick();
		// The thanks toast is shown from a timer's thread, the screen closes 4.5 s after the answer.
		for (int i = 0; i < 300 && !feedback.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}

		assertEquals("[拦截不准|13800138000]", String.valueOf(server.data("shell.feedback")));
		assertEquals("感谢你的反馈", shadowOf(ShadowToast.getLatestToast().getView()).innerText());
		assertTrue(feedback.isFinishing());
	}
}
