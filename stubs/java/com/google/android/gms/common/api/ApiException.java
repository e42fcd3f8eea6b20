// Stand-in for Google Play services' ApiException (play-services-base): a failed call with its status
// code, e.g. 12501 when the sign-in was cancelled. Part of the Google Sign-In stand-in, see GoogleSignIn.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;
    private final String statusMessage;

    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + statusMessage);
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
