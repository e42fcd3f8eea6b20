/*
 * At process start, passes the application context to VolleyNetManager.getInstance, which
 * ChangePswActivity later calls with null, and starts Bugsnag error reporting.
 */
package com.zalvonex.zalvonex;

import android.app.Application;

import com.bugsnag.android.Bugsnag;
import com.zalvonex.zalvonex.netutils.VolleyNetManager;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VolleyNetManager.getInstance(this);
        Bugsnag.start(this);
    }
}
