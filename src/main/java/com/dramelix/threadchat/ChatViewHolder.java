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
	ImageView splitButton; // 送信／收信标识

	View splitSmsView; // 正文

	TextView simIndicator; // 卡号标识

	SmsTextView content; // 正文文本框

	ImageView resendButton; // 消息状态标识

	ImageView avatar; // 联系人头像

	TextView msgIndicator;

	ImageView smartMergeFlag;

	ImageView selectionIndicator; // 用于多选的checke box

	ImageView gifIcon; // 背景图
}
