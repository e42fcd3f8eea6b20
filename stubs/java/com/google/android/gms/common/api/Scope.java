// Stand-in for Google Play services' Scope (play-services-base): an OAuth scope named by a string,
// asked for when signing in. The stand-in's sign-in service reads no options, so the name is not
// kept. Part of the Google Sign-In stand-in, see GoogleSignIn.
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String scopeUri) {
    }
}
