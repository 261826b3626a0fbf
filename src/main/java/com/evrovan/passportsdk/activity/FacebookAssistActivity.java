/*
 * An activity that starts a Facebook login asking for the "public_profile" read permission when it
 * is first created, and passes its activity results to a Facebook CallbackManager. Callers launch
 * it with start and can store a PassportCallback through setLoginCallback; that callback sits in a
 * static field, so all instances share it, and onDestroy clears it. onCreate creates the
 * CallbackManager before doLogin registers against it, and onDestroy unregisters that manager and
 * stops the profile tracker. buildResultJson turns a login result and a profile into a JSON
 * object.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.evrovan.passportsdk.PassportCallback;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAssistActivity extends Activity {

    /**
     * Static, so one callback is shared by every instance and outlives any single activity until
     * onDestroy sets it to null.
     */
    private static PassportCallback loginCallback;
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private LoginResult loginResult;

    /**
     * Builds the JSON from the token and the profile, and returns null instead of a partial object
     * when a put throws JSONException; profile must be non-null.
     */
    private JSONObject buildResultJson(LoginResult result, Profile profile) {
        JSONObject resultData = null;
        try {
            AccessToken token = result.getAccessToken();
            Logger.i("FacebookAssistActivity", "[setResult] token=" + token.toString());
            resultData = new JSONObject();
            resultData.put("access_token", token.getToken());
            // Date.getTime() gives the absolute expiry time in milliseconds since the epoch, not a
            // remaining duration.
            resultData.put("expires_in", token.getExpires().getTime());
            resultData.put("openid", token.getUserId());
            resultData.put("uniqname", profile.getName());

            Uri.Builder builder = new Uri.Builder()
                    .scheme("https").authority("graph.facebook.com")
                    .path(String.format("%s/picture", profile.getId()));

            // The "?type=" suffix is appended as raw text, and each avatar key then adds its own
            // size: large, normal or small.
            StringBuilder urlBuilder = new StringBuilder(builder.toString()).append("?type=");

            resultData.put("large_avatar", urlBuilder.toString() + "large");
            resultData.put("mid_avatar", urlBuilder.toString() + "normal");
            resultData.put("tiny_avatar", urlBuilder.toString() + "small");

            // Saves the Facebook user id to preferences only after every put above has succeeded.
            PreferenceUtil.setThirdPartOpenId(this, token.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            resultData = null;
        }
        return resultData;
    }

    /**
     * Launches with plain startActivity, so the caller gets no activity result back from this
     * screen.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FacebookAssistActivity.class));
    }

    /**
     * Replaces any earlier callback, since only one is held for all instances.
     */
    public static void setLoginCallback(PassportCallback callback) {
        FacebookAssistActivity.loginCallback = callback;
    }

    /**
     * The callback is registered on callbackManager before the login starts, so the result the SDK
     * sends through that manager has a receiver. NATIVE_WITH_FALLBACK tries the installed Facebook
     * app first and falls back to web login.
     */
    private void doLogin() {
        Logger.i("FacebookAssistActivity", "[doLogin]");
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("FacebookAssistActivity", "[onActivityResult] callbackManager=" + (callbackManager == null ? "null" : "not null"));
        if (callbackManager != null) {
            // The SDK uses this manager to route the result to the callback that doLogin
            // registered.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on every onCreate, recreation included, so onActivityResult can still forward
        // results even though login only starts on first creation.
        callbackManager = CallbackManager.Factory.create();
        // After recreation from saved state the login already in progress is not started again,
        // and profileTracker stays null, which is why onDestroy checks it.
        if (savedInstanceState == null) {
            // Track profile changes
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                }
            };
            profileTracker.startTracking();
            doLogin();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static drops the callback reference when this activity ends.
        FacebookAssistActivity.loginCallback = null;
        // Unregister login callback
        LoginManager.getInstance().unregisterCallback(callbackManager);

        // Stop tracking profile changes
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }
}
