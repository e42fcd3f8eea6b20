/*
 * A base callback pair reporting a session-id response or its Volley error.
 */
package com.zalvonex.zalvonex.netutils;

import com.android.volley.VolleyError;

public interface VolleyCallback {
    void getSessionId(String response);
    void getSessionIdFailed(VolleyError error);
}
