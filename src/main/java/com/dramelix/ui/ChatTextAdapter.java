/*
 * Binds a list of InterceptRecord messages to chat bubble rows, each showing the sender's avatar,
 * linkified body and formatted time. The constructor works out one maximum bubble width from the
 * display metrics, and every row reuses it. For each row, getView resolves a TelNode for the
 * message address: first by address, then by thread id, then built from the bare address. That
 * node supplies the avatar and decides what a tap on the avatar opens. Long-pressing the bubble
 * passes the row position to the hosting SpamChatListActivity.
 */
package com.dramelix.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.SmsHelper;
import com.dramelix.bean.InterceptRecord;
import com.dramelix.bean.TelNode;
import com.dramelix.threadchat.ChatUiHelper;
import com.dramelix.threadchat.SmsTextView;
import com.dramelix.util.AvatarLoader;
import com.dramelix.util.MsgDb;
import com.dramelix.util.ViewUtils;
import com.dramelix.widget.ConfirmDialog2;

import java.util.ArrayList;

public class ChatTextAdapter extends BaseAdapter {
	public ArrayList<InterceptRecord> messages;
	private Context context;
	private int maxBubbleWidth;

	public ChatTextAdapter(Context ctx, ArrayList<InterceptRecord> messages) {
		this.messages = messages;
		this.context = ctx;

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		Resources res = context.getResources();
		// A display reporting exactly 240 dpi and 480 px wide takes a fixed width from resources;
		// any other display subtracts the avatar columns from the screen width.
		if (dm.densityDpi == 240 && dm.widthPixels == 480) {

			maxBubbleWidth = (int) res.getDimension(R.dimen.spmalist_contentview_maxWidth);
		} else {
			// Each side loses the screen-edge gap plus the avatar width plus the avatar-to-message
			// gap, summed as floats and then truncated, and the arrow width comes off once.
			// Example: width 1080 with sides of 10 + 40 + 8 = 58 and an arrow of 6 gives 1080 −
			// 116 − 6 = 958 px.
			maxBubbleWidth = dm.widthPixels
					- 2
					* (int) (res.getDimension(R.dimen.chatlist_avatar_screenside_distance)
							+ res.getDimension(R.dimen.chatlist_avatar_width) + res
								.getDimension(R.dimen.chatlist_avatar_msg_distance))
					- (int) res.getDimension(R.dimen.chatlist_msgContainer_arrowWidth);
		}
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so the list shows no rows instead of failing.
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages != null ? messages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View content, ViewGroup parent) {

		LayoutInflater mInflater = LayoutInflater.from(context);

		// A fresh row is inflated on every call and the recycled view passed in is ignored, so no
		// listener or text carries over between rows.
		View _view = mInflater.inflate(R.layout.item_chat_text_left, null);
		final ImageView chatIcon = (ImageView) _view.findViewById(R.id.chat_icon);
		SmsTextView chatContent = (SmsTextView) _view.findViewById(R.id.tv_chatcontent);
		chatContent.setMaxWidth(maxBubbleWidth);

		TextView msgIndicator = (TextView) _view.findViewById(R.id.tv_msgIndicator);

		// Lookup falls back from a contact match by address to the node of the address's thread,
		// then to a node built from the bare address.
		TelNode node = SmsHelper.findNodeByAddress(messages.get(position).address);
		if (node == null) {
			node = SmsHelper.getNodeById(MsgDb.getThreadIdByRecipient(messages.get(position).address));
		}

		if (node == null) {
			node = TelNode.fromAddress(messages.get(position).address);
		}
		AvatarLoader.getInstance().loadAvatar(node, chatIcon);

		// msgbody

		chatContent.setText(messages.get(position).body);
		ViewUtils.linkifyInbox(chatContent);

		msgIndicator.setText(ChatUiHelper.formatMessageTime(messages.get(position).date));// 时间戳

		// Requires the adapter's context to be a SpamChatListActivity; any other context fails
		// with a ClassCastException on long press.
		chatContent.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu arg0, View view, ContextMenu.ContextMenuInfo arg2) {
				((SpamChatListActivity) context).showLongMenu(position);
			}
		});

		final String address = messages.get(position).address;
		if (node == null) {
			chatIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (address != null && address.length() > 0) {
						ConfirmDialog2.show(chatIcon, "", address);
					}
				}
			});
		} else {
			// Clickable nodes open a confirm dialog for their number unless they are private.
			// Recognized nodes pass their name as the introduction, or an empty string when the
			// name is null.
			if (node.isClickable()) {
				final TelNode node1 = node;
				chatIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (node1.isPrivate()) {

						} else {
							String number = node1.number;
							if (number != null) {
								if (node1.isRecognized()) {
									String introduction = node1.name == null ? "" : node1.name;
									ConfirmDialog2.show(chatIcon, introduction, number);
								} else {
									ConfirmDialog2.show(chatIcon, "", number);

								}
							}
						}
					}
				});
			} else {
				final TelNode node1 = node;
				chatIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (node1.isPrivate()) {

						}
					}
				});

			}
		}

		return _view;
	}
}
