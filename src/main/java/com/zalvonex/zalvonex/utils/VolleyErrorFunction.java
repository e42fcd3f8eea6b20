/*
 * Callback that receives a Volley request error through run().
 */
package com.zalvonex.zalvonex.utils;

import com.android.volley.VolleyError;

public interface VolleyErrorFunction {
    void run(VolleyError error);
}
