/*
 * Fills a chat-list row that shows a recognized transaction message as a card: reason, time and
 * amount come from the node's sydRecogn result, and the full body sits below with its links
 * highlighted. findViews must run before bind and setupGestures, since both use the views it looks
 * up. bind also wires the long-press menu, SIM label, date and multi-select check box, and records
 * each bound message id in a set shared by every instance.
 */
package com.dramelix.threadchat;

import android.content.Context;
import android.provider.Telephony.TextBasedSmsColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.TelNode;
import com.dramelix.links.ChatMenuCallback;
import com.dramelix.links.LinkHighlighter;
import com.dramelix.links.LinkType;
import com.dramelix.kernel.ContentRecognHelper;
import com.dramelix.util.DeviceInfo2;
import com.dramelix.util.ViewUtils;

import java.util.HashSet;
import java.util.Set;

class SouyidaiItem extends BaseItemHolder {

	/**
	 * Static, so ids from every row gather here for the life of the process; the HashSet keeps
	 * each id once however often a row is rebound.
	 */
	private static Set<Integer> shownIds = new HashSet<Integer>();

	private final ChatListCallbacks.PopMenuListener listener;

	private final ChatMenuCallback linkCallback;

	private View root;

	private ImageView leftIcon; // 左侧的标识

	private ImageView selectionIndicator; // 用于多选的checke box

	private LinearLayout surface;

	private TextView transType; // 交易类型

	private TextView transTime;

	private TextView transAmount; // 交易金额

	private TextView simNum; // 卡号标识

	private TextView datetime; // 时间

	private MagnifyTextView smsText; // 正文文本框

	SouyidaiItem(ChatListCallbacks.PopMenuListener listener,
			ChatMenuCallback linkCallback) {
		super();
		this.listener = listener;
		this.linkCallback = linkCallback;
	}

	void findViews(View root) {
		this.root = root.findViewById(R.id.souyidai_view);
		this.leftIcon = (ImageView) root.findViewById(R.id.souyidai_left_iv);
		this.selectionIndicator = (ImageView) root
				.findViewById(R.id.souyidai_selectionIndicator);
		this.surface = (LinearLayout) root.findViewById(R.id.souyidai_surface);

		this.transType = (TextView) this.surface
				.findViewById(R.id.souyidai_trans_type);
		this.transTime = (TextView) this.surface
				.findViewById(R.id.souyidai_trans_time);
		this.transAmount = (TextView) this.surface
				.findViewById(R.id.souyidai_trans_amount);

		this.smsText = (MagnifyTextView) root
				.findViewById(R.id.souyidai_sms_text); // 正文
		this.simNum = (TextView) root.findViewById(R.id.souyidai_iv_sim_num); // 卡号标识
		this.datetime = (TextView) root.findViewById(R.id.souyidai_sms_datetime); // 短信时间

		// The card width is the screen's short side minus a dimension offset, so it does not
		// change with orientation; e.g. 1080 px minus a 200 px offset gives 880.
		Context context = root.getContext();
		float width = DeviceInfo2.getInstance(context).screenShortSide
				- context
						.getResources()
						.getDimension(
								R.dimen.chatlist_souyidai_surface_width_offset);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.surface
				.getLayoutParams();
		params.width = (int) width;
		this.surface.setLayoutParams(params);

	}

	void bind(final TelNode chatCursor, final MergedMsgNode convCursor,
			final int position, final boolean selectMode,
			boolean showSelCheck, boolean checked, boolean showSimNum) {
		ContentRecognHelper.SYDRecogn socRecogn = convCursor.sydRecogn;

		this.smsText.setText(convCursor.body);
		ViewUtils.linkifyInbox(this.smsText);
		String linkInboxColor = this.smsText.getResources().getString(
				R.string.link_color_inbox);
		// An inbox message uses the inbox link color; every other status uses the sent color.
		String linkSentColor = convCursor.status != TextBasedSmsColumns.MESSAGE_TYPE_INBOX ? this.smsText
				.getResources().getString(R.string.link_color_sent)
				: linkInboxColor;
		// Phone numbers and web addresses are highlighted, plus shortcut replies matched against
		// the node's replyRecogns; the boolean argument is true only outside select mode.
		int linkType = LinkType.PhoneNumber.getValue() | LinkType.WebAddr.getValue();
		int flag = linkType | LinkType.ShortcutReply.getValue();
		LinkHighlighter.highlight(this.smsText, flag, linkSentColor,
				!selectMode, linkCallback, convCursor.replyRecogns); // 处理短信中的链接
		// Returns true in every case, so the long press is always consumed; in select mode it does
		// nothing else, otherwise the menu gets a holder naming the text view and no body view.
		View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!selectMode) {
					ThreadItemHolder holder = new ThreadItemHolder();
					holder.position = position;
					holder.node = convCursor;
					holder.itemView = smsText;
					holder.bodyView = null;
					listener.showPopMenu(holder);
				}
				return true;
			}

		};
		// Sharing one listener lets a long press on either the card or the text open the same
		// menu.
		this.surface.setOnLongClickListener(longClickListener);
		this.smsText.setOnLongClickListener(longClickListener);

		ChatUiHelper.bindDialLabel(this.simNum, convCursor.status, showSimNum,
				convCursor.simId);
		this.datetime.setText(ChatUiHelper.formatMessageTime(convCursor.date)); // 时间
		this.transType.setText(socRecogn.strMoneyReason);
		this.transTime.setText(socRecogn.strTimeStr);
		this.transAmount.setText(socRecogn.strMoney);

		// The amount colour and left icon change only for these two reason strings, compared
		// against the text just set.
		if (this.transType.getText().equals("回款")) {
			this.transAmount.setTextColor(0xff40b24a);
			this.leftIcon
					.setBackgroundResource(R.drawable.souyidai_left_huikuan_bg);
		} else if (this.transType.getText().equals("提现")) {
			this.transAmount.setTextColor(0xfff87b30);
			this.leftIcon
					.setBackgroundResource(R.drawable.souyidai_left_tixian_bg);
		}

		if (showSelCheck) {
			this.selectionIndicator.setVisibility(View.VISIBLE);
			if (checked) {
				this.selectionIndicator
						.setImageResource(R.drawable.blacklist_icon_select);
			} else {
				this.selectionIndicator
						.setImageResource(R.drawable.blacklist_icon_unselect);
			}
		} else {
			this.selectionIndicator.setVisibility(View.GONE);
		}

		shownIds.add(convCursor.msgId);
	}

	@Override
	protected void setupGestures() {
		// Double-tapping either the text or the card magnifies the text view through the inherited
		// callback.
		MagnifyHelper.attachDoubleTap(smsText, smsText, callback);
		MagnifyHelper.attachDoubleTap(surface, smsText, callback);
	}

}
