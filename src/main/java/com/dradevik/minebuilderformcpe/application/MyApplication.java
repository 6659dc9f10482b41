/*
 * Application class that sets up multidex and then starts Fabric with Crashlytics for the whole
 * process.
 */
package com.dradevik.minebuilderformcpe.application;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends MultiDexApplication {
    public static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so multidex is in place before anything else starts.
        MultiDex.install(getApplicationContext());

        super.onCreate();
        Fabric.with(this,new com.crashlytics.android.Crashlytics());
    }
}
