package com.dramelix.threadchat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 对话对象持有器
 */
public class ChatViewHolder {

	/**
	 * Each field is bound by the list adapter and may be null for layouts that lack that view.
	 */
	ImageView typeIcon; // 送信／收信标识

	View contentView; // 正文

	TextView simNum; // 卡号标识

	SmsTextView smsText; // 正文文本框

	ImageView statusIcon; // 消息状态标识

	ImageView contactIcon; // 联系人头像

	TextView transType;

	ImageView leftIcon;

	ImageView selectionIndicator; // 用于多选的checke box

	ImageView bubbleIcon; // 背景图
}
