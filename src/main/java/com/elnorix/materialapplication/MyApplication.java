/*
 * Initializes the preference and cache singletons with the application context when the process
 * starts, before any activity is created, and reads the category id resource once so activities
 * can get it through getAppCategoryId.
 */
package com.elnorix.materialapplication;

import android.app.Application;

import com.elnorix.materialapplication.utils.CacheManager;
import com.elnorix.materialapplication.utils.PreferencesManager;

public class MyApplication extends Application {

    private String mAppCategoryId;

    @Override

    public void onCreate() {
        super.onCreate();
        PreferencesManager.initializeInstance(getApplicationContext());
        CacheManager.initializeInstance(getApplicationContext());
        mAppCategoryId = getString(R.string.category_id);
    }

    public String getAppCategoryId() {
        return mAppCategoryId;
    }
}
