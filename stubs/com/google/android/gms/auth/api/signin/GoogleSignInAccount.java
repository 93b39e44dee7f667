// Stand-in for Google Sign-In (no Play services here): the signed-in Google account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
