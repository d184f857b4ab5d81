/*
 * Defines the default game-services object that the app drives for lifecycle hooks, sign-in,
 * achievements, leaderboards and player identity. The defaults do nothing: lifecycle and
 * leaderboard calls only log, and the queries report not signed in, not signing in and not
 * available, with empty names, IDs and messages. The exception is areAchievementsEnabled, which
 * reports true. Subclasses override these methods for a concrete platform and report results back
 * through the native methods such as signInSuccessful, signInFailed, addFriend and
 * updateAchievement. onCreate sets up the native layer and onDestroy cleans it up, so those two
 * calls bracket the object's use.
 */
package com.tellenia.Mantis;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tellenia.PureChess.MantisWrapper;

//*****************************************************************************
// GameServices
//*****************************************************************************
public class GameServices {

	public static final String TAG = "GameServices";
	
	/**
	 * Kept for subclasses, which reach it through getBaseActivity.
	 */
	private Activity m_baseActivity = null;

	public GameServices(Activity activity) 
	{
		m_baseActivity = activity;
	}
	
	//*****************************************************************************
	// getName
	//*****************************************************************************
	public String getName() {
		// Platform name for the default object; the Google Play subclass returns "GOOGLE_PLAY"
		// instead.
		return "INVALID";
	}
	
	//*****************************************************************************
	// getBaseActivity
	//*****************************************************************************
	protected Activity getBaseActivity() {
		return m_baseActivity;
	}
	
		
	/**
	 * Called from onCreate, and its counterpart nativeCleanUp from onDestroy.
	 */
	public native void nativeInitialize();
	public native void nativeCleanUp();
		
	/**
	 * Hands one friend to native code; the Google Play subclass calls it once per loaded person,
	 * passing an empty email when it cannot choose an address.
	 */
	public native void addFriend(String name, String id, String email);

	public native void signInSuccessful();
	/**
	 * silent is passed through unchanged from the platform's sign-in failure callback.
	 */
	public native void signInFailed(boolean silent);
	public native void setTriggeredByNotification();
	
	/**
	 * Reports one achievement's unlock state keyed by an integer index, not a string ID; the
	 * Google Play subclass passes the position in its loaded buffer.
	 */
	protected native void updateAchievement( int int_id, boolean unlocked );
	protected native int 	getNumAchievements();
		
	//*****************************************************************************
	// onCreate
	//*****************************************************************************
    public void onCreate() 
    {
    	Log.d(TAG, "onCreate");
    	// Native setup must run here, before any of the native callbacks above are used.
    	nativeInitialize();		
    }

    //*****************************************************************************
	// onStart
	//*****************************************************************************
    public void onStart() {
    	Log.d(TAG, "onStart");
        
    }
    
    //*****************************************************************************
   	// onStop
   	//*****************************************************************************
    public void onStop() {
    	Log.d(TAG, "onStop");
    }

    //*****************************************************************************
	// onPause
	//*****************************************************************************
    public void onPause() {
    	Log.d(TAG, "onPause");
    }

    //*****************************************************************************
	// onResume
	//*****************************************************************************
    public void onResume() {
    	Log.d(TAG, "onResume");
    }

    //*****************************************************************************
	// onDestroy
	//*****************************************************************************
    public void onDestroy() {
    	Log.d(TAG, "onDestroy");
    	// Pairs with nativeInitialize in onCreate.
    	nativeCleanUp();		
    	
    }
   
    //*****************************************************************************
  	// onActivityResult
  	//*****************************************************************************
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The base only logs; the Google Play subclass forwards the result to its helper after
    	// calling this.
    	Log.d(TAG, "onActivityResult");
    }
  	
	//*****************************************************************************
	// areAchievementsEnabled
	//*****************************************************************************
	public boolean areAchievementsEnabled() { 
		// Returns true with no conditions; the Google Play subclass ties it to its helper's
		// enabled flag instead.
		return true; 
	}

	//*****************************************************************************
	// awardAchievement
	//*****************************************************************************
	public void awardAchievement(String achID, String platformID) {
		// achID is only logged here, and platformID is ignored; the Google Play subclass sends
		// platformID alone.
		Log.d(TAG, "Awarding achievement: " + achID);
	}
	
	//*****************************************************************************
	// showAchievements
	//*****************************************************************************
	public void showAchievements() { }
	
		
	//*****************************************************************************
	// signInGameServices - game service implementation may do nothing with it,
	// as apps may support multiple platforms (e.g. Google Play), and may 
	// only care about the others
	//*****************************************************************************
	public void  signInGameServices(boolean autosignIn) 
	{
		Log.d(TAG, "signInGameServices: autosignIn=" + autosignIn);
	}
	
	//*****************************************************************************
	// isSignedInToGameServices
	//*****************************************************************************
	public boolean isSignedInToGameServices() 
	{
		// No platform means never signed in; subclasses report their own state.
		return false;
	}

	//*****************************************************************************
	// post score to leader board
	//*****************************************************************************
	public void uploadToLeaderboard(String leaderboardID, long score) 
	{
		Log.d(TAG, "uploadToLeaderboard: " + leaderboardID + ", score: " + score);
	}
	
	//*****************************************************************************
	// show leader board
	//*****************************************************************************
	public void showLeaderboard(String id) 
	{
		Log.d(TAG, "showLeaderboard: " + id);
		
	}

	
	//*****************************************************************************
	// displaySignInMessage
	//*****************************************************************************
	public void  displaySignInMessage(String s)
	{
		// Unlike the other defaults, this has a visible effect: the text is shown as a toast
		// through MantisWrapper.
		MantisWrapper.showToastNotification(s);
	}
	
	//*****************************************************************************
	// getSignInMessage
	// called to get the game service login prompt text
	//*****************************************************************************
	public String getSignInMessage() { return "";}
	
	/**
	 * Both identity getters return empty strings when no platform is present; the Google Play
	 * subclass asks its helper.
	 */
	public String getPlayerDisplayName() {return "";}
	public String getPlayerID() {return "";}
	
	/**
	 * Reports false by default; the Google Play subclass reports true while its helper has
	 * connections pending.
	 */
	public boolean isSigningIn() { return false; }

	public boolean isAvailable() { return false; }

	/**
	 * Package-private fallback text; GooglePlayServices overrides it and uses it from
	 * getSignInMessage when Google Play is unavailable.
	 */
	String getServiceNotAvailableMessage() { 
		return "";
	}

}
