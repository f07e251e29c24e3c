/*
 * Application subclass with multidex support that turns on Firebase Crashlytics crash reporting
 * once the app process starts.
 */
package com.torratix.caelite;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BaseApp extends MultiDexApplication {



    @Override public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }



}
