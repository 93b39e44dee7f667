/*
 * Sign-in goes one of two ways: silentSignIn reuses an earlier grant, while getSignInIntent starts
 * the interactive flow whose result Intent goes to handleSignInResult. Both build the client from
 * options that add the Drive file scope to the default sign-in. The account they yield is what
 * DriveServiceFactory.create needs.
 */
package lib.common.cloud.drive;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;

import app.ads.callback.Callback;

/**
 * Google sign-in with access to the files this app creates on Drive.
 */
public class GoogleSignInHelper {

    public static GoogleSignInOptions getSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                .build();
    }

    public static Intent getSignInIntent(Context context, GoogleSignInOptions options) {
        return GoogleSignIn.getClient(context, options).getSignInIntent();
    }

    /**
     * Signs in again without asking the user; both callbacks run on the main thread.
     */
    public static void silentSignIn(Context context, Callback<GoogleSignInAccount> onSignedIn, Runnable onFailed) {
        // The failure's exception is dropped, so onFailed learns only that silent sign-in did not
        // succeed.
        GoogleSignIn.getClient(context, getSignInOptions()).silentSignIn()
                .addOnSuccessListener(onSignedIn::onResult)
                .addOnFailureListener(e -> onFailed.run());
    }

    /**
     * Reads the result of the sign-in intent.
     */
    public static void handleSignInResult(Intent data, Callback<GoogleSignInAccount> onSignedIn, Callback<ApiException> onFailed) {
        try {
            // getResult throws ApiException when the Intent holds a failed sign-in, which routes
            // it to onFailed. Either callback runs on the calling thread.
            onSignedIn.onResult(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
        } catch (ApiException e) {
            onFailed.onResult(e);
        }
    }
}
