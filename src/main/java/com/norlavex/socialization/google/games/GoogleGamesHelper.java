/*
 * Singleton that wraps one GoogleApiClient for Play Games achievements. The calls depend on a
 * fixed order: checkState reads the games APP_ID from app metadata and keeps the activity;
 * initAchievement builds the client once; signInAchievement connects it only when AGSHelper
 * reports a Google sign-in. Only after that connection do unlock, increment, open, sign-out and
 * disconnect act. A connection failure can start a resolution screen with request code 9001, and
 * onActivityResult uses that code to connect again.
 */
package com.norlavex.socialization.google.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.ResUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

/**
 * *******************************************************************
 * @fileName: GoogleGamesHelper
 * *******************************************************************
 */
public class GoogleGamesHelper {
	private static GoogleGamesHelper instance = null;

	private GoogleApiClient achievementApiClient;
	/**
	 * Activity taken from the last successful checkState. It is used to build the client, to
	 * resolve connection failures and to open the achievements screen, so the singleton holds on
	 * to it.
	 */
	private Activity activity;
	/**
	 * Set once the client is built and never cleared, so the client is built at most once.
	 */
	private boolean isInitAchievement = false;

	private boolean checkState = false;

	private String googleGamesAppId = null;

	// Construct
	private GoogleGamesHelper() {
		achievementApiClient = null;
		activity = null;
		isInitAchievement = false;
		checkState = false;

		googleGamesAppId = null;
	}

	// Singleton pattern
	public synchronized static GoogleGamesHelper getInstance() {
		if (instance == null) {
			instance = new GoogleGamesHelper();
		}

		return instance;
	}

	// Check state
	public void checkState(Activity _activity) {
		googleGamesAppId = AppUtil.getAppMeta(_activity).getString("com.google.android.gms.games.APP_ID", null);
		// A missing or empty APP_ID disables every method. In that case the stored activity is
		// left as it was.
		if (TextUtils.isEmpty(googleGamesAppId)) {
			AGSTester.printDebug("[GoogleGamesHelper - checkState():resultCode = 1]");
			checkState = false;
			return;
		}

		AGSTester.printDebug("[GoogleGamesHelper - checkState():resultCode = 0]");

		activity = _activity;
		checkState = true;
	}

	// Disconnect achievement
	public void disconnectAchievement() {
		if (isReady() == false)
			return;

		// Each achievement action has the same guards: it needs a ready helper, a built client and
		// a live connection, and otherwise returns silently.
		if (!isInitAchievement || !isSignInAchievement())
			return;

		achievementApiClient.disconnect();
	}

	// Increment achievement
	public void incrementAchievement(String id, int value) {
		if (isReady() == false)
			return;

		if (!isInitAchievement || !isSignInAchievement())
			return;

		Games.Achievements.increment(achievementApiClient, id, value);
	}

	// Init
	public void initAchievement() {
		if (isReady() == false)
			return;

		// Later calls do nothing because the client already exists, which keeps a single set of
		// callbacks registered.
		if (achievementApiClient == null) {
			achievementApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
				@Override
				public void onConnected(Bundle connectionHint) {
					Player curPlayer = Games.Players.getCurrentPlayer(achievementApiClient);

					// The current player can be null, and is then logged as the text "null".
					String displayName = (curPlayer == null ? "null" : curPlayer.getDisplayName());
					AGSTester.printDebug("[ConnectionCallbacks - onConnected():displayName = " + displayName + "]");
				}

				@Override
				public void onConnectionSuspended(int cause) {
					AGSTester.printDebug("[ConnectionCallbacks - onConnectionSuspended()]");

					// A suspended connection is reconnected straight away on the same client.
					achievementApiClient.connect();
				}
			}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
				@Override
				public void onConnectionFailed(ConnectionResult result) {
					int errCode = result.getErrorCode();

					AGSTester.printDebug("[ConnectionCallbacks - onConnectionFailed():errCode = " + errCode);
					AGSTester.printDebug("[ConnectionCallbacks - onConnectionFailed():errMessage = " + result.getErrorMessage());

					// Hands the failure to BaseGameUtils together with request code 9001 and the
					// signin_other_error string resource. When the resolution screen returns,
					// onActivityResult checks the same code.
					if (!BaseGameUtils.resolveConnectionFailure(activity, achievementApiClient, result, 9001, ResUtil.getStringId(activity, "signin_other_error"))) {

					}
				}
			}).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();

			isInitAchievement = true;
		}
	}

	// Whether init or not
	public boolean isInitAchievement() {
		return isInitAchievement;
	}

	// Get ready state
	public boolean isReady() {
		return checkState;
	}

	// Whether sign in or not
	public boolean isSignInAchievement() {
		// True only while the client exists and is connected; this is the gate for every
		// achievement action.
		return (achievementApiClient != null && achievementApiClient.isConnected());
	}

	// Response sign-in
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (isReady() == false)
			return;

		if (!isInitAchievement)
			return;

		// Only request code 9001 is handled here. The 5001 used by openAchievement and all other
		// codes are ignored.
		if (requestCode == 9001) {
			// A cancelled or failed sign-in leaves the client disconnected.
			if (resultCode == Activity.RESULT_OK)
				achievementApiClient.connect();
		}
	}

	// Open achievement
	public void openAchievement() {
		if (isReady() == false)
			return;

		if (!isInitAchievement || !isSignInAchievement())
			return;

		if (activity != null)
			activity.startActivityForResult(Games.Achievements.getAchievementsIntent(achievementApiClient), 5001);
	}

	// Sign in achievement
	public void signInAchievement() {
		if (isReady() == false)
			return;

		// Returns early when the client is already connected, so a connect call is never repeated.
		if (!isInitAchievement || achievementApiClient == null || achievementApiClient.isConnected())
			return;

		// The client connects only for users who signed in with Google through AGSHelper. Other
		// users stay disconnected, and every achievement call then does nothing.
		if (AGSHelper.getInstance().isSignInWithGoogle()) {
			achievementApiClient.connect();
		}
	}

	// Sign out achievement
	public void signOutAchievement() {
		if (isReady() == false)
			return;

		if (!isInitAchievement || !isSignInAchievement())
			return;

		// Sign-out goes through the connected client, so it runs before disconnect.
		Games.signOut(achievementApiClient);

		achievementApiClient.disconnect();
	}

	// Unlock achievement
	public void unlockAchievement(String id) {
		if (isReady() == false)
			return;

		if (!isInitAchievement || !isSignInAchievement())
			return;

		Games.Achievements.unlock(achievementApiClient, id);
	}
}
