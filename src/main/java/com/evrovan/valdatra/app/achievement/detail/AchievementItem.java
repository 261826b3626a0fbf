package com.evrovan.valdatra.app.achievement.detail;

/** One achievement: how many numbers of a tag the user marked, and the tag's icon. */
public class AchievementItem {
	public String tag;
	public int amount;
	public int iconResId;
}
