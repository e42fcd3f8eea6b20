/*
 * Adds password-reset success, passed as a JSON object, and its VolleyError failure to the
 * session-id callbacks.
 */
package com.zalvonex.zalvonex.netutils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface VolleyCallbackResetPsw extends VolleyCallback {
    void resetPassword(JSONObject jsonObj);
    void resetPasswordFailed(VolleyError error);
}
