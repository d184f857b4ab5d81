/*
 * Adapts Amazon GameCircle to the app's GameServices base class. The constructor only records
 * which features to use. onCreate then calls Initialize, which builds the feature set and starts
 * the client. The service answers asynchronously through m_amazonGamesCallback: it sets m_enabled
 * when the service is ready, or m_notOptedIn when the player has not opted in. Overlays and score
 * uploads run when either flag is set, but achievement progress is sent only when m_enabled is
 * set. Until a callback arrives, isEnabled and every query built on it return false.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;

import java.util.EnumSet;

public class AmazonGameCircle extends GameServices{
	/**
	 * Set to true only by onServiceReady, and no code here sets it back to false.
	 */
	private boolean m_enabled = false;
	/**
	 * Set only when the service reports SERVICE_NOT_OPTED_IN. It counts as enabled for overlays
	 * and uploads, but not for awarding achievements.
	 */
	private boolean m_notOptedIn;
	private static final String TAG = "Mantis-AmazonGameCircle";
	
	public boolean isEnabled() {
		// Either flag counts, so a player who has not opted in still reports as enabled, signed in
		// and available.
		return m_enabled || m_notOptedIn;
	}
	
	public AmazonGameCircle(Activity rootActivity, 
			boolean useAchievements, boolean useWhispersync, boolean useLeaderboards)	 {
		super(rootActivity);
		m_rootActivity = rootActivity;
		m_useAchievements = useAchievements;
		m_useWhispersync = useWhispersync;
		m_useLeaderboards = useLeaderboards;
		m_enabled = false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Initialize();
	}

	/**
	 * Initializes AmazonGameCircle. 
	 */
	public void Initialize() {
		// Starts empty and gets each feature chosen in the constructor. For example, with only
		// useLeaderboards true the set holds just Leaderboards.
		final EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.noneOf(AmazonGamesFeature.class);
		if(m_useAchievements)
		{
			myGameFeatures.add(AmazonGamesFeature.Achievements);
		}
		if(m_useWhispersync)
		{
			myGameFeatures.add(AmazonGamesFeature.Whispersync);
		}
		if(m_useLeaderboards)
		{
			myGameFeatures.add(AmazonGamesFeature.Leaderboards);
		}
		
		// Returns before the service is ready. Calls made before the callback fires find both
		// flags false and skip the Amazon calls.
		m_amazonGamesClient = AmazonGamesClient.initialize(m_rootActivity.getApplication(),
				m_amazonGamesCallback,
				myGameFeatures);
	}
	
	/**
	 * Award achievements
	 */
	@Override
	public void awardAchievement(String achievementID, String achievementSku) 
	{
		super.awardAchievement(achievementID, achievementSku);
		if (m_enabled) 
		{
			// Check if the singleton for AmazonGamesClient has been initialized.
			if (AmazonGamesClient.getInstance() != null) 
			{
				// Update the achievement's progress.
				String developerPayload = "";
				// Sends full progress of 100 for the given ID with an empty payload.
				// achievementSku goes only to the base class.
				AmazonGamesClient.getInstance()
					.getAchievementsClient().updateProgress(achievementID, 100.0f,
						developerPayload);
			}
		}
	}

	/**
	 * Show achievements
	 */
	@Override
	public void showAchievements() 
	{
		if (m_enabled || m_notOptedIn) 
		{
			// Check if the singleton for AmazonGamesClient has been initialized.
			if (AmazonGamesClient.getInstance() != null) 
			{
				// Show game overlay.
				AmazonGamesClient.getInstance().getAchievementsClient()
					.showAchievementsOverlay();
			}
		}
	}	
	
	@Override
	public boolean areAchievementsEnabled() 
	{
		return isEnabled();
	}

	/**
	 * Upload score
	 */
	@Override
	public void uploadToLeaderboard(String leaderboardID, long nSeconds) 
	{
		if(m_enabled || m_notOptedIn) 
		{
			Log.v(TAG, "uploading score : " + nSeconds + " seconds to amazon leaderboard");
			// The API returns an AGResponseHandle, which lets you assign callbacks for 
			// the response that was returned.
			final LeaderboardsClient lbClient = m_amazonGamesClient.getLeaderboardsClient();
			// nSeconds is submitted as the raw score value. The handle reports the outcome later,
			// and the callback only logs it, so the caller gets no result back.
			AGResponseHandle<SubmitScoreResponse> handle = lbClient.submitScore(leaderboardID, nSeconds);
			
			handle.setCallback(new AGResponseCallback<SubmitScoreResponse>() {
				@Override
				public void onComplete(final SubmitScoreResponse result) 
				{
					if (result.isError()) 
					{
						Log.v(TAG, "upload to leaderboard failed");
					} 
					else 
					{
						// Leaderboard score updated.
						Log.v(TAG, "upload to leaderboard successful");
					}
				}
			});
		}
	}	
	
	@Override
	public void showLeaderboard(String leaderboardID) 
	{	
		// The base class is called first, whatever the state of the flags.
		super.showLeaderboard(leaderboardID);
		if (m_enabled || m_notOptedIn) 
		{
			// Show leaderboard
			final LeaderboardsClient lbClient = m_amazonGamesClient.getLeaderboardsClient();
			lbClient.showLeaderboardsOverlay();
		}
	}

	@Override
	public boolean isSignedInToGameServices() 
	{
		return isEnabled();
	}

	@Override
	public void signInGameServices(boolean autosignIn) 
	{
		super.signInGameServices(autosignIn);
		
		// After the base sign-in, opens the achievements overlay, which does nothing unless one of
		// the flags is set.
		showAchievements();
	}

	@Override
	public String getName() 
	{
		return "AMAZON_GAME_CIRCLE";
	}

	@Override
	public String getSignInMessage() 
	{
		return "GEN_TROPHY_AMAZONLOGIN";
	}

	@Override
	public boolean isAvailable() 
	{
		return isEnabled();
	}
	
	
	/**
	 * Built as a field initializer, so it exists before Initialize passes it to
	 * AmazonGamesClient.initialize.
	 */
	private AmazonGamesCallback m_amazonGamesCallback = new AmazonGamesCallback() {
        @Override
        public void onServiceReady() {
        	// The logged number is the ordinal of the SERVICE_CONNECTED constant, not a status
        	// received from the service.
        	Log.v(TAG, "onServiceReady: " + AmazonGamesStatus.SERVICE_CONNECTED.ordinal());
        	m_enabled = true;
        }

        @Override
        public void onServiceNotReady(final AmazonGamesStatus reason) {
        	Log.v(TAG, "GameCircle Initialization failed: " + reason);
			// Only SERVICE_NOT_OPTED_IN changes state. Any other reason leaves both flags as they
			// were.
			switch (reason) {
			case SERVICE_NOT_OPTED_IN:
				m_notOptedIn = true;
				break;
			default:
				break;
			}
        }
    };
    
    /**
     * Assigned by Initialize. The leaderboard methods use this field directly, while the
     * achievement methods go through AmazonGamesClient.getInstance with a null check.
     */
    private AmazonGames m_amazonGamesClient;
    private Activity m_rootActivity;
    private boolean m_useAchievements;
    private boolean m_useWhispersync;
    private boolean m_useLeaderboards;
    
}
