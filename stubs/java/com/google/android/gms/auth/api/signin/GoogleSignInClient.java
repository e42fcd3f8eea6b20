// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth): builds the intent that asks
// the device's sign-in service for an account, and signs out. Part of the Google Sign-In stand-in,
// see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** The request to the sign-in service: action {@link GoogleSignIn#ACTION_SIGN_IN}. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public void signOut() {
        GoogleSignIn.lastAccount = null;
    }
}
