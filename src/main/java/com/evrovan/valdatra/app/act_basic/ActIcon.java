/*
 * Fields only; corner and mask nest further ActIcon values, and expire holds an ActExpired.
 */
package com.evrovan.valdatra.app.act_basic;

import com.evrovan.valdatra.framework.acts.ActBase;

/**
 * 通用自描述控件数据配置类
 */
public class ActIcon extends ActBase {
	public int id;
	public String url;
	public String desc;
	public String desc_color;
	public ActExpired expire;
	public ActIcon corner;
	public ActIcon mask;
}
