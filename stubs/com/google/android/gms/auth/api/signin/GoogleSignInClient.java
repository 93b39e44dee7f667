// Stand-in for Google Sign-In (no Play services here): the sign-in intent and silent sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The host answers it with an activity result: see GoogleSignIn.getSignedInAccountFromIntent.
     */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("scopes", options.getScopes().toString());
    }

    /**
     * Succeeds with the account that last signed in, else fails with SIGN_IN_REQUIRED.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.lastAccountTask();
    }
}
