/*
 * On the first run, downloads the category list and then the jokes of the app's own category,
 * caches both, clears the first-time flag and opens MainActivity; on later runs it opens
 * MainActivity at once. The jokes request starts only inside the categories' onNext, so the two
 * requests run one after the other. Both requests share mSubscription, so onStop cancels whichever
 * one is running. The flag is cleared only after the jokes are stored, so a failure at either step
 * leaves the flag set.
 */
package com.elnorix.materialapplication.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.elnorix.materialapplication.MyApplication;
import com.elnorix.materialapplication.R;
import com.elnorix.materialapplication.service.ApiClient;
import com.elnorix.materialapplication.service.CategoryListData;
import com.elnorix.materialapplication.service.JokeListData;
import com.elnorix.materialapplication.utils.CacheManager;
import com.elnorix.materialapplication.utils.PreferencesManager;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashScreenActivity extends ActionBarActivity {

    public static final String TAG = "SPLASH";
    private MyApplication mApp;
    /**
     * The running request of the first download: the categories, then the jokes.
     */
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The cast throws unless the manifest's application class is MyApplication, which also
        // provides the category id used for the jokes request.
        mApp = (MyApplication) getApplication();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final ApiClient apiClient = new ApiClient(this);

        // The flag stays true until both downloads succeed, so a failed or interrupted first run
        // repeats both requests.
        if (PreferencesManager.getInstance().isFirstTime()) {
            mSubscription = apiClient.getCategories().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Subscriber<CategoryListData>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, e.getMessage());
                            // Errors only log and show a dialog; the activity stays on the splash
                            // screen until onStart runs again.
                            errorAlert();
                        }

                        @Override
                        public void onNext(CategoryListData categoryListData) {
                            // Categories are cached before the jokes are requested, so a jokes
                            // failure keeps the categories but leaves the flag set.
                            CacheManager.getInstance().storeCategoryListData(categoryListData);
                            // Replaces the categories subscription with the jokes one, so onStop
                            // now cancels this request.
                            mSubscription = apiClient.getJokes(mApp.getAppCategoryId()).subscribeOn(
                                    Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                                    new Subscriber<JokeListData>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Log.e(TAG, e.getMessage());
                                            errorAlert();
                                        }

                                        @Override
                                        public void onNext(JokeListData jokeListData) {

                                            // Stored under the app's own category id, the same key
                                            // MyApplication supplies for the request.
                                            CacheManager.getInstance().storeJokeListData(mApp.getAppCategoryId(), jokeListData);
                                            // Cleared only after the jokes are cached, so the next
                                            // launch takes the else branch with both caches
                                            // filled.
                                            PreferencesManager.getInstance().setFirstTime(false);
                                            mainActivity();

                                        }
                                    });
                        }
                    });
        } else {
            mainActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The next onStart downloads again, since the flag is still set.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    private void mainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }

    /**
     * The dialog's only button closes it; it starts no retry.
     */
    private void errorAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Verifique su conexión a Internet");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
