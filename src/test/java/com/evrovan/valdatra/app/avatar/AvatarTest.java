package com.evrovan.valdatra.app.avatar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.FakeContactsProvider;
import com.evrovan.valdatra.service.avatar.AuthService;
import com.sg.valdatra.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

	private static byte[] picture() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Runs the main looper while the background work of a screen goes on, until done says so. */
	private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * FileProvider keeps, for the whole process, the folders of the first test that asked it for an address;
	 * each test has folders of its own, so every test that goes through the app's provider starts and ends
	 * with none kept.
	 */
	@Before
	public void forgetProviderFolders() throws Exception {
		java.lang.reflect.Field kept = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		kept.setAccessible(true);
		((java.util.Map<?, ?>) kept.get(null)).clear();
	}

	@After
	public void forget() throws Exception {
		ReplacementServer.start().clearData();
		forgetProviderFolders();
	}

	@Test
	public void signingInFromTheImportScreenFillsTheWallWithTheContactsWeiboAvatars() throws Exception {
		final ReplacementServer server = ReplacementServer.start();
		FakeContactsProvider contacts = Robolectric.setupContentProvider(FakeContactsProvider.class,
				ContactsContract.AUTHORITY);
		contacts.addContact(1, "张", "三", "13800138000");
		contacts.addContact(2, "李", "四", "13900139000");
		Map<String, String> known = new HashMap<String, String>();
		known.put("13800138000", new JSONObject().put("weiboId", "1001").put("weiboName", "张三的微博")
				.put("vip", true).put("image", server.baseUrl() + "/files/zhang.png").toString());
		server.put("shell.avatars", known);
		server.put("shell.file:/files/zhang.png", picture());

		WeiboImportAvatarActivity importer = Robolectric.buildActivity(WeiboImportAvatarActivity.class).setup().get();
		importer.findViewById(R.id.btn_import_weibo).performClick();
		Intent wallIntent = shadowOf(importer).getNextStartedActivity();
		assertEquals(AvatarWallActivity.class.getName(), wallIntent.getComponent().getClassName());
		assertTrue(WeiboAccountStore.getInstance().isLoggedIn());

		final AvatarWallActivity wall = Robolectric.buildActivity(AvatarWallActivity.class, wallIntent).setup().get();
		final GridView grid = (GridView) wall.findViewById(R.id.grid_wall);
		await(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !wall.refreshing && grid.getAdapter().getCount() > 0;
			}
		});
		assertEquals(1, grid.getAdapter().getCount());
		AuthService avatars = ServiceLocator.getInstance().getService(AuthService.class);
		assertEquals(1, avatars.getWeiboAvatarCount());
		assertTrue(avatars.getUser("13800138000").isVip());

		// A cell opens the contact's avatar, with its Weibo name.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent detailIntent = shadowOf(wall).getNextStartedActivityForResult().intent;
		assertEquals("13800138000", detailIntent.getStringExtra("avatar_number"));
		AvatarDetailActivity detail = Robolectric.buildActivity(AvatarDetailActivity.class, detailIntent).setup().get();
		assertEquals("张三的微博的微博", ((TextView) detail.findViewById(R.id.avatar_weibo_name_tv)).getText().toString());
	}

	@Test
	public void theUsersOwnNumberIsBoundToTheirWeiboAccountOrTheScreenSaysItFailed() throws Exception {
		final ReplacementServer server = ReplacementServer.start();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+86 138 0013 8000");
		Robolectric.buildActivity(WeiboImportAvatarActivity.class).setup().get()
				.findViewById(R.id.btn_import_weibo).performClick();

		final AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
		auth.findViewById(R.id.auth_inprogress_fail_return_btn).performClick();
		await(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !auth.authorizing;
			}
		});
		assertTrue(auth.authSuccess);
		assertEquals("设置成功", ((TextView) auth.findViewById(R.id.auth_progress_status_tv)).getText().toString());
		@SuppressWarnings("unchecked")
		Map<String, String> bound = (Map<String, String>) server.data("shell.avatar.bound");
		assertEquals(WeiboAccountStore.getInstance().getUserId(), bound.get("13800138000"));

		// A number the server can't bind shows the failure.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("12345");
		final AuthActivity refused = Robolectric.buildActivity(AuthActivity.class).setup().get();
		refused.findViewById(R.id.auth_inprogress_fail_return_btn).performClick();
		await(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !refused.authorizing;
			}
		});
		assertFalse(refused.authSuccess);
		assertEquals(android.view.View.VISIBLE, refused.findViewById(R.id.auth_fail).getVisibility());
	}

	@Test
	public void theSmsSignInSetsTheAvatarOnlyWithTheCodeTheServerSentToThatNumber() throws Exception {
		final ReplacementServer server = ReplacementServer.start();
		Intent withPicture = new Intent(RuntimeEnvironment.getApplication(), SMSAuthActivity.class)
				.putExtra("key_avatar_data", picture());
		final SMSAuthActivity sms = Robolectric.buildActivity(SMSAuthActivity.class, withPicture).setup().get();
		final TextView input = (TextView) sms.findViewById(R.id.sms_auth_input);
		input.setText("13800138000");
		sms.findViewById(R.id.sms_auth_btn).performClick();
		Intent confirm = shadowOf(sms).getNextStartedActivityForResult().intent;
		shadowOf(sms).receiveResult(confirm, android.app.Activity.RESULT_OK, new Intent().putExtra("key_confirm_result", true));
		await(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.data("shell.captcha.13800138000") != null;
			}
		});

		// A wrong code sets nothing; the code the server sent sets the avatar.
		for (String code : new String[] {"000000x", String.valueOf(server.data("shell.captcha.13800138000"))}) {
			input.setText(code);
			sms.findViewById(R.id.sms_auth_btn).performClick();
			final Intent[] toast = new Intent[1];
			await(new java.util.concurrent.Callable<Boolean>() {
				@Override
				public Boolean call() {
					org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(sms).getNextStartedActivityForResult();
					toast[0] = next == null ? null : next.intent;
					return toast[0] != null;
				}
			});
			boolean right = !code.endsWith("x");
			assertEquals(right ? R.drawable.toast_set_avatar_suc : R.drawable.toast_set_avatar_failed,
					toast[0].getIntExtra("key_toast_img_res_id", 0));
			@SuppressWarnings("unchecked")
			Map<String, String> uploaded = (Map<String, String>) server.data("shell.avatar.uploaded");
			assertEquals(right ? String.valueOf(picture().length) : null, uploaded == null ? null : uploaded.get("13800138000"));
		}
	}

	@Test
	public void anAlbumPickWithNoFilePathLeavesTheScreenOpenForAnotherChoice() throws Exception {
		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
		auth.findViewById(R.id.auth_choose_from_album).performClick();
		Intent album = shadowOf(auth).getNextStartedActivityForResult().intent;
		// A picker that answers with a provider's address, whose rows have no file-path column.
		android.net.Uri picked = com.evrovan.valdatra.app.bootstrap_ad.banner.FileAccessProvider.getUriToShare(
				new java.io.File(android.os.Environment.getExternalStorageDirectory(), "picked.jpg"));
		shadowOf(auth).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(android.view.View.VISIBLE, auth.findViewById(R.id.auth_tab).getVisibility());
	}

	@Test
	public void theAvatarChooserAnswersNoPathForAnAlbumPickWithNoFilePath() throws Exception {
		AvatarGetActivity chooser = Robolectric.buildActivity(AvatarGetActivity.class).setup().get();
		chooser.findViewById(R.id.choose_album).performClick();
		Intent album = shadowOf(chooser).getNextStartedActivityForResult().intent;
		android.net.Uri picked = com.evrovan.valdatra.app.bootstrap_ad.banner.FileAccessProvider.getUriToShare(
				new java.io.File(android.os.Environment.getExternalStorageDirectory(), "picked.jpg"));
		shadowOf(chooser).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(-100, shadowOf(chooser).getResultCode());
	}

	@Test
	public void theWeiboAvatarWaitGoesAwayWhenItsAnswerCameWhileTheScreenWasAway() throws Exception {
		Robolectric.buildActivity(WeiboImportAvatarActivity.class).setup().get()
				.findViewById(R.id.btn_import_weibo).performClick();
		org.robolectric.android.controller.ActivityController<AuthActivity> screen = Robolectric.buildActivity(AuthActivity.class).setup();
		screen.get().findViewById(R.id.auth_use_weibo_avatar).performClick();
		android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		screen.pause();
		shadowOf(Looper.getMainLooper()).idle();
		screen.resume();
		assertFalse(wait.isShowing());
	}

	@Test
	public void aLargePhotoTakenForTheAvatarIsUploadedWithinItsSize() throws Exception {
		final ReplacementServer server = ReplacementServer.start();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+86 138 0013 8000");
		Robolectric.buildActivity(WeiboImportAvatarActivity.class).setup().get()
				.findViewById(R.id.btn_import_weibo).performClick();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);

		final AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
		auth.findViewById(R.id.auth_picture).performClick();
		Intent camera = shadowOf(auth).getNextStartedActivityForResult().intent;
		assertEquals("content", ((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getScheme());
		// The camera's photo: 359 pixels square, of a noise no lossless format packs small.
		Bitmap photo = Bitmap.createBitmap(359, 359, Bitmap.Config.ARGB_8888);
		java.util.Random random = new java.util.Random(7);
		for (int x = 0; x < 359; x++) {
			for (int y = 0; y < 359; y++) {
				photo.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
			}
		}
		java.io.FileOutputStream out = new java.io.FileOutputStream(
				new java.io.File(android.os.Environment.getExternalStorageDirectory(), "temp.jpg"));
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(auth).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		await(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !auth.authorizing && server.data("shell.avatar.synced") != null;
			}
		});

		assertTrue(auth.authSuccess);
		@SuppressWarnings("unchecked")
		Map<String, String> synced = (Map<String, String>) server.data("shell.avatar.synced");
		assertTrue(synced.get("13800138000"), Integer.parseInt(synced.get("13800138000")) <= 150 * 1024);
	}
}
