/*
 * Connects the generic game-services layer to Google Play games and Google+ through a
 * GameServiceHelper created in the constructor, which is set up only when Google Play is
 * available. Lifecycle calls, activity results, sign-in requests, leaderboards and achievement
 * display are forwarded to the helper. The helper reports back through onSignInSucceeded and
 * onSignInFailed, and this class also receives loaded achievements and people as listener
 * callbacks. The helper's services-enabled flag is the shared state: sign-in success sets it,
 * failure clears it, and areAchievementsEnabled and isSignedInToGameServices both read it. Loaded
 * data goes to native code one item at a time, through updateAchievement or addFriend.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.List;

public class GooglePlayServices
	extends GameServices
	implements GameServiceHelper.GameServiceListener,
				OnAchievementsLoadedListener,
				PlusClient.OnPeopleLoadedListener
{
	private static final String TAG = "Mantis-GooglePlayServices";
	
	/**
	 * Assigned in the constructor even when Google Play is unavailable; only setup is skipped in
	 * that case, so isAvailable and getSignInMessage can still query it.
	 */
	protected GameServiceHelper	m_gameServiceHelper;	// base gaming helper.
	
	
	//*****************************************************************************
	// GooglePlayServices
	//*****************************************************************************
	public GooglePlayServices(
		Activity activity,
		int clientToUse) 
	{
		super(activity);

		Log.d(TAG, ": Created");
		m_gameServiceHelper = new GameServiceHelper(activity);
		
		// This object is passed for both listener arguments, and clientToUse is passed through
		// unchanged.
		if( m_gameServiceHelper.isGooglePlayAvailable()){
			m_gameServiceHelper.setup(this, this, clientToUse);
		}
	}

	@Override
	//*****************************************************************************
	// getName
	//*****************************************************************************
	public String getName() {
		return "GOOGLE_PLAY";
	}
	
	//*****************************************************************************
	// onStart
	//*****************************************************************************
    public void onStart() {
    	super.onStart();
        
        if (m_gameServiceHelper != null) {
        	// sign in to google games.
        	
        	m_gameServiceHelper.onStart(getBaseActivity());
    	}
    }
     
    //*****************************************************************************
   	// onStop
   	//*****************************************************************************
    public void onStop() {
    	super.onStop();
    	
    	if(m_gameServiceHelper != null) {
    		m_gameServiceHelper.onStop();
    	}
    }

    //*****************************************************************************
   	// onActivityResult
   	//*****************************************************************************
     public void onActivityResult(int requestCode, int responseCode, Intent intent) {
     	super.onActivityResult(requestCode, responseCode, intent);
     	
     	if(m_gameServiceHelper != null) {
     		m_gameServiceHelper.onActivityResult(requestCode, responseCode, intent);
     	}
     }
    
    //*****************************************************************************
	// areAchievementsEnabled
	//*****************************************************************************
	public boolean areAchievementsEnabled() { 
		
		// Reads the flag that a successful sign-in sets and a failed one clears, so a failed
		// sign-in turns achievements off.
		return m_gameServiceHelper != null ? m_gameServiceHelper.getServicesEnabled() : false;
	}

	//*****************************************************************************
	// awardAchievement
	//*****************************************************************************
	public void awardAchievement(String achID, String platformID) { 
		
		if(m_gameServiceHelper != null && areAchievementsEnabled()) { 
			// Only platformID reaches the helper; achID is not used past the enabled check.
			m_gameServiceHelper.awardAchievement(platformID);
		}
	}
	
	//*****************************************************************************
	// onAchievementsLoaded
	//*****************************************************************************
	@Override
	public void onAchievementsLoaded(int status, AchievementBuffer buffer) {
		int numAchievements = buffer.getCount();

		Log.d(TAG, "onAchievementsLoaded: " + numAchievements + " loaded");		
		
		for (int n=0; n<numAchievements; n++) {
			Achievement a = buffer.get(n);
			// Any state other than unlocked, such as revealed or hidden, is reported to native
			// code as locked.
			boolean unlocked = a.getState() == Achievement.STATE_UNLOCKED;
			
			// Add item name/unlock state to list.				
			Log.d(TAG, "Updating Achievement: " + a.getName() + ", unlock status: " + unlocked); 
			// The buffer position serves as the achievement ID, so the third achievement loaded is
			// sent as 2.
			updateAchievement(n, unlocked);			
		}
		// Closed after the loop so the buffer's data is released; no Achievement taken from it is
		// kept past this point.
		buffer.close();
	}
	
	//*****************************************************************************
	// showAchievements
	//*****************************************************************************
	public void showAchievements() 
	{ 
		if(m_gameServiceHelper != null) {
			m_gameServiceHelper.showAchievements();
		}	
	}

	//*****************************************************************************
	// onPeopleLoaded
	//*****************************************************************************
	@Override
	public void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken) 
	{
		Log.d(TAG, "onPeopleLoaded: status " + status.getErrorCode());
		int numFriends = personBuffer.getCount();
		Log.d(TAG, "onPeopleLoaded: " + numFriends + " loaded");
		
		for( int i = 0; i < numFriends; ++i) {
			Person friend = personBuffer.get(i);
			if( friend != null ) {
				String name = friend.getDisplayName();
				String id = friend.getId();
				// Stays empty unless the loop below picks an address.
				String email = "";
				
				if( friend.hasEmails()) {
					List<Person.Emails> emails = friend.getEmails();
					int numEmails = emails.size();
					Log.d(TAG, "num email addresses: "+numEmails);
					for( Person.Emails e : emails) {
						// Takes the primary address, or the only address when there is exactly
						// one; with two addresses and neither primary, email stays empty.
						if( e.isPrimary() || numEmails == 1) {
							email = e.getValue();
							break;
						}
					}
				}
				Log.d(TAG, "Adding friend: "+name+", id: "+id+", email: "+email);
				addFriend(name, id, email);
			}
		}
		// Closed only after every person has been passed on through addFriend.
		personBuffer.close();
	}
	
	//*****************************************************************************
	// onSignInFailed
	//*****************************************************************************
	public void onSignInFailed(boolean silent) 
	{
		Log.d(TAG, ": Google Play Services sign in failed");
		if(m_gameServiceHelper != null) 
		{
			// Native code hears of the failure before the enabled flag is cleared.
			signInFailed(silent);
			m_gameServiceHelper.setServicesEnabled(false);
		}
		Log.d(TAG, ": Google Play Services sign in failed POST");
	}
	
	
	
	//*****************************************************************************
	// onSignInSucceeded
	// - called when game servies sign in has succeeded, now we request 
	// some additional info from the server
	//*****************************************************************************
	public void onSignInSucceeded() 
	{
		Log.d(TAG, ": Google Play Services sign in succeeded");
		if(m_gameServiceHelper != null) 
		{
			// Order matters here: native code is told first, then the enabled flag is set, and
			// only then are the player's own data and friends requested.
			signInSuccessful();
			m_gameServiceHelper.setServicesEnabled(true);
		
			m_gameServiceHelper.loadMe();
			m_gameServiceHelper.loadFriends();
		}
	}
	
	//*****************************************************************************
	// signInGameServices
	//*****************************************************************************
	public void signInGameServices(boolean autosignIn) 
	{
		super.signInGameServices(autosignIn);
		
		if(m_gameServiceHelper != null) {
			
			// true starts the helper's automatic attempt; false starts a sign-in the user asked
			// for.
			if( autosignIn) {
				m_gameServiceHelper.beginAutoSignIn();
			}
			else {
			   m_gameServiceHelper.beginUserInitiatedSignIn();
			}	
		}
	}

	//*****************************************************************************
	// isSignedInToGameServices
	//*****************************************************************************
	public boolean isSignedInToGameServices() 
	{
		// Reads the same flag as areAchievementsEnabled, so the two always agree.
		return m_gameServiceHelper != null ? m_gameServiceHelper.getServicesEnabled() : false;
	}

	//*****************************************************************************
	// uploadToLeaderboard
	//*****************************************************************************
	public void uploadToLeaderboard(String leaderboardID, long score) 
	{
		// The base only logs; the upload itself goes through the helper.
		super.uploadToLeaderboard(leaderboardID, score);
		
		if(m_gameServiceHelper != null) {
			m_gameServiceHelper.uploadToLeaderboard(leaderboardID, score);
		}
	}
	
	//*****************************************************************************
	// showLeaderboard
	//*****************************************************************************
	public void showLeaderboard(String id) {
		super.showLeaderboard(id);
		
		if(m_gameServiceHelper != null) {
			m_gameServiceHelper.showLeaderboard(id);
		}
	}

	//*****************************************************************************
	// getSignInMessage
	//*****************************************************************************
	public String getSignInMessage() 
	{
		// Returns a string key rather than display text: the Google Play login prompt key when
		// Play is available, otherwise the not-available key.
		return m_gameServiceHelper != null && m_gameServiceHelper.isGooglePlayAvailable() ? "GEN_TROPHY_GOOGLEPLAYLOGIN" : getServiceNotAvailableMessage();
	}
	
	//*****************************************************************************
	// getServiceNotAvailableMessage
	//*****************************************************************************
	String getServiceNotAvailableMessage()
	{
		// Overrides the package-private base method, so getSignInMessage picks up this key.
		return "CHESS_UI_MISC_GOOGLEPLAY-NOTAVAILABLE";
		
	}	
	
	//*****************************************************************************
	// getPlayerDisplayName
	//*****************************************************************************
	public String getPlayerDisplayName() {
		return m_gameServiceHelper != null ? m_gameServiceHelper.getPlayerDisplayName() : "";
			
	}
	//*****************************************************************************
	// getPlayerID
	//*****************************************************************************
		public String getPlayerID() {
			return m_gameServiceHelper != null ? m_gameServiceHelper.getPlayerID() : "";
		}
	
	//*****************************************************************************
	// isSigningIn
	//*****************************************************************************
	public boolean isSigningIn()
	{
		// Signing in is reported for as long as the helper has connections pending.
		return m_gameServiceHelper != null ? m_gameServiceHelper.areConnectionsPending() : false;
	}

	//*****************************************************************************
	// isAvailable
	//*****************************************************************************
	public boolean isAvailable()
	{
		// The same availability test that decided in the constructor whether the helper was set
		// up.
		return m_gameServiceHelper != null && m_gameServiceHelper.isGooglePlayAvailable();
	}
}
