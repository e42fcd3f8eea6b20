// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth): the signed-in account, of
// which the app reads only the server auth code. Part of the Google Sign-In stand-in, see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String serverAuthCode;

    GoogleSignInAccount(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
