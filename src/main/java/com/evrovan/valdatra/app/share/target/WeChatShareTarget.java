package com.evrovan.valdatra.app.share.target;

import android.app.Activity;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.share.SharableData;
import com.evrovan.valdatra.app.share.wechat.ShareCallback;
import com.evrovan.valdatra.app.share.wechat.WeChatShare;

public class WeChatShareTarget extends ShareTarget {
	public WeChatShareTarget() {
		super("微信好友", R.drawable.share_weixin, R.drawable.share_weixin_pressed, "SHARABLE_DATA_WEIXIN");
	}

	@Override
	public void share(Activity activity, SharableData data, ShareCallback callback) {
		WeChatShare.getInstance(activity.getApplicationContext()).shareWebpage(data.getUrl(), data.getTitle(),
				data.getText(), data.getThumbUrl(), false, callback);
	}
}
