/*
 * Shows a full-screen card for the avatar number passed in the launching intent. The card is
 * filled from the user record the auth service returns and from a telephony lookup of the contact
 * name. Tapping the background fades the card out. The set-avatar button opens AvatarGetActivity
 * with request code 100, and the Weibo link opens either the installed Weibo app or a mobile web
 * page. When AvatarGetActivity returns RESULT_OK, its intent is passed back unchanged as this
 * activity's result, and the card finishes once any result arrives.
 */
package com.evrovan.valdatra.app.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.security2.FeatureSwitch;
import com.evrovan.valdatra.app.util.BlockList;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.service.avatar.AuthService;
import com.evrovan.valdatra.service.avatar.AvatarUser;

public class AvatarDetailActivity extends BaseActivity implements OnClickListener{
	private String avatarNumber;
	private AvatarUser user;
	private TextView contactName;
	private RelativeLayout backGround;
	private ImageView avatarImg;
	private ImageView vipTag;
	private TextView setAvatarBtn = null;
	private LinearLayout weiboNameLayout;
	private TextView weiboNameTv;
	private TextView jumpToWeibo;
	/**
	 * Supplied by the caller from whether the user has a Weibo id. It hides the Weibo name row and
	 * links, and it also decides whether the Weibo id is forwarded to the picker.
	 */
	private boolean beWeiboUser = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.avatar_detail_layout);
        // Both extras are written by AvatarWallActivity.onAvatarClick. The number keys the user
        // lookup and is also the fallback display name.
        avatarNumber = getIntent().getStringExtra("avatar_number");
        beWeiboUser = getIntent().getBooleanExtra("be_weibo_user", false);
        // The code below reads user without a null check, so onCreate requires getUser to return a
        // record for this number.
        user = ServiceLocator.getInstance().getService(AuthService.class).getUser(avatarNumber);
        String name = BlockList.lookupName(PhoneCallHelper2.getTelephonyService().lookupByNumber(avatarNumber));
        Log.i("myowninfo", "mBeWeiboUser:" + beWeiboUser);
        jumpToWeibo = (TextView) this.findViewById(R.id.avatar_detail_jump_to_weibo);
        jumpToWeibo.setOnClickListener(this);
        jumpToWeibo.setClickable(true);
        weiboNameLayout = (LinearLayout) this.findViewById(R.id.weibo_name);
        weiboNameTv = (TextView) this.findViewById(R.id.avatar_weibo_name_tv);
        weiboNameTv.setText(user.getWeiboName() + "的微博");
        if (!beWeiboUser) {
        	// INVISIBLE keeps the name row's space in the layout, while GONE collapses both link
        	// views.
        	weiboNameLayout.setVisibility(View.INVISIBLE);
        	this.findViewById(R.id.avatar_detail_jump_to_weibo2).setVisibility(View.GONE);
        	jumpToWeibo.setVisibility(View.GONE);
        }
        setAvatarBtn = (TextView)findViewById(R.id.avatar_detail_set_avatar);
        setAvatarBtn.setOnClickListener(this);
        setAvatarBtn.setClickable(true);
        avatarImg = (ImageView) this.findViewById(R.id.avatar_detail_img);
        Bitmap bitmap = user.getAvatarBitmap();
        if (bitmap != null) {
        	avatarImg.setImageBitmap(bitmap);
        } else {
        	avatarImg.setImageResource(R.drawable.default_avatar2);
        }
        vipTag = (ImageView) this.findViewById(R.id.vip_tag);
        if (user.isVip()) {
        	vipTag.setVisibility(View.VISIBLE);
        }
        contactName = (TextView)findViewById(R.id.avatar_detail_contact_name);
        // A source type of 3 appends a suffix to a found contact name. With no name the raw number
        // is shown, so an unknown number displays as itself with no suffix.
        if (!TextUtils.isEmpty(name) && user.getSourceType() == 3) {
        	name = name + "(大头贴)";
        }
        contactName.setText(TextUtils.isEmpty(name) ? avatarNumber : name);
        // Fades the card in over 300 ms. The same background is the tap target that runs the
        // matching fade-out.
        AlphaAnimation out = new AlphaAnimation(0f, 1f);
        out.setDuration(300);
        backGround = (RelativeLayout)this.findViewById(R.id.detail_back_ground);
        backGround.startAnimation(out);
        backGround.setClickable(true);
        backGround.setOnClickListener(this);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_detail_set_avatar:{
			Intent data = new Intent();
			// The Weibo id is forwarded only when the user, the id, the Weibo info and the flag
			// are all present. Without it, AvatarGetActivity hides its Weibo option.
			if (user != null && user.getWeiboId() != null && user.getWeiboInfo() != null && beWeiboUser)
				data.putExtra(AvatarGetActivity.INIT_WEIBO_ID_KEY, user.getWeiboId());
			data.setClass(this, AvatarGetActivity.class);
			// The card is hidden before the picker starts, and onActivityResult finishes this
			// activity whatever the outcome.
			backGround.setVisibility(View.GONE);
			startActivityForResult(data, 100);
			break;
		}
		case R.id.detail_back_ground:{
			// Disabling clicks stops a second tap from restarting the fade. The listener, which is
			// given this activity, handles the end of the animation.
			backGround.setClickable(false);
			AlphaAnimation out = new AlphaAnimation(1f, 0f);
			out.setDuration(300);
			out.setAnimationListener(new AvatarDetailFadeOutListener(this));
			backGround.startAnimation(out);
			break;
		}
		case R.id.avatar_detail_jump_to_weibo:{
			if (!FeatureSwitch.isInstalled("com.sina.weibo")) {	//未安装新浪微博,用浏览器打开
				// Without the Weibo app, the user id is appended to the mobile web address and
				// opened in a browser. With it, the id is appended to the app's userinfo scheme.
				String url = String.format("%s%s", "http://m.weibo.com/", user.getWeiboId());	//m版
				Intent i = new Intent();
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				i.setData(uri);
				startActivity(i);
			} else {	//安装了新浪微博,跳转
				String action = "sinaweibo://userinfo?uid=";
				String url = String.format("%s%s", action, user.getWeiboId());
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				// Forwards the picker's intent, whose image bytes AvatarWallActivity reads under
				// AvatarGetActivity.RESULT_KEY. On any other result code setResult is not called,
				// so the caller gets the default result.
				setResult(Activity.RESULT_OK, data);
			}
			break;
		}
		// Finishing on every request code, cancels included, ends the card once the picker
		// returns.
		finish();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// finish runs before the superclass handles Back, so Back closes the card without its
    		// fade-out.
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
