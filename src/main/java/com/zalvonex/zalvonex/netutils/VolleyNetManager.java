/*
 * Wraps each back-end endpoint as a method that fills form parameters or a JSON body and passes
 * them to send. send builds one Volley StringRequest, parses the reply text as JSON and routes it
 * to the caller's success step or failure method. One RequestQueue, made by the first getInstance
 * call, carries every request. Calls given a session id, such as the one getSessionId returns, put
 * it in the Authorization header.
 */
package com.zalvonex.zalvonex.netutils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvonex.zalvonex.utils.WebAPI;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Volley client, the same back end as NetManager. Every URL is built from
 * WebAPI.BASE_URL when the request is sent, so the server dialog takes effect at once. Replies
 * and errors reach the callbacks on the main thread; Volley's errors are handed on unchanged.
 */
public class VolleyNetManager {
    /**
     * Set once, under the class lock in getInstance, and shared by every caller after that.
     */
    private static VolleyNetManager instance;
    /**
     * Built from the application context, so the queue does not hold the activity that first asked
     * for it.
     */
    private final RequestQueue queue;

    public interface Listener {
        void onDataReceived(JSONObject jsonObject);
    }

    public interface ErrorListener {
        void onError(VolleyError error);
    }

    /**
     * The success step, run on the parsed reply. It may throw JSONException when a field is
     * missing; for example r.getString("data") on a reply without "data" throws, and send turns
     * that into a ParseError for the error callback.
     */
    private interface Reply {
        void run(JSONObject reply) throws JSONException;
    }

    private VolleyNetManager(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The first call (MyApp, with the application context) makes the instance; later calls may
     * pass null.
     */
    public static synchronized VolleyNetManager getInstance(Context context) {
        // A first call with a null context fails on getApplicationContext, so later null calls
        // only work once an instance exists.
        if (instance == null) {
            instance = new VolleyNetManager(context);
        }
        return instance;
    }

    /**
     * The reply is {"success": true, "data": "<session id>"}.
     */
    public void getSessionId(VolleyCallback callback) {
        // No session id and no params, so the request goes out with no Authorization header. A
        // reply {"success": true, "data": "abc"} ends in callback.getSessionId("abc").
        send(Request.Method.GET, WebAPI.BASE_URL + "/flair/web/common/getSessionId", null, null, null,
                r -> callback.getSessionId(r.getString("data")), callback::getSessionIdFailed);
    }

    public void login(String email, String password, String sessionId, VolleyCallbackLogin callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        // The params are sent form-encoded by Volley's default body, since no JSON body is given.
        // The callback receives the whole reply object.
        send(Request.Method.POST, WebAPI.BASE_URL + "/flair/web/client/login", sessionId, params, null,
                callback::login, callback::loginFailed);
    }

    public void facebookLogin(String token, String sessionId, VolleyCallbackLogin callback) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        send(Request.Method.POST, WebAPI.BASE_URL + "/flair/web/client/facebookLoginApp?", sessionId, params, null,
                callback::facebookLogin, callback::facebookLoginFailed);
    }

