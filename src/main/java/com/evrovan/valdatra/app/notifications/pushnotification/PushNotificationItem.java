/*
 * Holds one push message as JsonMapper fills it from the pushed JSON.
 * PushNotificationManager.handle reads these public fields, and shouldShow compares show_level
 * with the three SHOW_LEVEL constants, ignoring case.
 */
package com.evrovan.valdatra.app.notifications.pushnotification;

import com.evrovan.valdatra.app.act_basic.ActClick;
import com.evrovan.valdatra.framework.acts.ActBase;

public class PushNotificationItem extends ActBase{
//		msg_category	消息类别	标识消息类别的唯一标识
		public String msg_category;
//		show_level	弹出级别	always:表示不用管开关状态，一律弹出
//		when_switch_on:表示开关打开时弹出
//		even_no_switch_exists，表示设置中没有该项开关，或者有该项开关但为on时弹出
		public String show_level;
//		title	消息标题
		public String title;
//		content	消息正文
		public String content;
//		click	点击跳转，其中pb为点击跳转的pingback
		public ActClick click;
		
		
	public static final String SHOW_LEVEL_ALWAYS = "always";
	public static final String SHOW_LEVEL_WHEN_SWITCH_ON = "when_switch_on";
	public static final String SHOW_LEVEL_EVEN_NO_SWITCH_EXISTS = "even_no_switch_exists";
}
