/*
 * Holds one SharedPreferences-backed flag telling whether the first-launch download is still to be
 * done. initializeInstance must run before getInstance, which otherwise throws. Both are
 * synchronized, so concurrent first calls still create one instance.
 */
package com.elnorix.materialapplication.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton that keeps the app's settings in its SharedPreferences, so they last across starts.
 */
public class PreferencesManager {

    private static final String PREF_NAME = "com.elnorix.materialapplication.PREFERENCES";
    private static final String KEY_FIRST_TIME = "first_time";

    private static PreferencesManager sInstance = null;

    private final SharedPreferences mPreferences;

    /**
     * Initialize the instance of PreferencesManager
     */
    public static synchronized void initializeInstance(Context context) {
        // Only the first context is kept, and later calls do nothing.
        if (sInstance == null) {
            sInstance = new PreferencesManager(context);
        }
    }

    /**
     * Return the instance of PreferencesManager
     */
    public static synchronized PreferencesManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(PreferencesManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return sInstance;
    }

    private PreferencesManager(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True until setFirstTime(false) has stored the first launch's download.
     */
    public boolean isFirstTime() {
        // A missing key reads as true, so a fresh install or cleared data counts as a first
        // launch.
        return mPreferences.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        // commit writes synchronously, so the flag is stored before this returns.
        mPreferences.edit().putBoolean(KEY_FIRST_TIME, firstTime).commit();
    }
}
