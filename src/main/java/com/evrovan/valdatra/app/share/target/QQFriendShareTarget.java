package com.evrovan.valdatra.app.share.target;

import com.sg.valdatra.R;

public class QQFriendShareTarget extends AppShareTarget {
	public QQFriendShareTarget() {
		super("QQ好友", R.drawable.share_qq, R.drawable.share_qq_pressed, "SHARABLE_DATA_QQ", "com.tencent.mobileqq", "QQ");
	}
}
