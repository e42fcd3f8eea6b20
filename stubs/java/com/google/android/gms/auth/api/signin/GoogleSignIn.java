// Stand-in for Google Sign-In (play-services-auth), whose real answer can't be built here: the sign-in
// intent of GoogleSignInClient.getSignInIntent() is answered by whatever plays the device's sign-in
// service, with the account's server auth code as the String extra EXTRA_SERVER_AUTH_CODE
// ("com.google.android.gms.auth.SERVER_AUTH_CODE") of the result intent. No answer (null data, or no
// code in it) gives an ApiException with the cancel status 12501.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.auth.SERVER_AUTH_CODE";
    static final int SIGN_IN_CANCELLED = 12501;

    /** Kept until the next sign-out, as the service keeps the signed-in account. */
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String code = data == null ? null : data.getStringExtra(EXTRA_SERVER_AUTH_CODE);
        if (code == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in action cancelled"));
        }
        lastAccount = new GoogleSignInAccount(code);
        return Task.forResult(lastAccount);
    }
}
