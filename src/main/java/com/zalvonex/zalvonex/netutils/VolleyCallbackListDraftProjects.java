/*
 * A success-or-error callback pair for a JSON array that, unlike the others, does not extend
 * VolleyCallback.
 */
package com.zalvonex.zalvonex.netutils;

import com.android.volley.VolleyError;

import org.json.JSONArray;

public interface VolleyCallbackListDraftProjects{
    public void listProjectsSucceed(JSONArray jsonArray);
    public void listProjectsFailed(VolleyError error);
}
