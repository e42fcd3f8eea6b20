/*
 * Adds password-change success, passed as JSON, and its failure to the session-id callbacks.
 */
package com.zalvonex.zalvonex.netutils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface VolleyCallbackChangePsw extends VolleyCallback {
    void changePassword(JSONObject jsonObj);
    void changePasswordFailed(VolleyError error);
}
