package com.evrovan.valdatra.app.setting;

import android.content.Intent;
import android.os.Looper;

import com.evrovan.valdatra.app.appupdate.AppUpdateManager;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.sg.valdatra.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old-style settings screens: About's update row checks and downloads, its feedback is sent. */
@RunWith(RobolectricTestRunner.class)
public class OldAboutTest {

	private static final byte[] APK = "the bytes of the new build".getBytes();

	@After
	public void forget() throws Exception {
		for (int i = 0; i < 300 && AppUpdateManager.getInst().isRunning(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		ReplacementServer.start().clearData();
	}

	@Test
	public void theOldAboutScreenChecksAndDownloadsTheNewVersion() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		server.put("shell.file:/files/valdatra.apk", APK);
		server.put("shell.update", new JSONObject().put("currentVision", "9.9").put("bytesize", APK.length)
				.put("Uri", System.getProperty("valdatra.server") + "/files/valdatra.apk")
				.put("md5", HashUtil.md5OfStream(new ByteArrayInputStream(APK))).put("title", "新版本")
				.put("UpdateTime", "1500000000").put("Size", "2048").put("info", "修复问题").toString());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.about_view).performClick();
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, opened).setup().get();
		about.findViewById(R.id.btn_check_app_update).performClick();

		Intent install = null;
		for (int i = 0; i < 300 && install == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
					started != null; started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
				if (Intent.ACTION_VIEW.equals(started.getAction())) {
					install = started;
				}
			}
			Thread.sleep(20);
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(about.getString(R.string.msg_upgrade_app_download_finished),
				((android.widget.TextView) about.findViewById(R.id.check_update_tv_left)).getText().toString());
	}

	@Test
	public void theOldFeedbackScreenSendsTheFeedbackWithItsContact() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.btn_question).performClick();
		Intent opened = shadowOf(about).getNextStartedActivity();
		assertEquals(QuestionBackActivity.class.getName(), opened.getComponent().getClassName());

		QuestionBackActivity feedback = Robolectric.buildActivity(QuestionBackActivity.class, opened).setup().get();
		assertFalse(feedback.findViewById(R.id.commit_feedback_btn).isClickable());
		((android.widget.EditText) feedback.findViewById(R.id.feedback_question_edit)).setText("拦截不准");
		((android.widget.EditText) feedback.findViewById(R.id.feedback_contact_info_edit)).setText("13800138000");
		assertTrue(feedback.findViewById(R.id.commit_feedback_btn).isClickable());
		feedback.findViewById(R.id.commit_feedback_btn).performClick();
		for (int i = 0; i < 300 && !feedback.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(feedback.isFinishing());
		assertEquals("[拦截不准|13800138000]", String.valueOf(server.data("shell.feedback")));
	}
}
