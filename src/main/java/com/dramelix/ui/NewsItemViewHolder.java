/*
 * Holds the views of one conversation list row and is stored as that row's tag so the row can be
 * rebound. Stranger-group rows are set up with bindViews and then updateStrangerItem; ordinary
 * rows use bindClickListener and then bindNode. Both paths need the node's extra filled by the
 * loader when its body is present. bindNode remembers the node, time and date length of its last
 * bind. While that bind is newer than the static lastUpdateTime, some view updates are skipped
 * when nothing they depend on changed, and touchUpdateTime makes every holder treat its next bind
 * as fresh.
 */
package com.dramelix.ui;

import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.dramelix.bean.TelNode;
import com.dramelix.threadchat.ChatThread;
import com.dramelix.util.AvatarLoader;

/**
 * 封装NewsItem对象 NewsItemView需要的UI组件
 */
class NewsItemViewHolder {
	private ImageView avatarImage;
	private TextView nameText;
	private TextView msgText;
	private TextView dateText;
	private View draftIcon;
	private ImageView topIcon;

	private ImageView unreadServiceTip;
	private TextView unreadCountText;
	private RelativeLayout itemBackground;

	private ImageView enterStrangeGroupIcon;
	private CheckBox checkBox;

	/**
	 * Wall-clock time of the last bindNode call, compared with lastUpdateTime.
	 */
	private long lastBindTime = 0;

	/**
	 * Checkbox state whose drawable was last applied. It starts false, so a first bind with
	 * checked false leaves the layout's own drawable in place.
	 */
	private boolean selected = false;

	/**
	 * Shared by all holders; raising it invalidates the cached state of every row at once.
	 */
	public static long lastUpdateTime = 0;

	/**
	 * Length of the date text from the last bind; a change forces the name's max width to be
	 * recomputed.
	 */
	private int lastSummaryLength = 0;

    private TextView simIdText;

	public static void touchUpdateTime() {
		lastUpdateTime = System.currentTimeMillis();
	}

	private TelNode boundNode = null;

	/**
	 * A bind in the same millisecond as touchUpdateTime does not count, because the comparison is
	 * strict.
	 */
	private boolean isRecentlyBound() {
		return lastBindTime > lastUpdateTime && boundNode != null;
	}

	/**
	 * Looks up the stranger row's views. The pinned icon starts hidden, and the avatar shows the
	 * stranger button image and takes no clicks.
	 */
	void bindViews(View view) {
		avatarImage = (ImageView) view
				.findViewById(R.id.main_news_photo_image);
		draftIcon = view.findViewById(R.id.main_item_draft_icon);
		nameText = (TextView) view.findViewById(R.id.main_news_text_name);
		msgText = (TextView) view.findViewById(R.id.main_news_text_msg);
		dateText = (TextView) view.findViewById(R.id.main_news_text_date);
		topIcon = (ImageView) view.findViewById(R.id.main_top_icon);
		topIcon.setVisibility(View.GONE);
		unreadCountText = (TextView) view
				.findViewById(R.id.unread_num_textview);
		unreadServiceTip = (ImageView) view
				.findViewById(R.id.unread_service_group_tip);
		itemBackground = (RelativeLayout) view
				.findViewById(R.id.main_item_bg_layout);
		checkBox = (CheckBox) view.findViewById(R.id.main_item_checkbox);
		avatarImage.setImageResource(R.drawable.main_strangers_btn);
		enterStrangeGroupIcon = (ImageView) view
				.findViewById(R.id.main_enter_strage_group);
		avatarImage.setClickable(false);
		view.setTag(this);
	}

	/**
	 * 更新陌生人会话
	 */
	void updateStrangerItem(TelNode node, boolean checked,
			boolean serviceTipStranger, boolean needdraft, boolean highlight) {

		// highlight decides only whether the checkbox is shown; checked decides its drawable.
		if (highlight) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}
		enterStrangeGroupIcon.setVisibility(View.VISIBLE);

		// The drawable is swapped only when the checked state differs from the one last applied.
		if (checked != selected) {
			if (checked)
				checkBox.setButtonDrawable(R.drawable.blacklist_icon_select);
			else
				checkBox.setButtonDrawable(R.drawable.blacklist_icon_unselect);
			selected = checked;
		}

		updateBadges(node, unreadCountText, unreadServiceTip, topIcon,
				msgText, serviceTipStranger, needdraft);

