/*
 * Records one pingback on release under key k, prefixed by preKey when both are non-empty. With an
 * empty value v it only increments the count for that key. Otherwise it submits v, decoded first
 * with ByteTextCodec when the key ends in "@64", and passes ow equal to 1 as the boolean flag.
 */
package com.evrovan.valdatra.app.act_basic;

import android.text.TextUtils;

import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.util.codec.ByteTextCodec;
import com.evrovan.valdatra.framework.acts.ActBase;

public class ActPingback extends ActBase {
	public String k;
	public String v;
	public int ow;

	private String preKey;

	public void setPreKey(String preKey) {
		this.preKey = preKey;
	}

	@Override
	public void release() {
		super.release();
		String finalPingbackKey = k;
		if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(preKey)) {
			finalPingbackKey = preKey + k;
		}
		if (TextUtils.isEmpty(v)) {
			PingbackService.getInst().increamentPingBackCount(
					finalPingbackKey);
		} else {
			if (finalPingbackKey.endsWith("@64")) {
				ByteTextCodec codec = new ByteTextCodec();
				v = codec.decodeToString(v.getBytes());
			}
			PingbackService.getInst().addPingBackContent(
					finalPingbackKey, v, ow == 1);
		}
	}

}
