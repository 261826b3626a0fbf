package com.evrovan.valdatra.app.share.target;

import com.sg.valdatra.R;

public class SinaWeiboShareTarget extends AppShareTarget {
	public SinaWeiboShareTarget() {
		super("新浪微博", R.drawable.share_weibo, R.drawable.share_weibo_pressed, "SHARABLE_DATA_WEIBO", "com.sina.weibo", "微博");
	}
}
