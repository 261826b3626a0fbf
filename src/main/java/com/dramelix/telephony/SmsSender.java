/*
 * Sends one text message described by a MsgNode and attaches the node to a sent and a delivered
 * Intent, each wrapped in a PendingIntent, so that the outcome can be matched to the message.
 * sendSms builds package-scoped Intents with fixed actions and passes them to sendSmsWithIntents.
 * That method clears a KPI entry and chooses single-part or multipart sending by body length. It
 * sends through DualSimUtil when the node's SIM slot maps to a SIM on a multi-SIM device, and
 * through the default SmsManager otherwise.
 */
package com.dramelix.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import com.dramelix.bean.MsgNode;
import com.dramelix.report.KpiManager;
import com.dramelix.sim.DualSimUtil;
import com.dramelix.util.DataUtil;
import com.dramelix.util.Logger2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 发送短信工具类
 * 
 */
public class SmsSender {

	/**
	 * A process-wide counter that gives each send a distinct PendingIntent request code. It starts
	 * at 0.
	 */
	private static final AtomicInteger sRequestCode = new AtomicInteger();


	/**
	 * 真正发送一条信息
	 */
	public static void sendSmsWithIntents(Context context, MsgNode node,
			Intent sentIntent, Intent deliveredIntent) {
		// A null node or body returns before anything else runs, including the KPI removal.
		if(node == null || node.body == null)
		{
			return;
		}

		if(DataUtil.isMobileNumber(node.address)) {
            KpiManager.removeKpiAsyncWithContext(context, "AC2");
        }
        else {
           KpiManager.removeKpiAsyncWithContext(context, "AC3");
        }
		SmsManager smsManager = SmsManager.getDefault();
		MsgNode.writeToIntent(sentIntent, node);
		MsgNode.writeToIntent(deliveredIntent, node);

		// Each send uses its own request code, so every send gets its own PendingIntent
		// carrying this node.
		int requestCode = sRequestCode.getAndIncrement();
		PendingIntent sentPI = PendingIntent.getBroadcast(context, requestCode,
				sentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// With the Intents from sendSms, sent and delivered share a request code but have
		// different actions, so they still resolve to two separate PendingIntents.
		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, requestCode,
				deliveredIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// An address that is not a well-formed SMS address is skipped without notice, after the
		// KPI removal and PendingIntent setup above have already run.
		if (PhoneNumberUtils.isWellFormedSmsAddress(node.address)) {
			try {
				int siamId = DualSimUtil.getSimIdForSlot(node.simId);
				// A 69-character body goes out as one part; at 70 characters or more it is split
				// by divideMessage.
				if(node.body.length() < 70)
				{
					Logger2.warn("SmsSender", "doSendSms body="+node.body);
					if(siamId >= 0 && DualSimUtil.isMultiSimDevice(context))
					{
						DualSimUtil.sendTextMessage(node.address, null, node.body, sentPI, deliveredPI,
								smsManager, siamId);
					}else
					{
						Logger2.warn("SmsSender", "doSendSms default!!!");
						smsManager.sendTextMessage(node.address, null, node.body, sentPI, deliveredPI);
					}
				}
				else
				{
					Logger2.warn("SmsSender", "doSendSms max>70!!!");
					ArrayList<String> smsList = smsManager.divideMessage(node.body);
					ArrayList<PendingIntent> sentIntentList = new ArrayList<PendingIntent>();
					// Each list carries only the single sent or delivered PendingIntent, however
					// many parts divideMessage returns.
					sentIntentList.add(sentPI);

					ArrayList<PendingIntent> deliveryIntentList = new ArrayList<PendingIntent>();
					deliveryIntentList.add(deliveredPI);
					if(siamId >= 0 && DualSimUtil.isMultiSimDevice(context))
					{
						DualSimUtil.sendMultipartTextMessage(node.address,
								null, smsList, sentIntentList, deliveryIntentList,
								smsManager, siamId);
					}else
					{
						Logger2.warn("SmsSender", "doSendSms max>70 default!!!");
						smsManager.sendMultipartTextMessage(node.address,
								null, smsList, sentIntentList, deliveryIntentList);
					}
				}
			}catch (Exception e)
			{
				// The exception is logged without its details and is not rethrown.
				Logger2.warn("SmsSender", "doSendSms Break !!!!");
			}
		}
		Logger2.warn("SmsSender", "doSendSms Out ");
	}

	/**
	 * 发送一条信息
	 */
	public static void sendSms(Context context, MsgNode node) {
		Intent sentIntent = new Intent("android.dramelix.sent");
		Intent deliveredIntent = new Intent("android.dramelix.delivered");
		sentIntent.setPackage(context.getPackageName());
		deliveredIntent.setPackage(context.getPackageName());
		sendSmsWithIntents(context, node, sentIntent, deliveredIntent);
	}
}
