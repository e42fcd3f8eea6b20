/*
 * Extends the session-id callbacks with a success and a failure method for each of user info,
 * email login, Facebook login and Google login. Successes receive JSON objects and failures a
 * VolleyError.
 */
package com.zalvonex.zalvonex.netutils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface VolleyCallbackLogin extends VolleyCallback{
    void getUserInfo(JSONObject jsonObj);
    void login(JSONObject jsonObj);
    void facebookLogin(JSONObject jsonObj);
    void googleLogin(JSONObject jsonObj);

    void getUserInfoFailed(VolleyError error);
    void loginFailed(VolleyError error);
    void facebookLoginFailed(VolleyError error);
    void googleLoginFailed(VolleyError error);
}
