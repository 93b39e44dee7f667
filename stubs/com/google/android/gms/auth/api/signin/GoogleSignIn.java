// Stand-in for Google Sign-In (no Play services here). The sign-in activity's result carries the
// chosen account under AccountManager.KEY_ACCOUNT_NAME (and its token under KEY_AUTHTOKEN); that
// account is remembered for silent sign-in. A result without one fails with ApiException.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;
    private static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        lastAccount = new GoogleSignInAccount(email, data.getStringExtra(AccountManager.KEY_AUTHTOKEN));
        return Tasks.forResult(lastAccount);
    }

    static Task<GoogleSignInAccount> lastAccountTask() {
        if (lastAccount == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(lastAccount);
    }
}
