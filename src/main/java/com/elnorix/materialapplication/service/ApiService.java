/*
 * Declares two Retrofit GET endpoints that return Observables; getCategories adds a text/xml
 * Content-Type header, and getJokes sends the category id as the idCategoria query parameter.
 */
package com.elnorix.materialapplication.service;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

import rx.Observable;

public interface ApiService {

    @GET("/chistes/categorias.php")
    @Headers("Content-Type: text/xml")
    Observable<CategoryListData> getCategories();

    @GET("/chistes/chistes.php")
    Observable<JokeListData> getJokes(@Query("idCategoria") String categoryId);

}
