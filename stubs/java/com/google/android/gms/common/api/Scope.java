// Stand-in for Google Play services' Scope (play-services-base): an OAuth scope named by a string,
// asked for when signing in. Part of the Google Sign-In stand-in, see GoogleSignIn.
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
