/*
 * Popup for a tapped phone number offering dial, message, save-to-contacts and copy. Each choice
 * acts on the number taken from the match and records a KPI code.
 */
package com.dramelix.links;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.evrovan.valdatra.app.ui.widget.PopMenu;
import com.evrovan.valdatra.app.util.DialUtil;
import com.dramelix.report.KpiManager;
import com.dramelix.threadchat.ChatListActivity;
import com.dramelix.widget.ConfirmDialog2;

class PhoneMenu extends LinkMenu
{
	private PopMenu menu;

	private final String dialLabel = "\u62e8\u53f7", 
			smsLabel = "\u53d1\u77ed\u4fe1",
			copyLabel = "\u590d\u5236",
			addContactLabel = "\u6dfb\u52a0\u5230\u8054\u7cfb\u4eba";

	/**
	 * This order is the order the menu shows. Dispatch compares the returned label with equals, so
	 * each entry must be one of the four label fields.
	 */
	private final String[] labels =
	{ dialLabel, smsLabel, addContactLabel, copyLabel };

	private final Context context;
	private final View view;
	private final String number;

	public PhoneMenu(View view, LinkMatch match, ChatMenuCallback listener)
	{
		super(match, listener);

		context = view.getContext();

		this.view = view;
		// For detected phone numbers the content is the digits-and-plus form, not the text as
		// written.
		this.number = this.getContent();
	}

	@Override
	@SuppressLint("InflateParams")
	void showMenu()
	{
		this.menu = new PopMenu(view);
		menu.show(number, labels, new PopMenu.PopMenuItemListener()
		{
			@Override
			public void onMenuItemClick(View v, String label)
			{
				onMenuItemSelected(label);
			}
		});
	}

	/**
	 * A label that matches none of the four fields does nothing.
	 */
	public void onMenuItemSelected(String label)
	{
		if (label.equals(dialLabel))
		{
			DialUtil.dial(context, number, view);
			KpiManager.removeKpiAsyncWithContext(context, "b104");
		}
		else if (label.equals(smsLabel))
		{
			ChatListActivity.gotoChatListActivity(context, number, null, null,
					false, null, 0);
			KpiManager.removeKpiAsyncWithContext(context, "b105");
		}
		else if (label.equals(addContactLabel))
		{ // 添加到联系人
			ConfirmDialog2.show(view, "", number, new String[]{"smstext_create", "smstext_save"
			});
			KpiManager.removeKpiAsyncWithContext(context, "b106");
		}
		else if (label.equals(copyLabel))
		{
			ClipboardManager cm = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Only the copy branch notifies the listener, through reportOperation.
			cm.setText(number);
			reportOperation(MenuAction.Copy);
			KpiManager.removeKpiAsyncWithContext(context, "b107");
		}
	}
}
