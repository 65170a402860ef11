/*
 * Wraps a Retrofit-generated ApiService and exposes its two calls as RxJava Observables; each
 * method forwards straight to the proxy built once in the constructor from the adapter that
 * Constants supplies.
 */
package com.elnorix.materialapplication.service;

import android.content.Context;

import com.elnorix.materialapplication.utils.Constants;

import rx.Observable;

public class ApiClient {
    private ApiService mApiService;

    public ApiClient(Context context) {
        mApiService = Constants.getRestAdapter(context).create(ApiService.class);
    }

    public Observable<CategoryListData> getCategories() {
        return mApiService.getCategories();
    }

    public Observable<JokeListData> getJokes(String categoryId) {
        return mApiService.getJokes(categoryId);
    }

}
