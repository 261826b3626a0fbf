package com.evrovan.valdatra.app.achievement;

/**
 * The mark levels: level n (0-based) starts at LEVEL_MARKS[n] marked numbers; from the last start on
 * the user is past the last level (-2), shown as the top level.
 */
public final class AchievementUtils {
	static final int[] LEVEL_MARKS = { 0, 5, 15, 30, 50, 80, 120, 170, 230, 300, 400, 520 };

	private AchievementUtils() {
	}

	public static int getLevel(int markCount) {
		if (markCount >= LEVEL_MARKS[LEVEL_MARKS.length - 1]) {
			return -2;
		}
		int level = 0;
		while (level + 1 < LEVEL_MARKS.length && markCount >= LEVEL_MARKS[level + 1]) {
			level++;
		}
		return level;
	}

	public static String getNextLevelMessage(int markCount, int level) {
		if (level < 0) {
			return "已达到最高等级";
		}
		return String.format("再标记%d个号码升到%d级", LEVEL_MARKS[level + 1] - markCount, level + 2);
	}

	/** How far the user is into the level, 0 to 1. */
	public static float getLevelProgress(int markCount, int level) {
		if (level < 0) {
			return 1f;
		}
		int start = LEVEL_MARKS[level];
		return (markCount - start) / (float) (LEVEL_MARKS[level + 1] - start);
	}
}
