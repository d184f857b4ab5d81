package com.tellenia.Mantis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.PlusClient;

import java.util.ArrayList;
import java.util.List;

//*****************************************************************************
// GameServiceHelper - signs in to the Google Play games and Google+ clients
// and makes their calls for GooglePlayServices
//*****************************************************************************
public class GameServiceHelper
	implements GooglePlayServicesClient.ConnectionCallbacks,
				GooglePlayServicesClient.OnConnectionFailedListener
{
	private static final String TAG = "Mantis-GameServiceHelper";

	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;

	// Request codes of the sign-in resolution and of the games screens
	public static final int RC_RESOLVE = 9001;
	public static final int RC_UNUSED = 9002;

	public interface GameServiceListener {
		void onSignInSucceeded();
		void onSignInFailed(boolean silent);
	}

	private Activity m_activity;
	private GameServiceListener m_listener;
	private GooglePlayServices m_loadListener;
	private GamesClient m_gamesClient;
	private PlusClient m_plusClient;
	private List<GooglePlayServicesClient> m_clients = new ArrayList<GooglePlayServicesClient>();
	private boolean m_servicesEnabled = false;
	private boolean m_userInitiated = false;
	private boolean m_connecting = false;

	public GameServiceHelper(Activity activity)
	{
		m_activity = activity;
	}

	public boolean isGooglePlayAvailable()
	{
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_activity) == ConnectionResult.SUCCESS;
	}

	// setup - creates the clients that clientToUse names
	public void setup(GameServiceListener listener, GooglePlayServices loadListener, int clientToUse)
	{
		m_listener = listener;
		m_loadListener = loadListener;
		if ((clientToUse & CLIENT_GAMES) != 0) {
			m_gamesClient = new GamesClient(this, this);
			m_clients.add(m_gamesClient);
		}
		if ((clientToUse & CLIENT_PLUS) != 0) {
			m_plusClient = new PlusClient(this, this);
			m_clients.add(m_plusClient);
		}
	}

	// onStart - connects again the clients that onStop disconnected from a signed-in player
	public void onStart(Activity activity)
	{
		m_activity = activity;
		if (m_servicesEnabled) {
			beginAutoSignIn();
		}
	}

	public void onStop()
	{
		m_connecting = false;
		for (GooglePlayServicesClient client : m_clients) {
			client.disconnect();
		}
	}

	// onActivityResult - the sign-in resolution's result
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		if (requestCode == RC_RESOLVE) {
			if (responseCode == Activity.RESULT_OK) {
				connect();
			}
			else {
				m_listener.onSignInFailed(false);
			}
		}
	}

	public boolean getServicesEnabled()
	{
		return m_servicesEnabled;
	}

	public void setServicesEnabled(boolean enabled)
	{
		m_servicesEnabled = enabled;
	}

	public void beginAutoSignIn()
	{
		m_userInitiated = false;
		connect();
	}

	public void beginUserInitiatedSignIn()
	{
		m_userInitiated = true;
		connect();
	}

	private void connect()
	{
		m_connecting = !m_clients.isEmpty();
		for (GooglePlayServicesClient client : m_clients) {
			client.connect();
		}
	}

	public boolean areConnectionsPending()
	{
		return m_connecting;
	}

	// onConnected - sign-in succeeds once all the clients are connected
	public void onConnected(Bundle connectionHint)
	{
		for (GooglePlayServicesClient client : m_clients) {
			if (!client.isConnected()) {
				return;
			}
		}
		if (m_connecting) {
			m_connecting = false;
			m_listener.onSignInSucceeded();
		}
	}

	// onConnectionFailed - the user's sign-in resolves the failure, an auto
	// sign-in fails silently
	public void onConnectionFailed(ConnectionResult result)
	{
		Log.d(TAG, "onConnectionFailed: " + result.getErrorCode());
		if (!m_connecting) {
			return;
		}
		m_connecting = false;
		if (m_userInitiated && result.hasResolution()) {
			result.startResolutionForResult(m_activity, RC_RESOLVE);
		}
		else {
			m_listener.onSignInFailed(!m_userInitiated);
		}
	}

	// loadMe - the player and the player's achievements
	public void loadMe()
	{
		if (isGamesConnected()) {
			Log.d(TAG, "loadMe: " + getPlayerID());
			m_gamesClient.loadAchievements(m_loadListener);
		}
	}

	// loadFriends - the people in the player's circles
	public void loadFriends()
	{
		if (m_plusClient != null && m_plusClient.isConnected()) {
			m_plusClient.loadVisiblePeople(m_loadListener, null);
		}
	}

	public void awardAchievement(String id)
	{
		if (isGamesConnected()) {
			m_gamesClient.unlockAchievement(id);
		}
	}

	public void showAchievements()
	{
		if (isGamesConnected()) {
			m_activity.startActivityForResult(m_gamesClient.getAchievementsIntent(), RC_UNUSED);
		}
	}

	public void uploadToLeaderboard(String id, long score)
	{
		if (isGamesConnected()) {
			m_gamesClient.submitScore(id, score);
		}
	}

	public void showLeaderboard(String id)
	{
		if (isGamesConnected()) {
			m_activity.startActivityForResult(m_gamesClient.getLeaderboardIntent(id), RC_UNUSED);
		}
	}

	public String getPlayerDisplayName()
	{
		Player player = getPlayer();
		return player != null ? player.getDisplayName() : "";
	}

	public String getPlayerID()
	{
		Player player = getPlayer();
		return player != null ? player.getPlayerId() : "";
	}

	private Player getPlayer()
	{
		return isGamesConnected() ? m_gamesClient.getCurrentPlayer() : null;
	}

	private boolean isGamesConnected()
	{
		return m_gamesClient != null && m_gamesClient.isConnected();
	}
}
