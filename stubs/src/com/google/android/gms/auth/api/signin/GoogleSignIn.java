// Stand-in for Google Sign-In (sign-in service): the account picker (SignInActivity) signs in only the user a run or test has set.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * Ignores the context and reads a static field, unlike Google Sign-In, which reads the account
     * stored on the device.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, new ApiException(SignInActivity.SIGN_IN_FAILED));
        }
        if (data.getStringExtra("email") == null) {
            return new Task<>(null, new ApiException(data.getIntExtra("status", SignInActivity.SIGN_IN_FAILED)));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra("email"), data.getStringExtra("name"), data.getStringExtra("serverAuthCode"));
        return new Task<>(lastAccount, null);
    }
}
