/*
 * Holds the signed-in user's state in static fields shared across the app. login() sets name,
 * session id and login type and marks logged; logout() clears them and also removes the persisted
 * session id through SPUtil. The getters for those three return null whenever logged is false.
 */
package com.zalvonex.zalvonex.utils;

import android.util.Log;

public class UserUtil {
    private static String TAG = "user";

    public static boolean logged = false;
    private static String userName;
    public static String sessionId;
    public static LogType logType = null;
    public static String userProfileUrl;
    public static String userEmail;
    /**
     * login() and logout() leave userProfileUrl, userEmail and firstLogin unchanged.
     */
    public static boolean firstLogin = true;

    public static String getSessionId() {
        return logged ? sessionId : null;
    }


    public static boolean isLogged() {
        return logged;
    }

    public static LogType getLogType() {
        return logged ? logType : null;
    }

    public static String getUserName() {
        return logged ? userName : null;
    }

    public static void logout() {
        logged = false;
        sessionId = null;
        userName = null;
        logType = null;
        SPUtil.setSessionId(null);

    }

    public static void login(String userName, String sessionId, LogType logType) {
        UserUtil.userName = userName;
        Log.d(TAG, "login");
        UserUtil.sessionId = sessionId;
        UserUtil.logType = logType;
        logged = true;
    }

    public enum LogType {
        EMAIL, FACEBOOK, GOOGLE
    }
}