		ImageView image = avatarImage;
		AvatarLoader.getInstance().cancelLoad(image);

		// With a body present, a failed send shows the error string, otherwise the fitted subject
		// from extra, which must have been filled earlier.
		if (node.body != null) {
			if (needdraft) {
				msgText.setText(R.string.main_send_error);
			} else {
				msgText.setText(node.extra.displaySubject);
			}
		} else {
			msgText.setText("（无主题）");
		}

		if (needdraft) {
			msgText.setTextColor(0xaaff6400);
		} else {
			msgText.setTextColor(0xff999999);
		}

		dateText.setVisibility(View.GONE);

		nameText.setText(R.string.main_activity_stange_group);

		// The draft icon stays hidden for a failed send even when a draft exists.
		if (node.draftId > 0 && !needdraft) {

			draftIcon.setVisibility(View.VISIBLE);

		} else {
			draftIcon.setVisibility(View.GONE);
		}

		// This block sets the final text color: orange for a failed send, grey in every other
		// case.
		if (needdraft) {
			msgText.setTextColor(0xaaff6400);

		} else if (node.visitState == 2) {
			msgText.setTextColor(0xff999999);
		} else {
			msgText.setTextColor(0xff999999);
		}
	}

	/**
	 * Always hides the pinned icon and the unread count, and shows the service tip only when
	 * asked. For a failed send it writes the failure text and color into draftTipView; a caller
	 * that sets that view's text afterwards replaces the text.
	 */
	private void updateBadges(TelNode node, TextView unreadCountView,
			ImageView unreadItemTipView, ImageView pinnedImageView,
			TextView draftTipView, boolean serviceTip, boolean needdraft) {

		pinnedImageView.setVisibility(View.GONE);

		unreadCountView.setVisibility(View.GONE);

		if (serviceTip) {
			unreadItemTipView.setVisibility(View.VISIBLE);
		} else {
			unreadItemTipView.setVisibility(View.GONE);
		}

		if (needdraft) {
			draftTipView.setText("短信发送失败");
			draftTipView.setTextColor(0xaaff6400);
		}

	}

	/**
	 * Looks up the ordinary row's views, including the SIM label, and attaches the listener to the
	 * avatar. bindNode later stores the node in the avatar's tag, so the listener can read it from
	 * the clicked view.
	 */
	void bindClickListener(View view,
			android.view.View.OnClickListener listener) {
		avatarImage = (ImageView) view
				.findViewById(R.id.main_news_photo_image);
		draftIcon = view.findViewById(R.id.main_item_draft_icon);
		nameText = (TextView) view.findViewById(R.id.main_news_text_name);
		msgText = (TextView) view.findViewById(R.id.main_news_text_msg);
		dateText = (TextView) view.findViewById(R.id.main_news_text_date);
		topIcon = (ImageView) view.findViewById(R.id.main_top_icon);
		unreadCountText = (TextView) view
				.findViewById(R.id.unread_num_textview);
		itemBackground = (RelativeLayout) view
				.findViewById(R.id.main_item_bg_layout);
		checkBox = (CheckBox) view.findViewById(R.id.main_item_checkbox);
		avatarImage.setOnClickListener(listener);

        simIdText = (TextView) view.findViewById(R.id.main_news_simid);
		view.setTag(this);
	}

	/**
	 * Fills an ordinary row from the node. Text color, pinned icon and name width use the cached
	 * state: while the last bind is recent, they change only when the relevant value differs from
	 * the previously bound node's.
	 */
	void bindNode(TelNode node, int pos, boolean checked, int maxTextLengthInPx, Paint textPaint, boolean clickable, boolean isNeedShowSimId) {

		if (clickable) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}

		if (checked != selected) {

			if (checked)
				checkBox.setButtonDrawable(R.drawable.blacklist_icon_select);
			else
				checkBox.setButtonDrawable(R.drawable.blacklist_icon_unselect);
			selected = checked;
		}

		updateStatusIcons(node);

		final ChatThread chatThread = node.getChatThread();

		// A grouped conversation shows the avatar of its ChatThread's peer node; otherwise the
		// node's own avatar is loaded.
		TelNode peerNode = null;
		if (chatThread != null) {
			peerNode = chatThread.getPeerNode();
		} 

		if (node.isSubscription()) {
			avatarImage.setImageResource(R.drawable.subscription_item_icon);
		} else {
			AvatarLoader.getInstance().loadAvatar((peerNode == null) ? node : peerNode,
					avatarImage);
		}
		avatarImage.setTag(node);

		boolean needdraft = node.isSendFailed();
		boolean needopennolimet = node.body == null;

		// Text priority is failed send first, then missing body, then the fitted subject.
		if (needdraft) {
			msgText.setText("短信发送失败");
		} else if (needopennolimet) {
			msgText.setText("（无主题）");
		} else {
			msgText.setText(node.extra.displaySubject);
		}

		// For a recent bind, the color changes only when the failed-send state differs from the
		// previous node's; otherwise the earlier color stays.
		if (isRecentlyBound()) {
			if (needdraft != boundNode.isSendFailed()) {
				if (needdraft) {
					msgText.setTextColor(0xaaff6400);

				} else if (node.visitState == 2) {
					msgText.setTextColor(0xff999999);
				} else {
					msgText.setTextColor(0xff999999);
				}
			}
		} else {
			if (needdraft) {
				msgText.setTextColor(0xaaff6400);

			} else if (node.visitState == 2) {
				msgText.setTextColor(0xff999999);
			} else {
				msgText.setTextColor(0xff999999);
			}
		}

		boolean showdraft = node.draftId > 0 && !node.isSendFailed();
		draftIcon.setVisibility(showdraft ? View.VISIBLE : View.GONE);

		// Dates are formatted relative to the current time.
		TimeFormatter tf1 = new TimeFormatter(System.currentTimeMillis());
		String date = tf1.format(node.date);
		dateText.setText(date);
		int len = date.length();

		// The name's max width is the text budget minus the date width. For example, a budget of
		// 300 px and a date measuring 60 px leave 240 px. It is recomputed only on a fresh bind or
		// when the date length changes.
		if (!isRecentlyBound() || len != lastSummaryLength) {
			int width = maxTextLengthInPx
					- (int) textPaint.measureText(date);
			nameText.setMaxWidth(width);
		}

		nameText.setText(node.getDisplayName());

		// The cache is written last, because the checks above compare against the previous bind.
		boundNode = node;
		lastBindTime = System.currentTimeMillis();
		lastSummaryLength = len;

        // SIM id 2 gets the second SIM's name and any other value the first's; when the label is
        // not needed, its visibility is left unchanged.
        if(isNeedShowSimId) {
            simIdText.setVisibility(View.VISIBLE);

            if(node.simId == 2) {
                simIdText.setText(DualSimManager.getInstance().getSimTwoName());
            } else {
                simIdText.setText(DualSimManager.getInstance().getSimOneName());
            }
        }

	}

	/**
	 * Sender-group nodes show the merged unread count set by the loader; other nodes show their
	 * own count only when they are also marked unread.
	 */
	private void updateStatusIcons(TelNode nodeNow) {

		boolean pinnedNow = false;

		if (TelNode.isSenderGroup(nodeNow)) {
			updateUnreadCount(nodeNow.mergedUnreadCount > 0,
					nodeNow.mergedUnreadCount);
		} else {
			updateUnreadCount(TelNode.isUnread(nodeNow)
					&& nodeNow.unreadCount > 0, nodeNow.unreadCount);
		}

		pinnedNow = TelNode.isPinned(nodeNow);
		boolean sendFailed = nodeNow.isSendFailed();

		// For a recent bind, the pinned icon is touched only when the pinned state changed from
		// the previous node. A fresh bind always sets it, and for a failed send also sets the
		// failure text and color.
		if (isRecentlyBound()) {
			if (pinnedNow != TelNode.isPinned(boundNode)) {
				topIcon.setVisibility(pinnedNow ? View.VISIBLE : View.GONE);
			}
		} else {
			topIcon.setVisibility(pinnedNow ? View.VISIBLE : View.GONE);

			if (sendFailed) {
				msgText.setText("短信发送失败");
				msgText.setTextColor(0xaaff6400);
			}
		}
	}

	private void updateUnreadCount(boolean shouldSet, int unreadCount) {
		if (shouldSet) {
			unreadCountText.setText(String.valueOf(unreadCount));
			unreadCountText.setVisibility(View.VISIBLE);
		} else {
			unreadCountText.setVisibility(View.GONE);
		}
	}
}
