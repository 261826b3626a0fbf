package com.evrovan.valdatra.app.share.target;

import android.app.Activity;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.share.SharableData;
import com.evrovan.valdatra.app.share.wechat.ShareCallback;
import com.evrovan.valdatra.app.share.wechat.WeChatShare;

public class WeChatTimelineShareTarget extends ShareTarget {
	public WeChatTimelineShareTarget() {
		super("朋友圈", R.drawable.share_friendcircle, R.drawable.share_friendcircle_pressed, "SHARABLE_DATA_FRIENDCIRCLE");
	}

	@Override
	public void share(Activity activity, SharableData data, ShareCallback callback) {
		WeChatShare.getInstance(activity.getApplicationContext()).shareWebpage(data.getUrl(), data.getTitle(),
				data.getText(), data.getThumbUrl(), true, callback);
	}
}