    public void googleLogin(String code, String sessionId, VolleyCallbackLogin callback) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        send(Request.Method.POST, WebAPI.BASE_URL + "/flair/web/client/googleLoginApp?", sessionId, params, null,
                callback::googleLogin, callback::googleLoginFailed);
    }

    /**
     * The callback gets the user object, the reply's "data".
     */
    public void getUserInfo(String sessionId, VolleyCallbackLogin callback) {
        // If "data" is missing or not an object, getJSONObject throws, and the failure reaches
        // getUserInfoFailed as a ParseError.
        send(Request.Method.GET, WebAPI.BASE_URL + "/flair/web/client/manage/get", sessionId, null, null,
                r -> callback.getUserInfo(r.getJSONObject("data")), callback::getUserInfoFailed);
    }

    public void register(String firstName, String lastName, String email, String password, String sessionId,
                         VolleyCallbackRegister callback) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("email", email);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        send(Request.Method.POST, WebAPI.BASE_URL + "/flair/web/client/register?", sessionId, params, null,
                callback::register, callback::registerFailed);
    }

    public void resetPassword(String email, VolleyCallbackResetPsw callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // Sent without a session id, so the request carries no Authorization header.
        send(Request.Method.POST, WebAPI.BASE_URL + "/flair/web/client/sendResetPwdEmail?", null, params, null,
                callback::resetPassword, callback::resetPasswordFailed);
    }

    public void changePassword(String oldPwd, String newPwd, String sessionId, VolleyCallbackChangePsw callback) {
        Map<String, String> params = new HashMap<>();
        // The old password goes under "password" and the new one under "newPwd".
        params.put("password", oldPwd);
        params.put("newPwd", newPwd);
        send(Request.Method.POST, WebAPI.BASE_URL + "/flair/web/client/manage/updatePwd?", sessionId, params, null,
                callback::changePassword, callback::changePasswordFailed);
    }

    /**
     * The callback gets the reply's "data" array of draft projects.
     */
    public void listProjects(String sessionId, VolleyCallbackListDraftProjects callback) {
        send(Request.Method.GET, WebAPI.BASE_URL + "/flair/web/need/manage/listDraftProjects", sessionId, null, null,
                r -> callback.listProjectsSucceed(r.getJSONArray("data")), callback::listProjectsFailed);
    }

    public void getUploadSession(long projectId, String sessionId, Listener listener, ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        // The id is sent as its decimal text; for example, 42 becomes "42".
        params.put("needId", String.valueOf(projectId));
        send(Request.Method.POST, WebAPI.BASE_URL + "/flair/web/need/createUploadSession", sessionId, params, null,
                listener::onDataReceived, errorListener::onError);
    }

    /**
     * Posts the form to the upload session's own url.
     */
    public void uploadData(String url, Map<String, String> params, Listener listener, ErrorListener errorListener) {
        // The url is used exactly as given. It is not joined to WebAPI.BASE_URL, and no session
        // header is added.
        send(Request.Method.POST, url, null, params, null, listener::onDataReceived, errorListener::onError);
    }

    /**
     * Posts {"points", "convex"} as JSON; the reply holds the corrected "points".
     */
    public void correctFloorplan(JSONObject request, Listener listener, ErrorListener errorListener) {
        // Only the JSON body is set, so getBody and getBodyContentType below send its text as
        // application/json.
        send(Request.Method.POST, WebAPI.BASE_URL + "/flair/web/common/correctFloorplan", null, null, request,
                listener::onDataReceived, errorListener::onError);
    }

    /**
     * Sends form parameters or a JSON body, with the session id in the Authorization header. A
     * reply that is not the expected JSON goes to onError as a ParseError.
     */
    private void send(int method, String url, String sessionId, Map<String, String> params, JSONObject body,
                      Reply reply, Response.ErrorListener onError) {
        // Volley hands the reply text to this listener on the main thread. Parsing here means
        // every success step gets a JSONObject.
        StringRequest request = new StringRequest(method, url, text -> {
            try {
                reply.run(new JSONObject(text));
            } catch (JSONException e) {
                // Wrapping the parse failure lets onError receive network failures and malformed
                // replies alike as a VolleyError.
                onError.onErrorResponse(new ParseError(e));
            }
        }, onError) {
            @Override
            public Map<String, String> getHeaders() {
                // A new map for each request. The header is left out entirely when sessionId is
                // null.
                Map<String, String> headers = new HashMap<>();
                if (sessionId != null) {
                    headers.put("Authorization", sessionId);
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // May be null, as for GET calls and correctFloorplan. Volley's default body is
                // then empty.
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Without a JSON body, Volley's form-urlencoded content type is kept.
                return body == null ? super.getBodyContentType() : "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // When a JSON body is set, getParams is never read, because super.getBody is not
                // called.
                return body == null ? super.getBody() : body.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        // With caching off, each call reaches the server, and a GET such as getUserInfo is never
        // answered from Volley's cache.
        request.setShouldCache(false);
        queue.add(request);
    }
}
