package com.evrovan.valdatra.app.share.target;

import com.sg.valdatra.R;

public class QZoneShareTarget extends AppShareTarget {
	public QZoneShareTarget() {
		super("QQ空间", R.drawable.share_qzone, R.drawable.share_qzone_pressed, "SHARABLE_DATA_QZONE", "com.qzone", "QQ空间");
	}
}
