/*
 * Single-method callback that receives one org.json JSONObject.
 */
package com.zalvonex.zalvonex.utils;

import org.json.JSONObject;

public interface JsonFunction {
    public void run(JSONObject arg);
}
