/*
 * Static helpers for the conversation list. They prepare per-node display state that the list
 * loader and row views read: the flag word, the blocked mark and a one-line subject fitted to a
 * width. They also build the top popup menu. truncateSubject fills TelNode.extra.displaySubject by
 * measuring text with the caller's Paint, so it must run before a row shows that subject. The
 * menu's spam badge and its click handler both compare AppInfo's last SMS time with the last time
 * the spam entry was opened, and recordBlockTimes moves that second time forward.
 */
package com.dramelix.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blocked.sms.BlockSmsActivityNewStyle;
import com.evrovan.valdatra.app.settingnewstyle.SettingSmsAcitvity;
import com.dramelix.bean.TelNode;
import com.dramelix.report.DeviceInfo2;
import com.dramelix.report.KpiManager;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.util.OwnerProfile;

import java.util.List;
import java.util.Set;

public class MainActivityHelper
{

	/**
	 * Creates extra when it is absent, then overwrites the whole flag word with 0x08, so bits set
	 * by an earlier pass are cleared; 0x04 is added only when the node has unread messages.
	 */
	public static void initNodeState(TelNode n)
	{
		if (n.extra == null)
		{
			n.extra = new TelNode.TelNodeExtra();
		}

		n.extra.flags = 0x08;
		if (n.unreadCount > 0)
		{
			n.extra.flags |= 0x04;
		}
	}

	/**
	 * Returns true and sets blocked to 1 only when the node's thread id is in the set; a null set
	 * counts as no match and leaves the node unchanged.
	 */
	public static boolean markBlocked(TelNode n, Set<Integer> siSet)
	{
		if (siSet != null)
		{
			if (siSet.contains(n.threadId))
			{
				n.blocked = 1;
				return true;
			}

		}
		return false;
	}

	/**
	 * Fits each node's subject in place; truncateSubject skips nodes whose body is null.
	 */
	public static void truncateSubjects(List<TelNode> nodes, Paint paint,
			int maxWidth)
	{
		for (TelNode n : nodes)
		{
			truncateSubject(n, paint, maxWidth);
		}

	}

	/**
	 * Guesses a cut from the width ratio, then steps one character at a time until the measured
	 * width is within 7 px of maxWidth. Example: a 40-char body measuring 200 px with maxWidth 100
	 * gives a first guess of 40*100/200 = 20 chars. If those 20 measure 110 px, chars are dropped
	 * while the width is above 107; if they measure 80 px, chars are added while it is below 93. A
	 * body no wider than maxWidth is kept whole.
	 */
	public static void truncateSubject(TelNode n, Paint paint, int maxWidth)
	{
		if (n.body == null)
		{
			return;
		}

		if (n.extra == null)
		{
			n.extra = new TelNode.TelNodeExtra();
		}

		String subStr = n.body;
		int lengthInPx = maxWidth;
		int length = subStr.length();

		int drawWidth = (int) paint.measureText(subStr);

		// 如果长度大于约定宽度， 线性推断显示长度
		if (drawWidth > lengthInPx)
		{

			length = (subStr.length() * lengthInPx / drawWidth);
			if (length > 0)
			{
				subStr = n.body.substring(0, length);
				drawWidth = (int) paint.measureText(subStr);
			}
			else
			{
				// A ratio that rounds down to zero characters falls back to the full body, and the
				// shrinking loop below trims from there.
				length = subStr.length();
			}
		}
		if (drawWidth > lengthInPx)
		{
			// Shrinking stops once the text is no wider than maxWidth + 7, so the result may
			// exceed maxWidth by up to 7 px.
			while (drawWidth > lengthInPx + 7)
			{
				subStr = n.body.substring(0, --length);
				drawWidth = (int) paint.measureText(subStr);
			}
		} 
		else 
		{
			int lengths = n.body.length();
			// Growing is bounded by the body length, so the substring never runs past the end.
			while (drawWidth < lengthInPx - 7
					&& length < lengths)
			{
				subStr = n.body.substring(0, ++length);
				drawWidth = (int) paint.measureText(subStr);
			}
		}

		// The ellipsis is appended after fitting and is not part of the measured width.
		if (n.body.length() > subStr.length())
		{
			n.extra.displaySubject = subStr + "...";
		} 
		else 
		{
			n.extra.displaySubject = subStr;
		}
	}

