// Stand-in for Google Play Games (legacy GoogleApiClient API): the player is the signed-in Google account; achievements are kept in memory and printed.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final PlayersApi Players = new PlayersApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    /**
     * Only prints and leaves the Google account signed in, unlike Play Games, which signs the
     * player out.
     */
    public static void signOut(GoogleApiClient client) {
        System.out.println("[Play Games] signed out");
    }

    public static class PlayersApi {
        public Player getCurrentPlayer(GoogleApiClient client) {
            final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
            return client.isConnected() && account != null ? account::getDisplayName : null;
        }
    }

    public static class AchievementsApi {
        /** Steps of each achievement the player has made progress on; unlocked ones hold -1. */
        public final Map<String, Integer> progress = new HashMap<>();

        /**
         * Stores the unlock in this map only, where Play Games saves it to the player's account.
         */
        public void unlock(GoogleApiClient client, String id) {
            if (client.isConnected()) {
                progress.put(id, -1);
                System.out.println("[Play Games] achievement unlocked: " + id);
            }
        }

        public void increment(GoogleApiClient client, String id, int steps) {
            if (client.isConnected() && progress.getOrDefault(id, 0) >= 0) {
                progress.put(id, progress.getOrDefault(id, 0) + steps);
                System.out.println("[Play Games] achievement " + id + ": " + progress.get(id) + " steps");
            }
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putExtra("achievements", progress.toString());
        }
    }
}
