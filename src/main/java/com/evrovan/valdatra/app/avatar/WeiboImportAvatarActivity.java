/*
 * Shows an intro screen that offers to import an avatar, with a skip button. Tapping import first
 * checks connectivity. It then either starts a login through LoginManager, whose results come back
 * through onActivityResult, or, when an access token is already stored, opens AvatarWallActivity
 * with the come_in_guid flag and finishes. A broadcast receiver is registered in onCreate and
 * released in onDestroy.
 */
package com.evrovan.valdatra.app.avatar;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.common.LoginManager;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.ui.BaseSlideMenuActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.NetworkMonitor;

/**
 * 微博导入头像界面，介绍和登录按钮
 */
public class WeiboImportAvatarActivity extends BaseSlideMenuActivity implements View.OnClickListener,View.OnTouchListener{
	/**
	 * Read from the launching intent in onCreate. It is forwarded to AvatarWallActivity, and when
	 * true it makes this screen swallow back key presses.
	 */
	boolean comeInGuid = false ;
	private View importButton;
	private LinearLayout skipButton;
	private ImageView skipImage; 
	/**
	 * True when launched with the from-setting extra; the skip button is then hidden.
	 */
	boolean fromSetting;
	
	private LoginCallback loginCallback = new LoginCallbackImpl(this);
	
	/**
	 * Does the same navigation as the token-present branch of onClick, as a static method taking
	 * the activity. It opens the avatar wall with the activity's current flag and closes this
	 * screen.
	 */
	static void access$800(WeiboImportAvatarActivity activity) {
		Intent intent;
		intent = new Intent(activity, AvatarWallActivity.class) ;
		intent.putExtra("come_in_guid", activity.comeInGuid);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets LoginManager complete a login started from onClick.
		LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.weibo_import_skip:
			finish() ;
			break ;
		case R.id.btn_import_weibo:
			NetworkMonitor networkMonitor = ServiceLocator.getInstance().getService(NetworkMonitor.class);
			// Login and the avatar wall both sit behind this connectivity check, so a tap while
			// offline only shows a toast.
			if(networkMonitor.getNetworkStatus().isConnected()){
				// A null or empty token means no login has happened yet, so login is started
				// instead of opening the wall.
				if(TextUtils.isEmpty(WeiboAccountStore.getInstance().getAccessToken())){
					PingbackService.getInst().increamentPingBackCount("WC");
					LoginManager.getInstance().login(this ,loginCallback);
				}else{
					Intent intent;
					intent = new Intent(WeiboImportAvatarActivity.this, AvatarWallActivity.class) ;
					intent.putExtra("come_in_guid", comeInGuid);
					startActivity(intent);
					// Finishing removes this screen from the back stack once the wall opens.
					finish();
				}
			}else{
				ToastManager.getInstance().show("请联网后再试");
			}
			break ;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSlideContentView(R.layout.weibo_import_avatar_layout);
		importButton = findViewById(R.id.btn_import_weibo);
		importButton.setOnClickListener(this);
		skipButton = (LinearLayout)findViewById(R.id.weibo_import_skip) ;
		skipButton.setOnClickListener(this);
		skipButton.setOnTouchListener(this) ;
		fromSetting = getIntent().getBooleanExtra("weiboimport_avatar_Activity_from_setting", false) ;
		if(fromSetting) {
			skipButton.setVisibility(View.GONE) ;
		}
		IntentFilter guidFinishedFilter = new IntentFilter("weibo_import_guid_finished");
		// Paired with the unregisterReceiver call in onDestroy, which relies on this registration
		// having happened.
		registerReceiver(guidFinishedReceiver, guidFinishedFilter);
		skipImage = (ImageView)findViewById(R.id.weibo_skip_img) ;
		comeInGuid = getIntent().getBooleanExtra("come_in_guid", false) ;
		PingbackService.getInst().increamentPingBackCount("WS");
	}
	
	/**
	 * Built during construction, so it already exists when onCreate registers it.
	 */
	private GuidFinishedReceiver guidFinishedReceiver = new GuidFinishedReceiver(this, (byte) 0) ;
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(guidFinishedReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When comeInGuid is true, back is reported as handled and the short-circuit skips super,
		// so the screen stays open. Any other key, or back when the flag is false, gets the
		// default handling.
		return (keyCode == KeyEvent.KEYCODE_BACK&&comeInGuid)||super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			break ;
		case MotionEvent.ACTION_DOWN:
			// Pressed look for the skip icon; it is restored when the gesture ends, is cancelled
			// or leaves the view.
			skipImage.setImageResource(R.drawable.weibo_import_skip_hover);
			break ;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			skipImage.setImageResource(R.drawable.weibo_import_skip);
			break ;
		}
		// Returning false leaves the event unconsumed, so the click listener still fires and
		// finishes the screen.
		return false;
	}
}