	/**
	 * Builds a focusable wrap-content popup from main_top_menu_layout and wires its three items.
	 * The window is returned without being shown.
	 */
	static PopupWindow createTopMenu(final MainActivity activity) {

		KpiManager.removeKpiAsyncWithContext(activity, "AA7");

		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.main_top_menu_layout, null);
		final PopupWindow popup = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View menuContainer = contentView
				.findViewById(R.id.main_top_menu_layout);

		// Dismisses on a BACK or MENU key press; returning false lets the event continue to other
		// handlers.
		menuContainer.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& (keyCode == KeyEvent.KEYCODE_BACK
								|| keyCode == KeyEvent.KEYCODE_MENU)) {
					popup.dismiss();
				}
				return false;
			}
		});

		android.widget.ImageView newImage = (android.widget.ImageView) contentView
				.findViewById(R.id.main_menu_new_ver_image);

		 // The update badge reflects DeviceInfo2 at the moment the menu is built and is not
		 // refreshed while the menu is open.
		 if (DeviceInfo2.getInstance().isNeedUpgrade())
		{
			newImage.setVisibility(View.VISIBLE);

		} 
		else 
		{
			newImage.setVisibility(View.GONE);
		}


		RelativeLayout infoitem = (RelativeLayout) contentView
				.findViewById(R.id.main_top_menu_item_info);

		TextView infoTextView = (TextView) contentView
				.findViewById(R.id.main_menu_new_info_name);

		android.graphics.Bitmap photo = OwnerProfile
				.getRoundedOwnerAvatar();
		final android.widget.ImageView infoImage = (android.widget.ImageView) contentView
				.findViewById(R.id.main_menu_new_info_image);
		

		// Without an owner avatar, the image from the layout stays.
		if (photo != null)
			infoImage.setImageBitmap(photo);

		String name = OwnerProfile.getOwnerDisplayName(activity);
		// A null or whitespace-only owner name falls back to the default display-name string.
		if (name != null && name.trim().length() > 0) {
			infoTextView.setText(name);
		} else {
			infoTextView.setText(R.string.mainmenu_displayname_default);
		}

		infoitem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				KpiManager.removeKpiAsync("b4");

				popup.dismiss();
			}
		});

		RelativeLayout spamitem = (RelativeLayout) contentView
				.findViewById(R.id.main_top_menu_item_spamsms);

		final android.widget.ImageView newspamImage = (android.widget.ImageView) contentView
				.findViewById(R.id.main_menu_new_spam_image);
		if (hasNewSpam()) {
			newspamImage.setVisibility(View.VISIBLE);
		} else {
			newspamImage.setVisibility(View.GONE);
		}

		spamitem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The KPI code is chosen before recordBlockTimes runs, because that call moves the
				// menu click time forward and hasNewSpam would then compare against the new value.
				if (hasNewSpam())
				{
					KpiManager.removeKpiAsync("b126");
				} 
				else 
				{
					KpiManager.removeKpiAsync("b127");
				}
				recordBlockTimes();

				Intent intent = new Intent();
 
				intent.setClass(activity,
						BlockSmsActivityNewStyle.class);
				activity.startActivity(intent);

				activity.overridePendingTransition(R.anim.pop_in,
						R.anim.pop_out);
				popup.dismiss();
			}
		});

		RelativeLayout setitem = (RelativeLayout) contentView
				.findViewById(R.id.main_top_menu_item_set);

		setitem.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				KpiManager.removeKpiAsync("b3");
				popup.dismiss();
				Intent intent = new Intent();
				intent.setClass(activity, SettingSmsAcitvity.class);
				activity.startActivity(intent);
			}
		});

		popup.setFocusable(true);
		// Lets the container take focus in touch mode so it can receive the key events its
		// listener handles.
		menuContainer.setFocusableInTouchMode(true);

		popup.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#00000000")));

		return popup;

	}
	
	/**
	 * Stores the current time as both the menu click time and the block screen open time; each
	 * value is read separately from the clock.
	 */
	private static void recordBlockTimes() 
	{

		AppInfo.getInstance().setMenuItemClickTime(System.currentTimeMillis());

		AppInfo.getInstance().setBlockOpenTime(System.currentTimeMillis());

	}

	/**
	 * True when the last SMS time stored in AppInfo is later than the last spam-menu click.
	 * Opening the spam screen therefore clears the badge for messages recorded before that click.
	 */
	public static boolean hasNewSpam()
	{

		return AppInfo.getInstance().getLastSmsTime() > AppInfo.getInstance().getMenuItemClickTime();

	}

}
