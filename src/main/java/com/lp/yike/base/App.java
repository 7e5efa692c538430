/*
 * Initializes logging when the base context is attached, so it is ready before onCreate writes its
 * first log line.
 */
package com.lp.yike.base;

import android.app.Application;
import android.content.Context;

import app.util.log.LogUtil;

public class App extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LogUtil.init();
        LogUtil.setTag("miniside");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log("App","onCreate");
    }

}
