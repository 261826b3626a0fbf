/*
 * Sends text into a chat through the WeChat open SDK rather than the system clipboard. The
 * constructor creates and registers the API client; copy sends the text, or shows a long toast
 * when AppUtil reports WeChat is not installed.
 */
package com.dramelix.util;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ClipboardHelper {
	private final String appId = "YOUR_WECHAT_APP_ID";
	private final String notInstalledMsg = "启动微信失败，或未安装微信";
	private final String oldVersionMsg = "微信版本太低";
	private IWXAPI wxApi;
	private Context context;
	private final int timelineSupportedVersion = 0x21020001;
	private final int thumbSize = 720;

	public ClipboardHelper(Context context) {
		wxApi = WXAPIFactory.createWXAPI(context, appId, false);
		wxApi.registerApp(appId);
		this.context = context;
	}

	/**
	 * The id is the type prefix plus the current milliseconds, e.g. "text" at 1000 gives
	 * "text1000"; two calls in the same millisecond get the same id.
	 */
	private String makeTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	public void copy(String text) {
		if (AppUtil.isWeChatInstalled(context)) {
			sendText(text);
		} else {
			Toast.makeText(context, notInstalledMsg, Toast.LENGTH_LONG).show();
		}
	}

	private void sendText(String text) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = makeTransaction("text");
		req.message = msg;
		// The session scene sends to a chat chosen inside WeChat rather than to the timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}
}
