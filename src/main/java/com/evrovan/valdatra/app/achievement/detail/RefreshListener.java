package com.evrovan.valdatra.app.achievement.detail;

/** Runs behind the loading dialog: fetches the achievements and shows them. */
final class RefreshListener implements Runnable {
	private final AchievementDetailActivity activity;

	RefreshListener(AchievementDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final String json = activity.achievementService.refreshAchievementJson();
		if (json == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.loadAchievements(json);
			}
		});
	}
}
