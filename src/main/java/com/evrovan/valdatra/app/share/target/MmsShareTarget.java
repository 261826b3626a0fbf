package com.evrovan.valdatra.app.share.target;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.share.SharableData;
import com.evrovan.valdatra.app.share.wechat.ShareCallback;

/** Opens the SMS composer with the text; needs no network. */
public class MmsShareTarget extends ShareTarget {
	public MmsShareTarget() {
		super("短信", R.drawable.share_sms, R.drawable.share_sms_pressed, "SHARABLE_DATA_SMS");
	}

	@Override
	public boolean isNetworkRequired() {
		return false;
	}

	@Override
	public void share(Activity activity, SharableData data, ShareCallback callback) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", data.getText());
		activity.startActivityForResult(intent, 0);
	}
}
