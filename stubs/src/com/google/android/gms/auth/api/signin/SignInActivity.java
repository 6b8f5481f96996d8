// Stand-in for Google's account picker: signs in the user set with setUser, else answers cancel.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_FAILED = 12500;

    private static String userEmail;
    private static String userName;
    private static int codes;

    /** The Google user who signs in when asked; null email = nobody (the picker is cancelled). */
    public static void setUser(String email, String name) {
        userEmail = email;
        userName = name;
        GoogleSignIn.lastAccount = null; // the device now has this user only
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (userEmail == null) {
            System.out.println("[Google Sign-In] no user: cancelled");
            setResult(RESULT_CANCELED, new Intent().putExtra("status", SIGN_IN_CANCELLED));
        } else {
            // The code comes from the client id and a counter, not from Google.
            String code = "4/" + getIntent().getStringExtra("serverClientId") + "-" + (++codes);
            System.out.println("[Google Sign-In] signed in " + userEmail);
            setResult(RESULT_OK, new Intent().putExtra("email", userEmail).putExtra("name", userName).putExtra("serverAuthCode", code));
        }
        finish();
    }
}
