package com.evrovan.passportsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evrovan.passportsdk.activity.LoginActivity;
import com.evrovan.passportsdk.activity.QQAssistActivity;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.passportsdk.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PassportSignInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Collects one answer of the sign-in SDK. */
    static class Answer implements IResponseUIListener {
        JSONObject result;
        Integer errorCode;

        @Override
        public void onSuccess(JSONObject result) {
            this.result = result;
        }

        @Override
        public void onFail(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
        }

        Answer await() throws InterruptedException {
            for (int i = 0; i < 200 && result == null && errorCode == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            if (result == null && errorCode == null) {
                fail("no answer");
            }
            return this;
        }
    }

    private ILoginManager qq() {
        UserEntity keys = new UserEntity("2003", "client-secret");
        keys.setQqMobileAppId("100001");
        return LoginManagerFactory.getInstance(app).createLoginManager(app, keys, LoginManagerFactory.ProviderType.QQ);
    }

    @Test
    public void qqSignInThroughItsHelperScreenSignsInALocalPassportAccount() throws Exception {
        ReplacementServer.start();
        ILoginManager manager = qq();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Answer answer = new Answer();

        manager.login(host, null, answer, false);
        Intent helper = shadowOf(host).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(QQAssistActivity.class, helper).setup();

        JSONObject user = answer.await().result;
        assertTrue(user.getString("userid").endsWith("@qq"));
        assertEquals(user.getString("sgid"), manager.getSgid());
        assertEquals(user.getString("userid"), LoginManagerFactory.getUserId(app));

        Answer verified = new Answer();
        manager.verifySgid(null, verified);
        assertEquals(user.getString("userid"), verified.await().result.getString("userid"));
        manager.destroy();
    }

    @Test
    public void afterSignOutTheSgidIsGoneAndNoLongerVerifies() throws Exception {
        ReplacementServer.start();
        ILoginManager manager = qq();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Answer answer = new Answer();
        manager.login(host, null, answer, false);
        Robolectric.buildActivity(QQAssistActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup();
        String sgid = answer.await().result.getString("sgid");

        manager.logout();
        Answer info = new Answer();
        manager.getUserInfo(info);
        Answer verified = new Answer();
        manager.verifySgid(sgid, verified);
        // The sign-out reaches the server on a request of its own that answers nobody, so the sgid
        // is asked about again until the server has dropped it.
        for (int i = 0; i < 200 && verified.await().errorCode == null; i++) {
            verified = new Answer();
            manager.verifySgid(sgid, verified);
        }

        assertNull(PreferenceUtil.getSgid(app));
        assertEquals(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, (int) info.errorCode);
        assertEquals(10009, (int) verified.await().errorCode);
        manager.destroy();
    }

    private static LoginActivity signIn(Activity host, String account, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(ResourceUtil.getId(screen, "passport_account_et"))).setText(account);
        ((EditText) screen.findViewById(ResourceUtil.getId(screen, "passport_password_et"))).setText(password);
        screen.findViewById(ResourceUtil.getId(screen, "passport_login_btn")).performClick();
        return screen;
    }

    @Test
    public void thePassportScreenSignsInWithThePasswordAndStaysOpenOnAWrongOne() throws Exception {
        ReplacementServer.start();
        ILoginManager manager = LoginManagerFactory.getInstance(app).createLoginManager(app,
                new UserEntity("2003", "client-secret"), LoginManagerFactory.ProviderType.SOGOU);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String account = "carol" + System.nanoTime() + "@example.com";
        Answer answer = new Answer();
        manager.login(host, null, answer, false);
        LoginActivity screen = signIn(host, account, "right");
        assertEquals(account, answer.await().result.getString("userid"));
        assertTrue(screen.isFinishing());

        Answer again = new Answer();
        manager.login(host, null, again, false);
        screen = signIn(host, account, "wrong");
        View error = screen.findViewById(ResourceUtil.getId(screen, "passport_error_tv"));
        for (int i = 0; i < 200 && error.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(screen.isFinishing());
        assertNull(again.result);
    }
}
