/*
 * Persists login-related settings (first-login and remember-me flags, user email, password and
 * session id) in the private SharedPreferences file "usercontext.json", fetched on every call
 * through the Facebook SDK's application context, so the SDK must be initialized before any method
 * runs. Setters each write one key and commit synchronously, so a getter called right after sees
 * the new value. Boolean getters scan getAll() for their key and, when it is missing, store true
 * and return true. String getters return null for a missing key.
 */
package com.zalvonex.zalvonex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.util.Map;

public class SPUtil {
    /**
     * Log tag used by the debug messages in setFirstLogin.
     */
    private static String TAG = "SPUtil";

    public static boolean isFirstLogin() {
        Context context = FacebookSdk.getApplicationContext();
        SharedPreferences userContext = context.getSharedPreferences("usercontext.json", Context.MODE_PRIVATE);
        Map<String, ?> map = userContext.getAll();
        // flag tells a missing key apart from a stored false; without it a fresh install would
        // report false instead of the default.
        boolean is_first_login = false;
        boolean flag = false;
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (key.equals("isFirstLogin")) {
                flag = true;
                // A stored Boolean becomes "true" or "false" via String.valueOf; any value whose
                // text is not "true" (ignoring case) parses as false.
                is_first_login = Boolean.parseBoolean(String.valueOf(value));
                break;
            }
        }

        // No stored value yet: store and report the default
        if (!flag) {
            SharedPreferences.Editor editor = userContext.edit();
            editor.putBoolean("isFirstLogin", true);
            // commit() writes synchronously, so the default is saved before returning and the next
            // call finds the key: a fresh install returns true now and keeps returning true until
            // setFirstLogin(false) is called.
            editor.commit();
            return true;
        }

        return is_first_login;
    }

    /**
     * Overwrites the flag that isFirstLogin reads; once false is stored, isFirstLogin returns
     * false without writing anything.
     */
    public static void setFirstLogin(boolean is_first_login){
        Context context = FacebookSdk.getApplicationContext();
        SharedPreferences userContext = context.getSharedPreferences("usercontext.json", Context.MODE_PRIVATE);
        Log.d(TAG, "test1");
        SharedPreferences.Editor editor = userContext.edit();
        editor.putBoolean("isFirstLogin", is_first_login);
        editor.commit();
        Log.d(TAG, "test2");
    }
    public static void setRememberMe(boolean is_remember_me){
        Context context = FacebookSdk.getApplicationContext();
        SharedPreferences userContext = context.getSharedPreferences("usercontext.json", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userContext.edit();
        editor.putBoolean("isRememberMe", is_remember_me);
        editor.commit();
    }
    /**
     * Same scan-and-default pattern as isFirstLogin for the "isRememberMe" key, so an unset
     * preference reads as true and is stored as true.
     */
    public static boolean getRememberMe(){
        Context context = FacebookSdk.getApplicationContext();
        SharedPreferences userContext = context.getSharedPreferences("usercontext.json", Context.MODE_PRIVATE);
        Map<String, ?> map = userContext.getAll();
        boolean is_remember_me = false;
        boolean flag = false;
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (key.equals("isRememberMe")) {
                flag = true;
                is_remember_me = Boolean.parseBoolean(String.valueOf(value));
                break;
            }
        }

        // No stored value yet: store and report the default
        if (!flag) {
            SharedPreferences.Editor editor = userContext.edit();
            editor.putBoolean("isRememberMe", true);
            editor.commit();
            return true;
        }

        return is_remember_me;

    }
    /**
     * Passing null removes the "userEmail" key, since SharedPreferences treats a null string like
     * remove(), so getUserEmail then returns null.
     */
    public static void setUserEmail(String email){
        Context context = FacebookSdk.getApplicationContext();
        SharedPreferences userContext = context.getSharedPreferences("usercontext.json", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userContext.edit();
        editor.putString("userEmail", email);
        editor.commit();
    }

    /**
     * UserUtil.logout passes null here, which removes the stored key so getSessionId returns null
     * afterwards.
     */
    public static void setSessionId(String sessionId) {
        Context context = FacebookSdk.getApplicationContext();
        SharedPreferences userContext = context.getSharedPreferences("usercontext.json", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userContext.edit();
        editor.putString("sessionId", sessionId);
        editor.commit();
    }

    public static void setUserPsw(String user_psw) {
        Context context = FacebookSdk.getApplicationContext();
        SharedPreferences userContext = context.getSharedPreferences("usercontext.json", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userContext.edit();
        editor.putString("userPsw", user_psw);
        editor.commit();
    }

    /**
     * Returns the stored email, or null when the key was never set or was removed; a value of
     * another type would be returned as its text.
     */
    public static String getUserEmail() {
        Context context = FacebookSdk.getApplicationContext();
        SharedPreferences userContext = context.getSharedPreferences("usercontext.json", Context.MODE_PRIVATE);
        Map<String, ?> map = userContext.getAll();
        String user_email = null;
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key.equals("userEmail")) {

                user_email = String.valueOf(value);
                break;
            }
        }
        return user_email;
    }
    /**
     * Same lookup as getUserEmail for "sessionId"; returns null after UserUtil.logout.
     */
    public static String getSessionId() {
        Context context = FacebookSdk.getApplicationContext();
        SharedPreferences userContext = context.getSharedPreferences("usercontext.json", Context.MODE_PRIVATE);
        Map<String, ?> map = userContext.getAll();
        String session_id = null;
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key.equals("sessionId")) {

                session_id = String.valueOf(value);
                break;
            }
        }
        return session_id;
    }

        /**
         * Same lookup as getUserEmail for "userPsw", returning null when unset.
         */
        public static String getUserPsw() {
        Context context = FacebookSdk.getApplicationContext();
        SharedPreferences userContext = context.getSharedPreferences("usercontext.json", Context.MODE_PRIVATE);
        Map<String, ?> map = userContext.getAll();
        String user_psw = null;
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key.equals("userPsw")) {

                user_psw = String.valueOf(value);
                break;
            }
        }
        return user_psw;

    }

}
