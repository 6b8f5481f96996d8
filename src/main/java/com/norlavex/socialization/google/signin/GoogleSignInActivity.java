/*
 * Runs one Google sign-in and reports it to the static GoogleSignInHelper.googleSignInCallback.
 * onCreate builds a client that asks for a server auth code for the helper's web client id plus
 * the email, may sign out first, then either reuses the last signed-in account or opens the Google
 * picker. The reused account and a successful picker result both go through onSignedIn, which sets
 * the Google flag, starts the achievement helper, calls onSuccess and finishes. A failed picker
 * result calls onCancel or onError and then finishes. A null callback skips the report but not the
 * finish.
 */
package com.norlavex.socialization.google.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.socialization.google.games.GoogleGamesHelper;

/**
 * Signs in with Google (extras loginMode, isNeedLogout), answers GoogleSignInHelper.googleSignInCallback and finishes.
 * In LOGIN_MODE_IMMEDIATENESS an account that is still signed in is used without the account picker.
 */
public class GoogleSignInActivity extends Activity {

    /**
     * Request code for the picker; onActivityResult ignores results that carry any other code.
     */
    private static final int REQUEST_SIGN_IN = 9002;
    private static final int SIGN_IN_CANCELLED = 12501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int loginMode = getIntent().getIntExtra("loginMode", GoogleSignInHelper.LOGIN_MODE_NORMAL);
        boolean isNeedLogout = getIntent().getBooleanExtra("isNeedLogout", false);

        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(GoogleSignInHelper.getInstance().getWebClientId()).requestEmail().build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, options);
        if (isNeedLogout) {
            client.signOut();
        }

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // Reuse also needs a server auth code, since onSuccess passes it on; an account without
        // one goes to the picker, as in normal mode.
        if (loginMode == GoogleSignInHelper.LOGIN_MODE_IMMEDIATENESS && account != null && account.getServerAuthCode() != null) {
            onSignedIn(account);
            return;
        }
        startActivityForResult(client.getSignInIntent(), REQUEST_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests leave the activity open.
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        try {
            // getResult rethrows a failed sign-in as ApiException, and its status code picks the
            // callback below.
            onSignedIn(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
        } catch (ApiException e) {
            AGSTester.printDebug("[GoogleSignInActivity - onActivityResult():statusCode = " + e.getStatusCode() + "]");
            if (GoogleSignInHelper.googleSignInCallback != null) {
                // Only the SIGN_IN_CANCELLED status counts as a cancel; every other status is
                // reported as an error.
                if (e.getStatusCode() == SIGN_IN_CANCELLED) {
                    GoogleSignInHelper.googleSignInCallback.onCancel();
                } else {
                    GoogleSignInHelper.googleSignInCallback.onError();
                }
            }
            finish();
        }
    }

    private void onSignedIn(GoogleSignInAccount account) {
        AGSTester.printDebug("[GoogleSignInActivity - onSignedIn():email = " + account.getEmail() + "]");
        // The flag and both achievement calls run before onSuccess, in this order.
        AGSHelper.getInstance().setSignInWithGoogle(true);
        GoogleGamesHelper.getInstance().initAchievement();
        GoogleGamesHelper.getInstance().signInAchievement();
        if (GoogleSignInHelper.googleSignInCallback != null) {
            GoogleSignInHelper.googleSignInCallback.onSuccess(account.getServerAuthCode(), account.getEmail(), account.getDisplayName());
        }
        finish();
    }

}
