/*
 * Wraps each client endpoint as a static method that builds its URL from WebAPI.BASE_URL, fills
 * the parameter and header maps and hands them to HttpUtil. Each method returns the raw response
 * text, or null on any failure. Each blocks until the exchange ends, so it must run off the
 * Android main thread; on the main thread the platform's exception is caught inside HttpUtil and
 * null comes back. Most calls take a sessionId argument and send it as the Authorization header.
 */
package com.zalvonex.zalvonex.netutils;

import com.zalvonex.zalvonex.utils.WebAPI;

import java.util.HashMap;

public class NetManager {
    public static String getSessionId(){
        // A GET with empty maps, so the URL is sent exactly as built.
        String url = WebAPI.BASE_URL + "/flair/web/common/getSessionId";
        HashMap<String, String> param = new HashMap<String, String>();
        HashMap<String, String> headers = new HashMap<String, String>();
        return HttpUtil.requestGet(url, param, headers);
    }

    public static String getUserInfo(String authorization){
        String url = WebAPI.BASE_URL + "/flair/web/client/manage/get";
        HashMap<String, String> param = new HashMap<String, String>();
        HashMap<String, String> headers = new HashMap<String, String>();
        // HTTP header names are case-insensitive, so this lowercase name is treated the same as
        // the Authorization used by the other calls.
        headers.put("authorization", authorization);
        return HttpUtil.requestGet(url, param, headers);
    }
    public static String login(String email, String password, String sessionId){
        String url = WebAPI.BASE_URL + "/flair/web/client/login";
        HashMap<String, String> params = new HashMap<>();
        // The credentials go in the form-encoded POST body, not in the URL.
        params.put("email", email);
        params.put("password", password);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", sessionId);
        return HttpUtil.requestPost(url, params, headers);
    }

    public static String facebookLogin(String token, String sessionId){
        // For POST the trailing ? stays in the request URL as written, since requestPost puts the
        // parameters only in the body.
        String url = WebAPI.BASE_URL + "/flair/web/client/facebookLoginApp?";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", sessionId);
        return HttpUtil.requestPost(url, params, headers);
    }

    public static String googleLogin(String token, String sessionId){
        String url = WebAPI.BASE_URL + "/flair/web/client/googleLoginApp?";
        HashMap<String, String> params = new HashMap<>();
        // The token argument is sent under the parameter name code.
        params.put("code", token);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", sessionId);
        return HttpUtil.requestPost(url, params, headers);
    }

    public static String resetPassword(String email){
        String url = WebAPI.BASE_URL + "/flair/web/client/sendResetPwdEmail?";
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // The headers map stays empty, so this call sends no Authorization header.
        HashMap<String, String> headers = new HashMap<>();
        return HttpUtil.requestPost(url, params, headers);
    }

    public static String changePassword(String oldPwd, String newPwd, String sessionId){
        String url = WebAPI.BASE_URL + "/flair/web/client/manage/updatePwd?";
        HashMap<String, String> params = new HashMap<>();
        // The current password is sent as password and the replacement as newPwd.
        params.put("password", oldPwd);
        params.put("newPwd", newPwd);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", sessionId);
        return HttpUtil.requestPost(url, params, headers);
    }

    public static String register(String firstName, String lastName, String email, String password, String sessionId){
        String url = WebAPI.BASE_URL + "/flair/web/client/register?";
        HashMap<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("email", email);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", sessionId);
        return HttpUtil.requestPost(url, params, headers);
    }
}
