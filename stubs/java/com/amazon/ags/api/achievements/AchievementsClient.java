package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;

/** Stand-in for GameCircle's AchievementsClient: sends progress, shows the achievements overlay. */
public interface AchievementsClient {
	AGResponseHandle<RequestResponse> updateProgress(String achievementId, float percent, Object... developerPayload);

	void showAchievementsOverlay();
}
