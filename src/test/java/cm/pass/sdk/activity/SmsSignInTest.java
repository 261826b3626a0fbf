package cm.pass.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cm.pass.sdk.auth.AuthnHelper;
import cm.pass.sdk.utils.LoginUtils;
import cm.pass.sdk.utils.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmsSignInTest {
    private static final String NUMBER = "13800138000";

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences accounts() {
        return app.getSharedPreferences(SessionManager.PREFS, 0);
    }

    private <T> T view(android.app.Activity activity, String name) {
        return (T) activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    /** Opens the SMS sign-in as LoginUtils does, asks for a code for the number, types the given code. */
    private OAuthActivity signIn(String code) {
        LoginUtils.startLogin(app, "300011", "key", "");
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<OAuthActivity> controller = Robolectric.buildActivity(OAuthActivity.class, started).setup();
        OAuthActivity activity = controller.get();
        this.<EditText>view(activity, "umcsdk_oauth_account").setText(NUMBER);
        this.<android.view.View>view(activity, "umcsdk_smscode_btn").performClick();
        String sent = accounts().getString("code_" + NUMBER, null);
        this.<EditText>view(activity, "umcsdk_oauth_passwd").setText(code == null ? sent : code);
        this.<android.view.View>view(activity, "umcsdk_login_btn").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    @Test
    public void theNumberAndTheCodeSentToItSignInALocalAccount() throws Exception {
        OAuthActivity activity = signIn(null);

        assertTrue(activity.isFinishing());
        JSONObject result = new JSONObject(accounts().getString("result", "{}"));
        assertEquals("103000", result.getString("resultCode"));
        assertEquals(NUMBER, result.getString("phoneNumber"));
        assertEquals(32, result.getString("token").length());
    }

    @Test
    public void aWrongCodeShowsTheCodeErrorAndSignsNobodyIn() {
        OAuthActivity activity = signIn("000000".equals(accounts().getString("code_" + NUMBER, "")) ? "111111" : "000000");

        assertFalse(activity.isFinishing());
        assertEquals(app.getString(app.getResources().getIdentifier("umcsdk_smscode_error", "string",
                app.getPackageName())), this.<TextView>view(activity, "umcsdk_exception_text").getText().toString());
        assertFalse(accounts().contains("result"));
    }

    @Test
    public void aSignedInNumberIsOfferedAgainUntilItIsSignedOut() {
        signIn(null);
        LoginUtils.startSessionLogin(app, "300011", "key", true, "s1");
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseAccountActivity.class.getName(), offer.getComponent().getClassName());
        ChooseAccountActivity chooser = Robolectric.buildActivity(ChooseAccountActivity.class, offer).setup().get();
        ListView list = view(chooser, "umcsdk_account_listview");
        assertEquals(1, list.getAdapter().getCount());

        AuthnHelper.getInstance(app).logOut(NUMBER);
        LoginUtils.startSessionLogin(app, "300011", "key", true, "s2");
        assertEquals(OAuthActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
