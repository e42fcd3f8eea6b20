/*
 * Adds registration success, passed as a JSON object, and its VolleyError failure to the
 * session-id callbacks.
 */
package com.zalvonex.zalvonex.netutils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface VolleyCallbackRegister extends VolleyCallback {
    void register(JSONObject jsonObj);
    void registerFailed(VolleyError error);
}
