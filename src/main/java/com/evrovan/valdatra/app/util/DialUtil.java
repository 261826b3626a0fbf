/*
 * Starts a call, an SMS or a clipboard copy for a phone number through Android intents and system
 * services. The dial overload that takes a View first asks DualSimManager whether more than one
 * SIM is present. If so, it shows a SIM-choice dialog; if not, it falls back to the plain intent
 * dial. showNumberOptions sends the chosen list item to dial, sendSms or copyToClipboard. The two
 * lookup helpers get their services through ServiceLocator.
 */
package com.evrovan.valdatra.app.util;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialog;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public class DialUtil {

	/**
	 * Returns true only once the call activity has been started. A null context, or a null or
	 * blank number, gives false. Any exception thrown while starting, such as a SecurityException
	 * without call permission, is printed and gives false.
	 */
	public static boolean dial(Context context, String number) {
		try {
			if (context != null && number != null && !"".equalsIgnoreCase(number.trim())) {
				Uri uri = Uri.parse("tel:" + number.trim());
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				// An Application context is not an Activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				if (context instanceof Application) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void dial(Context context, final String number, View popAnchor){
		if(DualSimManager.getInstance().hasMultiSim()){
			// SIM two is passed as the confirm choice and SIM one as the cancel choice. The
			// listener below follows the same mapping.
			new ConfirmDialog(popAnchor).show("请选择您要使用的SIM卡", DualSimManager.getInstance().getSimTwoName(), DualSimManager.getInstance().getSimOneName(),
				R.drawable.sim_2, R.drawable.sim_1,
				ResourceColors.getColor(R.drawable.search_express_detail_call_btn_textbg),
				ResourceColors.getColor(R.drawable.search_express_detail_call_btn_textbg),
				new ConfirmDialog.ConfirmListener() {
					
					@Override
					public void onConfirm(View view) {
						// 点击按钮区域。
						DualSimManager.getInstance().callSlotTwo(number);
					}
					
					@Override
					public void onCancel(View view) {
						DualSimManager.getInstance().callSlotOne(number);
					}
				});
		}else{
			dial(context, number);
		}
	}
	
	/**
	 * Opens the messaging app for an smsto: URI, using the number untrimmed. Exceptions are
	 * printed and swallowed.
	 */
	public static boolean sendSms(Context context, String number) {
		try {
			if (context != null && number != null && !"".equalsIgnoreCase(number.trim())) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse( "smsto:" + number));  
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/** The long-press choices for a number: call it, send it an SMS, or copy it. */
	public static void showNumberOptions(final Context context, final String number) {
		new AlertDialog.Builder(context).setTitle(number)
				.setItems(new String[] { "拨号", "发短信", "复制" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index matches the order of the item array: 0 dials, 1 sends an SMS, and
						// any other index copies.
						if (which == 0) {
							dial(context, number);
						} else if (which == 1) {
							sendSms(context, number);
						} else {
							copyToClipboard(context, number);
						}
					}
				}).show();
	}

	/**
	 * True when ContactService reports a contact for the number.
	 */
	public static boolean isSpecialNumber(String number) {
		return ServiceLocator.getInstance().getService(ContactService.class).hasContact(number);
	}
	
	/**
	 * Copies the number as plain text and shows a short toast that includes it.
	 */
	public static void copyToClipboard(Context context, String number) {
		ClipboardManager c = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		c.setPrimaryClip(ClipData.newPlainText("text", number));
		Toast.makeText(context, "" + number + "已复制到剪切板", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Looks up the number's info, then asks ContactService for a display name. A null or empty
	 * name becomes "".
	 */
	public static String formatNumberForDisplay(String number){
		PhoneNumberInfo info = ServiceLocator.getInstance().getService(NumberLookup.class).lookupByNumber(number);
		String name = ServiceLocator.getInstance().getService(ContactService.class).getDisplayName(info);
		return TextUtils.isEmpty(name) ? "" : name;
	}
}
