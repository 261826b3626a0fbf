package cm.pass.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import cm.pass.sdk.utils.SessionManager;

/**
 * Stand-in for the carrier sign-in SDK (a sign-in service, not rebuilt): its sign-in screens join
 * the running sign-in, which closes them all when it ends.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager.getInstance(this).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        SessionManager.getInstance(this).removeActivity(this);
        super.onDestroy();
    }
}
